/*
 * Runs an arrival alarm as a foreground service that follows the rider's train using BLE beacons.
 * onStartCommand resets state, builds pathMarks from the "routeObj" extra when AppState.alertInfo
 * is unset, posts the ongoing notification, and starts both the scan and a timeout timer. Each
 * beacon result is mapped to a line and train by SubwayDao and sent to the API. ttcListener checks
 * the answer against the route or the alert's line codes, then registers the alarm through
 * registerListener. Failures either count toward handleBeaconFail's limit or end the alarm through
 * showErrorAndEnd. onDestroy clears the shared AppState fields.
 */
package com.fenrorex.safety_keeper.service;

import app.download.SubwayApi;

import app.transit.AppState;
import app.transit.RouteLabels;
import app.transit.WebLogger;

import app.model.SubwayStation;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenrorex.safety_keeper.gcm.PushNotificationReceive;
import com.fenrorex.safety_keeper.view.FindRouteResultActivity;
import com.fenrorex.safety_keeper.view.HandicapOnlyRouteActivity;
import com.fenrorex.safety_keeper.view.TrainInfoActivity;

import app.location2.IntentFactory;
import app.location2.NotificationHelper;

import app.helper.DataUtil;
import app.helper.StationUtils;
import app.helper.PrefUtils;

import app.favorites.SubwayDao;

import app.beacon2.BleScanner;
import app.beacon2.BeaconScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

import app.beacon2.BeaconCallback;

/**
 * Work is driven by onStartCommand and by the BeaconCallback methods onBeaconResult and onStatus,
 * which the BleScanner created below calls back on this instance.
 */
@SuppressWarnings("rawtypes")
public class NotificationService extends IntentService implements BeaconCallback{

    public final String logTag = getClass().getSimpleName();
    /**
     * Holds train identifiers already sent for registration; onBeaconResult ignores beacons whose
     * train is listed here, and onDestroy clears it and sets it to null.
     */
    public ArrayList trainPList;
    //서버에 이미 등록한 호선정보를 담고 있는 리스트
    public ArrayList lineList;
    /**
     * Registered for local "ACTIION_TRANSFER" broadcasts in onStartCommand and unregistered in
     * onDestroy.
     */
    public TransferReceiver transferReceiver = new TransferReceiver();
    /**
     * Station whose padded code and line code at getIndex() are sent as the registration target;
     * reassigned in ttcListener before every registration.
     */
    public SubwayStation routeInfo;
    public JSONObject routeObj;
    /**
     * Stays null when AppState.alertInfo was already set at start, and that null switches
     * ttcListener from route matching to line-code matching.
     */
    public JSONArray pathArray;
    /**
     * Keyed by Integer position, each value is "stationCode,transferYn,alarmType"; for a route
     * with two transfer paths, keys 0 and 1 hold the transfers and key 2 holds the end station
     * with ",N,0".
     */
    public HashMap pathMarks;
    /**
     * onStartCommand sets this to 1 so the first handleBeaconFail call starts the timer; each
     * later failure increments it until 10 ends the alarm.
     */
    public int beaconFailCount = 0;

    /**
     * Running key while pathMarks is built; reset to 0 once the end-station entry is added.
     */
    public int pathIndex = 0;
    /**
     * 180 * 60 * 1000 = 10,800,000 ms, i.e. three hours, used as the delay of the timeout started
     * by handleBeaconFail.
     */
    public long beaconTimeout = 180 * 60 * 1000;
    /**
     * Same three hours, used as the scan duration passed to BleScanner.startScan.
     */
    public long defaultTimeout = 180 * 60 * 1000;

    /**
     * Read from routeObj and stored as the last pathMarks entry.
     */
    public String endStationCode = "";
    //현재 탑승역코드를 담아둔다
    public String trainC = "";
    //탑승역에 운행되는 호선을 담아둔다
    public String line = "";

    /**
     * Reloads the default UUID set before each scan, so a restart after a transfer broadcast scans
     * with the same set as the first start.
     */
    private void restartBeaconScan() {
        if (beaconScanner != null) {
            beaconScanner.loadDefaultUuids();
            beaconScanner.startScan(defaultTimeout);
        }
    }

    /**
     * Called once a registration request is sent and again in onDestroy; the null check covers
     * either order.
     */
    private void stopBeaconScan() {
        if (beaconScanner != null) {
            beaconScanner.stopScanAndTimers();
        }
    }

