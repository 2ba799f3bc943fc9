/*
 * Runs the English main screen: a subway map fragment with four sliding panels for station
 * details, route results, real-time trains and the arrival-alarm detail, plus tab and back-key
 * navigation between them. The user's position is sought first by a BLE beacon scan. Through a
 * local table lookup and network requests, a matching beacon opens a boarding, platform or
 * concourse panel; if no beacon matches within 8 seconds, a GPS fix picks the nearest station
 * within 1500 m. The shared field searchMode tells the location callback what to do with that
 * station, such as focusing it, routing to a landmark or rerouting an alarm. Meanwhile
 * selectedStation, landmarkData, routeJson and boardingMode carry context between map events,
 * search-screen results and the notifyResult codes that child fragments send. initViews must run
 * first, because it creates the handler, scanner, fragments and location tracker that every other
 * method uses.
 */
package com.fenrorex.safety_keeper.en.activity;

import app.map.js.MapJsBridge;
import app.map.js.ResultCallback;
import app.beacon2.BeaconScanResult;
import app.beacon2.BleScanner;
import app.beacon2.BeaconCallback;
import app.common.AccessibilityUtil;
import app.common.AlarmServiceManager;
import app.common.DateUtil;
import app.common.FileUtil;
import app.common.NetworkUtil;
import app.location.AppLauncher;
import app.location.LocationTracker;
import app.resources.ConfigKeys;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.route.RouteApiClient;
import app.route.detail.LineTabFragment;
import app.route.detail.RouteDetailFragment;
import app.route.detail.RouteResultFragment;
import app.route.detail.StationInfoFragment;
import app.route.detail.TourFragment;
import app.route.detail.HelpMenuFragment;
import app.train.model.AddressInfo;
import app.train.model.SearchData;
import app.train.model.SearchHistoryRecord;
import app.train.model.StationInfo;
import app.train.model.VoiceEntry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.fenrorex.safety_keeper.en.component.BaseActivity;
import com.fenrorex.safety_keeper.en.component.TrainSelectDialog;
import com.fenrorex.safety_keeper.en.fragment.RealTrainFragmentEn;
import com.fenrorex.safety_keeper.en.fragment.SubwayFragmentEn;
import com.fenrorex.safety_keeper.en.utils.App;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

/**
 * Child fragments report user actions back through notifyResult with integer request codes, and
 * the header buttons and texts share the single onClick below.
 */
public class MainActivityEn extends BaseActivity implements ResultCallback, View.OnClickListener {

    /**
     * Used as the tag for every CSLog call in this class, so log lines carry the runtime class
     * name.
     */
    public final String logTag = this.getClass().getSimpleName();

    /**
     * These are the values that sectionName takes, although the methods below assign the same
     * words as string literals.
     */
    public final String SECTION_PLATFORM = "Platform";
    public final String SECTION_CONCOURSE = "Concourse";
    public final String SECTION_BOARDING = "Boarding";
    public final String SECTION_STATION = "Station";
    public final String SECTION_MAP = "Map";
    public final String SECTION_REALTIME = "Realtime";
    public final String SECTION_TOUR = "Tour Information";
    public final String SECTION_INFORMATION = "Information";

    public FrameLayout mainLayout;

    /**
     * mainPanel holds the station info fragment (routeFragment in stationContainer), anchoredPanel
     * holds the route result, realTrainPanel hosts the real-time train fragment in mainLayout, and
     * bottomPanel hosts the alarm detail in alarmContainer.
     */
    public SlidingUpPanelLayout mainPanel;
    public SlidingUpPanelLayout realTrainPanel;
    public SlidingUpPanelLayout anchoredPanel;
    public SlidingUpPanelLayout bottomPanel;
    public FrameLayout stationContainer, routeResultContainer, alarmContainer;
    public ImageView closeImage;

    public ImageView alarmIcon;
    public TextView startText, endText, viaText;
    public ImageView landmarkButton, clearRouteButton, clearViaButton, clearEndButton, expressButton;
    public RelativeLayout startButton, alarmLayout;


    public SubwayFragmentEn subwayFragment = null;
    public RealTrainFragmentEn realTrainFragment = null;
    /**
     * Kept so the previous listener can be removed before a new one is attached; each opening of
     * the real-time panel creates a fresh listener, and without the removal they would pile up.
     */
    private SlidingUpPanelLayout.PanelSlideListener realTrainSlideListener;

    public LineTabFragment lineTabFragment = null;
    public StationInfoFragment routeFragment;
    public RouteResultFragment routeResultFragment;
    public RouteDetailFragment alarmFragment;
    public LocationTracker locationHelper;


    /**
     * Hosts the Tour and Help fragments; onBackPressed treats any child view here as meaning one
     * of those screens is open.
     */
    public FrameLayout fragmentContainer;         // fragment container



    /**
     * Created in initViews on the UI thread and used to post and cancel hideRunnable, so the same
     * instance must be used for both.
     */
    public Handler handler;
    /**
     * Tells locationCallback what to do with the nearest station: 10 focuses it on the map, 20
     * routes from it to landmarkData, 30 parses landMarkString and routes to that landmark, 40
     * moves the map to it, and 50 reroutes to endStationCode. 0 means no pending request.
     */
    public int searchMode = 0;
    /**
     * Holds the 8-second beacon timeout; stopTimer cancels it and sets it to null so that a later
     * startTimeout creates a new Timer.
     */
    public Timer timer;
    /**
     * Created in initViews with beaconCallback, so every scan result arrives there.
     */
    public BleScanner bleScanner;

    /**
     * Read by mainPanelListener; set by the tab listener and the panel-opening methods.
     */
    public String sectionName = "";
    /**
     * Raw landmark JSON received through onActivityResult; searchMode 30 consumes it and sets it
     * back to null only after a successful parse.
     */
    public String landMarkString;
    /**
     * Destination landmark; notifyResult 40 attaches it to the route as landMarkVo, and
     * anchoredPanelListener clears it when the route panel collapses.
     */
    public SearchData landmarkData;
    /**
     * Station last chosen on the map or located by a beacon; the boarding, platform and concourse
     * panels are opened for it.
     */
    public StationInfo selectedStation;
    /**
     * Last route result received through notifyResult 40; results 6000 and 7000 read its routeVO
     * so one end of the route stays fixed while the other changes.
     */
    public JSONObject routeJson;

    /**
     * Set by the three beacon panels; while it is true, a map station event (web event 100) does
     * not replace their content with the plain station panel, and that event then resets it to
     * false.
     */
    public boolean boardingMode = false;
    public AppUpdateManager appUpdateManager;
    /**
     * Same value as the literal request code used in startUpdate and matched in onActivityResult.
     */
    public final int requestCode = 366;
    /**
     * Passed to isUpdateTypeAllowed and startUpdateFlowForResult; 0 is the Play Core flexible
     * update type, which downloads in the background and needs completeUpdate afterwards.
     */
    public int updateType = 0;
    /**
     * Obtained once in initViews and reused in afterResume, so the update check is not requested
     * again on each resume.
     */
    public Task<AppUpdateInfo> updateTask;

    /**
     * Together with endStationCode, filled by the off-route alarm broadcast and used by searchMode
     * 50 to build the new route from the nearest station.
     */
    public String wayStationCode;
    public String endStationCode;

    public MainActivityEn() {
        // Hands the layout to BaseActivity, which inflates it before initViews looks up the views.
        super(LayoutRes.activity_main_en);
    }

