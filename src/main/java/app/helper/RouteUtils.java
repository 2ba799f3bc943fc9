package app.helper;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Checks on favorite rows (FAVORITE_MST) and on the lines the arrival alarm serves.
 */
public abstract class RouteUtils {
    /**
     * Station favorites are stored with an empty START_STATION and END_STATION; route favorites
     * carry both station names.
     */
    public static boolean isSubwayRoute(String startStation, String endStation) {
        return TextUtils.isEmpty(startStation) && TextUtils.isEmpty(endStation);
    }

    /**
     * The lines the arrival alarm and its push option serve, the same codes as
     * DataUtil.isKnownRouteCode.
     */
    public static boolean isRouteAvailable(String lineCode) {
        return "1".equals(lineCode) || "2".equals(lineCode) || "3".equals(lineCode) ||
                "4".equals(lineCode) || "5".equals(lineCode) || "6".equals(lineCode) ||
                "7".equals(lineCode) || "8".equals(lineCode) || "G".equals(lineCode) ||
                "K".equals(lineCode) || "KK".equals(lineCode) || "SU".equals(lineCode) || "B".equals(lineCode);
    }

    /**
     * items are the FAVORITE_MST rows of one station and area. No row gives "add", an active row
     * ("Y") gives "del", and only inactive rows give "update".
     */
    public static String resolveFavoriteAction(LinkedList items, String stationName) {
        if (items == null || items.size() == 0) {
            return "add";
        }
        for (int i = 0; i < items.size(); i++) {
            LinkedHashMap row = (LinkedHashMap) items.get(i);
            if (stationName.equals(row.get("station_name")) && "Y".equals(row.get("favorite_yn"))) {
                return "del";
            }
        }
        return "update";
    }
}
