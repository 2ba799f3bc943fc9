package com.fenrorex.safety_keeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrorex.safety_keeper.service.NotificationService;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import app.map.js.MapJsBridge;
import host.AppHost;

/**
 * The Korean station jobs from MainActivity after a first run: a station tapped on the map and its
 * information panel with the screens it opens (J1, J3), the timetable (J4), the buses near a station (J16),
 * the lift faults (J21), and the last trains of a route in the route result its arrival alarm opens (J7).
 */
@RunWith(RobolectricTestRunner.class)
public class KoreanStationJobsTest {

    /** A tap on the map page's station dot: the page's call on the bridge the app registered. */
    public static void tap(AppHost host, String node) {
        MainActivity main = (MainActivity) host.top();
        MapJsBridge bridge = (MapJsBridge) shadowOf(main.mapFragment.webView).getJavascriptInterface("JAppInfoInterface");
        bridge.openView("{\"node\":\"" + node + "\",\"position\":{\"left\":100,\"top\":100}}");
        host.settle();
    }

    static void back(AppHost host) {
        host.top().onBackPressed();
        host.settle();
    }

    static void assertShows(AppHost host, String... texts) {
        String screen = host.describe();
        for (String text : texts) {
            assertTrue(text + " not on " + screen, screen.contains(text));
        }
    }

    @Test
    public void stationTappedOnMapShowsItsPanelAndScreens() {
        AppHost host = AppHost.firstRunKorean();
        tap(host, "10");
        // office (13600), story (13500), platform doors by the lift and the wheelchair space (13100)
        assertShows(host, "동대문역사문화공원", "서울특별시 중구 장충단로 230", "02-6110-2051", "동대문운동장 자리에 들어선 역사문화공원", "6-4", "4-1");
        assertEquals(3, ((ViewGroup) host.top().findViewById(R.id.lineButtonLayout)).getChildCount());
        // every exit in the exit list
        host.click(R.id.mapPanel);
        ListView exits = host.top().findViewById(R.id.list_choice);
        assertEquals(2, exits.getAdapter().getCount());
        assertEquals("14", ((String[]) exits.getAdapter().getItem(1))[0]);
        host.click(R.id.image_close);

        host.click(R.id.easyBuildPanel);
        assertShows(host, "EasyBuildDetailActivity", "1번 출구 옆", "대합실 동편");
        back(host);
        host.click(R.id.podSpacingPanel);
        assertShows(host, "SubwayPodSpacingActivity", "을지로4가역 방향", "신당역 방향", "10-4");
        back(host);
        host.click(R.id.faultInfoPanel);
        assertShows(host, "FaultInfoActivity", "1번 출구 정기점검");
        back(host);
        host.click(R.id.refreshButton);
        assertShows(host, "ScaleImageActivity");
        back(host);

        // a line 5 station with a walking tour (13700)
        tap(host, "15");
        assertShows(host, "광화문", "경복궁의 남문 광화문에서 유래한 이름");
        assertTrue(host.top().findViewById(R.id.walkingPanel).isShown());
    }

    @Test
    public void stationWithoutDataShowsTheCodesMessages() {
        AppHost host = AppHost.firstRunKorean();
        // after a station with data, none of its data stays on the panel
        tap(host, "10");
        tap(host, "183");
        assertShows(host, "신당", "해당기관에서 준비중입니다.");
        for (String old : new String[] {"서울특별시 중구 장충단로 230", "02-6110-2051", "동대문운동장 자리에 들어선 역사문화공원", "동대문디자인플라자", "6-4", "4-1"}) {
            assertFalse(old + " on " + host.describe(), host.describe().contains(old));
        }
        // nor the realtime words of 서울역's line 1 (상행/하행, 동대문행) on line 2's
        tap(host, "1");
        tap(host, "183");
        String labels = "";
        for (int id : new int[] {R.id.upDirectionLabel, R.id.upDestinationText, R.id.downDirectionLabel, R.id.downDestinationText}) {
            labels += KoreanRouteJobsTest.text(host, id) + " ";
        }
        assertFalse(labels, labels.contains("상행") || labels.contains("하행") || labels.contains("동대문행"));
        tap(host, "7");
        assertShows(host, "을지로입구", "해당기관에서 준비중입니다.");
        host.click(R.id.easyBuildPanel);
        assertShows(host, "EasyBuildDetailActivity", "해당기관에서 준비중입니다.");
    }

