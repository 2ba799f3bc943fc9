/*
 * Runs a Bluetooth LE scan that is limited by manufacturer-data filters built from a list of
 * 32-digit hex UUIDs, and hands matching beacons to a BeaconCallback. startScan checks the device
 * and adapter, stops any earlier run, clears the per-run maps, and starts the scan through
 * startLeScan. It then arms a Timer that reports the strongest pending beacon every scanPeriod ms,
 * and posts stopRunnable to end the scan after the given duration. Scan callbacks go through
 * handleScanResult, which counts sightings per MAC and either queues the beacon or publishes it at
 * once. publishBeaconBatch tracks recent "Y"-type beacons in nearestBeacons and empties the queue
 * after each delivery.
 */
package app.beacon2;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import compat.ColorCompat;
import utils.CSLog;

public class BleScanner {

    public final String serviceUuidDashed = "c276ea6f-7de8-444a-9904-7ead820de7d9";
    /**
     * Filter entries must use this undashed form, because handleScanResult strips dashes from each
     * parsed UUID before looking it up.
     */
    public final String serviceUuid = "c276ea6f7de8444a99047ead820de7d9";

    public final String logTag = getClass().getSimpleName();
    public Context context;
    public BeaconCallback listener;

    public BluetoothLeScanner leScanner = null;
    public BluetoothAdapter adapter = null;

    /**
     * Keys 0 and 1 hold the older and newer "Y"-type beacon, as set by publishBeaconBatch.
     */
    public HashMap nearestBeacons;

    /**
     * In milliseconds; 0 makes handleScanResult publish each match immediately instead of
     * batching.
     */
    public int scanPeriod = 2000;

    public boolean backgroundMode = false; // 백그라운드 모드 설정

    /**
     * Latest result per MAC since the last delivery; the Timer thread reads and clears it while
     * scan callbacks write to it.
     */
    public ConcurrentHashMap pendingBeacons;
    public Timer batchTimer;
    public Timer stopTimer;

    public Handler handler;
    /**
     * Sightings per MAC since the last startScan, which clears it.
     */
    public HashMap detectionCounts;

    /**
     * Set true by startLeScan, false by stopLeScan or a SecurityException on start; callbacks drop
     * results while it is false.
     */
    public boolean scanning = false;

    public ArrayList uuidFilters;

    public BleScanner() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        handler = new Handler();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so stopRunnable later runs on that
     * thread; the constructor must run on a thread that has one.
     */
    public BleScanner(Context context, BeaconCallback listener) {
        this.context = context;
        this.listener = listener;

        nearestBeacons = new HashMap();
        handler = new Handler();

        detectionCounts = new HashMap();
        pendingBeacons = new ConcurrentHashMap();

        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            leScanner = adapter.getBluetoothLeScanner();
        }

