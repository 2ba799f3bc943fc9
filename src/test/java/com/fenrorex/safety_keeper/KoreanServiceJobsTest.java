/*
 * Drives the app's Korean jobs end to end under Robolectric, through an AppHost that taps views,
 * grants permissions, confirms dialogs and settles the main looper. device() runs before each test
 * and sets up the phone. A test then calls main() or an AppHost.firstRun method to fill host,
 * which every helper below reads. The helpers service(), drawer(), setting() and myLocation()
 * reach a screen, and the tests then check views, the server-side records in StandInServer.api,
 * started intents, notifications and spoken text. Work that ends on another thread is awaited by
 * bounded polling loops of sleep and settle.
 */
package com.fenrorex.safety_keeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrorex.safety_keeper.component.CustomWebView;
import com.fenrorex.safety_keeper.view.AgreeActivity;
import com.fenrorex.safety_keeper.view.CallCenterActivity;
import com.fenrorex.safety_keeper.view.HandicapOnlyActivity;
import com.fenrorex.safety_keeper.view.ComplainReportActivity;
import com.fenrorex.safety_keeper.view.MyComplainActivity;
import com.fenrorex.safety_keeper.view.MyLoactionActivity;
import com.fenrorex.safety_keeper.view.MyLoactionBroadcastActivity;
import com.fenrorex.safety_keeper.view.NoticeActivity;
import com.fenrorex.safety_keeper.view.TrainInfoActivity;
import com.fenrorex.safety_keeper.view.TutorialActivity;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;

import app.helper.DataUtil;
import app.helper.PrefUtils;
import app.ui.CarNumberDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;
import notice.NoticeDialog;
import host.AppHost;
import standin.server.Data;
import standin.server.StandInServer;

/**
 * The Korean service jobs as a new user meets them from MainActivity: the service panel (complaints,
 * call centre, my complaints, chat), the drawer's pages, my location, notices, settings and events.
 */
@RunWith(RobolectricTestRunner.class)
public class KoreanServiceJobsTest {

    /**
     * Set in device() before each test; used for system services, preferences and the shadow's
     * queue of started activities.
     */
    Application app;
    /**
     * Null until main() or AppHost.firstRun fills it, so every test must start with one of them
     * before any helper is used.
     */
    AppHost host;

    /** The phone the user carries: a SIM with a number, Bluetooth LE on, location on in mode 3. */
    @Before
    public void device() {
        // The SIM reports a line number and a ready state through the TelephonyManager shadow.
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("01012345678");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // BLE is declared as a feature and the default adapter reports itself on, so the Bluetooth
        // checks that service() and myLocation() meet find Bluetooth available.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Both the GPS and network providers are enabled, so simulateLocation() in the map test
        // has an enabled GPS provider to report through.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // 3 is Settings.Secure's high-accuracy location mode.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
    }

    /** The first run up to MainActivity (the day's notice pop-up closed). */
    void main() {
        // A fresh host each test, replacing any earlier one.
        host = AppHost.firstRunKorean();
    }

    /** "내위치" on the home screen, tapped again after each permission it asks for is granted. */
    void myLocation() {
        // grantPermissions() returns true while a request was pending, so the empty loop below
        // grants one request after another and stops at the first call that finds none.
        host.click(R.id.main_action_metro_en_canada);
        // each grant goes on to the screen by itself
        while (host.grantPermissions()) {
        }
    }

    /** A switch of the settings screen (drawer), tapped. */
    void setting(String key) {
        // Leaves the settings screen on top, so a caller that goes on from MainActivity must call
        // back() first, as the location-voice test does.
        Activity settings = drawer(R.id.nav_settings);
        // The preferences are taken from the fragment that fills android.R.id.content of the
        // settings activity.
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Preference.onClick is protected, so reflection calls it; this flips a switch as a tap
        // would, with its listeners and stored value.
        ReflectionHelpers.callInstanceMethod(prefs.findPreference(key), "onClick");
        host.settle();
    }

