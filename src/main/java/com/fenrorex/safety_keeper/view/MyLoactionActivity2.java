/*
 * Finds where the user is in the subway, first by Bluetooth beacon and then by GPS if no beacon
 * answers, and shows the result as a train view, a station view or a list of nearby stations.
 * initScreen either starts a beacon scan, after loading UUID filters from the server, or binds a
 * beacon row passed in the intent. A scan result of type "S" is looked up in the local database,
 * then bindTrainInfo and loadTrainInfo fetch train details and addMyTrainLocation shows them in
 * the train container. A result of type "Y" is sent to the server in two chained requests, and
 * showStationPage shows the station container. When the scanner reports status instead, GPS
 * tracking starts, and onLocation shows a map and a nearby-station list. Static AppState fields
 * (currentLine, currentStation, pendingFlag, pendingUrl, alertInfo) steer these branches and drive
 * the arrival-alert banner, which loadData and a local broadcast receiver keep up to date.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.NearbyStationAdapter;
import app.download.SubwayApi;
import app.base.BaseActivity;
import app.beacon2.BeaconScanResult;
import app.beacon2.BleScanner;
import app.beacon2.BeaconCallback;
import app.map.js.ResultCallback;
import app.transit.AppState;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.transit.RouteLabels;
import app.favorites.SubwayDao;
import app.route.detail.StationInfoFragment;
import app.helper.AccessibilityUtil;
import app.helper.AppUtils;
import app.helper.ArriveServiceUtil;
import app.helper.StationUtils;
import app.history.SubwayRepository;
import app.location2.GpsLocationManager;
import app.location2.IntentFactory;
import app.model.SubwayStation;
import app.train.model.StationInfo;

import com.bumptech.glide.Glide;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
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
import com.fenrorex.safety_keeper.data.MetroDatabaseVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

/**
 * Activity that receives GPS results here through GpsCallback (onLocation and onError) and handles
 * the refresh, arrive and close clicks through one onClick switch.
 */
@Deprecated
public class MyLoactionActivity2 extends BaseActivity implements View.OnClickListener, GpsLocationManager.GpsCallback {
    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    public final String tag = this.getClass().getSimpleName();

    public RelativeLayout mapLayout;

    public LinearLayout listContainer;
    public ListView stationListView;
    public RelativeLayout refreshLayout;
    public LinearLayout errorLayout;
    public FrameLayout mapContainer;

    public LinearLayout trainContainer;
    public LinearLayout stationContainer;

    /**
     * A new instance replaces the old one on each GPS update in showMapFragment; it stays null
     * while TalkBack is on, because no map is created then.
     */
    public StationMapFragment mapFragment;

    public ProgressBar progressBar;
    public RelativeLayout alarmLayout;
    /**
     * Raw list of SubwayStation objects that each successful nearby response clears and refills;
     * the adapter is given this same list.
     */
    public ArrayList nearbyStations;
    public TextView alarmMessageView;
    /**
     * Created in the constructor so it already exists when loadData registers it and onPause
     * unregisters it.
     */
    public ArriveReceiver arriveReceiver;

    public MessageDialog alertDialog;
    public LoadingDialog progressDialog;

    public SubwayDao stationDatabase;
    public AppUtils userManager;
    public GpsLocationManager gpsManager;
    public BleScanner beaconScanner;

    /**
     * Built by bindTrainInfo from a beacon row, then updated in place with server values by
     * loadTrainInfo before the train view is shown.
     */
    public MetroDatabaseVO trainInfo;
    /**
     * Set from the train response's startStnCd before addMyTrainLocation uses it to look up the
     * starting station.
     */
    public String startStationCode;
    /**
     * Rows from the most recent database beacon lookup; only the first row is used.
     */
    public LinkedList routeRows;

    /**
     * Station found by addMyTrainLocation or showStationPage; the delayed runnables read this
     * field 100 ms later, and a null value there closes the screen.
     */
    public StationInfo locationView;

    /**
     * Reassigned for each request chain (UUID list, station follow-up, train info), so it always
     * refers to the latest request only.
     */
    public SubwayApi apiClient;

