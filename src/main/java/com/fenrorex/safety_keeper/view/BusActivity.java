/*
 * Shows a subway station from the "CA" region lines on an embedded map, lists the bus stops near
 * it, and lets the user jump to neighboring stations. initScreen looks the station up by the
 * "stationName" extra and installs StationMapFragment. When the map reports ready, showStationInfo
 * fills in the names and calls loadBusStops, whose callback posts to the main thread to replace
 * the stop list, the map labels and the adapter rows. Tapping a row centers the camera on that
 * stop, and tapping a map POI centers on it and selects the matching row. A row's button opens
 * that stop's arrival page. kakaoMap is null until the fragment reports ready.
 */
package com.fenrorex.safety_keeper.view;

import app.model.GeoPoint;
import app.model.SubwayStation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.kakao.vectormap.KakaoMap;
import com.kakao.vectormap.LatLng;
import com.kakao.vectormap.camera.CameraAnimation;
import com.kakao.vectormap.camera.CameraUpdate;
import com.kakao.vectormap.camera.CameraUpdateFactory;
import com.kakao.vectormap.label.Label;
import com.kakao.vectormap.label.LabelLayer;
import com.kakao.vectormap.label.LabelOptions;
import com.kakao.vectormap.label.LabelStyle;
import com.kakao.vectormap.label.LabelStyles;
import com.kakao.vectormap.label.LabelTextBuilder;
import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.CustomWebView;

