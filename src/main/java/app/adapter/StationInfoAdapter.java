/*
 * Shows a list of HandicapBeacon objects as rows of the MAC, RSSI, major, minor and tts values.
 * setItems replaces the list and calls notifyDataSetChanged, so the list redraws with the new
 * beacons.
 */
package app.adapter;

import app.beacon2.HandicapBeacon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

public class StationInfoAdapter extends BaseAdapter {
    public final String tag = getClass().getSimpleName();

    public Context context;
    public ArrayList items;

    public StationInfoAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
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

    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.row_beacon_info, null);

        HandicapBeacon beacon = (HandicapBeacon) items.get(position);
        TextView beaconMac = (TextView) rowView.findViewById(R.id.beaconName);

        // An empty MAC is shown as the fixed text "yap". mac must be non-null, because equals is
        // called on it.
        if (beacon.mac.equals("")) {
            beaconMac.setText("yap");
        } else {
            beaconMac.setText(beacon.mac);
        }

        TextView beaconRSSI = (TextView) rowView.findViewById(R.id.beaconUUID);
        // Concatenating with "" turns each field into text whatever its type. The view with id
        // beaconUUID shows the RSSI value.
        beaconRSSI.setText("" + beacon.rssi);

        TextView beaconMajor = (TextView) rowView.findViewById(R.id.beaconMajor);
        beaconMajor.setText("" + beacon.major);

        TextView beaconMinor = (TextView) rowView.findViewById(R.id.beaconMinor);
        beaconMinor.setText("" + beacon.minor);

        TextView beaconUUID = (TextView) rowView.findViewById(R.id.beaconTTS);
        // The view with id beaconTTS shows the tts field.
        beaconUUID.setText("" + beacon.tts);

        return rowView;
    }
}
