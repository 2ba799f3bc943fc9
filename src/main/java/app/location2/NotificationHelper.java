/*
 * Builds and posts notifications keyed by fixed channel ids. On Android 8 and later, each call
 * creates the channel for the given id with its importance, sound and vibration, then binds the
 * builder to it. Earlier versions express the same choices through builder priority and vibration.
 * showNotification builds a complete big-text notification and posts it, while
 * createNotificationBuilder returns a builder for the caller to post. Arrival-alarm notifications
 * also get an end action whose target receiver depends on the stored language setting.
 */
package app.location2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.en.service.NotificationReceiveEn;
import com.fenrorex.safety_keeper.gcm.PushNotificationReceive;

import app.helper.PrefUtils;

/**
 * Holds only static members and is abstract, so it is never instantiated.
 */
public abstract class NotificationHelper {


    /**
     * Once a channel exists on a device, its sound and vibration stay as first created, so
     * changing those settings below needs a new id.
     */
    public static String adminChannelId = "admin_id";
    public static String adminChannelIdEn = "admin_id_en";
    public static String arriveAlarmChannelId = "ARRIVE_ALARM";
    public static String arriveUpdateChannelId = "ARRIVE_UPDATE";
    public static String arriveEndChannelId = "ARRIVE_END";
    public static String findLocationChannelId = "FIND_MY_LOCATION";
    public static String trainOverlayChannelId = "TRAIN_OVERLAY";

    public static String gpsAlarmChannelId = "GPS_ALARM";
    public static String gpsAlarmUpdateChannelId = "GPS_ALARM_UPDATE";
    public static String gpsAlarmEndChannelId = "GPS_ALARM_END";


    public static void addAlarmEndAction(Context context, Notification.Builder builder) {
        Intent stopAlarm = new Intent(context, PushNotificationReceive.class);
        stopAlarm.setAction("ACTION_ALARM_END_CLICK");
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12; request codes 10 and 11,
        // with different receivers, keep the Korean and English broadcasts apart.
        PendingIntent stopAlarmPendingIntent = PendingIntent.getBroadcast(context, 10,
                stopAlarm, PendingIntent.FLAG_IMMUTABLE);

        // A missing key yields the default string, which is neither null nor "kr", so the English
        // action is used unless the stored value is "kr" or null.
        String app_ENV = PrefUtils.getString(context, "APP_ENV", "STR_LANGUAGE_EN");
        if (app_ENV == null || app_ENV.equals("kr")) {
            builder.addAction(R.drawable.ic_route_info_end, "안내종료", stopAlarmPendingIntent);
        } else {
            // The English alarm is ArriveAlarmServiceEn, which NotificationReceiveEn ends.
            Intent stopAlarmEn = new Intent(context, NotificationReceiveEn.class).setAction("ACTION_ALARM_END");
            builder.addAction(R.drawable.ic_route_info_end, "Route Information End",
                    PendingIntent.getBroadcast(context, 11, stopAlarmEn, PendingIntent.FLAG_IMMUTABLE));
        }
    }

