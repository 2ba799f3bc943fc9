/*
 * Shows the results of a route search in four tabs: fastest route, fewest transfers, last-train
 * times and the accessibility movement path, all read from AppState.configJson. initScreen finds
 * the views, wires the alarm-cancel button and the tab listener, loads the fastest route and sets
 * the arrival-alarm bar from AppState.pendingFlag. The fastest and fewest-transfer tabs go through
 * loadRoute, which stores the chosen route in routeJson; the other two tabs pass that stored route
 * on to their fragments. The accessibility tab turns handicappedJson into three parallel lists
 * ordered start, transfers, end, and hands them to RouteDetailFragment. loadData registers a local
 * broadcast receiver that shows or hides the alarm bar, and releaseResources unregisters it.
 */
package com.fenrorex.safety_keeper.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.data.HandicapFindDataVO;

import app.base.BaseActivity;
import app.helper.ArriveServiceUtil;
import app.helper.StationUtils;
import app.transit.AppState;
import app.transit.MessageDialog;
import app.ui.LastTimeFragment;
import app.ui.RouteDetailFragment;
import app.ui.RouteListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 경로 조회 결과 화면
 * 최단시간, 최소환승, 막차시간, 교통약자 이동경로
 */
public class FindRouteResultActivity extends BaseActivity {

    private final String logTag = getClass().getSimpleName();

    /**
     * Created once with the activity, so the same receiver object registered in loadData is the
     * one unregistered in releaseResources.
     */
    private RouteAlarmReceiver alarmReceiver = new RouteAlarmReceiver();

    private FrameLayout fragmentContainer = null;

    /**
     * Last route loaded by loadRoute: routeVO or tRouteVO. The last-train and accessibility tabs
     * reuse it, so they show data for whichever sort was loaded most recently, the fastest route
     * at start-up.
     */
    private JSONObject routeJson = null;
    /**
     * Read once in initScreen; stays null if configJson has no such object, and then the
     * accessibility tab builds nothing.
     */
    private JSONObject handicappedJson = null;
    private Button alarmCancelButton = null;
    private RelativeLayout routeResultLayout;
    private TextView statusText;

    //여러개의 경로와 해당역명, 역 전화번호
    private ArrayList<ArrayList<HandicapFindDataVO>> pathGroups = null;
    /**
     * Kept parallel to pathGroups: index i in all three lists refers to the same station.
     */
    private ArrayList<String> stationNames = null;
    private ArrayList<String> phoneNumbers = null;

    //출발역, 도착역 경로정보를 담을 리스트
    private ArrayList<HandicapFindDataVO> startPathItems;
    private ArrayList<HandicapFindDataVO> endPathItems;

    public FindRouteResultActivity() {
        super(R.layout.activity_route_result);
    }

