/*
 * Test screen that shows the raw JSON returned for one scanned beacon. The beacon comes in as the
 * serializable extra "csBeacon". A type "Y" beacon is sent to the configured server URL through
 * executeJsonApi; any other type calls requestApi with the train car code from the "trainC" extra.
 * A successful result is posted to the UI thread and written into resultView as JSON text.
 */
package com.fenrorex.safety_keeper.en.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.route.RouteApiClient;
import app.beacon2.BeaconScanResult;
import com.fenrorex.safety_keeper.en.component.BaseActivity;
import com.fenrorex.safety_keeper.en.utils.App;
import app.resources.ConfigKeys;
import app.resources.IdRes;
import app.resources.LayoutRes;

import java.util.Hashtable;

import org.json.JSONObject;

import utils.CSLog;

/**
 * BLE 상세 그냥 테스트화면
 */
public class BleScanDetailActivity extends BaseActivity {

    public final String className = getClass().getSimpleName();

    public TextView resultView = null;

    public BleScanDetailActivity() {
        super(LayoutRes.BLE_SCAN_DETAIL);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        resultView = (TextView) findViewById(IdRes.RESULT_VIEW);

        Intent intent = getIntent();
        // Requires the "csBeacon" extra; without it csBeacon is null and the getType() call below
        // throws a NullPointerException.
        final BeaconScanResult csBeacon = (BeaconScanResult) intent.getSerializableExtra("csBeacon");
        RouteApiClient client = new RouteApiClient();
        // Only the exact, case-sensitive string "Y" takes the server URL path; every other type,
        // including "S", "K" and "unknown", goes to the trainC branch.
        if(csBeacon.getType().equals("Y")) {

            client.executeJsonApi(App.getAppResources().getString(ConfigKeys.SERVER_URL), csBeacon, new RouteApiClient.ResultListener() {
                @Override
                public void onResult(int httpStatus, int resultCode, Object result) {
                    // The result is cast to JSONObject, so a result of any other type throws
                    // ClassCastException on the thread that delivers the callback.
                    final JSONObject json = (JSONObject) result;

                    // The listener is not known to run on the main thread, so the text update is
                    // posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultView.setText(json.toString());
                        }
                    });
                }

                @Override
                public void onError(int code, String message) {
                    // Errors are only logged here, and resultView keeps its previous text.
                    CSLog.e(className, "yap api error :[2] " + message);
                }
            });
        }else {
            final String trainC = intent.getStringExtra("trainC");
            Hashtable<String, String> params = new Hashtable<String, String>();
            // Hashtable rejects null values, so a missing "trainC" extra makes this put throw a
            // NullPointerException.
            params.put("trainC", trainC);

            client.requestApi(0, 1200, params, new RouteApiClient.ResultListener() {
                @Override
                public void onResult(int httpStatus, int resultCode, Object result) {
                    final JSONObject json = (JSONObject) result;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultView.setText(json.toString());
                        }
                    });
                }

                @Override
                public void onError(int code, String message) {
                    resultView.setText(message);
                }
            });

        }
    }

    @Override
    public void afterResume() {

    }

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {

    }
}
