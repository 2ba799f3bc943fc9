/*
 * Tests the accessibility mode on a tall screen, driving the app through AppHost as a user would:
 * taps, picks in ChoiceDialog lists, recognizer results handed back as activity results, and
 * beacon advertisements. Most tests start with easyGuide, a first run that picks guideGoEasy and
 * grants permissions until HandicapOnlyActivity is on top. One test enters the mode from the
 * settings of a Korean first run instead. The helpers at the end act for the user and for the
 * device, and each one finishes with host.settle(), so the next check sees the screen the action
 * led to.
 */
package com.fenrorex.safety_keeper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrorex.safety_keeper.KoreanStationJobsTest;
import com.google.android.material.navigation.NavigationView;
import com.fenrorex.safety_keeper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.dialog.ChoiceDialog;
import app.helper.PrefUtils;
import host.AppHost;
import standin.server.StandInServer;

/**
 * The accessibility mode (J13) as a new user meets it: "쉬운 안내" at the language choice, then the
 * handicap home, its routes by keyboard and by voice, and its lists, all through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AccessibilityJobsTest {

    /**
     * The class runs on a 1600dp-high screen. The tests read list rows through
     * ListView.getChildAt, which only sees rows laid out on screen.
     */
    Application app;
    /**
     * Set by each test's first run and used by every helper.
     */
    AppHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Bluetooth LE, an enabled adapter and both location providers are set before any first
        // run starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The first run with "쉬운 안내" ends at the handicap home, which asks for what its scans need. */
    void easyGuide() {
        host = AppHost.firstRun(R.id.guideGoEasy);
        // Each pass grants what is pending, and the loop ends on the first pass that finds nothing
        // to grant.
        while (host.grantPermissions()) {
        }
        assertTrue(host.describe(), host.top() instanceof HandicapOnlyActivity);
    }

    @Test
    public void settingsSwitchEntersTheModeWithVoiceAndVideo() {
        host = AppHost.firstRunKorean();
        NavigationView drawer = host.top().findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        host.settle();
        // Tapping IS_HANDICAP_MODE and confirming its dialog must open HandicapOnlyActivity and
        // set both the _LOC and _VIDEO preferences to Y.
        tapPreference("IS_HANDICAP_MODE");
        host.confirmDialog();
        assertTrue(host.describe(), host.top() instanceof HandicapOnlyActivity);
        assertEquals("Y", PrefUtils.getString(app, "APP_ENV", "IS_HANDICAP_MODE_LOC"));
        assertEquals("Y", PrefUtils.getString(app, "APP_ENV", "IS_HANDICAP_MODE_VIDEO"));
    }

    @Test
    public void homeTellsWhereTheUserIsFromStationAndCarBeacons() {
        easyGuide();
        // the user turns on the spoken location guidance in the settings
        host.click(R.id.btn_setting);
        tapPreference("IS_HANDICAP_MODE_LOC");
        // Finishing the settings and settling brings the home back to the top.
        host.top().finish();
        host.settle();
        HandicapOnlyActivity home = (HandicapOnlyActivity) host.top();
        // No service runs until startServices builds the ones the app asked for, so the beacons
        // below would reach no scan without it.
        startServices();

        // a station beacon (YAP scan service): the concourse announcement, shown and spoken
        beacon("8FEF2E11-D140-2ED1-2EB1-4138EDCABE0A", 2000, 8418, -60);
        String said = "시청역 대합실입니다. 1번 출구는 오른쪽입니다.";
        assertEquals(said, home.mapFragment.headerView.getText().toString());
        assertEquals("시청", home.mapFragment.nameView.getText().toString());
        assertEquals(Arrays.asList(said), shadowOf(home.mapFragment.searchHelper.tts).getSpokenTextList());

        // a car beacon (BeaconScanService) stronger than the station's: the train from 11200 on the map
        beacon("C276EA6F-7DE8-444A-9904-7EAD820DE7D9", 2, 201, -50);
        beacon("8FEF2E11-D140-2ED1-2EB1-4138EDCABE0A", 2001, 8501, -70);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8224);
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT), n.extras.getString(Notification.EXTRA_TEXT).startsWith("현재 2호선 "));
        assertEquals(View.VISIBLE, home.mapFragment.listLayout.getVisibility());
    }

    @Test
    public void keyboardRouteOpensTheStepFreePathWithItsFloorImage() {
        easyGuide();
        host.click(R.id.btn_2);
        // Option 1 of the btn_2 choice is the keyboard route, and option 0 in the next tests is
        // the voice route.
        choose(1);
        host.click(R.id.startButton);
        pick("시청");
        host.click(R.id.endgButton);
        pick("동대문역사문화공원");
        host.click(R.id.searchButton);
        ListView paths = host.top().findViewById(R.id.listview);
        // Rows are tapped in turn until one opens HandicapDetailActivity, and only rows that have
        // views are tried.
        for (int i = 0; i < paths.getChildCount() && !(host.top() instanceof HandicapDetailActivity); i++) {
            paths.getChildAt(i).performClick();
            host.settle();
        }
        Activity detail = host.top();
        assertTrue(host.describe(), detail instanceof HandicapDetailActivity);
        assertEquals("시청 이동경로 정보", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.station_floor_image_view).getVisibility());
    }

    @Test
    public void voiceRouteFromTwoSpokenStations() {
        easyGuide();
        host.click(R.id.btn_2);
        choose(0);
        // The first voice choice stops at the permission request, so after the grant, btn_2 and
        // option 0 are chosen again to reach voice input.
        host.grantPermissions();
        host.click(R.id.btn_2);
        choose(0);
        // The first result row is taken for each spoken name, start then end, and the result must
        // count 4 stations.
        say("시청 역");
        tapRow(R.id.vsr_searchResultList, 0);
        say("동대문역사문화공원");
        tapRow(R.id.vsr_searchResultList, 0);
        host.click(R.id.searchButton);
        assertTrue(host.describe(), host.describe().contains("4개 역"));
    }

    @Test
    public void aSpokenNameOfNoStationFindsNothing() {
        easyGuide();
        host.click(R.id.btn_2);
        choose(0);
        host.grantPermissions();
        host.click(R.id.btn_2);
        choose(0);
        say("강남역");
        Activity result = host.top();
        // The spoken "강남역" is shown as '강남', so the trailing 역 is dropped. The empty view shows,
        // and the result list is INVISIBLE rather than GONE.
        assertEquals("'강남'에 대한\n검색결과", ((TextView) result.findViewById(R.id.vsr_text)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.vsr_empty_view).getVisibility());
        assertEquals(View.INVISIBLE, result.findViewById(R.id.vsr_searchResultList).getVisibility());
    }

    @Test
    public void amenityListsForEachState() {
        easyGuide();
        // the handicap home's own lists (14100)
        assertEquals("전동휠체어 급속충전기 [시청, 동대문역사문화공원]", list(R.id.btn_31));
        // A station can repeat once per row, as 동대문역사문화공원 does here.
        assertEquals("수어영상전화기 [서울역, 동대문역사문화공원, 동대문역사문화공원]", list(R.id.btn_32));
        assertEquals("전동휠체어 안전승하차 [서울역, 시청, 동대문역사문화공원, 명동, 동대문역사문화공원]", list(R.id.btn_56));
        // back to the normal mode, its call panel's lists; the bicycle ramps come from metro.db
        host.click(R.id.btn_67);
        // After leaving the mode, this panel's rows open the same list screen that list() reads.
        host.click(R.id.b5_l_RelativeLayout);
        assertEquals("수유실 [동대문역사문화공원]", list(R.id.toilet_base_layout));
        assertEquals("무인 민원발급기 [명동]", list(R.id.toilet_child_layout));
        assertEquals("게이트 내 화장실 [서울역]", list(R.id.privatetoilet_layout));
        assertEquals("자전거 경사로 [신당, 광화문]", list(R.id.emergencybell_layout));
        host.click(R.id.wheelcharge_layout);
        assertEquals("환승주차장", ((TextView) host.top().findViewById(R.id.txtTitle)).getText().toString());
        // wheelcharge_layout opens a list titled 환승주차장, and a toast reports that there is no
        // information for the line.
        assertEquals("해당 호선에 대한 정보가 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wheelchairServiceCallsTheStationAndRemembersIt() {
        easyGuide();
        host.click(R.id.btn_4);
        ListView rows = host.top().findViewById(R.id.listView);
        // Only the first row with a callButton is called, and rows without one are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View call = rows.getChildAt(i).findViewById(R.id.callButton);
            if (call != null) {
                call.performClick();
                break;
            }
        }
        host.settle();
        host.confirmDialog();
        // the called station shows under the recent ones next time
        host.top().finish();
        host.settle();
        host.click(R.id.btn_4);
        // recentContainer must show once a station has been called.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.recentContainer).getVisibility());
    }

    @Test
    public void liftFaultsWithFavouritesAndVoiceSearch() {
        easyGuide();
        host.click(R.id.btn_55);
        ListView rows = host.top().findViewById(R.id.list_view);
        // The favourite on the second row must reach the server, which then lists 0205, and the
        // screen must show the 즐겨찾기 label.
        rows.getChildAt(1).findViewById(R.id.favorites).performClick();
        host.settle();
        assertTrue(StandInServer.api.favorites.toString(), StandInServer.api.favorites.toString().contains("0205"));
        assertTrue(host.describe(), host.describe().contains("즐겨찾기"));
        // the voice search button (the layout gives it no id), by the word TalkBack reads
        ViewGroup screen = host.top().findViewById(android.R.id.content);
        // getTouchables covers the whole content view, and every Button whose text is 음성 검색 is
        // clicked.
        for (View v : screen.getTouchables()) {
            if (v instanceof Button && "음성 검색".contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        say("충무로 역");
        tapRow(R.id.vsr_searchResultList, 0);
        assertEquals("충무로", ((TextView) host.top().findViewById(R.id.send_data)).getText().toString());
    }

    @Test
    public void faultInfoShowsTheStationsStepFreePaths() {
        easyGuide();
        // back in the normal mode, a station tapped on the map, its fault info (14201)
        host.click(R.id.btn_67);
        // KoreanStationJobsTest.tap taps station "10" on the map. Its fault panel must show the
        // step-free text, and its detail button must open that station's path screen.
        KoreanStationJobsTest.tap(host, "10");
        host.click(R.id.faultInfoPanel);
        assertTrue(host.describe(), host.describe().contains("1번 출구 옆 엘리베이터로 대합실 이동"));
        host.click(R.id.btn_handicapped_detail);
        assertTrue(host.describe(), host.top() instanceof HandicapDetailActivity);
        assertEquals("동대문역사문화공원 이동경로 정보", ((TextView) host.top().findViewById(R.id.txtTitle)).getText().toString());
    }

    /** Opens the list behind the button: its title and stations, then back. */
    String list(int button) {
        host.click(button);
        Activity list = host.top();
        ArrayList<String> names = new ArrayList<>();
        ListView rows = list.findViewById(R.id.list);
        // Only rows with an elevatorFloorTitle view add a name. The result is the title, a space
        // and the list's toString, e.g. 수유실 [동대문역사문화공원]. Finishing the list makes the caller's
        // screen the top again.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.elevatorFloorTitle);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        String shown = ((TextView) list.findViewById(R.id.txtTitle)).getText() + " " + names;
        list.finish();
        host.settle();
        return shown;
    }

    // ---- the user's hands and voice ----

    void choose(int option) {
        // Every ChoiceDialog among the top activity's support fragments gets the click, with
        // option used as both position and id.
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChoiceDialog) {
                ((AlertDialog) ((ChoiceDialog) f).getDialog()).getListView().performItemClick(null, option, option);
            }
        }
        host.settle();
    }

    /** What the recognizer hears, handed back to the screen that asked for it. */
    void say(String words) {
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
        // The words come back as a one-item EXTRA_RESULTS list with RESULT_OK. receiveResult
        // matches them to a recognize-speech intent that the top activity must have started for a
        // result.
        shadowOf(host.top()).receiveResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), Activity.RESULT_OK, heard);
        host.settle();
    }

    void tapPreference(String key) {
        PreferenceFragment settings = (PreferenceFragment) host.top().getFragmentManager().findFragmentById(android.R.id.content);
        ListView prefs = settings.getView().findViewById(android.R.id.list);
        // Adapter items are compared by identity with findPreference, and the match is clicked by
        // its position, as a tap on that row would be.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (prefs.getAdapter().getItem(i) == settings.findPreference(key)) {
                prefs.performItemClick(null, i, i);
            }
        }
        host.settle();
    }

    void tapRow(int listId, int row) {
        ((ListView) host.top().findViewById(listId)).getChildAt(row).performClick();
        host.settle();
    }

    /** Types the name into the station search and taps the first station found. */
    void pick(String name) {
        ((EditText) host.top().findViewById(R.id.searchInput)).setText(name);
        // settle() lets the search fill stationList before its first row is tapped.
        host.settle();
        tapRow(R.id.stationList, 0);
    }

    // ---- the device ----

    /** Starts the services the app started, as the system does. */
    void startServices() {
        Intent started;
        // The queue of started services is read until it is empty. A service started while another
        // one starts is therefore also built and started.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, started).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        host.settle();
    }

    /** An iBeacon advertisement to every scan whose filter takes it, then the scan rounds run out. */
    void beacon(String uuid, int major, int minor, int rssi) {
        // The address is D0:39:72 followed by major's low byte and minor's two bytes. For example,
        // major 2 and minor 201 give D0:39:72:02:00:C9.
        AppHost.beacon(String.format("D0:39:72:%02X:%02X:%02X", major & 0xff, minor >> 8, minor & 0xff), uuid, major, minor, rssi);
        for (int i = 0; i < 8; i++) {
            // idleFor moves the looper's clock rather than real time, so eight seconds of scan
            // timers run at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.settle();
        }
    }
}
