/*
 * Turns message 5001 into a reported scan batch on the looper thread. It builds each device's
 * rssiText, takes a score-sorted snapshot of BleScanner.devices, and, while scanning, clears the
 * shared list, cancels message 737601 on the scanner's failHandler, starts a battery-request
 * thread and reports the snapshot. The listener must be a ScanResultForwarder for the casts to
 * succeed.
 */
package ble.scan;

import beacon.model.BeaconInfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import beacon.BatteryRequestTask;
import beacon.BeaconScanner;
import beacon.ScanResultForwarder;

import util.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ScanHandler extends Handler {
    private final BleScanner bleScanner;

    public ScanHandler(BleScanner bleScanner, Looper looper) {
        super(looper);
        this.bleScanner = bleScanner;
    }

    public void handleMessage(Message msg) {
        ArrayList<BeaconInfo> temp;
        // Any other message, or a missing listener, is ignored.
        if (msg.what == 5001 && this.bleScanner.listener != null) {
            for (BeaconInfo info : BleScanner.devices) {
                // Rebuilt from empty each time, so a history of -60 and -58 gives "-60,-58,".
                info.rssiText = "";
                if (!info.rssiHistory.isEmpty()) {
                    for (int rssi : info.rssiHistory) {
                        info.rssiText += rssi + ",";
                    }
                }
            }


            // Stays null when no devices are stored, and that null is what gets logged and
            // reported.
            temp = null;
            if (BleScanner.devices != null && !BleScanner.devices.isEmpty()) {
                // The copy is taken before the clear below, so the sorted snapshot keeps its
                // entries.
                temp = new ArrayList<>();
                temp.addAll(BleScanner.devices);
                Collections.sort(temp, new BleScanner.ScoreComparator());
            }

            // When not scanning, the list is kept and nothing is reported.
            if (this.bleScanner.scanning) {
                if (BleScanner.devices != null && !BleScanner.devices.isEmpty()) {
                    BleScanner.devices.clear();
                }

                if (((ScanResultForwarder) this.bleScanner.listener).scanner.failHandler != null) {
                    Logger2.log("[[ BG SCAN TASK ]] clearFailHandler()");
                    ((ScanResultForwarder) this.bleScanner.listener).scanner.failHandler.removeMessages(737601);
                }
                BeaconScanner scanner = ((ScanResultForwarder) this.bleScanner.listener).scanner;
                Logger2.log("[[ BG SCAN TASK ]] checkBleResult() result : "
                        + (temp == null ? "null" : Arrays.toString(temp.toArray())));
                // The battery task gets the same snapshot on its own thread, while reporting runs
                // here.
                new Thread(new BatteryRequestTask(scanner, temp)).start();
                ((ScanResultForwarder) this.bleScanner.listener).scanner.reportScanResults(temp);
            }

        }
    }
}
