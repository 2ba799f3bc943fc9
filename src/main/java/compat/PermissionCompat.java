/*
 * Forwards runtime permission requests to ActivityCompat; the answer comes back in the activity's
 * onRequestPermissionsResult with the same requestCode.
 */
package compat;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Runtime permission requests through androidx ActivityCompat.
 */
public class PermissionCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
