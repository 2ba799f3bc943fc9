package utils;

import android.util.Log;

import org.json.JSONObject;

/**
 * App log. Debug, info and verbose lines are written only while IS_LOG is set; warnings and
 * errors are always written. init() sets IS_LOG when the "CSLog" tag is loggable at DEBUG level
 * (setprop log.tag.CSLog DEBUG).
 */
public class CSLog {

    public static boolean IS_LOG = false;

    public static void init() {
        IS_LOG = Log.isLoggable("CSLog", Log.DEBUG);
    }

    public static void d(String tag, Object msg) {
        if (IS_LOG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void dd(String tag, Object msg) {
        d(tag, msg);
    }

    public static void i(String tag, Object msg) {
        if (IS_LOG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void ii(String tag, Object msg) {
        i(tag, msg);
    }

    public static void v(String tag, Object msg) {
        if (IS_LOG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Writes a JSON object text indented; text that does not parse is written as it is.
     */
    public static void json(String json) {
        if (!IS_LOG) {
            return;
        }
        try {
            Log.d("CSLog", new JSONObject(json).toString(2));
        } catch (Exception e) {
            Log.d("CSLog", String.valueOf(json));
        }
    }
}