    public static void showNotification(Context context, int notificationId, String channelId, String title, String msg, PendingIntent intent) {
        Notification.Builder builder = null;
        NotificationChannel channel = null;
        // The first entry is the delay before vibrating, then five 2000 ms vibrations each
        // followed by a 200 ms pause, 11000 ms in total; only the two end channels use it.
        long[] vibrationPattern = new long[] { 0, 2000, 200, 2000, 200,  2000, 200, 2000, 200,  2000, 200 };

        //Case for Android 8 and upper
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder is bound to channelId before the channel is created below; the channel
            // only has to exist when the notification is posted.
            builder = new Notification.Builder(context, channelId);

            if(channelId.equals(adminChannelId)) {
                channel = new NotificationChannel(adminChannelId,
                        "민원신고알람", NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(Color.RED);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),null);

                channel.enableVibration(true);
                channel.setShowBadge(true);
            } else if(channelId.equals(findLocationChannelId)) {
                // Low importance, with vibration off and an empty pattern, keeps this channel
                // quiet.
                channel = new NotificationChannel(findLocationChannelId,
                        "열차 내 위치찾기", NotificationManager.IMPORTANCE_LOW);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[0]);
                channel.setShowBadge(false);
            } else if(channelId.equals(arriveAlarmChannelId)) {
                channel = new NotificationChannel(arriveAlarmChannelId, "도착알람", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
            } else if(channelId.equals(arriveUpdateChannelId)) {
                channel = new NotificationChannel(arriveUpdateChannelId, "도착알람", NotificationManager.IMPORTANCE_LOW);
            } else if(channelId.equals(arriveEndChannelId)) {
                channel = new NotificationChannel(arriveEndChannelId, "도착알람 종료", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.setVibrationPattern(vibrationPattern);
            } else if(channelId.equals(gpsAlarmChannelId)) {
                channel = new NotificationChannel(gpsAlarmChannelId, "GPS시작", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
            } else if(channelId.equals(gpsAlarmUpdateChannelId)) {
                channel = new NotificationChannel(gpsAlarmUpdateChannelId, "GPS UPDATE", NotificationManager.IMPORTANCE_LOW);
            } else if(channelId.equals(gpsAlarmEndChannelId)) {
                channel = new NotificationChannel(gpsAlarmEndChannelId, "GPS종료", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.setVibrationPattern(vibrationPattern);
            } else if(channelId.equals(adminChannelIdEn)) {
                channel = new NotificationChannel(adminChannelIdEn, "Notice Alarm", NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(Color.RED);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),null);
                channel.enableVibration(true);
                channel.setShowBadge(true);
            }

            // Applied to every channel after its own settings, so no channel shows the
            // notification light, even where a light color is set.
            channel.enableLights(false);
            // Runs on every showNotification; for an id that already exists, this does not reset
            // the sound or vibration set earlier.
            getNotificationManager(context).createNotificationChannel(channel);
        } else {
            // Before Android 8 there are no channels, so priority and vibration on the builder
            // stand in for channel importance and pattern.
            builder = new Notification.Builder(context);

            if(channelId.equals(adminChannelId) || channelId.equals(adminChannelIdEn)) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            } else if(channelId.equals(findLocationChannelId)) {
                // An empty pattern means no vibration.
                builder.setVibrate(new long[0]);
            } else if(channelId.equals(arriveAlarmChannelId)) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            } else if(channelId.equals(arriveUpdateChannelId)) {
                builder.setPriority(Notification.PRIORITY_MIN);
            } else if(channelId.equals(arriveEndChannelId)) {
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setVibrate(vibrationPattern);
            } else if(channelId.equals(gpsAlarmChannelId)) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            } else if(channelId.equals(gpsAlarmUpdateChannelId)) {
                builder.setPriority(Notification.PRIORITY_MIN);
            } else if(channelId.equals(gpsAlarmEndChannelId)) {
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setVibrate(vibrationPattern);
            }
        }

        // Shared by both paths: big-text style lets long messages expand, tapping cancels the
        // notification, and the default sound takes effect only before Android 8, where channels
        // do not decide the sound.
        builder.setContentTitle(title);
        Bitmap asdfasdf = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        builder.setLargeIcon(asdfasdf);
        Notification.BigTextStyle bigText = new Notification.BigTextStyle();
        bigText.bigText(msg);
        builder.setStyle(bigText);
        builder.setContentText(msg);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentIntent(intent);
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        builder.setCategory(Notification.CATEGORY_MESSAGE);

        // Only the arrival alarm and update channels get the end button.
        if (channelId.equals(arriveAlarmChannelId) || channelId.equals(arriveUpdateChannelId)) {
            addAlarmEndAction(context, builder);
        }

        channelId.equals(adminChannelIdEn);

        postNotification(context, notificationId, builder.build());
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Prepares the builder but does not post it. Channels are created only for the four ids below;
     * any other id just binds the builder to the given id.
     */
    public static Notification.Builder createNotificationBuilder(Context context,String channelId,String title,String msg,PendingIntent intent) {
        Notification.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(channelId.equals(arriveAlarmChannelId)) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "도착알람",NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);

                getNotificationManager(context).createNotificationChannel(channel);
            } else if(channelId.equals(findLocationChannelId)) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "내위치찾기",NotificationManager.IMPORTANCE_LOW);
                channel.enableVibration(false);
                getNotificationManager(context).createNotificationChannel(channel);
            } else if(channelId.equals(gpsAlarmChannelId)) {
                // Here the GPS channel is created with low importance and no vibration, while
                // showNotification creates the same id with high importance and vibration, so its
                // behaviour on a device depends on the order of these calls.
                NotificationChannel channel = new NotificationChannel(channelId,
                        "GPS",NotificationManager.IMPORTANCE_LOW);
                channel.enableVibration(false);
                getNotificationManager(context).createNotificationChannel(channel);
            } else if(channelId.equals(trainOverlayChannelId)) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        title,NotificationManager.IMPORTANCE_LOW);
                getNotificationManager(context).createNotificationChannel(channel);
            }

            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);

            if(channelId.equals(arriveAlarmChannelId)) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            } else if(channelId.equals(findLocationChannelId)) {
                builder.setPriority(Notification.PRIORITY_LOW);
            } else if(channelId.equals(gpsAlarmChannelId)) {
                builder.setPriority(Notification.PRIORITY_LOW);
            }
        }

        // Unlike showNotification, no big-text style, sound or timestamp is set here.
        builder.setContentTitle(title);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        builder.setContentText(msg);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentIntent(intent);
        builder.setAutoCancel(true);
        builder.setCategory(Notification.CATEGORY_MESSAGE);


        if(channelId.equals(arriveAlarmChannelId) || channelId.equals(arriveUpdateChannelId)) {
            addAlarmEndAction(context, builder);
        }

        return builder;
    }

    public static void postNotification(Context context, int notificationId, Notification notification) {
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        getNotificationManager(context).notify(notificationId,notification);
    }

}
