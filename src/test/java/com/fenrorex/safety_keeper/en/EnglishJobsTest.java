package com.fenrorex.safety_keeper.en;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.en.activity.CustomWebActivity;
import com.fenrorex.safety_keeper.en.activity.MainActivityEn;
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
    public void realtimeLineShowsTrainsAndCongestion() throws Exception {
        AppHost host = main();
        MainActivityEn main = (MainActivityEn) host.top();
        host.click(R.id.rl_tab2);
        pass(host, 1000);
        RealTrainFragmentEn realtime = main.realTrainFragment;
        System.out.println(host.describe());
        tapRow(realtime.expressList, 0);
        pass(host, 1000);
        System.out.println(host.describe());
        System.out.println(realtime.sts);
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

    private static void pass(AppHost host, long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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
