package beacon;

import util.Logger2;

/**
 * Receives the outcome of the battery report sent for a scan round.
 */
public class BatteryResponseListener {

    public final BeaconScanner scanner;

    public BatteryResponseListener(BeaconScanner scanner) {
        this.scanner = scanner;
    }

    public void onBatteryResponse(boolean isSuccessed) {
        Logger2.info("[[ BATTERY NET ]] onBatteryResponse() : " + isSuccessed);
    }
}
