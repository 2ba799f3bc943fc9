/*
 * Drives the English app from a new user's first run into MainActivityEn, then through the map,
 * realtime, route, tour, information, notice and settings jobs. main() prepares the device, then
 * accepts the language, agreement, permission dialogs and tutorial. Each test then acts through
 * clicks, through calls on the JavaScript bridge the map page uses, and through simulated
 * location, Bluetooth beacon and sensor input. pass() advances the main looper in 16 ms steps and
 * draws the top window at each step, so posted work and animations move forward before
 * AppHost.describe() or the server's recorded state is checked.
 */
package com.fenrorex.safety_keeper.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.en.activity.CustomWebActivity;
import com.fenrorex.safety_keeper.en.activity.InfomationTLockerActivityEn;
import com.fenrorex.safety_keeper.en.activity.InnerRouteActivity;
import com.fenrorex.safety_keeper.en.activity.LanguageSelectActivityEn;
import com.fenrorex.safety_keeper.en.activity.LocationTermsActivity;
import com.fenrorex.safety_keeper.en.activity.MainActivityEn;
import com.fenrorex.safety_keeper.en.activity.SearchHistoryActivityEn;
import com.fenrorex.safety_keeper.en.activity.SubwayTimeTableActivityEn;
import com.fenrorex.safety_keeper.en.activity.TrainInfoActivityEn;
import com.fenrorex.safety_keeper.en.activity.TutorialActivityEn;
import com.fenrorex.safety_keeper.en.fragment.RealTrainFragmentEn;
import com.fenrorex.safety_keeper.en.service.ArriveAlarmServiceEn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;

import app.common.SharedPrefUtil;
import app.map.js.MapJsBridge;
import app.map.js.RouteJsBridge;
import app.train.model.TrainInfo;
import host.AppHost;
import standin.server.StandInServer;

/** The English jobs, each from MainActivityEn as a new user's first run opens it. */
@RunWith(RobolectricTestRunner.class)
public class EnglishJobsTest {

    @Test
    public void mapStationTapOpensPanelAndLandmarkOpensWebPage() throws Exception {
        // Every test starts from a fresh first run, so no test depends on another's state.
        AppHost host = main();
        MainActivityEn main = (MainActivityEn) host.top();
        // Calls on this bridge reach the app just as the page's JavaScript would.
        MapJsBridge page = bridge(main);
        // a node the app's station list doesn't hold: no panel opens
        page.openView("{\"node\":\"999\",\"position\":{\"left\":10,\"top\":10}}");
        // Both waits let the panel's slide animation run through the drawn frames before the
        // screen text is read.
        pass(host, 500);
        assertFalse(host.describe(), host.describe().contains("Station |"));
        // a station tapped: the English panel with its lines, neighbours and trains (3011)
        page.openView("{\"node\":\"4\",\"position\":{\"left\":480,\"top\":430}}");
        pass(host, 1000);
        assertTrue(host.describe(), host.describe().contains("Jongno 3(sam)-ga | Station | 1 | 5 | < Jonggak | Jongno 5(o)-ga >"));
        assertTrue(host.describe(), host.describe().contains("To Dongdaemun"));
        // its timetable
        host.click(R.id.btn_timetable);
        pass(host, 500);
        assertTrue(host.describe(), host.top() instanceof SubwayTimeTableActivityEn && host.describe().contains("to Jongno 5(o)-ga"));
        // the 6 o'clock row starts with the hour's first train each way
        ListView times = ((SubwayTimeTableActivityEn) host.top()).listView;
        // getView with a null convertView builds a new row for position 2 each time, so the row is
        // searched twice, once for each direction's first train.
        assertNotNull(find(times.getAdapter().getView(2, null, times), "06:02"));
        assertNotNull(find(times.getAdapter().getView(2, null, times), "06:00"));
        // another day and back: the same hour rows, not the old day's added on
        host.click(R.id.saturday_radio);
        pass(host, 500);
        // The Saturday row count is taken first, then weekday and Saturday are chosen again; if
        // the table added the new day's rows to the old ones, the second count would be larger.
        int saturday = times.getAdapter().getCount();
        host.click(R.id.weekday_radio);
        pass(host, 500);
        host.click(R.id.saturday_radio);
        pass(host, 500);
        assertEquals(saturday, times.getAdapter().getCount());
        back(host);
        // a line's end: no neighbour that way
        page.openView("{\"node\":\"1\",\"position\":{\"left\":300,\"top\":620}}");
        pass(host, 1000);
        // A station at a line's end has no neighbour on one side; the check demands that the text
        // "null" never shows where that neighbour would be.
        assertTrue(host.describe(), host.describe().contains("Seoul Station | Station") && !host.describe().contains("null"));
        // a landmark on the map opens its page
        page.landmarkView("{\"uri\":\"/mobile/web/en/landmark/view.do?idx=1\",\"title\":\"Namsan Tower\"}");
        pass(host, 500);
        assertTrue(host.describe(), host.top() instanceof CustomWebActivity && host.describe().contains("Namsan Tower"));
    }

