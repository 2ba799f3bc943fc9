/*
 * Runs the Korean start through AppHost and checks both its screens and the data it leaves behind.
 * A first run must register with StandInServer, download the metro database and the Korean map,
 * and open MainActivity; a relaunch must then go straight there. The other tests check the start's
 * notice under a German locale, the end of the easy guide, and that the agreement screen holds
 * back a user who has not agreed to everything.
 */
package com.fenrorex.safety_keeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.fenrorex.safety_keeper.view.HandicapOnlyActivity;
import com.fenrorex.safety_keeper.view.IntroAgreeActivity;
import com.fenrorex.safety_keeper.view.PermissionInfoActivity;
import com.fenrorex.safety_keeper.view.StationSearchActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import app.helper.PrefUtils;
import host.AppHost;
import standin.server.StandInServer;

/** The Korean start: a new user's first run, the next run, the easy guide, the agreement's check. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * The Robolectric application, shared by the preference, database and file checks below.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunLogsInDownloadsAndOpensTheMapThenTheNextRunGoesStraightToIt() {
        // firstRunKorean leaves MainActivity on top; the tutorial is checked only as a screen
        // visited on the way, through host.screens.
        AppHost host = AppHost.firstRunKorean();
        MainActivity main = (MainActivity) host.top();
        assertTrue(host.screens.toString().contains("TutorialActivity"));
        // The REG_ID kept in the APP_ENV preferences must be one of the values the server recorded
        // in regIds, so the login reached it and its answer was stored.
        assertTrue(StandInServer.api.regIds.containsValue(PrefUtils.getString(app, "APP_ENV", "REG_ID")));
        assertTrue(app.getDatabasePath("metro.db").length() > 0);
        File map = new File(app.getDir("subway", Context.MODE_PRIVATE), "svgMap/subwaymap_ko.html");
        assertTrue(map.exists());
        WebView web = main.findViewById(R.id.map_web_view);
        assertEquals("file:///" + map.getPath(), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        NavigationView drawer = main.findViewById(R.id.navigationView);
        assertNotNull(drawer.getMenu().findItem(R.id.nav_version));
        assertNotNull(main.bottomPanel);

        // quit ends this run and launch(false) starts again on the stored preferences and files,
        // so the second run must show only the launch screen and MainActivity.
        host.quit();
        AppHost next = AppHost.launch(false);
        assertTrue(next.top() instanceof MainActivity);
        for (String screen : next.screens) {
            assertTrue(screen, screen.startsWith("LaunchScreenActivity") || screen.startsWith("MainActivity"));
        }
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void onAGermanDeviceTheStartShowsItsNoticeAndTheSearchOpens() {
        // German writes decimals with a comma
        AppHost host = AppHost.firstRun(R.id.kor_lang);
        assertTrue(host.describe(), host.describe().contains("설 연휴 막차 연장 운행"));
        host.click(R.id.btn_close).click(R.id.searchButton);
        assertTrue(host.screens.toString(), host.top() instanceof StationSearchActivity);
    }

    @Test
    public void easyGuideEndsOnTheHandicapScreen() {
        assertTrue(AppHost.firstRun(R.id.guideGoEasy).top() instanceof HandicapOnlyActivity);
    }

    @Test
    public void nextWithoutEveryAgreementKeepsTheUserOnTheAgreement() {
        // Only the first switch is turned on before Next, so the app must stay on
        // IntroAgreeActivity and leave AGREEMENT2 false.
        AppHost host = AppHost.launch(false).click(R.id.kor_lang);
        host.click(R.id.c1switch1).click(R.id.c1next);
        assertTrue(host.top() instanceof IntroAgreeActivity);
        assertFalse(PrefUtils.getBoolean(app, "APP_ENV", "AGREEMENT2"));

        // Closes the warning raised by the refused Next, so that the following clicks reach the
        // agreement screen again.
        host.confirmDialog();
        host.click(R.id.c1switch6).click(R.id.c1next);
        assertTrue(host.top() instanceof PermissionInfoActivity);
    }
}
