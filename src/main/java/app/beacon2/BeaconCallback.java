package app.beacon2;

/**
 * Receiver of BleScanner's reports: the strongest beacon of each batch (null when a batch holds
 * none) and status codes with their message (scan failures, Bluetooth off, end of a timed scan).
 */
public interface BeaconCallback {

    void onBeaconResult(BeaconScanResult result);

    void onStatus(int code, String message);
}
