/*
 * Reports the outcome of a station favorite update started by FavoriteDialogListener. On success
 * it calls the adapter's FavoriteListener with empty start and end stations, which marks a station
 * rather than a route; on failure it shows a network alert through the adapter's dialog.
 */
package app.adapter;

import app.favorites.FavoriteManager;

public class FavoriteSaveHandler implements FavoriteManager.StatusListener {
    private final FavoriteDialogListener dialog;

    FavoriteSaveHandler(FavoriteDialogListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(boolean isSucc, String key) {
        if (isSucc) {
            FavoriteRouteAdapter.FavoriteListener listener = FavoriteRouteAdapter.getListener(dialog.toggle.adapter);
            listener.onFavoriteAdd(dialog.toggle.stationName, "", "", dialog.toggle.area);
        } else if (!isSucc) {
            FavoriteRouteAdapter.getDialogHelper(dialog.toggle.adapter)
                    .showAlert("알림","서버와의 통신이 좋지 않습니다\n 잠시 후 다시 시도해주세요.", 1);
        }
    }
}