import app.adapter.SelectableItemAdapter;
import app.base.BaseActivity;
import app.download.SubwayApi;
import app.favorites.SubwayDao;
import app.helper.LineButtonFactory;
import app.helper.StationUtils;
import app.transit.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class BusActivity extends BaseActivity implements ListView.OnItemClickListener, SelectableItemAdapter.ItemActionListener, View.OnClickListener {
    public final String tag = this.getClass().getSimpleName();

    public String stationName = ""; // 역이름
    public TextView stationNameView = null;    // 역이름 텍스트뷰
    public TextView firstRouteView = null;        // 첫번째 역 텍스트뷰
    public TextView secondRouteView = null;        // 두번째 역 텍스트뷰
    public ListView listView;

    public StationMapFragment mapFragment;
    public SubwayDao helper = null;
    public LoadingDialog loadingDialog = null;
    public SelectableItemAdapter adapter;
    /**
     * Holds GeoPoint items and stays null until the first stop response arrives. The adapter
     * receives this same list object, so row positions index into it directly.
     */
    public ArrayList stations = null;// 검색한 버스정류장의 정보를 담고있다.

    public ImageView firstIconView = null;// 호선 이미지 1
    public ImageView secondIconView = null;    // 호선 이미지 2

    public KakaoMap kakaoMap;
    public SubwayStation stationInfo;
    public SubwayStation firstRouteInfo;
    public SubwayStation secondRouteInfo;

    public BusActivity() {
        super(R.layout.activity_kakao_bus);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {
        stationNameView = (TextView) findViewById(R.id.tv_stationName);
        firstRouteView = (TextView) findViewById(R.id.tv_BtnChange1);
        firstRouteView.setOnClickListener(this);
        secondRouteView = (TextView) findViewById(R.id.tv_BtnChange2);
        secondRouteView.setOnClickListener(this);
        firstIconView = (ImageView) findViewById(R.id.im_function_line_1);
        secondIconView = (ImageView) findViewById(R.id.im_function_line_2);

        listView = (ListView) findViewById(R.id.lv_at_kakaoMap);
        listView.setOnItemClickListener(this);
        // The list stays disabled until a non-empty stop response enables it, so early taps cannot
        // index into a null stations list.
        listView.setEnabled(false);
        helper = new SubwayDao(this);
        // 로딩창 표시
        loadingDialog = new LoadingDialog(this);
        // Dismissed on both the success and the error paths of loadBusStops.
        loadingDialog.showProgress("목록 조회중입니다.", true);
        adapter = new SelectableItemAdapter(this, this);


        Intent intent = getIntent();
        stationName = intent.getStringExtra("stationName");
        stationInfo = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 0, stationName);
        // mapFragment 추가
        mapFragment = new StationMapFragment();
        mapFragment.setStation(stationInfo);
        mapFragment.setMode(2); // 지도 표시 모드
        mapFragment.setReadyListener(new StationMapFragment.MapReadyListener() {

            @Override
            public void onMapReady(KakaoMap map) {
                kakaoMap = map;
                // Makes map POIs clickable so onPoiClicked below fires for taps on them.
                kakaoMap.setPoiClickable(true);

                kakaoMap.setOnLabelClickListener(new KakaoMap.OnLabelClickListener() {

                    @Override
                    public boolean onLabelClicked(KakaoMap kakaoMap, LabelLayer layer, Label label) {
                        CSLog.dd(tag, "onLabelClicked: " + label.getLabelId());
                        return false;
                    }
                });

                kakaoMap.setOnPoiClickListener(new KakaoMap.OnPoiClickListener() {

                    @Override
                    public void onPoiClicked(KakaoMap kakaoMap, LatLng latLng, String layerId, String poiId) {
                        CSLog.dd(tag, "onPoiClicked: " + latLng + " , " + layerId + " , " + poiId);
                        // 선택한 위치로 카메라 이동
                        moveCameraTo(latLng);
                        // 리스트에서 해당 정류장 찾기
                        int index = indexOfStation(poiId);
                        listView.setSelection(index);
                        slideListPanel("up");
                    }
                });

                // The first station display and the first stop request wait for the map, so
                // addBusLabels and the camera calls find kakaoMap already set.
                showStationInfo(stationInfo);
            }
        });
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.kakao_map_view_2, mapFragment);
        // Committing the transaction schedules the fragment; the map becomes available only later,
        // through onMapReady.
        fm.commit();
    }

    @Override
    public void releaseResources() {
        // 지도 캐쉬 해제
        if (kakaoMap != null) {
            kakaoMap.clearAllCache();
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onItemAction(int action, Object item) {
        // action is the id of the view that was pressed in a row, and item carries that row's
        // position.
        switch (action) {
            case R.id.deleteButton:
                // The row's button (SelectableItemAdapter) reports its position. Items of any other type are ignored.
                if (item instanceof Integer) {
                    openBusArrival((Integer) item);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_BtnChange1:
                // The neighbor text views hold the display names set by showStationInfo, so
                // tapping one makes that neighbor the current station.
                stationName = firstRouteView.getText().toString();
                searchStation(stationName);
                break;
            case R.id.tv_BtnChange2:
                stationName = secondRouteView.getText().toString();
                searchStation(stationName);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes the stations list directly, because the adapter was handed that same
        // list.
        focusStation(position);
        listView.setSelection(position);
    }

    /**
     * 현재 역의 정보를 기반으로 방향 이미지 업데이트
     */
    public final void showDirectionImages() {
        LineButtonFactory lf = new LineButtonFactory(this);
        // The icons are colored from the station's code at its current index together with its
        // name.
        lf.colorLineIcons(firstIconView, secondIconView, stationInfo.getCodes()[stationInfo.getIndex()], stationInfo.getName());
    }

    /**
     * Picks the entry used for coordinates. A station with a single coordinate entry always uses
     * 0; otherwise getIndex() is used, so with two entries and getIndex() == 1 the second pair is
     * read.
     */
    public final int getCurrentRouteIndex() {
        if (stationInfo.getEnglishNames().length == 1){
            return 0;
        }
        return stationInfo.getIndex();
    }

    /**
     * 선택한 정류장이 리스트 중 몇번째에 있는 정류장인지
     */
    public final int indexOfStation(String code) {
        // Defaults to 0, so an unknown code maps to the first row; with duplicate codes, the first
        // match wins.
        int ret = 0;
        for (int i = 0; i < stations.size(); i++) {
            GeoPoint busStop = (GeoPoint) stations.get(i);
            if (busStop.getCode().equals(code)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    public final void searchStation(String stationName) {
        SubwayStation info = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 0, stationName);
        if (info == null) {
            Toast.makeText(this, "해당 역 정보를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
            stationInfo = info;
            showStationInfo(stationInfo);
            moveCameraToStation(stationInfo);
        }
    }

    /**
     * 카메라를 이동한다.
     */
    public final void moveCameraTo(LatLng coord) {
        // Centers on a fresh LatLng built from the same latitude and longitude, using a 300 ms
        // camera animation.
        CameraUpdate cu = CameraUpdateFactory.newCenterPosition(LatLng.from(coord.getLatitude(), coord.getLongitude()));
        kakaoMap.moveCamera(cu, CameraAnimation.from(300, true, true));
    }

    /**
     * 버스정류장을 포커싱한다.
     */
    public final void focusStation(int position) {
        GeoPoint cp = (GeoPoint) stations.get(position);
        // Passes the longitude getter first, the same argument order addBusLabels uses, so
        // focusing a row centers on the spot where that stop's label was drawn.
        moveCameraTo(LatLng.from(cp.getLongitude(), cp.getLatitude()));
    }

    /**
     * 하단 리스트를 애니메이션과 함께 슬라이드 시킨다.
     */
    public final void slideListPanel(final String direction) {
        Animation anim = null;
        if (direction.equals("up")) {
            // Slides in from 50 dp below its resting place; on a display with density 2.0, that
            // start offset is 100 px.
            anim = new TranslateAnimation(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()), 0);
            // Made visible before the animation starts so the slide-in can be seen.
            listView.setVisibility(View.VISIBLE);
            anim.setDuration(300);
        } else {
            anim = new TranslateAnimation(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The list is set to GONE only after the slide-down finishes, so the downward
                    // motion stays visible.
                    listView.setVisibility(View.GONE);
                }
            });
        }
        // Keeps the view at its end offset after the animation instead of snapping back.
        anim.setFillAfter(true);
        listView.startAnimation(anim);
    }

    /**
     * 카메라를 지하철역이 있는 중심으로 이동한다.
     */
    public final void moveCameraToStation(SubwayStation stationInfo) {
        // Uses the same index rule as getCurrentRouteIndex. The English-names entry is parsed as
        // the first LatLng argument and the Chinese-names entry as the second.
        int currentIndex = 0;
        if (stationInfo.getEnglishNames().length != 1){
            currentIndex = stationInfo.getIndex();
        }
        CameraUpdate cu = CameraUpdateFactory.newCenterPosition(LatLng.from(
                Double.parseDouble(stationInfo.getEnglishNames()[currentIndex]),
                Double.parseDouble(stationInfo.getChineseNames()[currentIndex])));
        kakaoMap.moveCamera(cu, CameraAnimation.from(500, true, true));
    }

    /**
     * 선택한 지하철역 주변의 버스정류장 정보 조회
     */
    public final void loadBusStops() {
        // The two name arrays are parsed as numbers and sent as the query position.
        double startX = Double.parseDouble(stationInfo.getEnglishNames()[getCurrentRouteIndex()]);
        double startY = Double.parseDouble(stationInfo.getChineseNames()[getCurrentRouteIndex()]);

        SubwayApi api = new SubwayApi();
        api.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(final int requestId, final int resultCode, final Object response) {
                // The cast assumes the API always delivers a JSONObject. All view and list changes
                // are posted to the main looper because the callback may arrive on another thread.
                JSONObject jsonObject = (JSONObject) response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The old list is kept just long enough to remove its labels after
                            // stations is replaced.
                            ArrayList previous = stations;
                            stations = new ArrayList<GeoPoint>();
                            removeBusLabels(previous);

                            // A missing or null resultList counts as no nearby stops. The adapter
                            // is not updated in that case, so its rows no longer match stations
                            // and the list takes no item clicks.
                            if (jsonObject.isNull("resultList")) {
                                listView.setEnabled(false);
                                loadingDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "주변 버스정류장이 없습니다.", Toast.LENGTH_SHORT).show();
                            } else {
                                JSONArray jsonArray = (JSONArray) jsonObject.get("resultList");

                                try {
                                    // A malformed entry stops the loop at the catch below, and
                                    // stops parsed before it are still shown.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = (JSONObject) jsonArray.get(i);
                                        CSLog.dd(tag, "[버스데이터] > " + obj);
                                        GeoPoint busStop = new GeoPoint(obj.getString("stationNm"), obj.getString("arsId"), obj.getString("gpsX"), obj.getString("gpsY"), obj.getString("arsId"));
                                        stations.add(busStop);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Labels are added to what is already on the layer. Labels of the
                                // earlier stop list were removed above.
                                addBusLabels(stationInfo, stations);

                                // The adapter receives the new list object itself, keeping row
                                // positions aligned with stations.
                                adapter.setItems(stations);
                                adapter.notifyDataSetInvalidated();
                                // The adapter is set again on every response, which resets the
                                // list's view of its rows.
                                listView.setAdapter(adapter);
                                listView.setEnabled(true);
                                // 진출입방향 이미지
                                showDirectionImages();
                                loadingDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(int requestId, String message) {
                // On failure, the dismissal and toast are the only steps taken; the current stop
                // list and labels are left unchanged.
                try {
                    CSLog.e(tag, "버스 : " + message);
                    loadingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "주변 버스정류장이 없습니다.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        api.requestStationsByPosition(startX, startY);
    }

    public final void showStationInfo(SubwayStation station) {
        // Links the station to its neighbors first, so the two findTransferStation lookups below
        // have adjacency data to read.
        StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion("CA"), station);

        String currentStation = station.getDisplayName();
        stationNameView.setText(currentStation);
        stationNameView.setContentDescription(currentStation);

        // Index 0 and index 1 select the two neighbors shown on the change buttons; when there is
        // no neighbor, that button's text is cleared.
        firstRouteInfo = StationUtils.findTransferStation(station, 0);// parameter index = 0
        if (firstRouteInfo != null) {
            firstRouteView.setText(firstRouteInfo.getDisplayName());
            firstRouteView.setContentDescription(firstRouteInfo.getDisplayName());
        } else {
            firstRouteView.setText("");
        }

        secondRouteInfo = StationUtils.findTransferStation(station, 1);// parameter index = 1
        if (secondRouteInfo != null) {
            secondRouteView.setText(secondRouteInfo.getDisplayName());
            secondRouteView.setContentDescription(secondRouteInfo.getDisplayName());
        } else {
            secondRouteView.setText("");
        }

        // 진출입방향 이미지
        showDirectionImages();
        // 해당역의 버스정류장 조회
        loadBusStops();
    }

    /**
     * 주어진 버스정류장 라벨 추가
     */
    public final void addBusLabels(SubwayStation station, ArrayList stations) {
        // Does nothing until the map is ready; the stops in the list are still kept.
        if (kakaoMap != null) {
            for (int i = 0; i < stations.size(); i++) {
                GeoPoint busStop = (GeoPoint) stations.get(i);
                // 카카오 지도의 좌표(latlng) 객체 생성
                LatLng userLatLng = LatLng.from(busStop.getLongitude(), busStop.getLatitude());

                // 카카오 지도형 라벨
                // 라벨 스타일을 지정한다. 하나의 레이블(레이블 그룹)은 여러개의 레이블 스타일로 구성하여 각 레이블 스타일에따라 표출을 달리할 수있습니다.
                LabelStyles styles = LabelStyles.from("bus", LabelStyle.from(R.drawable.bus).setZoomLevel(8),
                    LabelStyle.from(R.drawable.bus).setZoomLevel(11),
                    LabelStyle.from(R.drawable.bus).setZoomLevel(15).setTextStyles(24, Color.BLACK, 2, Color.WHITE));
                // 좌표에 텍스트 형태로 표출하는 옵션 객체를 생성한다.
                LabelOptions options = LabelOptions.from(LatLng.from(userLatLng.getLatitude(), userLatLng.getLongitude())).setStyles(styles);
                options.setTexts(new LabelTextBuilder().setTexts(new String[]{busStop.getName()}));
                // The stop code is used as the label id, which is the key removeBusLabels uses to
                // find and remove the label later.
                options.setLabelId(busStop.getCode());
                kakaoMap.getLabelManager().getLayer().addLabel(options);
            }
        }
    }

    private void removeBusLabels(ArrayList previous) {
        // There is nothing to remove before the map is ready or before the first list exists.
        if (kakaoMap == null || previous == null) {
            return;
        }
        LabelLayer layer = kakaoMap.getLabelManager().getLayer();
        for (Object o : previous) {
            // A code whose label cannot be found, for example one added while the map was not
            // ready, is skipped.
            Label label = layer.getLabel(((GeoPoint) o).getCode());
            if (label != null) {
                layer.remove(label);
            }
        }
    }

    /**
     * 위에 실시간버스 클릭시 해당 버스노선 웹에서 확인
     */
    public final void openBusArrival(int idx) {
        // 버스 도착 정보 표시
        GeoPoint cp = (GeoPoint) adapter.getItem(idx);

        Intent it = new Intent(this, CustomWebView.class);
        // The activity is launched with FLAG_ACTIVITY_NEW_TASK.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("category", "bus");
        // The stop code becomes the search parameter of the arrival page address.
        it.putExtra("url", "http://m.bus.go.kr/mBus/bus.bms?search=" + cp.getCode());
        startActivity(it);
        // The map here also centers on the chosen stop, so it is in view when the user returns.
        focusStation(idx);
        // Redraws the rows so their state matches the item that was just chosen.
        adapter.notifyDataSetChanged();
    }
}
