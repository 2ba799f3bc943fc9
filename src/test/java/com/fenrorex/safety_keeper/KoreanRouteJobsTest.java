package com.fenrorex.safety_keeper;

import static com.fenrorex.safety_keeper.KoreanStationJobsTest.assertShows;
import static com.fenrorex.safety_keeper.KoreanStationJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.transit.AppState;
import com.fenrorex.safety_keeper.service.NotificationService;
import com.fenrorex.safety_keeper.view.FindRouteResultActivity;
import com.fenrorex.safety_keeper.view.TrainInfoActivity;
import host.AppHost;
import standin.server.Data;
import standin.server.StandInServer;

/**
 * The Korean route jobs from MainActivity after a first run: the arrivals at a station by direction and
 * a car's crowding, the trains of a line and a station's arrivals from it (J2), station
 * search, history and favourites (J5), a route search with its guide (J6) and the arrival alarm started
 * from the route guide and from the station panel (J8).
 */
@RunWith(RobolectricTestRunner.class)
public class KoreanRouteJobsTest {

    static String text(AppHost host, int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** A new user's app: no arrival alarm or route left from another test in this JVM, nor for the next; the server's clock at its pace. */
    @Before
    @After
    public void freshState() {
        AppState.pendingFlag = false;
        AppState.pendingUrl = null;
        AppState.alertInfo = null;
        AppState.configJson = null;
        AppState.statusJson = null;
        System.clearProperty("standin.minute.ms");
    }

    /** Start, via and end picked on the map; the route guide opens (14200). */
    static void route(AppHost host, String start, String via, String end) {
        tap(host, start);
        host.click(R.id.mark_start);
        if (via != null) {
            tap(host, via);
            host.click(R.id.mark_via);
        }
        tap(host, end);
        host.click(R.id.mark_end);
    }

    @Test
    public void arrivalsAtAStationByDirectionAndCrowdingOfACar() {
        AppHost host = AppHost.firstRunKorean();
        tap(host, "7");
        // 13000: line 2 trains each way, 내선 to 시청 and 외선 to 신당
        assertEquals("내선", text(host, R.id.upDirectionLabel));
        assertEquals("시청행", text(host, R.id.upDestinationText));
        assertEquals("외선", text(host, R.id.downDirectionLabel));
        assertEquals("신당행", text(host, R.id.downDestinationText));
        ViewGroup up = host.top().findViewById(R.id.upTrainContainer);
        ViewGroup down = host.top().findViewById(R.id.downTrainContainer);
        assertTrue(up.getChildCount() + down.getChildCount() > 0);
        // a train: the crowding of each of its 10 cars (3020)
        (up.getChildCount() > 0 ? up : down).getChildAt(0).performClick();
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(10, ((ViewGroup) dialog.findViewById(R.id.carListLayout)).getChildCount());
        assertShows(host, "혼잡도 : ", "열차 번호 : 2");
    }

    /** The station search: typed text, then the pick (result 1) back to the map, which opens the station. */
    static void search(AppHost host, String typed, int pick) {
        host.click(R.id.searchButton);
        ((EditText) host.top().findViewById(R.id.searchInput)).setText(typed);
        host.settle();
        ListView found = host.top().findViewById(R.id.stationList);
        found.getAdapter().getView(pick, null, found).performClick();
        host.settle();
    }

    /** The search screen's row (history or favourite) of a station. */
    static View historyRow(AppHost host, String name) {
        host.click(R.id.searchButton);
        ListView history = host.top().findViewById(R.id.beforSearchList);
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            if (name.equals(((Map) history.getAdapter().getItem(i)).get("station_name"))) {
                return history.getAdapter().getView(i, null, history);
            }
        }
        throw new AssertionError(name + " not in the history");
    }

