/*
 * Shows one subway station's timetable for a weekday, Saturday or Sunday, and lets the user switch
 * between the full list grouped by hour, an early first-train view and a late last-train view.
 * initViews resolves the station from the intent extras, labels the two directions and picks the
 * day type from today's day of week. loadSchedule then starts an asynchronous request through
 * RouteApiClient. The reply passes through TimetableCallback and the nested runnables onto the
 * main thread, where parseTimetable turns each row into a TimeTableItem via parseTrainRow and
 * fills the six per-direction list fields that onClick hands to the adapter. onClick and
 * isUpcomingTrain share the upTrainFound and downTrainFound flags, so at most one upcoming train
 * per direction is highlighted per load.
 */
package com.fenrorex.safety_keeper.en.activity;

import app.ui.adapter.RouteSegmentAdapter;

import com.fenrorex.safety_keeper.en.component.BaseActivity;
import com.fenrorex.safety_keeper.en.component.TrainSelectDialog;

import compat.ColorCompat;

import app.train.model.StationInfo;
import app.train.model.TimeTableItem;

import app.route.RouteApiClient;
import app.common.FileUtil;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.TimeZone;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class SubwayTimeTableActivityEn
  extends BaseActivity
  implements RouteSegmentAdapter.RouteSource, View.OnClickListener
{
  public StationInfo station;
  /**
   * After a successful parse, each of these four express and late-night fields holds exactly one
   * inner list, so the adapter shows those views as a single group. They are created in initViews
   * and cleared at the start of every successful parse.
   */
  public ArrayList<ArrayList<TimeTableItem>> upExpressTimes;
  public ArrayList<ArrayList<TimeTableItem>> downExpressTimes;
  public ArrayList<ArrayList<TimeTableItem>> upLateNightTimes;
  public ArrayList<ArrayList<TimeTableItem>> downLateNightTimes;
  public final String TAG = getClass().getSimpleName();
  public String[][] arrTimeTable = null;
  public ListView listView = null;
  public TextView emptyMessageView = null;
  public Button expressButton = null;
  public Button lateNightButton = null;
  public RouteSegmentAdapter adapter = null;
  public int scrollPosition = 0;
  public TextView firstDirectionView = null;
  public TextView secondDirectionView = null;
  public RadioButton weekdayButton = null;
  public RadioButton saturdayButton = null;
  public RadioButton sundayButton = null;
  /**
   * isUpcomingTrain sets these once it has marked a direction's next departure, and onClick clears
   * them before reloading. The first load from initViews relies on their false initial value.
   */
  public boolean upTrainFound = false;
  public boolean downTrainFound = false;
  public boolean scheduleLoaded = false;
  public String areaCode = "";
  public String stationName = "";
  public String lineCode = "";
  public String searchDate = "";
  public int stationIndex = 0;
  /**
   * Counts responses that lack the SearchSTNTimeTableByIDService key; the error message appears
   * once the count reaches 2.
   */
  public int errorCount = 0;
  public boolean expressMode = false;
  public boolean lateNightMode = false;
  public int pendingRequests = 0;
  /**
   * Holds one inner list per distinct departure hour, in response order, with an empty list at
   * index 0 (see parseTimetable). List view positions index into these lists, which is what
   * scrollPosition relies on.
   */
  public ArrayList<ArrayList<TimeTableItem>> upTimeTables = new ArrayList<>();
  public ArrayList<ArrayList<TimeTableItem>> downTimeTables = new ArrayList<>();
  
  public SubwayTimeTableActivityEn()
  {
    super(LayoutRes.activity_subway_time_table_en);
  }
  
  // Marks only the first train per direction that has not left yet
  private boolean isUpcomingTrain(String trainTime, String inOutTag)
  {
    int trainMinutes = Integer.parseInt(trainTime.replace(":", ""));
    Date now = new Date();
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(now);
    // Fields 11 and 12 are Calendar.HOUR_OF_DAY and MINUTE. Both times become HHMM integers: a
    // train at "05:30" gives 530, and 08:05 now gives "8" + "05" = 805. Since 805 <= 530 is false,
    // that train counts as departed.
    String hour = String.valueOf(calendar.get(11));
    String minute = String.valueOf(calendar.get(12));
    int nowMinutes = Integer.parseInt(hour + (minute.length() == 1 ? "0" + minute : minute));
    // Tag "1" is treated as the up direction; any other tag uses the down flag.
    if (inOutTag.equals("1"))
    {
      if (nowMinutes <= trainMinutes && !this.upTrainFound)
      {
        this.upTrainFound = true;
        return true;
      }
      return false;
    }
    if (nowMinutes <= trainMinutes && !this.downTrainFound)
    {
      this.downTrainFound = true;
      return true;
    }
    return false;
  }
  
  private void initTimeTableArray()
  {
    // Equivalent to new String[21][2]; every cell is reset to an empty string on each
    // loadSchedule.
    this.arrTimeTable = ((String[][])Array.newInstance(String.class, new int[] { 21, 2 }));
    for (int j = 0; j < this.arrTimeTable.length; j++)
    {
      int i = 0;
      while (i < this.arrTimeTable[j].length)
      {
        this.arrTimeTable[j][i] = "";
        i += 1;
      }
    }
  }
  
  private void parseTimetable(JSONObject response)
  {
    this.loadingDialog.dismiss();
    try
    {
      if (!response.isNull("SearchSTNTimeTableByIDService"))
      {
        // Only a RESULT CODE of INFO-000 rebuilds the lists. Any other code leaves the current
        // lists and adapter data in place without counting an error.
        if (response.getJSONObject("SearchSTNTimeTableByIDService").getJSONObject("RESULT").getString("CODE").equals("INFO-000"))
        {
          // The row value is read as a string and reparsed into a JSONArray.
          String rows = response.getJSONObject("SearchSTNTimeTableByIDService").getString("row");
          JSONArray rowArray = new JSONArray(rows);
          // All six tables are cleared before refilling, so rows from the previous day type never
          // mix with the new ones.
          this.upTimeTables.clear();
          this.downTimeTables.clear();
          this.upExpressTimes.clear();
          this.downExpressTimes.clear();
          this.upLateNightTimes.clear();
          this.downLateNightTimes.clear();
          ArrayList<String> upExpressNames = new ArrayList<>();
          ArrayList<String> downExpressNames = new ArrayList<>();
          ArrayList<TimeTableItem> upExpressItems = new ArrayList<>();
          ArrayList<TimeTableItem> downExpressItems = new ArrayList<>();
          ArrayList<String> upLateNightNames = new ArrayList<>();
          ArrayList<String> downLateNightNames = new ArrayList<>();
          ArrayList<TimeTableItem> upLateNightItems = new ArrayList<>();
          ArrayList<TimeTableItem> downLateNightItems = new ArrayList<>();
          ArrayList<TimeTableItem> upHourItems = new ArrayList<>();
          ArrayList<TimeTableItem> downHourItems = new ArrayList<>();
          // Hour 0 is pre-seeded, so every other hour opens a new bucket on its first row. The
          // first bucket added is the still-empty initial list, which makes index 0 an empty
          // placeholder. Rows for hour 0 join whatever bucket is open at that point.
          ArrayList<Integer> seenHours = new ArrayList<>();
          seenHours.add(Integer.valueOf(0));
          for (int i = 0; i < rowArray.length(); i++)
          {
            TimeTableItem item = parseTrainRow(rowArray.getJSONObject(i));
            if (item != null)
            {
              // Rows must arrive in departure order; a later row for an hour already seen lands in
              // the current bucket, not in its own.
              if (!seenHours.contains(item.hourIndex))
              {
                seenHours.add(Integer.valueOf(item.hourIndex));
                this.upTimeTables.add(upHourItems);
                this.downTimeTables.add(downHourItems);
                upHourItems = new ArrayList<>();
                downHourItems = new ArrayList<>();
              }
              if (item.inOutTag.equals("1"))
              {
                upHourItems.add(item);
                int hour = item.hourIndex;
                // First-train view: keeps the first row in hour 5 or 6 for each distinct English
                // name, in response order.
                if ((hour == 5 || hour == 6) && !upExpressNames.contains(item.subwayEnglishName))
                {
                  upExpressNames.add(item.subwayEnglishName);
                  upExpressItems.add(item);
                }
              }
              else
              {
                downHourItems.add(item);
                int hour = item.hourIndex;
                if ((hour == 5 || hour == 6) && !downExpressNames.contains(item.subwayEnglishName))
                {
                  downExpressNames.add(item.subwayEnglishName);
                  downExpressItems.add(item);
                }
              }
            }
          }
          // This second pass runs backwards, so the first hit per English name at hour 23 or later
          // is that name's last train. parseTrainRow builds fresh items here, and the found flags
          // already set in the first pass stop it from marking a second train.
          for (int i = rowArray.length() - 1; i >= 0; i--)
          {
            TimeTableItem item = parseTrainRow(rowArray.getJSONObject(i));
            if (item != null)
            {
              if (item.inOutTag.equals("1"))
              {
                if (item.hourIndex >= 23 && !upLateNightNames.contains(item.subwayEnglishName))
                {
                  upLateNightNames.add(item.subwayEnglishName);
                  upLateNightItems.add(item);
                }
              }
              else if (item.hourIndex >= 23 && !downLateNightNames.contains(item.subwayEnglishName))
              {
                downLateNightNames.add(item.subwayEnglishName);
                downLateNightItems.add(item);
              }
            }
          }
          // String order matches time order because LEFTTIME is zero-padded HH:MM:SS, e.g.
          // "23:05:00" sorts before "23:40:00".
          Collections.sort(upLateNightItems, new Comparator<TimeTableItem>()
          {
            @Override
            public int compare(TimeTableItem first, TimeTableItem second)
            {
              return first.leftTime.compareTo(second.leftTime);
            }
          });
          Collections.sort(downLateNightItems, new Comparator<TimeTableItem>()
          {
            @Override
            public int compare(TimeTableItem first, TimeTableItem second)
            {
              return first.leftTime.compareTo(second.leftTime);
            }
          });
          // Wrapping each list in a one-element outer list gives the adapter the same nested shape
          // as the full timetable.
          this.upExpressTimes.add(upExpressItems);
          this.downExpressTimes.add(downExpressItems);
          this.upLateNightTimes.add(upLateNightItems);
          this.downLateNightTimes.add(downLateNightItems);
          // The loop only adds a bucket when a new hour starts, so the last open bucket is
          // appended here.
          this.upTimeTables.add(upHourItems);
          this.downTimeTables.add(downHourItems);
          this.adapter.setItems(this.upTimeTables, this.downTimeTables);
          Date now = new Date();
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(now);
          // Worked example: a first LEFTTIME of "05:30:00" gives firstHour 4, so at 08:xx
          // scrollPosition is 8 - 4 = 4. After the placeholder at 0 and buckets for hours 5, 6 and
          // 7, index 4 is the hour-8 bucket, provided every hour has trains. An empty row array
          // makes getJSONObject(0) throw, which ends in the Data code:2 message.
          int firstHour = Integer.parseInt(rowArray.getJSONObject(0).getString("LEFTTIME").split(":")[0]) - 1;
          this.scrollPosition = calendar.get(11) - firstHour;
          this.listView.setSelection(this.scrollPosition);
          this.loadingDialog.dismiss();
        }
      }
      else
      {
        this.errorCount += 1;
      }
      // Runs whichever branch was taken above, so the error text appears whenever errorCount
      // equals 2 at this point.
      if (this.errorCount == 2) {
        showEmptyState(true, "Error.[Time code:1]");
      }
    }
    catch (JSONException e)
    {
      // Any JSONException, including one from an empty row array, hides the list behind the error
      // text.
      CSLog.e(this.TAG, "exception error log" + e.toString());
      showEmptyState(true, "Error.[Data code:2]");
    }
  }
  
  /**
   * The values 8 and 0 are View.GONE and View.VISIBLE, so exactly one of the list and the message
   * is visible.
   */
  private void showEmptyState(boolean show, String message)
  {
    if (show)
    {
      this.listView.setVisibility(8);
      this.emptyMessageView.setVisibility(0);
      this.emptyMessageView.setText(message);
      return;
    }
    this.listView.setVisibility(0);
    this.emptyMessageView.setVisibility(8);
  }
  
  @Override
  public void initViews(Bundle bundle)
  {
    // Expects the stationName, areaCd and stationIndex extras. stationIndex chooses which of the
    // station's names becomes lineCode and the current index.
    Intent intent = getIntent();
    this.stationName = intent.getStringExtra("stationName");
    this.areaCode = intent.getStringExtra("areaCd");
    this.stationIndex = intent.getIntExtra("stationIndex", 0);
    this.upExpressTimes = new ArrayList<>();
    this.downExpressTimes = new ArrayList<>();
    this.upLateNightTimes = new ArrayList<>();
    this.downLateNightTimes = new ArrayList<>();
    // If the name is not in the shared stop list, a message dialog appears and the activity
    // finishes on any dialog result. Everything below, including the first load, is then skipped.
    StationInfo found = StationInfo.findStation(StationInfo.getInstance().stopList, 0, this.stationName);
    this.station = found;
    if (found == null)
    {
      selectionDialog.showMessageDialog("No infomation.");
      selectionDialog.setListener(new TrainSelectDialog.OnResultListener()
      {
        @Override
        public void onResult(DialogInterface dialogInterface, int which, Object result)
        {
          SubwayTimeTableActivityEn.this.finish();
        }
      });
      return;
    }
    found.setCurrentIndex(this.stationIndex);
    // Linked stations must be loaded before findMatchingStation reads the two direction neighbours
    // below.
    StationInfo.loadLinkedStations(StationInfo.getInstance().stopList, this.station);
    this.lineCode = this.station.getNames()[this.stationIndex];
    this.firstDirectionView = ((TextView)findViewById(IdRes.first_direction_text));
    this.secondDirectionView = ((TextView)findViewById(IdRes.second_direction_text));
    StationInfo firstStation = StationInfo.findMatchingStation(this.station, 0);
    StationInfo secondStation = StationInfo.findMatchingStation(this.station, 1);
    String firstName;
    String secondName;
    // These lines show the two directions in reverse order
    if (!this.lineCode.equals("7") && !this.lineCode.equals("8") && !this.lineCode.equals("9") && !this.lineCode.equals("A") && !this.lineCode.equals("K") && !this.lineCode.equals("U"))
    {
      firstName = firstStation != null ? firstStation.getPlatform() : "";
      secondName = secondStation != null ? secondStation.getPlatform() : "";
    }
    else
    {
      secondName = firstStation != null ? firstStation.getPlatform() : "";
      firstName = secondStation != null ? secondStation.getPlatform() : "";
    }
    this.firstDirectionView.setText("to " + firstName);
    this.secondDirectionView.setText("to " + secondName);
    super.setTitleText(FileUtil.normalizeStationName(this.stationName));
    this.weekdayButton = ((RadioButton)findViewById(IdRes.weekday_radio));
    this.weekdayButton.setOnClickListener(this);
    this.saturdayButton = ((RadioButton)findViewById(IdRes.saturday_radio));
    this.saturdayButton.setOnClickListener(this);
    this.sundayButton = ((RadioButton)findViewById(IdRes.sunday_radio));
    this.sundayButton.setOnClickListener(this);
    this.emptyMessageView = ((TextView)findViewById(IdRes.empty_message_text));
    this.expressButton = ((Button)findViewById(IdRes.express_button));
    this.expressButton.setOnClickListener(this);
    this.lateNightButton = ((Button)findViewById(IdRes.late_night_button));
    this.lateNightButton.setOnClickListener(this);
    this.listView = ((ListView)findViewById(IdRes.time_table_list));
    this.adapter = new RouteSegmentAdapter(this, this);
    this.adapter.setStation(this.station);
    this.listView.setAdapter(this.adapter);
    Date now = new Date();
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
    calendar.setTime(now);
    this.searchDate = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    // DAY_OF_WEEK is read from a calendar in the Asia/Seoul zone. Value 1 (Sunday) maps to day
    // type 3, values 2 to 6 map to 1, and 7 (Saturday) maps to 2. onClick passes the same codes to
    // loadSchedule.
    int dayOfWeek = calendar.get(7);
    int dayType = 1;
    if (dayOfWeek == 1)
    {
      this.sundayButton.setChecked(true);
      dayType = 3;
    }
    else if (dayOfWeek == 2 || dayOfWeek == 3 || dayOfWeek == 4 || dayOfWeek == 5 || dayOfWeek == 6)
    {
      this.weekdayButton.setChecked(true);
    }
    else if (dayOfWeek == 7)
    {
      this.saturdayButton.setChecked(true);
      dayType = 2;
    }
    loadSchedule(dayType);
  }
  
  @Override
  public void release()
  {
    this.arrTimeTable = null;
    this.adapter = null;
  }
  
  @Override
  public void afterResume() {}
  
  /**
   * Clears both filter modes and their button styling but leaves the adapter's data alone; a
   * successful parseTimetable later reinstalls the full tables.
   */
  public final void resetFilterButtons()
  {
    this.expressMode = false;
    this.lateNightMode = false;
    this.expressButton.setBackgroundResource(DrawableIds.button_normal_bg);
    this.expressButton.setTextColor(ColorCompat.getColor(this, ColorIds.text_normal));
    this.lateNightButton.setBackgroundResource(DrawableIds.button_normal_bg);
    this.lateNightButton.setTextColor(ColorCompat.getColor(this, ColorIds.text_normal));
  }
  
  /**
   * dayType is 1 for weekday, 2 for Saturday and 3 for Sunday. The loading dialog shown here is
   * dismissed by parseTimetable or ErrorToastRunnable once the request completes on the main
   * thread.
   */
  public final void loadSchedule(int dayType)
  {
    resetFilterButtons();
    this.loadingDialog.show();
    initTimeTableArray();
    this.scheduleLoaded = false;
    new RouteApiClient().loadTimetable(this, this.station, dayType, new TimetableCallback(this));
  }
  
  public final TimeTableItem parseTrainRow(JSONObject row)
  {
    try
    {
      String leftTime = row.getString("LEFTTIME");
      String arriveTime = row.getString("ARRIVETIME");
      String shortName = FileUtil.normalizeStationName(row.getString("SUBWAYSNAME"));
      String englishName = FileUtil.normalizeStationName(row.getString("SUBWAYENAME"));
      String inOutTag = row.getString("INOUT_TAG");
      String expressFlag = row.getString("EXPRESS_YN");
      // An arrival of "00:00:00" is replaced by the departure time, so every item carries a
      // displayable arrival.
      String shownArriveTime = arriveTime.equals("00:00:00") ? leftTime : arriveTime;
      TimeTableItem item = new TimeTableItem();
      item.leftTime = leftTime;
      item.arriveTime = shownArriveTime;
      item.subwayShortName = shortName;
      item.subwayEnglishName = englishName;
      item.inOutTag = inOutTag;
      item.expressFlag = expressFlag;
      // hourIndex is the numeric HH of LEFTTIME, e.g. "23:41:30" gives 23. A non-numeric hour
      // throws NumberFormatException, which this catch does not handle.
      item.hourIndex = Integer.parseInt(leftTime.split(":")[0]);
      String time = item.leftTime;
      // Drops the trailing ":SS" so isUpcomingTrain receives "HH:MM", e.g. "05:30:00" becomes
      // "05:30". That method consumes the found flags, so the order in which rows are parsed
      // decides which train is highlighted.
      item.highlight = isUpcomingTrain(time.substring(0, time.length() - 3), item.inOutTag);
      return item;
    }
    catch (JSONException e)
    {
      CSLog.e(this.TAG, "exception error log" + e.toString());
      showEmptyState(true, "Error.[Data code:22]");
      return null;
    }
  }
  
  @Override
  public void onClick(View view)
  {
    // Cleared on every click so a day-type reload can highlight a fresh upcoming train. The filter
    // toggles reuse items whose highlight was set when they were parsed.
    this.upTrainFound = false;
    this.downTrainFound = false;
    if (view.getId() == this.weekdayButton.getId())
    {
      loadSchedule(1);
    }
    else if (view.getId() == this.saturdayButton.getId())
    {
      loadSchedule(2);
    }
    else if (view.getId() == this.sundayButton.getId())
    {
      loadSchedule(3);
    }
    else if (view.getId() == this.expressButton.getId())
    {
      // Express and late-night are mutually exclusive: turning one on forces the other off and
      // restyles its button. Turning it off restores the full hour tables and scrolls back to
      // scrollPosition.
      this.lateNightMode = false;
      this.expressMode = !this.expressMode;
      if (this.expressMode)
      {
        this.adapter.setItems(this.upExpressTimes, this.downExpressTimes);
        this.adapter.notifyDataSetChanged();
        this.expressButton.setBackgroundResource(DrawableIds.button_selected_bg);
        this.expressButton.setTextColor(ColorCompat.getColor(this, ColorIds.text_selected));
        this.expressButton.setSelected(true);
      }
      else
      {
        this.adapter.setItems(this.upTimeTables, this.downTimeTables);
        this.adapter.notifyDataSetChanged();
        this.listView.setSelection(this.scrollPosition);
        this.expressButton.setBackgroundResource(DrawableIds.button_normal_bg);
        this.expressButton.setTextColor(ColorCompat.getColor(this, ColorIds.text_normal));
        this.expressButton.setSelected(false);
      }
      this.lateNightButton.setSelected(false);
      this.lateNightButton.setBackgroundResource(DrawableIds.button_normal_bg);
      this.lateNightButton.setTextColor(ColorCompat.getColor(this, ColorIds.text_normal));
    }
    else if (view.getId() == this.lateNightButton.getId())
    {
      this.expressMode = false;
      this.lateNightMode = !this.lateNightMode;
      if (this.lateNightMode)
      {
        this.adapter.setItems(this.upLateNightTimes, this.downLateNightTimes);
        this.adapter.notifyDataSetChanged();
        this.lateNightButton.setBackgroundResource(DrawableIds.button_selected_bg);
        this.lateNightButton.setTextColor(ColorCompat.getColor(this, ColorIds.text_selected));
      }
      else
      {
        this.adapter.setItems(this.upTimeTables, this.downTimeTables);
        this.adapter.notifyDataSetChanged();
        this.listView.setSelection(this.scrollPosition);
        this.lateNightButton.setBackgroundResource(DrawableIds.button_normal_bg);
        this.lateNightButton.setTextColor(ColorCompat.getColor(this, ColorIds.text_normal));
      }
      this.expressButton.setBackgroundResource(DrawableIds.button_normal_bg);
      this.expressButton.setTextColor(ColorCompat.getColor(this, ColorIds.text_normal));
    }
  }
  
  /**
   * Last hop for a successful reply: hands the stored response to parseTimetable on the main
   * thread. The response must be a JSONObject, or the cast throws.
   */
  private static class DispatchRunnable
    implements Runnable
  {
    private final SubwayTimeTableActivityEn.ResultRunnable runnable;
    
    DispatchRunnable(SubwayTimeTableActivityEn.ResultRunnable resultRunnable)
    {
      this.runnable = resultRunnable;
    }
    
    @Override
    public void run()
    {
      SubwayTimeTableActivityEn.ResultRunnable resultRunnable = this.runnable;
      resultRunnable.callback.activity.parseTimetable((JSONObject)resultRunnable.response);
    }
  }
  
  /**
   * Runs on the main thread after a failed request: it closes the loading dialog, logs the message
   * and shows it in a toast, where 0 is Toast.LENGTH_SHORT.
   */
  private static class ErrorToastRunnable
    implements Runnable
  {
    private final SubwayTimeTableActivityEn.TimetableCallback callback;
    private final String message;
    
    ErrorToastRunnable(SubwayTimeTableActivityEn.TimetableCallback timetableCallback, String message)
    {
      this.callback = timetableCallback;
      this.message = message;
    }
    
    @Override
    public void run()
    {
      this.callback.activity.loadingDialog.dismiss();
      CSLog.e(this.callback.activity.TAG, "시간표  : " + this.message);
      Toast.makeText(this.callback.activity.getApplicationContext(), this.message, 0).show();
    }
  }
  
  /**
   * Already running on the main looper, this runnable posts once more, so parsing happens one
   * queue turn later inside DispatchRunnable.
   */
  private static class ResultRunnable
    implements Runnable
  {
    private final SubwayTimeTableActivityEn.TimetableCallback callback;
    private final Object response;
    
    ResultRunnable(SubwayTimeTableActivityEn.TimetableCallback timetableCallback, Object response)
    {
      this.callback = timetableCallback;
      this.response = response;
    }
    
    @Override
    public void run()
    {
      new Handler(this.callback.activity.getMainLooper()).post(new SubwayTimeTableActivityEn.DispatchRunnable(this));
    }
  }
  
  /**
   * The listener given to RouteApiClient ignores requestCode and status and moves every outcome
   * onto the main looper, because both parseTimetable and the error path update views.
   */
  private static class TimetableCallback
    implements RouteApiClient.ResultListener
  {
    private final SubwayTimeTableActivityEn activity;
    
    TimetableCallback(SubwayTimeTableActivityEn activity)
    {
      this.activity = activity;
    }
    
    @Override
    public void onResult(int requestCode, int status, Object result)
    {
      new Handler(this.activity.getMainLooper()).post(new SubwayTimeTableActivityEn.ResultRunnable(this, result));
    }
    
    @Override
    public void onError(int requestCode, String message)
    {
      new Handler(this.activity.getMainLooper()).post(new SubwayTimeTableActivityEn.ErrorToastRunnable(this, message));
    }
  }
}