    /** An item of the service panel (bottom menu). */
    Activity service(int item) {
        // The item's view exists only while the service panel is open, so the panel is tapped only
        // when the top screen lacks the item.
        if (host.top().findViewById(item) == null) {
            host.click(R.id.b3_l_RelativeLayout);
            // When the first tap only raised a permission request, granting it does not open the
            // panel, so it is tapped again.
            if (host.grantPermissions()) {
                host.click(R.id.b3_l_RelativeLayout); // the first tap asks for the Bluetooth permissions
            }
        }
        // click() returns the host, so top() here is the screen the item opened.
        return host.click(item).top();
    }

    // ---- J9 complaint report ----

    @Test
    public void complaintFromTheCarBeaconWithPhotoGetsItsReceipt() throws Exception {
        main();
        Activity report = service(R.id.menu_iteye_ll);
        assertTrue(report instanceof ComplainReportActivity);
        AppHost.carBeacon(5, 502);
        host.settle();
        TextView train = report.findViewById(R.id.txt_metro);
        assertTrue(train.getText().toString(), train.getText().toString().contains("5201호차"));
        // the strip of the train's 8 cars and the car the beacon is in
        assertEquals(8, ((ViewGroup) report.findViewById(R.id.layout_train_cars)).getChildCount());
        // The (?s) flag lets the match run across line breaks and keeps only the "N번째 칸" part;
        // when nothing matches, replaceAll returns the whole text and the next assertion fails
        // with it as the message.
        String car = ((TextView) report.findViewById(R.id.textView4)).getText().toString().replaceAll("(?s).*?(\\d+번째 칸).*", "$1");
        assertTrue(car, car.matches("\\d+번째 칸"));

        // the category tree: environment -> emergency, then its first kind
        host.click(R.id.category_layout);
        ListView options = report.findViewById(R.id.list_view);
        // Row 5 of the category list is the environment group's emergency entry, whose title is
        // checked next.
        options.performItemClick(options.getChildAt(5), 5, 5);
        host.settle();
        assertEquals("성추행/긴급상황/응급환자", ((TextView) report.findViewById(R.id.txt_title)).getText().toString());
        // CheckBox is a TextView, so text() can find it by its label.
        CheckBox kind = (CheckBox) text(report.findViewById(R.id.linearLayout2), "성추행");
        kind.performClick();
        assertTrue(kind.isChecked());

        // a photo from the camera
        host.click(R.id.btnCamera);
        host.grantPermissions();
        // The activity's photo field holds the file path; a 60×40 JPEG is written there before the
        // camera result arrives.
        String photo = ReflectionHelpers.getField(report, "photo");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result goes back with the camera action and RESULT_OK but no data Intent.
        shadowOf(report).receiveResult(new Intent("android.media.action.IMAGE_CAPTURE"), Activity.RESULT_OK, null);

        host.click(R.id.btn_complaint);
        // Waits at most 100 × 50 ms for the receipt; the loop never fails by itself, so the
        // assertions below report a timeout.
        for (int i = 0; i < 100 && !host.describe().contains("접수번호"); i++) {
            Thread.sleep(50);
            host.settle();
        }
        // The server appends each complaint it receives, so the last one is this report.
        JSONObject sent = StandInServer.api.complaints.get(StandInServer.api.complaints.size() - 1);
        String cpNo = sent.getString("cpNo");
        assertEquals("5201", sent.getString("trainC"));
        assertEquals("100", sent.getString("cate1Cd"));
        // The screen shows only characters 10 to 14 of cpNo; substring throws if the server's
        // number is shorter than 15.
        assertTrue(host.describe(), host.describe().contains("접수번호 : " + cpNo.substring(10, 15)));
        assertTrue(StandInServer.api.images.containsKey(cpNo));
        // the server's question about it names the car the screen shows
        String question = "";
        // Every posted notification is read and the last one titled "민원 접수" wins; with none,
        // question stays empty and the assertion below fails, showing the car.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("민원 접수".equals(n.extras.getString(Notification.EXTRA_TITLE))) question = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        }
        assertTrue(car + " / " + question, question.contains(car));

        // confirming sends the report to 112 by SMS as well
        host.confirmDialog();
        // getNextStartedActivity() takes intents off a queue in start order, so this is the first
        // activity started since the earlier reads.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("112", sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").contains("No." + cpNo.substring(10, 15)));
        assertFalse(host.top() instanceof ComplainReportActivity);
    }

