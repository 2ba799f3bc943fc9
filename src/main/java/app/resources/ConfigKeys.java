package app.resources;

/**
 * String resources holding server hosts, URLs and keys. Each value is the generated R constant, so members can be case labels.
 */
public abstract class ConfigKeys {
    public static final int alternateHost = com.fenrorex.safety_keeper.R.string.alternateHost;
    public static final int baseHost = com.fenrorex.safety_keeper.R.string.baseHost;
    public static final int realtimeKey = com.fenrorex.safety_keeper.R.string.realtimeKey;
    public static final int SERVER_URL = com.fenrorex.safety_keeper.R.string.SERVER_URL;
    public static final int timetableUrl = com.fenrorex.safety_keeper.R.string.timetableUrl;
    public static final int yap_api_key = com.fenrorex.safety_keeper.R.string.yap_api_key;
}
