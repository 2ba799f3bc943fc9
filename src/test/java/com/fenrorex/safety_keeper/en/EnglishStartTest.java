/*
 * Drives the app through its English first run and its language switch, checking what each start
 * leaves behind. firstRunEnglish prepares the device through device() and launches through
 * AppHost. It then answers each dialog and permission prompt and pages through the tutorial until
 * MainActivityEn is on top; both tests start from there. The switch test wraps each language
 * choice in restarts, which catches the process exit and checks that LaunchScreenActivity was
 * started. A fresh AppHost.launch(false) then shows where the saved language leads the next start.
 */
package com.fenrorex.safety_keeper.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.webkit.WebView;

import com.fenrorex.safety_keeper.LaunchScreenActivity;
import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.en.activity.MainActivityEn;
import com.fenrorex.safety_keeper.en.activity.TutorialActivityEn;
import com.fenrorex.safety_keeper.view.IntroAgreeActivity;
import com.fenrorex.safety_keeper.view.TutorialActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;

import host.AppHost;
import standin.server.StandInServer;

/** The English start from the language choice, and the language switch between the two starts. */
@RunWith(RobolectricTestRunner.class)
public class EnglishStartTest {

    @Test
    public void firstRunInEnglishReachesMainWithItsTabs() throws Exception {
        AppHost host = firstRunEnglish();
        Application app = RuntimeEnvironment.getApplication();
        // The registration map is keyed by the ANDROID_ID that device() set, so this entry shows
        // that the login request (code 1000) reached StandInServer with this device's id.
        assertNotNull("the stand-in saw login 1000 from this device", StandInServer.api.regIds.get("5e1f00d2a7c3b001"));
        // metro.db and the English map HTML are what the first run's downloads leave on disk; an
        // empty or missing file means that step did not finish.
        assertTrue(app.getDatabasePath("metro.db").length() > 0);
        assertTrue(new File(app.getDir("subway", Context.MODE_PRIVATE), "svgMap/subwaymap_en.html").exists());
        MainActivityEn main = (MainActivityEn) host.top();
        // The map is loaded through loadDataWithBaseURL with the downloaded file as its base URL,
        // so the check reads the base URL and not a loaded URL.
        assertTrue(shadowOf(main.subwayFragment.webView).getLastLoadDataWithBaseURL().baseUrl.endsWith("svgMap/subwaymap_en.html"));

        host.click(R.id.rl_tab2);
        // host.describe() returns the text on screen, and it doubles as the failure message.
        assertTrue(host.describe(), host.describe().contains("Realtime Train Information | Line 1"));

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix is given after tab 3 is open, and settle() lets the tab act on it. The tour URL
        // must carry the fix with the longitude as mapX (126.9863) and the latitude as mapY
        // (37.5609).
        host.click(R.id.rl_tab3);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5609);
        here.setLongitude(126.9863);
        shadowOf(lm).simulateLocation(here);
        host.settle();
        WebView tour = host.top().findViewById(R.id.G8);
        assertTrue(shadowOf(tour).getLastLoadedUrl(), shadowOf(tour).getLastLoadedUrl().contains("/mobile/web/en/tourInfo/list.do?mapX=126.9863&mapY=37.5609"));

