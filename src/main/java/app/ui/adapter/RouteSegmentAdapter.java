/*
 * Shows a timetable as rows, each pairing a list of start-column entries with a list of end-column
 * entries given as TimeTableItem lists. getView fills one or both columns of a row, choosing by
 * the key at the current index of the station set through setStation. addRows turns each item into
 * a time cell with route text, highlight colors and an express marker.
 */
package app.ui.adapter;

import app.train.model.StationInfo;
import app.train.model.TimeTableItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import compat.ColorCompat;
import app.resources.ColorIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

public class RouteSegmentAdapter extends BaseAdapter {
    public final String logTag = getClass().getSimpleName();
    public Context context = null;
    /**
     * startItems and endItems are parallel lists: entry n of each is the list of TimeTableItems
     * for row n.
     */
    public ArrayList startItems;
    public ArrayList endItems;
    public int offset = 0;
    public int selectedIndex = -1;
    public StationInfo selectedStation;


    public interface RouteSource {


    }

    @Override
    public String[] getItem(int position) {
        return null;
    }


    public void setItems(ArrayList s, ArrayList e) {
        startItems = s;
        endItems = e;
        notifyDataSetChanged();
    }

    public void setStation(StationInfo selectedItem) {
        selectedStation = selectedItem;
    }

    public RouteSegmentAdapter(Context con, RouteSource source) {

        this.context = con;

        endItems = new ArrayList();
        startItems = new ArrayList();

    }

    /**
     * Returns the size of the longer list. getView reads both lists at every position, so both
     * need that many entries.
     */
    @Override
    public int getCount() {

        if (endItems.size() > startItems.size()) {
            return endItems.size();
        } else {
            return startItems.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // setStation must be called before rows are drawn, because the key is read from the
        // selected station here.
        String key = (selectedStation.getKeys())[selectedStation.getCurrentIndex()];

        // After this rewrite, the branch below matches both a raw "0234" key and one already given
        // as "0234%2".
        if (key.equals("0234")) {
            key = "0234%2";
        }

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated each time, so cells added by addRows never pile up on a recycled
        // row.
        View v = vi.inflate(LayoutRes.timetable_row, null);
        ArrayList sItems = (ArrayList) startItems.get(position);
        ArrayList eItems = (ArrayList) endItems.get(position);
        LinearLayout sTab = (LinearLayout) v.findViewById(IdRes.start_time_list);
        LinearLayout eTab = (LinearLayout) v.findViewById(IdRes.end_time_list);

        // for key 0234 only the end column is filled
        if (key.equals("0234%2")) {
            addRows(vi, eItems, eTab, position);
        } else {
            addRows(vi, sItems, sTab, position);
            addRows(vi, eItems, eTab, position);
        }


        return v;
    }

    private void addRows(LayoutInflater vi, ArrayList items, LinearLayout data, int position) {
        for (int i = 0; i < items.size(); i++) {
            RelativeLayout layout = (RelativeLayout) vi.inflate(LayoutRes.timetable_item, null);
            TimeTableItem item = (TimeTableItem) items.get(i);
            // Drops the last three characters of the time, so a value such as "05:32:00" shows as
            // "05:32". A string shorter than three characters throws here.
            String lefTime = item.leftTime.substring(0, item.leftTime.length() - 3);
            TextView time = (TextView) layout.findViewById(IdRes.departure_time);

            time.setText(lefTime);

            TextView transfer = (TextView) layout.findViewById(IdRes.train_route);

            transfer.setText(((TimeTableItem) item).subwayShortName + " - " + ((TimeTableItem) item).subwayEnglishName);

            // Only highlighted items change colors; other cells keep the colors of the freshly
            // inflated layout.
            if (item.highlight) {
                layout.setBackgroundColor(ColorCompat.getColor(context, ColorIds.highlight_background));
                time.setTextColor(ColorCompat.getColor(context, ColorIds.highlight_text));
                transfer.setTextColor(ColorCompat.getColor(context, ColorIds.highlight_text));
            }

            RelativeLayout gptt = (RelativeLayout) layout.findViewById(IdRes.timetable_item_body);
            gptt.setContentDescription(lefTime + " , " + "start" + " " + item.subwayShortName + ":" + " " + "end" + " " + item.subwayEnglishName);
            ImageView exp = (ImageView) layout.findViewById(IdRes.express_icon);
            // An express item shows its icon and gets the same spoken text with "express:" in
            // front.
            if (item.expressFlag.equals("D")) {
                exp.setVisibility(View.VISIBLE);
                gptt.setContentDescription("express:" + " " + lefTime + " , " + "start" + " " + item.subwayShortName + ":" + " " + "end" + " " + item.subwayEnglishName);
            }
            data.addView(layout);

        }
    }


}
