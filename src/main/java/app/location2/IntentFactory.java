/*
 * Builds the intents used to open app screens, web pages, a store listing and the Bluetooth enable
 * prompt, all through one shared instance.
 */
package app.location2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenrorex.safety_keeper.component.CustomWebView;

public class IntentFactory {
    /**
     * Created eagerly, so getInstance makes a new one only if this public field has been set to
     * null.
     */
    public static IntentFactory instance = new IntentFactory();
    public String packageName = "com.fenrorex.safety_keeper";

    public static IntentFactory getInstance() {
        if(instance == null) {
            instance = new IntentFactory();
        }

        return instance;
    }

    public  Intent createIntent(Context context,Class c) {
        Intent intent = new Intent(context,c);
        // If the target activity is already in the task, the activities above it are closed and
        // the existing instance receives the intent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    public  Intent createViewIntent(String url) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(url));

        return viewIntent;
    }

    public  Intent createWebViewIntent(Context context,String url) {
        Intent intent = new Intent(context, CustomWebView.class);
        intent.putExtra("url",url);
        // Lets the web view screen be started from a non-Activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }


    public Intent createMarketIntent(Context context,String marketType,String url) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);

        String thisPackageName =  context.getPackageName();

        // "G" selects the store details page for the calling app's own package; any other value
        // opens a fixed web address.
        if (marketType.equals("G")) {
            marketIntent.setData(Uri.parse("market://details?id="+ thisPackageName));
        } else {
            marketIntent.setData(Uri.parse("http://tsto.re/0000681747"));
        }

        return  marketIntent;
    }

    public Intent createBluetoothEnableIntent() {
        Intent enableIntent = new  Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Needed so the prompt can be launched from a non-Activity context.
        enableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return enableIntent;
    }
}
