/*
 * Shows facility fault records, one JSONObject per row, each with a line button, the station name,
 * a facility-and-error text and a location. setItems only swaps the list and refreshes nothing, so
 * its caller has to notify the list.
 */
package app.adapter;

import com.fenrorex.safety_keeper.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.helper.LineButtonFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FacilityErrorAdapter extends BaseAdapter {
    public ArrayList items;
    public Context context;

    public FacilityErrorAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    public void setItems(ArrayList items)  {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new layout is inflated on each call; the passed view is not reused.
        View v = inflater.inflate(R.layout.list_live_facility_error, null);

        try {
            // All five getString calls run before any view is filled, so a single missing key
            // throws JSONException and the row comes back with none of its fields set.
            JSONObject item = (JSONObject) items.get(position);
            String location = item.getString("LOCATION");
            String errNm = item.getString("ERR_NM");
            String stationNm = item.getString("STATION_NM");
            String lineStr = item.getString("LINE");
            String faciloityNm = item.getString("FACILITY_NM");

            // 호선
            final Button lineButton = (Button) v.findViewById(R.id.btn_line);
            LineButtonFactory lineButtonFactory = new LineButtonFactory(context);
            // The button is styled for area CA from the LINE value at scale 0.8.
            lineButtonFactory.bindStationButton("CA", lineButton, lineStr, 0.8f,true, true);

            // 역명
            TextView stationNmView = (TextView) v.findViewById(R.id.txt_station);
            stationNmView.setText(stationNm);

            // 에러 내용
            TextView facilityView = (TextView) v.findViewById(R.id.txt_facility);
            // The two values are joined with a hyphen, e.g. FACILITY_NM "A" and ERR_NM "B" show as
            // "A-B".
            facilityView.setText(faciloityNm + "-" + errNm);

            // 위치
            TextView locationView = (TextView) v.findViewById(R.id.txt_lcation);
            locationView.setText(location);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }
}
