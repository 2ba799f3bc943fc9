/*
 * Supplies timetable rows to a list: each row is a String array whose first two entries fill the
 * left and right time cells of a row view. The row at selectedRow gets a different background.
 * Both setStation and setRows must run before the list asks for counts or views, because station
 * and rows start as null.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

import app.helper.StationUtils;
import app.model.SubwayStation;
import compat.ColorCompat;

public class StationDetailAdapter extends BaseAdapter {
    /**
     * Holds the String[] rows added by setRows. Each entry needs at least two elements: index 0
     * for the left cell and 1 for the right.
     */
    public ArrayList rows = null;
    public SubwayStation station = null;
    public SubwayStation stationInfo = null;
    public Context context;
    public int selectedRow = 0;

    public String[] getItem(int index) {
        return null;
    }

    @SuppressWarnings("unchecked")
    public void setRows(String[][] lines)
    {
        // A fresh list is made on every call, so a null argument leaves an empty list instead of a
        // null one.
        this.rows = new ArrayList();
        if (lines != null)
            for (int i = 0; i < lines.length; i++)
                rows.add(lines[i]);
    }

    public void setSelectedIndex(int position)
    {
        this.selectedRow = position;
    }

    public interface ItemCallback
    {
    }

    public StationDetailAdapter(Context context, ItemCallback callback)
    {
        this.context = context;
    }

    public void setStation(SubwayStation s) {
        station = s;
        // Looks up the transfer station with argument 0; a null result triggers the special layout
        // case in getView.
        stationInfo = StationUtils.findTransferStation(s, 0);
    }

    public int getCount() {
        return rows.size();
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View v, ViewGroup parent) {

        // The code at the station's current index chooses the layout. A "0234" code with no
        // transfer station becomes "0234%2", which empties the left cell and shows the right entry
        // as plain text.
        String code = station.getPaddedCodes()[station.getIndex()];
        if (code.equals("0234") && stationInfo == null) code = "0234%2";

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater)this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.station_timetable_item, null);
        }

        // Views are recycled, so both branches set a background; this clears the highlight a
        // reused view may carry from another position.
        if (selectedRow == position) v.setBackgroundColor(ColorCompat.getColor(context, R.color.gray6));
        else v.setBackgroundColor(ColorCompat.getColor(context, R.color.white2));

        TextView leftTime = ((TextView)v.findViewById(R.id.left_time));
        TextView rightTime = ((TextView)v.findViewById(R.id.right_time));
        if (code.equals("0234%2")) {
            leftTime.setText("");
            rightTime.setText(((String)((String[])rows.get(position))[1]));
        } else {
            // Newlines become <br> so that Html.fromHtml keeps the line breaks; any markup already
            // in an entry is rendered as HTML, not shown as text.
            leftTime.setText(Html.fromHtml(((String)((String[])rows.get(position))[0]).replace("\n", "<br>")));
            rightTime.setText(Html.fromHtml(((String)((String[])rows.get(position))[1]).replace("\n", "<br>")));
        }
        return v;
    }


}
