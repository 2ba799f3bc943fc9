/*
 * Deferred step posted by TrainListCallback: when run, it turns on the fragment's message display,
 * updates its schedule for the station, then gives it the activity's train list and train data.
 */
package com.fenrorex.safety_keeper.view;

import app.model.SubwayStation;

public class RefreshTrainRunnable implements Runnable {
    public final TrainListCallback callback;
    public final SubwayStation station;

    public RefreshTrainRunnable(TrainListCallback callback, SubwayStation station) {
        this.callback = callback;
        this.station = station;
    }

    @Override
    public void run() {
        this.callback.fragment.setShowMessage(true);
        this.callback.fragment.updateSchedule(this.station);
        this.callback.fragment.showTtcList(MyLoactionActivity.getTrainInfoList(this.callback.activity), MyLoactionActivity.getTrainData(this.callback.activity));
    }
}