    /**
     * The name is passed to IntentService as its worker name.
     */
    public NotificationService() {
        super("notificationIntentService");
    }

    /**
     * Acts only on failure: a true "isValid" leaves the service running, while a false one or a
     * failed request posts the error notice and ends the alarm.
     */
    public SubwayApi.ResultListener registerListener = new SubwayApi.ResultListener() {
        @Override
        public void onSuccess(int sid, int rfnc, Object response) {
            boolean isValid;
            String invalidMsg;

            JSONObject resultVO = (JSONObject) response;
            try {
                // JSONObject.get throws JSONException when the key is missing, which the catch
                // below turns into the "j err-100" notice.
                isValid = (boolean) resultVO.get("isValid");

                if(!isValid) {
                    invalidMsg = (String) resultVO.get("invalidMsg");
                    showErrorAndEnd(invalidMsg + "[s err-200]");
                }

            } catch (JSONException je) {
                je.printStackTrace();
                showErrorAndEnd("등록에 실패했습니다.[j err-100]");
            }
        }

        @Override
        public void onError(int sid, String errorMsg) {
            showErrorAndEnd("등록에 실패했습니다.[" + errorMsg + "]");
        }
    };

    /**
     * Handles the server's answer to a beacon lookup; decides whether the beacon belongs to the
     * rider's train, and if so sends the registration request.
     */
    public SubwayApi.ResultListener ttcListener = new SubwayApi.ResultListener() {
        @Override
        public void onSuccess(int sid, int rfnc, Object response) {
            boolean isValid;
            try {
                JSONObject resultVO = (JSONObject) response;
                isValid = (boolean) resultVO.get("isValid");

                if (isValid) {
                    // isNull is true both when "ttcVO" is absent and when it is JSON null, and
                    // either case counts as a beacon failure.
                    if (resultVO.isNull("ttcVO")) {
                        beaconFailCount++;
                        handleBeaconFail(beaconFailCount);
                    } else {
                        JSONObject ttcVO = (JSONObject) resultVO.get("ttcVO");
                        String ttcStationCd = (String) ttcVO.get("stationCd");
                        int ttcDir = (int) ttcVO.get("dir");
                        String ttcTrainP = (String) ttcVO.get("trainP");
                        // Concatenating with "" turns a numeric line value into its string form,
                        // so it can be compared with the alert's code strings.
                        String ttcLine = ttcVO.get("line") + "";
                        boolean isRiding = false;
                        String lineString = "";
                        if (pathArray != null) {
                            for (int i = 0; i < pathArray.length(); i++) {
                                JSONObject pathWay = (JSONObject) pathArray.get(i);
                                String stCode = pathWay.getString("startStationCode");
                                String upDown = pathWay.getString("upDown");

                                // Any upDown other than "UP" maps to 2; e.g. a path starting at
                                // "0211" marked "UP" matches only when the server reports
                                // stationCd "0211" with dir 1.
                                int pathDir = "UP".equals(upDown) ? 1 : 2;
                                //탑승 경로 중 하나와 stationCd와 dir이 일치하는지 검사
                                if (stCode.equals(ttcStationCd) && ttcDir == pathDir) {
                                    isRiding = true;
                                    break;
                                }
                            }
                        } else {
                            // With no route, the alert's line codes are the only reference, and
                            // they are compared as strings against ttcLine.
                            ArrayList lineCodeList = new ArrayList();
                            for (int i = 0; i < AppState.alertInfo.getCodes().length; i++) {
                                lineCodeList.add(AppState.alertInfo.getCodes()[i]);
                            }
                            //lineCodeList에 호선 번호가 포함되어 있는 지 판별한다
                            if (lineCodeList.contains(ttcLine)) {
                                isRiding = true;
                            } else {

                                for (int j = 0; j < lineCodeList.size(); j++) {
                                    // Builds a comma list with a trailing comma, e.g. codes
                                    // {"1","4"} give "1,4,".
                                    lineString = lineString + lineCodeList.get(j) + ",";
                                }
                                // When AppState.enabled is false the message also shows the
                                // alert's line codes and the reported line; otherwise only the
                                // plain text is shown.
                                if (!AppState.enabled) {
                                    showErrorAndEnd("설정하신 도착역의 호선 정보와 현재 탑승중인 호선 정보가 다르므로, 알림 서비스를 사용할 수 없습니다.\n 도착역 환승호선: " + lineString + " ,ttc호선 " + ttcLine);
                                } else {
                                    showErrorAndEnd("설정하신 도착역의 호선 정보와 현재 탑승중인 호선 정보가 다르므로, 알림 서비스를 사용할 수 없습니다.");
                                }

                                // showErrorAndEnd has already posted the notice and stopped the
                                // service, so nothing further is logged or requested.
                                return;
                            }
                        }
                        CSLog.i(logTag, isRiding + "--------------------------------------------------------------isRiding");
                        if (isRiding) {
                            // Recorded before the request so that later beacons from the same
                            // train or line are skipped in onBeaconResult.
                            trainPList.add(ttcTrainP);
                            lineList.add(ttcLine);
                            String alramType = "0";
                            String isTransfer = "N";

                            // Nearby stations are loaded lazily, only for the "CA" fallback code
                            // and only once per process while the field stays set.
                            if(RouteLabels.fallbackCode.equals("CA") && AppState.nearbyStations == null) {
                                AppState.nearbyStations = new SubwayStation().queryLines(NotificationService.this.getApplicationContext(), "CA");
                            }

                            if (pathArray == null) {
                                routeInfo = AppState.alertInfo;
                                // Finds the alert code equal to the line last read in
                                // onBeaconResult and swaps in the matching nearby station with
                                // index j; if none matches, routeInfo stays the alert itself with
                                // its own index.
                                for (int j = 0; j < routeInfo.getCodes().length; j++) {
                                    if (line.equals(routeInfo.getCodes()[j])) {
                                        String linNm = routeInfo.getPaddedCodes()[j];
                                        routeInfo = StationUtils.findStation(AppState.nearbyStations, 2, linNm);
                                        routeInfo.setIndex(j);
                                        break;
                                    }
                                }
                            } else {
                                // Picks the pathMarks entry for the current retry count; e.g.
                                // "0211,Y,1" gives station "0211", transferYn "Y" and lineGbn "1".
                                String regInfo = pathMarks.get(AppState.retryCount).toString();

                                String[] aPathMark = regInfo.split(",");
                                routeInfo = StationUtils.findStation(AppState.nearbyStations, 2, aPathMark[0]);
                                alramType = aPathMark[2];
                                isTransfer = aPathMark[1];
                            }
                            Hashtable param = new Hashtable();
                            param.put("regId", PrefUtils.getString(getApplicationContext(), "APP_ENV", "REG_ID"));
                            param.put("osType", "A");
                            // The trainC from the beacon lookup is used only when
                            // AppState.currentStation is empty.
                            if ("".equals(AppState.currentStation)) {
                                param.put("trainC", trainC);
                            } else {
                                param.put("trainC", AppState.currentStation);
                            }
                            param.put("trainP", ttcTrainP);
                            param.put("endStnCd", routeInfo.getPaddedCodes()[routeInfo.getIndex()]);
                            param.put("lineGbn", alramType);
                            param.put("lineNumCd", routeInfo.getCodes()[routeInfo.getIndex()]);
                            param.put("transferYn", isTransfer);

                            SubwayApi subwayApi =  new SubwayApi();
                            subwayApi.setListener(registerListener);
                            // The answer goes to registerListener; scanning stops afterwards, but
                            // the timeout timer keeps running.
                            subwayApi.requestApi(0, 1040, param);
                            stopBeaconScan();
                        } else {
                            beaconFailCount++;
                            handleBeaconFail(beaconFailCount);
                        }
                    }
                } else {
                    // A false "isValid" from the lookup ends the alarm at once, without counting
                    // as a beacon failure.
                    showErrorAndEnd("오류가 발생했습니다. [server-100]");
                }
            } catch (Exception ex) {
                // Any parse, cast or lookup error here ends the alarm rather than retrying.
                ex.printStackTrace();
                showErrorAndEnd("에러가 발생했습니다. 알람을 종료합니다. [ex-200]");
            }
        }

        @Override
        public void onError(int sid, String errorMsg) {
            showErrorAndEnd(errorMsg);

        }
    };