        uuidFilters = new ArrayList();
        addUuidFilter(serviceUuid);
        addUuidFilter("8fef2e11d1402ed12eb14138edcabe0a");
    }

    /**
     * The same instance must be passed to stopScan, which is how stopLeScan finds the running
     * scan.
     */
    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            try {
                // On Android 12 and later, reading the device name and address needs the
                // permissions checked here; otherwise the result is ignored.
                if (scanning && checkPermissions()) {
                    for (ScanResult result : results) {
                        handleScanResult(result.getDevice().getName()
                                , result.getRssi()
                                , result.getDevice().getAddress()
                                , result.getScanRecord().getBytes());
                    }
                }
            } catch (SecurityException e) {
                // 권한 없이 접근할 경우 예외 발생 → 실패 처리
                Log.e(logTag, "BLE 권한이 없어 접근 실패", e);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            try {
                if (scanning && checkPermissions()) {
                    handleScanResult(result.getDevice().getName()
                            , result.getRssi()
                            , result.getDevice().getAddress()
                            , result.getScanRecord().getBytes());
                }
            } catch (SecurityException e) {
                // 권한 없이 접근할 경우 예외 발생 → 실패 처리
                Log.e(logTag, "BLE 권한이 없어 접근 실패", e);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Maps the four known failure codes to status 1–4; any other code sends no status.
            switch (errorCode) {
                case SCAN_FAILED_ALREADY_STARTED:
                    listener.onStatus(1, "앱에서 동일한 설정으로 BLE 스캔을 이미 시작 했으므로 스캔을 시작하지 못했습니다.");
                    break;
                case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    listener.onStatus(2, "블루투스를 껐다 켜주시고, 앱 권한을 확인 해주시기 바랍니다.");
                    break;
                case SCAN_FAILED_INTERNAL_ERROR:
                    listener.onStatus(3, "내부 오류로 인해 스캔을 시작하지 못함.");
                    break;
                case SCAN_FAILED_FEATURE_UNSUPPORTED:
                    listener.onStatus(4, "이 기능이 지원되지 않으므로 전원 최적화 된 검사를 시작하지 못합니다.");
                    break;
            }
        }
    };

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothEnabled() {
        if (adapter != null)
            return adapter.isEnabled();
        else
            return false;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Matching is exact string equality, so case and dashes count; a duplicate is ignored.
     */
    public void addUuidFilter(String uuid) {
        if (!uuidFilters.contains(uuid)) {
            uuidFilters.add(uuid);
        }
    }

    /**
     * Restores the same two entries the constructor adds.
     */
    public void loadDefaultUuids() {
        // 기존 설정을 초기화하고 초기 값 다시 장착
        uuidFilters.clear();

        // 초기 값.
        addUuidFilter("c276ea6f7de8444a99047ead820de7d9");
        addUuidFilter("8fef2e11d1402ed12eb14138edcabe0a");
    }

    /**
     * Read only by the next startScan, not by a scan already running.
     */
    public void setScanPeriod(int scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    /**
     * Failures are reported by status code: 3333 means no BLE feature, 22222 means the adapter is
     * missing or off, and 111111 means no LE scanner. Each case stops any earlier run first.
     */
    public void startScan(long duration) {
        try {
            if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                stopScanAndTimers();
                listener.onStatus(3333, "BLE is not supported.");
                return;
            }

            if (!isBluetoothEnabled()) {

                stopScanAndTimers();
                listener.onStatus(22222, "블루투스를 켜주세요.");
                return;
            }

            if (leScanner == null) {

                stopScanAndTimers();
                listener.onStatus(111111, "블루투스LE 지원 기기가 아닙니다.");
                return;
            }

            // Stopping before starting cancels the old Timer and any stopRunnable still posted, so
            // they cannot act on the new run.
            stopScanAndTimers();

            scanCount = 0;

            pendingBeacons.clear();

            detectionCounts.clear();

            startLeScan();

            // startLeScan clears scanning when it hits a SecurityException, and then no timers are
            // armed.
            if (!scanning) {
                return;
            }

            CSLog.d(logTag, "startScan: scanPeriod : " + scanPeriod + ", stopInterval : " + duration + " , isback " + backgroundMode);

            if (scanPeriod == 0) {

            } else {
                schedulePeriodicReport(scanPeriod);
            }

            // A duration of 0 means no automatic stop; the scan runs until stopScanAndTimers is
            // called.
            if (duration == 0) {

            } else {
                // 정해진 시간 후에 스캔 중지.
                handler.postDelayed(stopRunnable, duration);
            }
        } catch (Exception e) {
            CSLog.i(logTag, "ble error >> " + e);
        }

    }

    public int scanCount = 0;

    /**
     * stopScanAndTimers does not clear pendingBeacons, so status 5 signals that beacons seen since
     * the last delivery were never reported, and 0 that none were.
     */
    public Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                stopScanAndTimers();

                if (pendingBeacons.size() > 0) {
                    listener.onStatus(5, "");
                } else {
                    listener.onStatus(0, "");
                }
            } catch (java.util.ConcurrentModificationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Timer runs the task on its own background thread, so onBeaconResult is called off the
     * handler thread. The first run happens at once, then every interval ms; for example, 2000
     * gives runs at 0, 2000, 4000 and so on. Runs with nothing pending send nothing.
     */
    public final void schedulePeriodicReport(long interval) {

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (pendingBeacons.size() > 0) {
                        BeaconScanResult nb = findStrongestBeacon();
                        publishBeaconBatch(nb);   // 비콘 정보를 임시로 보관하고 있다가 설정 시간에 맞춰서 일정 시간에만 전송하던 함수.
                    }
                } catch (java.util.ConcurrentModificationException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        batchTimer = new Timer();
        batchTimer.schedule(task, new Date()
                , interval);  // 딜레이 없이 바로 실행해서 interval 간격으로 실핼
    }

    public final void handleScanResult(String name, int rssi, String address, byte[] scanRecord) {
        BeaconScanResult bs = new BeaconScanResult(getContext(), name, rssi, address, scanRecord);

        // For example, "c276ea6f-7de8-444a-9904-7ead820de7d9" becomes serviceUuid and passes the
        // filter.
        String uuid = bs.getUuid().replace("-", "");

        if (uuidFilters.contains(uuid)) {

            // The first sighting of a MAC gets count 1, and later ones 2, 3, and so on until the
            // next startScan.
            Object count = detectionCounts.get(bs.getMac());
            int detCount = 1;
            if (count != null) {
                detCount = (int) detectionCounts.get(bs.getMac()) + 1;
            }
            bs.setCount(detCount);
            detectionCounts.put(bs.getMac(), detCount);
            if (scanPeriod != 0) {
                // 주기 설정이 있으면 pendingBeacons 에 담긴 중에서만 필터링하여 전송.
                pendingBeacons.put(bs.getMac(), bs);
            } else {
                publishBeaconBatch(bs);
            }
        }
    }

    public final void publishBeaconBatch(BeaconScanResult bs) {

        if (bs != null) {

            // When empty, both slots take bs. When full, the slots shift only if the major differs
            // from slot 1. For example, majors A, B, B give {A,A}, then {A,B}, then {A,B} again,
            // so a newer beacon with the same major does not replace slot 1.
            if (bs.getType().equals("Y")) {

                if (nearestBeacons.size() == 0) {
                    nearestBeacons.put(0, bs);
                    nearestBeacons.put(1, bs);
                } else if (nearestBeacons.size() == 1) {
                    nearestBeacons.put(1, bs);
                } else if (nearestBeacons.size() == 2) {
                    BeaconScanResult prevNb = (BeaconScanResult) nearestBeacons.get(1);
                    if (prevNb.getMajor() != bs.getMajor()) {
                        nearestBeacons.put(0, prevNb);
                        nearestBeacons.put(1, bs);
                    }
                }

                bs.setNearbyBeacons(nearestBeacons);
            }
        }

        CSLog.ii(logTag, "batch beacon :: " + bs);

        listener.onBeaconResult(bs);

        // Empties the queue after every delivery so the next periodic run chooses only among new
        // sightings; in immediate mode it is already empty.
        pendingBeacons.clear();
    }


    public final BeaconScanResult findStrongestBeacon() {
        BeaconScanResult strongestBeacon = null;

        if (pendingBeacons.size() > 0) {
            ArrayList<BeaconScanResult> scanResults = new ArrayList<>();
            Set<String> keys = pendingBeacons.keySet();
            for (String key : keys) {
                scanResults.add((BeaconScanResult) pendingBeacons.get(key));
            }
            // Sorts by RSSI from highest to lowest; for -60 and -75, the -60 result comes first
            // and is returned. Returns null when nothing is pending.
            Collections.sort(scanResults, new Comparator<BeaconScanResult>() {
                @Override
                public int compare(BeaconScanResult i1, BeaconScanResult i2) {
                    return (i2.getRssi() - i1.getRssi());
                }
            });

            strongestBeacon = scanResults.get(0);
        }
        return strongestBeacon;
    }

    public boolean isScanning() {
        return scanning;
    }

    public final void startLeScan() {

        scanning = true;


        List<ScanFilter> filters = new ArrayList<>();

        // One filter per UUID; a UUID that fails to parse is logged and skipped while the others
        // still apply.
        for (int i = 0; i < uuidFilters.size(); i++) {
            try {

                String uuid = uuidFilters.get(i).toString();

                CSLog.i(logTag, "uuid >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + uuid);

                // Layout: two leading bytes, the 16 UUID bytes at offsets 2–17, then five trailing
                // bytes.
                byte[] manufacturerData = new byte[]{
                        0x00, 0x00,                         // 2바이트는 0
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // uuid 16바이트
                        0x00, 0x00, 0x00, 0x00, 0x00 };     // major minor rssi

                // A UUID shorter than 32 hex digits yields fewer than 16 bytes, so arraycopy
                // throws and the catch below skips it; an odd-length string throws inside
                // hexToBytes.
                System.arraycopy(hexToBytes(uuid), 0, manufacturerData, 2, 16);

                // In the mask, 0xFF means the byte must match and 0 means ignored, so only the 16
                // UUID bytes are compared. Major, minor and the rest may take any value.
                ScanFilter scanFilter = new ScanFilter.Builder()
                        .setManufacturerData(0x4c, manufacturerData, new byte[]{
                                (byte) 0x00, (byte) 0x00, (byte) 0xFF, (byte) 0xFF,
                                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                                (byte) 0xFF, (byte) 0xFF, (byte) 0x00, (byte) 0x00,
                                (byte) 0x00, (byte) 0x00, (byte) 0x00
                        }).build();

                filters.add(scanFilter);

            } catch (Exception e) {
                CSLog.e(logTag, "uuid parse error " + e.toString());
            }
        }


        ScanSettings.Builder scanSettings;

        // Background mode trades latency for power, and a report delay of 0 delivers each result
        // through onScanResult rather than in batches.
        if (backgroundMode) {
            scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        } else {
            scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        }
        ScanSettings scanSetting = scanSettings
                .setReportDelay(0)
                .build();

        try {
            leScanner.startScan(filters, scanSetting, scanCallback);
        } catch (SecurityException e) {
            // 권한이 없을 경우 예외 발생 → 실패 처리
            Log.e(logTag, "BLE 스캔 중 권한 부족", e);
            scanning = false;
            scanCallback.onScanFailed(ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED);
        }

    }

    /**
     * Safe to call repeatedly, since each timer is nulled after cancel. It leaves pendingBeacons
     * and detectionCounts intact, which stopRunnable relies on.
     */
    public void stopScanAndTimers() {
        try {
            scanCount = 0;
            stopLeScan();
            if (batchTimer != null) { // 보내기 timer 가 null 아니면(일정 시간에 한번씩 보내주는것)
                batchTimer.cancel(); // timer cancel 시켜주면 = 일정시간에 한번씩 보내주는(timer를 멈춰준다)
                batchTimer = null; // timer 를 null 로 셋팅해줌
            }
            if (stopTimer != null) { // 스캔 중지 timer 가 null 아니면
                stopTimer.cancel(); // Timer cancel 시켜주면 = 스캔 중단시켜주는 timer 를 멈춰준다.
                stopTimer = null; // timer 를 null 로 셋팅해줌
            }

            if (handler != null) {
                handler.removeCallbacks(stopRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void stopLeScan() {
        try {
            scanning = false;
            if (leScanner != null) {   // scanner 가 null 이 아니면
                try {
                    leScanner.stopScan(scanCallback);  // Bluetooth LE 의 스캔 중단해주는 function 실행시켜준다
                } catch (SecurityException e) {
                    // 권한이 없을 경우 예외 발생 → 실패 처리
                    Log.e(logTag, "BLE 스캔 권한 오류", e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Below API 31 no runtime check is made; from 31 on, both CONNECT and SCAN must be granted.
     */
    public final boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ColorCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    && ColorCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Each pair of hex digits becomes one byte, high nibble first; for example, "a1" gives (10 <<
     * 4) + 1 = 161, stored as byte -95.
     */
    public final byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Takes effect at the next startLeScan.
     */
    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    public void reset() {
        stopScanAndTimers();
        // With adapter null, isBluetoothEnabled returns false, so a later startScan reports 22222.
        adapter = null;
        nearestBeacons.clear();
    }
}
