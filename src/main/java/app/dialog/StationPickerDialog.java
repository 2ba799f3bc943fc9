/*
 * Keeps the stations in a list that runs parallel to the ArrayAdapter rows, so a tapped row index
 * selects the matching SubwayStation. refresh rebuilds both lists together from StationUtils' list
 * for the current region.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.helper.StationUtils;
import app.model.SubwayStation;
import app.transit.RouteLabels;

import com.fenrorex.safety_keeper.view.StationInfoFragment;

import java.util.ArrayList;

/**
 * Lets the rider name the station they are at when no beacon identified it. The stations are the
 * current region's list; a tap reports the station and closes the dialog.
 */
public class StationPickerDialog extends DialogFragment {

    private StationInfoFragment.StationSelectListener listener;
    private ArrayList<SubwayStation> stations = new ArrayList<SubwayStation>();
    private ArrayAdapter<String> adapter;

    public void setSelectListener(StationInfoFragment.StationSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_list_item_1);
        // The adapter has to exist before this refresh, otherwise only stations would be loaded
        // and the dialog list would stay empty.
        refresh();
        return new AlertDialog.Builder(requireActivity())
                .setTitle("현재 역을 선택해 주세요")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // which indexes stations directly, because refresh adds the adapter
                            // rows in the same order.
                            listener.onStationSelected(stations.get(which));
                        }
                    }
                })
                .setNegativeButton("닫기", null)
                .create();
    }

    /**
     * Reloads the station list of the current region.
     */
    public void refresh() {
        // A new list is created instead of clearing the old one, so a null result from
        // StationUtils gives an empty picker rather than the previous stations.
        stations = new ArrayList<SubwayStation>();
        // The region is read from RouteLabels.fallbackCode each time refresh runs, so call refresh
        // again after that value changes.
        ArrayList<SubwayStation> lines = StationUtils.getLinesForRegion(RouteLabels.fallbackCode);
        if (lines != null) {
            stations.addAll(lines);
        }
        // Before onCreateDialog runs, the adapter is null and only stations is reloaded.
        // onCreateDialog then calls refresh again once the adapter exists.
        if (adapter != null) {
            adapter.clear();
            for (int i = 0; i < stations.size(); i++) {
                adapter.add(stations.get(i).getDisplayName());
            }
            adapter.notifyDataSetChanged();
        }
    }
}
