/*
 * Acts on the answer from the favorite confirmation dialog, reading every row value from the
 * FavoriteToggleListener that opened it. For a single-station row it flips that station's favorite
 * status through the adapter's FavoriteManager and attaches a FavoriteSaveHandler to report the
 * outcome. For a start-to-end route row it flips the route flag and notifies the adapter's
 * FavoriteListener at once, without waiting for a result.
 */
package app.adapter;

import android.content.DialogInterface;

import app.helper.RouteUtils;
import app.transit.MessageDialog;

public class FavoriteDialogListener implements MessageDialog.ResultListener {
    public final FavoriteToggleListener toggle;

    FavoriteDialogListener(FavoriteToggleListener toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onResult(DialogInterface dialog, int which, int tag, Object value) {
        // The dialog's value must be a Boolean: checked becomes group "Y" and unchecked becomes
        // "N", and the group is sent only when registering.
        boolean isCheck = (boolean) value;
        String group = !isCheck ? "N" : "Y";
        switch (which) {
            // Only result code 100011 is acted on; any other value of which passes through the
            // switch with no effect.
            case 100011:
                if (RouteUtils.isSubwayRoute(toggle.startStation, toggle.endStation)) {
                        // 즐겨찾기 업데이트 명령
                        if ("Y".equals(toggle.favoriteYn)) {
                            // Removing sets both flags to "N" whatever the checkbox said, so the
                            // group is ignored on this path.
                            FavoriteRouteAdapter
                                    .getFavoriteStore(toggle.adapter)
                                    .updateFavoriteStatus(toggle.stationName, "N", "N", true, toggle.area);
                        } else {
                            FavoriteRouteAdapter
                                    .getFavoriteStore(toggle.adapter)
                                    .updateFavoriteStatus(toggle.stationName, "Y", group, true, toggle.area);
                        }

                        FavoriteRouteAdapter.getFavoriteStore(toggle.adapter).setListener(new FavoriteSaveHandler(this));
                } else {

                    if ("Y".equals(toggle.favoriteYn)) {
                        // 길찾기 경로 즐겨찾기 업데이트 명령
                        FavoriteRouteAdapter
                                .getFavoriteStore(toggle.adapter)
                                .updateFavoriteYn(toggle.startStation, toggle.endStation, "N", "");

                    } else {

                    // 길찾기 경로 즐겨찾기 업데이트 명령
                        FavoriteRouteAdapter
                                .getFavoriteStore(toggle.adapter)
                                .updateFavoriteYn(toggle.startStation, toggle.endStation, "Y", "");

                    }

                    FavoriteRouteAdapter.FavoriteListener listener = FavoriteRouteAdapter.getListener(toggle.adapter);
                    listener.onFavoriteAdd(toggle.stationName, toggle.startStation, toggle.endStation, toggle.area);
                }
                break;
        }
    }
}
