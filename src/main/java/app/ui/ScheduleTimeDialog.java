/*
 * Lets the user pick a day type and a 12-hour time, or choose the first or last train, and reports
 * the choice to the caller's Handler as a Bundle in msg.obj. onCreate builds the day list, fills
 * the three number pickers and wires the buttons. A saved start text from ScheduleManager, and
 * later changes to it observed between onStart and onStop, preset the pickers through
 * applyStartText and applyInitialTime. The day labels and codes live in two parallel arrays that
 * loadWeekdays replaces together, and each call to it is followed by setItems so the picker index
 * maps onto weekCodes. submit converts the pickers back to a 24-hour HHmmss string.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.helper.SeoulDateChecker;
import app.schedule.ScheduleManager;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.TwoLineWheelPicker;

import java.util.Arrays;
import java.util.Locale;

/**
 * Time picker dialog
 * <p/>
 * weekTag 1,2,3,4 는 평일, 토요일, 공휴일, 추석을 가리킴
 */
public class ScheduleTimeDialog extends Dialog implements Handler.Callback {

    public final String logTag = getClass().getSimpleName();

    /**
     * ui activity handle
     */
    public Handler handler;

    /**
     * 호출하는 activity context
     */
    public Context context;

    public TwoLineWheelPicker weekdayPicker;
    public NumberPicker ampmPicker;
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    /**
     * Parallel to weekCodes: submit reads the code at the weekday picker's index, so both arrays
     * must keep the same length and order.
     */
    public String[] weekdays; // 요일: 평일, 토요일, 공휴일
    public String[] weekCodes; // 요일 코드: 1, 2, 3

    public final String[] ampmValues = new String[]{"오전", "오후"};
    public final String[] hourValues = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    /**
     * Sixty entries from 00 to 59, built during field initialization, so they exist before
     * onCreate hands them to setupPicker.
     */
    public final String[] minuteValues = buildMinuteValues();

    public Button firstTrainButton; // 첫차 버튼
    public Button lastTrainButton;  // 막차 버튼

    // 맨 위 이미지뷰 참조
    public ImageView firstTrainIcon;
    public ImageView lastTrainIcon;

    // 시작 시간 observer (onStart에서 등록, onStop에서 해제)
    private Observer<Object> startTextObserver;

    /**
     * Pads each minute to two digits, e.g. 5 becomes 05, so a minute parsed from text such as
     * 06:05 matches an entry by string equality in applyInitialTime.
     */
    public static String[] buildMinuteValues() {
        String[] values = new String[60];
        for (int i = 0; i < 60; i++) {
            values[i] = String.format(Locale.KOREA, "%02d", i); // 1분 간격
        }
        return values;
    }

    /**
     * Constructor
     *
     * @param context    context
     * @param entryPoint 결과를 받을 handler
     */
    public ScheduleTimeDialog(Context context, Handler entryPoint) {
        super(context);
        this.context = context;
        this.handler = entryPoint;

    }

