/*
 * Gathers the runtime permission sets the app requests, chosen by platform API level, plus helpers
 * that test them. The static methods build the location, Bluetooth, storage and phone permission
 * arrays. hasAllPermissions checks such an array against the current grants, and allGranted reads
 * the result array of a permission request. showLocationPermissionDialog is the only instance
 * method and sends the user to the app's settings page.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import compat.ColorCompat;

public class PermissionUtils {
    /**
     * Used from TIRAMISU upward in place of storagePermissions; unlike mediaReadPermissions, it
     * also includes POST_NOTIFICATIONS.
     */
    public static String[] mediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS
    };

    public static String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static String[] mediaReadPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    public static String[] legacyStoragePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Fine and coarse location always come first; from API level S on, the Bluetooth scan and
     * connect permissions are appended, since they are separate runtime permissions there.
     */
    public static String[] locationPermissionsFull() {
        List<String> perms = new ArrayList<String>();

        perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
        perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            perms.add(Manifest.permission.BLUETOOTH_SCAN);
            perms.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        return perms.toArray(new String[0]);
    }

    public static String[] bluetoothLocationPermissions() {
        List<String> perms = new ArrayList<String>();
        int sdk = Build.VERSION.SDK_INT;

        perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
        perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (sdk >= Build.VERSION_CODES.S) {
            perms.add(Manifest.permission.BLUETOOTH_SCAN);
            perms.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        // Same set as locationPermissionsFull, plus the location foreground-service permission
        // from UPSIDE_DOWN_CAKE on.
        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            perms.add(Manifest.permission.FOREGROUND_SERVICE_LOCATION);
        }

        return perms.toArray(new String[0]);
    }

    public static String[] storagePermissionsForVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? mediaPermissions : storagePermissions;
    }

    public static String[] phonePermissions() {
        int sdk = Build.VERSION.SDK_INT;
        // From level R upward, READ_PHONE_NUMBERS takes the place of READ_PHONE_STATE, and every
        // branch includes CALL_PHONE.
        if (sdk >= Build.VERSION_CODES.S) {
            return new String[]{
                    Manifest.permission.READ_PHONE_NUMBERS,
                    Manifest.permission.CALL_PHONE
            };
        }
        if (sdk >= Build.VERSION_CODES.R) {
            return new String[]{
                    Manifest.permission.READ_PHONE_NUMBERS,
                    Manifest.permission.CALL_PHONE
            };
        }
        return new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE
        };
    }

    /**
     * A null context, a null array or an empty list all count as granted; otherwise the first
     * permission that is not granted ends the check with false.
     */
    public static boolean hasAllPermissions(Context context, String ... permissions) {
        if (context == null || permissions == null) {
            return true;
        }

        for (String permission : permissions) {
            if (ColorCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false as soon as any entry equals -1 (PackageManager.PERMISSION_DENIED); an empty
     * array yields true.
     */
    public static boolean allGranted(int[] grantResults) {
        boolean isGranted = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == -1) return isGranted;
        }
        return true;
    }

    public void showLocationPermissionDialog(final Context context, String message) {
        com.fenrorex.safety_keeper.en.component.TrainSelectDialog commonDialog = new com.fenrorex.safety_keeper.en.component.TrainSelectDialog(context);
        // The text shown is fixed and is not taken from the message argument.
        commonDialog.showMessageDialog("해당 열차 칸의 '위치'를 찾기 위해 위치 권한이 필수 정보로 활용됩니다. 설정으로 이동하여  권한 > 위치 > 권한 '허용'을 선택해주세요.");

        commonDialog.setListener(new com.fenrorex.safety_keeper.en.component.TrainSelectDialog.OnResultListener() {
            @Override
            public void onResult(DialogInterface dialog, int status, Object resultObj) {
                // Only status 100 opens this app's details page in system settings; any other
                // status does nothing here.
                if (status == 100) {
                    Intent it = new Intent();
                    it.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    it.setData(android.net.Uri
                            .parse("package:com.fenrorex.safety_keeper"));
                    context.startActivity(it);
                }
            }
        });
    }
}