    /**
     * Created at construction with this service as both context and callback; restartBeaconScan
     * and stopBeaconScan drive it.
     */
    public BleScanner beaconScanner = new BleScanner(this, this);
    /**
     * startTimeout cancels and replaces this, so at most one timeout task is scheduled at a time.
     */
    public Timer timer = new Timer();
    public SubwayDao routeFinder = new SubwayDao(this);

    @SuppressWarnings("unchecked")
	@Override
    public void onBeaconResult(BeaconScanResult result) {
        if (result == null) {
            return;
        }

        LinkedList linkedList = null;
        if (!AppState.currentStation.equals("")) {
            linkedList = routeFinder.findMetroBeaconsByTrain(AppState.currentStation);
        } else {
            linkedList = routeFinder.findMetroBeacon(result.getMajor(), result.getMinor());
        }
        if (linkedList == null) return;

        // Only the first row of the lookup result is used.
        LinkedHashMap data = (LinkedHashMap) linkedList.get(0);
        // Stored in fields so ttcListener can later pick the matching alert code by line and fall
        // back to trainC.
        line = (String) data.get("line");
        String trainP = (String) data.get("train_p");
        trainC = (String) data.get("train_c");

        boolean isContains = trainPList.contains(trainP) || lineList.contains(line);

        // A train or line already registered needs no new lookup, which keeps duplicate
        // registrations from being sent.
        if (isContains) return;

        SubwayApi subwayApi = new SubwayApi();
        Hashtable map = new Hashtable();

        map.put("trainC", trainC);

        // Battery level is sent with the lookup as a string.
        map.put("battery", result.getBattery()+"");

        subwayApi.setListener(ttcListener);

        boolean isMid = DataUtil.isMidRangeCode(line);
        // DataUtil.isMidRangeCode on the line selects the first requestApi argument, 1 or 0; both
        // calls send the same map to ttcListener.
        if(isMid) {
            subwayApi.requestApi(1, 11200, map);
        }else {
            subwayApi.requestApi(0, 11200, map);
        }
    }

