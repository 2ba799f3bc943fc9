/*
 * Implements the BleScanner listener interface and keeps the BeaconScanner that created it.
 */
package beacon;

import ble.scan.BleScanner;

public class ScanResultForwarder implements BleScanner.ScanListener {

    public final BeaconScanner scanner;

    public ScanResultForwarder(BeaconScanner scanner) {

        this.scanner = scanner;
    }
}
