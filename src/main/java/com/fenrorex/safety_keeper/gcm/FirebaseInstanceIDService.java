/*
 * Receives Firebase data messages, unwraps the nested payload into msgData and dispatches on its
 * CATEGORY field. Arrival categories post notifications, send broadcasts and stop the arrival
 * service. Question, facility and general categories post notifications that open the matching
 * popup or notice screen, and emergency notices are stored in the local notice table first.
 * Target-specific admin and SNS messages run through AlarmHelper before a notification is posted.
 * Every notification built by showNotification or requestAlarmData carries the whole payload as
 * the "MSG" extra, which the popup activities parse.
 */
package com.fenrorex.safety_keeper.gcm;

import app.transit.AppState;

import app.history.SearchHistoryDb;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.SharedPrefUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenrorex.safety_keeper.en.activity.NoticeActivityEn;
import com.fenrorex.safety_keeper.view.FindRouteResultActivity;
import com.fenrorex.safety_keeper.view.HandicapOnlyRouteActivity;
import com.fenrorex.safety_keeper.view.NotiAlarmShowActivity;
import com.fenrorex.safety_keeper.view.TrainInfoActivity;

import app.location2.IntentFactory;
import app.location2.NotificationHelper;

import alarm.AlarmHelper;

import app.helper.ArriveServiceUtil;
import app.helper.DataUtil;
import app.helper.PrefUtils;

import java.net.URLDecoder;
import java.util.Hashtable;

import org.json.JSONObject;

import utils.CSLog;

public class FirebaseInstanceIDService extends FirebaseMessagingService {
    /**
     * Payload of the message being handled. It is set by handleRemoteMessage and read
     * synchronously by showNotification, while requestAlarmData copies it into a local before
     * posting its work.
     */
    public JSONObject msgData = null;
    public static final String TAG = FirebaseInstanceIDService.class.getSimpleName();
    /**
     * Replaced each time the posted work in requestAlarmData runs on the main thread.
     */
    public AlarmHelper alarmHelper = null;

    @Override
    public void onDeletedMessages() {
        CSLog.e("Firebase", "onDeletedMessages : ");
        super.onDeletedMessages();
    }

    public FirebaseInstanceIDService() {
        CSLog.e("Firebase", "FirebaseInstanceIDService : ");
    }

