package app.common;

import app.helper.TimeUtils;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Text helpers of the English screens: times, durations, fares, JSON string arrays.
 */
public class DateUtil {

    /**
     * Timetable time without colons to "HH:mm:ss", e.g. "130509" gives "13:05:09".
     */
    public static String convertTime(String time) {
        return TimeUtils.insertColons(time).toString();
    }

    /**
     * Route time to "HH:mm", e.g. "13:05:09" or "1305" gives "13:05".
     */
    public static String formatTime(String time) {
        return TimeUtils.toHourMinute(time);
    }

    /**
     * Minutes as text, e.g. 45 gives "45 min" and 75 gives "1 h 15 min".
     */
    public static String formatMinutes(int minutes) {
        if (minutes < 60) {
            return minutes + " min";
        }
        return (minutes / 60) + " h " + (minutes % 60) + " min";
    }

    /**
     * Fare with thousands separators, e.g. "1450" gives "1,450". Text that is not a number comes
     * back as it was.
     */
    public static String formatPrice(String price) {
        try {
            return new DecimalFormat("#,##0").format(Integer.parseInt(price.trim()));
        } catch (Exception e) {
            return price;
        }
    }

    public static String[] fromJsonArray(JSONArray array) throws JSONException {
        String[] values = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            values[i] = array.getString(i);
        }
        return values;
    }

    /**
     * The reverse of fromJsonArray; a null array gives an empty JSON array.
     */
    public static JSONArray joinArray(String[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                array.put(values[i]);
            }
        }
        return array;
    }

    /**
     * Current time as "yyyy-MM-dd HH:mm:ss", the UPDATE_DT form of the history tables.
     */
    public static String now() {
        return TimeUtils.formatDateTime(new Date());
    }

    public static String nvl(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
