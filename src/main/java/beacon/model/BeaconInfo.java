package beacon.model;

import app.beacon2.BeaconScanResult;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 스캔된 비콘 한 개의 정보.
 * Built from the raw scan record: the iBeacon frame is manufacturer data of company 0x004C
 * starting 0x02 0x15, then 16 UUID bytes, major, minor (big endian) and the tx power. A byte
 * after the tx power is the battery level (-1 without it). Beacons of the hanabee UUID are the
 * in-train beacons ("hanabee"); all other UUIDs are station beacons ("yapSubway").
 */
public class BeaconInfo implements Parcelable {

    public String name;
    public String uuid;
    public int major;
    public int minor;
    public int rssi;
    public int battery = -1;
    public String type;

    // Server and history data
    public String floor;
    public String weblog;
    public String stationCode;
    public String lineCode;
    public long scanTime;

    // Sightings within one scan round
    public List<Integer> rssiHistory = new ArrayList<>();
    public String rssiText = "";
    public int count;
    public int score;
    public long firstSeen;
    public long lastSeen;

    public BeaconInfo() {
    }

    public BeaconInfo(Context context, byte[] scanRecord, int rssi, String address) {
        this.rssi = rssi;
        this.scanTime = System.currentTimeMillis();

        // The iBeacon record is read as app.beacon2.BeaconScanResult reads it.
        BeaconScanResult parsed = new BeaconScanResult(context, null, rssi, address, scanRecord);
        if (parsed.uuid.length() > 0) {
            uuid = parsed.uuid;
            major = parsed.major;
            minor = parsed.minor;
            battery = parsed.battery;
            type = "S".equals(parsed.type) ? "hanabee" : "yapSubway";
        }

        rssiHistory.add(rssi);
        count = 1;
        score = calculateScore();
    }

    /**
     * Matches iBeacon frames of the given UUID (dashed), whatever their major, minor and tx power.
     */
    public static ScanFilter createScanFilter(String uuid) {
        String hex = uuid.replace("-", "");
        byte[] data = new byte[23];
        byte[] mask = new byte[23];
        data[0] = 0x02;
        data[1] = 0x15;
        mask[0] = (byte) 0xFF;
        mask[1] = (byte) 0xFF;
        for (int k = 0; k < 16; k++) {
            data[2 + k] = (byte) Integer.parseInt(hex.substring(k * 2, k * 2 + 2), 16);
            mask[2 + k] = (byte) 0xFF;
        }
        return new ScanFilter.Builder().setManufacturerData(0x4C, data, mask).build();
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Average RSSI of the sightings so far, e.g. -60 and -70 give -65.
     */
    public int calculateScore() {
        int sum = 0;
        for (int r : rssiHistory) {
            sum += r;
        }
        return rssiHistory.isEmpty() ? rssi : sum / rssiHistory.size();
    }

    /**
     * The same beacon is the same UUID, major and minor.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BeaconInfo)) {
            return false;
        }
        BeaconInfo b = (BeaconInfo) o;
        return major == b.major && minor == b.minor && (uuid == null ? b.uuid == null : uuid.equals(b.uuid));
    }

    @Override
    public String toString() {
        return "{" + major + "_" + minor + ", " + rssi + ", " + type + ", " + uuid + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(rssi);
        dest.writeInt(battery);
        dest.writeString(type);
    }

    public static final Creator<BeaconInfo> CREATOR = new Creator<BeaconInfo>() {
        @Override
        public BeaconInfo createFromParcel(Parcel in) {
            BeaconInfo info = new BeaconInfo();
            info.uuid = in.readString();
            info.major = in.readInt();
            info.minor = in.readInt();
            info.rssi = in.readInt();
            info.battery = in.readInt();
            info.type = in.readString();
            return info;
        }

        @Override
        public BeaconInfo[] newArray(int size) {
            return new BeaconInfo[size];
        }
    };
}
