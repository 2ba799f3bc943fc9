/*
 * Starts the NotificationService with a route string passed as the "routeObj" extra, using a
 * foreground start from Android 8.0, and stops it with a plain stopService intent.
 */
package app.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenrorex.safety_keeper.service.NotificationService;

import utils.CSLog;

/**
 * NotificationService 관련 처리
 */
public abstract class ArriveServiceUtil {
    /**
     * 서비스 시작
     * @param routeObj 경로
     */
    public static void startNotificationService(Context context, String routeObj) {
        Intent service = new Intent(context, NotificationService.class);

        service.putExtra( "routeObj", routeObj);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A foreground start requires the service to call startForeground shortly after it
            // begins.
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }

        CSLog.i("ArriveStart", "Service 시작 :: " + routeObj);
    }

    /**
     * 서비스 중지
     */
    public static void stopNotificationService(Context context) {
        Intent service = new Intent(context, NotificationService.class);
        // Stopping needs no extras; the intent only names the service class.
        context.stopService(service);
        CSLog.i("ArriveStop", "Service 중지 :: ");
    }
}
