/*
 * One reusable dialog that swaps its content layout to act as a message box, an OK/cancel prompt,
 * a timetable time picker, or a list for choosing a destination or a line. The message and choice
 * forms report through the listener field set with setListener, sending 100 for OK and 300 for
 * cancel. The two list forms take their listener as a parameter and report the chosen position
 * with 100. The time picker loads the station's timetable for the current day type through
 * RouteApiClient and lets the user pick an hour and minute or jump to the last train. It then
 * passes the day type and a four digit time to the ActionListener it was given.
 */
package com.fenrorex.safety_keeper.en.component;

import app.ui.adapter.LineListAdapter;

import app.train.model.StationInfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.common.SharedPrefUtil;

import app.ui.adapter.StringListAdapter;
import app.route.RouteApiClient;
import app.map.js.ActionListener;
import app.resources.IdRes;
import app.resources.LayoutRes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class TrainSelectDialog extends Dialog {

    public Context context;
    public final String tag = getClass().getSimpleName();
    /**
     * Set from the calendar when the picker opens and changed by the day radio buttons through
     * their tags: 1 is weekday, 2 is Saturday, 3 is Sunday.
     */
    public int dayType = 1; //평일 1 토요일 2 일요일 3

    /**
     * Kept so the day buttons can reload with the same value; loadTimeTable compares it with each
     * row's INOUT_TAG.
     */
    public String stationId = "1";

    /**
     * Departure times loaded for the current day type, in the order the response listed them. It
     * is replaced by a new list whenever the day type changes.
     */
    public ArrayList timeList;

    public StationInfo lineInfo;

    public TrainSelectDialog(Context context) {

        super(context);
        this.context = context;
    }
    /**
     * 메시지 팝업
     */
    public void showMessageDialog (String text) {

        // Each show method calls setContentView, so whatever the dialog showed before is replaced.
        setContentView(LayoutRes.dialog_message);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //모서리 둥근 레이아웃 설정
        TextView nameTextView = (TextView) findViewById(IdRes.tv_message);
        nameTextView.setText(text);

        Button btnOk = (Button) findViewById(IdRes.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The listener field is read at click time, so it may be set after the dialog is
                // shown.
                if (listener != null) {
                    listener.onResult(TrainSelectDialog.this, 100, "ok");
                }

                dismiss();

            }
        });

        this.show();

    }
    
    /**
     * 확인/취소 팝업
     * @param text
     */
    public void showChoiceDialog(String text) {

        // GPS, 블루투스 OFF 되었을 경우
        setContentView(LayoutRes.dialog_choice);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //모서리 둥근 레이아웃 설정
        TextView nameTextView = (TextView) findViewById(IdRes.tv_message);
        nameTextView.setText(text);

        Button btnCancel = (Button) findViewById(IdRes.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null) {
                    // 300 marks cancel; the OK button below sends 100, which the Bluetooth prompt
                    // in BaseActivity checks for.
                    listener.onResult(TrainSelectDialog.this, 300, "cancel");
                }

                dismiss();

            }
        });

        Button btnOk = (Button) findViewById(IdRes.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (listener != null) {
                    listener.onResult(TrainSelectDialog.this, 100, "ok");
                }

                dismiss();

            }
        });

        this.show();

    }

    public interface OnResultListener {

        void onResult(DialogInterface dialog, int which, Object text);
    }

    /**
     * Used only by the message and choice dialogs; the list dialogs use the listener passed to
     * them.
     */
    public OnResultListener listener;
    public void showTimePicker(String stationId, StationInfo lineInfo, ActionListener listener) {
        ///전철시간표 팝업창
        this.lineInfo = lineInfo;
        // A fresh list before the first load, so the last-train button sees only times loaded
        // since this picker opened.
        timeList = new ArrayList();

        this.stationId = stationId;

        setContentView(LayoutRes.dialog_time_picker);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //모서리 둥근 레이아웃 설정

        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);

        RadioButton weekdayButton = (RadioButton) findViewById(IdRes.rb_weekday);
        weekdayButton.setTag(1);
        weekdayButton.setOnClickListener(dayClickListener);

        RadioButton saturdayButton = (RadioButton) findViewById(IdRes.rb_saturday);
        saturdayButton.setTag(2);
        saturdayButton.setOnClickListener(dayClickListener);

        RadioButton sundayButton = (RadioButton) findViewById(IdRes.rb_sunday);
        sundayButton.setTag(3);
        sundayButton.setOnClickListener(dayClickListener);

        // Sets the starting day type from today: Sunday gives 3, Monday to Friday give 1, Saturday
        // gives 2. The matching button is checked.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {

            case Calendar.SUNDAY :

                dayType = 3;
                sundayButton.setChecked(true);
                break;
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY :
                dayType = 1;
                weekdayButton.setChecked(true);
                break;
            case Calendar.SATURDAY:
                dayType = 2;
                saturdayButton.setChecked(true);
                break;
        }

        // Starts the asynchronous load. The pickers are set up below without waiting for it, so
        // timeList can still be empty when a button is pressed.
        loadTimeTable(dayType, this.stationId, this.lineInfo);

        // Current hour in 24-hour form and current minute, used to preset the pickers; for
        // example, 14:07 gives hour 14 and minute 7.
        int minute = Integer.parseInt(new SimpleDateFormat("mm").format(cal.getTime()));
        int hour = Integer.parseInt(new SimpleDateFormat("HH").format(cal.getTime()));

        final NumberPicker hourPicker = (NumberPicker) findViewById(IdRes.np_hour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(hour);

        final NumberPicker minutePicker = (NumberPicker) findViewById(IdRes.np_minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(minute);

        Button btnLast = (Button)findViewById(IdRes.btn_last_train);
        btnLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 시간표가 아직 없으면 무시
                if (timeList.isEmpty()) {
                    return;
                }

                // Treats the last entry as the last train. An entry such as "23:45:00" gives 23
                // and 45 from its first two colon-separated parts.
                String lastTime = (String) timeList.get(timeList.size() - 1);
                int lastHour = Integer.parseInt(lastTime.split(":")[0]);
                int lastMinute = Integer.parseInt(lastTime.split(":")[1]);

                hourPicker.setValue(lastHour);
                minutePicker.setValue(lastMinute);
            }
        });

        Button btnCancel = (Button)findViewById(IdRes.btn_picker_cancel);
        btnCancel.setContentDescription("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes without calling the listener.
                dismiss();
            }
        });


        Button btnDone = (Button)findViewById(IdRes.btn_done);
        btnDone.setContentDescription("Done");
        btnDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                String time;
                // Hour 0 becomes "24" and hour 1 becomes "25"; any other single-digit hour is
                // padded with a leading zero.
                String hour = String.valueOf(hourPicker.getValue());
                if (hour.equals("0")) {
                    hour = "24";
                }

                if (hour.equals("1")) {

                    hour = "25";
                }

                if (hour.length() == 1) {
                    hour = "0" + hour;
                }

                // The minute is padded to two digits and added with no separator: 0:05 gives
                // "2405", 1:30 gives "2530", 9:30 gives "0930", and 13:45 gives "1345".
                time = hour + (minutePicker.getValue() < 10 ? "0" : "") + minutePicker.getValue();
                // The ActionListener passed to showTimePicker receives the day type and time, not
                // the listener field.
                listener.dispatch(dayType, time);
                dismiss();
            }
        });

        // Touches outside do not close the picker; the cancel and done buttons do.
        setCanceledOnTouchOutside(false);
        show();
    }

    public View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Tags 1 to 3 are set in showTimePicker. A new list is assigned before loading so
            // times for the old day type are not mixed in.
            int range = (int) view.getTag();
            dayType = range;
            timeList = new ArrayList();
            loadTimeTable(dayType, stationId, lineInfo);
        }
    };

    public final void loadTimeTable(int dayType, String inOutTag, StationInfo lineInfo) {
        // Captures the list in use when the call is made, so a response that arrives after the day
        // changes fills the discarded list, not the new one.
        final ArrayList targetList = timeList;
        new RouteApiClient().loadTimetable(context, lineInfo, dayType, new RouteApiClient.ResultListener() {

            @Override
            public void onResult(int lineNo, int requestCode, Object result) {

                try {

                    JSONObject resultJson = (JSONObject) result;

                    // Expects an object under SearchSTNTimeTableByIDService whose RESULT.CODE is
                    // INFO-000 and whose row entry holds the rows. Any other code or a missing key
                    // leaves the list unchanged.
                    if (!resultJson.isNull("SearchSTNTimeTableByIDService")) {

                        JSONObject body = (JSONObject) resultJson.getJSONObject("SearchSTNTimeTableByIDService");
                        JSONObject resultObject = (JSONObject) body.getJSONObject("RESULT");
                        String code = resultObject.getString("CODE");

                        if (code.equals("INFO-000")) {

                            // row is read as a string and parsed again.
                            String rows = body.getString("row");
                            JSONArray rowsArray = new JSONArray(rows);
                            for (int i = 0; i < rowsArray.length(); i++) {

                                String leftTime = rowsArray.getJSONObject(i).getString("LEFTTIME");

                                // Keeps only the rows whose INOUT_TAG equals the second argument;
                                // the callers in this dialog pass the station id.
                                if (rowsArray.getJSONObject(i).getString("INOUT_TAG").equals(inOutTag)) {
                                    targetList.add(leftTime);

                                }
                            }
                        }
                    }
                } catch (JSONException exception) {

                    // Parse failures, and a result that is not a JSON object, are only logged, and
                    // any rows already added stay in the list.
                    CSLog.e(tag, "json parse error 317");
                } catch (Exception exception) {

                    CSLog.e(tag, "exception error 320");
                }
            }

            @Override
            public void onError(int lineNo, String s) {
                // A failed request shows the client's message as a toast, and the list stays as it
                // was.
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setListener(OnResultListener listener) {

        this.listener = listener;
    }

    public void showDestinationDialog(ArrayList destinationList, OnResultListener listener) {
        // 도착지 선택시
        setContentView(LayoutRes.dialog_list);

        TextView select_destination_tv = (TextView) findViewById(IdRes.tv_list_title);

        // The title is Korean when SharedPrefUtil.getString3 returns "kr" for that key, and
        // English otherwise.
        if(SharedPrefUtil.getString3("STR_LANGUAGE_EN").equals("kr")) {

            select_destination_tv.setText("목적지를 선택하세요.");
        }
        else {

            select_destination_tv.setText("Choose a destination");
        }

        // Unlike showLineDialog, this form sets up no cancel button, so it closes on an item click
        // or the back key.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //모서리 둥근 레이아웃 설정

        StringListAdapter adapter = new StringListAdapter(getContext(), destinationList);

        // 리스너 설정
        adapter.setClickListener(new StringListAdapter.StringClickListener() {

            @Override
            public void onItemClick(int selectedPosition)
            {
                // The chosen position is passed as the result object with code 100, and the dialog
                // closes after the callback returns.
                listener.onResult(TrainSelectDialog.this, 100, selectedPosition);
                dismiss();
            }
        });

        ListView listView = (ListView) findViewById(IdRes.lv_list);
        listView.setAdapter(adapter);

        show();
    }

    public void showLineDialog(ArrayList lines, OnResultListener listener) {
        //호선 선택시
        setContentView(LayoutRes.dialog_list);

        TextView select_line_tv = (TextView) findViewById(IdRes.tv_list_title);
        if(SharedPrefUtil.getString3("STR_LANGUAGE_EN").equals("kr")) {

            select_line_tv.setText("호선을 선택하세요.");
        }
        else {

            select_line_tv.setText("Choose line select");
        }

        // Closes without calling the listener.
        Button btnCancel = findViewById(IdRes.btn_list_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //모서리 둥근 레이아웃 설정

        LineListAdapter adapter = new LineListAdapter(getContext(), lines);

        // 리스너 설정
        adapter.setClickListener(new LineListAdapter.LineClickListener() {

            @Override
            public void onItemClick(int selectedPosition)
            {
                // Reports the same way as the destination list: code 100 and the clicked position.
                listener.onResult(TrainSelectDialog.this, 100, selectedPosition);
                dismiss();
            }
        });

        ListView listView = (ListView) findViewById(IdRes.lv_list);
        listView.setAdapter(adapter);

        show();
    }
}
