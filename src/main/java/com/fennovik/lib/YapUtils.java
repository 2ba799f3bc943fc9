package com.fennovik.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import app.beacon.BeaconStore;
import app.beacon.ServiceUtils;

import util.Logger2;

/**
 * Static helpers that store the foreground notification setup, the tap intent and several flags as
 * preferences, mostly in the "yap.lib.pref.service" file.
 */
public class YapUtils {

    //region For Foreground Service ###########################################

    /**
     * Foreground Service의 Notification에 사용할 icon을 설정함
     * @param context : application context 권장
     * @param smallIconRes : small icon
     * @param largeIconRes : large icon
     */
    public static void setForegroundServiceIcon(@NonNull Context context, @DrawableRes int smallIconRes, @DrawableRes int largeIconRes) {
        Logger2.logCall("setForegroundServiceContent()");
        // Small and large icons are stored under separate keys; nothing is validated here.
        ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.icon", smallIconRes);
        ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.icon.large", largeIconRes);
    }

    /**
     * Foreground Service의 Notification에 사용할 icon, 제목, 본문을 설정함
     * - title과 message가 비어 있는 경우 저장하지 않음
     * @param context         : application context 권장
     * @param smallIconRes    : small icon
     * @param largeIconRes    : large icon
     * @param foregroundTitle : notification 메시지 출력시 사용될 제목
     * @param foregroundText  : notification 메시지 출력시 사용될 본문
     */
    public static void setForegroundServiceContent(@NonNull Context context, @DrawableRes int smallIconRes, @DrawableRes int largeIconRes, String foregroundTitle, String foregroundText) {
        Logger2.logCall("setForegroundServiceContent()");
        ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.icon", smallIconRes);
        ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.icon.large", largeIconRes);

        // An empty or null title or text leaves any previously stored value untouched rather than
        // clearing it.
        if (!TextUtils.isEmpty(foregroundTitle))
            ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.title", foregroundTitle);

        if (!TextUtils.isEmpty(foregroundText))
            ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.message", foregroundText);
    }

    /**
     * 원하시는 NotificationChannel을 이용 하고자 하는 경우 (즉, 개발사가 미리 생성한 NoticationChannel 이용)
     * 생성된 noti.id와 noti.channel.id를 Preference를 이용해서 저장하시면 됨.
     *
     * @param context : application context 권장
     * @param id      : int - notification id
     * @param channel : 사전에 생성된 NotificationChannel ID
     */
    public static void setForegroundServiceId(@NonNull Context context, int id, String channel) {
        Logger2.logCall("setForegroundServiceId()");
        // The channel ID is stored as given; no channel is created here.
        ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.noti.id", id);
        ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.noti.channel.id", channel);
    }

    /**
     * Foreground Service에서 Notification 생성시 TouchEvent를 담당할 Activity를 등록함
     *
     * @param context : application context 권장
     * @param intent  intent.getExtras() 가 null이 아닌 경우 extra도 등록됨
     */
    public static void setForegroundServiceIntent(@NonNull Context context, @NonNull Intent intent) {
        Logger2.logCall("setForegroundServiceIntent()");

        // Only the target class name, flags, data URI and supported extras are persisted; action,
        // categories and package are not.
        ComponentName componentName = intent.getComponent();
        if (componentName != null && !TextUtils.isEmpty(componentName.getClassName())) {
            String classFullName = componentName.getClassName();
            ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent", classFullName);
        }

        int flag = intent.getFlags();
        // Zero flags and a null URI are skipped, so values from an earlier call remain.
        if (flag != 0) {
            ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.flag", flag);
        }

        Uri uri = intent.getData();
        if (uri != null) {
            ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.uri", uri.toString());
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // key_list and type_list grow in step, each entry ending in a comma, e.g. keys
            // "from,count," with types "STRING,INTEGER,".
            String key_list = "";
            String type_list = "";
            for (String key : bundle.keySet()) {
                // Only String, Integer, Float and Long extras are kept; other types and null
                // values are dropped without a record.
                if (bundle.get(key) instanceof String) {
                    key_list += key + ",";
                    type_list += "STRING" + ",";
                    String val = (String) bundle.get(key);
                    // Each value lives under the extra-key prefix plus its own name, e.g.
                    // "yap.lib.foreground.service.intent.extra.key.from".
                    ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.extra.key." + key, val);
                } else if (bundle.get(key) instanceof Integer) {
                    key_list += key + ",";
                    type_list += "INTEGER" + ",";
                    int val = (int) bundle.get(key);
                    ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.extra.key." + key, val);
                } else if (bundle.get(key) instanceof Float) {
                    key_list += key + ",";
                    type_list += "FLOAT" + ",";
                    float val = (float) bundle.get(key);
                    ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.extra.key." + key, val);
                } else if (bundle.get(key) instanceof Long) {
                    key_list += key + ",";
                    type_list += "LONG" + ",";
                    long val = (long) bundle.get(key);
                    ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.extra.key." + key, val);
                }
            }
            // A bundle with no supported extras writes empty lists, replacing earlier ones; a null
            // bundle leaves them as they were. Per-key values from earlier calls are never
            // removed.
            ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.extra.keys", key_list);
            ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.extra.types", type_list);
        }
    }
    //endregion

