/*
 * Handles a tap on a favorites row's heart icon. It builds a confirmation message from the row
 * values captured when the row was rendered and opens the adapter's shared dialog. Station rows
 * get both a register-or-remove title and a message, while route rows get only a message. After
 * the dialog is shown, a new FavoriteDialogListener bound to this listener is installed to act on
 * the user's answer.
 */
package app.adapter;

import android.view.View;

import app.helper.RouteUtils;
import app.helper.StationUtils;
import app.transit.RouteLabels;

public class FavoriteToggleListener implements View.OnClickListener {
    public final FavoriteRouteAdapter adapter;

    public final String startStation;
    public final String endStation;
    public final String favoriteYn;
    public final String stationName;
    public final String[] lineCodes;
    public final String area;

    FavoriteToggleListener(FavoriteRouteAdapter adapter, String startStation, String endStation,
                           String favoriteYn, String station_name, String[] lineCodes,
                           String area) {
        this.adapter = adapter;
        this.startStation = startStation;
        this.endStation = endStation;
        this.favoriteYn = favoriteYn;
        this.stationName = station_name;
        this.lineCodes = lineCodes;
        this.area = area;
    }

    @Override
    public void onClick(View v) {
        // 즐겨찾기 테이블에 팝업 메시지 정의
        String title = "";
        String msg = "";
        boolean isShow = false;

        // This is the same test the adapter used when drawing the row, so the message matches the
        // row type that was shown.
        if (RouteUtils.isSubwayRoute(this.startStation, this.endStation)) {
                if (!"Y".equals(this.favoriteYn)) {
                    title = "즐겨찾기 등록";
                    msg = StationUtils.stripSeoulSuffix(this.stationName)+"역을\n등록하시겠습니까?";
                    isShow = true;
                    // isShow ends true only if fallbackCode is "CA" and some code is an alarm-served
                    // line. Each non-matching code resets it to false. With no codes the loop
                    // never runs and isShow stays true.
                    String defaultAreaName = RouteLabels.fallbackCode;
                    for(int i=0; i < this.lineCodes.length; i++) {
                        if(defaultAreaName.equals("CA") && RouteUtils.isRouteAvailable(this.lineCodes[i])) {
                            isShow = true;
                            break;
                        } else {
                            isShow = false;
                        }
                    }
                } else {
                    // Removal leaves isShow false, so the dialog is always opened with false here.
                    title = "즐겨찾기 제거";
                    msg = StationUtils.stripSeoulSuffix(this.stationName)+"역을\n제거하시겠습니까?";
                }
        } else {
            // Route rows keep an empty title and isShow false; the message names both stations,
            // each passed through stripSeoulSuffix.
            if ("Y".equals(this.favoriteYn)) {
                msg = StationUtils.stripSeoulSuffix(this.startStation)+"역 -> "+StationUtils.stripSeoulSuffix(this.endStation)+"역 \n 경로정보를 제거하시겠습니까?";
            } else {
                msg = StationUtils.stripSeoulSuffix(this.startStation)+"역 -> "+StationUtils.stripSeoulSuffix(this.endStation)+"역 \n 경로정보를 등록하시겠습니까?";
            }

        }

            FavoriteRouteAdapter.getDialogHelper(this.adapter).showConfirmDialog(title, msg, isShow);
            // The shared dialog's result listener is replaced on each click, so the answer goes to
            // the most recently tapped row.
            FavoriteRouteAdapter.getDialogHelper(this.adapter).setResultListener(new FavoriteDialogListener(this));
    }
}
