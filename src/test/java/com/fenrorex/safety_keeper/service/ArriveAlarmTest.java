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
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.download.SubwayApi;
import app.helper.ArriveServiceUtil;
import app.helper.PrefUtils;
import app.transit.AppState;
import standin.server.Downloads;
import standin.server.StandInServer;

/**
 * The arrival alarm from its start by the route screen: the car's beacon, the train (11200), the alarm
 * registered (1040), the server's arrival pushes shown, the alarm ended (1060).
 */
@RunWith(RobolectricTestRunner.class)
public class ArriveAlarmTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        System.setProperty("standin.minute.ms", "500");
        app = RuntimeEnvironment.getApplication();
        // what the first run leaves: metro.db, the push token, the push switch
        File db = app.getDatabasePath("metro.db");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), Downloads.metroDb(StandInServer.api.d));
        PrefUtils.saveValue(app, "APP_ENV", "REG_ID", "token-" + System.nanoTime());
        PrefUtils.saveValue(app, "APP_ENV", "IS_PUSH_UPDATE", "Y");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.minute.ms");
    }

    @Test
    public void koreanAlarmFromRouteToArrival() throws Exception {
        // the route from the origin where the car's train waits to its terminal, as the route screen holds it
        JSONObject ttc = api(11200, "trainC", "2101").getJSONObject("ttcVO");
        for (int i = 0; i < 200 && !ttc.getString("stationCd").equals(ttc.getString("orgStnCd")); i++) {
            ttc = api(11200, "trainC", "2101").getJSONObject("ttcVO");
        }
        JSONObject route = api(14200, "startStationCd", ttc.getString("stationCd"), "endStationCd", ttc.getString("dstStnCd"));
        JSONObject routeVO = route.getJSONObject("routeVO");
        AppState.pendingUrl = "[도착지 설정 : " + routeVO.getString("endStationName") + "역]";
        AppState.pendingFlag = true;
        AppState.configJson = route;
        ArriveServiceUtil.startNotificationService(app, routeVO.toString());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        beacon(2, 201);

        String regId = PrefUtils.getString(app, "APP_ENV", "REG_ID");
        Notification before = await(10, "하차 알림");
        assertTrue(StandInServer.api.alarms.containsKey(regId));
        assertTrue(before.extras.getString(Notification.EXTRA_TEXT).contains(routeVO.getString("endStationName")));
        Notification end = await(20, "하차 알림");
        assertTrue(end.extras.getString(Notification.EXTRA_TEXT).contains(routeVO.getString("endStationName")));

        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        for (int i = 0; i < 100 && StandInServer.api.alarms.containsKey(regId); i++) {
            idle(20);
        }
        assertFalse(StandInServer.api.alarms.containsKey(regId));
    }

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

    /** A train car's iBeacon (manufacturer data 0x004C: 02 15, UUID, major, minor, tx) seen by the scan. */
    static void beacon(int major, int minor) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String uuid = "c276ea6f7de8444a99047ead820de7d9";
        byte[] rec = new byte[30];
        rec[0] = 0x02; rec[1] = 0x01; rec[2] = 0x06;
        rec[3] = 0x1A; rec[4] = (byte) 0xFF; rec[5] = 0x4C; rec[6] = 0x00; rec[7] = 0x02; rec[8] = 0x15;
        for (int i = 0; i < 16; i++) {
            rec[9 + i] = (byte) Integer.parseInt(uuid.substring(i * 2, i * 2 + 2), 16);
        }
        rec[25] = (byte) (major >> 8); rec[26] = (byte) major;
        rec[27] = (byte) (minor >> 8); rec[28] = (byte) minor;
        rec[29] = (byte) -59;
        ScanResult r = new ScanResult(adapter.getRemoteDevice("D0:39:72:00:21:01"), ScanRecord.parseFromBytes(rec), -60, 0L);
        ShadowBluetoothLeScanner le = shadowOf(adapter.getBluetoothLeScanner());
        assertFalse(le.getActiveScans().isEmpty());
        for (ShadowBluetoothLeScanner.ScanParams scan : le.getActiveScans()) {
            for (ScanFilter filter : scan.scanFilters()) {
                if (filter.matches(r)) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
                    break;
                }
            }
        }
    }

    org.robolectric.shadows.ShadowNotificationManager manager() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Runs the app until a notification with this id and title is posted. */
    Notification await(int id, String title) {
        for (int i = 0; i < 800 && !title(id).equals(title); i++) {
            idle(25);
        }
        assertEquals("notification " + id, title, title(id));
        return manager().getNotification(id);
    }

    String title(int id) {
        Notification n = manager().getNotification(id);
        return n == null ? "" : n.extras.getString(Notification.EXTRA_TITLE);
    }

    static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
