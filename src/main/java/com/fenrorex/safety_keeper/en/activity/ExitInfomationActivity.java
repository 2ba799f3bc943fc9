/*
 * Lists a station's exits and shows them on a Google map. The exit data and the station's
 * coordinates and name come from the launching intent. The map arrives asynchronously in
 * onMapReady, which first marks the station itself. Tapping an exit moves the single marker to
 * that exit, and for bookmarked stations a row can also open an inner route through
 * RouteApiClient. map stays null until onMapReady, so exit taps before then are ignored.
 */
package com.fenrorex.safety_keeper.en.activity;

import app.train.model.StationExit;
import app.train.model.StationInfo;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import com.fenrorex.safety_keeper.en.component.BaseActivity;

import app.ui.adapter.ExitListAdapter;

import app.route.RouteApiClient;

import app.resources.IdRes;
import app.resources.LayoutRes;

import java.util.ArrayList;
import java.util.Locale;

import utils.CSLog;

public class ExitInfomationActivity extends BaseActivity implements OnMapReadyCallback {
    private final String logTag = this.getClass().getSimpleName();
    private ListView exitListView;
    private ArrayList exitList;
    private GoogleMap map;
    /**
     * Station coordinates read from string extras; gpsX is used as latitude and gpsY as longitude
     * in placeMarker.
     */
    private double gpsX,gpsY;
    private String stationName = "";
    public ExitInfomationActivity() {
        super(LayoutRes.activity_exit_infomation);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Forces English resources before any text is set, whatever the device locale is.
        setLocale("en");
        setTitleText("Exit informations");

        exitList = getIntent().getParcelableArrayListExtra("arrExit");
        // parseDouble throws NullPointerException for a missing extra and NumberFormatException
        // for non-numeric text, so both coordinate extras are required.
        gpsX = Double.parseDouble(getIntent().getStringExtra("gpsX"));
        gpsY = Double.parseDouble(getIntent().getStringExtra("gpsY"));
        stationName = getIntent().getStringExtra("stationName");
        ExitListAdapter exitAdapter = new ExitListAdapter(this,exitList);
        final String stationCode = getIntent().getStringExtra("stationCode");
        // The inner route option is enabled only for a bookmarked station code.
        if(StationInfo.isBookmarked(stationCode)){
            exitAdapter.setInnerRouteEnabled(true);
        }else{
            exitAdapter.setInnerRouteEnabled(false);
        }
        exitAdapter.setListener(new ExitListAdapter.OnExitClickListener() {
            @Override
            public void onExitClick(StationExit exit) {
                CSLog.i(logTag, "row:: " + exit.exitInfo);
                if (map == null) {
                    return;
                }
                // The marker title is No followed by the exit number, so exit 3 gives No3.
                placeMarker("No" + exit.exitNo, exit.gpsLat, exit.gpsLng);
            }

            @Override
            public void onInnerRouteClick(StationExit exit) {
                new RouteApiClient().openExitRoute(ExitInfomationActivity.this,stationCode,exit);
            }
        });
        exitListView = (ListView) findViewById(IdRes.lv_exit);
        exitListView.setAdapter(exitAdapter);


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(IdRes.map);
        // getMapAsync hands the map to onMapReady later; the cast requires the IdRes.map fragment
        // in the layout to be a SupportMapFragment.
        mapFragment.getMapAsync(this);
    }

    private void placeMarker(String exitNo, double lat, double lng) {
        LatLng pointLatLng = new LatLng(lat, lng);
        MarkerOptions options = new MarkerOptions();
        options.position(pointLatLng);
        options.title(exitNo);

        // Clearing first keeps one marker on the map at a time, and the camera centres on it at
        // zoom 17.
        map.clear();
        map.addMarker(options);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pointLatLng, 17));

    }
    @Override

    public void release() {

    }

    @Override
    public void afterResume() {

    }


    @Override
    public void onClick(View v) {

    }
    /**
     * 로케일 설정
     */
    private void setLocale(String lang)
    {
        // Sets the locale on the Resources configuration and applies it; the layout direction
        // follows the locale, left-to-right for en.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        conf.setLayoutDirection(myLocale);
        res.updateConfiguration(conf, dm);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // The station name becomes the first marker, and later exit taps replace it.
        placeMarker(stationName, gpsX, gpsY);
    }
}
