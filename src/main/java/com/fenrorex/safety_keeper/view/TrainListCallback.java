/*
 * Handles the train-list reply requested by MyLoactionActivity.requestTrainInfo, updating the
 * activity through its static accessors. A reply without "ttcVOList" shows the server's
 * "invalidMsg" on the fragment; otherwise every entry becomes a TrainInfo in a fresh list, and an
 * entry whose trainP matches the activity's train updates trainData and the station code. It then
 * shows that station's info, adds the fragment and schedules RefreshTrainRunnable to fill it.
 * Every outcome dismisses the loading dialog.
 */
package com.fenrorex.safety_keeper.view;

import app.download.SubwayApi;
import app.helper.StationUtils;
import app.model.SubwayStation;
import app.model.TrainInfo;
import app.transit.RouteLabels;
import app.ui.RealtimeTrainFragment;

import android.os.Handler;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainListCallback implements SubwayApi.ResultListener {
    public final MyLoactionActivity activity;
    public final RealtimeTrainFragment fragment;

    public TrainListCallback(MyLoactionActivity activity, RealtimeTrainFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int requestCode, int reqId, Object data) {
        try {
            JSONObject response = (JSONObject) data;
            // A null or missing list ends here with the fallback message; the fragment is not
            // added to the screen.
            if (response.isNull("ttcVOList")) {
                this.fragment.setFallbackMessage(true, (String) response.get("invalidMsg"));
            } else {
                JSONArray ttcList = response.getJSONArray("ttcVOList");
                // A new list replaces the previous one on every reply, so entries never pile up
                // across requests.
                MyLoactionActivity.setTrainInfoList(this.activity, new ArrayList<>());
                int index = 0;
                while (index < ttcList.length()) {
                    JSONObject item = (JSONObject) ttcList.get(index);
                    TrainInfo trainInfo = new TrainInfo();
                    // The entry matching this train also updates the activity's train data
                    if (item.getString("trainP").equals(StationUtils.formatNumber("0000", MyLoactionActivity.getTrainData(this.activity).getTrainP()))) {
                        MyLoactionActivity.setStationCode(this.activity, item.getString("startStnCd"));
                        MyLoactionActivity.getTrainData(this.activity).setLine(item.getString("line"));
                        MyLoactionActivity.getTrainData(this.activity).setTrainY(item.getString("trainY"));
                        MyLoactionActivity.getTrainData(this.activity).setTrainP(item.getString("trainP"));
                        // A parseInt failure on frontGbn, sts or dir falls to the catch below,
                        // which still shows the map and dismisses the dialog.
                        MyLoactionActivity.getTrainData(this.activity).setFrontGbn(Integer.parseInt(item.getString("frontGbn")));
                        MyLoactionActivity.getTrainData(this.activity).setStartStnCd(item.getString("startStnCd"));
                        MyLoactionActivity.getTrainData(this.activity).setStartStnNm(item.getString("startStnNm"));
                        MyLoactionActivity.getTrainData(this.activity).setEndStnCd(item.getString("endStnCd"));
                        MyLoactionActivity.getTrainData(this.activity).setEndStnNm(item.getString("endStnNm"));
                        MyLoactionActivity.getTrainData(this.activity).setStatus(Integer.parseInt(item.getString("sts")));
                        MyLoactionActivity.getTrainData(this.activity).setDirection(Integer.parseInt(item.getString("dir")));
                        MyLoactionActivity.showMapFragmentFor(this.activity, false);
                    }
                    // Every entry, matching or not, is copied field by field into a TrainInfo
                    // under the setter names as they stand; absent "confusion" and "confusions"
                    // values become null.
                    trainInfo.setLineCode(item.getString("line"));
                    trainInfo.setTrainNo(item.getString("trainY"));
                    trainInfo.setTimeCode(item.getString("trainP"));
                    trainInfo.setDirection(item.getString("startStnCd"));
                    trainInfo.setStartStation(item.getString("startStnNm"));
                    trainInfo.setArrivalTime(item.getString("endStnCd"));
                    trainInfo.setEndStation(item.getString("endStnNm"));
                    trainInfo.setStatus(Integer.parseInt(item.getString("sts")));
                    trainInfo.setDelay(Integer.parseInt(item.getString("dir")));
                    trainInfo.setDstStation(item.getString("dstStnNm"));
                    trainInfo.setTrainType(item.isNull("confusion") ? null : item.getString("confusion"));
                    trainInfo.setStopList(item.isNull("confusions") ? null : item.getJSONArray("confusions"));
                    MyLoactionActivity.getTrainInfoList(this.activity).add(trainInfo);
                    index++;
                }
                // The station is found by the stored start station code, searching region "CA"
                // lines with lookup type 2, and linked to its neighbours before showStationInfoFor
                // reads them.
                SubwayStation stationByStationCode = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, MyLoactionActivity.getStationCode(this.activity));
                StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.mapRegionCode), stationByStationCode);
                MyLoactionActivity.showStationInfoFor(this.activity, stationByStationCode);
                FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(MyLoactionActivity.getTrainFragmentContainer(this.activity).getId(), this.fragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                // The transaction commits asynchronously, so RefreshTrainRunnable fills the
                // fragment 300 ms later rather than at once; the Handler posts to the Looper of
                // the thread running this callback.
                new Handler().postDelayed(new RefreshTrainRunnable(this, stationByStationCode), 300L);
            }
            MyLoactionActivity.getLoadingDialog(this.activity).dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            MyLoactionActivity.showMapFragmentFor(this.activity, false);
            MyLoactionActivity.getLoadingDialog(this.activity).dismiss();
        }
    }

    @Override
    public void onError(int requestCode, String errMsg) {
        MyLoactionActivity.getLoadingDialog(this.activity).dismiss();
        this.fragment.setFallbackMessage(true, errMsg);
        MyLoactionActivity.showMapFragmentFor(this.activity, true);
    }
}