    /**
     * 도착역 알림 안내바 보이기/안보이기
     */
    private void showAlarmState(boolean isActive) {
        // Needs the views found in initScreen; when active, the bar's text comes from
        // AppState.pendingUrl.
        if(isActive) {
            routeResultLayout.setVisibility(View.VISIBLE);
            statusText.setText(AppState.pendingUrl);
            alarmCancelButton.setBackgroundResource(R.drawable.bt_alarm_armed);
        } else {
            alarmCancelButton.setBackgroundResource(R.drawable.bt_alarm_not_armed);
            routeResultLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initScreen(Bundle bundle) {
        //경로정보 리스트 생성
        pathGroups = new ArrayList<>();
        stationNames = new ArrayList<>();
        phoneNumbers = new ArrayList<>();
        //출발, 도착역 데이터 생성
        startPathItems = new ArrayList<>();
        endPathItems = new ArrayList<>();

        fragmentContainer = (FrameLayout)findViewById(R.id.alarm_reg_route_detail_container);

        routeResultLayout = findViewById(R.id.route_result_layout);
        statusText = findViewById(R.id.address_text);

        alarmCancelButton = (Button)findViewById(R.id.route_alarm_stop_route_button);
        // Cancelling the alarm also closes this screen after the notification service is stopped.
        alarmCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Click handlers already run on the main thread, so runOnUiThread executes
                    // this block immediately.
                    FindRouteResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared first so that any later showAlarmState(AppState.pendingFlag)
                            // call reports the alarm as off.
                            AppState.pendingFlag = false;
                            showAlarmState(false);
                            ArriveServiceUtil.stopNotificationService(getApplicationContext());
                            showToastOnUiThread("도착역 알림이 해제되었습니다.");
                            finish();
                        }
                    });
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // A missing "handicappedVO" key throws here and is only printed, leaving
            // handicappedJson null.
            handicappedJson = AppState.configJson.getJSONObject("handicappedVO");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tabs are added in the order that matches the switch positions 0 to 3 below. Adding the
        // first tab selects it, but the listener is attached afterwards, so no event fires;
        // loadRoute(0) at the end shows that tab's content instead.
        TabLayout tabLayout = (TabLayout)findViewById(R.id.route_tabs);
        tabLayout.addTab(tabLayout.newTab().setText("최단시간"));
        tabLayout.addTab(tabLayout.newTab().setText("최소환승"));
        tabLayout.addTab(tabLayout.newTab().setText("막차시간간"));
        tabLayout.addTab(tabLayout.newTab().setText("교통약자\n이동경로"));
        //탭 클릭 이벤트 정의
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Re-tapping the current tab rebuilds its fragment and pushes another back-stack
                // entry.
                onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        loadRoute(0);
                        break;
                    case 1:
                        loadRoute(1);
                        break;
                    case 2:   //막차시간간
                        LastTimeFragment lastFragment = new LastTimeFragment();
                        lastFragment.setRouteData(routeJson);
                        // Each tab change replaces the container's fragment and adds a back-stack
                        // entry, so Back steps through earlier tab contents before leaving the
                        // activity.
                        FindRouteResultActivity.this.getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), lastFragment).addToBackStack(null).commit();
                        break;
                    case 3:   //교통약자 이동경로
                        try{
                            //출발,도착역 초기화
                            startPathItems=new ArrayList<>();
                            endPathItems=new ArrayList<>();
                            //경로정보 초기화
                            pathGroups=new ArrayList<>();
                            stationNames=new ArrayList<>();
                            phoneNumbers=new ArrayList<>();
                            if(handicappedJson!= null) {
                                // flag is the next insertion index. Example: start present with a
                                // body and two transfers gives start at 0, flag 1, transfers at 1
                                // and 2, flag 3, end at 3, so the order is start, t1, t2, end. If
                                // the start is missing or its body is null, flag stays 0 and the
                                // transfers begin at index 0.
                                int flag = 0; //출발역(0)-환승역-도착역(x)

                                //출발역(0)
                                if(!handicappedJson.isNull("startPathInfoVO")){
                                    JSONObject jsonObject = handicappedJson.getJSONObject("startPathInfoVO");

                                    String stationCd = jsonObject.getString("stationCd");
                                    String stationNm = jsonObject.getString("stationNm");
                                    String phoneNum  = jsonObject.getString("phoneNum");
                                    // A start station whose body is null is left out entirely,
                                    // together with its name and phone number.
                                    if(!jsonObject.isNull("body")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("body");
                                        HandicapFindDataVO dataVO_1;

                                        // An empty body still yields one entry, marked
                                        // unavailable, so the station keeps its place in the list.
                                        if(jsonArray .length() == 0) {
                                            dataVO_1 = new HandicapFindDataVO();
                                            dataVO_1.setAvailable(false);
                                            startPathItems.add(dataVO_1);
                                        } else {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject  obj = (JSONObject) jsonArray.get(i);

                                                int mvPathMgNo  = obj.getInt("mvPathMgNo");
                                                String stMovePath = obj.getString("stMovePath");
                                                String edMovePath = obj.getString("edMovePath");
                                                String imgPath  = obj.getString("imgPath");
                                                String errNm    = obj.getString("errNm");
                                                JSONArray contLinkVO = obj.getJSONArray("mvContDtlVOList");

                                                dataVO_1 = new HandicapFindDataVO();
                                                dataVO_1.setIndex(mvPathMgNo);
                                                // Fields are stored under different names:
                                                // stMovePath as station name, edMovePath as line
                                                // name, imgPath as facility type, errNm as location,
                                                // the station name as address and the station code
                                                // as floor info. HandicapDetailActivity reads them
                                                // back under those same names.
                                                dataVO_1.setStationName(stMovePath);
                                                dataVO_1.setLineName(edMovePath);
                                                dataVO_1.setFacilityType(imgPath);
                                                dataVO_1.setLocation(errNm);
                                                dataVO_1.setAddress(stationNm);
                                                dataVO_1.setFloorInfo(stationCd);
                                                // mvContDtlVOList must be present; if it is missing,
                                                // getJSONArray throws and the whole tab stops at the
                                                // catch below.
                                                dataVO_1.setItems(StationUtils.parseErrorList(contLinkVO));
                                                dataVO_1.setAvailable(true);
                                                startPathItems.add(dataVO_1);
                                            }
                                        }
                                        //출발역은 제일 맨 첫단계이므로 0번 인덱스에 추가
                                        pathGroups.add(0,startPathItems);//출발역 경로정보 저장
                                        stationNames.add(0, stationNm); //출발역명 저장
                                        phoneNumbers.add(0,phoneNum); //출발역 전화번호 저장
                                        flag = 1; //환승역 리스트 시작 인덱스
                                    }
                                }

                                //환승역
                                if(!handicappedJson.isNull("transferPathInfoVOList")){
                                    JSONArray transArr = handicappedJson.getJSONArray("transferPathInfoVOList");
                                    for (int i = 0; i < transArr .length(); i++) { //환승역만큼 순회
                                        JSONObject  tranObj  = transArr.getJSONObject(i); //환승역 JSON 객체

                                        String stationCd = tranObj.getString("stationCd");
                                        // Only transfer station names go through addStationSuffix;
                                        // start and end names are used as received.
                                        String stationNm = StationUtils.addStationSuffix(tranObj.getString("stationNm"));
                                        String phoneNum  = tranObj.getString("phoneNum");
                                        //환승역별 경로정보
                                        JSONArray jsonArray = tranObj.isNull("body") ? new JSONArray() : tranObj.getJSONArray("body");
                                        ArrayList<HandicapFindDataVO> items = new ArrayList<>();
                                        HandicapFindDataVO dataVO_2;
                                        if(jsonArray .length() == 0) {
                                            dataVO_2 = new HandicapFindDataVO();
                                            dataVO_2.setAvailable(false);
                                            items.add(dataVO_2);
                                        } else {
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject  obj = jsonArray.getJSONObject(j);

                                                int mvPathMgNo    = Integer.parseInt(obj.getString("mvPathMgNo"));
                                                String stMovePath = obj.getString("stMovePath");
                                                String edMovePath = obj.getString("edMovePath");
                                                String imgPath    = obj.getString("imgPath");
                                                String errNm      = obj.getString("errNm");

                                                JSONArray contLinkVO = obj.getJSONArray("mvContDtlVOList");

                                                dataVO_2 = new HandicapFindDataVO();
                                                dataVO_2.setIndex(mvPathMgNo);
                                                dataVO_2.setStationName(stMovePath);
                                                dataVO_2.setLineName(edMovePath);
                                                dataVO_2.setFacilityType(imgPath);
                                                dataVO_2.setAvailable(true);
                                                dataVO_2.setLocation(errNm);
                                                dataVO_2.setAddress(stationNm);
                                                dataVO_2.setFloorInfo(stationCd);
                                                dataVO_2.setItems(StationUtils.parseErrorList(contLinkVO));
                                                items.add(dataVO_2);
                                            }
                                        }
                                        // Inserted at flag, after the start station and any
                                        // earlier transfers, in the order of
                                        // transferPathInfoVOList.
                                        pathGroups.add(flag, items);//리스트에 추가
                                        stationNames.add(flag, stationNm); //환승역명 저장
                                        phoneNumbers.add(flag, phoneNum); //환승역 전화번호
                                        flag++;
                                    }
                                }
                                //도착역
                                if(!handicappedJson.isNull("endPathInfoVO")){
                                    JSONObject jsonObject = handicappedJson.getJSONObject("endPathInfoVO");

                                    String stationCd = jsonObject.getString("stationCd");
                                    String stationNm = jsonObject.getString("stationNm");
                                    String phoneNum  = jsonObject.getString("phoneNum");
                                    if(!jsonObject.isNull("body")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("body");
                                        HandicapFindDataVO dataVO_3;

                                        if(jsonArray .length() == 0) {
                                            dataVO_3 = new HandicapFindDataVO();
                                            dataVO_3.setAvailable(false);
                                            endPathItems.add(dataVO_3);
                                        } else {
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject obj = (JSONObject) jsonArray.get(j);

                                                int mvPathMgNo = Integer.parseInt(obj.getString("mvPathMgNo"));
                                                String stMovePath = obj.getString("stMovePath");
                                                String edMovePath = obj.getString("edMovePath");
                                                String imgPath = obj.getString("imgPath");
                                                String errNm = obj.getString("errNm");

                                                JSONArray contLinkVO = obj.getJSONArray("mvContDtlVOList");

                                                dataVO_3 = new HandicapFindDataVO();
                                                dataVO_3.setIndex(mvPathMgNo);
                                                dataVO_3.setStationName(stMovePath);
                                                dataVO_3.setLineName(edMovePath);
                                                dataVO_3.setFacilityType(imgPath);
                                                dataVO_3.setLocation(errNm);
                                                dataVO_3.setAddress(stationNm);
                                                dataVO_3.setFloorInfo(stationCd);
                                                dataVO_3.setItems(StationUtils.parseErrorList(contLinkVO));
                                                endPathItems.add(dataVO_3);
                                            }
                                        }
                                        // flag equals the number of groups added so far, so this
                                        // index places the end station last.
                                        pathGroups.add(flag,endPathItems); //도착역 정보를 환승역이 존재하면 환승역 다음에 넣고, 환승역이없으면 출발역 다음에 넣음
                                        stationNames.add(flag,stationNm); //도착역명 저장
                                        phoneNumbers.add(flag,phoneNum); //도착역 전화번호
                                    }
                                }
                                // Built only when handicappedJson is not null; it receives both
                                // the raw accessibility JSON and the currently stored route as its
                                // timetable.
                                RouteDetailFragment detailFragment = new RouteDetailFragment();
                                detailFragment.setRouteData(handicappedJson);
                                detailFragment.setTimetable(routeJson);
                                detailFragment.setLists(pathGroups,stationNames,phoneNumbers);
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(fragmentContainer.getId(), detailFragment)
                                        .addToBackStack(null).commit();

                            }
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        //0:최단시간, 1:최소환승
        loadRoute(0);
        //도착역 알림 상태
        showAlarmState(AppState.pendingFlag);
    }

    @Override
    public void releaseResources() {
        // Undoes the registration made in loadData.
        unregisterAlarmReceiver();
    }

    /**
     * 리시버 등록
     */
    @Override
    public void loadData() {
        // Registers for the broadcasts that show or hide the arrival-alarm bar.
        registerAlarmReceiver();
    }

    /**
     * 최단시간, 최소환승 조회 및 프레그먼트 화면 출력
     * @param sortIndex : 0-최단시간, 1-최소환승
     */
    private void loadRoute(int sortIndex) {
        // Index 1 selects "tRouteVO"; any other value, including 0, selects "routeVO".
        String key = null;
        if(sortIndex == 1) {
            key = "tRouteVO";
        } else {
            key = "routeVO";
        }
        try {
            // When the key is absent or null, an alert is shown and both routeJson and the
            // displayed fragment stay as they were.
            if(AppState.configJson.isNull(key)) {
                MessageDialog messageDialog = new MessageDialog(getApplicationContext());
                messageDialog.showAlert("", "경로 정보가 없습니다.[R]", -1);
            } else {
                routeJson = AppState.configJson.getJSONObject(key);
                //전달된 최단시간 또는 최소환승 데이터를 리스트에 표현
                RouteListFragment routeFragment = new RouteListFragment();
                routeFragment.setRouteData(routeJson);
                getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), routeFragment).addToBackStack(null).commit();
            }
        } catch(JSONException e) {
            // Logs the sort index with the error so the failing tab can be identified.
            CSLog.e(logTag, sortIndex + "--> e-->" + e.toString());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 도착역 알림 처리 리시버
     */
    public class RouteAlarmReceiver extends BroadcastReceiver {
        /**
         * Shows or hides the alarm bar according to local broadcasts from the arrival alarm.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) {
                return;
            }
            try {
                if(intent.getAction().equals("action.location.receiver")) {
                    // The flag defaults to false, so a broadcast without the extra hides the bar.
                    boolean isStart = intent.getBooleanExtra("ARRIVE_ALARM_YN", false);
                    if(isStart) {
                        //진행중
                        showAlarmState(true);
                    } else {
                        //종료
                        showAlarmState(false);
                    }
                } else if(intent.getAction().equals("ACTION_ALARM_END_CLICK")) {
                    CSLog.i(logTag, "알람종료");
                    //알림종료 클릭
                    showAlarmState(false);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 리시버 등록
     */
    private void registerAlarmReceiver() {
        // These two actions are exactly the ones onReceive handles; any other action would be
        // ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ALARM_END_CLICK");
        filter.addAction("action.location.receiver");
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside this process reach the receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(alarmReceiver, filter);
    }


    /**
     * 리시버 해제
     */
    private void unregisterAlarmReceiver() {
        try {
            // Failures are only printed, for example when releaseResources runs without a matching
            // registration.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(alarmReceiver);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
