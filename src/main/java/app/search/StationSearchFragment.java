/*
 * Builds a search screen in code: a text field above a list whose rows are the strings in names.
 * Each edit reruns search, which refills that list from the stations of region "CA" and refreshes
 * the adapter that shares it. Tapping a row opens a dialog of actions, and the chosen index goes
 * with the station name to the listener set by setStationSelectListener.
 */
package app.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.helper.HangulUtil;
import app.helper.StationUtils;
import app.model.SubwayStation;

import java.util.ArrayList;

/**
 * Station search by typed name or initial consonants over the "CA" stations. A picked station is
 * offered for what to do with it: 0 start, 1 end, 2 arrival alarm, 3 train info.
 */
public class StationSearchFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface StationSelectListener {
        void onStationSelected(int type, String stationName);
    }

    /**
     * The position of each entry is the type passed to the listener, so this order fixes the codes
     * 0 to 3.
     */
    private final String[] actions = { "출발역으로 설정", "도착역으로 설정", "하차알림 설정", "열차 정보 보기" };
    private StationSelectListener listener;
    private ArrayAdapter<String> adapter;
    /**
     * The adapter's backing list: search edits it in place, and the list view shows the change
     * after notifyDataSetChanged.
     */
    private ArrayList<String> names = new ArrayList<String>();

    public void setStationSelectListener(StationSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        EditText input = new EditText(getContext());
        input.setHint("역 이름을 입력하세요");
        input.setSingleLine(true);
        layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, deletions included, so the rows always follow the
                // current text.
                search(s.toString());
            }
        });
        return layout;
    }

    /**
     * Matching names, each once, in station-list order. Empty text clears the list.
     */
    public void search(String text) {
        // Clearing first means empty text or a null station list leaves no rows rather than the
        // previous results.
        names.clear();
        ArrayList<SubwayStation> stations = StationUtils.getLinesForRegion("CA");
        if (text.length() > 0 && stations != null) {
            for (int i = 0; i < stations.size(); i++) {
                String name = stations.get(i).getDisplayName();
                // Several stations can share a display name; the contains check keeps one row for
                // them.
                if ((name.contains(text) || HangulUtil.containsChoseongPattern(name, text)) && !names.contains(name)) {
                    names.add(name);
                }
            }
        }
        // adapter is only created in onCreateView, so search must not run before the view exists.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes names directly because the adapter shows that list unfiltered.
        final String stationName = names.get(position);
        new AlertDialog.Builder(requireActivity())
                .setTitle(stationName)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // which is the index into actions, e.g. tapping 하차알림 설정 sends 2; with
                            // no listener set the choice is dropped.
                            listener.onStationSelected(which, stationName);
                        }
                    }
                })
                .show();
    }
}
