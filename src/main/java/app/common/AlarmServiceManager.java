/*
 * Starts and stops the arrival alarm service. It also keeps one shared instance whose public
 * fields hold alarm-related data for other code to read and write.
 */
package app.common;

import app.train.model.VoiceEntry;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenrorex.safety_keeper.en.service.ArriveAlarmServiceEn;

import java.util.ArrayList;

import org.json.JSONObject;

import utils.CSLog;

public class AlarmServiceManager {

    /**
     * Created when the class loads, and getInstance returns whatever this field holds. The field
     * is public and not final, so other code can replace it.
     */
    public static AlarmServiceManager instance = new AlarmServiceManager();

    public static AlarmServiceManager getInstance(){
        return instance;
    }

    public JSONObject json = null;
    public String text = null;
    public VoiceEntry info = null;
    public ArrayList alarms = null;
    public ArrayList entries;

    public static void startAlarmService(Context context) {
        Intent gpsService = new Intent(context, ArriveAlarmServiceEn.class);
        // From API 26 (Android O), the service is started through startForegroundService, which
        // expects the service to call startForeground soon after. Older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(gpsService);
        } else {
            context.startService(gpsService);
        }
        CSLog.i("TAG", "Service 시작 :: ");
    }

    public static void stopAlarmService(Context context) {
        context.stopService(new Intent(context, ArriveAlarmServiceEn.class));
    }

}
