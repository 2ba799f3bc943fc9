/*
 * Collects Bluetooth LE advertisement results into a static, process-wide device list and checks
 * whether scanning can run. scanCallback turns each ScanResult into a BeaconInfo and passes it to
 * addOrUpdateDevice, which drops weak or incomplete readings and merges repeats. ScanHandler,
 * bound to the main looper, later reads and clears that same static list when it receives message
 * 5001. stopScan2 tears down the state receiver, pending result messages and the LE scan.
 * checkScanState reports permission and adapter status as an integer code.
 */
package ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.beacon.ServiceUtils;

import beacon.model.BeaconInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BleScanner {
    public static BleScanner instance = null;
    /**
     * Shared by every BleScanner instance and by ScanHandler, which snapshots and clears it.
     */
    public static ArrayList<BeaconInfo> devices = new ArrayList<>();
    public static int minRssi;

    public Context context;
    public ScanListener listener;
    public Handler handler;
    public boolean scanning = false;
    private static final int SCAN_RESULT = 5001;

    public BluetoothAdapter adapter;
    public BluetoothAdapter.LeScanCallback leCallback;
    public BroadcastReceiver stateReceiver = null;

    // Orders devices by score, highest first.
    public static class ScoreComparator implements Comparator {
        public int compare(Object a, Object b) {
            // Compares b to a rather than a to b, so scores 3 and 7 sort as 7, 3.
            return Integer.valueOf(((BeaconInfo) b).score).compareTo(Integer.valueOf(((BeaconInfo) a).score));
        }
    }

    public interface ScanListener {
    }

    public BleScanner(Context context) {
        this.context = context;
        this.initHandler();
    }

    public ScanCallback scanCallback = new ScanCallback() {
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        public void onScanResult(int callbackType, ScanResult scanBean) {
            // Built from the raw advertisement bytes, RSSI and MAC address; the device name
            // replaces the default only when it is non-empty.
            BeaconInfo info = new BeaconInfo(context, scanBean.getScanRecord().getBytes(), scanBean.getRssi(), scanBean.getDevice().getAddress());
            if (!TextUtils.isEmpty(scanBean.getDevice().getName())) {
                info.name = scanBean.getDevice().getName();
            }
            addOrUpdateDevice(info);
        }
    };


    // Adds a new device or merges the reading into the known one; returns true only for a new device.
    public static boolean addOrUpdateDevice(BeaconInfo info) {
        // minRssi is static, so one threshold applies to every scanner instance.
        if (info.rssi < minRssi) {
            return false;
        } else if ("yapSubway".equals(info.type) && (info.major == 0 || info.minor == 0)) {
            return false;
        } else {
            if (devices == null) {
                devices = new ArrayList<>();
            }
            // Matching uses BeaconInfo.equals; on a match the new object is discarded and only the
            // stored entry's history, count, score and lastSeen change.
            for (BeaconInfo i : devices) {
                if (info.equals(i)) {
                    i.rssiHistory.add(info.rssi);
                    ++i.count;
                    i.score = i.calculateScore();
                    i.lastSeen = System.currentTimeMillis();
                    return false;
                }
            }
            // A new device starts with firstSeen equal to lastSeen.
            info.firstSeen = System.currentTimeMillis();
            info.lastSeen = info.firstSeen;
            devices.add(info);
            return true;
        }
    }

    public final void initHandler() {
        // Uses the main looper, so SCAN_RESULT messages are handled by ScanHandler on the main
        // thread.
        this.handler = new ScanHandler(this, Looper.getMainLooper());
    }

    public void stopScan2() {
        // Does nothing when not scanning, so a second call has no effect.
        if (!this.scanning) {
        } else {
            this.scanning = false;
            if (this.stateReceiver != null) {
                try {
                    this.context.unregisterReceiver(this.stateReceiver);
                } catch (Exception ignored) {
                }
            }
            if (this.handler != null) {
                // Drops queued SCAN_RESULT messages so no result is reported after the stop.
                this.handler.removeMessages(SCAN_RESULT);
            }
            if (this.adapter != null) {
                try {
                    if (this.adapter.getBluetoothLeScanner() != null) {
                        this.adapter.getBluetoothLeScanner().stopScan(this.scanCallback);
                    }
                } catch (Exception ignored) {
                }
            }
            // Clearing the adapter means a later stop cannot reach the LE scanner again.
            this.adapter = null;
            this.leCallback = null;
        }
    }

    public int checkScanState() {
        // Returns 5 without permission, 6 only when an adapter exists and is disabled, and 1
        // otherwise, including when there is no adapter.
        if (!ServiceUtils.hasLocationPermission(this.context)) {
            return 5;
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
            BluetoothAdapter adapterChecker = bluetoothManager.getAdapter();
            if (adapterChecker != null && !adapterChecker.isEnabled()) {
                return 6;
            } else {
                return 1;
            }
        }
    }

}
