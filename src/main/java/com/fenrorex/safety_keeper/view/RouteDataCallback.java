/*
 * Receives the API reply for a train the user chose by hand in TrainSelectHandler. On success it
 * hands the reply and the stored train map to RouteDataUiTask on the UI thread. On error it only
 * dismisses the activity's dialog helper.
 */
package com.fenrorex.safety_keeper.view;

import java.util.LinkedHashMap;

import app.download.SubwayApi;

public class RouteDataCallback implements SubwayApi.ResultListener {
    public final TrainSelectHandler outer;
    public final LinkedHashMap map;

    public RouteDataCallback(TrainSelectHandler outer, LinkedHashMap map) {
        this.outer = outer;
        this.map = map;
    }

    @Override
    public void onSuccess(int id, int status, Object data) {
        // Posting through runOnUiThread keeps RouteDataUiTask's dialog work on the main thread,
        // whichever thread reports success.
        outer.outer.outer.activity.runOnUiThread(new RouteDataUiTask(this, data));
    }

    @Override
    public void onError(int i, String s) {
        try {
            // An error only closes the helper's dialog; no message or retry follows, and a failure
            // in dismiss is caught and printed.
            if (ComplainReportActivity.getDialogHelper(outer.outer.outer.activity) != null) {
                ComplainReportActivity.getDialogHelper(outer.outer.outer.activity).dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