    @Test
    public void stationSearchByNameAndInitialsWithHistoryAndFavourites() {
        AppHost host = AppHost.firstRunKorean();
        MainActivity main = (MainActivity) host.top();
        search(host, "을지로", 0);
        assertEquals("javascript:searchStation('7' , 'N')", shadowOf(main.mapFragment.webView).getLastLoadedUrl());
        // by the initial consonants: ㅅㅊ finds 시청 only
        host.click(R.id.searchButton);
        ((EditText) host.top().findViewById(R.id.searchInput)).setText("ㅅㅊ");
        host.settle();
        assertEquals(1, ((ListView) host.top().findViewById(R.id.stationList)).getAdapter().getCount());
        // a name of no station: the empty state's words
        ((EditText) host.top().findViewById(R.id.searchInput)).setText("강남");
        host.settle();
        assertShows(host, "검색 결과가 없습니다");
        host.top().onBackPressed();
        host.settle();
        search(host, "ㅅㅊ", 0);
        assertEquals("javascript:searchStation('2' , 'T')", shadowOf(main.mapFragment.webView).getLastLoadedUrl());

        // a history row made a favourite (12200)
        historyRow(host, "을지로입구").findViewById(R.id.iv_onoff).performClick();
        host.settle();
        assertTrue(host.confirmDialog());
        // the GPS 알림 box left unticked: no push
        assertEquals("N", StandInServer.api.favorites.get("00000000000").get("0202"));
        assertEquals("을지로입구역이 등록되었습니다", ShadowToast.getTextOfLatestToast());
        host.top().onBackPressed();
        host.settle();

        // the favourites list: its push switch (11030), and the pick back to the map
        host.click(R.id.favoriteButton);
        ListView list = host.top().findViewById(R.id.lv_favorites);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.switch_push_station).performClick();
        host.settle();
        assertEquals("0202|Y", StandInServer.api.stationPush.get("00000000000"));
        host.confirmDialog();
        row.performClick();
        host.settle();
        assertEquals("javascript:searchStation('7' , 'N')", shadowOf(main.mapFragment.webView).getLastLoadedUrl());

