/*
 * Shared helpers for the beacon service: typed reads and writes of private SharedPreferences,
 * building the foreground-service notification and the activity intent it opens from values in the
 * "yap.lib.pref.service" preferences, a platform-notification debounce, location-permission and
 * running-service checks, a locale language tag, and reading a settings file. The preference
 * getters and putPref underpin the rest: createNotification2 calls buildServiceIntent and
 * getIconRes, which read their settings through getString, getInt and getPrefs.
 * shouldNotifyPlatform keeps its counter through getInt, putPref and BeaconStore. The class holds
 * no fields; all state lives in preference files.
 */
package app.beacon;

import androidx.core.app.NotificationCompat;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fennovik.lib.service.ScanService;

import util.Logger2;
import beacon.model.BeaconInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Locale;

public abstract class ServiceUtils {

    /**
     * Writes one value with the setter that matches its boxed type and commits it asynchronously
     * with apply. A null value or context writes nothing and returns false; an unsupported type
     * only logs an error, yet the empty edit is still applied and true is returned.
     */
    public static boolean putPref(Context context, String prefName, String key, Object value) {
        boolean bRtn = false;
        if (value != null && context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
            if (value instanceof Integer) {
                editor.putInt(key, (int) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else {
                Log.e("acme", ">> Save preferences ERROR : invalid type >> Just use Integer, Long, Float, Boolean, String");
            }
            editor.apply();
            bRtn = true;
        }
        return bRtn;
    }

    /**
     * Returns null only when context is null, and every getter below turns that into its default.
     */
    public static SharedPreferences getPrefs(Context context, String prefName) {
        SharedPreferences prefs = null;
        if (context != null) prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * A value stored under another type makes getInt throw ClassCastException, which is caught so
     * the default is returned instead.
     */
    public static int getInt(Context context, String prefName, String key, int dvalue) {
        SharedPreferences prefs = getPrefs(context, prefName);
        if (prefs != null) {
            try {
                dvalue = prefs.getInt(key, dvalue);
            } catch (ClassCastException ignored) {
            }
        }
        return dvalue;
    }

    public static String getString(Context context, String prefName, String key, String dvalue) {
        SharedPreferences prefs = getPrefs(context, prefName);
        return prefs != null ? prefs.getString(key, dvalue) : dvalue;
    }

    /**
     * A missing key yields an empty string; null comes back only when context is null.
     */
    public static String getStringOrNull(Context context, String prefName, String key) {
        SharedPreferences prefs = getPrefs(context, prefName);
        return prefs != null ? prefs.getString(key, "") : null;
    }

    public static boolean getBoolean(Context context, String prefName, String key) {
        SharedPreferences prefs = getPrefs(context, prefName);
        return prefs != null ? prefs.getBoolean(key, false) : false;
    }

    public static boolean getBooleanOr(Context context, String prefName, String key, boolean dvalue) {
        SharedPreferences prefs = getPrefs(context, prefName);
        return prefs != null ? prefs.getBoolean(key, dvalue) : dvalue;
    }

    // 노티피케이션
    public static Notification createNotification2(Context context) {
        // Builds the ongoing foreground-service notification from the service preferences: channel
        // id, title, message, both icon resource ids and an optional tap intent. Any exception is
        // caught, logged only when Logger2.DEBUG is set, and makes the method return null, so
        // callers must handle a null result.
        try {
            PendingIntent pendingIntent;
            String NOTIFICATION_CHANNEL_ID = null;
            String title;
            String message;
            int icon;
            int largeIcon;

            // A null intent, meaning no target activity is configured, leaves the notification
            // without a content intent. FLAG_IMMUTABLE is required alongside FLAG_UPDATE_CURRENT
            // for PendingIntents in apps targeting API 31 and above.
            Intent intent = buildServiceIntent(context);
            if (intent != null) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = null;
            }

            // Notification ID를 이용하여 Notification 생성
            NOTIFICATION_CHANNEL_ID = getString(context, "yap.lib.pref.service", "yap.lib.foreground.noti.channel.id", "yap.channel");

            title = getString(context, "yap.lib.pref.service", "yap.lib.foreground.service.title", "ACME");
            message = getString(context, "yap.lib.pref.service", "yap.lib.foreground.service.message", "ACME LOCATION SERVICE");
            icon = getIconRes(context);
            largeIcon = getInt(context, "yap.lib.pref.service", "yap.lib.foreground.service.icon.large", -1);


            Notification.Builder builder;
            NotificationCompat.Builder builder2;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 안드로이드 8 이상인 경우 Notification Channel 생성하기 이용
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel;
                VersionHint.warmUp();
                // Starts at IMPORTANCE_MIN and is replaced with IMPORTANCE_DEFAULT on API 28 and
                // above, so only API 26 and 27 get the minimal channel.
                channel = NotificationChannelFactory.newNotificationChannel(NOTIFICATION_CHANNEL_ID, "com.acme.service", NotificationManager.IMPORTANCE_MIN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    VersionHint.warmUp();
                    channel = NotificationChannelFactory.newNotificationChannel(NOTIFICATION_CHANNEL_ID, "com.acme.service", NotificationManager.IMPORTANCE_DEFAULT);
                }
                channel.setShowBadge(false); // 배지 사용할지 여부
                channel.enableVibration(false); // 진동 사용할지 여부

                // A null sound and disabled vibration keep the channel silent; on a channel that
                // already exists with this id, createNotificationChannel does not change the
                // importance or sound, so these settings take effect only on first creation.
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
                BuilderHint.warmUp();
                // The channel id passed here must match the channel just created, or the
                // notification is not shown on API 26 and above.
                builder = NotificationBuilderFactory.newNotificationBuilder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(icon)
                        .setLargeIcon(drawableToBitmap(context.getResources().getDrawable(largeIcon)))
                        .setOngoing(true)
                        .setSound(null, null)
                        .setContentTitle(title)  // 상태바 드래그 시 보이는 타이틀
                        .setContentText(message)  // 상태바 드래그 시 보이는 텍스트
                        .setAutoCancel(true);

                if (pendingIntent != null) {
                    builder.setContentIntent(pendingIntent);
                }
                return builder.build();

            } else {
                builder2 = new NotificationCompat.Builder(context)
                        .setSmallIcon(icon)
                        .setLargeIcon(drawableToBitmap(context.getResources().getDrawable(largeIcon)))
                        .setOngoing(true)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setPriority(0);

                if (pendingIntent != null) {
                    builder2.setContentIntent(pendingIntent);
                }
                return builder2.build();
            }

        } catch (Exception e) {
            // Log priority 6 is Log.ERROR.
            String msg = "createNotification() error : " + e.getMessage();
            if (Logger2.DEBUG) {
                Log.println(6, "acme.lib.subway" + "ServiceUtils", msg);
            }
        }
        return null;
    }

    // 노티피케이션 아이콘
    public static int getIconRes(Context context) {
        // Returns -1 when no icon resource id has been stored.
        return getInt(context, "yap.lib.pref.service", "yap.lib.foreground.service.icon", -1);
    }

    /**
     * Draws the drawable into a new ARGB_8888 bitmap of its intrinsic size; the bounds must cover
     * the whole canvas before draw, or the drawable paints at whatever bounds it had before.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /* 위치 서비스 상태 */
    public static String statusName(int status) {
        // Maps location service status codes to their names; any other code yields an empty
        // string.
        switch (status) {
            case 101:
                return "STATUS_SERVICE_ON";
            case 102:
                return "STATUS_SERVICE_OFF";
            case 0:
                return "STATUS_OFF";
            case -1:
                return "STATUS_NONE";
        }
        return "";
    }

    /**
     * Decides whether a platform notification should fire for a station reading, using the stored
     * platform end counter as a debounce. An empty station gives false. A station without "PL"
     * resets the counter and gives true. With "PL", an RSSI at or below -85 resets and gives
     * false; otherwise the counter is incremented, and true (with a reset) is returned only if it
     * was already above zero. Trace: count 0 and RSSI -70 store 1 and return false; the next -70
     * reading sees 1, resets to 0 and returns true.
     */
    public static boolean shouldNotifyPlatform(Context context, BeaconInfo data, String station) {
        boolean isNotiPlatform = false;
        if (!TextUtils.isEmpty(station)) {

            if (station.contains("PL")) {
                if (data.getRssi() <= -85) {
                    BeaconStore.resetPlatformEndCount(context);
                } else {
                    int beforeEndCount = ServiceUtils.getInt(context, "com.fennovik.beacon", "yap.beacon.platform.end.count", 0);
                    int endcount = ServiceUtils.getInt(context, "com.fennovik.beacon", "yap.beacon.platform.end.count", 0) + 1;

                    try {
                        ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.platform.end.count", endcount);
                    } catch (Exception ignored) {
                    }

                    if (beforeEndCount > 0) {
                        // 플랫폼과 호실 경계라면 플랫폼 쪽 데이터 2번 연속 수신 시 알림
                        BeaconStore.resetPlatformEndCount(context);
                        isNotiPlatform = true;
                    }
                }
            } else {
                BeaconStore.resetPlatformEndCount(context);
                isNotiPlatform = true;
            }
        }
        return isNotiPlatform;
    }

    /**
     * A null context gives false.
     */
    public static boolean hasLocationPermission(Context context) {
        boolean result = false;
        if (context == null) {
            return result;
        }

        PackageManager pm = context.getPackageManager();
        // Apps targeting below M are checked through AppOps, others through the runtime permission
        boolean checkAppOps = true;
        try {
            // If the package lookup throws, checkAppOps stays true and the AppOps path is used; a
            // null info or a target of API 23 or higher switches to the runtime permission check.
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            if (info == null || info.targetSdkVersion >= Build.VERSION_CODES.M) {
                checkAppOps = false;
            }
        } catch (Exception ignored) {
        }

        if (!checkAppOps) {
            return context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        try {
            String pkgName = context.getPackageName();
            AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (pkgName == null || opsManager == null || appInfo == null) {
                return result;
            }
            // noteOp both checks and records the coarse-location operation for this uid; only
            // MODE_ALLOWED counts as granted, so ignored, errored or default modes give false.
            int mode = opsManager.noteOp(AppOpsManager.OPSTR_COARSE_LOCATION, appInfo.uid, pkgName);
            if (mode == AppOpsManager.MODE_ALLOWED) result = true;

        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns the bare language code, except for Chinese, where the script subtag is kept. For
     * example, tag "zh-Hant-TW" finds Hant at index 3 and returns "zh-Hant"; "zh-CN" has no script
     * subtag and is returned as the full tag "zh-CN".
     */
    public static String getLanguageCode(Context context) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();

        // 시스템 로케일이 중국어인지 확인
        if ("zh".equals(language)) {
            language = locale.toLanguageTag();
            int inx1 = language.indexOf("Hans");
            int inx2 = language.indexOf("Hant");
            // Math.max picks whichever index matched, since the other is -1, and adding 4 keeps
            // the whole four-letter script subtag.
            if (inx1 > 0 || inx2 > 0) {
                language = language.substring(0, Math.max(inx1, inx2) + 4);
            }
        }
        return language;
    }

    // 스캔 서비스가 포그라운드 서비스인지 여부 체크
    public static boolean isScanServiceForeground(Context context) {
        // Looks for the ScanService class name among running services and returns the foreground
        // flag of the first match, or false if it is not running. getRunningServices is deprecated
        // and from API 26 reports only the caller's own services.
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo curService : services) {
            if (ScanService.class.getName().equals(curService.service.getClassName())) {
                result = curService.foreground;
                break;
            }
        }
        return result;
    }

    /**
     * Builds the activity intent that the notification opens, entirely from service preferences.
     * No stored class name means null is returned, and the class is resolved inside this app's
     * package.
     */
    public static Intent buildServiceIntent(Context context) {
        String clasName = getString(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent", "");
        if (TextUtils.isEmpty(clasName)) {
            return null;
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), clasName));

        // The default is FLAG_ACTIVITY_CLEAR_TOP; a stored 0 leaves the intent with no flags.
        int flag = getInt(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.flag", Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (flag != 0) {
            intent.setFlags(flag);
        }

        String extraKeys = getString(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.extra.keys", "");
        String extraTypes = getString(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.extra.types", "");

        // Keys and types are parallel comma lists: keys "id,name" with types "INTEGER,STRING" add
        // an int extra "id" read from ...extra.key.id and a string extra "name" read from
        // ...extra.key.name. Unset numeric values default to -1, and a type other than STRING,
        // INTEGER, FLOAT or LONG adds no extra for that key.
        if (!TextUtils.isEmpty(extraKeys)) {
            String[] extraKey = extraKeys.split(",");
            String[] extraType = extraTypes.split(",");
            for (int i=0; i < extraKey.length; i++) {
                if ("STRING".equals(extraType[i])) {
                    // getStringOrNull gives an empty string for an unset key.
                    intent.putExtra(extraKey[i], getStringOrNull(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.extra.key." + extraKey[i]));
                } else if ("INTEGER".equals(extraType[i])) {
                    intent.putExtra(extraKey[i], getInt(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.extra.key." + extraKey[i], -1));
                } else if ("FLOAT".equals(extraType[i])) {
                    SharedPreferences prefs = getPrefs(context, "yap.lib.pref.service");
                    float value = -1.0F;
                    if (prefs != null) {
                        value = prefs.getFloat("yap.lib.foreground.service.intent.extra.key." + extraKey[i], -1.0F);
                    }
                    intent.putExtra(extraKey[i], value);
                } else if ("LONG".equals(extraType[i])) {
                    SharedPreferences prefs = getPrefs(context, "yap.lib.pref.service");
                    long value = -1L;
                    if (prefs != null) {
                        value = prefs.getLong("yap.lib.foreground.service.intent.extra.key." + extraKey[i], -1L);
                    }
                    intent.putExtra(extraKey[i], value);
                }
            }
        }

        // An optional data URI, parsed as stored.
        String uri = getString(context, "yap.lib.pref.service", "yap.lib.foreground.service.intent.uri", "");
        if (!TextUtils.isEmpty(uri)) {
            intent.setData(Uri.parse(uri));
        }
        return intent;
    }

    /**
     * Reads the app-private file dec_settings.ini as UTF-8 text in 1024-char chunks. A missing
     * file or a read error is only printed, so the result is the text read so far, which is empty
     * if the file could not be opened.
     */
    public static String readSettingsFile(Context context) {
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        InputStream is = null;
        try {
            is =  new BufferedInputStream(context.openFileInput("dec_settings.ini"));
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Only the byte stream is closed; the readers wrapped around it hold no other
            // resource.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  writer.toString();
    }

}
