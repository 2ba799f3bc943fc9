/*
 * Finds where the user is, by beacon, by a row passed in the launching intent, or by GPS, and
 * shows the train being ridden, an in-station facility list, or nearby stations. initScreen wires
 * the views and services and reads the "locationRow" extra: a non-null row goes straight to
 * showTrainDetails, while a null row fetches UUID filters and starts a beacon scan. beaconCallback
 * branches on the beacon type into train details, a server-side in-station lookup, or a fallback
 * to GPS through restartLocationUpdates, and onLocation turns a GPS fix into a nearby-station
 * list. showTrainDetails fills trainData, and requestTrainInfo hands the reply to
 * TrainListCallback, which reaches back into this activity through the static accessors. A local
 * broadcast receiver, registered in loadData and removed in onPause, toggles the arrival alarm
 * banner.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.NearbyStationAdapter;
import app.adapter.SectionedTextAdapter;
import app.base.BaseActivity;
import app.beacon2.BeaconCallback;
import app.beacon2.BeaconScanResult;
import app.beacon2.BleScanner;
import app.download.SubwayApi;
import app.favorites.SubwayDao;
import app.helper.AccessibilityUtil;
import app.helper.AppUtils;
import app.helper.DataUtil;
import app.helper.LineButtonFactory;
import app.helper.StationUtils;
import app.location2.GpsLocationManager;
import app.location2.IntentFactory;
import app.model.RouteCandidate;
import app.model.ServiceRecord;
import app.model.SubwayStation;
import app.model.TrainInfo;
import app.transit.AppState;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.transit.RouteLabels;
import app.ui.RealtimeTrainFragment;
import app.ui.TrainInfoFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;
import com.fenrorex.safety_keeper.data.MetroDatabaseVO;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class MyLoactionActivity extends BaseActivity implements View.OnClickListener, GpsLocationManager.GpsCallback {

    public final String logTag = this.getClass().getSimpleName();
    public ListView stationListView;
    public LinearLayout stationListLayout, emptyLayout, trainInfoLayout, arrivalInfoLayout;
    public RelativeLayout refreshLayout, fullMapLayout, arrivalAlarmLayout;
    public TextView arrivalMessageView;
    public ProgressBar progressBar;
    public FrameLayout mapFragmentContainer, trainFragmentContainer, locationFragmentContainer;
    public StationMapFragment locationFragment;
    /**
     * Stations matched from the latest nearby-station reply; onLocation clears and refills it,
     * then passes it to NearbyStationAdapter with parallel line-code and distance lists of the
     * same length.
     */
    public ArrayList<SubwayStation> stationList;
    public ArrivalAlarmReceiver arrivalReceiver = new ArrivalAlarmReceiver();
    public AppUtils userInfo = null;
    public GpsLocationManager locationProvider = null;
    public SectionedTextAdapter stationAdapter = null;
    /**
     * Facility entries from the last in-station lookup; the section list's click handler indexes
     * into it through each RouteCandidate's index, so it must stay the list the adapter was built
     * from.
     */
    public ArrayList<ServiceRecord> lineEntries = null;
    public SubwayDao stationLookup = null;
    public ArrayList<TrainInfo> trainInfoList;
    public BleScanner beaconScanner = null;
    /**
     * Rows found for the last station-type beacon; only the first row is used.
     */
    public LinkedList<LinkedHashMap<String, String>> beaconRecords = null;
    /**
     * Start station code of the matching train entry, written by TrainListCallback and read back
     * there to find the station to display.
     */
    public String stationCode;
    /**
     * Replaced with a new SubwayApi before most requests, so it refers only to the most recent
     * one.
     */
    public SubwayApi apiClient = null;
    /**
     * Details of the current train: built by showTrainDetails, updated by TrainListCallback from
     * the matching server entry, and read by TrainInfoFragment through showMapFragment and by
     * RefreshTrainRunnable.
     */
    public MetroDatabaseVO trainData;
    /**
     * Receives results from beaconScanner; each non-null result is handled on the UI thread
     * because it touches views and the dialog. The type code picks the path: "S" looks up train
     * rows locally, "K" gives up on beacons and falls back to GPS, and "Y" asks the server where
     * in the station the user is. Other type codes are ignored.
     */
    public BeaconCallback beaconCallback = new BeaconCallback() {

        @Override
        public void onBeaconResult(final BeaconScanResult result) {
            if (result != null) {
                MyLoactionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result.getType().equals("S")) {
                            // Without a known current station the lookup keys on the beacon's
                            // major and minor; with one, AppState.currentStation selects the rows
                            // and the beacon identifiers are not used.
                            if(AppState.currentStation.equals("")) {
                                beaconRecords = stationLookup.findMetroBeacon(result.getMajor(), result.getMinor());
                            } else {
                                beaconRecords = stationLookup.findMetroBeaconsByTrain(AppState.currentStation);
                            }
                            if(beaconRecords != null) {
                                // The scan stops once rows are found, which also dismisses the
                                // searching dialog; a null lookup keeps the scan and dialog
                                // running.
                                MyLoactionActivity.this.stopBeaconScan();
                                LinkedHashMap<String, String> data = beaconRecords.get(0);
                                // The beacon's reported battery level rides along in the row so
                                // requestTrainInfo can send it.
                                data.put("battery", String.valueOf(result.getBattery()));
                                // Rows whose area code is "STAMP" end the handling here: the scan
                                // is already stopped but no train details are shown.
                                if(data.get("area_cd").equals("STAMP")) {
                                    return;
                                }
                                MyLoactionActivity.this.showTrainDetails(data);
                            }
                        } else if(result.getType().equals("K")) {
                            // This type cannot show train details, so the screen switches to the
                            // GPS nearby-station view and a toast explains why.
                            MyLoactionActivity.this.stopBeaconScan();
                            MyLoactionActivity.this.restartLocationUpdates();
                            MyLoactionActivity.this.showToastOnUiThread("해당 차량은 코레일 차량으로 열차정보를 표시할 수 없습니다.");
                        } else if(result.getType().equals("Y")) {
                            try {
                                MyLoactionActivity.this.stopBeaconScan();
                                // The request body is a one-element JSON array holding the
                                // beacon's major and minor as strings, its UUID in upper case and
                                // the device's Android ID.
                                JSONArray  jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("maj", String.valueOf(result.getMajor()));
                                jsonObject.put("min", String.valueOf(result.getMinor()));
                                jsonObject.put("uuid", result.getUuid().toUpperCase());
                                jsonObject.put("userId", userInfo.getAndroidId());
                                jsonArray.put(jsonObject);
                                apiClient = new SubwayApi();
                                apiClient.executeUrl("https://api.transit.example/ttota/beacon/tts.do", jsonArray, new SubwayApi.ResultListener() {
                                    @Override
                                    public void onSuccess(int requestCode, int reqId, Object data) {
                                        try {
                                            JSONObject responseJsonObject = (JSONObject) data;
                                            // This endpoint reports success as "code" equal to
                                            // 200; any other value toasts the code and closes the
                                            // activity.
                                            int resultCode = responseJsonObject.getInt("code");
                                            if (resultCode == 200) {
                                                String message = responseJsonObject.getString("tts");
                                                // The "stationCode" field is used as a station name:
                                                // it is passed to StationUtils.findStationByName
                                                // below.
                                                String name = responseJsonObject.getString("stationCode");

                                                MyLoactionActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // The in-station panel replaces the train panel and
                                                        // shows the server's "tts" text.
                                                        arrivalInfoLayout.setVisibility(View.VISIBLE);
                                                        trainInfoLayout.setVisibility(View.GONE);
                                                        TextView leftTimeInfo = (TextView) findViewById(R.id.ad_lefttime_info);
                                                        leftTimeInfo.setText(message);
                                                    }
                                                });

                                                SubwayStation station = StationUtils.findStationByName(name);
                                                // Adjacent stations are linked before display
                                                // because showStationInfo reads the station's
                                                // previous and next arrays.
                                                StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.mapRegionCode), station);
                                                MyLoactionActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MyLoactionActivity.this.showStationInfo(station);
                                                    }
                                                });

                                                // The list header is inflated here and gets the
                                                // station name once facilities arrive; on failure
                                                // only its text is set, to the error message, and it
                                                // is never added to the list.
                                                View subwayLocationInfoView = LayoutInflater.from(MyLoactionActivity.this.getApplicationContext()).inflate(R.layout.item_subway_near_list_header, null, false);
                                                final TextView nearListName = (TextView) subwayLocationInfoView.findViewById(R.id.tv_near_list_name);
                                                apiClient = new SubwayApi();
                                                apiClient.requestConvenienceFacilities(station, new SubwayApi.StationListener() {
                                                    @Override
                                                    public void onSuccess(final String subwayName, final ArrayList<?> subwayLocationInfoArrayList) {
                                                        MyLoactionActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                nearListName.setText(subwayName);
                                                                // Kept in the field so the item click handler can
                                                                // map a tapped row back to its entry.
                                                                lineEntries = (ArrayList<ServiceRecord>) subwayLocationInfoArrayList;

                                                                ArrayList<Object> objArrayAll = new ArrayList<Object>();
                                                                ArrayList<String> nameArrayAll = new ArrayList<String>();

                                                                // Group the entries into one section per floor
                                                                for (int index1 = 0; index1 < lineEntries.size(); index1++) {
                                                                    ServiceRecord data = lineEntries.get(index1);
                                                                    // The title is "지상" when district is "1" and "지하"
                                                                    // otherwise, followed by getCount() and "층"; a title
                                                                    // already seen is skipped, so each floor is gathered
                                                                    // once. For entries (district "1", count 1),
                                                                    // (district "2", count 1), (district "1", count 1)
                                                                    // the sections become "지상1층" holding entries 0 and
                                                                    // 2, then "지하1층" holding entry 1, in order of first
                                                                    // appearance.
                                                                    String districtLabel = data.getDistrict().equals("1") ? "지상" : "지하";
                                                                    String titleName = districtLabel + data.getCount() + "층";

                                                                    if (!nameArrayAll.contains(titleName)) {
                                                                        ArrayList<ServiceRecord> objArray = new ArrayList<ServiceRecord>();

                                                                        // The inner pass collects every entry sharing both
                                                                        // district and count, so n entries cost up to n²
                                                                        // comparisons.
                                                                        for (int index2 = 0; index2 < lineEntries.size(); index2++) {

                                                                            ServiceRecord data2 = lineEntries.get(index2);

                                                                            if (data.getDistrict().equals(data2.getDistrict()) &&
                                                                                    data.getCount() == data2.getCount()) {

                                                                                objArray.add(data2);

                                                                            }
                                                                        }

                                                                        nameArrayAll.add(titleName);

                                                                        objArrayAll.add(objArray);
                                                                    }
                                                                }

                                                                // Sections and titles are passed as parallel lists,
                                                                // index i of one naming index i of the other.
                                                                stationAdapter = new SectionedTextAdapter(MyLoactionActivity.this.getApplicationContext(), android.R.layout.simple_list_item_1);
                                                                stationAdapter.setSections(objArrayAll, nameArrayAll);

                                                                PinnedSectionListView stationListView = (PinnedSectionListView) findViewById(R.id.lv_stationl_ocation_list);

                                                                // The header is added as not selectable, so taps on
                                                                // it never reach the item listener; it is added
                                                                // before setAdapter, which older platform versions
                                                                // require.
                                                                stationListView.addHeaderView(subwayLocationInfoView, null, false);

                                                                stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                                    @Override
                                                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                                        Intent mapInfoActivity = IntentFactory.getInstance().createIntent(MyLoactionActivity.this.getApplicationContext(), ScaleImageActivity.class);
                                                                        // The clicked item is a RouteCandidate whose index
                                                                        // points back into lineEntries; that entry's
                                                                        // getStation() value is sent to ScaleImageActivity
                                                                        // as the "url" extra, with the station's display
                                                                        // name alongside.
                                                                        mapInfoActivity.putExtra("url", lineEntries.get(((RouteCandidate) adapterView.getItemAtPosition(i)).index).getStation());
                                                                        mapInfoActivity.putExtra("stationName", station.getDisplayName());
                                                                        startActivity(mapInfoActivity);
                                                                    }
                                                                });
                                                                stationListView.setAdapter(stationAdapter);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onError(final String message) {
                                                        MyLoactionActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                nearListName.setText(message);
                                                            }
                                                        });
                                                    }
                                                });
                                            } else {
                                                MyLoactionActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MyLoactionActivity.this.showToastOnUiThread("역사내 위치 조회를 실패하였습니다.[" + resultCode + "]");
                                                        finish();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            // A malformed reply also toasts and closes the
                                            // activity.
                                            e.printStackTrace();
                                            MyLoactionActivity.this.showToastOnUiThread("역사내 위치 조회를 실패하였습니다.[ERROR - 12]");
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(final int eid, final String errMsg) {
                                        // A failed request closes the activity after a toast, on
                                        // the UI thread.
                                        MyLoactionActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyLoactionActivity.this.showToastOnUiThread("역사내 위치 조회를 실패하였습니다.[ERROR]");
                                                finish();
                                            }
                                        });
                                    }
                                });
                            } catch (Exception e) {
                                // Any exception here is only printed; by then the scan has usually
                                // been stopped and the dialog dismissed.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
        // Any status report from the scanner, whatever its code, switches to GPS nearby-station
        // mode.
        @Override
        public void onStatus(final int errorCode, final String errMsg) {
            MyLoactionActivity.this.restartLocationUpdates();
        }
    };
    public LoadingDialog loadingDialog;
    public MessageDialog alertDialog;

    public MyLoactionActivity() {
        // BaseActivity receives the layout resource for this screen.
        super(R.layout.activity_my_location);
    }

    /**
     * These static accessors give TrainListCallback and RefreshTrainRunnable access to this
     * activity's fields and methods; the setters return the value they store.
     */
    public static LoadingDialog getLoadingDialog(MyLoactionActivity activity) {
        return activity.loadingDialog;
    }

    public static FrameLayout getTrainFragmentContainer(MyLoactionActivity activity) {
        return activity.trainFragmentContainer;
    }

    public static ArrayList<TrainInfo> getTrainInfoList(MyLoactionActivity activity) {
        return activity.trainInfoList;
    }

    public static ArrayList<TrainInfo> setTrainInfoList(MyLoactionActivity activity, ArrayList<TrainInfo> trainInfoList) {
        activity.trainInfoList = trainInfoList;
        return trainInfoList;
    }

    public static MetroDatabaseVO getTrainData(MyLoactionActivity activity) {
        return activity.trainData;
    }

    public static String getStationCode(MyLoactionActivity activity) {
        return activity.stationCode;
    }

    public static String setStationCode(MyLoactionActivity activity, String stationCode) {
        activity.stationCode = stationCode;
        return stationCode;
    }

    public static void showMapFragmentFor(MyLoactionActivity activity, boolean showDoorLayout) {
        // showDoorLayout is passed through as TrainInfoFragment's car-number mode flag.
        activity.showMapFragment(showDoorLayout);
    }

    public static void showStationInfoFor(MyLoactionActivity activity, SubwayStation station) {
        activity.showStationInfo(station);
    }

    /**
     * Binds views and services, then decides how to locate the user from the "locationRow" intent
     * extra. beaconScanner is built near the end, after the dialogs and DAO that beaconCallback
     * uses, and must exist before any branch below starts a scan.
     */
    @Override
    public void initScreen(Bundle savedInstanceState) {
        stationList = new ArrayList<>();
        stationListView = (ListView) findViewById(R.id.lv_location_list);
        stationListLayout = (LinearLayout) findViewById(R.id.station_list_layout);
        fullMapLayout = (RelativeLayout) findViewById(R.id.full_map_layout);
        refreshLayout = (RelativeLayout) findViewById(R.id.rl_refresh_layout);
        refreshLayout.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        trainFragmentContainer = (FrameLayout) findViewById(R.id.vgTrainInfoHeaderContainer2);
        mapFragmentContainer = (FrameLayout) findViewById(R.id.realtime_layout_main_content);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress_bar);
        locationFragmentContainer = (FrameLayout) findViewById(R.id.vgTrainInfoHeaderContainer);
        arrivalAlarmLayout = (RelativeLayout) findViewById(R.id.arrival_alarm_layout);
        arrivalMessageView = (TextView) findViewById(R.id.tv_arrival_message);
        trainInfoLayout = (LinearLayout) findViewById(R.id.train_info_layout);
        arrivalInfoLayout = (LinearLayout) findViewById(R.id.arrival_info_layout);
        alertDialog = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);
        stationLookup = new SubwayDao(this);
        locationProvider = new GpsLocationManager(this);
        // This activity receives GPS fixes in onLocation and failures in onError(int, int).
        locationProvider.setCallback(this);
        userInfo = new AppUtils(this);
        apiClient = new SubwayApi();
        // Region code shared through RouteLabels; station lookups in the beacon, station-info and
        // train-list paths read it.
        RouteLabels.mapRegionCode = "CA";

        try {
            final ArrayList<JSONObject> favorites = new ArrayList<JSONObject>();
            // The first two favorites fill the two banners: each shows its "imgUrl" image through
            // Glide and opens its "linkUrl" in a view intent when tapped. Any exception while
            // reading them is caught below and printed, so banner problems do not stop the rest of
            // setup.
            if(AppState.favoritesArray != null) {
                for(int index = 0; index < AppState.favoritesArray.length(); index++) {
                    favorites.add((JSONObject) AppState.favoritesArray.get(index));
                }
                if(favorites.size() > 0) {
                    ImageView img_banner_1 = (ImageView) findViewById(R.id.img_banner_1);
                    if(favorites.get(0) != null) img_banner_1.setVisibility(View.VISIBLE);
                    Glide.with(img_banner_1.getContext()).load(favorites.get(0).getString("imgUrl")).dontAnimate().into(img_banner_1);
                    img_banner_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                startActivity(IntentFactory.getInstance().createViewIntent(favorites.get(0).getString("linkUrl")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    ImageView img_banner_2 = (ImageView) findViewById(R.id.img_banner_2);
                    if(favorites.get(1) != null) img_banner_2.setVisibility(View.VISIBLE);
                    Glide.with(img_banner_2.getContext()).load(favorites.get(1).getString("imgUrl")).dontAnimate().into(img_banner_2);
                    img_banner_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                startActivity(IntentFactory.getInstance().createViewIntent(favorites.get(1).getString("linkUrl")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button backButton = (Button) findViewById(R.id.back_button);
        // The back button is hidden while AppState.alertInfo is set; its listener is attached
        // either way.
        if(AppState.alertInfo != null) {
            backButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(this);
        beaconScanner = new BleScanner(this, beaconCallback);

        Intent locationRowIntent = (MyLoactionActivity.this).getIntent();
        // The extra may be a list, whose first element is used, or a single map; any other type,
        // including a missing extra, is only logged and no lookup starts here. An empty list also
        // starts nothing.
        Serializable locationRowObj = locationRowIntent.getSerializableExtra("locationRow");

        if (locationRowObj instanceof List) {
            @SuppressWarnings("unchecked")
            List<HashMap<String, String>> locationRows = (List<HashMap<String, String>>) locationRowObj;
            if (!locationRows.isEmpty()) {
                HashMap<String, String> locationRow = locationRows.get(0);
                // A null row means no known position: the server's UUID list is fetched to filter
                // the scan, and the scan starts after the reply whether or not it succeeded.
                if(locationRow == null) {
                    apiClient = new SubwayApi();
                    apiClient.executeUrl("https://api.transit.example/ttota/beacon/uuid.do", null, new SubwayApi.ResultListener() {
                        @Override
                        public void onSuccess(int requestCode, int eid, Object data) {

                            JSONObject resultObj = (JSONObject) data;

                            try {
                                // This endpoint reports success as "resultCode" equal to 200;
                                // other codes start the scan with no filters added.
                                int resultCode = resultObj.getInt("resultCode");

                                if (resultCode == 200) {
                                    JSONArray uuidList = resultObj.getJSONArray("uuidList");
                                    for(int i = 0; i < uuidList.length(); i++) {
                                        // Filters are lower case without hyphens, so "AB12-CD34"
                                        // becomes "ab12cd34".
                                        String uuid = uuidList.get(i).toString().toLowerCase();
                                        beaconScanner.addUuidFilter(uuid.replace("-", ""));
                                    }
                                }
                            } catch (JSONException e) {
                                CSLog.e(MyLoactionActivity.this.logTag, "yap api error :[1] " + e.toString());
                            }
                            // Started after parsing so the filters are in place; a parse error
                            // still scans, keeping only the filters added before it.
                            MyLoactionActivity.this.startBeaconScan();
                        }

                        @Override
                        public void onError(int eid, String errMsg) {
                            CSLog.e(MyLoactionActivity.this.logTag, "yap api error :[2] " + errMsg);
                            MyLoactionActivity.this.startBeaconScan();
                        }
                    });

                    // The searching dialog stays up until a handled beacon result or a status
                    // callback dismisses it; cancelling it stops the scan and closes the screen.
                    MyLoactionActivity.this.loadingDialog.showProgress("현재 위치를 찾는 중 입니다.", true);
                    MyLoactionActivity.this.loadingDialog.setCancelListener(new MessageDialog.CancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            MyLoactionActivity.this.stopBeaconScan();
                            MyLoactionActivity.this.finish();
                        }
                    });
                } else {
                    // A known row skips scanning: nine of its keys are copied into the map shape
                    // that showTrainDetails reads.
                    LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
                    data.put("area_cd", locationRow.get("area_cd"));
                    data.put("train_c_idx", locationRow.get("train_c_idx"));
                    data.put("major", locationRow.get("major"));
                    data.put("minor", locationRow.get("minor"));
                    data.put("line", locationRow.get("line"));
                    data.put("train_p", locationRow.get("train_p"));
                    data.put("battery", locationRow.get("battery"));
                    data.put("train_c_cnt", locationRow.get("train_c_cnt"));
                    data.put("train_c", locationRow.get("train_c"));

                    MyLoactionActivity.this.showTrainDetails(data);
                }
            }
        } else if (locationRowObj instanceof HashMap) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> locationRow = (HashMap<String, String>) locationRowObj;
            if(locationRow == null) {
                apiClient = new SubwayApi();
                apiClient.executeUrl("https://api.transit.example/ttota/beacon/uuid.do", null, new SubwayApi.ResultListener() {
                    @Override
                    public void onSuccess(int requestCode, int eid, Object data) {

                        JSONObject resultObj = (JSONObject) data;

                        try {
                            int resultCode = resultObj.getInt("resultCode");

                            if (resultCode == 200) {
                                JSONArray uuidList = resultObj.getJSONArray("uuidList");
                                for(int i = 0; i < uuidList.length(); i++) {
                                    String uuid = uuidList.get(i).toString().toLowerCase();
                                    beaconScanner.addUuidFilter(uuid.replace("-", ""));
                                }
                            }
                        } catch (JSONException e) {
                            CSLog.e(MyLoactionActivity.this.logTag, "yap api error :[1] " + e.toString());
                        }
                        MyLoactionActivity.this.startBeaconScan();
                    }

                    @Override
                    public void onError(int eid, String errMsg) {
                        CSLog.e(MyLoactionActivity.this.logTag, "yap api error :[2] " + errMsg);
                        MyLoactionActivity.this.startBeaconScan();
                    }
                });

                MyLoactionActivity.this.loadingDialog.showProgress("현재 위치를 찾는 중 입니다.", true);
                MyLoactionActivity.this.loadingDialog.setCancelListener(new MessageDialog.CancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MyLoactionActivity.this.stopBeaconScan();
                        MyLoactionActivity.this.finish();
                    }
                });
            } else {
                LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
                data.put("area_cd", locationRow.get("area_cd"));
                data.put("train_c_idx", locationRow.get("train_c_idx"));
                data.put("major", locationRow.get("major"));
                data.put("minor", locationRow.get("minor"));
                data.put("line", locationRow.get("line"));
                data.put("train_p", locationRow.get("train_p"));
                data.put("battery", locationRow.get("battery"));
                data.put("train_c_cnt", locationRow.get("train_c_cnt"));
                data.put("train_c", locationRow.get("train_c"));

                MyLoactionActivity.this.showTrainDetails(data);
            }
        } else {
            Log.e(logTag, "Unexpected locationRow type: " + (locationRowObj == null ? "null" : locationRowObj.getClass().getName()));
        }
    }

    /**
     * Fills the previous, current and next station labels and line icons for the line chosen by
     * station.getIndex(); the code, next-station and previous-station arrays are all read at that
     * index. A null station is only logged and the labels keep their earlier text.
     */
    public final void showStationInfo(SubwayStation station) {

        ImageView prvImg = (ImageView) findViewById(R.id.prv_img);
        ImageView nexImg = (ImageView) findViewById(R.id.nex_img);
        TextView prvName = (TextView) findViewById(R.id.prv_txt);
        TextView stationName = (TextView) findViewById(R.id.current_station_name);
        TextView nexName = (TextView) findViewById(R.id.nex_txt);

        if (station == null) {
            CSLog.e(logTag, "[역정보 없음]");
        } else {
            stationName.setText(station.getDisplayName());
            // Selecting the TextView lets a marquee-ellipsized label scroll.
            stationName.setSelected(true);

            // Code of the line in use, which LineButtonFactory combines with the station name to
            // color the two direction icons.
            String sendMsg = station.getCodes()[station.getIndex()];
            new LineButtonFactory(this)
                    .colorLineIcons(prvImg, nexImg, sendMsg, station.getName());

            if (station.getNextStations() != null) {
                String nexStationName = station.getNextStations()[station.getIndex()].getDisplayName();
                nexName.setText(nexStationName);
                nexName.setSelected(true);
                CSLog.i(logTag, "다음역 : " + nexStationName);
                SubwayStation station1 = station.getNextStations()[station.getIndex()];
                // When the next station has alternate codes, its previous-station array is rebuilt
                // from them by lookup with type 1 in the current region's lines, and its index is
                // moved to match this station.
                if(station1.getAlternateCodes() != null) {
                    SubwayStation[] stations = new SubwayStation[station1.getAlternateCodes().length];
                    for(int i = 0; i < station1.getAlternateCodes().length; i++) {
                        stations[i] = new SubwayStation();
                        stations[i] = StationUtils.findStation(StationUtils.getLinesForRegion(RouteLabels.mapRegionCode), 1, station1.getAlternateCodes()[i]);
                    }
                    station1.setPrevStations(stations);
                    // Stops at the first code equal to this station's current code; with no match
                    // the index stays as it was.
                    for(int i = 0; i < station1.getPaddedCodes().length; i++) {
                        if(station1.getCodes()[i].equals(station.getCodes()[station.getIndex()])) {
                            station1.setIndex(i);
                            break;
                        }
                    }
                }
            } else {
                // A station without next or previous neighbours shows "-" on that side.
                nexName.setText("-");
            }
            if (station.getPrevStations() != null) {
                String preStationName = station.getPrevStations()[station.getIndex()].getDisplayName();
                prvName.setText(preStationName);
                prvName.setSelected(true);
            } else {
                prvName.setText("-");
            }
        }
    }

    @Override
    public void releaseResources() {
        if (locationProvider != null) {
            locationProvider.stopUpdates();
        }
        if (beaconScanner != null) {
            beaconScanner.stopScanAndTimers();
        }
    }

    @Override
    public void loadData() {
        showArrivalMessage(AppState.pendingUrl);

        registerArrivalReceiver();
    }

    /**
     * With TalkBack on, the small map is hidden and the full map layout is stretched to fill its
     * parent; otherwise a StationMapFragment in mode 1 is shown for the fix. Plain commit is used,
     * which throws IllegalStateException if called after the activity's state is saved.
     */
    private void showLocationFragment(Location location) {
        if(AccessibilityUtil.isTalkBackEnabled(this.getApplicationContext())) {
            locationFragmentContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            fullMapLayout.setLayoutParams(param);
        } else {
            locationFragment = new StationMapFragment();
            locationFragment.setMode(1);
            locationFragment.setLocation(location);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(locationFragmentContainer.getId(), locationFragment);
            ft.commit();
        }
    }

    /**
     * Each call adds a new TrainInfoFragment with the current trainData to the back stack, so back
     * pops it; commitAllowingStateLoss lets network callbacks call this even after state is saved.
     */
    public final void showMapFragment(boolean showDoorLayout) {
        TrainInfoFragment mapInfoFragment = new TrainInfoFragment();
        mapInfoFragment.setTrainInfo(trainData);
        mapInfoFragment.setCarNumberMode(showDoorLayout);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(mapFragmentContainer.getId(), mapInfoFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * GPS fallback used when beacons cannot give a train: closes the searching dialog, hides both
     * train panels, reveals the map container and starts tracking with the value 1000L; onLocation
     * hides the progress bar again.
     */
    public final void restartLocationUpdates() {
        MyLoactionActivity.this.loadingDialog.dismiss();

        arrivalInfoLayout.setVisibility(View.GONE);
        trainInfoLayout.setVisibility(View.GONE);
        locationFragmentContainer.setVisibility(View.VISIBLE);

        locationProvider.startTracking(1000L);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Listens only for "action.location.receiver" broadcasts sent within the app through
     * LocalBroadcastManager.
     */
    private void registerArrivalReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.location.receiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(arrivalReceiver, filter);
    }

    private void unregisterArrivalReceiver() {

        // Any exception while unregistering is printed rather than thrown, so onPause finishes.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(arrivalReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An enabled alarm passes the "ARRIVE_MSG_KEY" text to showArrivalMessage; a disabled one
     * hides the banner outright.
     */
    public class ArrivalAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("action.location.receiver")) {
                boolean isEnabled = intent.getBooleanExtra("ARRIVE_ALARM_YN", false);

                if (isEnabled) {
                    String pushText = intent.getStringExtra("ARRIVE_MSG_KEY");
                    showArrivalMessage(pushText);
                } else {
                    arrivalAlarmLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the given text only while AppState.pendingFlag is true and AppState.pendingUrl is
     * non-null, and hides the banner otherwise. A null argument changes nothing, so a broadcast
     * without message text leaves the banner as it was.
     */
    private void showArrivalMessage(String url) {
        if (url != null) {
            if (AppState.pendingFlag && AppState.pendingUrl != null) {
                arrivalAlarmLayout.setVisibility(View.VISIBLE);
                arrivalMessageView.setText(url);
            } else {
                arrivalAlarmLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Results and status reports from this scan arrive in beaconCallback.
     */
    public final void startBeaconScan() {
        beaconScanner.startScan(10100L);
    }

    public final void stopBeaconScan() {
        // Dismissing the searching dialog here means every caller that ends a scan also clears
        // that dialog.
        loadingDialog.dismiss();
        beaconScanner.stopScanAndTimers();
    }

    /**
     * Builds trainData from a beacon or intent row and requests the train list. frontGbn -1,
     * status 1 and direction 1 are starting values until TrainListCallback copies the matching
     * server entry over them; keys absent from the map leave their fields null.
     */
    private void showTrainDetails(LinkedHashMap<String, String> data) {
        arrivalInfoLayout.setVisibility(View.GONE);
        trainInfoLayout.setVisibility(View.VISIBLE);

        trainData = new MetroDatabaseVO();

        trainData.setLine(data.get("line"));
        trainData.setTrainC(data.get("train_c"));
        trainData.setTrainP(data.get("train_p"));
        // train_c_idx and train_c_cnt go through MetroDatabaseVO's parse methods rather than being
        // stored as text.
        trainData.parseTrainIndex(data.get("train_c_idx"));
        trainData.parseTrainCnt(data.get("train_c_cnt"));
        trainData.setMac(data.get("mac"));
        trainData.setMajor(data.get("major"));
        trainData.setMinor(data.get("minor"));
        trainData.setBattery(data.get("battery"));
        trainData.setFrontGbn(-1);
        trainData.setStatus(1);
        trainData.setDirection(1);

        MyLoactionActivity.this.requestTrainInfo();
    }

    /**
     * Sends trainC and battery to the server; TrainListCallback receives the reply and owns the
     * new RealtimeTrainFragment, adding it to the screen only when the reply holds a train list.
     */
    private void requestTrainInfo() {

        final RealtimeTrainFragment fragment = new RealtimeTrainFragment();
        apiClient = new SubwayApi();
        apiClient.setListener(new TrainListCallback(this, fragment));
        Hashtable<String, String> aes256key = new Hashtable<String, String>();
        aes256key.put("trainC", trainData.getTrainC());
        // Default battery level, replaced when the beacon reported one
        aes256key.put("battery", "77");

        // A battery of null, "-1" or the text "null" keeps "77"; a beacon reporting "64" sends
        // "64".
        if(trainData.getBattery() != null && !trainData.getBattery().equals("-1") && !trainData.getBattery().equals("null")) {
            aes256key.put("battery", trainData.getBattery());
        }

        // Line codes DataUtil treats as mid-range use request type 1 and all others type 0, both
        // with request id 11100.
        if(DataUtil.isMidRangeCode(trainData.getLine())) {
            apiClient.requestApi(1, 11100, aes256key);
        } else {
            apiClient.requestApi(0, 11100, aes256key);
        }
    }

    @Override
    public void onError(int i, int i1) {
        stationListLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Refresh restarts GPS tracking; back and a confirmed close both return result code 3000
        // before finishing, the close only when the dialog reports 10001.
        switch (v.getId()) {
            case R.id.rl_refresh_layout:
                locationProvider.startTracking(1000L);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case R.id.back_button:
                setResult(3000, new Intent());
                finish();
                break;
            case R.id.btn_top_close:
                alertDialog = new MessageDialog(this);
                alertDialog.showActionDialog("알림", "앱을 종료하시겠습니까", "");
                alertDialog.setResultListener(new MessageDialog.ResultListener() {
                    @Override
                    public void onResult(DialogInterface dialog, int resultCode, int reqId, Object data) {
                        if (resultCode == 10001) {
                            setResult(3000, new Intent());
                            finish();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onLocation(int resultCode, Location location) {
        progressBar.setVisibility(View.GONE);
        switch (resultCode) {
            case 1:
            try {
                showLocationFragment(location);

                CSLog.d(logTag, "GPS OK_UPDATE :: " + location.getLatitude() + " , " + location.getLongitude());

                // A local SubwayApi is used here, so this request does not replace apiClient.
                SubwayApi api = new SubwayApi();
                api.setListener(new SubwayApi.ResultListener() {
                    @Override
                    public void onSuccess(int requestCode, int eid, Object data) {

                        JSONObject obj = (JSONObject) data;

                        try {
                            if ((Boolean) obj.get("isValid")) {

                                ArrayList<String> nearListArray = new ArrayList<String>();
                                ArrayList<Integer> distanceArray = new ArrayList<Integer>();

                                // Cleared before refilling so only this reply's stations are
                                // listed.
                                stationList.clear();

                                JSONArray JSONArrayList = obj.getJSONArray("stationVOList");
                                if (JSONArrayList.length() > 0) {
                                    for (int index = 0; index < JSONArrayList.length(); index++) {

                                        JSONObject subObj = (JSONObject) JSONArrayList.get(index);

                                        // Three-digit station codes are padded to four digits
                                        String stationCode = subObj.getString("stationCode").length() == 3 ? "0" + subObj.getString("stationCode") : subObj.getString("stationCode");
                                        String stationName = subObj.getString("stationName");
                                        String lineCode = subObj.getString("lineCode");
                                        int distance = subObj.getInt("distance");

                                        // Codes are matched against AppState.nearbyStations with
                                        // lookup type 2; a reply code "123" is looked up as
                                        // "0123". Unmatched codes are dropped from all three lists
                                        // together, keeping station, line code and distance
                                        // aligned by index.
                                        SubwayStation station = StationUtils.findStation(AppState.nearbyStations, 2, stationCode);

                                        if(station != null) {
                                            stationList.add(station);
                                            nearListArray.add(lineCode);
                                            distanceArray.add(distance);
                                        }
                                    }
                                    stationListLayout.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);

                                    final NearbyStationAdapter stationAdapter = new NearbyStationAdapter(getApplicationContext());
                                    stationAdapter.setListener(new NearbyStationAdapter.StationClickListener() {
                                        @Override
                                        public void onStationClick(SubwayStation station, int index) {
                                            // The tapped line label becomes an index into the
                                            // station's codes, and that index picks the line code
                                            // and index sent to TrainInfoActivity.
                                            station.setIndex(station.indexOfCode(stationAdapter.getLabel(index)));
                                            Intent trainInfoIntent = IntentFactory.getInstance().createIntent(getApplicationContext(), TrainInfoActivity.class);
                                            trainInfoIntent.putExtra("stationName", station.getDisplayName());
                                            trainInfoIntent.putExtra("lineCd", station.getCodes()[station.getIndex()]);
                                            trainInfoIntent.putExtra("index", station.getIndex());
                                            trainInfoIntent.putExtra("node", station.getDescription());
                                            startActivity(trainInfoIntent);
                                        }
                                    });
                                    stationAdapter.setData(stationList, nearListArray, distanceArray);
                                    stationListView.setAdapter(stationAdapter);
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    stationListLayout.setVisibility(View.GONE);
                                }
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                stationListLayout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Updates stop after a successful reply, so each refresh yields one list;
                        // on a request error tracking keeps running.
                        locationProvider.stopUpdates();
                    }

                    @Override
                    public void onError(int eid, String errMsg) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                });
                Hashtable<String, String> aes256key = new Hashtable<String, String>();
                // gpsX carries the latitude and gpsY the longitude.
                aes256key.put("gpsX", String.valueOf(location.getLatitude()));
                aes256key.put("gpsY", String.valueOf(location.getLongitude()));
                api.requestApi(0, 1120, aes256key);
            } catch (Exception e) {
                // A failure while preparing the request, such as a null fix, shows the empty view
                // instead of a list.
                e.printStackTrace();
                this.emptyLayout.setVisibility(View.VISIBLE);
                this.stationListLayout.setVisibility(View.GONE);
            }

                break;
            case 0:
                CSLog.d(logTag, "GPS OK :: " + location.getLatitude() + " , " + location.getLongitude());
                break;
            case -1:
                this.emptyLayout.setVisibility(View.VISIBLE);
                this.stationListLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The arrival receiver is removed whenever the activity pauses, matching its registration
        // in loadData.
        unregisterArrivalReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
