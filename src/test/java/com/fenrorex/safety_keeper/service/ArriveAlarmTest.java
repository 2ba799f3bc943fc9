/*
 * Follows the arrival alarms end to end. Each test polls StandInServer for car 2101's train until
 * the train is where the route should start, then builds the route and starts the alarm service as
 * the route screens would. It then waits for the service's notifications by id and title. The
 * server keeps its own clock: pace sets how many real milliseconds one server minute takes. The
 * tests run the clock fast or hold it nearly still between steps, and tearDown resets it for later
 * tests. en and api are blocking wrappers over the app's two API clients.
 */
package com.fenrorex.safety_keeper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrorex.safety_keeper.en.service.ArriveAlarmServiceEn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.common.AlarmServiceManager;
import app.download.SubwayApi;
import app.helper.ArriveServiceUtil;
import app.helper.PrefUtils;
import app.history.SubwayRepository;
import app.route.RouteApiClient;
import app.route.detail.RouteDetailFragment;
import app.train.model.StationInfo;
import app.transit.AppState;
import standin.server.Data;
import standin.server.Downloads;
import host.AppHost;
import standin.server.StandInServer;

/**
 * The arrival alarms from their start by the route screens. Korean: the car's beacon, the train (11200),
 * the alarm registered (1040), the server's arrival pushes shown, the alarm ended (1060). English: the
 * car's beacon, the train (1200) followed along the route until it stands at the destination.
 */
@RunWith(RobolectricTestRunner.class)
public class ArriveAlarmTest {

    /**
     * Set in setUp before each test.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // At 500 ms a server minute the train moves while the tests poll for it.
        pace(500);
        app = RuntimeEnvironment.getApplication();
        // what the first run leaves: metro.db, the push token, the push switch
        File db = app.getDatabasePath("metro.db");
        db.getParentFile().mkdirs();
        // metro.db is written from Downloads.metroDb, as the first-run download would leave it,
        // before any route or station lookup.
        Files.write(db.toPath(), Downloads.metroDb(StandInServer.api.d));
        PrefUtils.saveValue(app, "APP_ENV", "REG_ID", "token-" + System.nanoTime());
        PrefUtils.saveValue(app, "APP_ENV", "IS_PUSH_UPDATE", "Y");
        // Bluetooth LE, its permissions, background location and an enabled adapter are all in
        // place before any service starts, as on a phone where the user allowed them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The server's clock back at its own pace and time, as the other tests know it. */
    @After
    public void tearDown() {
        // Without this reset, a later test would start with whatever pace the last one left.
        System.clearProperty("standin.minute.ms");
        Data.shift = 0;
        Data.lastScale = 1;
    }

