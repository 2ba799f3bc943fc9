/*
 * Reads and writes beacon scan state in one preference file through ServiceUtils: the first-exit
 * train flags, a comma-joined UUID filter, hanabee counters, test flags, the platform end counter
 * and the previous scan records. Resets write empty strings or zero rather than removing keys, so
 * later reads get those values instead of missing entries. getPrev2ScanData turns the stored prev2
 * record back into a BeaconInfo by splitting it into six comma-separated fields.
 */
package app.beacon;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import util.Logger2;
import beacon.model.BeaconInfo;

/**
 * Static accessors for the "com.fennovik.beacon" preference file. Every method swallows or logs
 * failures instead of throwing, so callers never see an exception from here.
 */
public abstract class BeaconStore {

    /**
     * Writes an empty string over the exit beacon key instead of removing it.
     */
    public static void clearExitBeacon(Context context) {
        try {
            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.first.exit.train.beacon", "");
        } catch (Exception ignored) {
        }
    }

    public static void setTrainExit(Context context, boolean trainExit) {
        try {
            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.first.exit.train", trainExit);
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends a comma after every entry, so ["a","b"] is stored as "a,b,". Returns true only when
     * a non-empty list was handed to putPref; a null or empty list writes nothing, returns false
     * and leaves any earlier filter in place.
     */
    public static boolean saveUuidFilter(Context context, ArrayList<String> uuidFilter) {
        Logger2.debug("saveUUIDFilter() : " + (uuidFilter == null || uuidFilter.isEmpty() ? "null" : Arrays.toString(uuidFilter.toArray())));

        boolean saved = false;
        try {
            if (uuidFilter != null) {
                if (!uuidFilter.isEmpty()) {
                    String list = "";
                    Iterator<String> it = uuidFilter.iterator();
                    while (it.hasNext()) {
                        list = list + it.next() + ",";
                    }
                    ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.uuid.filter.list", list);
                    saved = true;
                }
            }

        } catch (Exception e) {
            Logger2.error("saveUUIDFilter() error");
        }
        return saved;

    }

    /**
     * Sets the counter that ServiceUtils.shouldNotifyPlatform uses to require two consecutive
     * strong platform readings back to zero.
     */
    public static void resetPlatformEndCount(Context context) {
        try {
            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.platform.end.count", 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears both previous scan records, both floor records and the platform end counter; an
     * exception part way through silently skips the remaining writes.
     */
    public static void resetScanData(Context context) {
        try {
            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.scan.prev.data", "");
            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.scan.prev2.data", "");

            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.scan.prev.floor.data", "");
            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.scan.prev2.floor.data", "");
            ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.platform.end.count", 0);
        } catch (Exception ignored) {
        }
    }

    public static int getExistHanabeeCount(Context context) {
        try {
            return ServiceUtils.getInt(context, "com.fennovik.beacon", "yap.beacon.exist.hanabee.count", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getEmptyHanabeeCount(Context context) {
        try {
            return ServiceUtils.getInt(context, "com.fennovik.beacon", "yap.beacon.empty.hanabee.count", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A missing key or a null context reads as false.
     */
    public static boolean isTestUse(Context context) {
        try {
            return ServiceUtils.getBoolean(context, "com.fennovik.beacon", "yap.beacon.test.use");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isUsetHanabee(Context context) {
        try {
            return ServiceUtils.getBooleanOr(context, "com.fennovik.beacon", "yap.beacon.uset.hanabee", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Expects major,minor,uuid,stationCode,lineCode,scanTime, so "100,7,abc,S1,L2,5000" gives
     * major 100, minor 7 and scanTime 5000. Any other field count gives null, and a number that
     * fails to parse is logged and also gives null. A missing key reads as an empty string and
     * likewise gives null.
     */
    public static BeaconInfo getPrev2ScanData(Context context) {
        BeaconInfo data = null;
        try {
            String tmp = ServiceUtils.getStringOrNull(context, "com.fennovik.beacon", "yap.beacon.scan.prev2.data");
            String[] datas;
            if (!TextUtils.isEmpty(tmp)) {
                datas = tmp.split(",");
                if (datas != null) {
                    if (datas.length == 6) {
                        data = new BeaconInfo();
                        data.major = Integer.parseInt(datas[0]);
                        data.minor = Integer.parseInt(datas[1]);
                        data.uuid = datas[2];
                        data.stationCode = datas[3];
                        data.lineCode = datas[4];
                        data.scanTime = Long.parseLong(datas[5]);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error("getPrev2ScanData() error : " + e.getMessage());
            data = null;
        }
        return data;
    }
}