    @Test
    public void withNoCarFoundTheUserPicksLineAndCar() throws Exception {
        main();
        Activity report = service(R.id.menu_caution_ll);
        // Advances the main looper clock by 10.5 s so the beacon scan runs out without finding a
        // car.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500)); // the scan ends with no car beacon
        host.settle();
        dialogClick(R.id.carNumberButton);

        // Found by type and only while showing; after an invalid entry the same check proves the
        // dialog is offered again.
        Dialog pick = shown(CarNumberDialog.class);
        ((Spinner) pick.findViewById(R.id.spLine)).setSelection(2);
        ((EditText) pick.findViewById(R.id.etCarNumber)).setText("9999");
        // Line index 2 with car 9999 is rejected; the error text must appear and is confirmed
        // away.
        dialogClick(R.id.textDialogOk);
        assertTrue(host.describe(), host.describe().contains("노선 또는 칸 번호가 유효하지 않습니다."));
        host.confirmDialog();

        pick = shown(CarNumberDialog.class);
        ((Spinner) pick.findViewById(R.id.spLine)).setSelection(2);
        ((EditText) pick.findViewById(R.id.etCarNumber)).setText("2901");
        // The OK button of pick itself is clicked, rather than whatever dialog is latest.
        pick.findViewById(R.id.textDialogOk).performClick();
        host.settle();
        TextView train = report.findViewById(R.id.txt_metro);
        assertTrue(train.getText().toString(), train.getText().toString().contains("2901호차"));
    }

    // ---- J10 my complaints ----

    @Test
    public void myComplaintsListAndDeleteAFinishedOne() throws Exception {
        main();
        // The stored number loses its "+" so it matches the userPhone values the server keeps.
        String phone = PrefUtils.getString(app, "APP_ENV", "USER_PHONE_NUM").replace("+", "");
        // Code 12000 files a complaint and 12020 adds a message to it; the second complaint goes
        // to the other host, so the list must merge both.
        JSONObject done = post("api1.example", 12000, "userPhone=" + phone + "&trainC=2101&cate1Cd=200&cate2Cd=010&lineNumCd=2&userSelectedCar=0");
        String cpNo = done.getJSONObject("complainVO").getString("cpNo");
        post("api1.example", 12020, "cpNo=" + cpNo + "&msg=3번째 칸");
        post("api2.example", 12000, "userPhone=" + phone + "&trainC=5201&cate1Cd=200&cate2Cd=020&lineNumCd=5&userSelectedCar=0");

        Activity mine = service(R.id.menu_e_notice_ll);
        assertTrue(mine instanceof MyComplainActivity);
        ListView list = mine.findViewById(2131362831);
        // Counts the server's complaints for this phone, which need not be only the two made here,
        // and the list must show exactly that many.
        int count = 0;
        for (JSONObject c : StandInServer.api.complaints) {
            if (c.getString("userPhone").equals(phone)) count++;
        }
        assertTrue(count >= 2);
        assertEquals(count, list.getAdapter().getCount());
        assertTrue(host.describe(), host.describe().contains(cpNo.substring(10, 15)));

        // The row is picked by the five-character receipt part, and its floating button starts the
        // delete that the dialog confirms.
        row(list, cpNo.substring(10, 15)).findViewById(R.id.exp_floating_btn).performClick();
        host.settle();
        host.confirmDialog();
        assertEquals(count - 1, list.getAdapter().getCount());
        assertFalse(host.describe().contains(cpNo.substring(10, 15)));
        // The deleted complaint must be gone from the server's record too, not only from the list.
        for (JSONObject c : StandInServer.api.complaints) {
            assertFalse(c.getString("cpNo").equals(cpNo));
        }
    }

    // ---- J11 call centre ----

