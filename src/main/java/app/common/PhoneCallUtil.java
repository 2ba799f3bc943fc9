/*
 * Asks the user to confirm a call, then places it directly with ACTION_CALL. The call goes ahead
 * only if CALL_PHONE is granted; otherwise a toast asks for the permission and no call starts.
 */
package app.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.fenrorex.safety_keeper.en.component.TrainSelectDialog;
import utils.CSLog;
import androidx.core.content.ContextCompat;

public abstract class PhoneCallUtil {
    /**
     * Returns null when the permission is missing. Hyphens are stripped, so "555-0100" dials
     * tel:5550100. If an exception is caught, the intent is returned without any data.
     */
    public static Intent createCallIntent(Context context, String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Please set the 'phone' permission in the app settings.", Toast.LENGTH_SHORT).show();
                return null;
            } else {
                callIntent.setData(Uri.parse("tel:" + phoneNumber.replace("-", "")));
            }
        } catch (NullPointerException e) {
            CSLog.e("AppUtilEn", "exception error log");
        } catch (Exception e) {
            CSLog.e("AppUtilEn", "exception error log");
        }

        return callIntent;
    }

    public static void showCallDialog(Context context, String phoneNumber) {
        TrainSelectDialog dialog = new TrainSelectDialog(context);
        dialog.showChoiceDialog("Would you like to call?" + "\n" + phoneNumber);
        dialog.setListener(new TrainSelectDialog.OnResultListener() {

            @Override
            public void onResult(DialogInterface dialog, int result, Object obj) {
                // Only result code 100 places the call; any other result does nothing.
                if (result == 100) {
                    Intent callIntent = createCallIntent(context, phoneNumber);
                    // no intent when the phone permission is missing
                    if (callIntent != null)
                        context.startActivity(callIntent);
                }
            }
        });
    }


}
