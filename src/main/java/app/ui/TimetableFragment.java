/*
 * Shows the next departures in each of two directions for one station, in two rows per direction.
 * setStation and setCallbacks must be called before the view is built. setupView binds the text
 * views and starts one of two loads: SubwayTimetableTask, or a SubwayApi JSON request, chosen by
 * RouteLabels.fallbackCode. Both paths fill firstTrains and secondTrains with StationRecords whose
 * timestamp holds the time left before departure. refreshSecondList and refreshFirstList then draw
 * those records and empty the lists, and refreshFirstList ends by calling onDataLoaded. Failures
 * are shown in errorText and/or passed to onError2.
 */
package app.ui;

import app.base.BaseFragment;
import com.fenrorex.safety_keeper.R;
import app.download.SubwayApi;
import app.download.SubwayTimetableTask;
import app.helper.TimeUtils;
import app.model.StationRecord;
import app.model.SubwayStation;
import app.transit.RouteLabels;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class TimetableFragment extends BaseFragment {
    public final String logTag = getClass().getSimpleName();
    public TimetableCallbacks callbacks;
    public SubwayStation station = null;
    public ArrayList firstTrains;
    public ArrayList secondTrains;
    public ProgressBar progressBar = null;
    public TextView errorText = null;
    public String[][] timetableCells = null;
    /**
     * Set once the first response that lacks the service object has been reported. Later responses
     * of that kind are then dropped without any callback.
     */
    public boolean errorReported = false;
    /**
     * The number of rows that resetCells gives timetableCells.
     */
    public int rowCount = 21;
    public TextView firstTimeText, firstStatusText;
    public TextView secondTimeText, secondStatusText;
    public TextView thirdTimeText, thirdStatusText;
    public TextView fourthTimeText, fourthStatusText;
    public TextView statusLabel;
    public ImageView loadingIcon;
    /**
     * day is a getDayType code. The listener expects a list of two lists, with the first direction
     * at index 0 and the second at index 1.
     */
    private void fetchTimetable(int day) {
        SubwayTimetableTask task = new SubwayTimetableTask(getContext(), station, day);
        task.setNextOnly(true);
        task.setListener(new SubwayTimetableTask.TimetableListener() {
                    @Override
                    public void onLoaded(Object data) {
                        // The casts are unchecked, so data must be a list holding at least two
                        // lists, or this throws.
                        ArrayList trains = (ArrayList) data;
                        firstTrains = (ArrayList) trains.get(0);
                        secondTrains = (ArrayList) trains.get(1);
                        // refreshFirstList also calls onDataLoaded, so it is not called again here.
                        refreshSecondList();
                        refreshFirstList();
                    }
                    @Override
                    public void onError(final String message) {
                        CSLog.e(logTag, "timetable : " + message);
                        // The error is posted to the main looper, so the view updates run on the
                        // UI thread whichever thread the task reports from.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText(message);
                                callbacks.onError2(message);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
        // An empty varargs array, because the task takes no parameters.
        task.execute(new Void[0]);
    }
    /**
     * onDataLoaded fires after both directions are drawn. onTouch2 fires on any touch of the root
     * view. onError2 receives either a service message or an exception's text.
     */
    public interface TimetableCallbacks {
        void onDataLoaded();
        void onTouch2();
        void onError2(String message);
    }
    public TimetableFragment() {
        super(R.layout.fragment_timetable);
    }

    @Override
    public void onInit(Bundle args) {

    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        firstTimeText = view.findViewById(R.id.firstDirectionTimeText_TextView);
        // setSelected(true) is what lets a TextView that uses marquee ellipsizing scroll without
        // having focus; the same call is repeated for all eight text views.
        firstTimeText.setSelected(true);

        firstStatusText = view.findViewById(R.id.firstDirectionStatusText_TextView);
        firstStatusText.setSelected(true);

        secondTimeText = view.findViewById(R.id.secondDirectionTimeText_TextView);
        secondTimeText.setSelected(true);

        secondStatusText = view.findViewById(R.id.secondDirectionStatusText_TextView);
        secondStatusText.setSelected(true);

        thirdTimeText = view.findViewById(R.id.thirdDirectionTimeText_TextView);
        thirdTimeText.setSelected(true);

        thirdStatusText = view.findViewById(R.id.thirdDirectionStatusText_TextView);
        thirdStatusText.setSelected(true);

        fourthTimeText = view.findViewById(R.id.fourthDirectionTimeText_TextView);
        fourthTimeText.setSelected(true);

        fourthStatusText = view.findViewById(R.id.fourthDirectionStatusText_TextView);
        fourthStatusText.setSelected(true);
        statusLabel = view.findViewById(R.id.status_TextView);
        loadingIcon = view.findViewById(R.id.Loading_ImageView);
        progressBar = view.findViewById(R.id.progressBar);
        errorText = view.findViewById(R.id.error3_TextView);
        errorText.setVisibility(View.GONE);
        // Both lists start empty here, so the first load appends to empty lists.
        firstTrains = new ArrayList();
        secondTrains = new ArrayList();
        // Returning true consumes every touch on the root view after passing it to onTouch2.
        // callbacks must be set before the first touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                callbacks.onTouch2();
                return true;
            }
        });
        // Without a station nothing is loaded and the progress bar is never shown.
        if (station != null) {
            timetableCells = new String[24][2];
            // The JSON request uses the padded code at the station's current index.
            String stationCode = station.getPaddedCodes()[station.getIndex()];
            String name = station.getCodes()[station.getIndex()];
            progressBar.setVisibility(View.VISIBLE);
            // Only when fallbackCode is exactly "CA" is the JSON service used, with the padded
            // code. Any other value uses SubwayTimetableTask with the whole station.
            if (RouteLabels.fallbackCode.equals("CA")) {
                fetchTimetableByCode(stationCode, getDayType());
            } else {
                fetchTimetable(getDayType());
            }
        }

    }

    // Day type for the timetable request: 1 weekday, 2 Saturday, 3 Sunday
    private int getDayType() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY: return 2;
            case Calendar.SUNDAY: return 3;
            // Monday through Friday all fall to this default.
            default: return 1;
        }
    }

    /**
     * Replaces timetableCells with rowCount rows of two empty strings (21 by 2 by default),
     * discarding the 24 by 2 array that setupView allocated.
     */
    private void resetCells() {
        timetableCells = new String[rowCount][2];
        for (int i = 0; i < timetableCells.length; i++) {
            for (int j = 0; j < timetableCells[i].length; j++) {
                timetableCells[i][j] = "";
            }
        }
    }

    /**
     * Expects a "SearchSTNTimeTableByIDService" object holding RESULT.CODE and a "row" array. Each
     * row that leaves later than now becomes a StationRecord whose timestamp is the scheduled
     * value minus the current one. The record goes to firstTrains when INOUT_TAG is "1" and to
     * secondTrains otherwise. This method runs only on the main looper, because
     * fetchTimetableByCode posts the call there.
     */
    private void parseTimetable(JSONObject result) {
        try {
            if (!result.isNull("SearchSTNTimeTableByIDService")) {
                JSONObject resultObj = result.getJSONObject("SearchSTNTimeTableByIDService").getJSONObject("RESULT");
                if (resultObj.getString("CODE").equals("INFO-000")) {
                    // The current time is formatted as HH:mm:ss and parsed by the same method as
                    // LEFTTIME, so the two values can be compared directly.
                    int currentTime = TimeUtils.parseDurationSeconds(new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis())));
                    // "row" is read as a string and parsed again, so it must hold JSON array text.
                    JSONArray rows = new JSONArray(result.getJSONObject("SearchSTNTimeTableByIDService").getString("row"));
                    for (int i = 0; i < rows.length(); i++) {
                        String leftTime = rows.getJSONObject(i).getString("LEFTTIME");
                        String stationEnd = rows.getJSONObject(i).getString("SUBWAYENAME");
                        String inoutTag = rows.getJSONObject(i).getString("INOUT_TAG");
                        String expressYn = rows.getJSONObject(i).getString("EXPRESS_YN");

                        // A lone bracket in LEFTTIME is turned into 00:00:00, which the next check
                        // then skips.
                        if (leftTime.equals("]") || leftTime.equals("[")) {
                            leftTime = "00:00:00";
                        }

                        if (!leftTime.equals("00:00:00")) {
                            String expressText = "";
                            if (expressYn.equals("Y")) {
                                expressText = "(급행)";
                            }
                            int scheduledTime = TimeUtils.parseDurationSeconds(leftTime);
                            // A plain numeric comparison with no wrap past midnight, so only rows
                            // whose parsed time is strictly greater than now are kept.
                            if (currentTime < scheduledTime) {
                                StationRecord record = new StationRecord();
                                record.setCode(inoutTag);
                                record.setTimestamp(scheduledTime - currentTime);
                                record.setName(stationEnd);
                                // The address field carries the express marker, which stays empty
                                // for other trains. The refresh methods display only the name and
                                // the minutes.
                                record.setAddress(expressText);
                                if (record.getCode().equals("1")) {
                                    this.firstTrains.add(record);
                                } else {
                                    this.secondTrains.add(record);
                                }
                                // The scan stops only once both directions hold exactly two
                                // records. For example, with counts of 3 and 1 it keeps going. Any
                                // extra records are ignored when drawing, which uses indexes 0 and
                                // 1 only.
                                if (firstTrains.size() == 2 && secondTrains.size() == 2) {
                                   break;
                                }
                            }
                        }

                    }
                    refreshSecondList();
                    refreshFirstList();
                    return;
                }
                // Reached when CODE is not INFO-000. MESSAGE is shown in errorText and passed to
                // onError2, and the progress bar is not hidden on this path.
                try {
                    String errorMsg = resultObj.getString("MESSAGE");
                    CSLog.e(this.logTag, "SearchSTNTimeTableByIDService result" + errorMsg);
                    this.errorText.setVisibility(View.VISIBLE);
                    this.errorText.setText(errorMsg);
                    this.callbacks.onError2(errorMsg);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.callbacks.onError2(e.toString());
                    return;
                }
            } else if (this.errorReported) {

            } else {
                try {
                    String errorMsg2 = result.getJSONObject("RESULT").getString("MESSAGE");
                    CSLog.e(this.logTag, "SearchSTNTimeTableByIDService" + errorMsg2);
                    this.errorReported = true;
                    this.callbacks.onError2(errorMsg2);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    this.callbacks.onError2(e2.toString());
                }
            }
        } catch (JSONException e3) {
            // Catches any key or type mismatch not handled above, including one on the success
            // path, and passes its text to onError2.
            e3.printStackTrace();
            this.callbacks.onError2(e3.toString());
        }
    }

    /**
     * Resets timetableCells and asks SubwayApi for the day's timetable for stationCode. Both
     * listener methods post to the main looper before touching any view.
     */
    public void fetchTimetableByCode(String stationCode, int dayType) {
        resetCells();
        SubwayApi api = new SubwayApi();
        api.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int requestCode, int responseCode, final Object result) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is cast to JSONObject, so the API must deliver one for this
                        // request.
                        parseTimetable((JSONObject) result);
                    }
                });
            }
            @Override
            public void onError(int responseCode, final String message) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        // errorText is made visible but left empty, so the failure message itself
                        // reaches only onError2.
                        errorText.setText("");
                        callbacks.onError2(message);
                    }
                });
            }
        });
        api.requestTimetable(getActivity(), stationCode, dayType);
    }
    @Override
    public void releaseResources() {

    }

    @Override
    public void initWithContext(Context context) {

    }

    /**
     * Must be called before setupView. Touches, errors and finished loads all call through
     * callbacks without a null check.
     */
    public void setCallbacks(TimetableCallbacks callbacks2) {
        this.callbacks = callbacks2;
    }

    /**
     * Read only in setupView, so setting a station afterwards does not start a load.
     */
    public void setStation(SubwayStation station2) {
        this.station = station2;
    }

    /**
     * Draws the second direction into the third and fourth rows; entries past the second are
     * ignored. Whole hours are folded into minutes: 3725 s gives 60 + 2 = 62 minutes and 5
     * seconds, shown as "62분 후". "곧 도착" stays when minutes is 0, so 59 s
     * shows "곧 도착".
     */
    public final void refreshSecondList() {
        // Only this method hides the progress bar. Both load paths call it before
        // refreshFirstList, and the error paths hide it separately where they do.
        this.progressBar.setVisibility(View.GONE);
        this.loadingIcon.setVisibility(View.VISIBLE);
        if (this.secondTrains.size() > 0) {
            for (int i = 0; i < this.secondTrains.size(); i++) {
                StationRecord train = (StationRecord) this.secondTrains.get(i);
                long timestampSeconds = train.getTimestamp();
                int hours = ((int) (timestampSeconds / 3600)) * 60;
                long remainder = timestampSeconds % 3600;
                int minutes = hours + ((int) (remainder / 60));
                int seconds = (int) (remainder % 60);
                String statusMsg = "곧 도착";
                if (i == 0) {
                    this.thirdTimeText.setText(train.getName());
                    if (minutes != 0) {
                        statusMsg = minutes + "분 후";
                    }
                    this.thirdStatusText.setText(statusMsg);
                    this.thirdTimeText.setContentDescription(train.getName() + statusMsg);
                } else if (i == 1) {
                    this.fourthTimeText.setText(train.getName());
                    if (minutes != 0) {
                        statusMsg = minutes + "분 후";
                    }
                    this.fourthStatusText.setText(statusMsg);
                    this.fourthTimeText.setContentDescription(train.getName() + statusMsg);
                }
            }
        } else {
            // With no records, the two rows for this direction show fixed texts, and the status
            // fields keep whatever they showed before.
            this.thirdTimeText.setText("End operation");
            this.fourthTimeText.setText("또는 열차정보없음");
        }
        // The list is replaced once it has been drawn. Calling this again before a new load would
        // therefore draw the empty-list texts.
        this.secondTrains = new ArrayList();
    }

    public final void refreshFirstList() {
        // Draws the first direction into the first and second rows, using the same minute
        // arithmetic as refreshSecondList.
        this.loadingIcon.setVisibility(View.VISIBLE);
        if (this.firstTrains.size() > 0) {
            for (int i = 0; i < this.firstTrains.size(); i++) {
                StationRecord train = (StationRecord) this.firstTrains.get(i);
                long timestampSeconds = train.getTimestamp();
                int hours = ((int) (timestampSeconds / 3600)) * 60;
                long remainder = timestampSeconds % 3600;
                int minutes = hours + ((int) (remainder / 60));
                int seconds = (int) (remainder % 60);
                String statusMsg = "곧 도착";
                if (i == 0) {
                    this.firstTimeText.setText(train.getName());
                    if (minutes != 0) {
                        statusMsg = minutes + "분 후";
                    }
                    this.firstStatusText.setText(statusMsg);
                    this.firstTimeText.setContentDescription(train.getName() + statusMsg);
                } else if (i == 1) {
                    this.secondTimeText.setText(train.getName());
                    if (minutes != 0) {
                        statusMsg = minutes + "분 후";
                    }
                    this.secondStatusText.setText(statusMsg);
                    this.secondTimeText.setContentDescription(train.getName() + statusMsg);
                }
            }
        } else {
            this.firstTimeText.setText("End operation");
            this.secondTimeText.setText("또는 열차정보없음");
        }
        // The list is emptied as in refreshSecondList. statusLabel is then revealed, and
        // onDataLoaded fires last, after this direction has been drawn.
        this.firstTrains = new ArrayList();
        this.statusLabel.setVisibility(View.VISIBLE);
        this.callbacks.onDataLoaded();
    }

}
