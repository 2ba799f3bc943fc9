/*
 * Displays a HandicapRouteFragment for the station named in the intent, found among the lines of
 * region "CA". The intent's "isActivity" flag decides whether the fragment shows its detail
 * button.
 */
package com.fenrorex.safety_keeper.view;

import app.base.BaseActivity;
import app.helper.StationUtils;
import app.model.SubwayStation;
import app.ui.HandicapRouteFragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.fenrorex.safety_keeper.R;

public class FaultInfoActivity extends BaseActivity {
    public final String className = this.getClass().getSimpleName();

    public FrameLayout container = null;

    public FaultInfoActivity(){
        super(R.layout.activity_fault_info);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {
        container = (FrameLayout) findViewById(R.id.fault_container);

        Intent intent = getIntent();
        String stationName = intent.getStringExtra("stationName");
        boolean isActivity = intent.getBooleanExtra("isActivity", false);
        SubwayStation stationVO = StationUtils.findStation(StationUtils.getLinesForRegion("CA"),0, stationName);
        HandicapRouteFragment fragment = new HandicapRouteFragment();
        fragment.setShowDetailButton(isActivity);
        fragment.setRouteInfo(stationVO);
        // Replaces whatever the container holds; because of addToBackStack, the first Back press
        // pops this fragment and leaves an empty container before the activity closes.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(container.getId(),fragment)
                .addToBackStack(null)
                .commit();

    }

    @Override
    public void loadData() {

    }

    @Override
    public void releaseResources() {

    }
}
