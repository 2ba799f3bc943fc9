/*
 * Wraps the API 26 Notification.Builder constructor that takes a channel id; call it only on API
 * 26 or above.
 */
package app.beacon;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;

@TargetApi(26)
public abstract class NotificationBuilderFactory {
    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
