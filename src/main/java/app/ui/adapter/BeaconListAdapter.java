/*
 * Shows scanned beacons as a list, one row per BeaconScanResult in beacons, and builds each row
 * again from the item layout on every getView call. setBeacons swaps in a new list and triggers a
 * redraw. getView fills in the type label, major, minor, distance and name. For types "K" and "S"
 * it also calls lookupBeaconInfo, which queries METRO_BEACON_DATA by major and minor through the
 * repository made in the constructor. The encryption and time-sync labels are shown only for types
 * other than "Y".
 */
package app.ui.adapter;

import app.beacon2.BeaconScanResult;
import app.history.SubwayRepository;
import app.route.RouteApiClient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import app.resources.ColorIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import utils.CSLog;
import androidx.core.content.ContextCompat;

public class BeaconListAdapter extends BaseAdapter {

	public final String logTag = this.getClass().getSimpleName();

	public Context context;
	/**
	 * Raw list: getView casts each element to BeaconScanResult, so an element of any other type
	 * falls into the catch-all and leaves a half-filled row.
	 */
	public ArrayList beacons;
	public SubwayRepository dbHelper;
	public RouteApiClient apiClient;
	public LayoutInflater inflater;

	public BeaconListAdapter(Context context) {
		this.context = context;
		this.beacons = new ArrayList();
		this.dbHelper = new SubwayRepository(context);
		this.apiClient = new RouteApiClient();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Copies the matching METRO_BEACON_DATA row into a BeaconInfo. When the map is empty, null or
	 * the query throws, every field becomes "", so no field is ever null and callers can test
	 * trainPlatform against "". A column that exists but holds null becomes the text "null"
	 * through String.valueOf.
	 */
	public final BeaconInfo lookupBeaconInfo(BeaconScanResult result) {

		LinkedHashMap map = null;
		Hashtable filters = new Hashtable();
		// Both filter values are decimal strings of the scanned ints, e.g. major 12 and minor 5
		// filter on "12" and "5".
		filters.put("MAJOR", String.valueOf(result.getMajor()));
        filters.put("MINOR", String.valueOf(result.getMinor()));
        LinkedHashMap beaconAccessibilityInfo = new LinkedHashMap();
        BeaconInfo beaconInfo = new BeaconInfo();
		try {
            // Only the first row of the result is read, so further rows with the same major and
            // minor are ignored.
            map = (LinkedHashMap) dbHelper.queryTable("METRO_BEACON_DATA", filters, null).getFirst();
			// A row map with no columns gets the same empty defaults as a failed lookup.
			if(map.size() > 0) {
				beaconInfo.mac = String.valueOf(map.get("mac"));
				beaconInfo.areaCode = String.valueOf(map.get("area_cd"));
				beaconInfo.line = String.valueOf(map.get("line"));
				beaconInfo.trainPlatform = String.valueOf(map.get("train_p"));
				beaconInfo.trainCar = String.valueOf(map.get("train_c"));
				beaconInfo.major = String.valueOf(map.get("major"));
				beaconInfo.minor = String.valueOf(map.get("minor"));
			} else {
				beaconInfo.mac = "";
				beaconInfo.areaCode = "";
				beaconInfo.line = "";
				beaconInfo.trainPlatform = "";
				beaconInfo.trainCar = "";
				beaconInfo.major = "";
				beaconInfo.minor = "";
			}
		} catch (NullPointerException e) {
		    beaconInfo.mac = "";
            beaconInfo.areaCode = "";
            beaconInfo.line = "";
            beaconInfo.trainPlatform = "";
            beaconInfo.trainCar = "";
            beaconInfo.major = "";
            beaconInfo.minor = "";
		} catch (Exception e) {
			beaconInfo.mac = "";
            beaconInfo.areaCode = "";
            beaconInfo.line = "";
            beaconInfo.trainPlatform = "";
            beaconInfo.trainCar = "";
            beaconInfo.major = "";
            beaconInfo.minor = "";
		}
		return beaconInfo;
	}
	
	/**
	 * Keeps the caller's list reference instead of copying it, so later changes to that list
	 * appear on the next redraw.
	 */
	public void setBeacons(ArrayList beaconList) {
		this.beacons = beaconList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.beacons.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.beacons.get(pos);
	}

	/**
	 * Every row reports id 0, so rows have no distinct ids.
	 */
	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// A fresh row is inflated for each position and the passed-in view is not reused. With a
		// null parent, the layout root's params are not resolved against the list.
		view = inflater.inflate(LayoutRes.beacon_item, null);
		

		try {
			BeaconScanResult result = (BeaconScanResult)this.beacons.get(position);

			TextView typeText = (TextView)view.findViewById(IdRes.beacon_type);
			TextView cornerText = (TextView)view.findViewById(IdRes.beacon_corner);
			TextView encryptText = (TextView)view.findViewById(IdRes.beacon_encrypt);
			TextView timesyncText = (TextView)view.findViewById(IdRes.beacon_time_sync);

            // For every type except "Y", both status labels are made visible and coloured with
            // status_ok when the flag is true or status_warn otherwise. Type "Y" sets them to GONE
            // so they take no space.
            if(!result.getType().equals("Y")) {
                encryptText.setVisibility(View.VISIBLE);
                timesyncText.setVisibility(View.VISIBLE);
                if(result.isEncrypted()) {
                    encryptText.setText("암호화");
                    encryptText.setTextColor(ContextCompat.getColor(context, ColorIds.status_ok));
                } else {
                    encryptText.setTextColor(ContextCompat.getColor(context, ColorIds.status_warn));
                    encryptText.setText("비암호화");
                }	
                
                if(result.isTimeSynced()) {
                    timesyncText.setText("타임서버 동기화");
                    timesyncText.setTextColor(ContextCompat.getColor(context, ColorIds.status_ok));
                } else {
                    timesyncText.setTextColor(ContextCompat.getColor(context, ColorIds.status_warn));
                    timesyncText.setText("타임서버 동기화 안됨");
                }
            } else {
                encryptText.setVisibility(View.GONE);
                timesyncText.setVisibility(View.GONE);
            }

			// Unrecognised type codes keep "unknown". For "K" and "S" the corner text shows
			// platform and car joined by " | ", e.g. platform "3" and car "7" give "3 | 7". It
			// keeps its inflated text when the lookup returned an empty platform.
			String beaconType = "unknown";
			if(result.getType().equals("Y")) {
		        beaconType = "얍";
			} else if(result.getType().equals("K")) {
			    beaconType = "코레일";
				BeaconInfo beaconInfo = lookupBeaconInfo(result);
				if(!beaconInfo.trainPlatform.equals("")) {
					cornerText.setText(beaconInfo.trainPlatform + " | " + beaconInfo.trainCar);
				}
			} else if(result.getType().equals("S")) {
			    BeaconInfo beaconInfo = lookupBeaconInfo(result);
				if(!beaconInfo.trainPlatform.equals("")) {
					cornerText.setText(beaconInfo.trainPlatform + " | " + beaconInfo.trainCar);
				}
                beaconType = "교통공사";
			}

			typeText.setText(beaconType);

			TextView majorText = (TextView)view.findViewById(IdRes.beacon_major);
			majorText.setText(result.getMajor() + "");

			TextView minorText = (TextView)view.findViewById(IdRes.beacon_minor);
			minorText.setText(result.getMinor() + "");

			// Despite the local names, the beacon_distance view gets the distance and the
			// beacon_name view gets the name.
			TextView macText = (TextView)view.findViewById(IdRes.beacon_distance);
			macText.setText(result.getDistance() + "");

			TextView distanceText = (TextView)view.findViewById(IdRes.beacon_name);
			distanceText.setText(result.getName());
		} catch (NullPointerException e) {
			CSLog.e(logTag, "null data exception error 115");
		} catch (Exception e) {
			CSLog.e(logTag, "exception error log 118");
		}
		return view;

	}
	
	/**
	 * Holds one METRO_BEACON_DATA row with every column as a string. Rows built by
	 * lookupBeaconInfo use "" for missing data.
	 */
	public static class BeaconInfo {
	    public String mac;
	    public String areaCode;
	    public String line;
	    public String trainPlatform;
	    public String trainCar;
	    public String major;
	    public String minor;
	}

}
