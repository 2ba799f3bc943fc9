/*
 * Relays beacon scan results from a system broadcast into an in-process local broadcast. For the
 * action "yap.lib.SCAN_RESULT" it copies the major, minor, RSSI, TTS text, URL and station code
 * under the same extra keys into a "local.scan.action" intent sent through LocalBroadcastManager;
 * other actions and a null intent are ignored.
 */
package com.fenrorex.safety_keeper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class YapScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();
        if ("yap.lib.SCAN_RESULT".equals(action)) { // 비콘이 스캔되면 호출된다.

            int major = intent.getIntExtra("yap.lib.scan.MAJOR", 0);
            int minor = intent.getIntExtra("yap.lib.scan.MINOR", 0);
            // Missing extras arrive as 0 for major and minor, -200 for RSSI and null for the
            // strings, and are forwarded as such.
            int rssi = intent.getIntExtra("yap.lib.scan.RSSI", -200);
            String tts = intent.getStringExtra("yap.lib.scan.TTS");
            String movieUrl = intent.getStringExtra("yap.lib.scan.URL");
            String stationCode = intent.getStringExtra("yap.lib.scan.STATION_CODE");

            Intent localIntent = new Intent("local.scan.action");
            localIntent.putExtra("yap.lib.scan.MAJOR", major);
            localIntent.putExtra("yap.lib.scan.MINOR", minor);
            localIntent.putExtra("yap.lib.scan.RSSI", rssi);
            localIntent.putExtra("yap.lib.scan.TTS", tts);
            localIntent.putExtra("yap.lib.scan.URL", movieUrl);
            localIntent.putExtra("yap.lib.scan.STATION_CODE", stationCode);
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        }
    }

}
