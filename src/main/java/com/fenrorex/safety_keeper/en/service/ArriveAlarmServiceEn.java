/*
 * Runs a started foreground service that turns BLE beacon sightings into subway arrival alerts for
 * a planned route. Each scan result is looked up in the local beacon table to get a train code.
 * The train's live position is then requested from the route API and matched against the route
 * entries held in AlarmServiceManager to choose which notification to post. Service fields hold a
 * miss counter and once-only alert flags, both reset on every start. A timer stops the service if
 * no on-route match arrives within the timeout, and onDestroy clears the shared state and
 * broadcasts ACTION_ALARM_END.
 */
package com.fenrorex.safety_keeper.en.service;

import app.train.model.RouteDetail;
import app.train.model.VoiceEntry;

import app.location2.NotificationHelper;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import app.common.AlarmServiceManager;

import app.route.RouteApiClient;

import app.history.SubwayRepository;

import app.location.AppLauncher;

import app.beacon2.BeaconScanResult;
import app.beacon2.BleScanner;

import app.beacon2.BeaconCallback;

import com.fenrorex.safety_keeper.en.activity.ArriveAlarmNotiActivity;
import com.fenrorex.safety_keeper.en.activity.MainActivityEn;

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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ArriveAlarmServiceEn extends Service {
    public final String tag = getClass().getSimpleName();

    public RouteApiClient trainApi;
    public BleScanner beaconScanner;
    public SubwayRepository localDb;
    /**
     * Maps a fixed slot to the alert tag already sent: slot 0 for 곧도착, 1 for 전역, 2 for 전전역, 3 for
     * 환승 and 4 for 승차. Checks use containsValue on the tag, so each kind fires at most once until
     * onStartCommand replaces the map.
     */
    public HashMap<Integer, String> alarmSent;
    /**
     * Counts scan results that missed the route. Reaching 10 triggers the off-route alert in the
     * listener, and any on-route match resets it to 0.
     */
    public int offRouteCount = 0;

    public long lastUpdateTime = 0L;
    /**
     * Cancelled and replaced on each start and each on-route match, because a cancelled Timer
     * cannot schedule another task.
     */
    public Timer timer = new Timer();
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, so the service stops itself 30 minutes after the last start
     * or on-route match.
     */
    public long timeoutMillis = 1000 * 60 * 30; //알람 종료시키 위해 대기시간

    /**
     * Handles each scan result. A null result or an unknown beacon counts as a miss, and a known
     * beacon starts the train position request that drives the alerts. The off-route threshold is
     * checked at the end of every call, whichever branch ran.
     */
    public BeaconCallback beaconListener = new BeaconCallback() {
        @Override
        public void onBeaconResult(BeaconScanResult bleInfo) {
            if (bleInfo == null) {
                // A null result means no usable beacon was seen in this scan period.
                incrementOffRouteCount(ArriveAlarmServiceEn.this);
            } else {
                Hashtable<String, String> beaconData = new Hashtable<>();
                beaconData.put("MAJOR", String.valueOf(bleInfo.getMajor()));
                beaconData.put("MINOR", String.valueOf(bleInfo.getMinor()));
                // Looks the beacon up by its major/minor pair, and only the first matching row's
                // train_c is used.
                LinkedList<LinkedHashMap<String, Object>> rowset = getLocalDb(ArriveAlarmServiceEn.this).queryTable("METRO_BEACON_DATA", beaconData, null);
                CSLog.d(getTag(ArriveAlarmServiceEn.this), "rowset :: " + rowset);
                if (rowset.size() > 0) {
                    LinkedHashMap<String, Object> row = rowset.get(0);
                    String trainC = String.valueOf(row.get("train_c"));

                    Hashtable<String, String> parmTrain = new Hashtable<>();
                    parmTrain.put("trainC", trainC);

                    // A fresh client replaces the field on every beacon result before the request
                    // is sent.
                    setTrainApi(ArriveAlarmServiceEn.this, new RouteApiClient());
                    getTrainApi(ArriveAlarmServiceEn.this).requestApi(0, 1200, parmTrain, new RouteApiClient.ResultListener() {
                        @Override
                        public void onResult(int what, int requestCode, Object data) {
                            JSONObject body = null;
                            try {
                                // These casts throw ClassCastException if the response has an
                                // unexpected shape. That exception lands in the generic catch
                                // below, which posts an error notification and stops the service.
                                body = (JSONObject) data;
                                boolean isValid = (boolean) body.get("isValid");
                                if (isValid) {
                                    if (!body.isNull("ttcVO")) {
                                        JSONObject jsonInfo = (JSONObject) body.get("ttcVO");
                                        final VoiceEntry ttv = new VoiceEntry();
                                        ttv.trainYear = jsonInfo.get("trainY").toString();
                                        ttv.trainPlan = jsonInfo.get("trainP").toString();
                                        ttv.trainCode = jsonInfo.get("trainC").toString();
                                        ttv.status = (int) jsonInfo.get("sts");
                                        ttv.direction = (int) jsonInfo.get("dir");
                                        ttv.orgStnCd = jsonInfo.get("orgStnCd").toString();
                                        ttv.orgStnNm = jsonInfo.get("orgStnNm").toString();
                                        ttv.dstStnCd = jsonInfo.get("dstStnCd").toString();
                                        ttv.dstStnNm = jsonInfo.get("dstStnNm").toString();
                                        ttv.line = jsonInfo.get("line").toString();
                                        ttv.frontGbn = jsonInfo.get("frontGbn").toString();
                                        ttv.startStationCode = jsonInfo.get("startStnCd").toString();
                                        ttv.startStationName = jsonInfo.get("startStnNm").toString();
                                        ttv.endStationCode = jsonInfo.get("endStnCd").toString();
                                        ttv.endStationName = jsonInfo.get("endStnNm").toString();
                                        ttv.stationName = jsonInfo.get("stationNm").toString();
                                        // The two optional fields fall back: confusion to an empty
                                        // string, confusions to null.
                                        ttv.confusion = jsonInfo.isNull("confusion") ? "" : jsonInfo.get("confusion").toString();
                                        ttv.confusions = jsonInfo.isNull("confusions") ? null : (JSONArray) jsonInfo.get("confusions");
                                        // The current station defaults to the start fields. With
                                        // status 1 it is taken from the end fields instead, and
                                        // that choice decides which route entry can match below.
                                        ttv.stationCode = ttv.startStationCode;
                                        ttv.stationName = ttv.startStationName;
                                        if (ttv.status == 1) {
                                            ttv.stationCode = ttv.endStationCode;
                                            ttv.stationName = ttv.endStationName;
                                        }
                                        // Converts the station name through the local database
                                        // before it is broadcast, logged or shown in a message.
                                        ttv.stationName = getLocalDb(ArriveAlarmServiceEn.this).translateStationName(ttv.stationName);
                                        //현재 이동정보 정상
                                        AlarmServiceManager.getInstance().info = ttv;
                                        Intent inte = new Intent("ACTION_ARRIVE_ALARM_EN");
                                        // setAction replaces the action passed to the constructor,
                                        // so local receivers see ACTION_LOCATION_UPDATE with the
                                        // parsed entry under ttvVo.
                                        inte.setAction("ACTION_LOCATION_UPDATE");
                                        inte.putExtra("ttvVo", ttv);

                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(inte);

                                        ArrayList<RouteDetail> entries = AlarmServiceManager.getInstance().entries;
                                        CSLog.d("TAG", "열차: " + ttv.stationName + " ,sts " + ttv.status + " ,dir " + ttv.direction + " , " + ttv.stationCode);
                                        // The last route entry marks the destination, and its
                                        // start code and name become the target. An empty list
                                        // makes get(-1) throw, which the generic catch turns into
                                        // an error notification and stopSelf.
                                        String startStationCode = entries.get(entries.size() - 1).startStationCode;
                                        String endStationName = entries.get(entries.size() - 1).startStationName;
                                        String title = endStationName + " station arrival notification";
                                        boolean transferState = false;
                                        boolean arriveState = false;
                                        int curIndex = 0;
                                        // Finds the first entry whose start station and direction
                                        // both match the train. curIndex ends as the 1-based
                                        // position of the last entry checked.
                                        for (int i = 0; i < entries.size(); i++) {
                                            RouteDetail curDetail = entries.get(i);
                                            curIndex = i + 1;
                                            CSLog.d(getTag(ArriveAlarmServiceEn.this), curDetail + " \n " + ttv);
                                            // A route dir of "DOWN" maps to 2 and anything else to
                                            // 1, to compare with the numeric dir from the API.
                                            int dir = "DOWN".equals(curDetail.dir) ? 2 : 1;
                                            if (ttv.stationCode.equals(curDetail.startStationCode) && dir == ttv.direction) {
                                                arriveState = true;
                                                if (curDetail.pathType.equals("tpath") || curDetail.pathType.equals("vpath")) {
                                                    transferState = true;
                                                }
                                                break;
                                            }
                                        }
                                        // Stops still to come. With 5 entries and a match at i =
                                        // 2, curIndex is 3 and the count is 2. Without a match the
                                        // count is 0, but it is not used.
                                        int comeLeftStCount = entries.size() - curIndex;
                                        if (arriveState) {
                                            // An on-route match restarts the 30-minute timeout and
                                            // clears the miss counter, so only consecutive misses
                                            // reach the off-route threshold.
                                            cancelTimer();
                                            scheduleTimeout(timeoutMillis);
                                            setOffRouteCount(ArriveAlarmServiceEn.this, 0);

                                            // At the destination, status 1 posts the arrive-soon
                                            // alert once and status 2 ends the alarm through
                                            // stopAlarmWithMessage. Either way the method returns
                                            // before any progress alert.
                                            if (ttv.stationCode.equals(startStationCode)) {
                                                if (ttv.status == 1) {
                                                    if (!getAlarmSent(ArriveAlarmServiceEn.this).containsValue("곧도착")) {
                                                        String msg = "Arrive at " + endStationName + " station soon. (곧도착)";
                                                        NotificationHelper.showNotification(getApplicationContext(), 10, NotificationHelper.arriveAlarmChannelId, title, msg, getArrivePendingIntent(ArriveAlarmServiceEn.this));
                                                        getAlarmSent(ArriveAlarmServiceEn.this).put(0, "곧도착");
                                                    }
                                                } else if (ttv.status == 2) {
                                                    stopAlarmWithMessage(endStationName + " You have arrived at the station. turn off the alarm. (도착)");
                                                }
                                                return;
                                            }
                                            // Progress alerts use the update channel, except the
                                            // first time one or two stops remain, which switches
                                            // to the alarm channel.
                                            String chId = NotificationHelper.arriveUpdateChannelId;
                                            if (comeLeftStCount == 1) {
                                                if (!getAlarmSent(ArriveAlarmServiceEn.this).containsValue("전역")) {
                                                    chId = NotificationHelper.arriveAlarmChannelId;
                                                    // These flags are recorded even when the transfer
                                                    // branch below returns before any progress alert is
                                                    // posted.
                                                    getAlarmSent(ArriveAlarmServiceEn.this).put(1, "전역");
                                                }
                                            } else if (comeLeftStCount == 2) {
                                                if (!getAlarmSent(ArriveAlarmServiceEn.this).containsValue("전전역")) {
                                                    chId = NotificationHelper.arriveAlarmChannelId;
                                                    getAlarmSent(ArriveAlarmServiceEn.this).put(2, "전전역");
                                                }
                                            }

                                            //환승역
                                            if (transferState) {
                                                // A matched transfer entry (pathType tpath or vpath)
                                                // gets one alert. Later matches on transfer entries
                                                // post nothing and return before the progress
                                                // message.
                                                if (!getAlarmSent(ArriveAlarmServiceEn.this).containsValue("환승")) {
                                                    String msg = "We will arrive at the transfer " + ttv.stationName + " station soon. please change trains. (환승)";
                                                    NotificationHelper.showNotification(getApplicationContext(), 10, NotificationHelper.arriveAlarmChannelId, title, msg, getArrivePendingIntent(ArriveAlarmServiceEn.this));
                                                    getAlarmSent(ArriveAlarmServiceEn.this).put(3, "환승");
                                                }
                                                return;
                                            }

                                            String msg = "";
                                            // The first on-route progress alert is tagged 승차 and
                                            // always uses the alarm channel. Later ones are tagged
                                            // 이동중 and keep the channel chosen above.
                                            if (!getAlarmSent(ArriveAlarmServiceEn.this).containsValue("승차")) {
                                                chId = NotificationHelper.arriveAlarmChannelId;
                                                msg = "It is " + ttv.stationName + " Station " + comeLeftStCount + " stop ago. (승차)";
                                                getAlarmSent(ArriveAlarmServiceEn.this).put(4, "승차");
                                            } else {
                                                msg = "It is " + ttv.stationName + " Station " + comeLeftStCount + " stop ago. (이동중)";
                                            }
                                            // Id 10 is the same id passed to startForeground.
                                            NotificationHelper.showNotification(getApplicationContext(), 10, chId, title, msg, getArrivePendingIntent(ArriveAlarmServiceEn.this));
                                        } else {
                                            //경로이탈
                                            incrementOffRouteCount(ArriveAlarmServiceEn.this);
                                        }
                                    } else {
                                        CSLog.i(getTag(ArriveAlarmServiceEn.this), "no data ttvVo");
                                        //예외상황
                                    }
                                } else {
                                    //없는 열차
                                    CSLog.e(getTag(ArriveAlarmServiceEn.this), "Train ErrorTrain Error???");
                                }
                            } catch (JSONException e) {
                                // A JSON error posts notification id 20, which opens the main
                                // screen with offPath, and then stops the service. Stopping runs
                                // onDestroy.
                                CSLog.e(getTag(ArriveAlarmServiceEn.this), "json parse error [train 407] >> " + body);
                                CSLog.e(getTag(ArriveAlarmServiceEn.this), "json parse error [train 407] >> " + e.toString());
                                NotificationHelper.showNotification(getApplicationContext(), 20, NotificationHelper.arriveAlarmChannelId, "에러J", "An error has occurred. Stop notification of arrival.(에러J)", getMainPendingIntent(ArriveAlarmServiceEn.this));
                                stopSelf();
                            } catch (Exception e) {
                                CSLog.e(getTag(ArriveAlarmServiceEn.this), "error [train 1083] >> " + body);
                                CSLog.e(getTag(ArriveAlarmServiceEn.this), "error [train 1083] >> " + e.toString());
                                e.printStackTrace();
                                NotificationHelper.showNotification(getApplicationContext(), 20, NotificationHelper.arriveAlarmChannelId, "에러", "An error has occurred. Stop notification of arrival.(에러)", getMainPendingIntent(ArriveAlarmServiceEn.this));
                                stopSelf();
                            }
                        }
                        @Override
                        public void onError(int what, String msg) {
                            // Request errors are only logged, so the miss counter and the timeout
                            // are left as they were.
                            CSLog.e(getTag(ArriveAlarmServiceEn.this), "what : " + what + " , " + msg);
                        }
                    });
                } else {
                    // A beacon missing from the local table counts as a miss, like a null result.
                    incrementOffRouteCount(ArriveAlarmServiceEn.this);
                }
            }
            // Ten misses post the off-route alert, stop scanning, broadcast
            // ACTION_ARRIVE_ALARM_OFF_ROUTE with empty codes and reset the counter. The service
            // itself keeps running until the timeout fires or something else stops it.
            if (getOffRouteCount(ArriveAlarmServiceEn.this) >= 10) {
                String msg = "You have deviated from the route. (경로이탈)";
                NotificationHelper.showNotification(getApplicationContext(), 10, NotificationHelper.arriveAlarmChannelId, "Off route", msg, getMainPendingIntent(ArriveAlarmServiceEn.this));
                getBeaconScanner(ArriveAlarmServiceEn.this).stopScanAndTimers();

                Intent senderIntent = new Intent("ACTION_ARRIVE_ALARM_EN");
                senderIntent.setAction("ACTION_ARRIVE_ALARM_OFF_ROUTE");
                senderIntent.putExtra("endStationCode", "");
                senderIntent.putExtra("wayStationCode", "");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(senderIntent);
                setOffRouteCount(ArriveAlarmServiceEn.this, 0);
            }
        }

        @Override
        public void onStatus(int what, String msg) {
            getTag(ArriveAlarmServiceEn.this);
        }
    };

    public ArriveAlarmServiceEn() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Clears the shared AlarmServiceManager fields so no stale route text or position outlives
        // the alarm. It also cancels the timeout, stops scanning if a scanner exists, and
        // broadcasts ACTION_ALARM_END.
        CSLog.i(tag, "도착알람 서비스 종료");
        cancelTimer();
        AlarmServiceManager.getInstance().json = null;
        AlarmServiceManager.getInstance().text = null;
        AlarmServiceManager.getInstance().info = null;
        offRouteCount = 0;
        if (beaconScanner != null) {
            beaconScanner.stopScanAndTimers();
        }

        Intent senderIntent = new Intent("ACTION_ARRIVE_ALARM_EN");
        senderIntent.setAction("ACTION_ALARM_END");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(senderIntent);

        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        mActivityManager.restartPackage(getPackageName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CSLog.d("TAG", "서비스 실행 :: " + " , " + flags + " , " + startId);
        //비콘스캔 시작
        if (beaconScanner != null) {
            beaconScanner.stopScanAndTimers();
        }
        beaconScanner = new BleScanner(this, beaconListener);
        // Sets the period between scan results delivered to beaconListener.
        beaconScanner.setScanPeriod(5000); //비콘 업데이트 정보 변경 받는 주기
        beaconScanner.setBackgroundMode(true); //항상 백그라운드 모드로
        beaconScanner.startScan(0L);

        trainApi = new RouteApiClient();
        localDb = new SubwayRepository(this);
        // Resetting the map and the counter makes every alert kind available again for the new
        // trip.
        alarmSent = new HashMap<>();
        offRouteCount = 0;

        //백그라운드 실행 유지를 위한 Notification 등록
        String chId = NotificationHelper.arriveAlarmChannelId;
        String content = "Searching current location";
        String titleText = "Arrive Alarm";
        Notification noti = NotificationHelper.createNotificationBuilder(ArriveAlarmServiceEn.this, chId, titleText, content, createArriveAlarmPendingIntent()).build();
        // Notification id 10 keeps the service in the foreground. The listener posts its progress
        // alerts with the same id.
        startForeground(10, noti);
        // The field Timer may be live from construction or an earlier start, so it is cancelled
        // before the new timeout is scheduled.
        cancelTimer();
        scheduleTimeout(timeoutMillis);

        Intent senderIntent = new Intent("ACTION_ARRIVE_ALARM_EN");
        senderIntent.setAction("ACTION_ARRIVE_ALARM_EN");
        LocalBroadcastManager.getInstance(ArriveAlarmServiceEn.this).sendBroadcast(senderIntent);

        // START_REDELIVER_INTENT makes the system restart the service with the last delivered
        // intent if its process is killed.
        return START_REDELIVER_INTENT;
    }

    /**
     * Shows the message both as a toast and as a notification (id 20, no tap action) on the end
     * channel. It then calls stopSelf, which leads to onDestroy.
     */
    public final void stopAlarmWithMessage(String msg) {
        showToast(msg);
        NotificationHelper.showNotification(getApplicationContext(), 20, NotificationHelper.arriveEndChannelId, "Arrive Alarm", msg, null);
        stopSelf();
    }

    /**
     * Opens MainActivityEn with offPath set. Both pending intents use request code 0, but they
     * target different activities, so neither replaces the other.
     */
    public final PendingIntent createMainPendingIntent() {
        Intent senderIntent = AppLauncher.getInstance().createClassIntent(getApplicationContext(), MainActivityEn.class);
        senderIntent.putExtra("offPath", true);
        return PendingIntent.getActivity(getApplicationContext(), 0, senderIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    public final PendingIntent createArriveAlarmPendingIntent() {
        Intent senderIntent = AppLauncher.getInstance().createClassIntent(getApplicationContext(), ArriveAlarmNotiActivity.class);
        return PendingIntent.getActivity(getApplicationContext(), 0, senderIntent, PendingIntent.FLAG_IMMUTABLE);
    }
    /**
     * Setting the field to null makes repeated calls harmless.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Always creates a new Timer. Callers run cancelTimer first so that only one timeout task is
     * pending.
     */
    public final void scheduleTimeout(final long delay) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread. It stops the service and then posts a timeout notice
                // with id 20 on the end channel.
                stopSelf();
                String msg = "Current location not found End arrival notification.";
                NotificationHelper.showNotification(getApplicationContext(), 20, NotificationHelper.arriveEndChannelId, "Arrive Alarm", msg, null);
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, delay);
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static accessors let the anonymous listener and its nested API callback reach this
     * instance's fields through ArriveAlarmServiceEn.this.
     */
    public static int getOffRouteCount(ArriveAlarmServiceEn context) {
        return context.offRouteCount;
    }

    public static int setOffRouteCount(ArriveAlarmServiceEn context, int count) {
        return context.offRouteCount = count;
    }

    /**
     * Post-increment, so it returns the count before adding one.
     */
    public static int incrementOffRouteCount(ArriveAlarmServiceEn context) {
        return context.offRouteCount++;
    }

    public static SubwayRepository getLocalDb(ArriveAlarmServiceEn context) {
        return context.localDb;
    }

    public static PendingIntent getMainPendingIntent(ArriveAlarmServiceEn context) {
        return context.createMainPendingIntent();
    }

    public static BleScanner getBeaconScanner(ArriveAlarmServiceEn context) {
        return context.beaconScanner;
    }

    public static String getTag(ArriveAlarmServiceEn context) {
        return context.tag;
    }

    public static RouteApiClient getTrainApi(ArriveAlarmServiceEn context) {
        return context.trainApi;
    }

    public static RouteApiClient setTrainApi(ArriveAlarmServiceEn context, RouteApiClient api) {
        return context.trainApi = api;
    }

    /**
     * Cancels the pending timeout without scheduling a new one.
     */
    public static void stopTimeoutTimer(ArriveAlarmServiceEn context) {
        context.cancelTimer();
    }

    public static long getTimeoutMillis(ArriveAlarmServiceEn context) {
        return context.timeoutMillis;
    }

    /**
     * Does not cancel first, so callers pair it with stopTimeoutTimer.
     */
    public static void restartTimeout(ArriveAlarmServiceEn context, long delay) {
        context.scheduleTimeout(delay);
    }

    public static HashMap<Integer, String> getAlarmSent(ArriveAlarmServiceEn context) {
        return context.alarmSent;
    }

    public static PendingIntent getArrivePendingIntent(ArriveAlarmServiceEn context) {
        return context.createArriveAlarmPendingIntent();
    }

    /**
     * Same path as a status 2 arrival: toast, end notification, stopSelf.
     */
    public static void finishAlarm(ArriveAlarmServiceEn context, String msg) {
        context.stopAlarmWithMessage(msg);
    }
}
