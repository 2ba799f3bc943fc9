/*
 * Runs one beacon scan cycle and turns its results into broadcasts to receiver classes named in
 * preferences. startScan2 sets up the shared BleScanner with a forwarder, an RSSI floor and UUID
 * filters, starts a low-latency scan and queues a delayed handler message. If scanning is
 * unavailable, it queues failHandler instead, which calls reportScanResults(null).
 * reportScanResults updates the hanabee presence and absence counters in preferences to decide
 * whether the user is in a train. For a subway beacon it then starts a floor request whose TTS
 * callback ends in sendDataToMyApplication; other results go only to sendBeaconList2.
 */
package beacon;

import android.app.PendingIntent;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.beacon.BeaconStore;
import app.beacon.ServiceUtils;

import beacon.model.BeaconInfo;

import ble.scan.BleScanner;
import ble.scan.ScanHandler;

import beacon.tts.FloorResponseHandler;
import beacon.tts.HttpRequester;
import beacon.tts.TtsCallback;
import beacon.tts.TtsFloorRequest;

import config.StationCodes;

import util.Logger2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconScanner {

    /**
     * The what code by which failHandler recognises its fallback message, and checks that one is
     * not already queued.
     */
    private static final int WHAT_CHECK_HANDLE_MSG_CALLBACK_FAIL = 737601;
    
    /**
     * Used for every preference read and write, for the package name in broadcast intents, and for
     * the PendingIntents.
     */
    public Context context;
    public ScanCompleteListener listener = null;
    
    /**
     * Bound to the main looper, so the fallback reportScanResults(null) runs on the main thread.
     */
    public Handler failHandler = null;
    
    public static BeaconScanner instance = null;
    
    public BeaconScanner(Context context, ScanCompleteListener listener) {
        this.context = context;
        this.listener = listener;
        
        // Only the fallback code is acted on; the null list sends reportScanResults down its
        // empty-result path.
        failHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_CHECK_HANDLE_MSG_CALLBACK_FAIL) {
     
                    Logger2.log("[[ BG SCAN TASK ]] CHECK_HANDLE_MSG_CALLBACK_FAIL");
                    
                    BeaconScanner.this.reportScanResults(null);
                    
                }
            }
        };
        
    }

    /**
     * Called with true as soon as a non-empty list arrives and with false for a null or empty one,
     * before any network work starts.
     */
    public interface ScanCompleteListener {
        void onScanComplete(boolean isFecResult);
    }

    /**
     * Each call rebinds the shared BleScanner to this scanner. Either a scan is running and a
     * delayed message is queued on the BleScanner handler, or the fallback is queued on
     * failHandler.
     */
    public void startScan2() {

        Logger2.info("[[ BG SCAN TASK ]] startScan()");
        
        int bleAvailability = -1;

        Context scanContext = this.context;
        BleScanner bleScanner;
        // The BleScanner singleton is created lazily under the class lock, and its context is
        // overwritten with this scanner's, so the most recent caller's context is the one used.
        synchronized (BleScanner.class) {
            if (BleScanner.instance == null) {
                BleScanner.instance = new BleScanner(scanContext);
            }
            bleScanner = BleScanner.instance;
            bleScanner.context = scanContext;
        }
        
        int bleIdleSec;
        // Idle seconds default to 3 when the preference is absent, and also fall back to 3 if
        // reading it throws.
        try {
            bleIdleSec = ServiceUtils.getInt(this.context, "com.fennovik.beacon", "yap.beacon.apt", 3);
        } catch (Exception ex) {
            Logger2.log("getBleIdleSec() error");
            bleIdleSec = 3;
        }
        ScanResultForwarder forwarder = new ScanResultForwarder(this);
        int bleRssi;
        // The RSSI floor defaults to -85 when the preference is absent. A read error instead sets
        // -200, which lets much weaker signals through.
        try {
            bleRssi = ServiceUtils.getInt(this.context, "com.fennovik.beacon", "yap.beacon.yap.lib.ble.limit.rssi", -85);
        } catch (Exception ex) {
            Logger2.log("getLimitBleRssi() error");
            bleRssi = -200;
        }
        
        bleScanner.listener = forwarder;
        // minRssi is static, so the floor applies to every user of BleScanner, not just this
        // scanner.
        BleScanner.minRssi = bleRssi;

        // A new scan is started only when none is running and checkScanState reports 1. A repeat
        // call while scanning only re-runs the scheduling below.
        if (!bleScanner.scanning && bleScanner.checkScanState() == 1) {
            ArrayList scanResults = BleScanner.devices;
            // The static device list is cleared so results from an earlier scan do not carry into
            // this one.
            if (scanResults != null && !scanResults.isEmpty()) {
                BleScanner.devices.clear();
            }
            // The adapter is fetched from BluetoothManager on first use and kept on the shared
            // scanner.
            if (bleScanner.adapter == null) {
                bleScanner.adapter = ((BluetoothManager) bleScanner.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            }
            BluetoothLeScanner leScanner = bleScanner.adapter.getBluetoothLeScanner();
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            ArrayList<ScanFilter> filters = new ArrayList<>();

            // UUID filter list from preferences; both default UUIDs are always included.
            ArrayList<String> uuidList;
            try {
                String uuidValue = ServiceUtils.getString(bleScanner.context, "com.fennovik.beacon", "yap.beacon.uuid.filter.list", "");
                uuidList = new ArrayList<>();
                if (TextUtils.isEmpty(uuidValue)) {
                    uuidList.add("8fef2e11-d140-2ed1-2eb1-4138edcabe0a");
                    uuidList.add("c276ea6f-7de8-444a-9904-7ead820de7d9");
                } else {
                    // The stored value is a comma-separated list whose entries are kept as
                    // written, with duplicates and spaces left in, and compared to the defaults
                    // case-insensitively. For example, "X,Y" becomes [X, Y, first default, second
                    // default]. A list that already holds the first default in upper case keeps
                    // that entry and appends only the second default.
                    String[] uuids = uuidValue.split(",");
                    // The split never yields null, but a value such as "," gives an empty array,
                    // and that case also falls back to both defaults.
                    if (uuids != null && uuids.length != 0) {
                        boolean hasFirstUuid = false;
                        boolean hasSecondUuid = false;
                        for (String uuid : uuids) {
                            if ("8fef2e11-d140-2ed1-2eb1-4138edcabe0a".toLowerCase().equals(uuid.toLowerCase())) {
                                hasFirstUuid = true;
                            }
                            if ("c276ea6f-7de8-444a-9904-7ead820de7d9".toLowerCase().equals(uuid.toLowerCase())) {
                                hasSecondUuid = true;
                            }
                            uuidList.add(uuid);
                        }
                        if (!hasFirstUuid) {
                            uuidList.add("8fef2e11-d140-2ed1-2eb1-4138edcabe0a");
                        }
                        if (!hasSecondUuid) {
                            uuidList.add("c276ea6f-7de8-444a-9904-7ead820de7d9");
                        }
                    } else {
                        uuidList.add("8fef2e11-d140-2ed1-2eb1-4138edcabe0a");
                        uuidList.add("c276ea6f-7de8-444a-9904-7ead820de7d9");
                    }
                }
                Logger2.info("loadUUIDFilter() : " + Arrays.toString(uuidList.toArray()));
            } catch (Exception ex) {
                Logger2.log("loadUUIDFilter() error");
                uuidList = null;
            }

            if (uuidList != null && !uuidList.isEmpty()) {
                for (String uuid : uuidList) {
                    Logger2.debug("[[ SERVICE BLE SCANNER ]] filter UUID : " + uuid);
                    // UUIDs are lowercased before the filter is built, so mixed-case preference
                    // entries match the same filter.
                    filters.add(BeaconInfo.createScanFilter(uuid.toLowerCase()));
                }
                // With hanabee use on, a filter for the second default UUID is added on top of
                // those from the list.
                if (BeaconStore.isUsetHanabee(bleScanner.context)) {
                    filters.add(BeaconInfo.createScanFilter("c276ea6f-7de8-444a-9904-7ead820de7d9"));
                }
            } else {
                filters.add(BeaconInfo.createScanFilter("8fef2e11-d140-2ed1-2eb1-4138edcabe0a"));
                if (BeaconStore.isUsetHanabee(bleScanner.context)) {
                    filters.add(BeaconInfo.createScanFilter("c276ea6f-7de8-444a-9904-7ead820de7d9"));
                }
            }
            // Matches arrive at the shared BleScanner scanCallback. Setting scanning stops the
            // next call from starting a second scan.
            leScanner.startScan(filters, settings, bleScanner.scanCallback);
            bleScanner.scanning = true;
        }

        // The state is checked again after the start attempt. If it is not 1, scanning is cleared
        // so that the next call tries to start again.
        bleAvailability = bleScanner.checkScanState();
        if (bleAvailability != 1) {
            bleScanner.scanning = false;
        } else {
            // The ScanHandler is created once and reused on later calls. The delay is bleIdleSec *
            // 1000, e.g. 3 gives 3000 ms.
            if (bleScanner.handler == null) {
                bleScanner.handler = new ScanHandler(bleScanner, Looper.getMainLooper());
            }
            // At most one such message stays pending, so repeated calls within the idle window
            // neither add a second one nor push the first one back.
            if (!bleScanner.handler.hasMessages(5001)) {
                Message msg = bleScanner.handler.obtainMessage();
                msg.what = 5001;
                bleScanner.handler.sendMessageDelayed(msg, bleIdleSec * 1000);
            }
            bleAvailability = 1;
        }

        Logger2.info("[[ BG SCAN TASK ]] startScan() bleAvailability : " + bleAvailability);
        
        // This path covers any case where scanning is unavailable, so that a result callback still
        // happens without a scan.
        if (bleAvailability != 1) {
            
            int waitSec;
            try {
                waitSec = ServiceUtils.getInt(this.context, "com.fennovik.beacon", "yap.beacon.apt", 3);
            } catch (Exception ex) {
                Logger2.log("getBleIdleSec() error");
                waitSec = 3;
            }
                
            if (failHandler != null && false == failHandler.hasMessages(WHAT_CHECK_HANDLE_MSG_CALLBACK_FAIL)) {
                Logger2.info("[[ BG SCAN TASK ]] callbackFailHandler() : " + waitSec);
                Message msg = failHandler.obtainMessage();
                msg.what = WHAT_CHECK_HANDLE_MSG_CALLBACK_FAIL;
                // The fallback fires one second after the idle time; for example, 3 gives (3 + 1)
                // * 1000 = 4000 ms. The hasMessages check keeps the fallbacks from stacking.
                failHandler.sendMessageDelayed(msg, (waitSec + 1) * 1000);
            }
            
        }
        
    }

    /**
     * A non-empty list updates the train state and ends in a subway TTS request or a test-receiver
     * broadcast, then returns. Null or empty input only bumps the empty counters and sends an
     * empty list to the test receiver.
     */
    public final void reportScanResults(final ArrayList<BeaconInfo> beaconList) {
        
        Logger2.log("[[ BG SCAN TASK ]] callbackResultWithTrain()  : " + (beaconList == null ? "null" : Arrays.toString(beaconList.toArray())));
        
        if (beaconList != null) {
            Arrays.toString(beaconList.toArray());
        }

        boolean isInTrain = true;
        
        if (beaconList != null && !beaconList.isEmpty()) {

            if (listener != null) {
                this.listener.onScanComplete(true);
            }
            
            // 사업자 beacon 찾기.
            BeaconInfo subwayBeacon = null;
            // Only the first beacon of type yapSubway is used for the floor and TTS request.
            for (BeaconInfo b : beaconList) {
                if ("yapSubway".equals(b.type)) {
                    subwayBeacon = b;
                    break;
                }
            }

            // Exit Train 정확도 확인.
            Logger2.info("isTrain()");
        
            // These counts are read only for the log line. The decisions below re-read them from
            // preferences after each update.
            int existCount = BeaconStore.getExistHanabeeCount(context);
            int emptyCount = BeaconStore.getEmptyHanabeeCount(context);
        
            Logger2.info("isTrain() existCount : " + existCount + ", emptCount : " + emptyCount + ", beaconList : " + (beaconList.isEmpty() ? "null" : Arrays.toString(beaconList.toArray())));
        
            if (beaconList.isEmpty() == false) {
                Arrays.toString(beaconList.toArray());
            }

            // hanabee beacon이 있는지 확인.
            BeaconInfo hanabee = findHanabeeBeacon(beaconList);
        
            Logger2.info("isTrain() hanabee : " + (hanabee != null ? hanabee.toString() : "null"));
        
            if (hanabee != null) {
                boolean isOtherThanHanabee = false;

                for (BeaconInfo b : beaconList) {
                    if ("yapSubway".equals(b.type)) {
                        isOtherThanHanabee = true;
                        break;
                    }
                }
                // The hanabee presence is only counted when no subway beacon is seen.
                if (isOtherThanHanabee == false) {
                    // A stored count below zero is treated as 0 before the increment, so -1
                    // becomes 1. The sighting counts only with an RSSI above -85.
                    if (findHanabeeBeacon(beaconList) != null && hanabee.getRssi() > -85) {
                        try {
                            int existHanabeeCount = BeaconStore.getExistHanabeeCount(context);
                            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.exist.hanabee.count", (existHanabeeCount < 0 ? 0 : existHanabeeCount) + 1);
                        } catch (Exception ex) {}
                    }
                }
                try {
                    // Any hanabee sighting resets the absence count, even when the presence count
                    // was not raised.
                    ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.empty.hanabee.count", 0);
                } catch (Exception ex) {}
                
                // At least two counted sightings mean in-train: the exit flag and the stored exit
                // beacon are cleared. Fewer sightings mark the user as not in a train.
                if (BeaconStore.getExistHanabeeCount(context) >= 2) {
                    BeaconStore.setTrainExit(context, false);
                    BeaconStore.clearExitBeacon(context);
                } else {
                    isInTrain = false;
                }
            } else {
                try {
                    // No hanabee in a non-empty list counts as one more absence.
                    ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.empty.hanabee.count", BeaconStore.getEmptyHanabeeCount(context) + 1);
                } catch (Exception ex) {}
            
                // Trace: with presence at 2, the first miss sets absence to 1 and isInTrain stays
                // true. The second miss makes absence 2, resets presence to 0, sets train exit and
                // clears isInTrain.
                if (BeaconStore.getExistHanabeeCount(context) >= 2) {
                    if (BeaconStore.getEmptyHanabeeCount(context) >= 2) {
                        try {
                            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.exist.hanabee.count", 0);
                        } catch (Exception ex) {}
                    
                        BeaconStore.setTrainExit(context, true);
                        Logger2.log("isTrain() first exit train");
                        isInTrain = false;
                    }
                } else {
                    isInTrain = false;
                }
            }
            
            // The type test repeats the loop's match, so this branch runs exactly when a subway
            // beacon was found.
            if (subwayBeacon != null && "yapSubway".equals(subwayBeacon.type)) {
                final BeaconInfo beacon = subwayBeacon;

                // Both callbacks end in sendDataToMyApplication. onFailure keeps the beacon's major,
                // minor and rssi but sends empty strings and no URL list.
                TtsCallback ttsCallback = new TtsCallback() {
            
                    @Override
                    public void onSuccess(String stationCode, String serial, String location, String tts, String ttsIn, String ttsOut, ArrayList<String> urlList) {
                
                        Logger2.info("[[ BG SCAN TASK ]] onTtsResponse() stationCode : " + stationCode
                                + ", tts : " + tts
                                + ", urlList : " + (urlList == null ? "null" : Arrays.toString(urlList.toArray()))
                                );
                
                        sendDataToMyApplication(BeaconScanner.this, beaconList, stationCode, serial, location, beacon.major, beacon.minor, beacon.rssi, tts, ttsIn, ttsOut, urlList);
                    }
            
                    @Override
                    public void onFailure() {
                        sendDataToMyApplication(BeaconScanner.this, beaconList, "", "", "", beacon.major, beacon.minor, beacon.rssi, "", "", "", null);
                    }
                };
                Logger2.info("[[ TTS NET ]] requestTtsByFloorWithTrain() isInTrain : " + isInTrain + ", beaconList : " + beacon.toString());
                beacon.toString();
                // TtsFloorRequest carries isInTrain and the chosen beacon into the later TTS step,
                // and is the target of the floor response.
                TtsFloorRequest ttsRequest = new TtsFloorRequest(ttsCallback, isInTrain, context, beacon);

                Logger2.info("[[ FLOOR NET ]] requestFloor() : " + beacon.toString());
                beacon.toString();
                JSONArray jarray = new JSONArray();
                JSONObject jobject = new JSONObject();
                // The user id is the current nanoTime as a string, so it differs on each call.
                String userId = String.valueOf(System.nanoTime());
                try {
                    // The same object is added to the array twice.
                    jobject.put("maj", beacon.major);
                    jobject.put("min", beacon.minor);
                    jobject.put("uuid", beacon.uuid);
                    jobject.put("userId", userId);
                    jarray.put(jobject);
                    jobject.put("maj", beacon.major);
                    jobject.put("min", beacon.minor);
                    jobject.put("uuid", beacon.uuid);
                    jobject.put("userId", userId);
                    jarray.put(jobject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String send = jarray.toString();
                // An empty payload or a malformed URL reports a failed floor response straight to
                // ttsRequest, without a network call.
                if (TextUtils.isEmpty(send)) {
                    ttsRequest.onFloorResponse(false, null, null);
                } else {
                    HttpRequester requester = new HttpRequester();
                    try {
                        String urlString = BeaconStore.isTestUse(context) ? "https://stage.example/ttota/beacon/tts"
                                : "https://app.example/ttota/beacon/tts.do";
                        URL url = new URL(urlString);
                        FloorResponseHandler handler = new FloorResponseHandler(ttsRequest);
                        requester.new RequestTask().send(context, url, send, handler);
                    } catch (MalformedURLException e) {
                        ttsRequest.onFloorResponse(false, null, null);
                    }
                }
            } else {
                // Without a subway beacon, only the test receiver is notified, with no station
                // data, zero major and minor, and empty TTS strings.
                this.sendBeaconList2(beaconList, null, null, null, 0, 0, "", "", "");
            }
            return;
        }

        if (listener != null) {
            this.listener.onScanComplete(false);
        }
            
        // A read error leaves the count at 0, so the stored value becomes 1.
        int emptyBeaconCount = 0;
        try {
            emptyBeaconCount = ServiceUtils.getInt(context, "com.fennovik.beacon", "yap.beacon.empty.count", 0);
        } catch (Exception localException) {
        }
        try {
            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.empty.count", emptyBeaconCount + 1);
        } catch (Exception localException1) {
        }

        try {
            // An empty scan also counts as a hanabee absence, but unlike the branch above it never
            // resets the presence count or sets train exit.
            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.empty.hanabee.count", BeaconStore.getEmptyHanabeeCount(context) + 1);
        } catch (Exception localException2) {
        }
            
        // A null list reaches the test receiver as an empty parcelable list.
        this.sendBeaconList2(null, null, null, null, 0, 0, "", "", "");
    }
    
    /**
     * Returns true only when the broadcast to the preference-named receiver class in this package
     * was sent, after which the test receiver is also notified. A missing receiver name or a send
     * failure returns false and skips sendBeaconList2.
     */
    public static boolean sendDataToMyApplication(BeaconScanner scanner, ArrayList<BeaconInfo> beaconList, String stationCode, String serial, String location, int major, int minor, int rssi, String tts, String ttsIn, String ttsOut, ArrayList<String> urlList) {
        boolean isResultSent = false;
        // 자신의 app 에게 넘겨준다.
        String from = scanner.context.getPackageName();
        String to = null;
        try {
            to = ServiceUtils.getStringOrNull(scanner.context, "com.fennovik.beacon", "yap.beacon.ddota.receiver");
        } catch (Exception localException) {
            Logger2.log("getDdotaReceiver() error");
            to = null;
        }
        if (TextUtils.isEmpty(to)) {
            Logger2.log("[[ BG SCAN TASK ]] sendDataToApplication() target application is not exist");
        } else {
            Intent intent = new Intent();
            intent.setClassName(from, to);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("yap.lib.SCAN_RESULT");
            intent.putExtra("yap.lib.scan.MAJOR", major);
            intent.putExtra("yap.lib.scan.MINOR", minor);
            intent.putExtra("yap.lib.scan.RSSI", rssi);
            intent.putExtra("yap.lib.scan.STATION_CODE", stationCode);

            try {
                ServiceUtils.getStringOrNull(scanner.context, "com.fennovik.beacon", "yap.beacon.tts.last");
            } catch (Exception e) {
            }

            String selectedTts;

            // An empty tts sends an empty TTS extra, whatever the first-exit state is.
            if (TextUtils.isEmpty(tts)) {

                selectedTts = "";

            } else {

                boolean isFirstExit = false;

                try {
                    // If the first-exit flag cannot be read, it is treated as false, so the raw
                    // tts is sent.
                    isFirstExit = ServiceUtils.getBooleanOr(scanner.context, "com.fennovik.beacon",
                                                            "yap.beacon.first.exit.train", false);

                } catch (Exception e) {

                }

                if (isFirstExit) {

                    BeaconInfo exitBeacon = null;

                    try {

                        // The stored exit beacon is "major,minor"; for example, "12,34" gives
                        // major 12 and minor 34. A value without exactly two parts, or with a part
                        // that does not parse, leaves exitBeacon null.
                        String beaconValue = ServiceUtils.getString(scanner.context, "com.fennovik.beacon",
                                                                    "yap.beacon.first.exit.train.beacon", "");

                        if (!TextUtils.isEmpty(beaconValue)) {

                            String[] beaconValues = beaconValue.split(",");

                            if (beaconValues != null && beaconValues.length == 2) {

                                exitBeacon = new BeaconInfo();

                                int exitMajor = Integer.parseInt(beaconValues[0]);
                                int exitMinor = Integer.parseInt(beaconValues[1]);

                                exitBeacon.major = exitMajor;
                                exitBeacon.minor = exitMinor;
                            }
                        }
                    } catch (Exception e) {
                        exitBeacon = null;
                    }

                    if (exitBeacon != null) {
                        String firstExitBeaconInfo = exitBeacon.major + "_" + exitBeacon.minor;
                    }

                    // With no stored exit beacon, the current major and minor are saved unless
                    // either is zero, and the exit announcement is built from ttsOut.
                    if (exitBeacon == null) {

                        if (major != 0 && minor != 0) {

                            try {
                                ServiceUtils.putPref(scanner.context, "com.fennovik.beacon",
                                                     "yap.beacon.first.exit.train.beacon",
                                                     major + "," + minor);
                            } catch (Exception e) {
                            }

                        }

                        // Passing ttsOut as tts means a station in TTS_SWITCH_STATIONS yields
                        // ttsIn unless the two are equal. For example, ttsIn "A" and ttsOut "B"
                        // give "A" at a switch station and "B" elsewhere.
                        selectedTts = selectTts(stationCode, ttsOut, ttsIn, ttsOut);
                        Logger2.log("sendDataToMyApplication() first exit train");
                    } else if (exitBeacon.major == major && exitBeacon.minor == minor) {

                        selectedTts = selectTts(stationCode, ttsOut, ttsIn, ttsOut);
                        Logger2.log("sendDataToMyApplication() first exit train");

                    } else {

                        // A different beacon ends the first-exit state: normal selection is used
                        // and the stored exit data is cleared.
                        selectedTts = selectTts(stationCode, tts, ttsIn, ttsOut);
                        BeaconStore.setTrainExit(scanner.context, false);
                        BeaconStore.clearExitBeacon(scanner.context);
                    }
                } else {
                    // Outside the first-exit state the raw tts is sent with no station switching.
                    selectedTts = tts;
                }
            }

            intent.putExtra("yap.lib.scan.TTS", selectedTts);
            
            if (urlList != null && urlList.isEmpty() == false) {
                // Only the first URL of the list is sent.
                intent.putExtra("yap.lib.scan.URL", urlList.get(0));
            }
            
            // With request code 0 and FLAG_UPDATE_CURRENT, intents for the same class and action
            // share one PendingIntent whose extras are replaced on each call.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(scanner.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException ex) {
                ex.printStackTrace();
                return isResultSent;
            } catch (Exception ex) {
                Logger2.log("[[ BG SCAN TASK ]] sendDataToApplication() error : " + ex.toString());
                return isResultSent;
            }
            
            Logger2.log("[[ BG SCAN TASK ]] sendDataToApplication() to : " + to
                    + " [" + "yap.lib.SCAN_RESULT" + "],"
                    + " tts : " + selectedTts
                    + ", ttsIn : " + ttsIn
                    + ", ttsOut : " + ttsOut
                    + ", url : " + ((urlList != null && !urlList.isEmpty()) ? urlList.get(0) : "null")
                    );
            
            String url = null;
            if (urlList != null && !urlList.isEmpty()) {
                url = urlList.get(0);
            }
            
            // sendBeaconList2 applies selectTts again to selectedTts. At a switch station a value
            // equal to ttsIn therefore reaches the test receiver as ttsOut.
            scanner.sendBeaconList2(beaconList, stationCode, serial, location, major, minor,
                    selectedTts, ttsIn, ttsOut);
            
            isResultSent = true;
        }
        return isResultSent;
    }
    
    /**
     * Uses the same lazy singleton lookup as startScan2 before stopping. Any exception is only
     * logged.
     */
    public void stopScan3() {
        Logger2.info("[[ BG SCAN TASK ]] stopScan()");

        try {
            Context scanContext = this.context;
            BleScanner bleScanner;
            synchronized (BleScanner.class) {
                if (BleScanner.instance == null) {
                    BleScanner.instance = new BleScanner(scanContext);
                }
                bleScanner = BleScanner.instance;
                bleScanner.context = scanContext;
            }
            bleScanner.stopScan2();
        } catch (Exception ex) {
            Logger2.log("[[ BG SCAN TASK ]] stopScan() error : " + ex.getMessage());
        }
        
    }
    
    /**
     * Returns tts unchanged when it or either alternative is empty, or when stationCode is not
     * listed. At a listed station, tts equal to ttsIn gives ttsOut and anything else gives ttsIn;
     * for example, tts "A", ttsIn "A" and ttsOut "B" give "B".
     */
    public static final String selectTts(String stationCode, String tts, String ttsIn, String ttsOut) {
        if (TextUtils.isEmpty(tts)) {
            return tts;
        }
        if (TextUtils.isEmpty(ttsIn) || TextUtils.isEmpty(ttsOut)) {
            return tts;
        }
        String[] checkTtStations = StationCodes.TTS_SWITCH_STATIONS;
        for (String station : checkTtStations) {
            if (station.equals(stationCode)) {
                if (tts.equals(ttsIn)) {
                    return ttsOut;
                } else {
                    return ttsIn;
                }
            }
        }
        return tts;
    }
    
    /**
     * Returns the first beacon whose type is hanabee, or null. The list must not be null.
     */
    public final BeaconInfo findHanabeeBeacon(ArrayList<BeaconInfo> beaconList) {
        for (BeaconInfo b : beaconList) {
            if ("hanabee".equals(b.type)) {
                return b;
            }
        }
        return null;
    }
    
    /**
     * Does nothing unless a test receiver class name is stored. The list is copied on the caller's
     * thread, and the broadcast is built and sent on a new thread, where failures are only logged.
     */
    public final void sendBeaconList2(final ArrayList<BeaconInfo> beaconList, final String stationCode, final String serial, final String location, final int major, final int minor, final String tts, final String ttsIn, final String ttsOut) {

        String testReceiver = null;

        try {
            testReceiver = ServiceUtils.getStringOrNull(context, "com.fennovik.beacon",
                                                  "yap.beacon.ddota.test.receiver");
        } catch (Exception exception) {
            Logger2.log("getTestReceiver() error");
            testReceiver = null;
        }

        if (TextUtils.isEmpty(testReceiver)) {
            return;
        }
        
        Logger2.log("[[ BG SCAN TASK ]] sendBeaconList() to : " + testReceiver + ", data : " + (beaconList == null ? "null" : Arrays.toString(beaconList.toArray())));
        
        final String receiver = testReceiver;
        
        // Only the references are copied: later changes to the caller's list do not reach the
        // broadcast, but the BeaconInfo objects are shared.
        final ArrayList<BeaconInfo> beaconsCopy = new ArrayList<BeaconInfo>();
        
        if (beaconList != null && !beaconList.isEmpty()) {
            for (BeaconInfo b : beaconList) {
                beaconsCopy.add(b);
            }
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String from = context.getPackageName();
                Intent intent = new Intent();
                intent.setClassName(from, receiver);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("yap.lib.SCAN_RESULT");
                
                // putParcelableArrayListExtra requires BeaconInfo to be Parcelable, and an empty
                // copy is sent as an empty list.
                intent.putParcelableArrayListExtra("yap.lib.scan.LIST", beaconsCopy);
                
                intent.putExtra("yap.lib.scan.STATION_CODE", stationCode);
                intent.putExtra("yap.lib.scan.SERIAL", serial);
                intent.putExtra("yap.lib.scan.LOCATION", location);
                intent.putExtra("yap.lib.scan.MAJOR", major);
                intent.putExtra("yap.lib.scan.MINOR", minor);
                intent.putExtra("yap.lib.scan.TTS_IN", ttsIn);
                intent.putExtra("yap.lib.scan.TTS_OUT", ttsOut);
                intent.putExtra("yap.lib.scan.TTS", selectTts(stationCode, tts, ttsIn, ttsOut));
                
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    Logger2.log("[[ BG SCAN TASK ]] sendBeaconList() error : " + ex.toString());
                }
                Logger2.log("[[ BG SCAN TASK ]] sendBeaconList() to : " + receiver + " [" + "yap.lib.SCAN_RESULT" + "], data : " + (beaconsCopy == null ? "null" : Arrays.toString(beaconsCopy.toArray())));
            }
        });
        thread.start();
    }
}
