/*
 * Serializes a list of beacons into a JSON array and posts it to a battery endpoint, with the
 * result reported through a BatteryResponseListener bound to the scanner. run() does nothing for a
 * null or empty list. Otherwise, an empty payload or a malformed URL reports false at once, and a
 * built request is handed to an HttpRequester task on the shared thread pool, with a
 * BatteryResponseHandler wrapping the listener.
 */
package beacon;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import beacon.model.BeaconInfo;

import app.beacon.BeaconStore;

import beacon.tts.BatteryResponseHandler;
import beacon.tts.HttpRequester;

import util.Logger2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryRequestTask implements Runnable {

    public final BeaconScanner scanner;

    public final ArrayList<BeaconInfo> beacons;

    public BatteryRequestTask(BeaconScanner scanner, ArrayList<BeaconInfo> beacons) {
        this.scanner = scanner;
        this.beacons = beacons;
    }

    @Override
    public void run() {
        final ArrayList<BeaconInfo> beaconList = this.beacons;

        // With a null or empty list no listener is created, so no battery callback fires at all.
        if (beaconList != null && !beaconList.isEmpty()) {

            // 네트워크 호출
            final Context context = scanner.context;
            BatteryResponseListener listener = new BatteryResponseListener(scanner);
            Logger2.info("[[ BATTERY NET ]] requestBattery() " + (beaconList.isEmpty() ? "null" :
                    Arrays.toString(beaconList.toArray())));
            String send = null;
            if (beaconList.isEmpty() == false) {
                JSONArray jarray = new JSONArray();
                try {
                    // Each beacon becomes one object with keys maj, min, uuid and battery. A
                    // JSONException ends the loop early, but the objects added before it are still
                    // sent.
                    for (BeaconInfo b : beaconList) {
                        JSONObject jobject = new JSONObject();
                        jobject.put("maj", b.major);
                        jobject.put("min", b.minor);
                        jobject.put("uuid", b.uuid);
                        jobject.put("battery", b.battery);
                        jarray.put(jobject);
                    }

                } catch (JSONException localJSONException) {
                    localJSONException.printStackTrace();
                }
                send = jarray.toString();
            }
            if (TextUtils.isEmpty(send)) {

                listener.onBatteryResponse(false);

            } else {
                HttpRequester requester = new HttpRequester();
                URL url = null;
                try {
                    String urlString = "";

                    // The test flag from BeaconStore picks which of the two endpoints receives the
                    // POST.
                    if (BeaconStore.isTestUse(context)) {

                        urlString = "https://stage.example/ttota/beacon/hwmod";

                    } else {

                        urlString = "https://app.example/ttota/beacon/hwmod.do";
                    }
                    url = new URL(urlString);
                    BatteryResponseHandler handler = new BatteryResponseHandler(listener);
                    HttpRequester.RequestTask task = requester.new RequestTask();
                    task.context = context;
                    task.url = url;
                    task.body = send;
                    task.handler = handler;
                    task.method = "POST";
                    // The request runs concurrently on the shared AsyncTask pool, so run() returns
                    // before any response. The result reaches the listener only through the
                    // handler.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } catch (MalformedURLException e) {
                    // A bad URL is reported the same way as an empty payload, as a failed battery
                    // response.
                    listener.onBatteryResponse(false);
                }
            }
        }
    }

}
