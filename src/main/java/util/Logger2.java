/*
 * Sends the library's Android log calls through the static DEBUG flag, all under the tag
 * "acme.lib.subway". When the flag is off, each call costs only that check. setEnabled changes the
 * flag for this process only. setLogEnabled also saves the choice under the "yap.lib.log.enable"
 * key.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Log of the beacon scanning library. Nothing is written unless DEBUG is set, either for this run
 * (setEnabled) or stored in the "yap.lib.pref.log" preferences (setLogEnabled).
 */
public class Logger2 {

    /**
     * Public and static, so a change from any caller applies to every logging call in the process
     * at once.
     */
    public static boolean DEBUG = false;

    private static final String TAG = "acme.lib.subway";

    public static void setEnabled(Context context, boolean enable) {
        DEBUG = enable;
    }

    public static void setLogEnabled(Context context, boolean enable) {
        // apply() writes the preference asynchronously, while DEBUG below changes immediately.
        SharedPreferences pref = context.getSharedPreferences("yap.lib.pref.log", Context.MODE_PRIVATE);
        pref.edit().putBoolean("yap.lib.log.enable", enable).apply();
        DEBUG = enable;
    }

    public static void debug(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void trace(String msg) {
        if (DEBUG) {
            Log.v(TAG, msg);
        }
    }

    public static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Adds "call " in front of the name, so logCall("start") writes "call start" at debug level.
     */
    public static void logCall(String method) {
        if (DEBUG) {
            Log.d(TAG, "call " + method);
        }
    }

    /**
     * Same result as log and debug: a debug-level line when DEBUG is set.
     */
    public static void logMessage(String msg) {
        log(msg);
    }
}
