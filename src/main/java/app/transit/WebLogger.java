/*
 * Singleton that forwards app actions to TrackingService. getInstance stores the given Context in
 * a static field shared by every caller; registerWithServer initializes the tracker with the fixed
 * logging endpoint, and sendAction reports a path appended to a fixed base address. The latest
 * getInstance call decides which Context both methods use, so it has to come before them.
 */
package app.transit;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import tracking.TrackingException;
import tracking.TrackingService;

import utils.CSLog;

public class WebLogger {
    public static WebLogger INSTANCE = new WebLogger();
    public static Context context;

    public final String loggingUrl = "http://logging.example/wlo/Logging";
    public final String tag = getClass().getSimpleName();

    public static WebLogger getInstance(Context context) {
        WebLogger.context = context;
        return INSTANCE;
    }

    /**
     * The action string is appended to the base address as is, with no separator added.
     */
    public void sendAction(String url) {
        try {
            TrackingService.send(context, ("http://app.transit.example/" + url));
            CSLog.d(tag, "ACTION : " + "http://app.transit.example/" + url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (TrackingException e) {
            e.printStackTrace();
        }
    }

    public void registerWithServer() {
        try {
            TrackingService.init(context, "app.transit.example", loggingUrl);
            CSLog.d(tag, "ACTION : " + loggingUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
