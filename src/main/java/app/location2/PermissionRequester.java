package app.location2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.location.PermissionUtils;
import app.transit.MessageDialog;

/**
 * Permission sets and checks of the Korean screens, taken from PermissionUtils, and the two
 * permission dialogs.
 */
public class PermissionRequester {

    public interface PermissionCallback {
        /**
         * The user accepted the guide; the caller now requests the permission.
         */
        void onRequest(int requestCode);
    }

    /**
     * Storage (media on Android 13+) permissions asked at start and for the gallery.
     */
    public static String[] getRequiredPermissions() {
        return PermissionUtils.storagePermissionsForVersion();
    }

    /**
     * Location and Bluetooth permissions the beacon scanning needs.
     */
    public static String[] getPermissions() {
        return PermissionUtils.bluetoothLocationPermissions();
    }

    public static String[] getLocationPermissions() {
        return PermissionUtils.locationPermissionsFull();
    }

    public static String[] getCallPermissions() {
        return PermissionUtils.phonePermissions();
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        return PermissionUtils.hasAllPermissions(context, permissions);
    }

    public static boolean allGranted(int[] grantResults) {
        return PermissionUtils.allGranted(grantResults);
    }

    /**
     * Explains why background location is needed; accepting hands request code 3000 to the
     * callback.
     */
    public void showPermissionGuide(Context context, final PermissionCallback callback) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.showActionDialog("위치 권한 요청 알림",
                "도착역 알림을 위해 위치 권한을 '항상 허용'으로 설정해주세요.", "");
        dialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(DialogInterface dialogInterface, int btnType, int dialogType, Object params) {
                if (btnType == MessageDialog.SMS_RESULT) {
                    callback.onRequest(3000);
                }
            }
        });
    }

    /**
     * Shows message after a refusal; accepting opens this app's settings page.
     */
    public void showRationale(final Context context, String message) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.showActionDialog("권한 설정", message, "");
        dialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(DialogInterface dialogInterface, int btnType, int dialogType, Object params) {
                if (btnType == MessageDialog.SMS_RESULT) {
                    Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    it.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(it);
                }
            }
        });
    }
}
