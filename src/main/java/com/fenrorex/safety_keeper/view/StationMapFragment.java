/*
 * Shows a map for a subway station or for the device location, chosen by an integer mode. Callers
 * set the mode, and the station or location it needs, before the view is created. onCreateView and
 * onViewCreated make sure the map SDK is initialised and start the MapView; once the map is ready,
 * the mode decides whether the camera moves, a marker is added, or the ready listener is told. The
 * host forwards pause and resume through pauseMap and resumeMap.
 */
package com.fenrorex.safety_keeper.view;

import app.model.SubwayStation;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kakao.vectormap.KakaoMap;
import com.kakao.vectormap.KakaoMapReadyCallback;
import com.kakao.vectormap.KakaoMapSdk;
import com.kakao.vectormap.LatLng;
import com.kakao.vectormap.MapLifeCycleCallback;
import com.kakao.vectormap.MapView;
import com.kakao.vectormap.camera.CameraAnimation;
import com.kakao.vectormap.camera.CameraUpdate;
import com.kakao.vectormap.camera.CameraUpdateFactory;
import com.kakao.vectormap.label.LabelOptions;
import com.kakao.vectormap.label.LabelStyle;
import com.kakao.vectormap.label.LabelStyles;
import com.kakao.vectormap.label.LabelTextBuilder;
import com.fenrorex.safety_keeper.R;

import utils.CSLog;

public class StationMapFragment extends Fragment {


    /**
     * Only called in mode 2, after the camera has been moved to the station.
     */
    public MapReadyListener readyListener;



    public MapView mapView;
    public final String tag = this.getClass().getSimpleName();


    public void setStation(SubwayStation station) {
        this.station = station;
    }

    /**
     * Read inside onMapReady, so it must be set before the map becomes ready; null makes
     * moveCameraToStation log a warning and return.
     */
    public SubwayStation station = null;


    // 클릭한 엘리먼트 모드
    public int mode = -1;


    public interface MapReadyListener {
        public void onMapReady(KakaoMap _map);
    }




    public void setLocation(Location loc) {
        location = loc;


    }

    /**
     * Must be non-null before the map becomes ready in mode 1, which reads its latitude and
     * longitude without a check.
     */
    public Location location;




    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mapLayout = null;


        mapLayout = inflater.inflate(R.layout.fragment_map, null);


        // Initialisation is skipped once the SDK reports it is ready, so later fragments reuse it.
        if (KakaoMapSdk.isInitialized() == false) {
            mapView = mapLayout.findViewById(R.id.map_view);
            KakaoMapSdk.init(mapView.getContext(), "YOUR_KAKAO_APP_KEY");
        }


        return inflater.inflate(R.layout.fragment_map, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        super.onViewCreated(view, savedInstanceState);


        mapView = view.findViewById(R.id.map_view);


        try {

            if (KakaoMapSdk.isInitialized() == false) {
                KakaoMapSdk.init(mapView.getContext(), "YOUR_KAKAO_APP_KEY");
            }




            // Map setup is asynchronous: the first callback reports lifecycle errors, the second
            // runs once the map is ready to draw.
            mapView.start(new MapLifeCycleCallback() {
                @Override
                public void onMapDestroy() {
                }


                @Override
                public void onMapError(Exception error) {
                    error.printStackTrace();
                }
            },

                    new KakaoMapReadyCallback() {
                        @Override
                        public void onMapReady(KakaoMap this_map) {

                            // Mode -1 (the default) leaves the map as is; 0 jumps to the station
                            // without animation; 1 places a "현재위치" marker at location and animates
                            // there; 2 animates to the station and then hands the map to
                            // readyListener.
                            switch (mode) {

                                case -1:

                                    break;
                                case 0:
                                    moveCameraToStation(this_map, station, false);


                                    break;

                                case 1:

                                    // The same marker image is styled for zoom levels 8, 11 and
                                    // 15; only the zoom-15 style sets a text style (32, black, 1,
                                    // gray).
                                    LabelStyles styles = LabelStyles.from("myLocation",
                                            LabelStyle.from(R.drawable.marker).setZoomLevel(8),
                                            LabelStyle.from(R.drawable.marker).setZoomLevel(11),
                                            LabelStyle.from(R.drawable.marker).setZoomLevel(15).setTextStyles(32, Color.BLACK, 1, Color.GRAY));

                                    LabelOptions options = LabelOptions.from(LatLng.from(location.getLatitude(), location.getLongitude()))
                                            .setStyles(styles)
                                            .setTexts(new LabelTextBuilder().setTexts("현재위치"));
                                    options.labelId = "1"; // 라벨 ID 지정
                                    this_map.getLabelManager().getLayer().addLabel(options);

                                    moveCameraToLocation(this_map, location, true);

                                    break;

                                case 2:
                                    moveCameraToStation(this_map, station, true);

                                    if (readyListener != null) {
                                        readyListener.onMapReady(this_map);

                                    }


                                    break;


                            }

                        }

                        @Override
                        public int getZoomLevel() {
                            // The map opens at zoom level 16 before any camera move made by the
                            // modes above.
                            return 16;
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public final void moveCameraToLocation(KakaoMap kakaoMap, Location currentLocation, boolean animation) {
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newCenterPosition(LatLng.from(currentLocation.getLatitude(), currentLocation.getLongitude()));

        // Animated moves take 500 ms.
        if (animation) kakaoMap.moveCamera(cameraUpdate, CameraAnimation.from(500, true, true));
        else kakaoMap.moveCamera(cameraUpdate);
    }

    public final void moveCameraToStation(KakaoMap kakaoMap, SubwayStation activeStation, boolean animation) {
        // Both arrays must be present; a station missing either is not moved to.
        if (activeStation == null || activeStation.getEnglishNames() == null || activeStation.getChineseNames() == null) {
            CSLog.w(tag, "Station data is incomplete");
            return;
        }

        // The two arrays are read as parallel latitude and longitude lists. With a single entry
        // index 0 is used, otherwise the station's own index; for example, length 3 with
        // getIndex() 2 reads element 2 of each.
        int index = activeStation.getEnglishNames().length == 1 ? 0 : activeStation.getIndex();
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCenterPosition(LatLng.from(
                    Double.parseDouble(activeStation.getEnglishNames()[index]),
                    Double.parseDouble(activeStation.getChineseNames()[index])));

            if (animation) {
                kakaoMap.moveCamera(cameraUpdate, CameraAnimation.from(500, true, true));
            } else {
                kakaoMap.moveCamera(cameraUpdate);
            }
        } catch (Exception e) {
            // A non-numeric entry or an index outside the array ends up here, leaving the camera
            // where it was.
            CSLog.e(tag, "Failed to move to station location");
        }
    }


    public void setReadyListener(MapReadyListener listener) {
        readyListener = listener;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }


    @Override
    public void onDestroyView() {
        // Ends the map's lifecycle before the view hierarchy goes away.
        mapView.finish();
        super.onDestroyView();
    }


    /**
     * Not tied to the fragment's own lifecycle; the host decides when the map pauses and resumes.
     */
    public void pauseMap() {
        mapView.pause();
    }

    public void resumeMap() {
        mapView.resume();
    }


}
