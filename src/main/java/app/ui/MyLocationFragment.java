/*
 * Shows where the passenger's train is right now and keeps that view current. It reads the train
 * model handed in through setTrainInfo and draws four things: a header for the reference station,
 * buttons for neighbouring stations, a spoken and written announcement, and a strip showing how
 * crowded each car is. onResume draws once and then calls the train-status API. Each matching
 * response updates trainInfo in place, redraws, and schedules the next call ten seconds later,
 * until onStop sets the stopped flag and starts the overlay service with the same model. The six
 * neighbour fields are filled by buildRouteChain and read by updateRouteButtons, so updateHeader
 * must run first.
 */
package app.ui;

import com.fenrorex.safety_keeper.R;
import app.transit.RouteLabels;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.data.MetroDatabaseVO;
import com.fenrorex.safety_keeper.service.TrainOverlayService;
import com.fenrorex.safety_keeper.view.ComplainReportActivity;
import com.fenrorex.safety_keeper.view.TimeScheduleActivity;

import app.helper.DataUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

import app.base.BaseFragment;
import app.download.SubwayApi;
import app.favorites.SubwayDao;
import app.helper.AccessibilityUtil;
import app.helper.AppUtils;
import app.helper.LineButtonFactory;
import app.helper.ScreenUtils;
import app.helper.StationUtils;
import app.helper.VoiceHelper;
import app.location2.IntentFactory;
import app.model.PlaceRecord;
import app.model.SubwayStation;
import app.route.RouteApiClient;
import app.transit.AppState;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import compat.ColorCompat;

/**
 * Registered in setupView as the click listener for the seven tile layouts. Draws only from
 * trainInfo, so setTrainInfo must be called before the fragment resumes.
 */
public class MyLocationFragment extends BaseFragment implements View.OnClickListener {

    public final String logTag = this.getClass().getSimpleName();
    /**
     * Kept from setupView because the update methods look up their views by id under this root on
     * every refresh.
     */
    public View rootView;
    /**
     * Kept so updateRouteButtons and the congestion callback can inflate a new train marker and
     * new car items on each refresh.
     */
    public LayoutInflater inflater;

    /**
     * Recoloured with the current line's colour each time updateRouteButtons runs.
     */
    public ImageView lineIcon;
    /**
     * The four station buttons are restyled and resized on every refresh to fit the width of their
     * label text.
     */
    public Button primaryButton;
    public Button currentButton;
    public Button secondaryButton;
    public Button tertiaryButton;
    public LinearLayout routeContainer;
    /**
     * Holds exactly one train marker; updateRouteButtons empties it before adding a new one.
     */
    public RelativeLayout trainContainer;
    public View congestionPanel;

    public LinearLayout timeScheduleLayout;   //   열차시간표

    public LinearLayout emergencyLayout;    //  성추행/긴급상황/응급환자  신고
    public LinearLayout temperatureLayout;  //   온도조절  신고

    public LinearLayout announcementLayout;  //  안내방송  신고
    public LinearLayout disorderLayout; //  질서저해   신고

    public LinearLayout facilityLayout; //   시설물  신고
    public LinearLayout environmentLayout;  //   환경민원 신고

    /**
     * Shown while the timetable is being fetched; cancelling it cancels that request.
     */
    public LoadingDialog progressDialog;
    /**
     * currentRoute is set by updateHeader. The other three are picked from the neighbour fields by
     * updateRouteButtons, according to the train's direction.
     */
    public SubwayStation currentRoute, primaryRoute, secondaryRoute, tertiaryRoute;
    public VoiceHelper ttsHelper;
    public SubwayDao trainRepository;
    /**
     * Must be set before onResume: isEndOfLine and every update method read it. Each status
     * response overwrites its fields in place, and onStop passes it to the overlay service.
     */
    public MetroDatabaseVO trainInfo;
    public RelativeLayout messageLayout;
    public MessageDialog messageDialog;
    /**
     * Only one refresh is pending at a time; scheduleRefresh cancels the old timer and task before
     * creating new ones.
     */
    public Timer refreshTimer;
    public TimerTask refreshTask;
    /**
     * Maps a train's trainY to the last status that was spoken aloud. The announcement is repeated
     * only when that status changes.
     */
    public HashMap lastStateMap;   // status 저장

    public String trainCode;
    /**
     * Keeps the last timetable rows; they are also passed as a JSON string to the schedule screen.
     */
    public JSONArray timetableRows;

    public LineButtonFactory buttonStyler;

    /**
     * Passed to startActivityForResult for the complaint screen. onActivityResult closes the
     * activity when that screen returns result code 1000.
     */
    public final int requestCode = 2000;   /// 민원신고 후 resultCode == 1000 이면 종료
    /**
     * Zero-based position of the passenger's car. It is compared with the loop index of the
     * displayed congestion list.
     */
    public int carIndex = 0; /// 현재열차 index
    public AppUtils overlayController = null;

    public SubwayStation prevRoute = null, prevPrevRoute = null, prevPrevPrevRoute = null,
            nextRoute = null, nextNextRoute = null, nextNextNextRoute = null;

    /**
     * Set to true on any status API error or exception while handling a response, so that
     * startOverlay skips the service. onResume clears it.
     */
    public boolean overlayBlocked = false; /// 에러 시에 오버레이안띄움
    public boolean overlayRunning = false;  /// 오버레이실행 상태
    /**
     * volatile because it is written from lifecycle callbacks but read by code that the Timer
     * thread reaches through requestTrainStatus.
     */
    private volatile boolean stopped = false;

    /**
     * The base fragment receives the layout resource to inflate.
     */
    public MyLocationFragment() {
        super(R.layout.fragment_immigration);
    }