    @Override
    public void onActivityResult(int request, int result, Intent intent) {
        CSLog.d(logTag, request + " -----------======-- " + result + " =================" + intent);

        super.onActivityResult(request, result, intent);

        // 366 is the app-update flow, 100 is the search history screen started from onClick, and
        // 111 carries a landmark when the result is 222.
        switch (request) {
            case 366:
                // RESULT_OK means the user accepted the flexible update, so the install listener
                // is attached to complete it once the download finishes.
                if (result == RESULT_OK) {
                    CSLog.e(logTag, "확인: " + result);

                    // 업데이트가 완료되면 리스너 등록
                    registerInstallListener();
                }
                break;
            case 100:    // navigation click result

                // The search screen's result code chooses the action: 1000 focuses a searched
                // station, 2000 routes from the current location to a landmark, 3000 and 5000
                // focus a recent or favourite station, 4000 replays a stored route, and 6000 and
                // 7000 replace the route's start or end.
                switch (result) {
                    case 1000:
                        SearchData dataVo = (SearchData) intent.getSerializableExtra("dataVo");

                        // Stored so that the route result arriving later through notifyResult 40
                        // can attach it as landMarkVo.
                        landmarkData = dataVo;
                        // The direction code comes from the number of lines serving the station;
                        // the same conversion is used for every station focus in this class.
                        subwayFragment.webView.loadUrl(MapJsBridge.searchStationScript(dataVo.node, StationInfo.toDirectionCode(dataVo.stationLine.length)));
                        break;
                    case 2000:
                        // The route panel is collapsed first, so the GPS result opens a fresh
                        // route in place of the old one.
                        anchoredPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        loadingDialog.show();
                        // Mode 20 makes locationCallback route from the nearest station to
                        // landmarkData's first station code, and notifyResult 40 then labels the
                        // start as "(Current)".
                        searchMode = 20;

                        SearchData landmark = (SearchData) intent.getSerializableExtra("dataVo");
                        landmarkData = landmark;

                        // Despite its name, this requests a single GPS fix; the answer arrives in
                        // locationCallback.
                        showLoadingIndicator();
                        // If no location callback arrives within 5000 ms, hideRunnable gives up
                        // and tells the user; a successful fix removes it through
                        // resetMapCallbacks.
                        handler.postDelayed(hideRunnable, 5000);
                        break;
                    case 3000:
                        SearchHistoryRecord _record = (SearchHistoryRecord) intent.getSerializableExtra("dataVo");
                        subwayFragment.webView.loadUrl(MapJsBridge.searchStationScript(_record.recentsStationIndex, StationInfo.toDirectionCode(_record.recentsStationLines.length)));
                        break;
                    case 4000:
                        anchoredPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                        SearchHistoryRecord record2 = (SearchHistoryRecord) intent.getSerializableExtra("dataVo");

                        // The history row's IDX is the only filter, so at most the rows stored
                        // under that route are returned.
                        Hashtable<String, String> prefs = new Hashtable<String, String>();
                        prefs.put("IDX", record2.idx);

                        // idx값으로 저장되어 있는 이동경로 재조회
                        LinkedList<LinkedHashMap<String, Object>> list = storage.queryRows("SEARCH_HISTORY_MST", prefs, null);

                        // getFirst throws on an empty list, and nothing in this branch catches
                        // that.
                        LinkedHashMap<String, Object> listRow = list.getFirst();

                        // A row with stored columns replays the saved route_result JSON without a
                        // network search; otherwise the route is requested again by its two
                        // station codes.
                        if (listRow.size() > 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(listRow.get("route_result").toString());
                                subwayFragment.showRouteResult(jsonObject);
                                subwayFragment.setHistoryRecord(record2);
                            } catch (JSONException e) {
                                CSLog.e(logTag, "json parse error [main 1630]");
                            } catch (Exception e) {
                                CSLog.e(logTag, "error [main 1633]");
                            }

                        } else {
                            subwayFragment.showRouteByCodes(record2.startStationCode, null, record2.endStationCode, null);
                            subwayFragment.setHistoryRecord(record2);
                        }
                        break;
                    case 5000:
                        SearchHistoryRecord data_3 = (SearchHistoryRecord) intent.getSerializableExtra("dataVo");

                        subwayFragment.webView.loadUrl(MapJsBridge.searchStationScript(data_3.favoriteStationIndex, StationInfo.toDirectionCode(data_3.favoriteStationLines.length)));
                        break;
                    case 6000:
                        // isRouteSearch distinguishes a fresh search (SearchData) from a history
                        // pick (SearchHistoryRecord), and the extra "dataVo" is cast to whichever
                        // type is expected.
                        if (intent.getBooleanExtra("isRouteSearch", false)) {
                            SearchData dataVo2 = (SearchData) intent.getSerializableExtra("dataVo");
                            startText.setText(dataVo2.stationNameEn);

                            try {
                                // The end station is taken from the route currently shown; if
                                // routeJson is still null or lacks routeVO, the exception is only
                                // logged and no route is requested.
                                String endStationCode = routeJson.getJSONObject("routeVO").getString("endStationCode");
                                subwayFragment.showRouteByCodes(dataVo2.stationCodes[0], null, endStationCode, null);
                            } catch (JSONException e) {
                                CSLog.e(logTag, "json parese error [main 1657]");
                            } catch (Exception e) {
                                CSLog.e(logTag, "error [main 1660]");
                            }
                        } else {
                            SearchHistoryRecord record = (SearchHistoryRecord) intent.getSerializableExtra("dataVo");
                            // historyType decides which of the record's name and code fields
                            // apply: FAVORITE and RECENTS replace only the start, while ROUTE
                            // replaces both ends.
                            if (record.historyType.equals("FAVORITE")) {
                                startText.setText(record.favoriteStationNameEn);

                                try {
                                    String endStationCode = routeJson.getJSONObject("routeVO").getString("endStationCode");
                                    subwayFragment.showRouteByCodes(record.favoriteStationCode, null, endStationCode, null);
                                } catch (JSONException e) {
                                    CSLog.e(logTag, "json parese error [main 1657]");
                                } catch (Exception e) {
                                    CSLog.e(logTag, "error [main 1660]");
                                }
                            } else if (record.historyType.equals("RECENTS")) {
                                startText.setText(record.recentsStationNameEn);

                                try {
                                    String endStationCode = routeJson.getJSONObject("routeVO").getString("endStationCode");
                                    subwayFragment.showRouteByCodes(record.recentsStationCode, null, endStationCode, null);
                                } catch (JSONException e) {
                                    CSLog.e(logTag, "json parse error [main 1673]");
                                } catch (Exception e) {
                                    CSLog.e(logTag, "error [main 1676]");
                                }
                            } else if (record.historyType.equals("ROUTE")) {
                                startText.setText(record.startStationNameEn);
                                endText.setText(record.endStationNameEn);
                                subwayFragment.showRouteByCodes(record.startStationCode, null, record.endStationCode, null);
                            }
                        }
                        break;
                    case 7000:
                        // Mirrors result 6000, but replaces the end and keeps the start from
                        // routeJson.
                        if (intent.getBooleanExtra("isRouteSearch", false)) {
                            SearchData dataVo2 = (SearchData) intent.getSerializableExtra("dataVo");
                            endText.setText(dataVo2.stationNameEn);

                            try {
                                String startStationCode = routeJson.getJSONObject("routeVO").getString("startStationCode");
                                subwayFragment.showRouteByCodes(startStationCode, null, dataVo2.stationCodes[0], null);
                            } catch (JSONException e) {
                                CSLog.e(logTag, "json parse error [main 1702]");
                            } catch (Exception e) {
                                CSLog.e(logTag, "error [main 1705]");
                            }
                        } else {
                            SearchHistoryRecord record = (SearchHistoryRecord) intent.getSerializableExtra("dataVo");
                            if (record.historyType.equals("FAVORITE")) {
                                endText.setText(record.favoriteStationNameEn);

                                try {
                                    String startStationCode = routeJson.getJSONObject("routeVO").getString("startStationCode");
                                    subwayFragment.showRouteByCodes(startStationCode, null, record.favoriteStationCode, null);
                                } catch (JSONException e) {
                                    CSLog.e(logTag, "json parse error [main 1702]");
                                } catch (Exception e) {
                                    CSLog.e(logTag, "error [main 1705]");
                                }
                            } else if (record.historyType.equals("RECENTS")) {
                                endText.setText(record.recentsStationNameEn);

                                try {
                                    String startStationCode = routeJson.getJSONObject("routeVO").getString("startStationCode");
                                    subwayFragment.showRouteByCodes(startStationCode, null, record.recentsStationCode, null);
                                } catch (JSONException e) {
                                    CSLog.e(logTag, "json parse error [main 1718]");
                                } catch (Exception e) {
                                    CSLog.e(logTag, "error [main 1721]");
                                }
                            } else if (record.historyType.equals("ROUTE")) {
                                startText.setText(record.startStationNameEn);
                                endText.setText(record.endStationNameEn);
                                subwayFragment.showRouteByCodes(record.startStationCode, null, record.endStationCode, null);
                            }
                        }
                        break;

                }
                // Runs after every result from the search screen, including codes not listed: it
                // hides the title, clears Tour/Help, selects the first tab, clears map markers and
                // collapses the real-time panel.
                resetToDefaultState();
                break;
            case 111:
                // Only result 222 with a non-null intent carries a landmark; any other result from
                // request 111 is ignored.
                if (result == 222) {
                    if (intent != null) {
                        // Returns the map to mode 0 before the search starts, so the route can be
                        // drawn on the default map.
                        clearSubwayMode();

                        landMarkString = intent.getStringExtra("landMarkVo");
                        loadingDialog.show();
                        // Starts the beacon scan as well as the GPS request below; mode 30 is set
                        // afterwards, and the scan path resets state only through its own timeout.
                        startInitialScan();
                        searchMode = 30;
                        showLoadingIndicator();
                    }
                }
                break;
        }
    }

    @Override
    public void onStop() {

        // Releases the scanner, the pending hideRunnable, location updates, the timeout and the
        // local broadcast receiver; afterResume registers the receiver again.
        stopScanning();
        resetMapCallbacks();
        unregisterAlarmReceiver();
        super.onStop();
    }

    @Override
    public void notifyResult(int request, Object data, Object extra) {
        CSLog.i(logTag, "onMainAction :: " + request + " , " + data + " , " + extra);
        // Request codes from the child fragments: 3000 shows a place's phone, 700 sets the title,
        // 40 shows a route result, 2000 opens express real-time trains, 2222 and 2223 start or end
        // the alarm, and 2224 searches an alarm route.
        switch (request) {
            case 3000:

                // Scanning is stopped before the real-time panel is collapsed, so no beacon result
                // can open another panel over the address view.
                stopScanning();

                AddressInfo result = (AddressInfo) data;
                realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                subwayFragment.showAddressPhone(result.phone);
                break;

            case 700:

                JSONObject routeObj = (JSONObject) data;
                try {
                    // Shows the title bar with the route object's "title"; a missing key is only
                    // logged.
                    setTitleBarState(true, routeObj.getString("title"));
                } catch (JSONException e) {
                    CSLog.e(logTag, "json parse error [main 1441]");
                } catch (Exception e) {
                    CSLog.e(logTag, "error [main 1444]");
                }
                break;
            case 2001:
                mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case 10000:
                // The caller passes a Hashtable whose keys match the four lookups below; a null
                // table does nothing.
                Hashtable<String, String> cData = (Hashtable<String, String>) data;
                if (cData != null) {
                    String time = cData.get("time");
                    String startStationCode = cData.get("startStationCode");
                    String endStationCode = cData.get("endStationCode");
                    String wayStationCode = cData.get("wayStationCode");
                    // Unlike most calls in this class, this one passes a way station and a time,
                    // so a route with a via station and a chosen departure can be requested.
                    subwayFragment.showRouteByCodes(startStationCode, wayStationCode, endStationCode, time);
                }
                break;
            case 7000:

                CSLog.i(logTag, "subway load complete landmark str >>>" + landMarkString);

                break;
            case 40:
                // A result has arrived, so the pending location fallback, hideRunnable and timeout
                // are cancelled before the panel is built.
                resetMapCallbacks();

                routeJson = (JSONObject) data;

                if (landmarkData != null) {

                    try {
                        // The landmark is copied into a plain JSONObject; its array fields are
                        // joined into strings by DateUtil.joinArray so they fit single JSON
                        // values.
                        JSONObject dataObject = new JSONObject();
                        dataObject.put("idx", landmarkData.idx);
                        dataObject.put("node", landmarkData.node);
                        dataObject.put("searchType", landmarkData.searchType);
                        dataObject.put("stationNameEn", landmarkData.stationNameEn);
                        dataObject.put("stationLine", DateUtil.joinArray(landmarkData.stationLine));
                        dataObject.put("plceCnCd", landmarkData.plceCnCd);
                        dataObject.put("plceCnTyCd", landmarkData.plceCnTyCd);
                        dataObject.put("plceCnNm", landmarkData.plceCnNm);
                        dataObject.put("dist", landmarkData.dist);
                        dataObject.put("plceCnLat", landmarkData.plceCnLat);
                        dataObject.put("plceCnLon", landmarkData.plceCnLon);
                        dataObject.put("stationCode", DateUtil.joinArray(landmarkData.stationCodes));
                        dataObject.put("stationCodeEx", DateUtil.joinArray(landmarkData.stationCodeEx));
                        dataObject.put("exitNo", landmarkData.exitNo);
                        dataObject.put("exitLat", landmarkData.exitLat);
                        dataObject.put("exitLon", landmarkData.exitLon);

                        routeJson.put("landMarkVo", dataObject);
                    } catch (JSONException e) {
                        CSLog.e(logTag, "json parse error [main 1277]");
                    } catch (Exception e) {
                        CSLog.e(logTag, "error [main 1280]");
                    }
                }

                // A new RouteResultFragment is created for every result and takes the current
                // start, via and end codes from the map fragment; the alarm receiver and
                // anchoredPanelListener use this field.
                routeResultFragment = new RouteResultFragment();
                routeResultFragment.setSlidingPanel(anchoredPanel);
                routeResultFragment.setResultHandler(this);
                routeResultFragment.setRouteData(routeJson);
                routeResultFragment.setListeners(subwayFragment.routeStartCode, subwayFragment.routeWayCode, subwayFragment.routeEndCode);
                replaceFragment(routeResultContainer, routeResultFragment);


                // Sets the header texts on the UI thread from the route the fragment now holds;
                // content descriptions give screen readers the role of each text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String startStationName = routeResultFragment.getRoute().getString("startStationName");
                            // Mode 20 marks a route that started from the GPS position. For a
                            // start station named "A", it shows "A(Current)" with description
                            // "current A", then resets the mode to 0 so the next route gets plain
                            // labels.
                            if (searchMode == 20) {
                                startText.setText(startStationName + "(Current)");
                                startText.setContentDescription("current " + startStationName);
                                searchMode = 0;
                            } else {
                                startText.setText(startStationName);
                                startText.setContentDescription("start " + startStationName);
                            }

                            String endStationName = routeResultFragment.getRoute().getString("endStationName");
                            endText.setText(endStationName);
                            endText.setContentDescription("arrive " + endStationName);
                        } catch (JSONException e) {
                            CSLog.e(logTag, "json parse error [main 1327]");
                        } catch (Exception e) {
                            CSLog.e(logTag, "error [main 1330]");
                        }
                    }
                });
                break;
            case 50:

                anchoredPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case 60:
                // In map mode 1, the map is switched back to mode 0 and the station panel is
                // rebuilt for selectedStation before the main panel expands.
                if (subwayFragment.mapMode == 1) {
                    subwayFragment.setMapMode(0);

                    showStationPanel(selectedStation);
                }


                mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

                break;
            case 5000:

                // Waits 500 ms, then anchors the alarm panel if an alarm route is active, or
                // otherwise the route result panel; runOnUiThread keeps the panel change on the UI
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AlarmServiceManager.getInstance().json != null) {
                                    bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

                                } else {
                                    anchoredPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

                                }

                            }
                        });

                    }
                }, 500);
                break;
            case 1001:
                String routeType = (String) data;
                JSONObject search = (JSONObject) extra;

                // data is the route type and extra is the search JSON; both are handed to the map
                // as a script.
                subwayFragment.webView.loadUrl(MapJsBridge.routeResultScript(routeType, search.toString()));
                break;

            case 2000:
                // Scanning stops so that no beacon panel opens over the real-time trains.
                stopScanning();


                realTrainPanel.setVisibility(View.VISIBLE);

                realTrainPanel.removePanelSlideListener(realTrainSlideListener);
                // In this express variant, the close icon's alpha follows the slide offset without
                // a cap; collapsing hides the panel and returns accessibility to the map.
                realTrainPanel.addPanelSlideListener(realTrainSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View view, float v) {
                        closeImage.setAlpha(v);

                    }

                    @Override
                    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newStete) {

                        if (newStete == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            realTrainPanel.setVisibility(View.GONE);

                            setRealTrainAccessibility(true);
                        } else if (newStete == SlidingUpPanelLayout.PanelState.ANCHORED) {
                            // An anchored state is not kept; the panel is sent straight to
                            // collapsed, so it is either fully open or closed.
                            realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                            setRealTrainAccessibility(false);
                        } else if (newStete == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            realTrainPanel.setShadowHeight(0);

                            setRealTrainAccessibility(false);
                        } else if (newStete == SlidingUpPanelLayout.PanelState.DRAGGING) {
                            // Starting to drag this panel collapses the route and station panels,
                            // so only one panel is open at a time.
                            anchoredPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                        }

                    }
                });
                realTrainFragment = new RealTrainFragmentEn();
                realTrainFragment.setSlidingPanel(realTrainPanel);
                realTrainFragment.setResultHandler(this);
                // Express mode is the difference between this panel and the one opened from the
                // Realtime tab.
                realTrainFragment.setExpressMode(true);
                replaceFragment(mainLayout, realTrainFragment);

                // The 100 ms delay gives the fragment transaction time to attach before the panel
                // expands.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }, 100);
                break;
            case 2222:
                // The alarm service is started before the detail fragment reads
                // AlarmServiceManager's json, which searchRoute sets just before sending this
                // code.
                AlarmServiceManager.startAlarmService(this);
                anchoredPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                alarmFragment = new RouteDetailFragment();
                alarmFragment.setSlidingPanel(bottomPanel);
                alarmFragment.setResultHandler(this);
                alarmFragment.setRouteInfo(AlarmServiceManager.getInstance().json);
                replaceFragment(alarmContainer, alarmFragment);

                break;
            case 2223:
                // Result code 100 is the confirming choice; any other answer leaves the alarm
                // running.
                selectionDialog.showChoiceDialog("Are you sure you want to end arrival notification?");
                selectionDialog.setListener(new TrainSelectDialog.OnResultListener() {
                    @Override
                    public void onResult(DialogInterface dialog, int resultCode, Object data) {
                        if (resultCode == 100) {
                            AlarmServiceManager.stopAlarmService(getApplicationContext());
                        }
                    }
                });
                break;
            case 2224:
                // data is the start station code and extra is the end station code.
                searchRoute((String) data, (String) extra);
                break;
            default:
                break;
        }
    }



    /**
     * Opens the boarding panel for a train identified by a beacon. Scanning, location and timeout
     * are stopped first so that no later result replaces the panel. Callers here pass
     * selectedStation as station, so the map focus and the fragment content refer to the same
     * station.
     */
    public final void startBoarding(StationInfo station, VoiceEntry trainObject) {

        boardingMode = true;

        stopScanning();

        resetMapCallbacks();

        clearSubwayMode();
        applyBottomAccessibility(false);

        showStationPanelFor(selectedStation);

        sectionName = "Boarding";

        // The fragment fills the panel from the train data; the 0.22 anchor leaves more of the map
        // visible than the plain station panel's 0.46.
        routeFragment.setCurrentStationFrom(station, trainObject);

        mainPanel.setAnchorPoint(0.22f);
        mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

    }
    /**
     * Opens the panel for a platform-side beacon result; boardingMode stops the map's station
     * event from replacing it.
     */
    public final void showPlatformPanel(StationInfo station, JSONObject result) {

        boardingMode = true;

        stopScanning();

        resetMapCallbacks();

        clearSubwayMode();
        applyBottomAccessibility(false);

        showStationPanelFor(selectedStation);

        try {
            String locationType = result.getString("locationType");

            // "PL" and "GS" count as platform and every other location type as concourse; if
            // locationType is missing, sectionName keeps its old value but the info is still
            // shown.
            if (locationType.equals("PL") || locationType.equals("GS")) {
                sectionName = "Platform";
            } else {
                sectionName = "Concourse";
            }
        } catch (JSONException e) {
            CSLog.e(logTag, "json parse error [main 951]");
        } catch (Exception e) {
            CSLog.e(logTag, "error [main 954]");
        }


        routeFragment.showPlatformInfo(station, result);


        mainPanel.setAnchorPoint(0.18f);
        mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

    }

    /**
     * Same sequence as showPlatformPanel, except the section is always Concourse and the fragment
     * shows concourse content.
     */
    public final void showConcoursePanel(StationInfo station, JSONObject result) {

        boardingMode = true;

        stopScanning();

        resetMapCallbacks();

        clearSubwayMode();
        applyBottomAccessibility(false);

        showStationPanelFor(selectedStation);
        sectionName = "Concourse";

        routeFragment.showConcourseInfo(station, result);

        mainPanel.setAnchorPoint(0.18f);
        mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }


    /**
     * Only asks the map to search for the station by code; the panels are not touched here, and a
     * null station or a station without names does nothing.
     */
    public final void showStationPanelFor(StationInfo station) {
        try {
            if ((station != null) && (station.getNames() != null)) {
                subwayFragment.webView.loadUrl(MapJsBridge.searchStationScript(station.getStationCode(), StationInfo.toDirectionCode(station.getNames().length)));
            }
        } catch (NullPointerException e) {
            CSLog.e(logTag, "line info null");
        }
    }

    /**
     * Mode 0 is the default map; the map is reset only when it is in another mode, so the default
     * view is not reloaded needlessly.
     */
    public final void clearSubwayMode() {
        if (subwayFragment.mapMode != 0) {

            subwayFragment.setMapMode(0);
        }
    }

    public final void applyBottomAccessibility(boolean enabled) {

    }


    /**
     * Opens the plain station panel and clears boardingMode so later map taps behave normally.
     */
    public final void showStationPanel(StationInfo station) {

        boardingMode = false;

        stopScanning();

        resetMapCallbacks();


        sectionName = "Station";

        routeFragment.showStationInfo(station);

        // Mode 10 means the station came from the GPS fallback, so a low 0.18 anchor is used; a
        // station tapped on the map gets the taller 0.46 anchor.
        if (searchMode == 10) {
            applyBottomAccessibility(false);
            mainPanel.setAnchorPoint(0.18f);
        } else {
            applyBottomAccessibility(true);
            mainPanel.setAnchorPoint(0.46f);
        }

        mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

        // Resets the mode so a later location result is not treated as the same request.
        searchMode = 0;
    }

    // falls back to a GPS search when no beacon was found within 8 seconds
    public final void startTimeout() {

        // Runs on the Timer's own thread after 8000 ms without a matching beacon: it stops the
        // scan and asks for a GPS fix in mode 10, so the nearest station gets focused.
        final TimerTask tTask = new TimerTask() {
            @Override
            public void run() {
                stopScanning();
                searchMode = 10;

                showLoadingIndicator();
                // Cancels the Timer whose task is running; the task itself still finishes.
                stopTimer();
            }
        };

        // Any earlier timeout is cancelled first, so each call restarts the full 8-second window
        // and only one timeout is pending.
        stopTimer();
        timer = new Timer();
        timer.schedule(tTask, 8000);
    }

    /**
     * Does nothing when no timer exists, so it can be called from several paths in a row; a
     * cancelled java.util.Timer cannot schedule again, which is why the field is cleared.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The UI is reset at once, while the scan starts 1000 ms later through a posted runnable.
     */
    public final void startInitialScan() {
        resetToDefaultState();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startBleScan();
            }
        }, 1000);
    }

    /**
     * Posted to the UI thread because stopScanning, which calls it, also runs from the Timer
     * thread in the timeout task.
     */
    public final void setBleOverlay(boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    findViewById(IdRes.v_ble_overlay).setVisibility(View.VISIBLE);
                } else {
                    findViewById(IdRes.v_ble_overlay).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Requests a location on the UI thread; the result goes to locationCallback, which acts on
     * searchMode.
     */
    public final void showLoadingIndicator() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                locationHelper.requestLocation();
            }
        });
    }

    public final void startBleScan() {
        // Only beacons matching this UUID are reported to beaconCallback.
        bleScanner.addUuidFilter("8fef2e11d1402ed12eb14138edcabe0a");
        bleScanner.setScanPeriod(0);
        bleScanner.startScan(0L);

        // The overlay is shown while scanning, and the timeout is armed so that the GPS fallback
        // starts if no beacon matches.
        setBleOverlay(true);
        startTimeout();
    }

    /**
     * Stops the scanner and its own timers and hides the overlay, but leaves this class's timer
     * alone; callers that found a beacon also call stopTimer.
     */
    private void stopScanning() {
        bleScanner.stopScanAndTimers();
        setBleOverlay(false);

    }

    /**
     * Result 0 is a successful fix; any other result is ignored and leaves the pending
     * hideRunnable to report failure.
     */
    public LocationTracker.LocationCallback locationCallback = new LocationTracker.LocationCallback() {
        @Override
        public void onLocation(int result, Location location) {
            if (result == 0) {
                try {
                    // only stations within 1500 m are candidates
                    ArrayList<Float> distances = new ArrayList<>();
                    // Each station's coordinates are read per line from getLineNames (latitude)
                    // and getAltNames (longitude); a station with several lines can add one entry
                    // for every line within 1500 m.
                    List<StationInfo> stopList = new ArrayList<>();
                    for (int j = 0; j < StationInfo.getInstance().stopList.size(); j++) {
                        StationInfo tempStationVo = (StationInfo) StationInfo.getInstance().stopList.get(j);

                        for (int n = 0; n < tempStationVo.getLineNames().length; n++) {
                            if (tempStationVo.getLineNames().length == 1) {
                                n = 0;
                            }

                            double lat2 = Double.parseDouble(tempStationVo.getLineNames()[n]);
                            double lon2 = Double.parseDouble(tempStationVo.getAltNames()[n]);

                            // Each distance that passes the check is added at the same index as
                            // its station in stopList, so the index of the smallest distance picks
                            // the station.
                            float dist = locationHelper.distanceBetween(location.getLatitude(), location.getLongitude(), lat2, lon2);

                            if (dist <= 1500) {
                                distances.add(dist);
                                stopList.add(tempStationVo);
                            }
                        }
                    }

                    // Logs the mode, the candidate count and the landmark to show which branch
                    // below will run.
                    CSLog.i(logTag, "gps result : " + searchMode + " , " + distances.size() + " , " + landmarkData);

                    // With no candidate within 1500 m, the loading dialog is hidden and only a
                    // toast is shown.
                    if (distances.size() == 0) {
                        // With no candidate, the loading dialog is hidden but searchMode keeps its
                        // value until another path changes it.
                        loadingDialog.hide();
                        showToast("Nearby subway station none");
                    } else {
                        loadingDialog.hide();

                        // Cancels hideRunnable so the "location could not be found" message does
                        // not appear after a successful fix.
                        resetMapCallbacks();

                        // indexOfMin returns the position of the smallest distance. For distances
                        // [1200, 300, 900] it returns 1, so stopList's second entry is used.
                        StationInfo stationInfo = stopList.get(FileUtil.indexOfMin(distances));
                        if (searchMode == 10) {
                            showStationPanelFor(stationInfo);
                        } else if (searchMode == 20) {
                            // Routes from the nearest station's first key to the landmark's first
                            // station code; a null landmarkData throws and is caught as a
                            // NullPointerException below.
                            subwayFragment.showRouteByCodes(stationInfo.getKeys()[0], null, landmarkData.stationCodes[0], null);
                        }
                        else if (searchMode == 30) {

                            if (landMarkString != null) {
                                try {
                                    JSONObject markerObject = new JSONObject(landMarkString);

                                    // A SearchData is built from the landmark JSON; the current
                                    // time in milliseconds serves as its idx, so successive
                                    // landmarks get different idx values.
                                    landmarkData = new SearchData();
                                    landmarkData.idx = String.valueOf(System.currentTimeMillis());
                                    landmarkData.node = markerObject.getString("node");
                                    landmarkData.stationCd = markerObject.getString("stationCd");
                                    landmarkData.searchType = "LAND_MARK";

                                    // The landmark node gives the station's name, lines and codes,
                                    // so the landmark carries the same fields as a searched
                                    // station.
                                    StationInfo landmarkStation = apiClient.getStationByNode(landmarkData.node);

                                    landmarkData.stationNameEn = landmarkStation.getPlatform();
                                    landmarkData.stationLine = landmarkStation.getNames();
                                    landmarkData.stationCodes = landmarkStation.getKeys();
                                    landmarkData.stationCodeEx = landmarkStation.getCodes();

                                    // placeVO and exitVO must both be present; a missing key
                                    // throws JSONException, which leaves landMarkString set so a
                                    // later fix in mode 30 tries again.
                                    JSONObject placeObject = markerObject.getJSONObject("placeVO");

                                    landmarkData.plceCnLat = placeObject.getDouble("plceCnLat");
                                    landmarkData.plceCnLon = placeObject.getDouble("plceCnLon");
                                    landmarkData.plceCnCd = placeObject.getString("plceCnCd");
                                    landmarkData.dist = placeObject.getString("dist");
                                    landmarkData.plceCnTyCd = placeObject.getString("plceCnTyCd");
                                    landmarkData.plceCnNm = placeObject.getString("plceCnNm");

                                    JSONObject exitObject = markerObject.getJSONObject("exitVO");

                                    landmarkData.exitNo = exitObject.getString("exitNo");
                                    landmarkData.exitLon = exitObject.getDouble("lon");
                                    landmarkData.exitLat = exitObject.getDouble("lat");

                                    // The route runs from the nearest station to the landmark's
                                    // own stationCd rather than its first station code.
                                    subwayFragment.showRouteByCodes(stationInfo.getKeys()[0], null, landmarkData.stationCd, null);


                                    // Cleared only after the route request, so repeated fixes do
                                    // not draw the same landmark route again.
                                    landMarkString = null;
                                } catch (JSONException e) {
                                    CSLog.e(logTag, "json parse error [main 480]");
                                } catch (Exception e) {
                                    CSLog.e(logTag, "error [main 483]");
                                }
                            }
                        }
                        else if(searchMode == 40) {
                            // Mode 40 only moves the map view to the station and opens no panel.
                            subwayFragment.webView.loadUrl(MapJsBridge.moveStationScript(stationInfo.getStationCode()));
                        } else if(searchMode == 50) {
                            // Rerouting keeps the alarm's destination and via station and replaces
                            // only the start with the nearest station.
                            subwayFragment.showRouteByCodes(stationInfo.getKeys()[0], wayStationCode, endStationCode, null);
                        }
                    }

                    // Stops location updates after every successful fix, whether or not a station
                    // was found.
                    resetMapCallbacks();

                } catch (NullPointerException e) {
                    CSLog.e(logTag, "data null error [main 502]");
                } catch (Exception e) {
                    CSLog.e(logTag, "error [main 505]");
                }
            }
        }
    };

    /**
     * Type "S" is looked up locally by major and minor and then resolved to a train; type "Y" is
     * sent to a remote API and resolved to a platform or concourse; results of other types are
     * ignored.
     */
    public BeaconCallback beaconCallback = new BeaconCallback() {
        @Override
        public void onBeaconResult(BeaconScanResult result) {
            if (result == null) {
                return;
            }
            if (result.getType().equals("S")) {
                Hashtable<String, String> findValues = new Hashtable<String, String>();
                findValues.put("MAJOR", String.valueOf(result.getMajor()));
                findValues.put("MINOR", String.valueOf(result.getMinor()));

                // A miss in METRO_BEACON_DATA only logs and leaves scanning and the timeout
                // running, so another beacon or the GPS fallback can still decide.
                LinkedList<LinkedHashMap<String, Object>> dataList = apiClient.queryTable("METRO_BEACON_DATA", findValues, null);

                if (dataList.size() > 0) {
                    // A matching row ends the search: the scan and the timeout are stopped before
                    // the network request, so the fallback cannot fire while it is pending.
                    stopScanning();

                    stopTimer();

                    LinkedHashMap<String, Object> row = dataList.getFirst();
                    String trainC = (String) row.get("train_c");

                    Hashtable<String, String> ttc = new Hashtable<String, String>();
                    ttc.put("trainC", trainC);
                    ttc.put("battery", String.valueOf(result.getBattery()));

                    // 위치 정보 불러오기
                    new RouteApiClient().requestApi(0, 1200, ttc, new RouteApiClient.ResultListener() {
                        @Override
                        public void onResult(int requestCode, int responseCode, Object data) {
                            try {
                                JSONObject jsonObject = (JSONObject) data;

                                // has error
                                if (jsonObject.isNull("ttcVO")) {
                                    CSLog.e(logTag, "no data ttcVO [1200]");
                                } else {
                                    JSONObject ttcInfo = (JSONObject) jsonObject.get("ttcVO");

                                    VoiceEntry voiceEntry = new VoiceEntry();

                                    voiceEntry.trainYear = ttcInfo.get("trainY").toString();
                                    voiceEntry.trainPlan = ttcInfo.get("trainP").toString();
                                    voiceEntry.trainCode = ttcInfo.get("trainC").toString();
                                    // sts and dir must arrive as JSON integers; any other type
                                    // fails the cast and ends in the generic catch without opening
                                    // a panel.
                                    voiceEntry.status = (Integer) ttcInfo.get("sts");
                                    voiceEntry.direction = (Integer) ttcInfo.get("dir");

                                    voiceEntry.orgStnCd = ttcInfo.get("orgStnCd").toString();
                                    voiceEntry.orgStnNm = ttcInfo.get("orgStnNm").toString();
                                    voiceEntry.dstStnCd = ttcInfo.get("dstStnCd").toString();
                                    voiceEntry.dstStnNm = ttcInfo.get("dstStnNm").toString();
                                    voiceEntry.line = ttcInfo.get("line").toString();
                                    voiceEntry.frontGbn = ttcInfo.get("frontGbn").toString();

                                    voiceEntry.startStationCode = ttcInfo.get("startStnCd").toString();
                                    voiceEntry.startStationName = ttcInfo.get("startStnNm").toString();
                                    voiceEntry.endStationCode = ttcInfo.get("endStnCd").toString();
                                    voiceEntry.endStationName = ttcInfo.get("endStnNm").toString();

                                    voiceEntry.stationName = ttcInfo.get("stationNm").toString();

                                    // Null values get defaults: confusion becomes "", confusions
                                    // becomes null and directAt becomes "G".
                                    voiceEntry.confusion = ttcInfo.isNull("confusion") ? "" : ttcInfo.get("confusion").toString();
                                    voiceEntry.confusions = ttcInfo.isNull("confusions") ? null : (JSONArray) ttcInfo.get("confusions");

                                    voiceEntry.directAt = ttcInfo.isNull("directAt") ? "G" : (String) ttcInfo.get("directAt");

                                    voiceEntry.stationCode = voiceEntry.startStationCode;

                                    // Status 1 selects the end station code and any other status
                                    // the start station code; the chosen code is padded before the
                                    // lookup because the stop list stores padded codes.
                                    if (voiceEntry.status == 1)
                                        voiceEntry.stationCode = voiceEntry.endStationCode;

                                    String searchKey = StationInfo.padLeadingZero(voiceEntry.stationCode);

                                    StationInfo stationInfo = StationInfo.findStation(StationInfo.getInstance().stopList, 2, searchKey);
                                    selectedStation = stationInfo;

                                    // When no stop matches the code, nothing is shown and the scan
                                    // stays stopped.
                                    if (selectedStation != null) {
                                        startBoarding(selectedStation, voiceEntry);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CSLog.e(logTag, "error [main 745] " + e.toString());
                            } catch (Exception e) {
                                CSLog.e(logTag, "error [main 748]" + e.toString());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int requestCode, String message) {
                            CSLog.e(logTag, "error [1200]" + message);
                            // On a request error, the GPS fallback in mode 10 is started at once
                            // instead of waiting for the timeout.
                            searchMode = 10;
                            showLoadingIndicator();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CSLog.w(logTag, "not beacon data to apdb");
                        }
                    });
                }
            } else if (result.getType().equals("Y")) {
                // Only results with exactly two beacons are sent; others are dropped and scanning
                // continues.
                if (result.getBeacons().size() == 2) {
                    final String value = App.getAppResources().getString(ConfigKeys.yap_api_key);

                    new RouteApiClient().executeJsonApi(value, result, new RouteApiClient.ResultListener() {
                        @Override
                        public void onResult(int requestCode, int responseCode, Object data) {
                            JSONObject jsonObject = (JSONObject) data;
                            try {
                                int code = jsonObject.getInt("code");
                                // Only code 200 stops scanning and the timeout; any other code
                                // leaves the scan running, so the 8-second fallback still applies.
                                if (code == 200) {
                                    stopScanning();
                                    stopTimer();

                                    String tts = jsonObject.getString("tts");
                                    String stationCode = jsonObject.getString("stationCode");
                                    String serialNum = jsonObject.getString("serialNum");
                                    String locationCode = jsonObject.getString("locationCode");

                                    // Lookup kind 3 matches the station code returned by the API
                                    // and fills selectedStation, which both panels below use.
                                    StationInfo stationInfo = StationInfo.findStation(StationInfo.getInstance().stopList, 3, stationCode);
                                    selectedStation = stationInfo;

                                    Hashtable<String, String> ttc = new Hashtable<String, String>();
                                    ttc.put("stationCode", stationCode);
                                    ttc.put("serialNum", serialNum);
                                    ttc.put("locationCode", locationCode);
                                    ttc.put("tts", tts);

                                    // Request 1210 returns the location details whose major and
                                    // minor values decide between the two panels.
                                    new RouteApiClient().requestApi(0, 1210, ttc, new RouteApiClient.ResultListener() {
                                        @Override
                                        public void onResult(int requestCode, int responseCode, Object data) {
                                            JSONObject jsonObject = (JSONObject) data;

                                            try {
                                                String major2 = jsonObject.getString("major");
                                                String minor2 = jsonObject.getString("minor");

                                                // The response's major and minor pair, when equal to
                                                // these two literals, opens the concourse panel;
                                                // every other pair opens the platform panel.
                                                if (major2.equals("2000") && minor2.equals("8418")) {
                                                    showConcoursePanel(selectedStation, jsonObject);
                                                } else {
                                                    showPlatformPanel(selectedStation, jsonObject);
                                                }
                                            } catch (JSONException e) {
                                                CSLog.e(logTag, "json parse error [main 629]");
                                            } catch (Exception e) {
                                                CSLog.e(logTag, "error [main 632]");
                                            }
                                        }

                                        @Override
                                        public void onError(int requestCode, String message) {
                                            // A failure here only logs; scanning was already
                                            // stopped, so the user stays on the current screen.
                                            CSLog.e(logTag, "error [1210]" + message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                CSLog.e(logTag, "yap api error :[1] " + e.toString());
                            }
                        }

                        @Override
                        public void onError(int requestCode, String message) {
                            CSLog.e(logTag, "yap api error :[2] " + message);
                        }
                    });
                }
            }
        }

        @Override
        public void onStatus(int errorCode, String errorMessage) {
        }
    };

    /**
     * Cancels hideRunnable, stops location updates and the timeout; runOnUiThread runs the block
     * at once when already on the UI thread, and otherwise posts it to the UI thread.
     */
    public final void resetMapCallbacks() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(hideRunnable);

                locationHelper.stopLocationUpdates();

                stopTimer();
            }
        });
    }

    /**
     * Handles alarm broadcasts: an arrival alarm shows the alarm icons, the end of an alarm hides
     * them and closes the alarm panel, and an off-route alarm asks whether to reroute.
     */
    public BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_ARRIVE_ALARM_EN".equals(intent.getAction())) {
                // Without braces, only the save-icon change depends on routeResultFragment; the
                // alarm icon becomes visible either way.
                if (routeResultFragment != null)

                    routeResultFragment.saveIcon.setImageResource(DrawableIds.ic_alarm_on);
                alarmIcon.setVisibility(View.VISIBLE);
            } else if ("ACTION_ALARM_END".equals(intent.getAction())) {
                if (routeResultFragment != null)

                    routeResultFragment.saveIcon.setImageResource(DrawableIds.ic_alarm_off);

                alarmIcon.setVisibility(View.GONE);

                if (bottomPanel != null)

                    bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if ("ACTION_LOCATION_UPDATE".equals(intent.getAction())) {
                // location updates need no handling here

            } else if ("ACTION_ARRIVE_ALARM_OFF_ROUTE".equals(intent.getAction())) {
                // The way station is cleared, so the new route goes only from the nearest station
                // to the alarm's end station.
                endStationCode = intent.getStringExtra("endStationCode");
                wayStationCode = null;

                showRerouteConfirm();
            }
        }
    };

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app process arrive here.
     */
    private void registerAlarmReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ARRIVE_ALARM_EN");
        filter.addAction("ACTION_LOCATION_UPDATE");
        filter.addAction("ACTION_ALARM_END");
        filter.addAction("ACTION_ARRIVE_ALARM_OFF_ROUTE");

        LocalBroadcastManager.getInstance(this).registerReceiver(alarmReceiver, filter);

        // Broadcasts sent while the receiver was off are missed, so the icon is restored from the
        // alarm state that already exists.
        if (AlarmServiceManager.getInstance().json != null) {
            alarmIcon.setVisibility(View.VISIBLE);
        }
    }

    private void unregisterAlarmReceiver() {
        try {
            // afterResume calls this before registering, so repeated resumes do not leave the
            // receiver registered more than once.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmReceiver);
        } catch (NullPointerException e) {
            CSLog.e(logTag, e.toString());
        }
    }



    /**
     * Events from the map web view are moved to the UI thread: 100 is a station selected on the
     * map and 200 is a tap that dismisses the station panel.
     */
    public SubwayFragmentEn.WebEventListener subwayListener = new SubwayFragmentEn.WebEventListener() {

        @Override
        public void onWebEvent(int result, Object data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (result) {
                        case 100:
                            JSONObject jsonObject = (JSONObject) data;
                            try {
                                String node = jsonObject.getString("node");
                                JSONObject position = jsonObject.getJSONObject("position");
                                // The station's screen position from the event is stored on the
                                // StationInfo through setStatus and setDirection.
                                int left = position.getInt("left");
                                int top = position.getInt("top");

                                // Lookup kind 1 matches the map node; if no stop matches, the null
                                // station throws and the event is only logged.
                                selectedStation = StationInfo.findStation(StationInfo.getInstance().stopList, 1, node);
                                selectedStation.setStatus(left);
                                selectedStation.setDirection(top);

                                // The plain station panel opens only outside boarding mode and
                                // outside map mode 1; either way, boardingMode is cleared
                                // afterwards so the next tap behaves normally.
                                if (!boardingMode) {
                                    if (subwayFragment.mapMode != 1) {
                                        showStationPanel(selectedStation);
                                    }
                                }
                                boardingMode = false;

                            } catch (JSONException e) {
                                CSLog.e(logTag, "json parse error [main 1005]" + e.toString());
                            } catch (Exception e) {
                                CSLog.e(logTag, "error [main 1008]" + e.toString());
                            }
                            break;
                        case 200:
                            // Only an anchored panel is closed by a map tap, and the selection is
                            // cleared with it; an expanded panel stays open.
                            if (mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                                selectedStation = null;
                            }
                            break;
                    }
                }
            });
        }
    };

    /**
     * Attached only after the user accepts the update flow; each RESULT_OK attaches another
     * listener.
     */
    private void registerInstallListener() {
        appUpdateManager.registerListener(new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                CSLog.i(logTag, "InstallStateUpdatedListener: state: " + state.installStatus());
                // DOWNLOADING is ignored. DOWNLOADED calls completeUpdate, which installs the
                // flexible update, and INSTALLED or FAILED show a toast and detach this listener.
                if (state.installStatus() != InstallStatus.DOWNLOADING) {
                    if (state.installStatus() == InstallStatus.DOWNLOADED) {
                        if (appUpdateManager != null) {
                            appUpdateManager.completeUpdate();
                        }
                    }
                        else if (state.installStatus() == InstallStatus.INSTALLED) {
                        showToast("설치완료");

                        if (appUpdateManager != null) {
                            appUpdateManager.unregisterListener(this);
                        }
                    }

                        else if (state.installStatus() == InstallStatus.FAILED) {
                        showToast("설치실패");

                        if (appUpdateManager != null) {
                            appUpdateManager.unregisterListener(this);
                        }
                    }
                }
            }
        });
    }

    public LineTabFragment.LineSelectListener lineSelectListener = new LineTabFragment.LineSelectListener() {
        @Override
        public void onLineSelected(int ftype) {
            // Connection type 0 means no network, so a message is shown and the tab choice is
            // ignored.
            int res = NetworkUtil.getConnectionType(getApplicationContext());
            if (res == 0) {
                selectionDialog.showMessageDialog("Cannot connect to the network.\nPlease check the network connection status.");
                return;
            }
            // The Map tab resets the screen and scans for the user's position again.
            if (ftype == IdRes.rl_tab1) {
                sectionName = "Map";
                startInitialScan();
            } else if (ftype == IdRes.rl_tab2) {
                sectionName = "Realtime";
                stopScanning();
                resetMapCallbacks();
                mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                realTrainPanel.setVisibility(View.VISIBLE);
                realTrainPanel.removePanelSlideListener(realTrainSlideListener);
                // This listener differs from the express one in notifyResult 2000: the close
                // icon's alpha is capped, and collapsing releases the fragment's resources. An
                // offset of 0.9 gives alpha 0.7; an offset of 0.4 gives alpha 0.4.
                realTrainPanel.addPanelSlideListener(realTrainSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View view, float v) {

                        if (v > 0.7) {
                            v = (float) 0.7;
                        }
                        closeImage.setAlpha(v);
                    }

                    @Override
                    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newStete) {

                        if (newStete == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            realTrainPanel.setVisibility(View.GONE);
                            if (realTrainFragment != null)
                                realTrainFragment.releaseResources2();

                            setRealTrainAccessibility(true);
                        } else if (newStete == SlidingUpPanelLayout.PanelState.ANCHORED) {
                            realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                            setRealTrainAccessibility(false);
                        } else if (newStete == SlidingUpPanelLayout.PanelState.EXPANDED) {

                            setRealTrainAccessibility(false);
                        } else if (newStete == SlidingUpPanelLayout.PanelState.DRAGGING) {
                            anchoredPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            // Dragging down from fully expanded goes straight to collapsed, so the
                            // panel never rests in between.
                            if (previousState == SlidingUpPanelLayout.PanelState.EXPANDED)
                                realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }

                    }
                });
                realTrainFragment = new RealTrainFragmentEn();
                realTrainFragment.setSlidingPanel(realTrainPanel);
                realTrainFragment.setResultHandler(MainActivityEn.this);
                replaceFragment(mainLayout, realTrainFragment);
                // After 150 ms, so the new fragment is attached, it returns to the line list and
                // the panel expands.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        realTrainFragment.resetToLineList();
                        realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }, 150);
                // Closes any Tour or Help screen and clears the map markers behind the real-time
                // panel.
                fragmentContainer.removeAllViews();
                subwayFragment.webView.clearMarkers();
            } else if (ftype == IdRes.rl_tab3) {
                sectionName = "Tour Information";

                mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                TourFragment tourFragment = new TourFragment();
                // Tour content goes into fragmentContainer, whose child views make the back key
                // rescan instead of leaving.
                replaceFragment(fragmentContainer, tourFragment);
                stopScanning();
                resetMapCallbacks();

                // A panel caught while dragging is hidden before it collapses, so it does not stay
                // visible mid-slide.
                if (realTrainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    realTrainPanel.setVisibility(View.GONE);
                    realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);




                // The map controls are hidden from accessibility services while Tour covers the
                // map.
                setSubwayAccessibility(false);
            } else if (ftype == IdRes.rl_tab4) {
                sectionName = "Information";

                mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                HelpMenuFragment helpFragment = new HelpMenuFragment();
                // Same steps as the Tour tab, with the help menu placed in fragmentContainer.
                replaceFragment(fragmentContainer, helpFragment);
                stopScanning();
                resetMapCallbacks();

                if (realTrainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    realTrainPanel.setVisibility(View.GONE);
                    realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                setSubwayAccessibility(false);
            }
        }
    };

    /**
     * Toggles the map fragment's controls together, so a screen reader reaches either all of them
     * or none.
     */
    public final void setSubwayAccessibility(boolean enabled) {
        int importance = enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO;
        subwayFragment.menuButton.setImportantForAccessibility(importance);
        subwayFragment.searchButton.setImportantForAccessibility(importance);
        subwayFragment.zoomOutButton.setImportantForAccessibility(importance);
        subwayFragment.zoomInButton.setImportantForAccessibility(importance);
        subwayFragment.locationButton.setImportantForAccessibility(importance);
        subwayFragment.legendButton.setImportantForAccessibility(importance);
        subwayFragment.headerLayout.setImportantForAccessibility(importance);
        subwayFragment.footerLayout.setImportantForAccessibility(importance);
        subwayFragment.mapLayout.setImportantForAccessibility(importance);
    }

    /**
     * Covers the map controls plus the line tabs and the route header controls, since the
     * real-time and route panels cover all of them.
     */
    public final void setRealTrainAccessibility(boolean enabled) {
        int importance = enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO;
        subwayFragment.menuButton.setImportantForAccessibility(importance);
        subwayFragment.searchButton.setImportantForAccessibility(importance);
        subwayFragment.zoomOutButton.setImportantForAccessibility(importance);
        subwayFragment.zoomInButton.setImportantForAccessibility(importance);
        subwayFragment.locationButton.setImportantForAccessibility(importance);
        subwayFragment.legendButton.setImportantForAccessibility(importance);
        subwayFragment.headerLayout.setImportantForAccessibility(importance);
        subwayFragment.footerLayout.setImportantForAccessibility(importance);
        subwayFragment.mapLayout.setImportantForAccessibility(importance);
        lineTabFragment.setAccessibilityImportant(enabled);

        startButton.setImportantForAccessibility(importance);
        viaText.setImportantForAccessibility(importance);
        clearRouteButton.setImportantForAccessibility(importance);
        clearViaButton.setImportantForAccessibility(importance);
        clearEndButton.setImportantForAccessibility(importance);
        closeImage.setImportantForAccessibility(importance);
    }

    /**
     * Shared reset used by startInitialScan and every search-screen result; it does not touch
     * scanning, searchMode or the route and alarm panels.
     */
    public final void resetToDefaultState() {
        setTitleBarState(false, "");
        fragmentContainer.removeAllViews();
        lineTabFragment.selectTab(0);

        subwayFragment.webView.clearMarkers();

        // A dragging panel is hidden before it is collapsed, as in the Tour and Help tabs.
        if (realTrainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING) {
            realTrainPanel.setVisibility(View.GONE);
            realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);


        clearSubwayMode();

        setSubwayAccessibility(true);
    }

    /**
     * Posted 5000 ms after a location-based route request; if it runs, the request is abandoned
     * and the user is told that no location was found.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            resetMapCallbacks();
            loadingDialog.hide();
            selectionDialog.showMessageDialog("Your current location could not be found.");
        }
    };

    /**
     * Keeps the station panel in step with the rest of the screen; its anchored state is refused
     * in map mode 1, and dragging it closes the other panels.
     */
    public SlidingUpPanelLayout.PanelSlideListener mainPanelListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float slideOffset) {

        }

        @Override
        public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                if (sectionName.equals("Tour Information")) {

                } else if (sectionName.equals("Information")) {

                }

                // Collapsing ends boarding mode and stops the station fragment's updates, so a
                // closed panel does no more work.
                boardingMode = false;

                subwayFragment.setMapTouchEnabled(false);
                mainPanel.setShadowHeight(0);

                applyBottomAccessibility(true);
                routeFragment.onPanelCollapsed();
                routeFragment.stopUpdate();

                setSubwayAccessibility(true);

            } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                // Only the anchored state shows a shadow; collapsed and expanded set it to 0.
                mainPanel.setShadowHeight(8);

                // In map mode 1, the panel is not allowed to stay anchored and is collapsed again
                // at once.
                if (subwayFragment.mapMode == 1) {
                    mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }

                setSubwayAccessibility(true);
                routeFragment.onPanelAnchored();
            } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (sectionName.equals("Station")) {
                }

                mainPanel.setShadowHeight(0);

                // Expanded covers the map, so its controls are hidden from accessibility services.
                setSubwayAccessibility(false);
                routeFragment.onPanelExpanded();
            } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                // Starting to drag this panel collapses the route and real-time panels, so only
                // one panel is open.
                anchoredPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

        }
    };

    /**
     * Ties the route result panel to the map: anchoring hides the map from screen readers and
     * shows the alarm bar, while collapsing clears the drawn route and the landmark.
     */
    public SlidingUpPanelLayout.PanelSlideListener anchoredPanelListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float slideOffset) {

        }

        @Override
        public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                anchoredPanel.setShadowHeight(0);
                alarmLayout.setVisibility(View.GONE);
                // -1 resets the result fragment's chosen time entry, so the next route starts
                // without one selected.
                routeResultFragment.timeIndex = -1;
                subwayFragment.clearRouteLine();
                landmarkData = null;

                subwayFragment.setPanelInteractive(true);

                // While an alarm is active the route codes are kept, because the alarm route still
                // depends on them.
                if (AlarmServiceManager.getInstance().json == null) {
                    subwayFragment.routeWayCode = null;
                    subwayFragment.routeStartCode = null;
                    subwayFragment.routeEndCode = null;
                }



                setRealTrainAccessibility(true);
                // The map view is hidden or shown only when an accessibility service is on, so
                // sighted use keeps the map visible under the panel.
                if (AccessibilityUtil.isAccessibilityServiceEnabled(MainActivityEn.this)) {

                    subwayFragment.setMapVisibility(View.VISIBLE);
                }

                routeResultFragment.disableAccessibility();
            } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                anchoredPanel.setShadowHeight(8);
                alarmLayout.setVisibility(View.VISIBLE);

                subwayFragment.setPanelInteractive(false);


                setRealTrainAccessibility(false);
                if (AccessibilityUtil.isAccessibilityServiceEnabled(MainActivityEn.this)) {

                    subwayFragment.setMapVisibility(View.GONE);
                }

                routeResultFragment.enableAccessibility();
            } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                anchoredPanel.setShadowHeight(0);
                setRealTrainAccessibility(false);

                routeResultFragment.restoreAccessibility();
            } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                // Starting to drag up from collapsed shows the alarm bar before the panel reaches
                // anchored.
                if(previousState == SlidingUpPanelLayout.PanelState.COLLAPSED ) alarmLayout.setVisibility(View.VISIBLE);
                mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

        }
    };

    private void handleUpdateAvailability(AppUpdateInfo appUpdateInfo) {
        CSLog.i(logTag, "appUpdateInfo.updateAvailability() :" + appUpdateInfo.updateAvailability());

        // An availability of 2 is the Play Core value for an available update; the flow starts
        // only if the flexible type is allowed.
        if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(updateType)) {
            startUpdate(appUpdateInfo);
        }
    }

    private void handleUpdateDownloaded(AppUpdateInfo appUpdateInfo) {
        // 3 is the Play Core value for an update the app already started, so on resume the
        // interrupted flow is started again.
        if (appUpdateInfo.updateAvailability() == 3) {
            startUpdate(appUpdateInfo);
        }
    }

    private void startUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // The flow's result returns to onActivityResult with request 366; exceptions are only
            // printed, and the app keeps running without the update.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, MainActivityEn.this, 366);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void initViews(Bundle savedInstanceState) {

        // The handler and the scanner are created before any listener below can use them.
        handler = new Handler();

        bleScanner = new BleScanner(getApplicationContext(), beaconCallback);

        alarmIcon = (ImageView) findViewById(IdRes.iv_alarm);
        alarmIcon.setOnClickListener(this);

        alarmLayout = findViewById(IdRes.rl_alarm);
        startText = (TextView) findViewById(IdRes.tv_start);
        startText.setOnClickListener(this);
        endText = (TextView) findViewById(IdRes.tv_end);
        endText.setOnClickListener(this);
        landmarkButton = (ImageView) findViewById(IdRes.iv_landmark);
        landmarkButton.setOnClickListener(this);
        startButton = findViewById(IdRes.rl_start);
        startButton.setOnClickListener(this);
        viaText = (TextView) findViewById(IdRes.tv_via);

        clearViaButton = (ImageView) findViewById(IdRes.iv_clear_via);
        clearViaButton.setOnClickListener(this);

        clearEndButton = (ImageView) findViewById(IdRes.iv_clear_end);
        clearEndButton.setOnClickListener(this);

        clearRouteButton = (ImageView) findViewById(IdRes.iv_clear_route);
        clearRouteButton.setOnClickListener(this);

        expressButton = (ImageView) findViewById(IdRes.iv_express);
        expressButton.setOnClickListener(this);

        stationContainer = (FrameLayout) findViewById(IdRes.fl_station);


        // Each panel starts without a shadow; the listeners add one only in the anchored state.
        mainPanel = (SlidingUpPanelLayout) findViewById(IdRes.sliding_main);
        mainPanel.setShadowHeight(0);
        mainPanel.addPanelSlideListener(mainPanelListener);

        routeResultContainer = (FrameLayout) findViewById(IdRes.fl_route_result);
        anchoredPanel = (SlidingUpPanelLayout) findViewById(IdRes.sliding_anchored);
        anchoredPanel.setShadowHeight(0);
        anchoredPanel.addPanelSlideListener(anchoredPanelListener);

        mainLayout = (FrameLayout) findViewById(IdRes.fl_main);
        realTrainPanel = (SlidingUpPanelLayout) findViewById(IdRes.sliding_real_train);
        realTrainPanel.setShadowHeight(0);

        alarmContainer = (FrameLayout) findViewById(IdRes.fl_alarm);
        bottomPanel = (SlidingUpPanelLayout) findViewById(IdRes.sliding_bottom);
        bottomPanel.setShadowHeight(0);
        // Collapsing the alarm panel clears the drawn route and makes the map usable again;
        // anchoring it closes the station panel.
        bottomPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    bottomPanel.setShadowHeight(0);
                    subwayFragment.clearRouteLine();
                    subwayFragment.setPanelInteractive(true);
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    bottomPanel.setShadowHeight(8);
                    subwayFragment.setPanelInteractive(false);
                    mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    bottomPanel.setShadowHeight(0);
                }
            }
        });

        closeImage = (ImageView) findViewById(IdRes.iv_close);
        // Only collapses the panel; the real-time listener then hides it and restores
        // accessibility.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // The map fragment is declared in the layout, so it already exists here; it reports
        // through notifyResult and subwayListener.
        subwayFragment = (SubwayFragmentEn) getSupportFragmentManager().findFragmentById(IdRes.fragment_subway);
        subwayFragment.setCallback(this);
        subwayFragment.setMainPanel(mainPanel);
        subwayFragment.listener = subwayListener;

        lineTabFragment = new LineTabFragment();
        lineTabFragment.setSelectListener(lineSelectListener);
        // The line tabs are placed before startInitialScan, whose reset selects the first tab.
        replaceFragment((ViewGroup) findViewById(IdRes.fl_line_tab), lineTabFragment);

        fragmentContainer = (FrameLayout) findViewById(IdRes.fl_fragment);

        setTitleBarState(false, "");
        routeFragment = new StationInfoFragment();
        routeFragment.setPanel(mainPanel);
        routeFragment.setCallback(this);
        replaceFragment(stationContainer, routeFragment);

        // Must come after fragmentContainer, lineTabFragment and subwayFragment are set, because
        // its immediate reset uses them; the location tracker below is created before the first
        // GPS request, which comes only from the timeout 8 seconds after the delayed scan starts.
        startInitialScan();
        locationHelper = new LocationTracker(this);
        locationHelper.setCallback(locationCallback);

        MainActivityEn activity = MainActivityEn.this;
        // The update check runs once per activity; its task is kept so that afterResume can resume
        // a download that is in progress.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        updateTask = appUpdateManager.getAppUpdateInfo();
        updateTask.addOnSuccessListener(appUpdateInfo -> {
            activity.handleUpdateAvailability(appUpdateInfo);
        });
    }

    @Override
    public void afterResume() {
        // Any row in NOTI_ALARM_MST with is_read_yn "N" switches the notice button to its
        // highlighted image; with no rows, the normal image is used.
        LinkedList<LinkedHashMap<String, Object>> dataList = storage.queryRows("NOTI_ALARM_MST", null, null);
        boolean finded = false;
        for (int j = 0; j < dataList.size(); j++) {
            if ("N".equals(dataList.get(j).get("is_read_yn"))) {
                finded = true;
                break;
            }
        }

        if (finded)
            clearViaButton.setImageResource(DrawableIds.selector_btn_menu_alarm_ov);
        else clearViaButton.setImageResource(DrawableIds.selector_btn_menu_alarm);


        // The receiver is removed first and then added again, so it is registered exactly once
        // after each resume.
        unregisterAlarmReceiver();
        registerAlarmReceiver();
        // An "offPath" extra on the launching intent asks the reroute question at once.
        if (getIntent().getBooleanExtra("offPath", false))
            showRerouteConfirm();

        // A listener added to a completed Task is still called, so each resume checks the cached
        // result for an interrupted update.
        if (updateTask != null) {
            MainActivityEn activity = MainActivityEn.this;
            updateTask
                    .addOnSuccessListener((OnSuccessListener<AppUpdateInfo>) appUpdateInfo ->
                            activity.handleUpdateDownloaded(appUpdateInfo));
        }

    }

    @Override
    public void release() {
        // Stops the station and real-time fragments' updates, then the scan, location and timers,
        // and finally drops the alarm manager's alarm list.
        if (routeFragment != null){
            routeFragment.stopUpdate();

        }
        if(realTrainFragment != null)
            realTrainFragment.releaseResources2();

        stopScanning();
        resetMapCallbacks();
        stopTimer();

        AlarmServiceManager.getInstance().alarms = null;
    }

    /**
     * Whatever the answer, the current alarm is stopped and its panel closed; only the confirming
     * result 100 starts a GPS fix in mode 50 to build the new route.
     */
    public final void showRerouteConfirm() {
        selectionDialog.showChoiceDialog("You are out of the path where you the alarm. Do you want to Reroute");
        selectionDialog.setListener(new TrainSelectDialog.OnResultListener() {
            @Override
            public void onResult(DialogInterface dialog, int resultCode, Object data) {
                AlarmServiceManager.stopAlarmService(getApplicationContext());
                bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                if (resultCode == 100) {
                    searchMode = 50;
                    showLoadingIndicator();
                    loadingDialog.show();
                }
            }
        });
    }



    /**
     * Request 4200 looks up the route between the two codes; when no alarm is active, the result
     * becomes the alarm route with text "1"; otherwise the user is asked to end the current alarm,
     * and the new route is dropped.
     */
    public final void searchRoute(String fromStationCode, String toStationCode) {
        loadingDialog.show();

        Hashtable<String, String> condition = new Hashtable<String, String>();
        condition.put("startStationCd", fromStationCode);
        condition.put("endStationCd", toStationCode);

        new RouteApiClient().requestApi(0, 4200, condition, new RouteApiClient.ResultListener() {
            @Override
            public void onResult(int requestCode, int responseCode, Object data) {

                // The dialog is hidden before the result is examined, so an exception in the
                // handling still leaves it closed.
                loadingDialog.hide();

                JSONObject jsonObject = null;
                JSONObject jsonObject2 = null;
                try {
                    jsonObject = (JSONObject) data;
                    jsonObject2 = jsonObject;

                    if (AlarmServiceManager.getInstance().json == null) {
                        String alarmText = String.valueOf(1);
                        AlarmServiceManager.getInstance().json = jsonObject;
                        AlarmServiceManager.getInstance().text = alarmText;

                        notifyResult(2222, jsonObject, alarmText);
                    } else {
                        notifyResult(2223, null, null);
                    }
                } catch (NullPointerException e) {
                    CSLog.e(logTag, "null data error [main 1797]" + jsonObject2);
                    showToast("load failed find route");
                } catch (Exception e) {
                    CSLog.e(logTag, "error [main 1801]" + jsonObject);
                    showToast("load failed find route");
                }
            }

            @Override
            public void onError(int requestCode, String message) {
                showToast(message);

                CSLog.e(logTag, message);

                loadingDialog.hide();
            }
        });
    }


    @Override
    public void onBackPressed() {

        // The back key closes one layer at a time: open Tour/Help, then the station panel, the
        // route panel (expanded to anchored, then collapsed), the alarm panel, and the real-time
        // panel. Only when all are closed does the activity handle back itself.
        if (fragmentContainer.getChildCount() > 0) {

            // Rescanning also resets the screen, which removes the Tour/Help view.
            startInitialScan();
        } else {
            if (mainPanel != null && mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                if (mainPanel != null && mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    if (mainPanel != null && mainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else {
                        if (anchoredPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            anchoredPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                        } else {
                            if (anchoredPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                anchoredPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            } else {
                                if (bottomPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || bottomPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {

                                    bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                } else {
                                if(realTrainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED || realTrainPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){


                                        realTrainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                        // Closing the real-time panel with the back key also
                                        // starts a new position scan.
                                        startInitialScan();
                                    }else {
                                    super.onBackPressed();
                                }
                            }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Three of the header controls open the search screen with request 100 and a "type" extra
        // of "main", "routeStart" or "routeEnd"; its result comes back to onActivityResult.
        if (v.getId() == startButton.getId()) {
            Intent intent = AppLauncher.getInstance().createClassIntent(MainActivityEn.this, SearchHistoryActivityEn.class);
            intent.putExtra("type", "main");
            startActivityForResult(intent, 100);
        } else if (v.getId() == clearViaButton.getId()) {
            Intent intent = AppLauncher.getInstance().createClassIntent(MainActivityEn.this, NoticeActivityEn.class);
            startActivity(intent);
        } else if (v.getId() == clearEndButton.getId()) {
            Intent intent = AppLauncher.getInstance().createClassIntent(getApplicationContext(), EtcInfomationActivity.class);
            startActivity(intent);
        }else if (v.getId() == clearRouteButton.getId()) {

            // Closes the station panel, returns the map to mode 0 and starts a beacon scan only
            // when Bluetooth is on and no scan is already running.
            mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            if (subwayFragment.mapMode != 0) {
                subwayFragment.webView.loadMap(this, 0);
            }

            if (!bleScanner.isBluetoothEnabled()) {
                showToast("Please turn on Bluetooth.");
            } else {
                if (!bleScanner.isScanning()) startBleScan();
            }
        }  else if (v.getId() == expressButton.getId()) {
            // this button has no click action
        } else if (v.getId() == landmarkButton.getId()) {
            try {
                // Swaps the current route's ends, so the end station becomes the new start.
                String startStationCode = routeResultFragment.getRoute().getString("startStationCode");
                String endStationCode = routeResultFragment.getRoute().getString("endStationCode");
                subwayFragment.showRouteByCodes(endStationCode, null, startStationCode, null);
            } catch (JSONException e) {
                CSLog.e(logTag, "json parse error [main 1536]");
            } catch (Exception e) {
                CSLog.e(logTag, "error [main 1539]");
            }
        } else if (v.getId() == startText.getId()) {
            Intent intent = AppLauncher.getInstance().createClassIntent(MainActivityEn.this, SearchHistoryActivityEn.class);
            intent.putExtra("type", "routeStart");
            startActivityForResult(intent, 100);
        } else if (v.getId() == endText.getId()) {
            Intent intent = AppLauncher.getInstance().createClassIntent(MainActivityEn.this, SearchHistoryActivityEn.class);
            intent.putExtra("type", "routeEnd");
            startActivityForResult(intent, 100);
        }else if (v.getId() == alarmIcon.getId()) {
            // Without a stored alarm route, the service is stopped so the icon and the state
            // agree, and the user is asked to try again.
            if (AlarmServiceManager.getInstance().json == null) {
                AlarmServiceManager.stopAlarmService(this);
                showToast("Failed to set arrival station notification. Please try again.");
            } else {
                alarmFragment = new RouteDetailFragment();
                alarmFragment.setSlidingPanel(bottomPanel);
                alarmFragment.setResultHandler(this);
                alarmFragment.setRouteInfo(AlarmServiceManager.getInstance().json);
                replaceFragment(alarmContainer, alarmFragment);
                // Alarm text "1", which searchRoute stores, selects route type "02" for the map
                // script; any other text selects "01".
                String alarmValue = "01";
                if ("1".equals(AlarmServiceManager.getInstance().text)) {
                    alarmValue = "02";
                }
                subwayFragment.webView.loadUrl(MapJsBridge.routeResultScript(alarmValue, AlarmServiceManager.getInstance().json.toString()));

                // After 300 ms, so the new fragment is attached, the alarm panel is anchored and
                // shown the latest alarm info.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                        alarmFragment.updateStatus(AlarmServiceManager.getInstance().info);
                    }
                }, 300);
            }
        }
    }
}