        host.click(R.id.rl_tab4);
        assertTrue(host.describe(), host.describe().contains("Emergency"));
    }

    @Test
    public void languageSwitchTakesTheNextStartToKoreanAndBack() throws Exception {
        AppHost host = firstRunEnglish();
        // From the main screen, these taps reach the language choice, and layout_korean picks
        // Korean.
        host.click(R.id.iv_clear_end);
        host.click(R.id.rl_language);
        // restarts fails the test unless this tap ends the process and starts
        // LaunchScreenActivity.
        restarts(() -> host.click(R.id.layout_korean));

        AppHost korean = AppHost.launch(false);
        // After the switch, the start skips the language choice and opens the agreement screen.
        assertTrue(korean.describe(), korean.top() instanceof IntroAgreeActivity);
        korean.click(R.id.c1switch6).click(R.id.c1next);
        // The body is empty because the calls in the condition do the work. || stops at the first
        // one that acted, and the loop ends on the first pass where neither a dialog nor a
        // permission was waiting.
        while (korean.confirmDialog() || korean.grantPermissions()) {
        }
        // Each tap on next moves one page, and the loop has no bound, so a tutorial that never
        // leaves TutorialActivity keeps the test running.
        while (korean.top() instanceof TutorialActivity) {
            korean.click(R.id.next);
        }
        korean.click(R.id.btn_close);
        NavigationView drawer = korean.top().findViewById(R.id.navigationView);
        // Settings are opened through the drawer menu's action, not through a tap on its view.
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        korean.settle();
        // The settings screen is a framework PreferenceFragment in android.R.id.content, so it is
        // found through getFragmentManager and not the support manager.
        PreferenceFragment settings = (PreferenceFragment) korean.top().getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference language = (ListPreference) settings.findPreference("STR_LANGUAGE_EN");
        // The change listener is called directly with "en", as picking that entry would call it,
        // and it must restart the app just as the Korean choice did.
        restarts(() -> language.getOnPreferenceChangeListener().onPreferenceChange(language, "en"));

        AppHost english = AppHost.launch(false);
        // With English saved, the next start lands straight on the main screen, with no language
        // choice, agreement or tutorial.
        assertTrue(english.describe(), english.top() instanceof MainActivityEn);
    }

    /**
     * A new user's first run in English as the app opens it: the language, the agreement, the
     * permission screen, every dialog answered OK and permission granted, the downloads, the tutorial.
     */
    static AppHost firstRunEnglish() {
        // device() runs before launch so that the ANDROID_ID and the GPS provider are in place
        // before the first activity starts.
        device();
        AppHost host = AppHost.launch(false);
        host.click(R.id.eng_lang);
        // This agreement text only appears on the English agreement, so it shows the language tap
        // took effect.
        assertTrue(host.describe(), host.describe().contains("Personal information is kept for 1 year from the collection date"));
        host.click(R.id.btn_agree);
        host.click(R.id.btn_permission_confirm);
        // This is the same drain loop as in the Korean flow, but it uses dialogOk. A dialog
        // without btn_ok therefore counts as none, and the loop moves on to permissions.
        while (dialogOk(host) || host.grantPermissions()) {
        }
        while (host.top() instanceof TutorialActivityEn) {
            host.click(R.id.next);
        }
        assertTrue(host.describe(), host.top() instanceof MainActivityEn);
        return host;
    }

    /** The device as a phone has it: an ANDROID_ID and a GPS provider. */
    static void device() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a7c3b001");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Taps OK on the app's own dialog showing; false when none shows. */
    static boolean dialogOk(AppHost host) {
        // Only the latest dialog is examined. A null dialog, a dismissed one or one without btn_ok
        // all return false, which ends the caller's loop.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.btn_ok) == null) {
            return false;
        }
        dialog.findViewById(R.id.btn_ok).performClick();
        // settle() runs what the OK click set off before the caller checks again.
        host.settle();
        return true;
    }

    /**
     * Runs the action, which must restart the app: start the launch screen as a new task and end the
     * process (the exit is stopped here and the restart taken as the next start).
     */
    private static void restarts(Runnable action) {
        // The manager lets every permission check through and turns only System.exit into a
        // SecurityException, so the exit unwinds out of action.run() instead of ending the JVM.
        SecurityManager none = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(none);
        boolean exited = false;
        try {
            action.run();
        } catch (SecurityException e) {
            exited = true;
        } finally {
            // The manager is removed in finally, so later tests run with none installed whether or
            // not the action exited.
            System.setSecurityManager(null);
        }
        assertTrue("the process ends", exited);
        // The restart is read from the application's queue of started activities, and it must name
        // LaunchScreenActivity.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(LaunchScreenActivity.class.getName(), restart.getComponent().getClassName());
    }
}
