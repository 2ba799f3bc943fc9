package app.beacon2;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One advertisement seen by BleScanner. The raw scan record is read for the iBeacon frame:
 * manufacturer data of company 0x004C starting 0x02 0x15, then 16 UUID bytes, major and minor
 * (2 bytes each, big endian) and the signed tx power at 1 m. A byte after the tx power is the
 * battery level; without it the battery is -1.
 * Beacons of the service UUID are train beacons (type "S"); any other UUID is a station beacon
 * (type "Y").
 */
public class BeaconScanResult implements Serializable {

    public static final String TRAIN_UUID = "c276ea6f7de8444a99047ead820de7d9";

    // Not kept when the result is passed on in an Intent.
    public transient Context context;

    public String name;
    public int rssi;
    public String mac;

    public String uuid = "";
    public int major;
    public int minor;
    public int txPower;
    public int battery = -1;
    public String type = "";

    public int count;
    public String status;
    public HashMap beacons;

    public BeaconScanResult(Context context, String name, int rssi, String mac, byte[] scanRecord) {
        this.context = context;
        this.name = name;
        this.rssi = rssi;
        this.mac = mac;

        // AD structures: length byte, then type byte and data (length - 1 bytes).
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            int p = i + 2;
            if ((scanRecord[i + 1] & 0xFF) == 0xFF && len >= 26
                    && scanRecord[p] == 0x4C && scanRecord[p + 1] == 0x00
                    && scanRecord[p + 2] == 0x02 && scanRecord[p + 3] == 0x15) {
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < 16; k++) {
                    if (k == 4 || k == 6 || k == 8 || k == 10) {
                        sb.append('-');
                    }
                    sb.append(String.format("%02x", scanRecord[p + 4 + k] & 0xFF));
                }
                uuid = sb.toString();
                major = ((scanRecord[p + 20] & 0xFF) << 8) | (scanRecord[p + 21] & 0xFF);
                minor = ((scanRecord[p + 22] & 0xFF) << 8) | (scanRecord[p + 23] & 0xFF);
                txPower = scanRecord[p + 24];
                if (len >= 27) {
                    battery = scanRecord[p + 25] & 0xFF;
                }
                type = TRAIN_UUID.equals(uuid.replace("-", "")) ? "S" : "Y";
                break;
            }
            i += len + 1;
        }
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public String getMac() {
        return mac;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getBattery() {
        return battery;
    }

    public String getType() {
        return type;
    }

    /**
     * One entry per beacon, so a new sighting of the same beacon replaces the old one.
     */
    public String getKey() {
        return uuid + "_" + major + "_" + minor;
    }

    /**
     * Metres, from the tx power at 1 m and the received strength (free-space path loss).
     */
    public double getDistance() {
        return Math.pow(10d, (txPower - rssi) / 20d);
    }

    /**
     * Bit 15 of the major marks a beacon whose major and minor are encrypted (as TimeSync.encrypt
     * tests it); bit 14 marks a beacon whose clock was set from the time server.
     */
    public boolean isEncrypted() {
        return (major & 0x8000) != 0;
    }

    public boolean isTimeSynced() {
        return (major & 0x4000) != 0;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNearbyBeacons(HashMap beacons) {
        this.beacons = beacons;
    }

    public HashMap getBeacons() {
        return beacons;
    }
}
