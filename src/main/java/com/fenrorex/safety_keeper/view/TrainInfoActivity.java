/*
 * Resolves one station from Intent extras and shows it in a StationInfoFragment placed in this
 * activity's container. Without a "node" extra, the station is looked up by "stationName" through
 * SubwayDao. Otherwise it is looked up by code in the line data for RouteLabels.fallbackCode.
 * Adjacent stations are then linked from that same line data, and the optional "lineCd" extra
 * chooses which of the station's codes is active.
 */
package com.fenrorex.safety_keeper.view;

import app.base.BaseActivity;
import app.favorites.SubwayDao;
import app.helper.StationUtils;
import app.model.SubwayStation;
import app.transit.RouteLabels;
import app.ui.StationInfoFragment;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

import utils.CSLog;

public class TrainInfoActivity extends BaseActivity {
    public SubwayDao lineInfoLoader;
    public final String tag = getClass().getSimpleName();
    public FrameLayout container;

    @Override
    public void loadData() {
    }

    public TrainInfoActivity() {
        super(R.layout.activity_stationinfo_fragment);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {
        SubwayStation arrivalStation;
        lineInfoLoader = new SubwayDao(this);
        container = (FrameLayout) findViewById(R.id.container);

        String stationName = getIntent().getStringExtra("stationName");
        String lineCd = getIntent().getStringExtra("lineCd");
        String selectedStationCode = getIntent().getStringExtra("node");

        ArrayList stationLineData = StationUtils.getLinesForRegion(RouteLabels.fallbackCode);

        if (selectedStationCode == null) {
            arrivalStation = lineInfoLoader.getStationByName(stationName);
        } else {
            arrivalStation = StationUtils.findStation(stationLineData, 1, selectedStationCode);
        }

        if (arrivalStation != null) {
            // Adjacent stations are linked from the fallback-region data even when the station
            // came from the name lookup.
            StationUtils.linkAdjacentStations(stationLineData, arrivalStation);
            if (lineCd != null) {
                // Selects the position of lineCd among the station's codes. Without lineCd, the
                // station keeps its own index.
                arrivalStation.setIndex(arrivalStation.indexOfCode(lineCd));
            }

            StationInfoFragment infoFragment = new StationInfoFragment();
            infoFragment.setEmbeddedStation(true, arrivalStation);
            // Because of addToBackStack, the first back press pops the fragment and leaves the
            // container empty; a later back press leaves the activity.
            getSupportFragmentManager().beginTransaction().replace(container.getId(), infoFragment).addToBackStack(null).commit();
        } else {
            // Nothing is placed in the container when no station is found.
            CSLog.e(tag, "stationLineData is null. Cannot proceed.");
        }


    }

    @Override
    public void releaseResources() {

    }
}