    @Test
    public void congestionDialogStaysWhenThePhoneTurns() throws Exception {
        AppHost host = main();
        host.click(R.id.rl_tab2);
        pass(host, 1000);
        // Row 0 of the express list picks a line, and the train strip is then filled from its
        // answer.
        tapRow(((MainActivityEn) host.top()).realTrainFragment.expressList, 0);
        pass(host, 1000);
        View train = tapFirstTrain(host, ((MainActivityEn) host.top()).realTrainFragment.stationList);
        // recreate rebuilds the top activity as a rotation does; after it the dialog must still
        // show the number of the train that was tapped.
        host.stack.get(host.stack.size() - 1).recreate();
        pass(host, 1000);
        assertTrue(host.describe(), host.describe().contains("Train No. : " + ((TrainInfo) train.getTag()).getTrainNo()));
        host.quit();
    }

    /** Taps the first train shown on the realtime strip and waits for its dialog; returns the train's view. */
    static View tapFirstTrain(AppHost host, ListView stations) {
        // Rows are built by the adapter, not taken from the screen. In each row the down layout is
        // checked after the up layout, so when both are visible the down train is the one kept.
        // The search stops at the first row that has one.
        View train = null;
        for (int i = 0; i < stations.getAdapter().getCount() && train == null; i++) {
            View row = stations.getAdapter().getView(i, null, stations);
            for (int id : new int[] {R.id.up_train_layout, R.id.down_train_layout}) {
                if (row.findViewById(id) != null && row.findViewById(id).getVisibility() == View.VISIBLE) {
                    train = row.findViewById(id);
                }
            }
        }
        // performClick runs the view's click listener directly, without a touch event.
        train.performClick();
        pass(host, 1000);
        return train;
    }

    @Test
    public void realtimeLineShowsTrainsCongestionAndBranches() throws Exception {
        AppHost host = main();
        MainActivityEn main = (MainActivityEn) host.top();
        host.click(R.id.rl_tab2);
        pass(host, 1000);
        RealTrainFragmentEn realtime = main.realTrainFragment;
        tapRow(realtime.expressList, 0);
        pass(host, 1000);
        // 3011 placed the running trains of line 1 on its stations
        assertTrue(host.describe(), realtime.sts.size() > 0);
        ListView stations = realtime.stationList;
        // a train tapped: its congestion and bicycle answer (3020/3030)
        View train = tapFirstTrain(host, stations);
        assertTrue(host.describe(), host.describe().contains("Train No. : " + ((TrainInfo) train.getTag()).getTrainNo()));
        assertTrue(host.describe(), host.describe().contains("Congestion : "));
        // and a row for each car, with its level
        ArrayList<View> cars = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches views whose content
        // description contains the words, ignoring case, so one match for each car row is enough.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(cars, "1train in", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse(host.describe(), cars.isEmpty());
        // The congestion dialog is closed before the badge is tapped, so getLatestDialog then
        // returns the branch dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // the branch badge of line 1 offers its branches (TrainSelectDialog); one is chosen
        realtime.badgeIcon.performClick();
        pass(host, 500);
        assertTrue(host.describe(), host.describe().contains("Seodongtan"));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Incheon");
        pass(host, 1000);
        // Choosing Incheon must set the selected line's branch key to 1-2.
        assertEquals("1-2", realtime.selectedLine.branchKey);
        // a station row opens that station's screen
        tapRow(stations, 1);
        pass(host, 1000);
        assertTrue(host.describe(), host.top() instanceof TrainInfoActivityEn);
        assertTrue(host.describe(), host.describe().contains("City Hall"));
    }