    /// 열차진행상황 api 호출
    private void requestTrainStatus() {

        SubwayApi subwayApi = new SubwayApi();
        subwayApi.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int method, int apiType, Object res) {

                try {
                    JSONObject jsonObject = (JSONObject) res;
                    Log.d(logTag, "[내위치] onAction: " + jsonObject);

                    // A response without ttcVOList is an error reply; only its invalidMsg is
                    // logged.
                    if (!jsonObject.isNull("ttcVOList")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ttcVOList");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = (JSONObject) jsonArray.get(i);
                            // trainP is compared after formatting, so the stored value has to be
                            // formatted the same way to match the server's value.
                            if (item.getString("trainP").equals(StationUtils.formatNumber("0000", trainInfo.getTrainP()))) {  // 열차번호
                                // 현재열차 모델

                                trainInfo.setLine(item.getString("line"));
                                trainInfo.setTrainY(item.getString("trainY"));
                                trainInfo.setTrainP(item.getString("trainP"));
                                // Integer.parseInt throws on non-numeric frontGbn, sts or dir; the
                                // outer catch then blocks the overlay.
                                trainInfo.setFrontGbn(Integer.parseInt(item.getString("frontGbn")));
                                trainInfo.setStartStnCd(item.getString("startStnCd"));
                                trainInfo.setStartStnNm(item.getString("startStnNm"));
                                trainInfo.setEndStnCd(item.getString("endStnCd"));
                                trainInfo.setEndStnNm(item.getString("endStnNm"));
                                trainInfo.setStatus(Integer.parseInt(item.getString("sts")));
                                trainInfo.setDirection(Integer.parseInt(item.getString("dir")));

                                /***---혼잡도-------------***/
                                trainInfo.setConfusion(item.isNull("confusion") ? null : item.getString("confusion"));
                                // These per-car congestion values are used by updateCongestion
                                // when its own request returns an empty list.
                                trainInfo.setConfusions(!item.isNull("confusions") ? item.getJSONArray("confusions") : null); // 혼잡도 리스트

                                String oper_stnname = item.getString("dstStnNm");
                                // "." is the marker for "no destination name"; updateMessageView
                                // then leaves off the destination prefix.
                                oper_stnname = oper_stnname == null ? "." : oper_stnname;

                                /// 열차 운행 종료
                                if (isEndOfLine()) {
                                    showToast("운행종료");
                                    getActivity().finish();
                                    return;
                                }

                                /// 열차 운행 종료가 아닌 경우 업데이트
                                updateHeader();
                                updateRouteButtons(currentRoute, trainInfo);
                                updateMessageView(currentRoute, trainInfo, oper_stnname);
                                ///혼잡도
                                updateCongestion(trainInfo);

                                /// 다시 10초후 실행
                                if (!stopped) {
                                    scheduleRefresh();
                                }

                                // Stops at the first matching entry; any later entries with the
                                // same trainP are ignored.
                                return;
                            }
                        }
                    } else {

                        // This cast throws if invalidMsg is not a string; the exception falls to
                        // the catch below and blocks the overlay.
                        String invmsg = (String) jsonObject.get("invalidMsg");  /// 에러메시지
                        CSLog.e(logTag, " ttcVOList > " + invmsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    overlayBlocked = true;
                    showToast("" + e);
                }
            }

            @Override
            public void onError(int method, String err) {
                CSLog.e(logTag, method + " , " + err);

                // A transport or server error also keeps onStop from starting the overlay. No
                // retry is scheduled.
                overlayBlocked = true;
                showToast(err);
            }
        });

        // When trainInfo is null, no request is sent and polling stops.
        if (trainInfo == null) {

            showToast("일시적으로 오류가 발생했습니다. 다시 시도해주세요.");

            return;
        }

        Hashtable params = new Hashtable();
        params.put("trainC", trainInfo.getTrainC());
        // The default battery value is replaced only by a real reading, meaning one that is not
        // null and not the strings "-1" or "null".
        params.put("battery", "77");
        if (trainInfo.getBattery() != null && !trainInfo.getBattery().equals("-1") && !trainInfo.getBattery().equals("null")) {
            params.put("battery", trainInfo.getBattery());
        }

        // The first argument to requestApi is 1 for line codes that DataUtil marks as mid-range
        // and 0 otherwise; the API type is the same in both cases.
        if (DataUtil.isMidRangeCode(trainInfo.getLine())) {
            subwayApi.requestApi(1, 11100, params);
        } else {
            subwayApi.requestApi(0, 11100, params);
        }
    }

    @Override
    public void onInit(Bundle savedInstanceState) {

        buttonStyler = new LineButtonFactory(getActivity());
        trainRepository = new SubwayDao(getContext());

        messageDialog = new MessageDialog(getContext());
        progressDialog = new LoadingDialog(getContext());
        ttsHelper = new VoiceHelper(getContext());
        lastStateMap = new HashMap();
        overlayController = new AppUtils(getContext());
    }

    /**
     * Cancels both the timer thread and its pending task. It does nothing when neither exists. The
     * cancelled Timer cannot schedule again, so scheduleRefresh always creates a new one.
     */
    public final void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }

        if (refreshTask != null) {
            refreshTask.cancel();
        }
    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "[MyLocationFragment life] appCreateView:>>>>>>>>>>>>>>>>>>>>>>>" + trainInfo);
        rootView = view;
        this.inflater = inflater;

        ///----------------------------------------------------------------------------
        lineIcon = (ImageView) view.findViewById(R.id.train_station_line_geum);
        primaryButton = (Button) view.findViewById(R.id.train_station_button_direction_left_1);  /// 이동 역 이름 표시 버튼
        currentButton = (Button) view.findViewById(R.id.train_station_button_current_2);
        secondaryButton = (Button) view.findViewById(R.id.train_station_button_direction_right_1);
        tertiaryButton = (Button) view.findViewById(R.id.train_station_button_direction_right_2);
        routeContainer = (LinearLayout) view.findViewById(R.id.background_header_station);  ///상단라인
        trainContainer = (RelativeLayout) view.findViewById(R.id.container_item_station_train); ///실제 열차 세팅하는 레이아웃
        //congestion panel
        congestionPanel = view.findViewById(R.id.train_congestion_panel);


        /**
         ****----------------------------- ***** 리스너 *****------------------------
         */
        timeScheduleLayout = (LinearLayout) view.findViewById(R.id.component_direction_physic7); //   열차시간표
        timeScheduleLayout.setOnClickListener(this);

        emergencyLayout = (LinearLayout) view.findViewById(R.id.component_direction_physic2); //  성추행/긴급상황/응급환자  신고
        emergencyLayout.setOnClickListener(this);
        temperatureLayout = (LinearLayout) view.findViewById(R.id.component_direction_cure2);  //   온도조절  신고
        temperatureLayout.setOnClickListener(this);


        announcementLayout = (LinearLayout) view.findViewById(R.id.component_direction_physic5);    //  안내방송  신고
        announcementLayout.setOnClickListener(this);
        disorderLayout = (LinearLayout) view.findViewById(R.id.component_direction_cure4); //  질서저해 신고
        disorderLayout.setOnClickListener(this);


        facilityLayout = (LinearLayout) view.findViewById(R.id.component_direction_temp2);  //  시설물  신고
        facilityLayout.setOnClickListener(this);
        environmentLayout = (LinearLayout) view.findViewById(R.id.component_direction_temp1);    //    환경민원 신고
        environmentLayout.setOnClickListener(this);


        messageLayout = (RelativeLayout) view.findViewById(R.id.train_station_container_message);
    }

    @Override
    public void releaseResources() {
        // Shuts down TTS, forgets which statuses were spoken, and stops any pending poll.
        ttsHelper.shutdownTts();
        lastStateMap.clear();
        cancelRefreshTimer();
    }

    @Override
    public void initWithContext(Context context) {
        Log.d(logTag, "[MyLocationFragment life] onAttach: " + overlayRunning);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1000 from the complaint screen closes the whole activity, not only this
        // fragment.
        if (requestCode == this.requestCode && resultCode == 1000) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View view) {

        RouteApiClient routeApiClient;
        switch (view.getId()) {

            case R.id.component_direction_physic2: //    성추행/긴급상황/응급환자

            case R.id.component_direction_cure2: //    온도조절

            case R.id.component_direction_physic5: //    안내방송

            case R.id.component_direction_cure4: //    질서저해

            case R.id.component_direction_temp2: //  시설물

            case R.id.component_direction_temp1: //  환경민원
                openComplaintReport(view.getId());
                break;

            case R.id.component_direction_physic7:  //   열차시간표
                // A new client is made for each click so that the cancel listener cancels only
                // this request.
                routeApiClient = new RouteApiClient();

                progressDialog.showProgress("조회중.", true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        routeApiClient.cancelRequest();
                    }
                });

                /**
                 ** 1 : 평일, 2 : 토요일, 3 : 휴일
                 */
                String weekTag = String.valueOf(getWeekdayType());
                // Reads currentRoute and trainInfo, so the timetable tile depends on at least one
                // header update having run.
                String url = "http://www.transit.example/yeyak/JsonData_timetable_trainid.jsp?line="
                        + currentRoute.getSeoulApiName(getContext(), currentRoute.getCodes()[currentRoute.getIndex()])
                        + "&weektag=" + weekTag + "&train=" + trainInfo.trimTrainY();

                CSLog.i(logTag, url);

                routeApiClient.requestUrl(url, new RouteApiClient.ResultListener() {
                    @Override
                    public void onResult(int requestCode, int requestErrCode, Object obj) {
                        JSONObject objItem = (JSONObject) obj;

                        // The dialog is dismissed before parsing so it closes whether or not
                        // parsing succeeds.
                        progressDialog.dismiss();
                        try {
                            Log.d(logTag, "[타임스케쥴]: " + objItem);
                            // A reply without rows is only logged; the user gets no screen and no
                            // message.
                            if (objItem.isNull("row")) {
                                CSLog.e(logTag, "[타임스케쥴] JsonData_timetable_trainid no data");

                            } else {     ///타임테이블만
                                timetableRows = objItem.getJSONArray("row");

                                if (timetableRows != null) {       //// 역코드

                                    Intent intent = IntentFactory.getInstance().createIntent(getActivity(), TimeScheduleActivity.class);
                                    intent.putExtra("trainY", trainInfo.getTrainY());
                                    intent.putExtra("data", timetableRows.toString());
                                    // The padded code of the train's current reference station is
                                    // passed on as the starting point in the schedule.
                                    intent.putExtra("startCode", currentRoute.getPaddedCodes()[currentRoute.getIndex()]);
                                    startActivity(intent);
                                }
                            }

                        } catch (JSONException e) {
                            CSLog.e(logTag, e.toString() + "\n" + url);
                            showToast("exc: " + e.toString());
                        }
                    }

                    @Override
                    public void onError(int requestErrCode, String message) {
                        // The URL is logged with the error message so the failing query can be
                        // reproduced.
                        CSLog.e(logTag, message + "\n" + url);
                        progressDialog.dismiss();
                        showToast("onErr: " + message);
                    }
                });
                break;
        }
    }

    // 민원신고 화면 열기
    public final void openComplaintReport(final int viewId) {
        LinkedList<LinkedHashMap<String, String>> locations = trainRepository.findMetroBeaconsByTrain(trainInfo.getTrainC());

        CSLog.d(logTag, "[내위치민원신고]: " + locations);
        if (locations != null) {
            LinkedHashMap<String, String> rowItem = locations.get(0);    //현재열차

            Intent intent = IntentFactory.getInstance().createIntent(getContext(), ComplainReportActivity.class);
            intent.putExtra("locationRow", rowItem);

            // Each of the six tile ids maps to one category label in the "state" extra; any other
            // id would open the screen without a category.
            switch (viewId) {
                case R.id.component_direction_physic2:         //  성추행/긴급상황/응급환자  신고
                    intent.putExtra("state", "성추행/긴급상황/응급환자");
                    break;
                case R.id.component_direction_physic5:         //   안내방송  신고
                    intent.putExtra("state", "안내방송");
                    break;
                case R.id.component_direction_cure4:       //  질서저해   신고
                    intent.putExtra("state", "질서저해");
                    break;
                case R.id.component_direction_temp1:   //  환경민원 신청
                    intent.putExtra("state", "환경민원");
                    break;
                case R.id.component_direction_temp2:   //   시설물 신고
                    intent.putExtra("state", "시설물");
                    break;
                case R.id.component_direction_cure2: //     온도조절  신고
                    intent.putExtra("state", "온도조절");
                    break;

            }
            startActivityForResult(intent, requestCode);
        } else {
            showToast("노선 또는 칸 번호가 유효하지 않습니다.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //1) 진행상황을 받아온다... TTS
        //2) 첫화면을 그린다.
        //3) 10초후 진행상황을 받아오는 정보를 실행예약한다.
        overlayBlocked = false;
        stopped = false;
        stopOverlay();

        if (isEndOfLine()) {
            showToast("운행종료");
            getActivity().finish();
        } else {
            try {
                updateHeader();
                updateRouteButtons(currentRoute, trainInfo);
                updateMessageView(currentRoute, trainInfo, ".");
                updateCongestion(trainInfo);
                requestTrainStatus();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("잠시 후 다시 시도해주세요.");
                getActivity().finish();
            }
        }

        Log.d(logTag, "[MyLocationFragment life] onResume: " + overlayRunning);
    }

    /**
     * 1 : 평일, 2 : 토요일, 3 : 휴일
     */
    public final int getWeekdayType() {
        Date date = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return 3;
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
                return 1;
            case Calendar.SATURDAY:
                return 2; // 토요일 (Calendar.SATURDAY = 7)
        }


        return 1;
    }

    ////---------------------------------
    // 역 조회
    public void setTrainInfo(MetroDatabaseVO trainInfo) {
        this.trainInfo = trainInfo;
        CSLog.d(logTag, "[내위치 민원신고] 열차정보 " + trainInfo.toString());

    }

    public void setTrainCode(String trainCode) {

        this.trainCode = trainCode;

    }

    ///------------------------------------------------------------------------------------------
    @Override
    public void onStop() {
        super.onStop();
        stopped = true;

        startOverlay();

        Log.d(logTag, "[MyLocationFragment life] onStop: " + overlayRunning);
    }


    /// 역 정보 세팅
    public void buildRouteChain(SubwayStation anchor) {
        // Clears old neighbours first, so a shorter chain for the new anchor leaves nulls rather
        // than stations from an earlier anchor.
        clearRoutes();
        SubwayStation route1 = null, route2 = null, route3 = null,
                cwRoute1 = null, cwRoute2 = null, cwRoute3 = null;
        if (anchor.getPrevStations() != null) {
            route1 = StationUtils.setNextStation(anchor, StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.mapRegionCode), anchor.getPrevStations()[anchor.getIndex()]));
            nextRoute = route1;

            if (route1.getPrevStations() != null) {
                route2 = StationUtils.setNextStation(route1, StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.mapRegionCode), route1.getPrevStations()[route1.getIndex()]));
                nextNextRoute = route2;
                if (route2.getPrevStations() != null) {
                    route3 = StationUtils.setNextStation(route2, StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.mapRegionCode), route2.getPrevStations()[route2.getIndex()]));
                    nextNextNextRoute = route3;
                }
            }
        }

        CSLog.i(logTag, "현재역 : " + anchor.getDisplayName() + " , " + anchor.getIndex());

        if (anchor.getNextStations() != null) {
            cwRoute1 = StationUtils.setPrevStation(anchor, StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.mapRegionCode), anchor.getNextStations()[anchor.getIndex()]));
            prevRoute = cwRoute1;

            if (cwRoute1.getNextStations() != null) {
                cwRoute2 = StationUtils.setPrevStation(cwRoute1, StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.mapRegionCode), cwRoute1.getNextStations()[cwRoute1.getIndex()]));
                prevPrevRoute = cwRoute2;
                if (cwRoute2.getNextStations() != null) {
                    cwRoute3 = StationUtils.setPrevStation(cwRoute2, StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.mapRegionCode), cwRoute2.getNextStations()[cwRoute2.getIndex()]));
                    prevPrevPrevRoute = cwRoute3;
                }
            }
        }

        // 7, 8호선은 앞뒤 방향을 바꾼다
        if (isSpecialRoute()) {
            prevRoute = route1;
            prevPrevRoute = route2;
            prevPrevPrevRoute = route3;


            nextRoute = cwRoute1;
            nextNextRoute = cwRoute2;
            nextNextNextRoute = cwRoute3;
        }
    }

    /**
     * Chooses the reference station, rebuilds the neighbour chains from it, and updates the
     * station title and the line badge.
     */
    public final void updateHeader() {
        String route = trainInfo.getStartStnCd();

        // Status 1 means the train is heading to the next station, so the end code is used as the
        // reference station instead of the start code.
        if (trainInfo.getStatus() == 1) // are start station, train is moving to next station.
            route = trainInfo.getEndStnCd();

        // Looked up among the stations in AppState.nearbyStations. The result is then linked to
        // its neighbours on the region's lines before the chain is built.
        currentRoute = StationUtils.findStation(AppState.nearbyStations, 2, route);
        currentRoute = StationUtils.linkAdjacentStations(StationUtils.getLinesForRegion(RouteLabels.mapRegionCode), currentRoute);

        buildRouteChain(currentRoute);

        TextView stationName = (TextView) rootView.findViewById(R.id.train_station_stationname);
        String startName = trainInfo.getStartStnNm();
        // Statuses 3 and 4 show the end station's name and the others show the start station's;
        // for example, status 3 shows endStnNm.
        stationName.setText(trainInfo.getStatus() == 3 || trainInfo.getStatus() == 4 ? trainInfo.getEndStnNm() : startName);
        applyAccessibilityState(stationName);

        Button stationLineBtn = (Button) rootView.findViewById(R.id.train_station_button_current_1);
        String lineCode = currentRoute.getCodes()[currentRoute.getIndex()];
        PlaceRecord locationVo = trainRepository.getLineDetail(RouteLabels.mapRegionCode, lineCode);

        // The line detail for the current line code supplies the address value used to style the
        // badge.
        buttonStyler.bindStationButton(RouteLabels.mapRegionCode, stationLineBtn, locationVo.address, 0.9f, true, true);


        // The badge is made square, with each side equal to the title's text size in pixels.
        float textSize = stationName.getTextSize();
        stationLineBtn.getLayoutParams().width = (int) textSize;
        stationLineBtn.getLayoutParams().height = (int) textSize;
        stationLineBtn.requestLayout();
    }

    ///---------------------------------------------------------------------------------------------
    public final void updateRouteButtons(SubwayStation route, MetroDatabaseVO rtInfo) {
        int direction = normalizeDirection(rtInfo.getDirection());
        if (direction == 1) { ///외선순환
            primaryRoute = nextRoute;
            secondaryRoute = prevRoute;

            tertiaryRoute = prevPrevRoute;
        } else {
            primaryRoute = prevRoute;
            secondaryRoute = nextRoute;

            tertiaryRoute = nextNextRoute;
        }

        try {

            Button stationBtn = (Button) rootView.findViewById(R.id.train_station_button_direction_left_1);
            TextView primaryStationText = (TextView) rootView.findViewById(R.id.train_station_stationname_direction_left_1);
            // A missing neighbour shows "-" and hides its name, which keeps the button row in
            // place at the end of a line.
            if (primaryRoute == null) {
                stationBtn.setText("-");
                primaryStationText.setVisibility(View.INVISIBLE);
            } else {
                stationBtn.setText(primaryRoute.getAltNames()[primaryRoute.getIndex()]);
                primaryStationText.setText(primaryRoute.getDisplayName());
                primaryStationText.setVisibility(View.VISIBLE);

                applyAccessibilityState(primaryStationText);
            }


            stationBtn = (Button) rootView.findViewById(R.id.train_station_button_current_2);
            // Every station button shows the alternate name at that station's own index, so the
            // text matches the line that the station record was resolved on.
            stationBtn.setText(route.getAltNames()[route.getIndex()]);
            TextView currentStationText = (TextView) rootView.findViewById(R.id.train_station_stationname_current_2);
            currentStationText.setText(route.getDisplayName());

            stationBtn = (Button) rootView.findViewById(R.id.train_station_button_direction_right_1);
            TextView secondaryStationText = (TextView) rootView.findViewById(R.id.train_station_stationname_direction_right_1);
            if (secondaryRoute == null) {
                stationBtn.setText("-");
                secondaryStationText.setVisibility(View.INVISIBLE);
            } else {
                stationBtn.setText(secondaryRoute.getAltNames()[secondaryRoute.getIndex()]);
                secondaryStationText.setText(secondaryRoute.getDisplayName());
                secondaryStationText.setVisibility(View.VISIBLE);

                applyAccessibilityState(secondaryStationText);
            }

            stationBtn = (Button) rootView.findViewById(R.id.train_station_button_direction_right_2);
            TextView tertiaryStationText = (TextView) rootView.findViewById(R.id.train_station_stationname_direction_right_2);
            if (tertiaryRoute == null) {
                stationBtn.setText("-");
                tertiaryStationText.setVisibility(View.INVISIBLE);
            } else {
                stationBtn.setText(tertiaryRoute.getAltNames()[tertiaryRoute.getIndex()]);
                tertiaryStationText.setText(tertiaryRoute.getDisplayName());
                tertiaryStationText.setVisibility(View.VISIBLE);

                applyAccessibilityState(tertiaryStationText);
            }

            String line = route.getCodes()[route.getIndex()];

            PlaceRecord locationVo = trainRepository.getLineDetail(RouteLabels.mapRegionCode, line);

            // All four buttons and the line icon take the colour code of the current station's
            // line, with a white stroke. The middle button's stroke is wider.
            buttonStyler.setViewColor(lineIcon, locationVo.code);
            buttonStyler.setColorAndStroke(primaryButton, locationVo.code, "#ffffff", 2);
            buttonStyler.setColorAndStroke(currentButton, locationVo.code, "#ffffff", 3);
            buttonStyler.setColorAndStroke(secondaryButton, locationVo.code, "#ffffff", 2);
            buttonStyler.setColorAndStroke(tertiaryButton, locationVo.code, "#ffffff", 2);


            // Each button is 2.3 times as wide and 1.3 times as tall as its name's text size. A 40
            // px text size gives a 92 x 52 px button.
            float textSize = primaryStationText.getTextSize();

            ViewGroup.LayoutParams primaryParams = primaryButton.getLayoutParams();
            primaryParams.width = (int) (textSize * 2.3);  // 이동역 이름 기준 버튼 사이즈
            primaryParams.height = (int) (textSize * 1.3);
            primaryButton.setLayoutParams(primaryParams);
            primaryButton.requestLayout();

            textSize = currentStationText.getTextSize();
            ViewGroup.LayoutParams currentParams = currentButton.getLayoutParams();
            currentParams.width = (int) (textSize * 2.3);  //  현재역 이름기준
            currentParams.height = (int) (textSize * 1.3);
            currentButton.setLayoutParams(currentParams);
            currentButton.requestLayout();

            textSize = secondaryStationText.getTextSize();
            ViewGroup.LayoutParams secondaryParams = secondaryButton.getLayoutParams();
            secondaryParams.width = (int) (textSize * 2.3);   //  일정 거리 전 역 이름 기준 버튼 사이즈
            secondaryParams.height = (int) (textSize * 1.3);
            secondaryButton.setLayoutParams(secondaryParams);
            secondaryButton.requestLayout();

            textSize = tertiaryStationText.getTextSize();
            ViewGroup.LayoutParams tertiaryParams = tertiaryButton.getLayoutParams();
            tertiaryParams.width = (int) (textSize * 2.3);  //  일정 거리 이후 역 이름 기준 버튼 사이즈
            tertiaryParams.height = (int) (textSize * 1.3);
            tertiaryButton.setLayoutParams(tertiaryParams);
            tertiaryButton.requestLayout();

            // The base x is a quarter of the screen, and status adds a step of one twelfth.
            // Example with a first screen dimension of 1080 and density 3: base 270, small 90, 5dp
            // = 15, 20dp = 60. Status 2 gives 375, status 3 gives 465, status 4 gives 510, and
            // status 1 stays at 270.
            int itemWidth = getItemWidth();
            int smallItemWidth = getSmallItemWidth();
            int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            int smallGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

            switch (rtInfo.getStatus()) {
                case 2: // get ready.
                    itemWidth += smallItemWidth + smallGap;  //  해당역을 기준으로 이동하려는 역 1개를 앞쪽에 배치
                    break;

                case 3: // depart.
                    itemWidth += (smallItemWidth * 2) + smallGap;  //  해당역을 기준으로 이동하려는 역 2개를 앞쪽에 배치
                    break;

                case 4: //  이동 중
                    itemWidth += (smallItemWidth * 2) + gap;
                    break;

            }

            // A new marker is inflated every time and the container is emptied first, so only one
            // train is ever shown.
            RelativeLayout train_item = (RelativeLayout) inflater.inflate(R.layout.item_train_station_view, null);
            // Gives screen readers the train number, the start station and the status label.
            train_item.setContentDescription("No " + rtInfo.getTrainY() + " train " + trainInfo.getStartStnNm() + " station " + trainInfo.getStatusLabel());
            ImageView subIcon = (ImageView) train_item.findViewById(R.id.subway_train_icon);
            subIcon.setBackgroundResource(R.drawable.image_traffic_wrap_train1_bold);
            train_item.setX(itemWidth);
            trainContainer.removeAllViews();
            trainContainer.addView(train_item);

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the announcement for the current status, makes the message area fit its contents, and
     * speaks the text when the status differs from the last one spoken for this train. nm is the
     * destination name: "." means no prefix, and any other value is added in front as the "bound
     * for" prefix.
     */
    public final void updateMessageView(SubwayStation route, MetroDatabaseVO rtInfo, String nm) {
        TextView messageText = (TextView) rootView.findViewById(R.id.train_station_text_message);
        RelativeLayout layoutView = (RelativeLayout) rootView.findViewById(R.id.train_station_container_message);

        String msg = "";        //열차 전문

        if (rtInfo.getStatus() == 1) { ///  열차 다음 역 도착 예정

            layoutView.setVisibility(View.VISIBLE);
            String pass = "";
            for (int i = 0; i < route.getCodes().length; i++) {
                String lineCd = route.getCodes()[i];
                if (!rtInfo.getLine().equals(lineCd)) {
                    String linenum = route.getCodes()[i];   // /환승
                    pass += "," + trainRepository.getLineName(linenum, RouteLabels.mapRegionCode);
                }
            }
            if (pass.equals("")) {
                //pass
            } else {
                // substring(1) drops the leading comma left by the loop before the transfer
                // sentence is added.
                pass = pass.substring(1) + "으로 환승하실 고객께서는 이번 역에서 갈아타시기 바랍니다";
            }

            String ext = route.getExitCodes()[route.getIndex()];
            // The exit side is "right" only for exit code "R"; every other code reads as left.
            ext = ext.equals("R") ? "오른쪽" : "왼쪽";
            // This checks trainInfo's status rather than rtInfo's. Every caller here passes
            // trainInfo for both, so the branch always picks the end station name.
            msg = "이번 역은 " + (trainInfo.getStatus() == 1 ? trainInfo.getEndStnNm() : rtInfo.getStartStnNm()) + "역 입니다. \n내리실 문은 " + ext + "입니다. " + pass;
            ///------------------
        } else if (rtInfo.getStatus() == 2) {  /// 열차 도착
            msg = "열차가 " + rtInfo.getStartStnNm() + "역에 도착하였습니다.";

            nm = nm.equals(".") ? "" : nm + "행 ";
            msg = nm + msg;

            layoutView.setVisibility(View.VISIBLE);
        } else if (rtInfo.getStatus() == 3) {  /// 열차 출발
            layoutView.setVisibility(View.VISIBLE);
            msg = "열차가 출발하였습니다.\n다음역은 " + rtInfo.getEndStnNm() + "역 입니다.";

            nm = nm.equals(".") ? "" : nm + "행 ";
            msg = nm + msg;

        } else  //// 다음 역으로 이동 중


        {
            layoutView.setVisibility(View.VISIBLE);
            msg = "열차가 " + rtInfo.getEndStnNm() + "역으로 이동 중입니다.";

            nm = nm.equals(".") ? "" : nm + "행 ";
            msg = nm + msg;
        }

        messageText.setText(msg);

        // Posted to the view's queue so the height is reset to wrap the new text after the current
        // update has finished.
        layoutView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = layoutView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutView.setLayoutParams(lp);
            }
        });
        // Status 4 (moving) is shown on screen but never spoken.
        if (rtInfo.getStatus() != 4) { /// 이동 중에는 음성 안내 안함

            try {
                // For a train not yet recorded, get returns null and the int cast throws. The
                // catch then records the status and speaks, so the first announcement always goes
                // through the catch branch.
                final int prevStatus = (int) lastStateMap.get(trainInfo.getTrainY());

                if (prevStatus != trainInfo.getStatus()) {
                    lastStateMap.put(trainInfo.getTrainY(), trainInfo.getStatus());
                    ttsHelper.speak(messageText.getText().toString());  ///TTS  안내{msg}
                }
            } catch (Exception e) {
                lastStateMap.put(trainInfo.getTrainY(), trainInfo.getStatus());
                ttsHelper.speak(messageText.getText().toString());
                CSLog.e(logTag, "[ttc spech check] " + e.toString());
            }
        }
    }

    //현재 칸표시
    public final void updateCongestion(MetroDatabaseVO rtInfo) {
        //현재 칸
        LinkedList<LinkedHashMap<String, String>> locations = trainRepository.findMetroBeaconsByTrain(rtInfo.getTrainC());
        LinkedHashMap<String, String> rowItem = locations == null ? null : locations.getFirst();//현재열차
        carIndex = 0;
        if (rowItem == null) {              //차량정보 없음
            CSLog.e(logTag, "차량정보 없음");
        } else {
            carIndex = Integer.parseInt(rowItem.get("train_c_idx"));  ///현재 칸
        }

        final LinearLayout congestionLayout = (LinearLayout) rootView.findViewById(R.id.train_congestion);    //전체 칸 리스트
        try {
            int lineNumber = Integer.parseInt(rtInfo.getLine());
            if (lineNumber < 1 || lineNumber > 8) {
                return; ///1호선보다 작거나, 8호선보다 클 경우 return
            }

            String trainY = rtInfo.trimTrainY();

            Hashtable params = new Hashtable();
            params.put("lineNumCd", rtInfo.getLine());
            params.put("trainY", trainY);
            String statCd = rtInfo.getEndStnCd();   // 도착역
            // While the train is standing at a station (status 2), congestion is requested for the
            // start station; otherwise for the end station.
            if (rtInfo.getStatus() == 2) {  /// 도착시
                statCd = rtInfo.getStartStnCd();  /// 출발역

            }

            params.put("stationCd", statCd);
            params.put("gbn", "2");
            final String url = "https://smss.transit.example/api/3020.do";


            CSLog.d(logTag, "[내위치 민원신고]: " + "혼잡도 호출 " + url + " , " + params);
            SubwayApi subwayApi = new SubwayApi();
            subwayApi.requestWithParams(url, params);
            subwayApi.setListener(new SubwayApi.ResultListener() {

                @Override
                public void onSuccess(int method, int apiType, Object res) {
                    JSONObject obj = (JSONObject) res;
                    try {

                        CSLog.d(logTag, "[내위치 민원신고]: " + "혼잡도 호출 " + obj);
                        if (!(Boolean) obj.get("isValid")) {        ///서버 오류시
                            congestionPanel.setVisibility(View.GONE);

                            CSLog.e(logTag, "혼잡도 서버 에러 " + obj);
                            return;
                        }

                        ///서버에서 받아온 차량 리스트
                        JSONArray queue = (JSONArray) obj.get("confusionList");

                        if (queue.length() > 0)
                            rtInfo.setConfusions(queue);

                        if (rtInfo.getConfusions() == null) {
                            congestionPanel.setVisibility(View.GONE);
                            return;
                        }

                        final LinearLayout trainLayout = (LinearLayout) rootView.findViewById(R.id.train_congestion_train);
                        // Both rows are emptied before rebuilding, so cars from an earlier
                        // response do not pile up.
                        trainLayout.removeAllViews();  ///기존 차량 삭제

                        final LinearLayout markerLayout = (LinearLayout) rootView.findViewById(R.id.train_congestion_marker);
                        markerLayout.removeAllViews();  ///기존 표시삭제

                        int frontGbn = rtInfo.getFrontGbn();
                        JSONArray array = rtInfo.getConfusions();  /// 서버에서 받아온차량 리스트
                        // A positive frontGbn reverses the car order, and the labels count down.
                        // With 10 cars, the first item shown is labelled "10". carIndex is still
                        // compared with the displayed position i.
                        if (frontGbn > 0) {
                            if (array.length() > 0)
                                array = DataUtil.reverseJsonArray(array);
                        }

                        for (int i = 0; i < array.length(); i++) {
                            try {
                                int value = array.getInt(i);
                                //서버에서 받아온 혼잡도
                                View item = (RelativeLayout) inflater.inflate(R.layout.item_train_seat_train, null);
                                ImageView view = item.findViewById(R.id.train_entity_chair);
                                TextView textView = item.findViewById(R.id.train_entity_text_number);

                                View marker = (RelativeLayout) inflater.inflate(R.layout.item_train_seat_current, null);
                                marker.setVisibility(View.INVISIBLE);


                                // With TalkBack on, each level gets its own drawable; otherwise
                                // the existing gradient background is recoloured. Levels 0 to 3
                                // have their own look, and any other value uses the default.
                                if (AccessibilityUtil.isTalkBackEnabled(getContext())) {

                                    switch (value) {
                                        case 0:
                                            view.setBackgroundResource(R.drawable.image_circle_select_available);
                                            break;
                                        case 1:
                                            view.setBackgroundResource(R.drawable.image_circle_select_a_little);
                                            break;
                                        case 2:
                                            view.setBackgroundResource(R.drawable.image_circle_select_much);
                                            break;
                                        case 3:
                                            view.setBackgroundResource(R.drawable.image_circle_select_crowded);
                                            break;
                                        default:
                                            view.setBackgroundResource(R.drawable.image_circle_select_default);
                                    }
                                } else {
                                    GradientDrawable backgroundGradient = (GradientDrawable) view.getBackground().getCurrent();

                                    switch (value) {
                                        case 0:
                                            backgroundGradient.setColor(ColorCompat.getColor(getActivity(), R.color.select_1));
                                            break;
                                        case 1:
                                            backgroundGradient.setColor(ColorCompat.getColor(getActivity(), R.color.select_2));
                                            break;
                                        case 2:
                                            backgroundGradient.setColor(ColorCompat.getColor(getActivity(), R.color.select_3));
                                            break;
                                        case 3:
                                            backgroundGradient.setColor(ColorCompat.getColor(getActivity(), R.color.select_4));
                                            break;
                                        default:
                                            backgroundGradient.setColor(ColorCompat.getColor(getActivity(), R.color.select_5));
                                    }
                                }


                                // 역순이면 번호도 뒤에서부터
                                if (frontGbn > 0)
                                    textView.setText(array.length() - i + "");
                                else
                                    textView.setText((i + 1) + "");
                                trainLayout.addView(item);

                                // Only the marker at carIndex becomes visible. The others stay
                                // invisible but keep their space so the marker lines up under its
                                // car.
                                if (carIndex == i) {
                                    marker.setVisibility(View.VISIBLE);
                                }
                                markerLayout.addView(marker);

                                // The panel is shown as soon as one car has been added
                                // successfully.
                                congestionPanel.setVisibility(View.VISIBLE);

                            } catch (JSONException error) {
                                CSLog.e(logTag, "json parse error [train 1267] >> " + array);

                            } catch (Exception e) {
                                CSLog.e(logTag, "error [train 1270] >> " + array);
                            }

                        }

                        // The description gives screen readers the car index, the number of cars
                        // and the summary congestion value.
                        congestionLayout.setContentDescription("my location in train " + carIndex + " of " + rtInfo.getConfusions().length() + " congestion: " + rtInfo.getConfusion());


                    } catch (JSONException error) {
                        error.printStackTrace();
                        CSLog.e(logTag, "json parse error 230");

                        congestionPanel.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        CSLog.e(logTag, "error 233");

                        congestionPanel.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    CSLog.e(logTag, "[" + errCode + "] " + message);
                    // A failed congestion request hides the panel rather than showing stale cars.
                    congestionPanel.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the view as selected only when TalkBack is off. It never clears the selected state.
     */
    public final void applyAccessibilityState(View view) {
        if (!AccessibilityUtil.isTalkBackEnabled(getContext())) {
            view.setSelected(true);
        }
    }

    //  맨끝(운행종료)
    public final boolean isEndOfLine() {
        ///트레인
        if (trainInfo.getStartStnCd().equals(trainInfo.getEndStnCd())) {
            return true;
        }
        return false;
    }

    /**
     * Folds the raw direction codes into two groups: 1, 3 and 6 become 1; 2, 4 and 7 become 2. Any
     * other code passes through unchanged and lands in updateRouteButtons' non-1 branch.
     */
    public final int normalizeDirection(int direction) {
        if (direction == 1 || direction == 3 || direction == 6) {
            return 1;
        }
        if (direction == 2 || direction == 4 || direction == 7) {
            return 2;
        }

        return direction;
    }

    /**
     * Requires currentRoute to be set; true only for current codes "7" and "8".
     */
    public final boolean isSpecialRoute() {
        return currentRoute.getCurrentCode().equals("7") || currentRoute.getCurrentCode().equals("8");
    }

    /**
     * A quarter of the first value from ScreenUtils.getScreenSize; this is the train marker's base
     * x offset.
     */
    public final int getItemWidth() {
        int[] screen = ScreenUtils.getScreenSize(getActivity(), false);

        return screen[0] / 4;
    }

    /**
     * One twelfth of the same dimension; this is the step added to the offset for each status.
     */
    public final int getSmallItemWidth() {
        int[] screen = ScreenUtils.getScreenSize(getActivity(), false);

        return screen[0] / 12;
    }

    /**
     * Schedules one poll after 10000 ms, not a repeating one. The next poll is scheduled only when
     * a matching response arrives, which makes a chain of polls. Each Timer runs its task on its
     * own background thread.
     */
    public final void scheduleRefresh() {
        // 10 seconds refresh
        cancelRefreshTimer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                requestTrainStatus();
            }
        };
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, 10000);

    }

    /**
     * Used before rebuilding the chains, so the null checks in updateRouteButtons reflect only the
     * current anchor.
     */
    public final void clearRoutes() {
        nextRoute = nextNextRoute = nextNextNextRoute = null;
        prevRoute = prevPrevRoute = prevPrevPrevRoute = null;
    }

    /**
     * Stops polling in every case. Starts the overlay service with trainInfo only if no error has
     * set overlayBlocked since the last onResume.
     */
    public final void startOverlay() {  //// 오버레이 시작
        cancelRefreshTimer();
        if (!overlayBlocked) {
            overlayRunning = true;

            overlayController.startServiceWithVo(getContext(), TrainOverlayService.class, trainInfo); ///열차정보 전달
            Log.d(logTag, "startOverlay:end " + AppUtils.isServiceRunning(getContext(), TrainOverlayService.class.getName()));

        }
    }

    /**
     * Clears the running flag first, then asks the controller to stop the service with a delay.
     */
    public final void stopOverlay() {  /// 오버레이 중지
        overlayRunning = false;
        overlayController.stopServiceDelayed(getContext(), TrainOverlayService.class);
        Log.d(logTag, "startOverlay:stop end " + AppUtils.isServiceRunning(getContext(), TrainOverlayService.class.getName()));

    }


}