    @Override
    public void onStatus(int resultCode, String msg) {
        // Scanner status codes are only logged and never end the alarm.
        CSLog.e(logTag, "onBleNotScanResult :: "+resultCode+" , "+msg);
    }

    public final void logError(String msg) {
        CSLog.e("도착알람", msg);
    }

    /**
     * Logs the message through logError before showing it, so each toast also appears in the log.
     */
    public final void showToast(final String msg) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Toast 메시지는 항상 메인쓰레드에서 보여져야 한다.
        handler.post(new Runnable() {
            @Override
            public void run() {
                logError(msg);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Exceptions are printed and swallowed so that onDestroy continues with the rest of its
     * cleanup.
     */
    public final void unregisterTransferReceiver() {
        try {
            LocalBroadcastManager.getInstance(NotificationService.this).unregisterReceiver(transferReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts scanning on a transfer broadcast, so the rider's next train can be found after the
     * previous one was registered.
     */
    public class TransferReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (("ACTIION_TRANSFER").equals(intent.getAction())) {
                    //비콘스캔 재시작
                    restartBeaconScan();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onHandleIntent(Intent intent) {
    }

    /**
     * Releases the timer, the lists, the scanner and the receiver first, then resets the AppState
     * fields so the next start parses routeObj again. Last, it sends a request with the stored
     * REG_ID.
     */
    @Override
    public void onDestroy() {
        CSLog.e(logTag, "서비스 종료") ;

        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (trainPList != null) {
            trainPList.clear();
        }
        trainPList = null;
        if (lineList != null) {
            lineList.clear();
        }
        lineList = null;
        stopBeaconScan();
        unregisterTransferReceiver();

        // Clearing alertInfo is what makes the next onStartCommand take the route-parsing branch.
        AppState.pendingFlag = false;
        AppState.pendingUrl = null;
        AppState.configJson = null;
        AppState.alertInfo = null;
        // Resetting retryCount makes the next registration read pathMarks from key 0.
        AppState.retryCount = 0;

        // 앱 재 기동을 시도
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(this.getPackageName());

        SubwayApi subwayApi = new SubwayApi();
        Hashtable params = new Hashtable();
        String regId = PrefUtils.getString(this, "APP_ENV", "REG_ID");
        params.put("regId", regId);
        params.put("osType", "A");
        subwayApi.requestApi(0, 1060, params);
    }


    /**
     * Prepares a new run: fresh lists and marks, a three-hour timeout, the route parse, then the
     * foreground notice and the beacon scan.
     */
    @SuppressWarnings("unchecked")
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent ends the alarm at once; the same START_REDELIVER_INTENT value is returned
        // in every case.
        if (intent == null) {
            endAlarmService();
            showToast("도착알림을 시작할 수 없습니다. code : NOT ROUTE");
            return Service.START_REDELIVER_INTENT;
        }

        try {
            WebLogger.getInstance(this).sendAction("NotificationService");
            registerTransferReceiver();
            pathMarks = new HashMap();
            trainPList = new ArrayList();
            lineList = new ArrayList();
            beaconTimeout = 180 * 60 * 1000;
            // Starting at 1 lets handleBeaconFail start the timeout immediately; with no further
            // failures, the alarm ends only when the timer fires.
            beaconFailCount = 1;
            handleBeaconFail(beaconFailCount);

            // Route marks are built only when no alert is already set; otherwise pathArray keeps
            // its value and pathMarks stays empty.
            if (AppState.alertInfo == null) {

                String strRouteInfo = intent.getStringExtra("routeObj");
                routeObj = new JSONObject(strRouteInfo);

                endStationCode = routeObj.getString("endStationCode");
                JSONObject sPath = (JSONObject) routeObj.getJSONObject("sPath");
                pathArray = (JSONArray) sPath.get("pathList");

                for (int i = 0; i < pathArray.length(); i++) {
                    JSONObject nPathWay = pathArray.getJSONObject(i);
                    String pathType = nPathWay.getString("pathType");

                    // Only "tpath" and "vpath" entries become pathMarks entries; all other path
                    // types are skipped.
                    if ("tpath".equals(pathType) || "vpath".equals(pathType)) {
                        JSONObject bPathWay;
                        try {
                            // Uses the entry two places back and falls back to one back when that
                            // index is out of range, since getJSONObject throws JSONException;
                            // e.g. at i = 1, index -1 throws and index 0 is used.
                            bPathWay = pathArray.getJSONObject(i - 2);
                        } catch (Exception e) {
                            bPathWay = pathArray.getJSONObject(i - 1);
                        }

                        JSONObject aPathWay = pathArray.getJSONObject(i + 1);
                        String bpathStCode = bPathWay.getString("startStationCode");
                        CSLog.i(logTag, "전전역 : " + bPathWay + " , 다음역 " + aPathWay + " , " + i);
                        String startStationCode = nPathWay.getString("startStationCode");

                        // Every transfer starts with alarm type 0; the station checks below raise
                        // it to 1 only for the listed pairs of transfer station and earlier
                        // station.
                        pathMarks.put(pathIndex, startStationCode + ",Y,0");

                        // 환승역과 전전역 조합에 따라 알람 구분값을 1로 바꾼다
                        if ("0211".equals(startStationCode)) {
                            if ("0244".equals(bpathStCode) || "0245".equals(bpathStCode)) {
                                pathMarks.remove(pathIndex);
                                pathMarks.put(pathIndex, startStationCode + ",Y,1");
                            }
                        } else if ("0234".equals(startStationCode)) {
                            if ("0247".equals(bpathStCode) || "0248".equals(bpathStCode)) {
                                pathMarks.remove(pathIndex);
                                pathMarks.put(pathIndex, startStationCode + ",Y,1");
                            }
                        } else if ("2549".equals(startStationCode)) {
                            if ("2555".equals(bpathStCode) || "2556".equals(bpathStCode)) {
                                pathMarks.remove(pathIndex);
                                pathMarks.put(pathIndex, startStationCode + ",Y,1");
                            }
                        } else if ("1703".equals(startStationCode)) {
                            if ("1750".equals(bpathStCode)) {
                                pathMarks.remove(pathIndex);
                                pathMarks.put(pathIndex, startStationCode + ",Y,1");
                            }
                        } else if ("1701".equals(startStationCode)) {
                            if ("1813".equals(bpathStCode) || "1801".equals(bpathStCode)) {
                                pathMarks.remove(pathIndex);
                                pathMarks.put(pathIndex, startStationCode + ",Y,1");
                            }
                        } else if ("1716".equals(startStationCode)) {
                            if ("1749".equals(bpathStCode)) {
                                pathMarks.remove(pathIndex);
                                pathMarks.put(pathIndex, startStationCode + ",Y,1");
                            }
                        } else if ("2611".equals(startStationCode)) {
                        }
                        pathIndex++;
                    }
                }
                // The end station always takes the key after the last transfer, so with no
                // transfers it sits at key 0.
                pathMarks.put(pathIndex, endStationCode + ",N,0");
                pathIndex = 0;
            }
            // The notification's tap target comes from createContentIntent, which may return null.
            Notification notification = NotificationHelper.createNotificationBuilder(this,
                    NotificationHelper.arriveAlarmChannelId, "도착알람", AppState.pendingUrl, createContentIntent()).build();

            // Error and timeout notices use 20, so they stay after the service stops.
            startForeground(10, notification);
            // Scanning starts only after the service is in the foreground.
            restartBeaconScan();
        } catch (JSONException je) {
            endAlarmService();
            je.printStackTrace();
            showToast("도착알림을 시작할 수 없습니다. code : JSON");
        }

        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Posts the notice under id 20 on the end channel, then ends the alarm.
     */
    public final void showErrorAndEnd(String message) {
        NotificationHelper.showNotification(
                getApplicationContext(), 20, NotificationHelper.arriveEndChannelId, "도착알람", message, null);
        endAlarmService();
    }

    /**
     * Chooses the screen opened from the ongoing notification: the route setup screen in handicap
     * mode, live train info when there is no config, and route results otherwise.
     */
    public final PendingIntent createContentIntent () {
        Intent i = null;
        try {
            // 장애인 모드라면 경로 정보 설정 화면으로 진입
            if ("Y".equals(PrefUtils.getString(this.getApplicationContext(), "APP_ENV", "IS_HANDICAP_MODE"))) {
                i = IntentFactory.getInstance().createIntent(getApplicationContext(), HandicapOnlyRouteActivity.class);
                i.putExtra("type", "route");
            } else if (AppState.configJson == null) {
                //실시간열차정보로 진입
                i = IntentFactory.getInstance().createIntent(getApplicationContext(), TrainInfoActivity.class);
                // These extras read AppState.alertInfo; if it is null, the exception is caught
                // below and null is returned.
                i.putExtra("node", AppState.alertInfo.getDescription());
                i.putExtra("stationName", AppState.alertInfo.getDisplayName());
            } else {
                //경로결과정보 화면으로 진입
                i = IntentFactory.getInstance().createIntent(getApplicationContext(), FindRouteResultActivity.class);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT means a later call replaces the extras of
            // the same PendingIntent, and FLAG_IMMUTABLE keeps receivers from changing the intent.
            return PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            // Any failure while building the intent yields null instead of stopping
            // onStartCommand.
            return null;
        }
    }
    /**
     * Only two values act: 1 starts the timeout and 10 ends the alarm. Since onStartCommand begins
     * at 1, the ninth failure after that reaches 10.
     */
    public final void handleBeaconFail(int count) {
        CSLog.i(logTag, "beacon fail count --> : " + count);
        if (count == 1) {
            startTimeout(beaconTimeout);
        } else if (count == 10) {
            showErrorAndEnd("열차 정보를 찾을 수 없어, 알람을 종료합니다.C-" + count);
        }
    }

    /**
     * The receiver is registered with LocalBroadcastManager, so it hears only this app's local
     * broadcasts.
     */
    public final void registerTransferReceiver() {
        IntentFilter transferFilter = new IntentFilter();
        transferFilter.addAction("ACTIION_TRANSFER");
        LocalBroadcastManager.getInstance(NotificationService.this).registerReceiver(transferReceiver, transferFilter);
    }

    /**
     * 주어진 허용시간 안에 역정보를받아오지 못했을경우 타임아웃시킨다.
     */
    public void startTimeout(long timeout) {
        // Keeps a reference to the service for use in the timer task, which runs on the Timer's
        // own thread.
        NotificationService t = this;

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Ends the alarm first, then posts the id 20 notice and tells
                // PushNotificationReceive with "ACTION_ALARM_END_CLICK".
                t.endAlarmService();
                NotificationHelper.showNotification(
                        t.getApplicationContext(), 20, NotificationHelper.arriveEndChannelId, "도착알람", "현위치를 찾을 수 없어 도착알람을 종료합니다.", null);
                Intent intent = new Intent(t.getApplicationContext(), PushNotificationReceive.class);
                intent.setAction("ACTION_ALARM_END_CLICK");
                sendBroadcast(intent);
            }
        };

        CSLog.i(logTag, "timer start " + timeout);
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so a new one replaces it; this also drops
            // any timeout already pending.
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(task, timeout);
    }

    /**
     * 알람을 종료시킨다.
     */
    public final void endAlarmService() {

        // Tells local listeners with ARRIVE_ALARM_YN false that the alarm is over before the
        // service stops.
        Intent actionIntent = new Intent("action.location.receiver");
        actionIntent.putExtra("ARRIVE_ALARM_YN", false);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(actionIntent);
        // 앱 재기동시도
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(this.getPackageName()); // 앱 패키지 명
        // stopSelf leads to onDestroy, where the rest of the cleanup and the closing request
        // happen.
        stopSelf();
    }
}
