/*
 * Checks that pushes turn into the notifications, popups and stored notices the app shows. Each
 * check waits for the next posted notification and reads which activity its content intent opens.
 * setUp starts StandInServer and turns the push preference on. awaitNotification keeps the
 * notifications it has returned in seen, so each call yields only the one posted since the last;
 * within a test the calls must follow the order of the pushes. The complaint and login kinds come
 * from the app's own requests through api and RouteApiClient, the rest from push().
 */
package com.fenrorex.safety_keeper.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.fenrorex.safety_keeper.en.activity.NoticeActivityEn;
import com.fenrorex.safety_keeper.view.NotiAlarmShowActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.common.SharedPrefUtil;
import app.download.SubwayApi;
import app.helper.PrefUtils;
import app.history.SearchHistoryDb;
import app.route.RouteApiClient;
import standin.server.Push;
import standin.server.StandInServer;

/**
 * Each push CATEGORY reaches its notification, popup or stored notice; the push switches hold them back.
 * Kinds the stand-in server sends come through its own paths (complaint, reply, login); the others
 * through Push.send, the server's push format.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Application app;

    @Before
    public void setUp() {
        // The server is started before each test, and both preferences are set before any push
        // arrives. pushSwitchedOffShowsNothing overrides the first one.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // as the Korean first run (SplashFragment) leaves them
        PrefUtils.saveValue(app, "APP_ENV", "IS_PUSH_UPDATE", "Y");
        PrefUtils.saveValue(app, "APP_ENV", "USER_PHONE_NUM", "01012345678");
    }

    @Test
    public void complaintQuestionsOpenReplyPopupAndRepliesComeBack() throws Exception {
        // Category codes 100 and 200 are each sent as request 12000 for car 2101. Each must post a
        // question that opens PushMsgPopupActivity. The answer sent from there must come back as a
        // second notification that opens NotiAlarmShowActivity.
        for (String cate1 : new String[] {"100", "200"}) {
            api(12000, "userPhone", "01012345678", "trainC", "2101", "cate1Cd", cate1, "cate2Cd", "010", "lineNumCd", "2", "userSelectedCar", "0");
            Notification question = awaitNotification();
            assertEquals(PushMsgPopupActivity.class.getName(), target(question));
            // The popup is built from the intent saved in the question's PendingIntent, so it
            // starts with the extras that notification carried.
            PushMsgPopupActivity popup = Robolectric.buildActivity(PushMsgPopupActivity.class,
                    shadowOf(question.contentIntent).getSavedIntent()).setup().get();
            ((EditText) popup.findViewById(2131363041)).setText("3번째 칸입니다");
            popup.findViewById(2131363048).performClick();
            // The question is already in seen, so this call returns only the reply.
            Notification reply = awaitNotification();
            assertEquals("민원 처리 완료", reply.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(NotiAlarmShowActivity.class.getName(), target(reply));
        }
    }

    @Test
    public void emergencyNoticeOnEnglishLoginIsStoredAndShown() throws Exception {
        // The tables must exist before the login, because the notice that arrives is then checked
        // as a row of NOTI_ALARM_MST.
        new SearchHistoryDb(app).createTables(); // as the English launcher does
        Hashtable<String, Object> login = new Hashtable<>();
        login.put("userPhone", "01012345678");
        // nanoTime gives each run a token that no earlier registration shares.
        login.put("regId", "token-" + System.nanoTime());
        // The reply is ignored, and the test looks only at the notification and the stored row
        // that the login leads to.
        new RouteApiClient().requestApi(0, 1000, login, new RouteApiClient.ResultListener() {
            public void onResult(int code, int flag, Object obj) {
            }

            public void onError(int code, String msg) {
            }
        });
        Notification n = awaitNotification();
        assertEquals(NoticeActivityEn.class.getName(), target(n));
        Hashtable<String, String> where = new Hashtable<>();
        where.put("IDX2", "4");
        // The where table selects rows by column value, and exactly one match shows the notice was
        // stored once.
        assertEquals(1, new SearchHistoryDb(app).queryRows("NOTI_ALARM_MST", where, new Hashtable<String, String>()).size());
    }

    @Test
    public void noticesToAllOrToNearbyLinesAreShown() throws Exception {
        // Each row holds the category, the targeting key, its value and the activity the
        // notification must open.
        String[][] kinds = {{"USER_SNS", "PUSH_TARGET", "A", NotiAlarmShowActivity.class.getName()},
                {"HANDICAP_MSG", "LINE", "2", HandicapPushPopupActivity.class.getName()},
                {"MGR_GO_USER", "LINE", "2", NotiAlarmShowActivity.class.getName()}};
        for (String[] k : kinds) {
            push(new JSONObject().put("CATEGORY", k[0]).put("TITLE", k[0]).put("CONTENT", "안내").put(k[1], k[2]));
            assertEquals(k[3], target(awaitNotification()));
        }
        // ADMIN_MSG is checked on its own: it gets fine location and GPS, and both line messages
        // are sent before any fix exists.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        push(new JSONObject().put("CATEGORY", "ADMIN_MSG").put("TITLE", "9호선").put("CONTENT", "안내").put("USER_TARGET_LINE", "9"));
        push(new JSONObject().put("CATEGORY", "ADMIN_MSG").put("TITLE", "2호선").put("CONTENT", "안내").put("USER_TARGET_LINE", "2"));
        // Idling here lets the app take both pushes before a location is known.
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.565715);
        here.setLongitude(126.977088);
        shadowOf(lm).simulateLocation(here);
        Notification n = awaitNotification();
        assertEquals("2호선", n.extras.getString(Notification.EXTRA_TITLE));
        sleepIdle(1000);
        assertEquals(4, notifications().size());
    }

    @Test
    public void pushSwitchedOffShowsNothing() throws Exception {
        // Two switches are tried in turn: first IS_PUSH_UPDATE set to N, then IS_PUSH_UPDATE back
        // at Y but IS_PUSH_UPDATE_EN false. Neither push may post anything.
        PrefUtils.saveValue(app, "APP_ENV", "IS_PUSH_UPDATE", "N");
        push(new JSONObject().put("CATEGORY", "MGR_GO_USER").put("TITLE", "t").put("CONTENT", "c"));
        PrefUtils.saveValue(app, "APP_ENV", "IS_PUSH_UPDATE", "Y");
        // SharedPrefUtil is constructed with app before its static putValue is used, and the
        // instance is not kept.
        new SharedPrefUtil(app);
        SharedPrefUtil.putValue("IS_PUSH_UPDATE_EN", false);
        push(new JSONObject().put("CATEGORY", "MGR_GO_USER").put("TITLE", "t").put("CONTENT", "c"));
        // The half-second wait gives a late notification time to post before the count is taken.
        sleepIdle(500);
        assertEquals(0, notifications().size());
    }

    /**
     * Even indexes of kv are keys and odd ones their values, so an odd-length array throws
     * ArrayIndexOutOfBoundsException. The reply is ignored, and callers wait for its effect as a
     * notification.
     */
    void api(int code, String... kv) {
        Hashtable<String, String> p = new Hashtable<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        SubwayApi api = new SubwayApi();
        api.setListener(new SubwayApi.ResultListener() {
            public void onSuccess(int a, int b, Object o) {
            }

            public void onError(int a, String m) {
            }
        });
        api.requestApi(0, code, p);
    }

    void push(JSONObject message) {
        Push.send(StandInServer.api, message);
        // Idling the main looper after send runs what the app queued on it in response.
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    List<Notification> seen = new ArrayList<>();

    /** Waits for the next notification to be posted and returns it. */
    Notification awaitNotification() {
        // The loop polls up to 200 rounds of 25 ms plus a looper idle, about 5 s, until there are
        // more notifications than seen. Exactly one must be new, so two posted together also fail.
        for (int i = 0; i < 200 && notifications().size() <= seen.size(); i++) {
            sleepIdle(25);
        }
        List<Notification> all = new ArrayList<>(notifications());
        all.removeAll(seen);
        assertEquals(1, all.size());
        seen.add(all.get(0));
        return all.get(0);
    }

    static String target(Notification n) {
        assertNotNull(n.contentIntent);
        // The class name comes from the intent the content PendingIntent was created with, and the
        // check fails if the notification has no content intent.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    static void sleepIdle(long ms) {
        try {
            // The real sleep lets background threads move on, and idle() then runs whatever they
            // posted to the main looper.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
