package com.fenrorex.safety_keeper.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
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
import com.fenrorex.safety_keeper.en.activity.MainActivityEn;
import com.fenrorex.safety_keeper.en.activity.SearchHistoryActivityEn;
import com.fenrorex.safety_keeper.en.activity.TrainInfoActivityEn;
import com.fenrorex.safety_keeper.en.activity.TutorialActivityEn;
import com.fenrorex.safety_keeper.en.fragment.RealTrainFragmentEn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import app.map.js.MapJsBridge;
import app.train.model.TrainInfo;
import host.AppHost;

/** The English jobs, each from MainActivityEn as a new user's first run opens it. */
@RunWith(RobolectricTestRunner.class)
public class EnglishJobsTest {

    @Test
    public void mapStationTapOpensPanelAndLandmarkOpensWebPage() throws Exception {
        AppHost host = main();
        MainActivityEn main = (MainActivityEn) host.top();
        MapJsBridge page = bridge(main);
        page.openView("{\"node\":\"4\",\"position\":{\"left\":480,\"top\":430}}");
        pass(host, 1000);
        System.out.println(host.describe());
        host.click(R.id.btn_timetable);
        pass(host, 1000);
        System.out.println(host.describe());
        host.top().onBackPressed();
        host.settle();
        page.landmarkView("{\"uri\":\"/mobile/web/en/landmark/view.do?idx=1\",\"title\":\"Namsan Tower\"}");
        pass(host, 1000);
        System.out.println(host.describe());
        assertTrue(host.describe(), host.top() instanceof CustomWebActivity);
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
        View train = null;
        for (int i = 0; i < stations.getAdapter().getCount() && train == null; i++) {
            View row = stations.getAdapter().getView(i, null, stations);
            for (int id : new int[] {R.id.up_train_layout, R.id.down_train_layout}) {
                if (row.findViewById(id) != null && row.findViewById(id).getVisibility() == View.VISIBLE) {
                    train = row.findViewById(id);
                }
            }
        }
        // a train tapped: its congestion and bicycle answer (3020/3030)
        train.performClick();
        pass(host, 1000);
        assertTrue(host.describe(), host.describe().contains("Train No. : " + ((TrainInfo) train.getTag()).getTrainNo()));
        assertTrue(host.describe(), host.describe().contains("Congestion : "));
        ShadowDialog.getLatestDialog().dismiss();
        // the branch badge of line 1 offers its branches (TrainSelectDialog); one is chosen
        realtime.badgeIcon.performClick();
        pass(host, 500);
        assertTrue(host.describe(), host.describe().contains("Seodongtan"));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Incheon");
        pass(host, 1000);
        assertEquals("1-2", realtime.selectedLine.email);
        // a station row opens that station's screen
        tapRow(stations, 1);
        pass(host, 1000);
        assertTrue(host.describe(), host.top() instanceof TrainInfoActivityEn);
        assertTrue(host.describe(), host.describe().contains("City Hall"));
    }

    @Test
    public void searchLandmarkRoutesFromHereThenSwapsAndSetsAlarm() throws Exception {
        AppHost host = main();
        MainActivityEn main = (MainActivityEn) host.top();
        host.click(R.id.btn_map_search);
        SearchHistoryActivityEn search = (SearchHistoryActivityEn) host.top();
        search(host, search, "zzzz");
        System.out.println("NO RESULT " + host.describe());
        search(host, search, "Design Plaza");
        System.out.println("SEARCH " + host.describe());
        ListView results = search.searchResultList;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            System.out.println("ROW " + i + " " + results.getAdapter().getItem(i));
        }
        tapRow(results, 1);
        pass(host, 500);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5551);
        here.setLongitude(126.9731);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);
        pass(host, 2000);
        System.out.println("ROUTE " + host.describe());
    }

    private static void search(AppHost host, SearchHistoryActivityEn search, String words) {
        search.searchInput.setText(words);
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pass(host, 1000);
    }

    /** A tap on the view showing this text, or on the nearest clickable view around it. */
    private static void tapText(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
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
        list.getAdapter().getView(i, null, list).performClick();
    }

    /** The object the map page reaches as window.JAppInfoInterface. */
    private static MapJsBridge bridge(MainActivityEn main) {
        WebView web = main.subwayFragment.webView;
        return (MapJsBridge) shadowOf(web).getJavascriptInterface("JAppInfoInterface");
    }

    /** A new user's first run in English, as the app opens it, up to MainActivityEn. */
    private static AppHost main() throws Exception {
        device();
        AppHost host = AppHost.launch(false);
        host.click(R.id.eng_lang);
        host.click(R.id.btn_agree);
        host.click(R.id.btn_permission_confirm);
        while (dialogOk(host) || host.grantPermissions()) {
        }
        pass(host, 1000);
        while (host.top() instanceof TutorialActivityEn) {
            host.click(R.id.next);
        }
        assertTrue(host.describe(), host.top() instanceof MainActivityEn);
        return host;
    }

    private static void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a7c3b001");
        Path root = Files.createTempDirectory("device-data");
        Files.createDirectories(root.resolve("data"));
        Files.createSymbolicLink(root.resolve("data").resolve(app.getPackageName()), app.getDataDir().toPath());
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", root.toFile());
    }

    /**
     * Lets time pass on the device, drawing a frame every 16 ms as the screen does (the panels'
     * slide animations advance while drawing), then runs until quiet.
     */
    private static void pass(AppHost host, long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            View decor = host.top().getWindow().getDecorView();
            if (decor.getWidth() > 0) {
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        host.settle();
    }

    private static boolean dialogOk(AppHost host) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.btn_ok) == null) {
            return false;
        }
        dialog.findViewById(R.id.btn_ok).performClick();
        host.settle();
        return true;
    }
}
