/*
 * Receives the API reply for a train found by beacon scan. On success it hands the reply and the
 * map, which includes the beacon battery, to TrainDataUiTask on the UI thread. On error it only
 * dismisses the activity's dialog helper.
 */
package com.fenrorex.safety_keeper.view;

import app.download.SubwayApi;

import java.util.LinkedHashMap;

public class TrainDataCallback implements SubwayApi.ResultListener {
    public final TrainSearchCallback outer;
    public final LinkedHashMap map;

    public TrainDataCallback(TrainSearchCallback outer, LinkedHashMap map) {
        this.outer = outer;
        this.map = map;
    }

    @Override
    public void onSuccess(int id, int status, Object data) {
        // The reply is posted to the main thread because TrainDataUiTask shows dialogs and updates
        // the activity.
        outer.activity.runOnUiThread(new TrainDataUiTask(this, data));
    }

    @Override
    public void onError(int i, String s) {
        try {
            // The helper is checked for null before dismiss, and any exception is printed; the
            // failed request is not retried.
            if (ComplainReportActivity.getDialogHelper(outer.activity) != null) {
                ComplainReportActivity.getDialogHelper(outer.activity).dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
