/*
 * Shows one station's subway departures grouped by hour, with weekday, Saturday and Sunday tabs
 * and, before a date cutoff, a commute-train tab. initScreen resolves the station from intent
 * extras and picks the starting tab from a forced setting, the commute window or the Seoul day of
 * week, then loads that day's table. RouteLabels.fallbackCode chooses between two routes. With
 * "CA", a SubwayApi JSON answer is parsed into a 21-by-2 hour grid; otherwise a
 * SubwayTimetableTask returns two ready tables that are merged. Results reach the views through
 * the main looper, and the bAlertU and bAlertD flags mark the first later train in each direction
 * during a parse.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.StationDetailAdapter;
import app.base.BaseActivity;
import app.download.SubwayApi;
import app.download.SubwayTimetableTask;
import app.helper.SeoulDateChecker;
import app.helper.StationUtils;
import app.model.SubwayStation;
import settings.AppSettings;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.transit.RouteLabels;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubwayTimeTableActivity extends BaseActivity implements StationDetailAdapter.ItemCallback, View.OnClickListener {

    public final String logTag = getClass().getSimpleName();

    /**
     * Hour rows start at 05. Column 0 gathers trains whose INOUT_TAG is "1" and column 1 holds
     * every other tag. releaseResources sets it to null, and parseTimetable checks for that to
     * drop late answers.
     */
    public String[][] timetable = null;
    public ListView listView = null;
    public TextView emptyMessage = null;
    public StationDetailAdapter tdAdt = null;
    public TextView upLabel = null;
    public TextView downLabel = null;
    /**
     * The tabs that the highlight methods colour. btn5 is included only before the cutoff, and any
     * tab passed in that is missing gets appended.
     */
    public List tabBtns = null;
    // 상행 안내 메시지 1회 표시 여부
    public boolean bAlertU = false;
    // 하행 안내 메시지 1회 표시 여부
    public boolean bAlertD = false;

    public boolean isRequesting = false;
    public String areaCode = "";
    public String stationName = "";
    public String line = "";
    public int stationIdx = 0;
    /**
     * The padded code at stationIdx, which is sent to SubwayApi on the area route.
     */
    public String stationCode;

    public MessageDialog alertDialog;
    public LoadingDialog progressDialog;
    public SubwayStation stationInfo;
    /**
     * Counts answers that lack the service key; parseTimetable shows the unavailable message when
     * the count reaches 2.
     */
    public int nFailCount = 0;

    public SubwayTimeTableActivity() {
        // layout resource of the screen
        super(2131558509);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void releaseResources() {
        // Clearing the rows and notifying before dropping the adapter empties the list. The null
        // timetable also makes any later parseTimetable call return at once.
        timetable = null;
        StationDetailAdapter adapter = this.tdAdt;
        if (adapter != null) {
            adapter.setRows(null);
            this.tdAdt.notifyDataSetChanged();
            this.tdAdt = null;
        }
    }

    /**
     * Expects the extras stationName, areaCd and line. stationIndex defaults to 0 and must be a
     * valid index into the station's padded codes.
     */
    @Override
    public void initScreen(Bundle savedInstanceState) {
        alertDialog = new MessageDialog(this);
        progressDialog = new LoadingDialog(this);

        Intent intent = getIntent();

        stationName = intent.getStringExtra("stationName");
        areaCode = intent.getStringExtra("areaCd");
        stationIdx = intent.getIntExtra("stationIndex", 0);

        String line = intent.getStringExtra("line");
        this.line = line;

        ArrayList arrCode = StationUtils.getLinesForRegion(areaCode);
        // Searches the region's line list by station name, starting from index 0.
        stationInfo = StationUtils.findStation(arrCode, 0, stationName);

        // With no station found, the screen shows an alert and finishes once it is dismissed.
        // Returning here leaves every view field unset, so nothing below may run.
        if (stationInfo == null) {

            alertDialog.showAlert("알림", "해당 역정보가 없습니다.", 1);
            alertDialog.setResultListener(new MessageDialog.ResultListener() {

                @Override
                public void onResult(DialogInterface dialog, int result, int data, Object obj) {
                    finish();
                }
            });
            return;
        }
        stationCode = stationInfo.getPaddedCodes()[stationIdx];

        resetTimetable();

        upLabel = (TextView) findViewById(2131363566);
        downLabel = (TextView) findViewById(2131363640);

        SubwayStation upStation = StationUtils.findTransferStation(stationInfo, 0);
        SubwayStation downStation = StationUtils.findTransferStation(stationInfo, 1);

        if (line.equals("7") || line.equals("8") || line.equals("9") || line.equals("A") || line.equals("K") || line.equals("U")) {
            if (upStation != null) {
                upStation.getDisplayName();
            }
            if (downStation != null) {
                downStation.getDisplayName();
            }
        } else {
            if (upStation != null) {
                upStation.getDisplayName();
            }
            if (downStation != null) {
                downStation.getDisplayName();
            }
        }
        upLabel.setText("상행 출발시간");
        downLabel.setText("하행 출발시간");

        super.setTitleText(stationName);
        final TextView btn1 = (TextView) findViewById(2131363477);
        final TextView btn2 = (TextView) findViewById(2131363648);
        final TextView btn3 = (TextView) findViewById(2131363693);
        // 출퇴근열차 버튼
        final TextView btn5 = (TextView) findViewById(2131363449);
        final int selectedColor = Color.parseColor("#397BF6");
        final int unselectedColor = Color.parseColor("#898989");

        // After the cutoff, the commute tab is hidden and also left out of tabBtns, so the
        // highlight loops skip it.
        boolean isTimeOk = SeoulDateChecker.isBeforeCutoffCached();
        btn5.setVisibility(isTimeOk ? View.VISIBLE : View.GONE);
        if (isTimeOk) {
            tabBtns = new ArrayList(Arrays.asList(btn1, btn2, btn3, btn5));
        } else {
            tabBtns = new ArrayList(Arrays.asList(btn1, btn2, btn3));
        }

        listView = (ListView) findViewById(2131362841);
        emptyMessage = (TextView) findViewById(2131363697);

        tdAdt = new StationDetailAdapter(this, this);
        tdAdt.setStation(stationInfo);

        // Also serves as the day code passed to loadTimetableByDirection: 1 weekday, 2 Saturday, 3
        // Sunday, 4 commute. The tab handlers use the same codes.
        int initialBtnIndex = 0;

        // Inside the commute window, the commute tab wins over any day-of-week choice.
        if (isTimeOk && SeoulDateChecker.isInWindowCached()) {

            initialBtnIndex = 4;
            highlightTab(btn5, tabBtns, selectedColor, unselectedColor);
        } else {
            Date currentDate = new Date();
            // The day is taken in Seoul time whatever the device zone; Calendar numbers Sunday as
            // 1 and Saturday as 7.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
            c.setTime(currentDate);
            SimpleDateFormat nowDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            String now_date = nowDateFormat.format(c.getTime());
            // A stored setting of "3" forces the Sunday table before the weekday is checked.
            if ("3".equals(AppSettings.getInstance().getSettings().getValue())) {
                initialBtnIndex = 3;
                highlightTab(btn3, tabBtns, selectedColor, unselectedColor);
            } else if (c.get(Calendar.DAY_OF_WEEK) == 1) { //일요일
                initialBtnIndex = 3;
                highlightTab(btn3, tabBtns, selectedColor, unselectedColor);
            } else if (c.get(Calendar.DAY_OF_WEEK) == 7) {//토요일
                initialBtnIndex = 2;
                highlightTab(btn2, tabBtns, selectedColor, unselectedColor);
            } else { //평일
                initialBtnIndex = 1;
                highlightTab(btn1, tabBtns, selectedColor, unselectedColor);
            }
        }

        loadTimetableByDirection(initialBtnIndex);

        // Listeners are attached after the first load. Each lambda captures the colours, so later
        // highlights match the first one.
        btn1.setOnClickListener((v) -> onWeekdayTabClick(btn1, selectedColor, unselectedColor, v));
        btn2.setOnClickListener((v) -> onSaturdayTabClick(btn2, selectedColor, unselectedColor, v));
        btn3.setOnClickListener((v) -> onSundayTabClick(btn3, selectedColor, unselectedColor, v));
        btn5.setOnClickListener((v) -> onExpressTabClick(btn5, selectedColor, unselectedColor, v));
    }

    /**
     * Makes the target bold and selected and every other tab normal, comparing views by identity,
     * with no animation. A target missing from the list is appended first, so later calls reset it
     * too.
     */
    public final void highlightTab(TextView target, List tabs, int activeColor, int inactiveColor) {
        if (!tabs.contains(target)) {
            tabs.add(target);
        }

        for (Iterator iterator = tabs.iterator(); iterator.hasNext(); ) {
            TextView tab = (TextView) iterator.next();
            if (tab == target) {
                tab.setTextColor(activeColor);
                tab.setTypeface(null, Typeface.BOLD);
                tab.setSelected(true);
            } else {
                tab.setTextColor(inactiveColor);
                tab.setTypeface(null, Typeface.NORMAL);
                tab.setSelected(false);
            }
        }
    }

    /**
     * Colour and weight change at once, while scale and alpha animate over 200 ms: to 1.1 and 1.0
     * when selected, and to 1.0 and 0.8 otherwise.
     */
    public final void animateTab(TextView tab, boolean selected, int activeColor, int inactiveColor) {
        int color = selected ? activeColor : inactiveColor;
        float scale = selected ? 1.1f : 1.0f;
        float alpha = selected ? 1.0f : 0.8f;

        tab.setTextColor(color);
        tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);

        tab.animate()
                .scaleX(scale)
                .scaleY(scale)
                .alpha(alpha)
                .setDuration(200)
                .start();
    }

    /**
     * Uses the same selection rule as highlightTab but animated; the tab click handlers use it.
     */
    public final void selectTab(TextView tab, List tabs, int activeColor, int inactiveColor) {
        if (!tabs.contains(tab)) {
            tabs.add(tab);
        }

        for (Iterator iterator = tabs.iterator(); iterator.hasNext(); ) {
            TextView view = (TextView) iterator.next();
            animateTab(view, view == tab, activeColor, inactiveColor);
        }
    }

    public final void onWeekdayTabClick(TextView tab, int activeColor, int inactiveColor, View v) {
        selectTab(tab, tabBtns, activeColor, inactiveColor);
        loadTimetableByDirection(1);
    }

    public final void onSaturdayTabClick(TextView tab, int activeColor, int inactiveColor, View v) {
        selectTab(tab, tabBtns, activeColor, inactiveColor);
        loadTimetableByDirection(2);
    }

    public final void onSundayTabClick(TextView tab, int activeColor, int inactiveColor, View v) {
        selectTab(tab, tabBtns, activeColor, inactiveColor);
        loadTimetableByDirection(3);
    }

    /**
     * Acts only while the commute tab is visible, which is before the cutoff checked in
     * initScreen.
     */
    public final void onExpressTabClick(TextView tab, int activeColor, int inactiveColor, View v) {
        if (tab.getVisibility() == View.VISIBLE) {
            selectTab(tab, tabBtns, activeColor, inactiveColor);
            loadTimetableByDirection(4);
        }
    }

    /**
     * Clears the first-train flags so the next parse can mark a train again.
     */
    @Override
    public void onClick(View v) {

        bAlertU = false;
        bAlertD = false;
    }

    /**
     * direction carries the tab's day code, not a travel direction; the area route also needs
     * stationCode.
     */
    public final void loadTimetableByDirection(int direction) {
        if (RouteLabels.fallbackCode.equals("CA")) {
            fetchTimetableForArea(stationCode, direction);
        } else {
            fetchTimetable(direction);
        }
    }

    /**
     * Builds 21 hour rows by two direction columns, covering hours 5 to 25. Filling them with
     * empty strings lets parseTimetable append with += without a leading "null".
     */
    public final void resetTimetable() {

        timetable = new String[21][2];

        for (String[] columns : timetable) {
            Arrays.fill(columns, "");
        }

    }

    /**
     * The task route: it shows progress, then the listener fills the list and scrolls to the
     * current hour; an error closes the screen.
     */
    public final void fetchTimetable(int day) {

        progressDialog.showProgress("정보 조회중...", true);

        SubwayTimetableTask task = new SubwayTimetableTask(this, stationInfo, day);
        task.setListener(new SubwayTimetableTask.TimetableListener() {

            @Override
            public void onLoaded(Object object) {

                try {
                    // The loaded object is a list whose index 0 holds the up table and index 1 the
                    // down table; a failed cast ends in the catch below.
                    ArrayList timetables = (ArrayList) object;

                    String[][] upTimetable = (String[][]) timetables.get(0);

                    tdAdt.setRows(upTimetable);
                    tdAdt.notifyDataSetInvalidated();

                    listView.setAdapter(tdAdt);

                    // Rows are paired by index, so the down table must not be longer than the up
                    // table.
                    String[][] downTimetable = (String[][]) timetables.get(1);
                    // Each table holds one direction's column; the up column joins the down table,
                    // which is the one the list keeps.
                    for (int i = 0; i < downTimetable.length; i++) downTimetable[i][0] = upTimetable[i][0];

                    tdAdt.setRows(downTimetable);
                    tdAdt.notifyDataSetInvalidated();

                    listView.setAdapter(tdAdt);

                    // 현재시간을 표시 한다
                    Date currentTime2 = new Date();
                    Calendar mCal2 = Calendar.getInstance();
                    mCal2.setTime(currentTime2);

                    // The device-zone hour picks the row. For example, 08:30 selects row 3, and
                    // both the list scroll and the adapter highlight use that row.
                    int cur_time = mCal2.get(mCal2.HOUR_OF_DAY);
                    int atIdx = cur_time - 5; // 0번 인덱스가 5시
                    listView.setSelection(atIdx);
                    tdAdt.setSelectedIndex(atIdx);

                    progressDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Posted to the main looper so the dialog, toast and finish run on the UI thread; on
            // failure this route closes the screen.
            @Override
            public void onError(final String message) {

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        progressDialog.dismiss();

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

            }
        });
        task.execute();
    }

    /**
     * Parser for the area route. It fills the grid from the JSON rows and shows the list scrolled
     * to the current hour, or shows the unavailable message. Then it schedules any stored popup.
     */
    public final void parseTimetable(JSONObject jsonResult) {

        // The screen was closed (releaseResources) before this answer came.
        if (timetable == null)
            return;

        try {

            if (!jsonResult.isNull("SearchSTNTimeTableByIDService")) {

                JSONObject jsonInfoResult = jsonResult.getJSONObject("SearchSTNTimeTableByIDService");
                JSONObject jsonInfoResult2 = jsonInfoResult.getJSONObject("RESULT");


                // Only code INFO-000 fills the table. Any other code leaves it empty and shows the
                // unavailable message.
                if (jsonInfoResult2.getString("CODE").equals("INFO-000")) {

                    // getString turns the row value into JSON text, which is parsed back into an
                    // array.
                    JSONArray jsonResultList = new JSONArray(jsonInfoResult.getString("row"));

                    for (int i = 0; i < jsonResultList.length(); i++) {

                        String leftTime = jsonResultList.getJSONObject(i).getString("LEFTTIME");
                        String description = jsonResultList.getJSONObject(i).getString("LINE_NUM");
                        String strLastTime = jsonResultList.getJSONObject(i).getString("ARRIVETIME");
                        String SUBWAYSNAME = jsonResultList.getJSONObject(i).getString("SUBWAYSNAME");
                        String SUBWAYENAME = jsonResultList.getJSONObject(i).getString("SUBWAYENAME");
                        // 상행 하행 구분
                        String inOutCode = jsonResultList.getJSONObject(i).getString("INOUT_TAG");
                        String expressYn = jsonResultList.getJSONObject(i).getString("EXPRESS_YN");

                        String expressTxt = "";
                        strLastTime.equals("00:00:00");
                        if (expressYn.equals("D")) {
                            expressTxt = "<font color=red>(급행)</font>";
                        }

                        // position 계산하게하기 위해 임시로 time 변수화
                        String time = leftTime.split(":")[0];
                        int idx = Integer.parseInt(time) - 5; // 위 배열 0번 인덱스가 5시 시작
                        // For example, LEFTTIME "23:40:00" gives hour 23 and row 18. Hours below 5
                        // or above 25 fall outside the grid, and that train is dropped.
                        if (idx < 0 || idx >= timetable.length)
                            continue;


                        // Drops the seconds, so "23:40:00" becomes "23:40", the form
                        // shouldNotifyTrain expects.
                        leftTime = leftTime.substring(0, leftTime.length() - 3);
                        // For this line the end name comes first; for every other line it is
                        // start, then end.
                        if (description.equals("신림선")) {
                            description = SUBWAYENAME + " - " + SUBWAYSNAME;
                        } else {
                            description = SUBWAYSNAME + " - " + SUBWAYENAME;
                        }

                        // Each entry is an HTML fragment ending in two newlines, appended to its
                        // hour cell. The express label follows the time text.
                        String timeMessage = leftTime + " (" + description + ") ";
                        // 현재시간 이후 첫 열차인 경우 해당 열차 색을 변경한다.
                        if (shouldNotifyTrain(leftTime, inOutCode)) {
                            timeMessage = "<font color=blue>" + leftTime + " (" + description + ") </font>";
                        }
                        timeMessage += expressTxt + "\n\n";

                        // Tag "1" goes to column 0; any other tag, including an unexpected one,
                        // goes to column 1.
                        if (inOutCode.equals("1")) {
                            timetable[idx][0] += timeMessage;
                        } else {
                            timetable[idx][1] += timeMessage;
                        }
                    }

                    tdAdt.setRows(timetable);
                    tdAdt.notifyDataSetInvalidated();
                    listView.setAdapter(tdAdt);

                    // 현재시간을 표시 한다
                    Date currentTime = new Date();
                    Calendar mCal = Calendar.getInstance();
                    mCal.setTime(currentTime);

                    int cur_time = mCal.get(mCal.HOUR_OF_DAY);
                    int atIdx = cur_time - 5; // 0번 인덱스가 5시
                    listView.setSelection(atIdx);
                    tdAdt.setSelectedIndex(atIdx);

                    progressDialog.dismiss();
                } else {
                    showMessage(true, "해당기관에서 준비중입니다.");
                }
            } else {
                // An answer without the service key counts as a failure and shows no message until
                // the second one.
                progressDialog.dismiss();
                nFailCount++;
            }

            // Checked after every answer, so it fires only when the count equals exactly 2.
            if (nFailCount == 2) {
                progressDialog.dismiss();
                showMessage(true, "해당기관에서 준비중입니다.");
            }


        } catch (JSONException e) {
            // A missing field or a malformed row ends the whole parse with the coded message. Rows
            // already appended stay in the grid while the list is hidden.
            e.printStackTrace();

            progressDialog.dismiss();
            showMessage(true, "해당기관에서 준비중입니다. (code : 2)");
        }

        // Runs after both success and failure: a stored popupMsg longer than three characters is
        // shown 500 ms later in its own dialog.
        SharedPreferences pref = SubwayTimeTableActivity.this.getSharedPreferences("popupMsg", Activity.MODE_PRIVATE);
        final String strMsg = pref.getString("popupMsg", "");
        if (!strMsg.equals("") && strMsg.length() > 3) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {

                    showPopupMessage(strMsg);
                }
            }, 500);
        }

    }

    /**
     * Resets the first-train flags and the grid before each request, so a new tab does not inherit
     * the previous day's text or highlights. TimetableCallback routes the answer back through the
     * main looper.
     */
    public final void fetchTimetableForArea(String stationCode, int day) {

        isRequesting = false;
        bAlertU = false;
        bAlertD = false;
        progressDialog.showProgress("정보 조회중...", true);
        resetTimetable();

        SubwayApi sa = new SubwayApi();
        sa.setListener(new TimetableCallback(this));
        sa.requestTimetable(this, stationCode, day);

    }

    /**
     * true dismisses progress, hides the list and shows the text in its place; false brings the
     * list back.
     */
    public final void showMessage(boolean showMessage, String errorMessage) {

        if (showMessage) {

            progressDialog.dismiss();
            listView.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText(errorMessage);

        } else {

            listView.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Compares times as HHmm numbers: "07:05" becomes 705, and at 6:58 the current time is 658, so
     * that train counts. Only the first later train per direction, in response order, is marked,
     * because the flag then stays set until a reset.
     */
    public final boolean shouldNotifyTrain(String leftTime, String inOutCode) {

        int arrivedTimeNum = Integer.parseInt(leftTime.replace(":", ""));

        Date currentTime = new Date();
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(currentTime);

        String cur_hour = String.valueOf(mCal.get(Calendar.HOUR_OF_DAY));
        String cur_min = String.valueOf(mCal.get(Calendar.MINUTE));

        int userArrivedNum = Integer.parseInt(cur_hour + (cur_min.length() == 1 ? "0" + cur_min : cur_min));
        if (inOutCode.equals("1")) {
            if (userArrivedNum < arrivedTimeNum && !bAlertU) {
                bAlertU = true;
                return true;
            }
        } else {
            if (userArrivedNum < arrivedTimeNum && !bAlertD) {
                bAlertD = true;
                return true;
            }
        }

        return false;
    }


    /**
     * Builds a new dialog each time, separate from alertDialog and its result listener.
     */
    public final void showPopupMessage(String message) {

        MessageDialog dialog = new MessageDialog(this);
        dialog.showAlert("알림", message, 0);
    }

    /**
     * A static class that holds the activity explicitly. The code and role values go unused, and
     * each result is posted to the activity's main looper.
     */
    private static class TimetableCallback implements SubwayApi.ResultListener {

        private final SubwayTimeTableActivity activity;

        public TimetableCallback(SubwayTimeTableActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int code, int role, Object response) {
            // Success goes through ResponseRunnable, which posts ParseResponseRunnable in turn, so
            // parsing runs two main-loop turns after the callback.
            new Handler(activity.getMainLooper()).post(new ResponseRunnable(this, response));
        }

        @Override
        public void onError(int role, String message) {
            new Handler(activity.getMainLooper()).post(new ErrorRunnable(this, message));
        }
    }

    /**
     * Unlike the task route's error handler, this one dismisses progress and shows the toast but
     * leaves the screen open.
     */
    private static class ErrorRunnable implements Runnable {

        private final TimetableCallback callback;
        private final String message;

        public ErrorRunnable(TimetableCallback callback, String message) {
            this.callback = callback;
            this.message = message;
        }

        @Override
        public void run() {
            callback.activity.progressDialog.dismiss();
            Toast.makeText(callback.activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private static class ResponseRunnable implements Runnable {

        private final TimetableCallback callback;
        private final Object response;

        public ResponseRunnable(TimetableCallback callback, Object response) {
            this.callback = callback;
            this.response = response;
        }

        @Override
        public void run() {
            new Handler(callback.activity.getMainLooper()).post(new ParseResponseRunnable(this));
        }
    }

    private static class ParseResponseRunnable implements Runnable {

        private final ResponseRunnable wrapper;

        public ParseResponseRunnable(ResponseRunnable wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void run() {
            // The response must be a JSONObject; parseTimetable then runs on the main thread.
            JSONObject json = (JSONObject) wrapper.response;
            wrapper.callback.activity.parseTimetable(json);
        }
    }
}
