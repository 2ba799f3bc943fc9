package app.schedule;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Calendar;
import java.util.Locale;

/**
 * The departure time chosen for route searches, shared by the time dialog and the route panel.
 * Both texts have the form "평일 오후 06:30": day type, 오전/오후 and a 12-hour time.
 */
public class ScheduleManager {

    public static ScheduleManager instance;

    public MutableLiveData<String> startText = new MutableLiveData<>();
    public MutableLiveData<String> timeText = new MutableLiveData<>();

    public static ScheduleManager getInstance() {
        if (instance == null) {
            instance = new ScheduleManager();
        }
        return instance;
    }

    public LiveData<String> getStartText() {
        return startText;
    }

    public LiveData<String> getTimeText() {
        return timeText;
    }

    /**
     * weekCode: 1 평일, 2 토요일, 3 공휴일, 4 추석; time: "HHmmss" (or "HHmm").
     */
    public void saveSchedule(String weekCode, String time) {
        String text = toText(weekCode, time);
        startText.postValue(text);
        timeText.postValue(text);
    }

    /**
     * Back to now: today's day type (Saturday 토요일, Sunday 공휴일) and the current time.
     */
    public void reset() {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_WEEK);
        String weekCode = day == Calendar.SATURDAY ? "2" : day == Calendar.SUNDAY ? "3" : "1";
        String time = String.format(Locale.KOREA, "%02d%02d00", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        saveSchedule(weekCode, time);
    }

    public static String toText(String weekCode, String time) {
        String weekday = "평일";
        if ("2".equals(weekCode)) {
            weekday = "토요일";
        } else if ("3".equals(weekCode)) {
            weekday = "공휴일";
        } else if ("4".equals(weekCode)) {
            weekday = "추석(10.5.~10.8.)";
        }
        // Service hours past midnight may come as 24xxxx.
        int hour = Integer.parseInt(time.substring(0, 2)) % 24;
        String minute = time.substring(2, 4);
        String ampm = hour < 12 ? "오전" : "오후";
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return weekday + " " + ampm + " " + String.format(Locale.KOREA, "%02d", hour12) + ":" + minute;
    }
}