    @Test
    public void timetableByDayTabs() {
        AppHost host = AppHost.firstRunKorean();
        tap(host, "10");
        host.click(R.id.timeTableButton);
        for (int tab : new int[] {R.id.timetableTab1, R.id.timetableTab2, R.id.timetableTab3}) {
            host.click(tab);
            // an hour a row from 5 to 25, the trains each way
            assertEquals(21, ((ListView) host.top().findViewById(R.id.timetableList)).getAdapter().getCount());
            assertShows(host, "동대문역사문화공원", "(시청 - 신당)", "(신당 - 시청)");
        }
        // scrolled to the end: the last trains after midnight in the hour-24 row, the trains toward 시청 (the
        // station panel's 상행, dir "1") under 상행
        ListView hours = host.top().findViewById(R.id.timetableList);
        hours.setSelection(19);
        host.settle();
        assertShows(host, "24:05 (시청 - 신당)");
        View row = hours.getChildAt(19 - hours.getFirstVisiblePosition());
        assertTrue(((TextView) row.findViewById(R.id.left_time)).getText().toString().contains("24:00 (신당 - 시청)"));
        // the phone turned while a day's table loads: the screen is made again and loads its own
        host.top().findViewById(R.id.timetableTab2).performClick();
        host.stack.get(host.stack.size() - 1).recreate();
        host.settle();
        assertEquals(21, ((ListView) host.top().findViewById(R.id.timetableList)).getAdapter().getCount());
    }

    @Test
    public void busStopsNearStationOpenTheirArrivals() {
        AppHost host = AppHost.firstRunKorean();
        tap(host, "10");
        host.click(R.id.busPanel);
        assertShows(host, "BusActivity", "02151", "02152");
        ListView stops = host.top().findViewById(R.id.lv_at_kakaoMap);
        stops.getChildAt(1).findViewById(R.id.deleteButton).performClick();
        host.settle();
        assertShows(host, "CustomWebView");
        assertEquals("http://m.bus.go.kr/mBus/bus.bms?search=02152", host.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void liftFaultsByLineAndByStation() {
        AppHost host = AppHost.firstRunKorean();
        NavigationView drawer = host.top().findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.nav_trouble, 0);
        host.settle();
        assertShows(host, "SubwayTroubleInfoActivity", "2호선", "동대문역사문화공원", "(정기점검)", "4호선", "충무로", "(부품교체)");
        // by station, and a station without faults
        searchStation(host, "동대문역사문화공원");
        assertShows(host, "동대문역사문화공원", "(정기점검)");
        assertFalse(host.describe().contains("충무로"));
        searchStation(host, "명동");
        assertShows(host, "승강기 가동현황 서비스 미제공 역입니다.");
        host.confirmDialog();
        // by line: 전체, 1호선, 2호선, 4호선, 5호선
        host.click(R.id.flt_left);
        ListView lines = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        lines.performItemClick(null, 3, 3);
        host.settle();
        assertShows(host, "충무로", "(부품교체)");
        assertFalse(host.describe().contains("동대문역사문화공원"));
        // reset after the line filter: every line again, each under its own header
        host.click(R.id.btn_reset);
        String screen = host.describe();
        assertTrue(screen, screen.matches(".*\\| 2호선 \\|.*동대문역사문화공원.*\\| 4호선 \\|.*충무로.*"));
        // 전체 after the line filter: a search finds a station of another line again
        host.click(R.id.flt_left);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        host.settle();
        host.click(R.id.flt_left);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        host.settle();
        searchStation(host, "동대문역사문화공원");
        assertShows(host, "(정기점검)");
    }

    @Test
    public void lastTrainsOfARoute() {
        AppHost host = AppHost.firstRunKorean();
        tap(host, "10");
        host.click(R.id.mark_start);
        tap(host, "2");
        host.click(R.id.mark_end);
        host.confirmDialog();
        // the arrival alarm; its notification opens the route result
        host.click(R.id.btnAlarm);
        while (host.confirmDialog() || host.grantPermissions()) {
        }
        host.click(R.id.btnAlarm);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        Notification alarm = shadowOf(service.get()).getLastForegroundNotification();
        host.top().startActivity(shadowOf(alarm.contentIntent).getSavedIntent());
        host.settle();
        assertShows(host, "FindRouteResultActivity", "[도착지 설정 : 시청역]");
        ((TabLayout) host.top().findViewById(R.id.route_tabs)).getTabAt(2).select();
        host.settle();
        // the last train of each ride of the route (lastTimeVO)
        assertShows(host, "동대문역사문화공원", "평일 : 00:00", "토요일 : 00:00", "일요일 : 00:00");
        service.destroy();
    }

    static void searchStation(AppHost host, String name) {
        host.click(R.id.rlt_right);
        ((EditText) host.top().findViewById(R.id.searchInput)).setText(name);
        host.settle();
        ((ListView) host.top().findViewById(R.id.stationList)).getChildAt(0).performClick();
        host.settle();
    }
}
