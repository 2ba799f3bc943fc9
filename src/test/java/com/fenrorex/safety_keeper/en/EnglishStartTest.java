package com.fenrorex.safety_keeper.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.en.activity.MainActivityEn;
import com.fenrorex.safety_keeper.en.activity.TutorialActivityEn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import host.AppHost;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EnglishStartTest {

    @Test
    public void firstRunInEnglishReachesMain() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        device();
        AppHost host = AppHost.launch(true);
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
        for (int tab : new int[] {R.id.rl_tab2, R.id.rl_tab3, R.id.rl_tab4, R.id.rl_tab1}) {
            host.click(tab);
            pass(host, 1000);
            System.out.println("TAB " + host.describe());
        }
        System.out.println(host.describe());
    }

    /**
     * The device as a phone has it: an ANDROID_ID, and the app's data folder also reachable as
     * {Environment.getDataDirectory()}/data/{package}, where the app's own paths point.
     */
    private static void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a7c3b001");
        Path root = Files.createTempDirectory("device-data");
        Files.createDirectories(root.resolve("data"));
        Files.createSymbolicLink(root.resolve("data").resolve(app.getPackageName()), app.getDataDir().toPath());
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", root.toFile());
    }

    /** Lets time pass on the device (delayed posts run), then runs until quiet. */
    private static void pass(AppHost host, long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.settle();
    }

    /** Taps OK on the app's own dialog showing; false when none shows. */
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