    //region For Power Settings ###############################################

    /**
     * 배터리 최적화 사용 중 설정 및 해제를 담당하고 있는 페이지로 이동
     * 참고로, Activity Context를 이용해야 함.
     * @param context : activity context 권장 (ApplicationContext - X)
     */
    public static void openPowerSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // The intent has no FLAG_ACTIVITY_NEW_TASK, so starting it from a non-Activity context
        // fails.
        context.startActivity(intent);
    }
    /**
     * True when this package is already exempt from battery optimisation. Both calls used here
     * need API 23.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        boolean isIgnoring = false;
        String packageName = context.getPackageName();
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        if (powerManager.isIgnoringBatteryOptimizations(packageName))
            isIgnoring = true;
        else
            isIgnoring = false;

        return isIgnoring;
    }

    public static boolean showIgnoringBatteryOptimizations(Context context) {
        boolean isShow = false;
        String packageName = context.getPackageName();
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        // Asks for the exemption only when it is not yet granted. The return value says whether
        // the dialog was launched, not what the user chose.
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            // This action requires the REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission in the
            // manifest; the "package:" URI names the app the request is for.
            context.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + packageName)));
            isShow = true;
        }
        return isShow;
    }
    //endregion

    public static void setTestOption(Context context, boolean testUse) {
        // Stored in the "com.fennovik.beacon" file, alongside the user id.
        ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.test.use", testUse);
    }

    public static boolean getUseHanabee(Context context) {
        return BeaconStore.isUsetHanabee(context);
    }

    public static void setUseHanabee(Context context,boolean useHanabee) {
        try {
            // Any write failure is swallowed, so the caller cannot tell whether the value was
            // saved.
            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.uset.hanabee", useHanabee);
        } catch (Exception ex) {}
    }

    public static void setResultReceiver(Context context, String action) {
        try {
            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.ddota.receiver", action);
        } catch (Exception ex) {
            Logger2.logMessage("setDdotaReciever() error");
        }
    }

    /**
     * Returns null when no action was stored or the read failed.
     */
    public static String getResultReceiver(Context context) {
        String receiver = null;
        try {
            receiver = ServiceUtils.getStringOrNull(context, "com.fennovik.beacon", "yap.beacon.ddota.receiver");
        } catch (Exception ex) {
            Logger2.logMessage("getDdotaReceiver() error");
        }
        return receiver;
    }

    /**
     * 로그 활성화
     *
     * @param context : Application Context
     * @param enable  : 로그 활성화 여부
     */
    public static void setLogUse(Context context, boolean enable) {
        Logger2.setLogEnabled(context, enable);
    }


    /**
     * 로그 사용 유무
     *
     * @param context : Application Context
     * @return true는 로그 사용 중
     */
    public static boolean isLogUse(Context context) {
        SharedPreferences pref = context.getSharedPreferences("yap.lib.pref.log", Context.MODE_PRIVATE);
        // Defaults to false when the flag was never written.
        return pref.getBoolean("yap.lib.log.enable", false);
    }

}
