/*
 * Converts compact or colon-separated time strings to display forms, formats dates and parses
 * durations; replaceAllOccurrences does the colon stripping the formatters rely on.
 */
package app.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class TimeUtils {
    public static String toColonTime(String timeStr) {
        if(timeStr == null || timeStr.equals("")) {
            return "";
        }

        // At least six characters must remain once the colons are removed: "12:34:56" and "123456"
        // both give "12:34:56".
        String tmpStr = replaceAllOccurrences(timeStr, ":", "");

        return tmpStr.substring(0, 2) + ":" + tmpStr.substring(2, 4) + ":" + tmpStr.substring(4, 6);
    }

    public static String toHourMinute(String timeStr) {
        if(timeStr == null || timeStr.equals("")) {
            return "";
        }

        // At least four characters must remain once the colons are removed; "0930" gives "09:30".
        String tmpStr = replaceAllOccurrences(timeStr, ":", "");

        return tmpStr.substring(0, 2) + ":" + tmpStr.substring(2, 4);
    }

    public static String toAmPm(String timeStr) {
        if(timeStr == null || timeStr.equals("")) {
            return "";
        }

        String tmpStr = replaceAllOccurrences(timeStr, ":", "");
        String hour = tmpStr.substring(0, 2);
        String min = tmpStr.substring(2, 4);

        String dateStr = hour + ":" + min;
        String returnStr = null;

        try {
            DateFormat transFormat = new SimpleDateFormat("HH:mm");
            Date date = transFormat.parse(dateStr);
            // The text for the "a" marker follows the default locale, so 14:05 becomes "PM 02:05"
            // in an English locale; a parse failure returns the plain hour and minute.
            SimpleDateFormat settingFormat = new SimpleDateFormat("a hh:mm");
            returnStr = settingFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            returnStr = hour + ":" + min;
        }

        return returnStr;
    }

    public static String trimOrDefault(String s, String v) {
        // Blank strings and the literal text "null" after trimming both fall back to v.
        if (s != null && !s.trim().equals("") && !s.trim().equals("null")) {
            return s.trim();
        } else {
            return v;
        }
    }

    public static StringBuilder insertColons(String s) {
        StringBuilder timeBuilder = new StringBuilder(s);

        // Walking from the end inserts a colon before every even index without shifting earlier
        // positions: "123456" becomes "1234:56" and then "12:34:56", while "12345" gives
        // "12:34:5".
        for (int i = timeBuilder.length() - 1; i > 0; i--) {
            if (i % 2 == 0) {
                timeBuilder.insert(i, ":");
            }
        }
        return timeBuilder;
    }

    public static String formatDateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static String afterEquals(String value) {
        int posEquals = value.lastIndexOf('=');
        // With no '=' the index is -1 and the whole string is returned; "a=b=c" gives "c".
        return value.substring(posEquals + 1, value.length());
    }

    public static int parseDurationSeconds(String timeText) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        try {
            // Needs three colon-separated parts, since the index error is not caught; a
            // non-numeric part counts as 0, so "01:02:03" gives 3723 and "01:xx:03" gives 3603.
            hour = Integer.parseInt(timeText.split(":")[0]);
        } catch (NumberFormatException nfe) {
        }
        try {
            minute = Integer.parseInt(timeText.split(":")[1]);
        } catch (NumberFormatException nfe) {
        }
        try {
            second = Integer.parseInt(timeText.split(":")[2]);
        } catch (NumberFormatException nfe) {
        }

        return hour * 3600 + minute * 60 + second;
    }

    public static String replaceAllOccurrences(String source, String find, String replace) {
        if (source == null) return null;
        if ((find == null) || (find.length() == 0)) return source;

        // A null replace acts as empty; a null or empty find has already returned source
        // unchanged.
        if (replace == null) replace = "";
        int index = source.lastIndexOf(find);
        if (index < 0) return source;

        // Matches are searched in the original string while replacing from the end
        StringBuffer buildTime = new StringBuffer(source);
        // Going backward keeps every smaller index valid in the buffer: "12:34:56" with ":"
        // removed at 5 and then at 2 gives "123456".
        while (index >= 0) {
            buildTime.replace(index, index + find.length(), replace);
            index = source.lastIndexOf(find, index - 1);
        }
        return buildTime.toString();
    }
}
