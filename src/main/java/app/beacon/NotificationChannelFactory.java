/*
 * Wraps the API 26 NotificationChannel constructor; createNotification2 calls it only on API 26 or
 * above.
 */
package app.beacon;

import android.annotation.TargetApi;
import android.app.NotificationChannel;

@TargetApi(26)
public abstract class NotificationChannelFactory {
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