    /**
     * Receives scanner output; onBeaconResult moves all of its work onto the UI thread, and result
     * types other than "S" and "Y" are ignored.
     */
    public BeaconCallback beaconCallback = new BeaconCallback() {
        @Override
        public void onBeaconResult(BeaconScanResult beaconScanResult) {
            if (beaconScanResult != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Train-beacon path. A non-empty AppState.currentLine skips it entirely;
                        // in the "Y" path that same value is sent instead of the beacon minor.
                        if (beaconScanResult.getType().equals("S")) {
                            if (AppState.currentLine.equals("") == false) {
                                return;
                            }

                            // With no current station, the row is found from the beacon's major
                            // and minor; otherwise it is found from AppState.currentStation, and
                            // the beacon ids are ignored.
                            if (AppState.currentStation.equals("")) {
                                routeRows = stationDatabase.findMetroBeacon(beaconScanResult.getMajor(), beaconScanResult.getMinor());
                            } else {
                                routeRows = stationDatabase.findMetroBeaconsByTrain(AppState.currentStation);
                            }

                            if (routeRows != null) {
                                // Scanning stops as soon as rows are found, so a later result
                                // cannot rebind the train view.
                                beaconScanner.stopScanAndTimers();

                                // Only the first row is used, and the live beacon's battery
                                // overwrites the stored value; for example, a battery reading of
                                // 87 is stored as the string "87".
                                LinkedHashMap valueMap = (LinkedHashMap) routeRows.get(0);
                                valueMap.put("battery", String.valueOf(beaconScanResult.getBattery()));
                                String area_cd = (String) valueMap.get("area_cd");
                                // A row whose area_cd is "STAMP" is dropped without binding;
                                // scanning has already been stopped by this point.
                                if (area_cd.equals("STAMP") == true) {
                                    return;
                                } else {
                                    bindTrainInfo(valueMap);
                                }
                            }
                        } else if (beaconScanResult.getType().equals("Y")) {
                            // Station-beacon path. The loading dialog is dismissed and scanning
                            // stops before the server is contacted.
                            try {
                                progressDialog.dismiss();
                                beaconScanner.stopScanAndTimers();

                                // The body is a one-element JSON array. With major 100 and minor 5
                                // and no current line, the object holds maj "100" and min "5";
                                // with currentLine "X1", min becomes "X1". The uuid is sent in
                                // uppercase, along with the device id.
                                JSONArray curGps = new JSONArray();
                                JSONObject onGps = new JSONObject();
                                onGps.put("maj", String.valueOf(beaconScanResult.getMajor()));
                                if (AppState.currentLine.equals("")) {
                                    onGps.put("min", String.valueOf(beaconScanResult.getMinor()));
                                } else {
                                    onGps.put("min", AppState.currentLine);
                                }

                                onGps.put("uuid", beaconScanResult.getUuid().toUpperCase());
                                onGps.put("userId", userManager.getAndroidId());

                                curGps.put(onGps);

                                // The first call checks "code"; only 200 leads on to the second
                                // request, and any other value shows a toast with that code, e.g.
                                // "[404]", and closes the screen.
                                apiClient.executeUrl("https://app.example/beacon/tts.do", curGps, new SubwayApi.ResultListener() {

                                    @Override
                                    public void onSuccess(int requestCode, int resultCode, Object obj) {
                                        try {
                                            JSONObject result = (JSONObject) obj;
                                            int resultCd = result.getInt("code"); // 200 은 정상
                                            if (resultCd == 200) {
                                                String ttsMsg = result.getString("tts");
                                                String ttsStationCode = result.getString("stationCode");
                                                String ttsSerial = result.getString("serialNum");
                                                String ttsLocCode = result.getString("locationCode");

                                                // getString either returns a value or throws, so
                                                // every put here gets a non-null value, which
                                                // Hashtable requires.
                                                Hashtable<String, String> htValue = new Hashtable<>();
                                                htValue.put("stationCode", ttsStationCode);
                                                htValue.put("serialNum", ttsSerial);
                                                htValue.put("locationCode", ttsLocCode);
                                                htValue.put("tts", ttsMsg);

                                                // A fresh client replaces apiClient for the
                                                // follow-up, and its listener is set before
                                                // requestApi so the response cannot arrive
                                                // unhandled.
                                                apiClient = new SubwayApi();
                                                apiClient.setListener(new SubwayApi.ResultListener() {
                                                    @Override
                                                    public void onSuccess(int requestCode, int resultCode, Object obj) {
                                                        JSONObject result = (JSONObject) obj;

                                                        try {
                                                            String major = result.getString("major");
                                                            String minor = result.getString("minor");

                                                            // A response whose major and minor both equal these
                                                            // two fixed strings goes to the no-trains station
                                                            // view; every other response goes to the full
                                                            // station view. Both use the station code from the
                                                            // first response, not from this one.
                                                            if (major.equals("2000") && minor.equals("8418")) {
                                                                showStationPage(result, ttsStationCode, true);
                                                            } else {
                                                                showStationPage(result, ttsStationCode, false);
                                                            }
                                                        } catch (JSONException e) {
                                                            // Parse failures and any other exception both end in
                                                            // showFailureAndFinish, which runs the toast and
                                                            // finish on the UI thread.
                                                            CSLog.e(tag, "json parse error [main 629]");
                                                            showFailureAndFinish("역사내 위치 조회를 실패하였습니다.[ERROR]");
                                                        } catch (Exception ex) {
                                                            CSLog.e(tag, "error [main 632]");
                                                            ex.printStackTrace();
                                                            showFailureAndFinish("역사내 위치 조회를 실패하였습니다.[ERROR]");
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int resCode, String resMsg) {
                                                        // A failed follow-up request shows the same failure
                                                        // message as a parse error, so the user cannot tell
                                                        // the two apart.
                                                        CSLog.e(tag, "error [1210]" + resMsg);
                                                        showFailureAndFinish("역사내 위치 조회를 실패하였습니다.[ERROR]");
                                                    }
                                                });

                                                apiClient.requestApi(0, 1410, htValue);

                                            } else {
                                                // A non-200 first response shows its numeric code in
                                                // the toast and finishes, both on the UI thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showToast("역사내 위치 조회를 실패하였습니다.[" + resultCd + "]");
                                                        finish();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            // A missing field in the first response also closes
                                            // the screen. Unlike the other failure paths, this one
                                            // calls showToast and finish from the callback
                                            // thread rather than through runOnUiThread.
                                            e.printStackTrace();
                                            showToast("역사내 위치 조회를 실패하였습니다.[ERROR - 12]");
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(int requestCode, String errMsg) {
                                        // A failed first request shows the same message as a
                                        // failed follow-up and closes the screen.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToast("역사내 위치 조회를 실패하였습니다.[ERROR]");
                                                finish();
                                            }
                                        });
                                    }
                                });
                            } catch (Exception ex) {
                                // Exceptions while building the body or starting the call are only
                                // printed; no message is shown on this path.
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onStatus(int resultCode, String resultMsg) {
            // No beacon was found, so the screen falls back to GPS. The beacon views are hidden,
            // the map area is shown, and results arrive in onLocation.
            progressDialog.dismiss();
            stationContainer.setVisibility(View.GONE);
            trainContainer.setVisibility(View.GONE);
            mapContainer.setVisibility(View.VISIBLE);
            gpsManager.startTracking(1000L);
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Only the layout id and the broadcast receiver are set up here; the other helpers stay null
     * until initScreen creates them.
     */
    public MyLoactionActivity2() {
        super(R.layout.activity_main_location2);
        arriveReceiver = new ArriveReceiver();
        userManager = null;
        gpsManager = null;
        stationDatabase = null;
        beaconScanner = null;
        routeRows = null;
        apiClient = null;
    }

    /**
     * Binds views, creates helpers, sets up up to two banners, chooses between a beacon scan and
     * the intent's row, and ends by showing the cancellable loading dialog. The scanner must exist
     * before the UUID request, because that request's callbacks use it.
     */
    @Override
    public void initScreen(Bundle savedInstanceState) {
        super.setTitleText("내위치");

        // 주변역 정보 초기화
        nearbyStations = new ArrayList();

        stationListView = (ListView) findViewById(R.id.station_near);
        listContainer = (LinearLayout) findViewById(R.id.layout_near);
        mapLayout = (RelativeLayout) findViewById(R.id.map_layout);

        refreshLayout = (RelativeLayout) findViewById(R.id.btn_refresh);
        refreshLayout.setOnClickListener(this);

        // 에러화면
        errorLayout = (LinearLayout) findViewById(R.id.layout_error);

        progressBar = (ProgressBar) findViewById(R.id.progressbar_loading);

        mapContainer = (FrameLayout) findViewById(R.id.map_container);
        alarmLayout = (RelativeLayout) findViewById(R.id.btn_alarm);
        alarmMessageView = (TextView) findViewById(R.id.txt_notice);

        trainContainer = (LinearLayout) findViewById(R.id.train_container);
        stationContainer = (LinearLayout) findViewById(R.id.station_container);

        alertDialog = new MessageDialog(this);
        progressDialog = new LoadingDialog(this);
        // The database, GPS manager and device-id helper are created here, and the GPS callback is
        // set before any code path can start tracking.
        stationDatabase = new SubwayDao(this);
        gpsManager = new GpsLocationManager(this);
        gpsManager.setCallback(this);
        userManager = new AppUtils(this);

        apiClient = new SubwayApi();

        // The same "CA" code is passed to getLinesForRegion when an arrival alert is set in
        // addMyTrainLocation.
        RouteLabels.fallbackCode = "CA";
        try {
            // Banners come from AppState.favoritesArray, and each element is cast to JSONObject.
            // Any exception in this block stops the banner setup only and is printed at the catch
            // below, and the rest of initScreen still runs.
            final ArrayList<JSONObject> banners = new ArrayList<>();
            if (AppState.favoritesArray != null) {
                for (int i = 0; i < AppState.favoritesArray.length(); i++) {
                    banners.add((JSONObject) AppState.favoritesArray.get(i));
                }

                if (banners.size() > 0) {
                    ImageView banner01 = (ImageView) findViewById(R.id.banner01);
                    // Visibility is only ever switched on here; a banner whose entry is missing
                    // keeps the visibility set in the layout.
                    if (banners.get(0) != null) {
                        banner01.setVisibility(View.VISIBLE);
                    }

                    Glide.with(banner01.getContext()).load(banners.get(0).getString("imgUrl"))
                            .dontAnimate()
                            .into(banner01);

                    // The click reads linkUrl from the captured banner list when tapped, not at
                    // setup time, and opens it through a view intent; a missing field is only
                    // printed.
                    banner01.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                startActivity(IntentFactory.getInstance().createViewIntent(banners.get(0).getString("linkUrl")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    ImageView banner02 = (ImageView) findViewById(R.id.banner02);

                    if (banners.get(1) != null) {
                        banner02.setVisibility(View.VISIBLE);
                    }
                    Glide.with(banner02.getContext()).load(banners.get(1).getString("imgUrl"))
                            .dontAnimate()
                            .into(banner02);

                    banner02.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                startActivity(IntentFactory.getInstance().createViewIntent(banners.get(1).getString("linkUrl")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Button btnAlarm = (Button) findViewById(R.id.btn_arrive);
        // The arrive button is hidden when an alert station is already set, but its click listener
        // is still attached.
        if (AppState.alertInfo != null) {
            btnAlarm.setVisibility(View.GONE);
        }
        btnAlarm.setOnClickListener(this);

        // The scan period is set before any scan can start, which happens only in the UUID request
        // callbacks.
        beaconScanner = new BleScanner(this, beaconCallback);
        beaconScanner.setScanPeriod(0);

        Intent intent = getIntent();
        // A row passed in the intent is discarded when AppState.currentLine is set, so a current
        // line always leads to a fresh scan.
        HashMap beaconRow = (HashMap) intent.getSerializableExtra("locationRow");
        if (AppState.currentLine.equals("") == false) {
            beaconRow = null;
        }

        if (beaconRow == null) {
            apiClient = new SubwayApi();
            // The UUID list is fetched with an empty body. Each UUID is lowercased and has its
            // hyphens removed before being added as a filter; for example, "AB-CD" becomes "abcd".
            apiClient.executeUrl("https://app.example/beacon/uuid.do", null, new SubwayApi.ResultListener() {

                @Override
                public void onSuccess(int requestCode, int resultCode, Object obj) {
                    JSONObject result = (JSONObject) obj;

                    try {
                        int resCode = result.getInt("resultCode");
                        if (resCode == 200) {
                            // 정상일 경우
                            JSONArray uuidJson = result.getJSONArray("uuidList");
                            for (int i = 0; i < uuidJson.length(); i++) {
                                String uuid = uuidJson.get(i).toString().toLowerCase();
                                beaconScanner.addUuidFilter(uuid.replace("-", ""));
                            }
                        }
                    } catch (JSONException e) {
                        CSLog.e(tag, "yap api error :[1] " + e.toString());
                    }

                    // The scan starts after a 200 list, after a non-200 code and after a JSON
                    // error, so a failed filter load still scans, just without the server filters.
                    beaconScanner.startScan(10100L);
                }

                @Override
                public void onError(int requestCode, String errMsg) {
                    CSLog.e(tag, "yap api error :[2] " + errMsg);
                    // A failed UUID request still starts the scan, with the same duration as on
                    // success.
                    beaconScanner.startScan(10100L);
                }
            });
        } else {
            // Copies nine keys from the passed-in row. bindTrainInfo also reads "mac", which is
            // not copied here, so it comes back as null on this path.
            LinkedHashMap valueMap = new LinkedHashMap();
            valueMap.put("area_cd", beaconRow.get("area_cd"));
            valueMap.put("train_c_idx", beaconRow.get("train_c_idx"));
            valueMap.put("major", beaconRow.get("major"));
            valueMap.put("minor", beaconRow.get("minor"));
            valueMap.put("line", beaconRow.get("line"));
            valueMap.put("train_p", beaconRow.get("train_p"));
            valueMap.put("battery", beaconRow.get("battery"));
            valueMap.put("train_c_cnt", beaconRow.get("train_c_cnt"));
            valueMap.put("train_c", beaconRow.get("train_c"));
            bindTrainInfo(valueMap);
        }

        // The dialog opens after the scan or the train request has been started; cancelling it
        // stops the scan and closes the screen. Later success paths dismiss it in their listeners.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog.showProgress("현재 위치를 찾는 중 입니다.", true);
                progressDialog.setCancelListener(new MessageDialog.CancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        progressDialog.dismiss();
                        beaconScanner.stopScanAndTimers();
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void releaseResources() {
        // These helpers are null-checked because they are only created in initScreen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (beaconScanner != null)
        {
            beaconScanner.stopScanAndTimers();
        }
        if (gpsManager != null) {
            gpsManager.stopUpdates();
        }
    }

    /**
     * Lets callbacks from any thread show a message and close the screen, because both steps are
     * posted to the UI thread.
     */
    private void showFailureAndFinish(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
                finish();
            }
        });
    }

    /**
     * Shows the stored pending message first and then starts listening for updates; the receiver
     * registered here is removed in onPause.
     */
    @Override
    public void loadData() {
        updateArriveView(AppState.pendingUrl);
        registerArriveReceiver();
    }

    @Override
    public void onClick(View vw) {
        int id = vw.getId();

        switch (id) {

            // Result code 3000 is returned both from the arrive button and from a confirmed close.
            case R.id.btn_arrive:
                setResult(3000, new Intent());
                finish();
                break;
            case R.id.btn_top_close:
                // A new dialog replaces the one created in initScreen; only result 10001 closes
                // the screen, and any other result leaves it open.
                alertDialog = new MessageDialog(this);
                alertDialog.showActionDialog("알림", "앱을 종료하시겠습니까", "");
                alertDialog.setResultListener(new MessageDialog.ResultListener() {
                    @Override
                    public void onResult(DialogInterface dialog, int result, int reqcode, Object reqdata) {
                        if (result == 10001) {
                            setResult(3000, new Intent());
                            finish();
                        }
                    }
                });
                break;
            case R.id.btn_refresh:
                // Restarts tracking with the same interval as the fallback in onStatus; the next
                // update rebuilds the map and the list.
                gpsManager.startTracking(1000L);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Code 0 only logs the fix, code 1 shows the map and requests nearby stations, and -1 shows
     * the error view. Any other code only hides the progress bar.
     */
    @Override
    public void onLocation(int resultCode, final Location loc) {
        progressBar.setVisibility(View.GONE);
        switch (resultCode) {
            case 0:
                CSLog.d(tag, "GPS OK :: " + loc.getLatitude() + " , " + loc.getLongitude());
                break;

            case 1:
                try {
                    CSLog.d(tag, "GPS OK_UPDATE :: " + loc.getLatitude() + " , " + loc.getLongitude());

                    // The map is placed before the nearby request, so it stays on screen even if
                    // that request fails.
                    showMapFragment(loc);

                    final SubwayApi nearby = new SubwayApi();

                    nearby.setListener(new SubwayApi.ResultListener() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(int requestCode, int resultCode, Object obj) {
                            JSONObject result = (JSONObject) obj;

                            try {
                                // A false isValid shows the error view instead of the list; a
                                // missing or non-boolean field throws and is caught below.
                                boolean isValid = (boolean) result.get("isValid");
                                if (isValid) {

                                    ArrayList<String> lineCodes = new ArrayList<>();
                                    ArrayList<Integer> distances = new ArrayList<>();

                                    nearbyStations.clear();

                                    JSONArray nearbyArray = result.getJSONArray("stationVOList");
                                    if (nearbyArray.length() > 0) {

                                        for (int i = 0; i < nearbyArray.length(); i++) {

                                            JSONObject station = (JSONObject) nearbyArray.get(i);
                                            String stationCode = station.getString("stationCode");
                                            // Three-character codes get a leading zero, so "123"
                                            // becomes "0123"; codes of any other length are left
                                            // unchanged.
                                            if (stationCode.length() == 3) {
                                                stationCode = "0" + station.getString("stationCode");
                                            }

                                            String stationName = station.getString("stationName");
                                            String lineCode = station.getString("lineCode");
                                            int distance = station.getInt("distance");

                                            // Only codes found in AppState.nearbyStations (lookup
                                            // type 2) are kept. The station, line code and
                                            // distance are added together, so the three lists stay
                                            // index-aligned for the adapter. If nothing matches,
                                            // an empty list is shown rather than the error view.
                                            SubwayStation subwayStation = StationUtils.findStation(AppState.nearbyStations, 2, stationCode);
                                            if (subwayStation != null) {
                                                nearbyStations.add(subwayStation);
                                                lineCodes.add(lineCode);
                                                distances.add(distance);
                                            }
                                        }

                                        listContainer.setVisibility(View.VISIBLE);
                                        errorLayout.setVisibility(View.GONE);

                                        final NearbyStationAdapter adapter = new NearbyStationAdapter(getApplicationContext());
                                        adapter.setListener(new NearbyStationAdapter.StationClickListener() {
                                            @Override
                                            public void onStationClick(SubwayStation station, int index) {
                                                // The tapped row's label selects which of the
                                                // station's codes becomes current, and that code is
                                                // sent as lineCd together with its index.
                                                int idx = station.indexOfCode(adapter.getLabel(index));
                                                station.setIndex(idx);
                                                Intent intent = IntentFactory.getInstance().createIntent(getApplicationContext(), TrainInfoActivity.class);
                                                intent.putExtra("stationName", station.getDisplayName());
                                                intent.putExtra("lineCd", station.getCodes()[station.getIndex()]);
                                                intent.putExtra("index", station.getIndex());
                                                intent.putExtra("node", station.getDescription());
                                                startActivity(intent);
                                            }
                                        });

                                        adapter.setData(nearbyStations, lineCodes, distances);
                                        stationListView.setAdapter(adapter);

                                    } else {
                                        errorLayout.setVisibility(View.VISIBLE);
                                        listContainer.setVisibility(View.GONE);
                                    }

                                } else {
                                    errorLayout.setVisibility(View.VISIBLE);
                                    listContainer.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Tracking stops after any successful response, including isValid
                            // false and a JSON error; onError leaves tracking running.
                            gpsManager.stopUpdates();
                        }

                        @Override
                        public void onError(int resCode, String resMsg) {
                            CSLog.e(tag, "내위치 주변역 : " + resMsg);
                            errorLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });

                    Hashtable<String, String> value = new Hashtable<String, String>();
                    // Latitude is sent as gpsX and longitude as gpsY.
                    value.put("gpsX", String.valueOf(loc.getLatitude()));
                    value.put("gpsY", String.valueOf(loc.getLongitude()));
                    nearby.requestApi(0, 1120, value);

                } catch (Exception ex) {
                    // Any exception while placing the map or building the request shows the error
                    // view in place of the list.
                    ex.printStackTrace();
                    errorLayout.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);
                }
                break;
            case -1:
                errorLayout.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
                break;
        }
    }

    public final void showMapFragment(Location location) {
        // TalkBack 사용 중이면 지도를 숨기고 목록 영역을 전체로 늘린다
        final boolean talkBackActived = AccessibilityUtil.isTalkBackEnabled(getApplicationContext());

        if(talkBackActived)	{
            mapContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mapLayout.setLayoutParams(lp);
        } else {
            // A new fragment in mode 1 with the current fix replaces whatever the map container
            // held before.
            mapFragment = new StationMapFragment();
            mapFragment.setMode(1);
            mapFragment.setLocation(location);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(mapContainer.getId(), mapFragment);
            ft.commit();
        }
    }

    /**
     * A null message leaves the banner as it is. Otherwise the banner shows only when pendingFlag
     * is true and pendingUrl is non-null, and it displays the given message, which may come from a
     * broadcast rather than from pendingUrl.
     */
    private void updateArriveView(final String msg) {
        CSLog.i(tag, "내위치 메세지 : " + msg);
        if (msg != null) {
            if (AppState.pendingFlag == true && AppState.pendingUrl != null) {
                alarmLayout.setVisibility(View.VISIBLE);
                alarmMessageView.setText(msg);

                if (AppState.alertInfo != null) {
                    Button btnAlarm = (Button) findViewById(R.id.btn_arrive);
                    btnAlarm.setVisibility(View.GONE);
                }
            } else {
                alarmLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null argument only logs and returns; the error paths of loadTrainInfo call it this way.
     * Otherwise all stations are reloaded into the StationInfo singleton, and the start station is
     * found by startStationCode with lookup type 2.
     */
    public final void addMyTrainLocation(final JSONObject momData) {
        if (momData == null) {
            Log.e(tag, "addMyTrainLocation: " + momData);
            return;
        }

        StationInfo.getInstance().stopList = new SubwayRepository(this).getAllStations();
        locationView = StationInfo.findStation(StationInfo.getInstance().stopList, 2, startStationCode);
        final StationInfoFragment fragment = new StationInfoFragment();

        // Only type 3300 is handled, and it toggles the arrival alert. Turning it off stops the
        // service, clears the flag and hides the banner, but leaves alertInfo set. Turning it on
        // reads flagObj as a station code, looks it up in the "CA" lines, and starts the service
        // even if no station was found.
        fragment.setApiCallback(new ResultCallback() {
            @Override
            public void notifyResult(int type, Object location, Object flagObj) {
                if (type == 3300) {
                    if (AppState.pendingFlag == true) { // 도착 알림 해제
                        ArriveServiceUtil.stopNotificationService(MyLoactionActivity2.this.getApplicationContext());

                        AppState.pendingFlag = false;
                        if (AppState.alertInfo == null) {
                            showToast("도착역 알림이 해제되었습니다.");
                        } else {
                            showToast(AppState.alertInfo.getDisplayName() + "역 도착 알림이 해제되었습니다.");
                        }

                        alarmLayout.setVisibility(View.GONE);

                    } else { // 도착 알림 설정
                        final String locationCode = (String) flagObj;

                        AppState.alertInfo = StationUtils.findStationByCode(StationUtils.getLinesForRegion("CA"), locationCode);
                        AppState.pendingFlag = true;

                        if (AppState.alertInfo != null) {
                            // pendingUrl is written only when the station is found; for a station
                            // shown as "X" it becomes "[도착지 설정 : X역]".
                            AppState.pendingUrl = "[도착지 설정 : " + AppState.alertInfo.getDisplayName() + "역]";
                        }

                        ArriveServiceUtil.startNotificationService(MyLoactionActivity2.this.getApplicationContext(), null);
                    }
                }
            }
        });

        fragment.setLanguageCode("ko");

        // The fragment goes on the back stack, and state loss is allowed so the commit still runs
        // if this is reached after the activity's state has been saved.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(trainContainer.getId(), fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

        // commit only schedules the transaction, so the data is handed over 100 ms later. If no
        // start station was found by then, the screen closes with an error toast.
        new android.os.Handler(Looper.getMainLooper())
                .postDelayed(
                        new Runnable() {
                            public void run() {
                                if (locationView != null) {
                                    fragment.showTrainFromJson(locationView, momData);
                                } else {
                                    showToast("열차정보를 확인할 수 없습니다.[ERROR-T1]");
                                    finish();
                                }
                            }
                        },
                        100L);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 리시버 해제
        unregisterArriveReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The action string must match the one checked in ArriveReceiver.onReceive.
     */
    private void registerArriveReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.location.receiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(arriveReceiver, filter);

    }

    /**
     * Any exception from unregistering is printed rather than allowed to break onPause.
     */
    private void unregisterArriveReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(arriveReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A true ARRIVE_ALARM_YN passes the message to updateArriveView, so the banner rules there
     * apply; false hides the banner directly.
     */
    public class ArriveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.location.receiver")) {
                if (intent.getBooleanExtra("ARRIVE_ALARM_YN", false)) {
                    String pushMsg = intent.getStringExtra("ARRIVE_MSG_KEY");
                    updateArriveView(pushMsg);
                } else {
                    alarmLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A GPS failure shows the error view in place of the list.
     */
    @Override
    public void onError(int errorCode, int failType) {
        listContainer.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        CSLog.d(tag, "GPS OK_FAIL :: " + errorCode + " , " + failType);
    }

    /**
     * Switches to the train container and builds a fresh value object from the row. Each row value
     * is cast to String, so a non-string value throws. frontGbn -1, status 1 and direction 1 are
     * defaults that loadTrainInfo overwrites on success.
     */
    public final void bindTrainInfo(LinkedHashMap valueMap) {
        stationContainer.setVisibility(View.GONE);
        trainContainer.setVisibility(View.VISIBLE);

        MetroDatabaseVO beaconParam = new MetroDatabaseVO();
        beaconParam.setLine((String) valueMap.get("line"));
        beaconParam.setTrainC((String) valueMap.get("train_c"));
        beaconParam.setTrainP((String) valueMap.get("train_p"));
        beaconParam.parseTrainIndex((String) valueMap.get("train_c_idx"));
        beaconParam.parseTrainCnt((String) valueMap.get("train_c_cnt"));
        beaconParam.setMac((String) valueMap.get("mac"));
        beaconParam.setMajor((String) valueMap.get("major"));
        beaconParam.setMinor((String) valueMap.get("minor"));
        beaconParam.setBattery((String) valueMap.get("battery"));
        beaconParam.setFrontGbn(-1);
        beaconParam.setStatus(1);
        beaconParam.setDirection(1);

        trainInfo = beaconParam;

        loadTrainInfo();
    }

    /**
     * Only trainC and battery are sent, and battery is left out when it equals "-1"; a battery of
     * "87" is sent as is.
     */
    private void loadTrainInfo() {
        apiClient = new SubwayApi();
        final Hashtable<String, String> params = new Hashtable<>();
        params.put("trainC", trainInfo.getTrainC());

        if ("-1".equals(trainInfo.getBattery()) == false) {
            params.put("battery", trainInfo.getBattery());
        }

        // The listener is set and the request is sent on the UI thread, in that order, so a reply
        // always finds the listener in place.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                apiClient.setListener(new SubwayApi.ResultListener() {

                    @Override
                    public void onSuccess(int requestCode, int resultCode, Object obj) {
                        try {
                            JSONObject result = (JSONObject) obj;
                            // isNull is true both for a missing ttcVO and for a JSON null. The
                            // alert then closes the screen on whichever result its dialog reports.
                            if (result.isNull("ttcVO")) {
                                alertDialog.showAlert("", "열차정보를 확인할 수 없습니다.", 2);
                                alertDialog.setResultListener(new MessageDialog.ResultListener() {

                                    @Override
                                    public void onResult(DialogInterface dialog, int result, int reqcode, Object reqdata) {
                                        finish();
                                    }
                                });
                            } else {
                                JSONObject ttcVO = result.getJSONObject("ttcVO");
                                // startStationCode must be set before addMyTrainLocation, which
                                // reads it to find the station.
                                startStationCode = ttcVO.getString("startStnCd");

                                trainInfo.setLine(ttcVO.getString("line"));
                                trainInfo.setTrainY(ttcVO.getString("trainY"));
                                trainInfo.setTrainP(ttcVO.getString("trainP"));
                                // frontGbn, sts and dir arrive as strings. A non-numeric value
                                // throws and takes the catch path, which shows a failure toast
                                // and closes the screen.
                                trainInfo.setFrontGbn(Integer.parseInt(ttcVO.getString("frontGbn")));

                                trainInfo.setStartStnCd(ttcVO.getString("startStnCd"));
                                trainInfo.setStartStnNm(ttcVO.getString("startStnNm"));
                                trainInfo.setEndStnCd(ttcVO.getString("endStnCd"));
                                trainInfo.setEndStnNm(ttcVO.getString("endStnNm"));
                                trainInfo.setStatus(Integer.parseInt(ttcVO.getString("sts")));
                                trainInfo.setDirection(Integer.parseInt(ttcVO.getString("dir")));

                                addMyTrainLocation(ttcVO);
                            }
                            // The loading dialog is dismissed after either branch, so the alert or
                            // the train view replaces it.
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse or numeric error, and the onError path below, take the same
                            // route: a null call that only logs, then the dialog is dismissed and
                            // the screen closes with a toast.
                            addMyTrainLocation(null);
                            progressDialog.dismiss();
                            showFailureAndFinish("열차정보를 확인할 수 없습니다.[ERROR-T1]");
                        }
                    }

                    @Override
                    public void onError(int resCode, String resMsg) {
                        addMyTrainLocation(null);
                        progressDialog.dismiss();
                        showFailureAndFinish("열차정보를 확인할 수 없습니다.[ERROR-T1]");
                    }
                });
                apiClient.requestApi(0, 1400, params);
            }
        });
    }

    /**
     * Reloads all stations and finds the one for the code from the first beacon response, using
     * lookup type 3. The fragment is committed onto the back stack, and after 100 ms the station
     * view is filled. The delayed runnable reads the locationView field when it runs, so a later
     * call can replace the station first.
     */
    public final void showStationPage(final JSONObject result, final String stationCode, final boolean isNoneInfo) {

        StationInfo.getInstance().stopList = new SubwayRepository(this).getAllStations();
        this.locationView = StationInfo.findStation(StationInfo.getInstance().stopList, 3, stationCode);

        final StationInfoFragment fragment = new StationInfoFragment();
        fragment.setLanguageCode("ko");

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(stationContainer.getId(), fragment);
        ft.addToBackStack(null);
        ft.commit();

        new android.os.Handler(Looper.getMainLooper())
                .postDelayed(
                        new Runnable() {
                            public void run() {
                                // Containers switch only once a station is known; the isNoneInfo
                                // flag chooses between the no-trains view and the full JSON view,
                                // and a missing station closes the screen.
                                if (locationView != null) {
                                    stationContainer.setVisibility(View.VISIBLE);
                                    trainContainer.setVisibility(View.GONE);

                                    if (isNoneInfo) {
                                        fragment.showStationInfoNoTrains(locationView, result);
                                    } else {
                                        fragment.showStationInfoFromJson(locationView, result);
                                    }
                                } else {
                                    showToast("현재 위치를 확인할 수 없습니다. [ERR-L100]");
                                    finish();
                                }
                            }
                        },
                        100L);
    }
}