    @Test
    public void koreanAlarmFromRouteToArrival() throws Exception {
        // the route from the origin where the car's train waits to its terminal, as the route screen holds it
        JSONObject ttc = api(11200, "trainC", "2101").getJSONObject("ttcVO");
        // The loop polls 11200 up to 200 times until the train's station equals its origin. If
        // that never happens, the last reply is used as it is.
        for (int i = 0; i < 200 && !ttc.getString("stationCd").equals(ttc.getString("orgStnCd")); i++) {
            ttc = api(11200, "trainC", "2101").getJSONObject("ttcVO");
        }
        // The route runs from that station to the train's destination (request 14200), and its
        // routeVO is what the service is started with.
        JSONObject route = api(14200, "startStationCd", ttc.getString("stationCd"), "endStationCd", ttc.getString("dstStnCd"));
        JSONObject routeVO = route.getJSONObject("routeVO");
        // AppState is filled as the route screen leaves it; pendingUrl is a label holding the end
        // station's name.
        AppState.pendingUrl = "[도착지 설정 : " + routeVO.getString("endStationName") + "역]";
        AppState.pendingFlag = true;
        AppState.configJson = route;
        ArriveServiceUtil.startNotificationService(app, routeVO.toString());

        // startNotificationService only records the start request, so the test takes that intent
        // and builds the service from it with create() and startCommand().
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        // The car's beacon (major 2, minor 201) is advertised once, after the service is up.
        AppHost.carBeacon(2, 201);

        String regId = PrefUtils.getString(app, "APP_ENV", "REG_ID");
        // Notification 10 must appear first. By then the server must hold an alarm under this
        // device's REG_ID, and both notification 10 and the later notification 20 must name the
        // end station.
        Notification before = await(10, "하차 알림", false);
        assertTrue(StandInServer.api.alarms.containsKey(regId));
        assertTrue(before.extras.getString(Notification.EXTRA_TEXT).contains(routeVO.getString("endStationName")));
        Notification end = await(20, "하차 알림", false);
        assertTrue(end.extras.getString(Notification.EXTRA_TEXT).contains(routeVO.getString("endStationName")));

        // Once the arrival is shown the service must already have been stopped. destroy() runs its
        // teardown, and the server's alarm entry must disappear within 100 rounds of 20 ms.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        for (int i = 0; i < 100 && StandInServer.api.alarms.containsKey(regId); i++) {
            idle(20);
        }
        assertFalse(StandInServer.api.alarms.containsKey(regId));
    }

    @Test
    public void englishAlarmFromRouteToArrival() throws Exception {
        // the car's train at City Hall going down to Sindang, the line's end; the clock stands still while the alarm starts
        JSONObject ttc = api(11200, "trainC", "2101").getJSONObject("ttcVO");
        // The loop polls up to 400 times until the train is at 0201 with dir 2. The near-still
        // pace that follows keeps it there while the alarm starts.
        for (int i = 0; i < 400 && !(ttc.getString("stationCd").equals("0201") && ttc.getInt("dir") == 2); i++) {
            ttc = api(11200, "trainC", "2101").getJSONObject("ttcVO");
        }
        pace(1000000000);
        String dest = "0206";
        // as MainActivityEn does with a searched route (notifyResult 2222): the service, then the route panel
        StationInfo.getInstance().stopList = new SubwayRepository(app).getAllStations();
        JSONObject route = en(4200, "startStationCd", ttc.getString("stationCd"), "endStationCd", dest);
        // json is set on AlarmServiceManager before startAlarmService is called.
        AlarmServiceManager.getInstance().json = route;
        AlarmServiceManager.startAlarmService(app);
        RouteDetailFragment panel = new RouteDetailFragment();
        panel.setRouteInfo(route);
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the route panel to a bare AppCompatActivity synchronously, so it is
        // in place before the service is built.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ArriveAlarmServiceEn.class.getName(), started.getComponent().getClassName());
        ServiceController<ArriveAlarmServiceEn> service = Robolectric.buildService(ArriveAlarmServiceEn.class, started).create().startCommand(0, 1);
        String destName = route.getJSONObject("routeVO").getString("endStationName");
        // The first notification 10 must carry "(승차)". The car beacon is re-advertised every 20
        // polling rounds during the wait.
        assertTrue(text(await(10, destName + " station arrival notification", true)).contains("(승차)"));

        // the ride: the clock runs until the train stands at the destination
        pace(1000);
        for (int i = 0; i < 1000 && !(dest.equals(ttc.getString("startStnCd")) && ttc.getInt("sts") == 2); i++) {
            ttc = en(1200, "trainC", "2101").getJSONObject("ttcVO");
        }
        pace(1000000000);
        assertTrue(text(await(20, "Arrive Alarm", true)).contains("You have arrived"));
        // isStoppedBySelf shows the service ended itself and was not stopped from outside.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** The stand-in server's clock from now on: one minute in this many ms. */
    static void pace(long minuteMs) {
        // The value is in milliseconds per server minute: 500 runs 120 server minutes per real
        // minute, and 1000000000 takes about 11.6 days per server minute. Data.now() is called
        // right after the property is set.
        System.setProperty("standin.minute.ms", String.valueOf(minuteMs));
        Data.now();
    }

    static String text(Notification n) {
        return n.extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * This wrapper goes through RouteApiClient with Object values, for the English codes 1200 and
     * 4200. The reply or error is put on a one-slot queue. The loop idles the looper and polls 25
     * ms at a time, up to 200 times, and returns null if nothing came. An error arrives as a
     * String, so the cast then throws ClassCastException.
     */
    JSONObject en(int code, String... kv) throws Exception {
        Hashtable<String, Object> p = new Hashtable<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        final BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);
        new RouteApiClient().requestApi(0, code, p, new RouteApiClient.ResultListener() {
            public void onResult(int a, int b, Object o) {
                result.add(o);
            }

            public void onError(int a, String m) {
                result.add(m);
            }
        });
        Object o = null;
        for (int i = 0; i < 200 && o == null; i++) {
            idle(0);
            o = result.poll(25, TimeUnit.MILLISECONDS);
        }
        return (JSONObject) o;
    }

    /**
     * This wrapper works like en but goes through SubwayApi with String values.
     */
    JSONObject api(int code, String... kv) throws Exception {
        Hashtable<String, String> p = new Hashtable<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        final BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);
        SubwayApi api = new SubwayApi();
        api.setListener(new SubwayApi.ResultListener() {
            public void onSuccess(int a, int b, Object o) {
                result.add(o);
            }

            public void onError(int a, String m) {
                result.add(m);
            }
        });
        api.requestApi(0, code, p);
        Object o = null;
        for (int i = 0; i < 200 && o == null; i++) {
            idle(0);
            o = result.poll(25, TimeUnit.MILLISECONDS);
        }
        return (JSONObject) o;
    }

    org.robolectric.shadows.ShadowNotificationManager manager() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Runs the app until a notification with this id and title is posted; the car's beacon stays in range if asked. */
    Notification await(int id, String title, boolean beacon) {
        // The loop runs up to 800 rounds of 25 ms plus a looper idle. With beacon set, the car
        // beacon is re-advertised on round 0 and every 20th round after.
        for (int i = 0; i < 800 && !title(id).equals(title); i++) {
            if (beacon && i % 20 == 0) {
                AppHost.carBeacon(2, 201);
            }
            idle(25);
        }
        assertEquals("notification " + id, title, title(id));
        return manager().getNotification(id);
    }

    String title(int id) {
        Notification n = manager().getNotification(id);
        // A notification not yet posted reads as an empty title, which keeps the loop in await
        // going.
        return n == null ? "" : n.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * The sleep lets background threads and the server clock move; with 0 it only drains the main
     * looper.
     */
    static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