    /**
     * {@inheritDoc}
     */
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schedule_time_dialog);

        this.weekdayPicker = findViewById(R.id.weekdayPicker);
        this.ampmPicker = findViewById(R.id.ampmPicker);
        this.hourPicker = findViewById(R.id.hourPicker);
        this.minutePicker = findViewById(R.id.minutePicker);

        // 추석 기간이 아니면 '추석(10.5.~10.8.)' 항목 없음
        boolean beforeCutoff = SeoulDateChecker.isBeforeCutoffCached();
        // The cached flag is passed as forceShowAll, so the holiday entry appears when either this
        // flag or the window check inside loadWeekdays is true.
        loadWeekdays(beforeCutoff);

        weekdayPicker.setItems(weekdays);

        // 시간 피커 설정
        setupPicker(this.ampmPicker, ampmValues);
        setupPicker(this.hourPicker, hourValues);
        setupPicker(this.minutePicker, minuteValues);

        // ✅ 버튼 참조
        Button btnCancel  = findViewById(R.id.btnCancel);
        Button btnConfirm = findViewById(R.id.btnOk);

        // ✅ 클릭 리스너 (분리된 메서드 참조)
        btnCancel.setOnClickListener(this::onCancelClicked);
        btnConfirm.setOnClickListener(this::onConfirmClicked);

        //첫차,막차 버튼 인스턴스
        this.firstTrainButton = findViewById(R.id.btnFirstTrain);
        // Both train buttons start unselected, so submit sends what 1 unless one of them is
        // toggled on.
        this.firstTrainButton.setSelected(false);
        this.firstTrainIcon = findViewById(R.id.ivFirstTrain);
        this.firstTrainButton.setOnClickListener(this::onFirstTrainClicked);
        this.firstTrainButton.setContentDescription("첫차 타기");

        this.lastTrainButton = findViewById(R.id.btnLastTrain);
        this.lastTrainButton.setSelected(false);
        this.lastTrainIcon = findViewById(R.id.ivLastTrain);
        this.lastTrainButton.setOnClickListener(this::onLastTrainClicked);
        this.lastTrainButton.setContentDescription("막차 타기");

        // context is cast to LifecycleOwner in onStart, so a context of any other type throws ClassCastException there.
        this.startTextObserver = str -> {
            // 시작 시간 표시
            applyStartText((String) str);
        };

        // The stored value is applied directly here because the observer is registered only in
        // onStart; a null or empty value leaves every picker at index 0.
        String startText = (String) ScheduleManager.getInstance().getStartText().getValue();
        if (startText != null && !startText.isEmpty()) {

            // 만약 저장된 startText가 '추석' 날짜인데, 지금 attached weekdays에 '추석'이 없다면 강제로 다시 로드
            if(startText.contains("추석") && !hasChuseok(weekdays)){
                // 1) attached items 다시 로드 (forceShowAll=true)
                loadWeekdays(true);
                weekdayPicker.setItems(weekdays);
            }

            applyInitialTime(startText);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered against the host's lifecycle rather than the dialog's; onStop removes it, so
        // a stopped dialog no longer reacts to new start texts.
        ScheduleManager.getInstance().getStartText().observe((LifecycleOwner) context, startTextObserver);
    }

    @Override
    protected void onStop() {
        ScheduleManager.getInstance().getStartText().removeObserver(startTextObserver);
        super.onStop();
    }

    /**
     * 배열에 '추석' 항목 포함 여부
     */
    public final boolean hasChuseok(String[] arr) {
        // Null entries are skipped; any label containing the holiday word counts, whatever dates
        // follow it.
        for (String s : arr) if (s != null && s.contains("추석")) return true;
        return false;
    }

    /**
     *  요일 목록을 설정한다.
     *  - 평일/토요일/공휴일 3개
     *  - 추석 기간이거나 forceShowAll 이면 '추석(10.5.~10.8.)' 항목을 추가 (코드 4)
     *
     * @param forceShowAll true이면 기간과 무관하게 "추석" 항목을 포함
     */
    public final void loadWeekdays(boolean forceShowAll) {
        // The four-entry list is used when forceShowAll is true or the cached window check passes;
        // code 4 pairs with the fourth label.
        boolean isBeforeCutoff = forceShowAll || SeoulDateChecker.isInWindowCached();

        if (isBeforeCutoff) {
            weekdays   = new String[]{"평일", "토요일", "공휴일", "추석(10.5.~10.8.)"};
            weekCodes  = new String[]{"1", "2", "3", "4"};
        } else {
            weekdays    = new String[]{"평일", "토요일", "공휴일"};
            weekCodes   = new String[]{"1", "2", "3"};
        }
    }

    /**
     * 요일 이름의 index 를 찾는다. '추석' 항목끼리는 같은 것으로 본다.
     * @return index (없으면 -1)
     */
    public final int indexOfWeekday(String target) {
        // A null target returns -1. Each entry is tried for an exact match, then for a
        // holiday-to-holiday match, so a target of just 추석 finds the dated label at index 3 in the
        // four-entry list.
        if (target == null) return -1;
        for (int i = 0; i < weekdays.length; i++) {
            String w = weekdays[i];
            if (w == null) continue;
            if (w.equals(target)) return i;

            // "추석(…)"끼리는 같은 항목으로 간주
            if (target.contains("추석") && w.contains("추석")) return i;
        }
        return -1;
    }

    /**
     * Called by the observer: if the text names the holiday and the list lacks it, the list is
     * reloaded with that entry and the picker moved to it, then applyInitialTime sets the day
     * again along with the time. A null text changes nothing.
     */
    public final void applyStartText(String startText) {
        new StringBuilder().append("startText: ").append(startText);

        // === (추석 패치) "추석" 항목이 목록에 없는지 체크 ===
        if (startText != null && startText.contains("추석")) {

            if (!hasChuseok(weekdays)) {
                // 추석 항목이 없으므로 다시 로드
                loadWeekdays(true);

                // 패치 후 재시도
                int idx = indexOfWeekday("추석");
                weekdayPicker.setItems(weekdays);

                if (idx >= 0) {
                    weekdayPicker.setValue(idx);
                }
            }
        }

        if (startText != null) applyInitialTime(startText);
    }

    /**
     * 요일과 시간 값을 기반으로 DateTimePicker의 초기값을 세팅한다
     * - 추석 항목이 없으면 목록을 다시 로드
     */
    public final void applyInitialTime(String startText) {
        // startText 예시: 평일 오후 06:30
        String[] parts = startText.split(" ");
        // For example 평일 오후 06:30 splits into day, am/pm and time; text with fewer than three
        // parts, or a time without a colon, leaves every picker unchanged.
        if (parts.length < 3) return;

        String weekdayLabel = parts[0];
        String ampmLabel = parts[1];
        String[] timeParts = parts[2].split(":");

        if (timeParts.length < 2) return;

        String hourLabel = timeParts[0];
        String minuteLabel = timeParts[1];

        // === 추석 패치 ===
        if (weekdayLabel.contains("추석") && !hasChuseok(weekdays)) {
            loadWeekdays(true);
            weekdayPicker.setItems(weekdays);
        }

        // weekday
        int weekdayIndex = indexOfWeekday(weekdayLabel);
        // Fallback that searches the list for the public-holiday label by exact match when the
        // lookup above returned -1.
        if (weekdayIndex < 0 && "공휴일".equals(weekdayLabel)) {
            // not found 방어
            for (int i = 0; i < weekdays.length; i++) {
                if ("공휴일".equals(weekdays[i])) {
                    weekdayIndex = i;
                    break;
                }
            }
        }

        if (weekdayIndex >= 0) {
            weekdayPicker.setValue(weekdayIndex);
            // The value is set now and again in a posted Runnable, which runs only after work
            // already queued on the picker's thread has finished.
            final int target = weekdayIndex;
            weekdayPicker.post(new Runnable() {
                @Override public void run() {
                    ScheduleTimeDialog.this.weekdayPicker.setValue(target);
                }
            });
        }

        int hour;
        try {
            // A non-numeric hour becomes 0 here and then 12 below.
            hour = Integer.parseInt(hourLabel);
        } catch (Exception e) {
            hour = 0;
        }

        // 12시간 표시에 맞춰서
        hour = hour % 12;
        if (hour == 0) {
            hour = 12; // 12시간제에서는 0이 아닌 12로 표시 (예: 오후 12시)
        }

        String hour12 = String.format(Locale.KOREA, "%02d", hour);

        // Each picker moves only if its label is found; an unknown label leaves that picker where
        // it was.
        int ampmIndex = Arrays.asList(ampmValues).indexOf(ampmLabel);
        if (ampmIndex != -1) {
            this.ampmPicker.setValue(ampmIndex);
        }

        int hourIndex = Arrays.asList(hourValues).indexOf(hour12);
        if (hourIndex != -1) {
            this.hourPicker.setValue(hourIndex);
        }

        // Minutes must match exactly with two digits, so a time written as 06:5 leaves the minute
        // picker unchanged.
        int minuteIndex = Arrays.asList(minuteValues).indexOf(minuteLabel);
        if (minuteIndex != -1) {
            this.minutePicker.setValue(minuteIndex);
        }
    }

    /**
     * Index i of the picker shows values[i]. Displayed values are cleared before the new array is
     * set, replacing any earlier one. Wrapping lets 12 roll to 01 and 59 to 00. Blocking
     * descendant focus keeps the picker's inner text field from taking focus and opening the
     * keyboard.
     */
    public final void setupPicker(final NumberPicker picker, final String[] values) {
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(null);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(true);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public final void onCancelClicked(View v) {
        dismiss();
    }

    public final void onConfirmClicked(View v) {
        submit();
    }

    public final void submit() {

        // 사용자 선택 값
        String ampm = ampmValues[ampmPicker.getValue()];
        String hourStr = hourValues[hourPicker.getValue()];
        String minStr = minuteValues[minutePicker.getValue()];

        // Converts 12-hour to 24-hour: 오후 06 gives 18, 오후 12 stays 12, 오전 12 gives 0, 오전 09 stays
        // 9.
        int hour24 = Integer.parseInt(hourStr);
        if ("오후".equals(ampm) && hour24 != 12) {
            hour24 += 12;
        } else if ("오전".equals(ampm) && hour24 == 12) {
            hour24 = 0;
        }

        String selectedWeekCode = weekCodes[weekdayPicker.getValue()]; // 요일 코드 추출
        // For example, hour 18 and minute 30 give 183000; the seconds are always 00.
        String formattedTime = String.format(Locale.KOREA, "%02d%02d00", hour24, Integer.parseInt(minStr));

        // 시간 정보 처리
        if (this.handler != null) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("sTime", formattedTime);
            bundle.putString("weekTag", selectedWeekCode);
            // The Bundle travels in obj rather than in setData, so the receiver must read it from
            // there.
            msg.obj = bundle;

            // ✅ 버튼 선택 상태에 따라 메시지 코드 분기
            if (firstTrainButton.isSelected()) {
                msg.what = 2; // 첫차
            } else if (lastTrainButton.isSelected()) {
                msg.what = 3; // 막차
            } else {
                msg.what = 1; // 지정 시간
                ScheduleManager.getInstance().saveSchedule(selectedWeekCode, formattedTime);
            }
            this.handler.sendMessage(msg);
        }

        dismiss();
    }


    public final void onFirstTrainClicked(View v) {
        toggleTrainSelection(firstTrainButton);
    }

    public final void onLastTrainClicked(View v) {
        toggleTrainSelection(lastTrainButton);
    }

    /**
     * Keeps at most one of the two buttons selected. Tapping the selected one clears both. Tapping
     * an unselected one selects it, clears the other, updates both icons and shows a toast.
     */
    public final void toggleTrainSelection(Button selectedButton) {
        if (selectedButton.isSelected()) {
            // ✅ 기존 선택 해제
            updateTrainIcon(selectedButton, false);
            firstTrainButton.setSelected(false);
            lastTrainButton.setSelected(false);
        } else {
            // ✅ 새로운 버튼 선택
            selectedButton.setSelected(!selectedButton.isSelected());

            if (selectedButton == firstTrainButton) {
                lastTrainButton.setSelected(false);
                updateTrainIcon(firstTrainButton, true);
                updateTrainIcon(lastTrainButton, false);
                Toast.makeText(getContext(), "첫차 타기", Toast.LENGTH_SHORT).show();
            } else if (selectedButton == lastTrainButton) {
                firstTrainButton.setSelected(false);
                updateTrainIcon(lastTrainButton, true);
                updateTrainIcon(firstTrainButton, false);
                Toast.makeText(getContext(), "막차 타기", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Any button other than the two train buttons leaves both icons as they are.
     */
    public final void updateTrainIcon(Button button, boolean isSelected) {
        if (button == firstTrainButton) {
            if (isSelected) {
                firstTrainIcon.setImageResource(R.drawable.ic_train); // 선택 시 아이콘
            } else {
                firstTrainIcon.setImageResource(R.drawable.ic_train_no); // 기본 아이콘
            }
        } else if (button == lastTrainButton) {
            if (isSelected) {
                lastTrainIcon.setImageResource(R.drawable.ic_train); // 선택 시 아이콘
            } else {
                lastTrainIcon.setImageResource(R.drawable.ic_train_no); // 기본 아이콘
            }
        }
    }

}