    @Test
    public void callCentreListsTheCentresAndCalls() throws Exception {
        main();
        Activity centre = service(R.id.menu_s_notice_ll);
        assertTrue(centre instanceof CallCenterActivity);
        assertTrue(host.describe(), host.describe().contains("서울교통공사 고객센터"));

        // The SMS button's intent is the next started activity, so it must be read before the call
        // intent below.
        host.click(R.id.sms112_button);
        assertEquals("112", shadowOf(app).getNextStartedActivity().getStringExtra("address"));
        // Climbs from the centre's name until an ancestor holds a "전화" view other than itself, so
        // the tap hits that row's call button; if no ancestor has one, the climb ends in an
        // exception.
        View row = text(((ListView) centre.findViewById(R.id.subway_time_list_page)), "서울교통공사 고객센터");
        while (text(row, "전화") == null || text(row, "전화") == row) row = (View) row.getParent();
        text(row, "전화").performClick();
        host.settle();
        // The call starts only after its confirmation dialog is accepted.
        host.confirmDialog();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:15771234", call.getDataString());
    }

    // ---- J12 lost and found (drawer) ----

    @Test
    public void lostAndFoundCallsACentreAndOpensTheLostPropertyPage() {
        main();
        Activity lost = drawer(R.id.nav_lost);
        ListView list = lost.findViewById(R.id.lost_list);
        // Tapping the 시청 row asks for confirmation naming the station, and accepting it starts the
        // call.
        row(list, "시청").performClick();
        host.settle();
        assertTrue(host.describe(), host.describe().contains("시청역 으로"));
        host.confirmDialog();
        assertEquals("tel:0261101122", shadowOf(app).getNextStartedActivity().getDataString());
        // The row whose tag equals ",,1" opens the lost-property page; the call's intent has
        // already been read off the queue, so the next one is this page.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (",,1".equals(list.getChildAt(i).getTag())) list.getChildAt(i).performClick();
        }
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://m.lost112.go.kr/find/findList.do", page.getDataString());
    }

    // ---- J14 my location ----

    @Test
    public void myLocationFindsTheTrainByItsCarBeaconAndSpeaks() throws Exception {
        main();
        // setting() leaves the settings screen on top, hence back() before the home screen's
        // button.
        setting("IS_HANDICAP_MODE_LOC"); // location voice on
        back();
        myLocation();
        assertTrue(host.describe(), host.top() instanceof MyLoactionBroadcastActivity);
        // a line 1 car, with the server's clock at 10:00 (its train at 종로3가, stations on both sides)
        Data.shift -= Data.now() - 600;
        AppHost.carBeacon(1, 101);
        // Polls up to 100 × 50 ms until a TextToSpeech instance exists and has spoken.
        for (int i = 0; i < 100 && (ShadowTextToSpeech.getLastTextToSpeechInstance() == null
                || shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText() == null); i++) {
            Thread.sleep(50);
            host.settle();
        }
        // Asks the server for train 1101, the train the test expects for car beacon 1/101, to
        // learn its start and end stations.
        JSONObject train = post("api1.example", 11200, "trainC=1101").getJSONObject("ttcVO");
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        assertTrue(spoken, spoken.contains(train.getString("startStnNm")) || spoken.contains(train.getString("endStnNm")));
        // The first 12 characters of the speech must also be on screen; substring throws if the
        // speech is shorter.
        assertTrue(host.describe(), host.describe().contains(spoken.substring(0, 12)));
        // the train on its line, drawn by the screen's first draw
        assertTrue(host.top().findViewById(R.id.subway_train_icon).isShown());
    }

    @Test
    public void myLocationAtAStationBeaconShowsTheStation() throws Exception {
        main();
        myLocation();
        // a station beacon (동대문역사문화공원 concourse): its announcement (tts.do), then the station
        AppHost.beacon("D0:39:72:20:02:01", "8fef2e11d1402ed12eb14138edcabe0a", 2002, 8418, -60);
        for (int i = 0; i < 100 && !host.describe().contains("대합실"); i++) {
            Thread.sleep(50);
            host.settle();
        }
        assertTrue(host.describe(), host.describe().contains("동대문역사문화공원역 대합실입니다."));
        // next, previous and the station itself
        assertTrue(host.describe(), host.describe().contains("을지로4가 | 신당 | 동대문역사문화공원"));
    }

    @Test
    public void myLocationInACarOfLine9OpensThePlainScreen() throws Exception {
        main();
        myLocation();
        // a line 9 car, with the server's clock at 10:00
        Data.shift -= Data.now() - 600;
        AppHost.carBeacon(9, 902);
        for (int i = 0; i < 100 && !(host.top() instanceof MyLoactionActivity); i++) {
            Thread.sleep(50);
            host.settle();
        }
        assertTrue(host.describe(), host.top() instanceof MyLoactionActivity);
        // its train view: the train of the car and the stations of line 9
        assertTrue(host.top().findViewById(R.id.train_info_layout).isShown());
        KoreanStationJobsTest.assertShows(host, "열차", "국회의사당", "여의도");
        // the station the train stands at, and the line-9 station it came from
        assertEquals("국회의사당 < 여의도", KoreanRouteJobsTest.text(host, R.id.current_station_name) + " < " + KoreanRouteJobsTest.text(host, R.id.prv_txt));
    }

    @Test
    public void myLocationWithNoCarBeaconShowsTheMapAndTheStationsNearTheFix() throws Exception {
        main();
        myLocation();
        // no car beacon within the scan: the user closes the offer to type the car in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Eleven idle seconds end the scan; cancelling the SweetAlertDialog declines typing the
        // car, so the screen waits for a location fix.
        host.settle();
        ((SweetAlertDialog) shown(SweetAlertDialog.class)).cancelButton.performClick();
        host.settle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.566014);
        here.setLongitude(126.982618);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        host.settle();
        // the map at the fix, and the nearest station (1120) opens its trains
        MyLoactionBroadcastActivity screen = (MyLoactionBroadcastActivity) host.top();
        assertTrue(screen.locationFragment.isAdded());
        // A delta of 0 means the fragment must hold the exact latitude reported.
        assertEquals(here.getLatitude(), screen.locationFragment.location.getLatitude(), 0);
        ListView near = screen.findViewById(R.id.stationListView);
        // The first row is built straight from the adapter, not taken from the laid-out children,
        // and its own click listener opens the station.
        near.getAdapter().getView(0, null, near).performClick();
        host.settle();
        assertTrue(host.describe(), host.top() instanceof TrainInfoActivity);
        assertTrue(host.describe(), host.describe().contains("을지로입구"));
    }

    // ---- J15 notices ----

    @Test
    public void noticePopupHiddenForTodayAndTheNoticeList() {
        // firstRun with the Korean button, not main(), so the day's notice pop-up is still open.
        host = AppHost.firstRun(R.id.kor_lang);
        Dialog popup = shown(NoticeDialog.class);
        assertNotNull(text(popup.getWindow().getDecorView(), "막차"));
        // Ticking "today" before closing makes the app store today's date, formatted yyyy-MM-dd
        // from the current millis passed as a string.
        popup.findViewById(R.id.cb_today_open).performClick();
        popup.findViewById(R.id.btn_close).performClick();
        host.settle();
        assertFalse(popup.isShowing());
        assertEquals(DataUtil.formatEpochMillis("yyyy-MM-dd", "" + System.currentTimeMillis()),
                PrefUtils.getString(app, "APP_ENV", "NOTICE_TODAY_OPEN"));

        Activity notices = drawer(R.id.nav_notice);
        assertTrue(notices instanceof NoticeActivity);
        // The header of the notice row that mentions 막차 expands its body, which holds "01시까지".
        row(notices.findViewById(R.id.container), "막차").findViewById(R.id.notices_list_header).performClick();
        host.settle();
        assertTrue(host.describe(), host.describe().contains("01시까지"));
    }

    // ---- J19 settings and the drawer's pages ----

    @Test
    public void settingsPushSwitchAndDataDeletionReachTheServer() throws Exception {
        main();
        String phone = PrefUtils.getString(app, "APP_ENV", "USER_PHONE_NUM");
        // Switching push off is expected to reach the server, which then keeps "N" under the phone
        // number, stored here with its "+".
        setting("IS_PUSH_UPDATE");
        assertEquals("N", StandInServer.api.pushSettings.get(phone));

        PreferenceFragment prefs = (PreferenceFragment) host.top().getFragmentManager().findFragmentById(android.R.id.content);
        Preference delete = prefs.findPreference("DELETE_REMOTE_DATA");
        // The click listener is called directly; the deletion finishes off the main thread, so the
        // loop polls the server map (100 × 20 ms) before settling for the toast.
        delete.getOnPreferenceClickListener().onPreferenceClick(delete);
        for (int i = 0; i < 100 && StandInServer.api.pushSettings.containsKey(phone); i++) {
            Thread.sleep(20);
        }
        host.settle();
        assertFalse(StandInServer.api.pushSettings.containsKey(phone));
        assertEquals("요청 성공: 사용자 데이터 삭제 완료", ShadowToast.getTextOfLatestToast());

        SwitchPreference history = (SwitchPreference) prefs.findPreference("IS_SAVE_HISTORY");
        boolean saving = history.isChecked();
        ReflectionHelpers.callInstanceMethod(history, "onClick");
        // Expected value from the switch's earlier state: a switch that was checked must now store
        // "N", one that was off "Y".
        assertEquals(saving ? "N" : "Y", PrefUtils.getString(app, "APP_ENV", "IS_SAVE_HISTORY"));

        // accessibility mode on: the easy screen takes over
        ReflectionHelpers.callInstanceMethod(prefs.findPreference("IS_HANDICAP_MODE"), "onClick");
        // After the accessibility switch is tapped and its dialog confirmed, HandicapOnlyActivity
        // must replace the settings screen.
        host.settle();
        host.confirmDialog();
        assertEquals("Y", PrefUtils.getString(app, "APP_ENV", "IS_HANDICAP_MODE"));
        assertTrue(host.describe(), host.top() instanceof HandicapOnlyActivity);
    }

    @Test
    public void drawerPagesOpen() {
        main();
        NavigationView nav = host.top().findViewById(R.id.navigationView);
        // The version item's title starts with "App: ".
        assertTrue(nav.getMenu().findItem(R.id.nav_version).getTitle().toString().startsWith("App: "));
        assertEquals("delay", drawer(R.id.nav_delay).getIntent().getStringExtra("type"));
        back();
        assertTrue(drawer(R.id.nav_agree) instanceof AgreeActivity);
        back();
        assertEquals("subway", drawer(R.id.nav_subway_map).getIntent().getStringExtra("type"));
        // on a phone without a browser a link opens in the app's web screen
        shadowOf(app).checkActivities(true);
        ListView links = host.top().findViewById(R.id.lv);
        links.performItemClick(links.getChildAt(0), 0, 0);
        host.settle();
        shadowOf(app).checkActivities(false);
        assertTrue(host.describe(), host.top() instanceof CustomWebView);
        // Two backs close the web screen and the subway map page.
        back();
        back();
        assertTrue(drawer(R.id.nav_tutorial) instanceof TutorialActivity);
        back();
        drawer(R.id.nav_location_policy);
        // The location policy item starts an outside view of its policy page instead of a screen
        // of the app.
        assertEquals("https://policy.example/common/location_information_policy.html", shadowOf(app).getNextStartedActivity().getDataString());
    }

    // ---- J20 events ----

    @Test
    public void eventPanelLoadsTheEventsAndALinkOpensInTheWebScreen() throws Exception {
        main();
        // Tapped again when the first tap only raised a permission request.
        host.click(R.id.b6_l_RelativeLayout);
        if (host.grantPermissions()) {
            host.click(R.id.b6_l_RelativeLayout);
        }
        WebView web = host.top().findViewById(R.id.webEvent);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.contains("/event/userParticipateList.do?"));
        // Fetches the event page the WebView was given and takes the first single-quoted href,
        // resolved against the page URL.
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String link = new URL(new URL(page), html.replaceAll("(?s).*?<a href='([^']+)'.*", "$1")).toString();
        // Calls the WebViewClient as the page would on a tap; the app opens CustomWebView with the
        // link in its "url" extra.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        host.settle();
        assertTrue(host.describe(), host.top() instanceof CustomWebView);
        assertEquals(link, host.top().getIntent().getStringExtra("url"));
        // there a link on the same site stays in the screen, one to another site goes to the browser, and
        // another site's request for the camera is refused
        web = host.top().findViewById(R.id.webView);
        // A path on the link's own host; it must load in the same WebView, while the outside
        // address goes out as an intent.
        String same = new URL(new URL(link), "/event/other.do").toString();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, same);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://outside.example/page");
        assertEquals(same, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://outside.example/page", shadowOf(app).getNextStartedActivity().getDataString());
        // A one-element array lets the anonymous request record which of grant or deny was called.
        final String[] answer = {null};
        shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://outside.example"); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answer[0] = "granted"; }
            public void deny() { answer[0] = "denied"; }
        });
        assertEquals("denied", answer[0]);
    }

    // ---- the service panel ----

    @Test
    public void servicePanelItemsOpenTheirJobs() {
        main();
        // Items and expected "state" extras pair by index.
        int[] complaints = {R.id.stationInfo_LinearLayout, R.id.privateRoute_LinearLayout, R.id.routeCopy_LinearLayout,
                R.id.menu_RelativeLayout, R.id.menu_caution_ll, R.id.menu_iteye_ll};
        String[] states = {"성추행/긴급상황/응급환자", "질서저해", "온도조절", "안내방송", "시설물", "환경민원"};
        for (int i = 0; i < complaints.length; i++) {
            Activity report = service(complaints[i]);
            assertEquals(states[i], report.getIntent().getStringExtra("state"));
            // Each report is finished so MainActivity is on top again, letting service() find or
            // reopen the panel for the next item.
            report.finish();
            host.settle();
        }
        // The chat item starts an outside view intent instead of a screen of the app.
        service(R.id.videoTransferInfo2_LinearLayout);
        assertEquals("https://chat.example", shadowOf(app).getNextStartedActivity().getDataString());
    }

    // ---- helpers ----

    /** A page of the drawer (menu button, then the item). */
    Activity drawer(int item) {
        // The menu button opens the drawer, and the item is run through the menu as a selection.
        host.click(R.id.menuButton);
        NavigationView nav = host.top().findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(item, 0);
        host.settle();
        return host.top();
    }

    /**
     * Finishes the top activity directly instead of pressing back.
     */
    void back() {
        host.top().finish();
        host.settle();
    }

    void dialogClick(int id) {
        // Uses the most recent dialog; the assertion message holds the screen description when the
        // id is missing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(host.describe(), dialog.findViewById(id));
        dialog.findViewById(id).performClick();
        host.settle();
    }

    /** The last dialog of this kind that shows. */
    static Dialog shown(Class<? extends Dialog> kind) {
        // Goes through every dialog shown so far and keeps the last one of the kind still showing;
        // it fails if none is.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (kind.isInstance(d) && d.isShowing()) found = d;
        }
        assertNotNull(kind.getSimpleName(), found);
        return found;
    }

    /** The child of the list (or layout) that shows this text. */
    static View row(View list, String s) {
        // Looks only at direct children, returning the child whose subtree holds the text; with no
        // match it throws AssertionError naming the text.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (text(((ViewGroup) list).getChildAt(i), s) != null) return ((ViewGroup) list).getChildAt(i);
        }
        throw new AssertionError("no row " + s);
    }

    /** The first shown view under root whose text contains this. */
    static View text(View root, String s) {
        // Depth-first: the root itself if it is a TextView (buttons and check boxes included)
        // containing the text, else the first match among its descendants in child order, else
        // null.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(s)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = text(((ViewGroup) root).getChildAt(i), s);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A request to the Korean backend as another party makes it (the call centre answering a complaint). */
    static JSONObject post(String host, int code, String form) throws Exception {
        // Writing to the output stream turns the request into a POST of the URL-encoded form to
        // /api/<code>.do; the reply body is parsed as a JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + host + "/api/" + code + ".do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
