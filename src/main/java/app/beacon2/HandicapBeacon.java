/*
 * Holds one scanned beacon's identifiers, RSSI and text fields, and estimates its distance from
 * the RSSI once, at construction.
 */
package app.beacon2;

/**
 * 스캔된 비콘의 정보와 추정 거리.
 */
public class HandicapBeacon {

    public String mac;
    public int major;
    public int minor;
    public double distance;
    public int rssi;
    public String exStationCode;
    public String movieUrl;
    public String tts;
    public String battery;

    public final String logTag = getClass().getSimpleName();

    public HandicapBeacon(String mac, int major, int minor, int rssi) {
        this.mac = mac;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;

        int txPower = -62;

        // Path-loss estimate with exponent 2 and -62 as the one-unit reference: distance =
        // 10^((-62 - rssi) / 20), so -62 gives 1 and -82 gives 10. Changing rssi later does not
        // update it.
        double distance = Math.pow(10d, ((double) txPower - rssi) / (10 * 2));

        this.distance = distance;
    }

    @Override
    public String toString() {
        return "CSHandicapBeacon{" +
                "mac='" + mac + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                ", distance=" + distance +
                ", exStationCode='" + exStationCode + '\'' +
                ", movieUrl='" + movieUrl + '\'' +
                ", tts='" + tts + '\'' +
                ", battery='" + battery + '\'' +
                '}';
    }


}