    /**
     * 새로운 Token이 발급될 때 호출되는 메소드
     */
    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        CSLog.e("Firebase", "FirebaseInstanceIDService : "+newToken);
    }

    @Override
    public void onMessageSent(String msgId) {
        CSLog.e("Firebase", "onMessageSent : " + msgId);
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        CSLog.e("Firebase", "onSendError : " + msgId);
        super.onSendError(msgId, exception);
    }

    /**
     * Firebase 푸시 메시지를 수신했을 때 호출된다.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only messages with a non-empty data map are handled, so messages without data fields are
        // ignored here.
        if(message != null) {
            if(message.getData().size() > 0){
                handleRemoteMessage(message);
            }
        }
    }

    public final void handleRemoteMessage(RemoteMessage message) {
        try {
            RemoteMessage remoteMessage = message;
            // The data map's string form is URL-decoded and parsed as JSON, then its "msg" field
            // is URL-decoded again and parsed as the real payload; a failure at either step lands
            // in the catch, and the message is dropped.
            String sMsg = URLDecoder.decode(remoteMessage.getData().toString(), "UTF-8");
            sMsg = URLDecoder.decode(new JSONObject(sMsg).getString("msg"), "UTF-8");
            this.msgData = new JSONObject(sMsg);
            String pushYn = PrefUtils.getString(this, "APP_ENV", "IS_PUSH_UPDATE");
            CSLog.d("PUSH", pushYn + " ,  @@ FCM data 메시지가 왔습니다 :" + this.msgData + " , " + pushYn);
            new SharedPrefUtil(this);
            boolean pushAgree = SharedPrefUtil.getBoolean2("IS_PUSH_UPDATE_EN", true);

            // Nothing is shown if the stored IS_PUSH_UPDATE value is "N" or the IS_PUSH_UPDATE_EN
            // flag is false; an unset flag counts as on, as the English launcher stores it.
            if ("N".equals(pushYn) || !pushAgree) {
                return;
            }
            // A category that matches none of the branches below falls through, and nothing is
            // shown.
            String category = this.msgData.getString("CATEGORY");
            if (category == null) {
               return;
            } else if ("USER_ARRIVE".equals(category)) {
                // The message CONTENT is kept in the shared AppState.pendingUrl, which then serves
                // as the marker search text, the notification body and the broadcast extra.
                AppState.pendingUrl = this.msgData.getString("CONTENT");
                String title = this.msgData.getString("TITLE");
                // The content is searched for a marker that depends on the stored language. On a
                // match the shared counter is incremented and sent as text in a local
                // "ACTIION_TRANSFER" broadcast, so receivers must register that exact spelling;
                // starting from 0, the third matching message sends "3".
                String tRet = checkKoreanLanguage() ? "이번역은 환승" : "transfer";
                if(AppState.pendingUrl.contains(tRet)) {
                    AppState.retryCount++;
                    Intent intent = new Intent("ACTIION_TRANSFER");
                    intent.putExtra("transferCount", AppState.retryCount + "");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }

                // A fixed ID of 10 is passed here, unlike the time-based IDs used by
                // showNotification, and a tap opens the screen chosen by createContentIntent.
                NotificationHelper.showNotification(getApplicationContext(), 10, NotificationHelper.arriveAlarmChannelId, title, AppState.pendingUrl, createContentIntent());

                // This explicit broadcast to PushNotificationReceive carries the same content
                // under ARRIVE_MSG_KEY.
                Intent intent = new Intent(getApplicationContext(), PushNotificationReceive.class);
                intent.setAction("com.fenrorex.safety_keeper.ARRIVE_ALARM");
                intent.putExtra("ARRIVE_MSG_KEY", AppState.pendingUrl);
                sendBroadcast(intent);
            } else if ("USER_ARRIVE_END".equals(category)) { // 하차 알람 종료
                AppState.pendingUrl = msgData.getString("CONTENT");
                String title = msgData.getString("TITLE");
                // The end notice uses its own fixed ID of 20 and no tap intent.
                NotificationHelper.showNotification(getApplicationContext(), 20, NotificationHelper.arriveEndChannelId, title, AppState.pendingUrl, null);

                // onMessageReceived runs off the main thread, so the toast is posted to the main
                // looper rather than shown directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(checkKoreanLanguage()) {
                            Toast.makeText(getApplicationContext(), "목적지에 도착하여 알람 서비스를 종료합니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Arrive at your destination and end the alarm service.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The arrival service is stopped before the local "ACTION_ALARM_END_CLICK"
                // broadcast goes out to in-app listeners.
                ArriveServiceUtil.stopNotificationService(this);
                Intent intent = new Intent("ACTION_ALARM_END_CLICK");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            } else if ("MGR_USER_QUE".equals(category)) {
                // Both question categories open the same reply popup, which reads CATEGORY from
                // the MSG extra to choose its labels and its reply request.
                Intent intent = new Intent(this, PushMsgPopupActivity.class);
                showNotification(intent);
            } else if ("CC_QUE_MSG".equals(category)) {
                Intent intent = new Intent(this, PushMsgPopupActivity.class);
                showNotification(intent);
            } else if ("USER_SNS".equals(category)) {
                // A PUSH_TARGET of "A" notifies at once; any other value goes through
                // requestAlarmData, which does nothing for null or the text "null".
                String location = this.msgData.getString("PUSH_TARGET");
                if ("A".equals(location)) {
                    Intent intent = new Intent(this, NotiAlarmShowActivity.class);
                    showNotification(intent);
                } else {
                    requestAlarmData(location);
                }
            } else if ("ADMIN_MSG".equals(category)) {
                // Same split as USER_SNS, but keyed on USER_TARGET_LINE.
                String location = this.msgData.getString("USER_TARGET_LINE");
                if ("A".equals(location)) {
                    Intent intent = new Intent(this, NotiAlarmShowActivity.class);
                    showNotification(intent);
                } else {
                    requestAlarmData(location);
                }
            } else if ("HANDICAP_MSG".equals(category)) {
                Intent intent = new Intent(this, HandicapPushPopupActivity.class);
                showNotification(intent);
            } else if ("MGR_GO_USER".equals(category) || "MGR_COM_MSG".equals(category) || "CC_COM_MSG".equals(category)) {
                Intent intent = new Intent(this, NotiAlarmShowActivity.class);
                showNotification(intent);
            } else if ("ADMIN_EMERGENCY".equals(category)) { // 전체 푸쉬 NOTICE
                // The notice is written to NOTI_ALARM_MST as unread ("N") with category "005",
                // with IDX2 as the where-value, before a notification opening NoticeActivityEn is
                // posted.
                String idx = this.msgData.getString("IDX");
                String title = this.msgData.getString("TITLE");
                String content = this.msgData.getString("CONTENT");
                String date = this.msgData.getString("DATE");
                SearchHistoryDb db = new SearchHistoryDb(getApplicationContext());
                Hashtable<String, Object> updateInfo = new Hashtable<>();
                updateInfo.put("IDX2", idx);
                updateInfo.put("TITLE", title);
                updateInfo.put("CONTENT", content);
                updateInfo.put("DATE", date);
                updateInfo.put("IS_READ_YN", "N");
                updateInfo.put("CATEGORY", "005");
                Hashtable<String, String> whereInfo = new Hashtable<>();
                whereInfo.put("IDX2", idx);
                db.insertRow("NOTI_ALARM_MST", updateInfo, whereInfo);
                Intent intent = new Intent(this, NoticeActivityEn.class);
                showNotification(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void requestAlarmData(String location) {
        if ((location == null) || "null".equals(location)) { return; }
        final JSONObject data = msgData;
        // Construction and start of AlarmHelper happen on the main thread, and the captured data
        // keeps this message even if msgData is replaced before the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                alarmHelper = new AlarmHelper(getBaseContext());
                alarmHelper.setData(data);
                alarmHelper.start();
                alarmHelper.setCallback(new AlarmHelper.AlarmCallback() {
                    @Override
                    public void onResult(int msg, Object obj) {
                        JSONObject object = (JSONObject)obj;
                        // Only result code 0 leads to a notification, and any other code is
                        // ignored.
                        if(msg == 0) {
                            // Casting the millisecond clock to int keeps its low 32 bits and can
                            // be negative. The value serves as both the notification ID and the
                            // request code, so notifications posted in different milliseconds get
                            // separate entries.
                            int cCode = (int)System.currentTimeMillis();
                            try {
                                Intent intent = new Intent(getApplicationContext(), NotiAlarmShowActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("MSG", data.toString());
                                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), cCode, intent, PendingIntent.FLAG_IMMUTABLE);
                                // A missing or null TITLE falls back to getAlarmTitle, and CONTENT
                                // is required; both are XML-unescaped before display.
                                NotificationHelper.showNotification(getApplicationContext(), cCode, NotificationHelper.adminChannelId, DataUtil.unescapeXml(data.isNull("TITLE") ? getAlarmTitle(): data.getString("TITLE") ), DataUtil.unescapeXml(data.getString("CONTENT")), pendingIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

    }
    /**
     * Fallback title in the language chosen by checkKoreanLanguage.
     */
    public final String getAlarmTitle() {
        if(checkKoreanLanguage()) {
            return "알림";
        } else {
            return "Alarm";
        }
    }

    /**
     * Uses the same time-based ID scheme as requestAlarmData. Flags and the MSG extra are set on
     * the caller's intent, and any exception is printed, so no notification appears.
     */
    public final void showNotification(Intent intent) {
        int cCode = (int) System.currentTimeMillis();
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("MSG", msgData.toString());
            PendingIntent pendingIntent = PendingIntent.getActivity(this, cCode, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationHelper.showNotification(this, cCode, NotificationHelper.adminChannelId, DataUtil.unescapeXml(msgData.isNull("TITLE") ? getAlarmTitle(): msgData.getString("TITLE") ), DataUtil.unescapeXml(msgData.getString("CONTENT")), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the screen opened from an arrival notification. A stored IS_HANDICAP_MODE of "Y" opens
     * the route screen for that mode; otherwise a null AppState.configJson opens train info using
     * AppState.alertInfo, and any other case opens the route result. The fixed request code 500
     * with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras; any exception
     * returns null, which leaves the notification without a tap action.
     */
    public final PendingIntent createContentIntent() {
        try {
            String handicapYn = PrefUtils.getString(getApplicationContext(), "APP_ENV", "IS_HANDICAP_MODE");
            Intent intent;
            if ("Y".equals(handicapYn)) {
                intent = IntentFactory.getInstance().createIntent(getApplicationContext(), HandicapOnlyRouteActivity.class);
                intent.putExtra("type", "route");
            } else if (AppState.configJson == null) {
                intent = IntentFactory.getInstance().createIntent(getApplicationContext(), TrainInfoActivity.class);
                intent.putExtra("node", AppState.alertInfo.getDescription());
                intent.putExtra("stationName", AppState.alertInfo.getDisplayName());
            } else {
                intent = IntentFactory.getInstance().createIntent(getApplicationContext(), FindRouteResultActivity.class);
            }
            return PendingIntent.getActivity(getApplicationContext(), 500, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            return null;
        }
    }

    public final boolean checkKoreanLanguage() {
        boolean bRet = true;
        String lang = PrefUtils.getString(getApplicationContext(), "APP_ENV", "STR_LANGUAGE_EN");
        CSLog.d(TAG, "lang : " + lang);
        // A missing preference or "kr" means Korean, and any other value, such as "en", means
        // English.
        if(lang == null || lang.equals("kr")) {
            bRet = true;
        } else {
            bRet = false;
        }
        return bRet;
    }
}