    @Test
    public void searchLandmarkRoutesFromHereThenSwapsStepsAndSetsAlarm() throws Exception {
        AppHost host = main();
        MainActivityEn main = (MainActivityEn) host.top();
        host.click(R.id.btn_map_search);
        SearchHistoryActivityEn search = (SearchHistoryActivityEn) host.top();
        ListView results = search.searchResultList;
        // a word nothing matches: only the two empty section titles
        search(host, search, "zzzz");
        // The list keeps its two section titles even when no result matches.
        assertEquals(2, results.getAdapter().getCount());
        // a landmark (5000), picked: the route goes from the station nearest to the phone (4200)
        search(host, search, "Design Plaza");
        assertTrue(host.describe(), host.describe().contains("Dongdaemun Design Plaza"));
        tapRow(results, 1);
        pass(host, 500);
        // The location is simulated only after the landmark is picked, so the route's start comes
        // from this fix and is shown as Seoul Station(Current).
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5551);
        here.setLongitude(126.9731);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        pass(host, 2000);
        assertTrue(host.describe(), host.describe().contains("Seoul Station(Current) | Dongdaemun History & Culture Park"));
        assertTrue(host.describe(), host.describe().contains("| Previous | ") && host.describe().contains("| Next | "));
        // indoor directions at the end station: its list, a destination, then the route from
        // the station beacon in reach, turned with the phone's heading
        Application app = RuntimeEnvironment.getApplication();
        // BLE support, the scan and connect permissions, an enabled adapter and both sensors are
        // set up before the play button is tapped, so the indoor route finds them when it starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ListView steps = main.routeResultFragment.routeList;
        // The play button sits on the last step of the route, the end station.
        View lastRow = steps.getAdapter().getView(steps.getAdapter().getCount() - 1, null, steps);
        lastRow.findViewById(R.id.play_button).performClick();
        pass(host, 1000);
        assertTrue(host.describe(), host.describe().contains("Line 4 Down line"));
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list), 0);
        pass(host, 1000);
        InnerRouteActivity inner = (InnerRouteActivity) host.top();
        // The same beacon is reported three times, with 500 ms between reports, before the route
        // from it is expected on screen.
        for (int i = 0; i < 3; i++) {
            AppHost.beacon("00:00:00:00:20:02", "8fef2e11d1402ed12eb14138edcabe0a", 2002, 8418, -60);
            pass(host, 500);
        }
        assertTrue(host.describe(), host.describe().contains("Dongdaemun History & Culture Park | 1 Exit"));
        // The accelerometer reads gravity straight along z (phone lying flat) and the magnetic
        // field reads 30, 0, -40, and from these the adapter's heading must come out above 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0f, 0f, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] {30f, 0f, -40f}).build());
        pass(host, 500);
        assertTrue("heading " + inner.routeAdapter.heading, inner.routeAdapter.heading > 0);
        back(host);
        // swapped
        host.click(R.id.iv_landmark);
        pass(host, 2000);
        // The landmark icon swaps the ends, so the route's answer must now start at the station
        // that was the end.
        assertEquals("Dongdaemun History & Culture Park", main.routeJson.getJSONObject("routeVO").getString("startStationName"));
        // the new start is a station, not the current location
        assertEquals("Dongdaemun History & Culture Park", ((TextView) main.findViewById(R.id.tv_start)).getText().toString());
        // the next departure
        String first = main.routeJson.getJSONObject("routeVO").getString("sTime");
        steps = main.routeResultFragment.routeList;
        steps.getAdapter().getView(1, null, steps).findViewById(R.id.up_button).performClick();
        pass(host, 2000);
        // sTime values are compared as strings, which orders zero-padded times:
        // "06:02".compareTo("06:10") is below 0, so a later departure compares greater.
        assertTrue(first + " then " + main.routeJson, main.routeJson.getJSONObject("routeVO").getString("sTime").compareTo(first) > 0);
        // start and end picked in the route's search: a ride, the walk to line 4, then the line-4 leg
        // Dongdaemun History & Culture Park - Chungmuro - Myeong-dong
        host.click(R.id.tv_start);
        search(host, (SearchHistoryActivityEn) host.top(), "Euljiro 4(sa)-ga");
        // Row 2 of the new search's results is taken for both the start and the end.
        tapRow(((SearchHistoryActivityEn) host.top()).searchResultList, 2);
        pass(host, 2000);
        host.click(R.id.tv_end);
        search(host, (SearchHistoryActivityEn) host.top(), "Myeong-dong");
        tapRow(((SearchHistoryActivityEn) host.top()).searchResultList, 2);
        pass(host, 2000);
        steps = main.routeResultFragment.routeList;
        View leg = null;
        // Every step row is built until one shows exactly "2 stops (3 min)", the line-4 leg.
        for (int i = 0; i < steps.getAdapter().getCount() && leg == null; i++) {
            leg = find(steps.getAdapter().getView(i, null, steps), "2 stops (3 min)");
        }
        assertTrue(main.routeJson.toString(), leg != null);
        // the start picked as the end too: the server's answer in English
        host.click(R.id.tv_end);
        search(host, (SearchHistoryActivityEn) host.top(), "Euljiro 4(sa)-ga");
        tapRow(((SearchHistoryActivityEn) host.top()).searchResultList, 2);
        pass(host, 1000);
        assertTrue(host.describe(), host.describe().contains("The departure and arrival stations are the same."));
        // The message is confirmed through its OK button so the route screen is usable again.
        dialogOk(host);
        // the arrival alarm: the route's detail shows and ArriveAlarmServiceEn starts
        main.routeResultFragment.saveIcon.performClick();
        pass(host, 1000);
        assertTrue(host.describe(), host.describe().contains("GET OFF"));
        assertTrue(host.describe(), host.describe().contains("Going Down | 4 | Dongdaemun History & Culture Park"));
        // getNextStartedService returns the first started service not yet taken, so the alarm must
        // be the next service started here.
        assertEquals(ArriveAlarmServiceEn.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tourInformationNoticesAndSettings() throws Exception {
        AppHost host = main();
        MainActivityEn main = (MainActivityEn) host.top();
        // tour: the list near the phone, an item opens its page
        host.click(R.id.rl_tab3);
        pass(host, 500);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5551);
        here.setLongitude(126.9731);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        pass(host, 1000);
        WebView tour = main.findViewById(R.id.G8);
        // The tour page's address carries the simulated fix, with longitude as mapX and latitude
        // as mapY.
        assertTrue(shadowOf(tour).getLastLoadedUrl(), shadowOf(tour).getLastLoadedUrl().endsWith("/tourInfo/list.do?mapX=126.9731&mapY=37.5551"));
        ((RouteJsBridge) shadowOf(tour).getJavascriptInterface("JAppInfoInterface"))
                .landmarkView("{\"uri\":\"/mobile/web/en/tourInfo/view.do?idx=1\",\"title\":\"Deoksugung Palace\"}");
        pass(host, 500);
        assertTrue(host.describe(), host.top() instanceof CustomWebActivity && host.describe().contains("Deoksugung Palace"));
        back(host);
        // information: a page, the emergency contacts (1400), the locker screen
        host.click(R.id.rl_tab4);
        pass(host, 500);
        host.click(R.id.menu_fare);
        assertTrue(host.describe(), host.top() instanceof CustomWebActivity && host.describe().contains("Fare"));
        back(host);
        host.click(R.id.menu_emergency_contact);
        pass(host, 500);
        assertTrue(host.describe(), host.describe().contains("Seoul Metro Call Center | 1577-1234"));
        back(host);
        host.click(R.id.menu_t_locker);
        assertTrue(host.describe(), host.top() instanceof InfomationTLockerActivityEn);
        back(host);
        // notices (6000), unread ones marked from the stored notices
        host.click(R.id.iv_clear_via);
        pass(host, 500);
        assertTrue(host.describe(), host.describe().contains("Extended service on holidays"));
        back(host);
        // settings: push off reaches the server (1020), the other switches are kept
        host.click(R.id.iv_clear_end);
        pass(host, 500);
        // The phone number stored for the English settings is the key under which the server
        // records the push setting.
        String phone = SharedPrefUtil.getString3("USER_PHONE_NUM_EN");
        host.click(R.id.sw_push);
        pass(host, 500);
        assertEquals("N", StandInServer.api.pushSettings.get(phone));
        host.click(R.id.sw_save_history);
        host.click(R.id.sw_wifi_only);
        // Each click flips its switch, so history saving must end false and Wi-Fi only must end
        // true, both kept in the preferences.
        assertEquals(false, SharedPrefUtil.getBoolean3("IS_SAVE_HISTORY_EN"));
        assertEquals(true, SharedPrefUtil.getBoolean3("IS_DOWN_WIFI_EN"));
        host.click(R.id.rl_location_terms);
        assertTrue(host.describe(), host.top() instanceof LocationTermsActivity);
        back(host);
        host.click(R.id.rl_language);
        assertTrue(host.describe(), host.top() instanceof LanguageSelectActivityEn);
    }

    /** Leaves the screen on top as its Close button does. */
    private static void back(AppHost host) {
        // finish alone does not run the next screen's resume; settle lets the main looper do that
        // work.
        host.top().finish();
        host.settle();
    }

    private static void search(AppHost host, SearchHistoryActivityEn search, String words) {
        search.searchInput.setText(words);
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key after the text
        // is set.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pass(host, 1000);
    }

    /** A tap on the view showing this text, or on the nearest clickable view around it. */
    private static void tapText(View root, String text) {
        View view = find(root, text);
        // Climbs from the matched text to the first clickable parent; if none is clickable, the
        // top view is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth first in child order; the whole text must match, and the first match wins. Returns
        // null when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on row i of a list, as the list's adapter draws it. */
    private static void tapRow(ListView list, int i) {
        // The row is built anew and clicked directly, so only a click listener the adapter set on
        // the row can answer; the list's item click listener is not called.
        list.getAdapter().getView(i, null, list).performClick();
    }

    /** The object the map page reaches as window.JAppInfoInterface. */
    private static MapJsBridge bridge(MainActivityEn main) {
        WebView web = main.subwayFragment.webView;
        return (MapJsBridge) shadowOf(web).getJavascriptInterface("JAppInfoInterface");
    }

    /** A new user's first run in English, as the app opens it, up to MainActivityEn. */
    private static AppHost main() throws Exception {
        // The device is prepared before launch, so the app's first reads already see the set
        // Android ID and data path.
        device();
        AppHost host = AppHost.launch(false);
        host.click(R.id.eng_lang);
        host.click(R.id.btn_agree);
        host.click(R.id.btn_permission_confirm);
        // Each round either confirms a dialog with btn_ok or grants permissions asked for;
        // dialogOk is tried first, and the loop ends when a round does neither.
        while (dialogOk(host) || host.grantPermissions()) {
        }
        pass(host, 1000);
        // Next is clicked until the tutorial is no longer on top, whatever its page count.
        while (host.top() instanceof TutorialActivityEn) {
            host.click(R.id.next);
        }
        assertTrue(host.describe(), host.top() instanceof MainActivityEn);
        return host;
    }

    private static void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the Android ID the app reads through Settings.Secure.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a7c3b001");
        Path root = Files.createTempDirectory("device-data");
        Files.createDirectories(root.resolve("data"));
        // Environment.getDataDirectory() returns DIR_ANDROID_DATA. Pointing it at the temporary
        // root makes any path built as that directory plus data and the package name follow the
        // link into Robolectric's own data directory for the app.
        Files.createSymbolicLink(root.resolve("data").resolve(app.getPackageName()), app.getDataDir().toPath());
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", root.toFile());
    }

    /**
     * Lets time pass on the device, drawing a frame every 16 ms as the screen does (the panels'
     * slide animations advance while drawing), then runs until quiet.
     */
    private static void pass(AppHost host, long ms) {
        // Time moves in 16 ms steps until at least ms has passed: 500 gives 32 steps, 512 ms; 1000
        // gives 63 steps, 1008 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            View decor = host.top().getWindow().getDecorView();
            // A window not yet laid out has width 0 and cannot back a bitmap, so it is not drawn.
            if (decor.getWidth() > 0) {
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        // Runs what the last step left queued.
        host.settle();
    }

    private static boolean dialogOk(AppHost host) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that has btn_ok counts, so other dialogs end the loop in main().
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.btn_ok) == null) {
            return false;
        }
        dialog.findViewById(R.id.btn_ok).performClick();
        host.settle();
        return true;
    }
}
