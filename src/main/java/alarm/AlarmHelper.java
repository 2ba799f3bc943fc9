package alarm;

import android.content.Context;
import android.location.Location;

import app.download.SubwayApi;
import app.location.LocationTracker;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CSLog;

/**
 * Decides whether a targeted push concerns this rider. It takes one location fix, asks KO API 1120
 * for the stations near it, and compares them with the message's targets: ADMIN_MSG names lines in
 * USER_TARGET_LINE, USER_SNS names stations in PUSH_TARGET (comma-separated codes). The callback
 * gets 0 when a nearby station matches (show the push), 1 when none does or the lookup fails; obj
 * is the message.
 */
public class AlarmHelper {

    public interface AlarmCallback {
        void onResult(int msg, Object obj);
    }

    public final String tag = getClass().getSimpleName();
    public Context context;
    public JSONObject data;
    public AlarmCallback callback;
    public LocationTracker tracker;

    public AlarmHelper(Context context) {
        this.context = context;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setCallback(AlarmCallback callback) {
        this.callback = callback;
    }

    public void start() {
        tracker = new LocationTracker(context);
        tracker.setCallback(new LocationTracker.LocationCallback() {
            @Override
            public void onLocation(int err, Location location) {
                if (err != 0 || location == null) {
                    sendResult(1);
                    return;
                }
                requestNearStations(location);
            }
        });
        tracker.requestLocation();
    }

    public final void requestNearStations(Location location) {
        SubwayApi api = new SubwayApi();
        api.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int status, int requestCode, Object jsonObj) {
                try {
                    JSONArray stations = ((JSONObject) jsonObj).getJSONArray("stationVOList");
                    sendResult(matchesTarget(stations) ? 0 : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(1);
                }
            }

            @Override
            public void onError(int requestCode, String errmsg) {
                CSLog.e(tag, "주변역 조회 실패 : " + errmsg);
                sendResult(1);
            }
        });
        Hashtable<String, String> params = new Hashtable<String, String>();
        // gpsX carries the latitude and gpsY the longitude, as in the other 1120 callers.
        params.put("gpsX", String.valueOf(location.getLatitude()));
        params.put("gpsY", String.valueOf(location.getLongitude()));
        api.requestApi(0, 1120, params);
    }

    /**
     * Line targets are compared with each station's lineCode, station targets with its stationCode;
     * station codes are compared without leading zeros, so "150" and "0150" are the same station.
     */
    public final boolean matchesTarget(JSONArray stations) throws Exception {
        boolean byLine = "ADMIN_MSG".equals(data.optString("CATEGORY"));
        String target = byLine ? data.optString("USER_TARGET_LINE") : data.optString("PUSH_TARGET");
        String[] parts = target.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = byLine ? parts[i].trim() : parts[i].trim().replaceFirst("^0+", "");
        }
        List<String> targets = Arrays.asList(parts);
        for (int i = 0; i < stations.length(); i++) {
            JSONObject station = stations.getJSONObject(i);
            String value;
            if (byLine) {
                value = station.getString("lineCode");
            } else {
                value = station.getString("stationCode").replaceFirst("^0+", "");
            }
            if (targets.contains(value)) {
                return true;
            }
        }
        return false;
    }

    public final void sendResult(int result) {
        if (callback != null) {
            callback.onResult(result, data);
        }
    }
}