        // removed from the search screen
        historyRow(host, "을지로입구").findViewById(R.id.iv_trash).performClick();
        host.settle();
        assertTrue(host.confirmDialog());
        assertFalse(StandInServer.api.favorites.get("00000000000").containsKey("0202"));
    }

    @Test
    public void routeWithViaStationToGuideFaresTimeAndResultScreen() throws Exception {
        AppHost host = AppHost.firstRunKorean();
        MainActivity main = (MainActivity) host.top();
        route(host, "1", "4", "183");
        assertEquals("도착역 : 신당", ShadowToast.getTextOfLatestToast());
        // the fault on the way (popupMsg), the tabs, the summary and the route drawn on the map page
        assertShows(host, "정기점검", "최단경로", "최소환승", "교통약자", "개역 정차", "카드 1,400원");
        host.confirmDialog();
        // the via stop in the path (14200 viaStationCd)
        JSONArray path = AppState.statusJson.getJSONObject("routeVO").getJSONObject("sPath").getJSONArray("pathList");
        String via = "";
        for (int i = 0; i < path.length(); i++) {
            if (path.getJSONObject(i).getString("pathType").equals("vpath")) {
                via = path.getJSONObject(i).getString("startStationName");
            }
        }
        assertEquals("종로3가", via);
        assertTrue(shadowOf(main.mapFragment.webView).getLastLoadedUrl().startsWith("javascript:routeResult('01' , {"));
        host.click(R.id.minimumTransfer);
        assertTrue(shadowOf(main.mapFragment.webView).getLastLoadedUrl().startsWith("javascript:routeResult('02' , {"));
        host.click(R.id.vulnerable);
        assertShows(host, "서울역", "1호선 승강장", "1번 출구");
        host.click(R.id.fastPath);
        // fares
        host.click(R.id.listTop);
        assertShows(host, "카드 1,400원 | 현금 1,500원", "카드 840원 | 현금 1,500원", "카드 520원 | 현금 520원");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
        host.settle();
        // another departure time: 오전 08:30
        host.click(R.id.btnTimePicker);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.ampmPicker)).setValue(0);
        ((NumberPicker) picker.findViewById(R.id.hourPicker)).setValue(7);
        ((NumberPicker) picker.findViewById(R.id.minutePicker)).setValue(30); // asked one second earlier
        picker.findViewById(R.id.btnOk).performClick();
        host.settle();
        assertShows(host, "오전 08:");
        assertTrue(main.routeVoJson.getString("sTime").startsWith("08"));

        // the result screen of the route in AppState, as the alarm notification opens it
        AppState.configJson = main.routeJson;
        main.startActivity(new Intent(main, FindRouteResultActivity.class));
        host.settle();
        assertShows(host, "FindRouteResultActivity", "최단시간", "최소환승", "빠른 환승", "환승 (도보");
    }

    @Test
    public void arrivalAlarmFromRouteGuideAndFromStationPanel() throws Exception {
        AppHost host = AppHost.firstRunKorean();
        route(host, "1", null, "183");
        host.confirmDialog();
        // the route guide's alarm button: the permission to locate always, then the service with the route
        host.click(R.id.btnAlarm);
        while (host.confirmDialog() || host.grantPermissions()) {
        }
        host.click(R.id.btnAlarm);
        assertShows(host, "[도착지 설정 : 신당역]");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals("0206", new JSONObject(started.getStringExtra("routeObj")).getString("endStationCode"));

        // the station panel's alarm button: the route alarm is released first, then the station's is set
        tap(host, "7");
        host.click(R.id.alarmButton);
        assertTrue(host.confirmDialog());
        assertEquals("도착역 알림이 해제되었습니다.", ShadowToast.getTextOfLatestToast());
        host.click(R.id.alarmButton);
        while (host.confirmDialog() || host.grantPermissions()) {
        }
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertNull(started.getStringExtra("routeObj"));
        assertEquals("을지로입구", AppState.alertInfo.getDisplayName());
    }

    @Test
    public void sameStationTwiceInARouteShowsTheCodesMessages() {
        AppHost host = AppHost.firstRunKorean();
        tap(host, "2");
        host.click(R.id.mark_start);
        tap(host, "8");
        host.click(R.id.mark_via);
        host.click(R.id.mark_start);
        assertEquals("이미 출발역으로 지정되었습니다. 다른역을 지정해주세요.", ShadowToast.getTextOfLatestToast());
        tap(host, "2");
        host.click(R.id.mark_end);
        assertEquals("출발역과 도착역이 서로 같아 길찾기 안내를 할 수 없습니다", ShadowToast.getTextOfLatestToast());
        assertFalse(host.describe().contains("최단경로"));
    }

    /** The trains the line view shows: station, side (> up, < down) and destination of each marker. */
    static Set<String> markers(ListView trains) {
        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < trains.getAdapter().getCount(); i++) {
            View row = trains.getAdapter().getView(i, null, trains);
            String station = ((TextView) row.findViewById(R.id.station)).getText().toString();
            if (row.findViewById(R.id.up).getVisibility() == View.VISIBLE) {
                shown.add(station + ">" + ((TextView) row.findViewById(R.id.dtxt)).getText());
            }
            if (row.findViewById(R.id.down).getVisibility() == View.VISIBLE) {
                shown.add(station + "<" + ((TextView) row.findViewById(R.id.dtxt2)).getText());
            }
        }
        return shown;
    }

    /** The same for the trains a server answers to 3011 for a line. */
    static Set<String> markers(String server, String line) throws Exception {
        Set<String> trains = new TreeSet<>();
        JSONArray list = KoreanServiceJobsTest.post(server, 3011, "lineNumCd=" + line).getJSONArray("ttcVOList");
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            trains.add(t.getString("stationNm") + (t.getInt("dir") == 2 ? ">" : "<") + t.getString("dstStnNm"));
        }
        return trains;
    }

    /** A tap on a row of the line view: a line of the list of lines, or a station of a line. */
    static void tapRow(AppHost host, ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(row.getContentDescription()) || KoreanServiceJobsTest.text(row, text) != null) {
                row.performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void lineViewShowsTheTrainsOfALineRefreshesAndAStationOpensItsTrains() throws Exception {
        // the server's clock stands still, so the view and the test read the same trains
        System.setProperty("standin.minute.ms", String.valueOf(Long.MAX_VALUE));
        AppHost host = AppHost.firstRunKorean();
        MainActivity main = (MainActivity) host.top();
        host.click(R.id.b1_l_RelativeLayout);
        if (host.grantPermissions()) {
            host.click(R.id.b1_l_RelativeLayout); // the first tap asks for the permissions
        }
        ListView lines = main.findViewById(R.id.station_list);
        ListView trains = main.findViewById(R.id.train_list);
        // line 4: the trains 3011 gives, then where they are after the 10 s refresh two minutes later
        tapRow(host, lines, "4호선");
        Set<String> before = markers(trains);
        assertEquals(markers("api1.example", "4"), before);
        Data.shift += 2;
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            host.settle();
            assertEquals(markers("api1.example", "4"), markers(trains));
            assertNotEquals(before, markers(trains));
        } finally {
            Data.shift -= 2;
        }
        // line 2: the line is walked from node 183, its first station as the app reads metro.db
        tapRow(host, lines, "2호선");
        assertEquals(markers("api1.example", "2"), markers(trains));
        // line 5's trains are not on the first server: the public realtimePosition gives the same trains
        tapRow(host, lines, "5호선");
        assertEquals(markers("api2.example", "5"), markers(trains));
        // a station opens its arrivals
        tapRow(host, trains, "종로3가");
        assertTrue(host.describe(), host.top() instanceof TrainInfoActivity);
        assertShows(host, "종로3가", "광화문행", "동대문역사문화공원행");
        host.quit(); // the line view's refresh timer stops with it
    }
}
