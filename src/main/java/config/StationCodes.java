package config;

/**
 * Station codes used by the beacon scanner.
 */
public class StationCodes {

    /**
     * Stations where the in and out announcements are swapped (BeaconScanner.selectTts). The code
     * names no such station, so the list is empty and every announcement is used as received.
     */
    public static final String[] TTS_SWITCH_STATIONS = {};
}
