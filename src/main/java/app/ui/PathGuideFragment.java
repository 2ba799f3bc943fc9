/*
 * Shows the route options for one trip as three tabs (fastest, fewest transfers and the path that
 * uses per-station movement-path data), loads the matching route fragment into a bottom sheet, and
 * manages the arrival alarm. The hosting code first hands in the JSON via the setters, and
 * loadPaths then splits the movement-path JSON into three parallel lists during setupView. A tab
 * click restyles the tabs in updateSelection and starts a PathLoadTask, which swaps in a cached
 * child fragment on the UI thread. The alarm button and AlarmReceiver both drive setAlarmState,
 * sharing AppState.pendingFlag and AppState.pendingUrl with the rest of the app, and outside
 * events go through getKeyListener().onEvent.
 */
package app.ui;

import androidx.core.content.res.ResourcesCompat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.BaseFragment;
import app.helper.DataUtil;
import app.helper.StationUtils;
import app.location2.PermissionRequester;
import app.model.SubwayStation;
import app.model.TransferInfo;
import app.transit.AppState;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.transit.RouteLabels;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.data.HandicapFindDataVO;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

/**
 * Base-fragment screen that also serves as the click handler for its own alarm and close buttons;
 * the three tab layouts get their own anonymous listeners.
 */
public class PathGuideFragment extends BaseFragment implements View.OnClickListener {
    private final String tag = getClass().getSimpleName();
    /**
     * Shortest-time route JSON, or null when there is none; it feeds the fast tab, the tab time
     * labels and the alarm search.
     */
    public JSONObject shortestPath;
    /**
     * Fewest-transfer route JSON; it backs the minimum-transfer tab and stands in for shortestPath
     * in the vulnerable tab when that is null.
     */
    public JSONObject transferPath;
    /**
     * One receiver instance, so that registerReceiver and unregisterReceiver act on the same
     * object.
     */
    private AlarmReceiver alarmReceiver = new AlarmReceiver();
    private Button closeButton = null;
    private Button alarmButton = null;
    private String startName = null;
    private String endName = null;
    private String routeName = null;
    private boolean refreshRequired = false;
    /**
     * Child fragments are created once, on the first load of their tab, and reused on later
     * clicks, so their setters are called again each time.
     */
    private RouteListFragment fastPathFragment, minimumTransferFragment;
    private RouteDetailFragment vulnerableFragment;
    // UI 컴포넌트들
    private ConstraintLayout fastPathLayout, minimumTransferLayout, vulnerableLayout;
    /**
     * The segment lists for the start and end stations, rebuilt on every loadPaths call.
     */
    private ArrayList startPathItems, endPathItems;
    /**
     * Distinct station codes of the segments whose "errNm" value is not the text "null";
     * duplicates are skipped.
     */
    private ArrayList stationCodes = null;
    /**
     * pathGroups, stationNames and phoneNumbers are parallel: index n holds the items, the display
     * name and the phone number of the same station segment, in the order start, transfers, end.
     */
    private ArrayList pathGroups = null;
    private ArrayList stationNames = null;
    private ArrayList phoneNumbers = null;
    private ProgressDialog progressDialog;
    private LinearLayout container;
    private SlidingUpPanelLayout slidingPanel = null;
    private TransferInfo listener = null;

    // 데이터 JSONObject
    private JSONObject pathInfo;
    private JSONObject extra;
    private JSONObject routeData = null;
    private FrameLayout fragmentContainer = null;
    private LoadingDialog pathStore = null;
    private RelativeLayout alarmPanel = null;
    private TextView alarmText = null;
    private MessageDialog dialogHelper = null;

    public PathGuideFragment() {
        super(2131558591);
    }

    /**
     * Splits a minute count into hours and remainder, e.g. 135 gives 2 and 15 and so "2시간 15분",
     * while 45 has zero hours and gives "45분".
     */
    private String formatMinutes(int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        if (hours > 0) {
            return hours + "시간 " + minutes + "분";
        }
        return minutes + "분";
    }

    /**
     * Parses pathInfo into the parallel segment lists, which are later passed to the vulnerable
     * tab's fragment, and then reports the outcome to the key listener.
     */
    private void loadPaths() {
        // 초기화
        try {
            // Fresh lists on each call, so a second call does not add segments on top of an
            // earlier parse.
            startPathItems = new ArrayList();
            endPathItems = new ArrayList();
            stationCodes = new ArrayList();
            pathGroups = new ArrayList();
            stationNames = new ArrayList();
            phoneNumbers = new ArrayList();
            // Without path data there is nothing to parse, so event 1900 is sent in place of the
            // success event and the lists stay empty.
            if (this.pathInfo == null) {
                if (getKeyListener() != null) getKeyListener().onEvent(1900, null, null);
                return;
            }
            // Insert position for the next segment group: it becomes 1 once a start group exists
            // and goes up by one per transfer, so transfers follow the start group and the end
            // group comes last.
            int i = 0;
            if (!this.pathInfo.isNull("startPathInfoVO")) {
                JSONObject pathObj = this.pathInfo.getJSONObject("startPathInfoVO");
                String stationCode = pathObj.getString("stationCd");
                String stationNm = pathObj.getString("stationNm");
                String phoneNum = pathObj.getString("phoneNum");

                if (!pathObj.isNull("body")) {
                    JSONArray bodyArray = pathObj.getJSONArray("body");
                    // An empty body still yields one item marked not available, so the group is
                    // never empty and the station still gets its own slot in the lists.
                    if (bodyArray.length() == 0) {
                        HandicapFindDataVO emptyItem = new HandicapFindDataVO();
                        emptyItem.setAvailable(false);
                        this.startPathItems.add(emptyItem);
                    } else {
                        for (int j = 0; j < bodyArray.length(); j++) {
                            JSONObject bodyItem = (JSONObject) bodyArray.get(j);
                            int mvPathMgNo = bodyItem.getInt("mvPathMgNo");
                            String errNm = bodyItem.getString("stMovePath");
                            String edMovePath = bodyItem.getString("edMovePath");
                            String mvOibdYn = bodyItem.getString("imgPath");
                            String dotInfo = bodyItem.getString("errNm");
                            JSONArray mvContDtlVOList = bodyItem.getJSONArray("mvContDtlVOList");

                            // Each item carries the station name in its address field and the
                            // station code in its floor-info field, next to the values copied from
                            // the body entry.
                            HandicapFindDataVO pathItem = new HandicapFindDataVO();
                            pathItem.setIndex(mvPathMgNo);
                            pathItem.setStationName(errNm);
                            pathItem.setLineName(edMovePath);
                            pathItem.setFacilityType(mvOibdYn);
                            pathItem.setLocation(dotInfo);
                            pathItem.setAddress(stationNm);
                            pathItem.setFloorInfo(stationCode);
                            pathItem.setItems(StationUtils.parseErrorList(mvContDtlVOList));
                            pathItem.setAvailable(true);
                            this.startPathItems.add(pathItem);
                            // The item's floor info is the station code, so this collects each
                            // station at most once, and only from entries whose "errNm" is not the
                            // text "null".
                            if (!dotInfo.equals("null") && !this.stationCodes.contains(pathItem.getFloorInfo())) {
                                this.stationCodes.add(pathItem.getFloorInfo());
                            }
                        }
                    }
                    // The start group is put at index 0 together with its name and phone number,
                    // so the three lists stay aligned.
                    this.pathGroups.add(0, this.startPathItems);
                    this.stationNames.add(0, stationNm);
                    this.phoneNumbers.add(0, phoneNum);
                    // Set only when a start group was actually added; with no start body, the
                    // transfers begin at index 0.
                    i = 1;
                }
            }
            // Transfer Path (복수) 처리
            if (!this.pathInfo.isNull("transferPathInfoVOList")) {
                JSONArray transferArray = this.pathInfo.getJSONArray("transferPathInfoVOList");
                for (int transferIndex = 0; transferIndex < transferArray.length(); transferIndex++) {
                    JSONObject transferObj = transferArray.getJSONObject(transferIndex);
                    String stationCode = transferObj.getString("stationCd");
                    // Only transfer station names go through StationUtils.addStationSuffix; start
                    // and end names are used as received.
                    String stationNm = StationUtils.addStationSuffix(transferObj.getString("stationNm"));
                    String phoneNum = transferObj.getString("phoneNum");
                    // A null body is treated like an empty array, so every transfer entry produces
                    // a group, at worst with a single unavailable placeholder.
                    JSONArray bodyArray = transferObj.isNull("body") ? new JSONArray() : transferObj.getJSONArray("body");
                    ArrayList transferPathItems = new ArrayList();
                    if (bodyArray.length() == 0) {
                        HandicapFindDataVO emptyItem = new HandicapFindDataVO();
                        emptyItem.setAvailable(false);
                        transferPathItems.add(emptyItem);
                    } else {
                        for (int k = 0; k < bodyArray.length(); k++) {
                            JSONObject bodyItem = bodyArray.getJSONObject(k);
                            int mvPathMgNo = Integer.parseInt(bodyItem.getString("mvPathMgNo"));
                            String errNm = bodyItem.getString("stMovePath");
                            String edMovePath = bodyItem.getString("edMovePath");
                            String mvOibdYn = bodyItem.getString("imgPath");
                            String dotInfo = bodyItem.getString("errNm");
                            JSONArray mvContDtlVOList = bodyItem.getJSONArray("mvContDtlVOList");

                            HandicapFindDataVO pathItem = new HandicapFindDataVO();
                            pathItem.setIndex(mvPathMgNo);
                            pathItem.setStationName(errNm);
                            pathItem.setLineName(edMovePath);
                            pathItem.setFacilityType(mvOibdYn);
                            pathItem.setAvailable(true);
                            pathItem.setLocation(dotInfo);
                            pathItem.setAddress(stationNm);
                            pathItem.setFloorInfo(stationCode);
                            pathItem.setItems(StationUtils.parseErrorList(mvContDtlVOList));
                            transferPathItems.add(pathItem);
                            if (!dotInfo.equals("null") && !this.stationCodes.contains(pathItem.getFloorInfo())) {
                                this.stationCodes.add(pathItem.getFloorInfo());
                            }
                        }
                    }
                    // Insert at the running position and then advance it, keeping transfers in
                    // their JSON order.
                    this.pathGroups.add(i, transferPathItems);
                    this.stationNames.add(i, stationNm);
                    this.phoneNumbers.add(i, phoneNum);
                    i++;
                }
            }
            // End Path 처리
            if (!this.pathInfo.isNull("endPathInfoVO")) {
                JSONObject endObj = this.pathInfo.getJSONObject("endPathInfoVO");
                String stationCode = endObj.getString("stationCd");
                String stationNm = endObj.getString("stationNm");
                String phoneNum = endObj.getString("phoneNum");
                // Like the start station, the end station is added only when its body is present,
                // and an empty body again gives one unavailable placeholder.
                if (!endObj.isNull("body")) {
                    JSONArray bodyArray = endObj.getJSONArray("body");
                    if (bodyArray.length() == 0) {
                        HandicapFindDataVO dot = new HandicapFindDataVO();
                        dot.setAvailable(false);
                        this.endPathItems.add(dot);
                    } else {
                        for (int j = 0; j < bodyArray.length(); j++) {
                            JSONObject bodyItem = (JSONObject) bodyArray.get(j);
                            int mvPathMgNo = Integer.parseInt(bodyItem.getString("mvPathMgNo"));
                            String errNm = bodyItem.getString("stMovePath");
                            String edMovePath = bodyItem.getString("edMovePath");
                            String mvOibdYn = bodyItem.getString("imgPath");
                            String dotInfo = bodyItem.getString("errNm");
                            JSONArray mvContDtlVOList = bodyItem.getJSONArray("mvContDtlVOList");
                            HandicapFindDataVO pathItem = new HandicapFindDataVO();
                            pathItem.setIndex(mvPathMgNo);
                            pathItem.setStationName(errNm);
                            pathItem.setLineName(edMovePath);
                            pathItem.setFacilityType(mvOibdYn);
                            pathItem.setLocation(dotInfo);
                            pathItem.setAddress(stationNm);
                            pathItem.setFloorInfo(stationCode);
                            pathItem.setAvailable(true);
                            pathItem.setItems(StationUtils.parseErrorList(mvContDtlVOList));
                            this.endPathItems.add(pathItem);
                            if (!dotInfo.equals("null") && !this.stationCodes.contains(pathItem.getFloorInfo())) {
                                this.stationCodes.add(pathItem.getFloorInfo());
                            }
                        }
                    }
                    // The end group goes in after all transfers; with start, two transfers and end
                    // the indices come out as 0, 1, 2 and 3.
                    this.pathGroups.add(i, this.endPathItems);
                    this.stationNames.add(i, stationNm);
                    this.phoneNumbers.add(i, phoneNum);
                }
            }

            int size = stationCodes.size();
            // Event 190 is sent only after every block above has parsed without a JSONException.
            if (getKeyListener() != null) getKeyListener().onEvent(190, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
            AppState.dataReady = false;
        }
    }

    /**
     * AlarmReceiver 등록
     */
    private void registerReceiver() {
        // The same receiver handles both the alarm-end action and the location updates, and
        // AlarmReceiver tells them apart by action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ALARM_END_CLICK");
        filter.addAction("action.location.receiver");
        // LocalBroadcastManager delivers only broadcasts sent inside this app process, through the
        // same manager.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(alarmReceiver, filter);
    }

    /**
     * AlarmReceiver 해제
     */
    private void unregisterReceiver() {
        // Unregistering can happen twice, from the close button and again from releaseResources,
        // so any exception is caught and logged rather than thrown.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(alarmReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 알람 표시/숨김 및 버튼 배경 설정
     */
    public void setAlarmState(boolean isActive) {
        // Active shows the panel with the text stored in AppState.pendingUrl and the active button
        // background; inactive switches the background back and hides the panel, without touching
        // AppState.pendingFlag.
        if (isActive) {
            alarmPanel.setVisibility(View.VISIBLE);
            alarmText.setText(AppState.pendingUrl);
            alarmButton.setBackgroundResource(2131755049);
        } else {
            alarmButton.setBackgroundResource(2131755048);
            alarmPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 레이아웃 선택 및 강조 처리
     */
    private void updateSelection(ConstraintLayout selectedLayout) {
        // 배경과 선택 상태 업데이트
        fastPathLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        fastPathLayout.setSelected(false);
        minimumTransferLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        minimumTransferLayout.setSelected(false);
        vulnerableLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        vulnerableLayout.setSelected(false);

        // All three tabs were reset to white and unselected just above, so after this line exactly
        // the passed layout is highlighted.
        selectedLayout.setBackgroundColor(Color.parseColor("#3471E3"));
        selectedLayout.setSelected(true);

        // 이미지 변경
        ImageView fastIcon = fastPathLayout.findViewById(R.id.iv_pathIcon);
        ImageView transferIcon = minimumTransferLayout.findViewById(R.id.iv_pathIcon2);
        ImageView vulnerableIcon = vulnerableLayout.findViewById(R.id.iv_pathIcon3);

        // Icons, titles and time labels are styled only when all three views of that kind are
        // found; otherwise that kind is left as it was.
        if (fastIcon != null && transferIcon != null && vulnerableIcon != null) {
            fastIcon.setImageResource(2131755230);
            transferIcon.setImageResource(2131755231);
            vulnerableIcon.setImageResource(2131755232);

            // Each tab first gets its normal icon, and then only the selected tab's icon is
            // replaced.
            if (fastPathLayout.equals(selectedLayout)) {
                fastIcon.setImageResource(2131755251);
            } else if (minimumTransferLayout.equals(selectedLayout)) {
                transferIcon.setImageResource(2131755252);
            } else if (vulnerableLayout.equals(selectedLayout)) {
                vulnerableIcon.setImageResource(2131755253);
            }
        }

        // 텍스트 스타일 변경
        Context context = getContext();
        TextView fastTitle = fastPathLayout.findViewById(R.id.tv_title);
        TextView transferTitle = minimumTransferLayout.findViewById(R.id.tv_title2);
        TextView vulnerableTitle = vulnerableLayout.findViewById(R.id.tv_title3);

        // Fonts need a Context, so title styling is skipped while the fragment has none.
        if (context != null && fastTitle != null && transferTitle != null && vulnerableTitle != null) {
            int textColor = Color.parseColor("#2F77FF");
            Typeface lightFont = ResourcesCompat.getFont(context, 2131296258);
            Typeface boldFont = ResourcesCompat.getFont(context, 2131296256);

            fastTitle.setTextColor(textColor);
            fastTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            fastTitle.setTypeface(lightFont);

            transferTitle.setTextColor(textColor);
            transferTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            transferTitle.setTypeface(lightFont);

            vulnerableTitle.setTextColor(textColor);
            vulnerableTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            vulnerableTitle.setTypeface(lightFont);

            if (fastPathLayout.equals(selectedLayout)) {
                fastTitle.setTextColor(Color.parseColor("#FFFFFF"));
                fastTitle.setTypeface(boldFont);
            } else if (minimumTransferLayout.equals(selectedLayout)) {
                transferTitle.setTextColor(Color.parseColor("#FFFFFF"));
                transferTitle.setTypeface(boldFont);
            } else if (vulnerableLayout.equals(selectedLayout)) {
                vulnerableTitle.setTextColor(Color.parseColor("#FFFFFF"));
                vulnerableTitle.setTypeface(boldFont);
            }
        }

        // 시간 텍스트 업데이트
        TextView fastTime = fastPathLayout.findViewById(R.id.tv_sub_title);
        TextView transferTime = minimumTransferLayout.findViewById(R.id.tv_sub_title2);
        TextView vulnerableTime = vulnerableLayout.findViewById(R.id.tv_sub_title3);

        if (fastTime != null && transferTime != null && vulnerableTime != null) {
            fastTime.setTextColor(Color.parseColor("#000000"));
            transferTime.setTextColor(Color.parseColor("#000000"));
            vulnerableTime.setTextColor(Color.parseColor("#000000"));

            if (fastPathLayout.equals(selectedLayout)) {
                fastTime.setTextColor(Color.parseColor("#FFFFFF"));
            } else if (minimumTransferLayout.equals(selectedLayout)) {
                transferTime.setTextColor(Color.parseColor("#FFFFFF"));
            } else if (vulnerableLayout.equals(selectedLayout)) {
                vulnerableTime.setTextColor(Color.parseColor("#FFFFFF"));
            }

            // The fast and vulnerable tabs both show the shortest route's time; optInt yields 0
            // when "totalTime" is missing, which is shown as "0분".
            if (shortestPath != null) {
                String totalTime = formatMinutes(shortestPath.optInt("totalTime"));
                fastTime.setText(totalTime);
                vulnerableTime.setText(totalTime);
            } else {
                fastTime.setText("N/A");
                vulnerableTime.setText("N/A");
            }

            // The minimum-transfer tab shows the transfer route's own time, or "N/A" when no
            // transfer route was set.
            if (transferPath != null) {
                String totalTimeTransfer = formatMinutes(transferPath.optInt("totalTime"));
                transferTime.setText(totalTimeTransfer);
            } else {
                transferTime.setText("N/A");
            }
        }
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // Dialog helpers are made here because setupView and the load tasks need them to exist
        // already.
        dialogHelper = new MessageDialog(getContext());
        pathStore = new LoadingDialog(getContext());
    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 루트 레이아웃 찾기
        this.container = view.findViewById(R.id.container);
        // The content stays hidden until a PathLoadTask finishes successfully and makes it
        // visible.
        this.container.setVisibility(View.GONE);

        // Fragment를 담기 위한 FrameLayout
        this.fragmentContainer = view.findViewById(R.id.fastPathSheet);
        // AlarmPanel
        alarmPanel = view.findViewById(R.id.alarmPanel);
        alarmText = view.findViewById(R.id.tv_alarmInfo);
        // Alarm Button
        alarmButton = view.findViewById(R.id.btnAlarm);
        alarmButton.setOnClickListener(this);
        // The path is parsed while the view is being built, so setPathInfo has to be called before
        // the view is created or the empty-path event 1900 is sent.
        loadPaths();

        // Close Button
        closeButton = view.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);

        // 호출 시점에 따른 버튼 배경 설정
        if (AppState.pendingFlag) {
            // The button background reflects an alarm that is already pending when the screen
            // opens.
            alarmButton.setBackgroundResource(2131755049);
        } else {
            alarmButton.setBackgroundResource(2131755048);
        }

        View routeDetail = view.findViewById(R.id.route_detail);
        // The route detail view starts hidden.
        routeDetail.setVisibility(View.GONE);

        // Fast Path Layout
        fastPathLayout = view.findViewById(R.id.fastPath);
        // Each tab click restyles the tabs right away and then loads that tab's fragment through a
        // PathLoadTask.
        fastPathLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateSelection(fastPathLayout);

                // 비동기 로딩 시작
                new PathLoadTask(390, "fastPath").execute();
            }
        });

        // Minimum Transfer Layout
        minimumTransferLayout = view.findViewById(R.id.minimumTransfer);
        minimumTransferLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateSelection(minimumTransferLayout);
                new PathLoadTask(390, "minimumTransfer").execute();
            }
        });

        // Vulnerable Layout
        vulnerableLayout = view.findViewById(R.id.vulnerable);
        vulnerableLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateSelection(vulnerableLayout);
                new PathLoadTask(390, "vulnerable").execute();
            }
        });

        // With no shortest route the screen opens on the minimum-transfer tab, otherwise on the
        // fast tab.
        if (shortestPath == null) {
            // 초기 선택 설정
            updateSelection(minimumTransferLayout);
            // performClick runs the tab's listener, which starts the first PathLoadTask, so the
            // sheet is filled without user input.
            minimumTransferLayout.performClick();
        } else {
            // 초기 선택 설정
            updateSelection(fastPathLayout);
            fastPathLayout.performClick();
        }
    }

    @Override
    public void releaseResources() {

        // Tied to the registration in initWithContext, so the receiver stops getting broadcasts
        // once resources are released.
        unregisterReceiver();
    }

    @Override
    public void initWithContext(Context context) {
        // The receiver is registered when the fragment gets its Context, before setupView can show
        // the alarm panel.
        registerReceiver();
    }

    @Override
    public void onClick(View v) {
        // Only the alarm and close buttons use this listener, so the view is always a Button here.
        Button btn = (Button) v;
        btn.setSelected(true);
        int id = v.getId();
        if (id == R.id.btnAlarm) {
            try {
                final MessageDialog messageDialog = new MessageDialog(getActivity());
                // With no alarm pending, it searches for a station to set as destination;
                // otherwise it asks whether to cancel the existing alarm.
                if (!AppState.pendingFlag) {

                    // Requires routeData with a "routeVO" object and shortestPath with
                    // "sPath.pathList"; if either is missing, the exception is caught below and
                    // nothing happens.
                    JSONObject routeVO = this.routeData.getJSONObject("routeVO");
                    JSONArray array = this.shortestPath.getJSONObject("sPath").getJSONArray("pathList");
                    String endStationName = routeVO.getString("endStationName");
                    int i = 0;

                    // Walks the route's legs in order and stops at the first whose end station
                    // passes DataUtil.isKnownRouteCode; if the loop runs past the last leg, the
                    // not-yet-served message is shown.
                    while (true) {
                        if (i >= array.length()) {

                            messageDialog.showAlert("도착지 설정", "해당역은 서비스 준비중입니다.", -1);
                            break;
                        }

                        String endStationCode = array.getJSONObject(i).getString("endStationCode");
                        // The leg's end station code is looked up among the lines of the region
                        // given by RouteLabels.fallbackCode.
                        SubwayStation station = StationUtils.findStation(
                                StationUtils.getLinesForRegion(RouteLabels.fallbackCode),
                                2,
                                endStationCode);

                        boolean isMatch;
                        try {
                            isMatch = DataUtil.isKnownRouteCode(station);
                            if (isMatch) {
                                // The panel text always names the route's final end station, even
                                // when the match was found on an earlier leg.
                                AppState.pendingUrl = "[도착지 설정 : " + endStationName + "역]";
                            }
                        } catch (Exception e) {
                            messageDialog.showActionDialog("오류", "오류가 발생했습니다.\n" + e.toString(), "");
                            break;
                        }

                        // The first match starts the alarm and ends the search.
                        if (isMatch) {
                            startAlarm();
                            break;
                        }
                        i++;
                    }

                } else {
                    // Cancelling only happens after the user confirms in this dialog.
                    messageDialog.showActionDialog("도착지 해지", "미리 설정된 하차알림을 해제하고 재설정 하시겠습니까?", "");

                    messageDialog.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(DialogInterface dialog, int button, int type, Object param) {
                            // Only button 10001 clears the pending flag, hides the panel and sends
                            // event 320 with false; other answers keep the alarm as it was.
                            if (button == 10001) {
                                AppState.pendingFlag = false;
                                setAlarmState(false);
                                getKeyListener().onEvent(320, false, shortestPath);
                            }
                        }
                    });
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.btnClose) {
            // Event 140 goes to the key listener before the receiver is removed.
            getKeyListener().onEvent(140, null, null);
            unregisterReceiver();
        }
    }

    private void startAlarm() {
        // From API 29 background location is a separate runtime permission, so on those versions
        // the alarm needs it before it can start.
        if (Build.VERSION.SDK_INT >= 29) {
            // 0 is PackageManager.PERMISSION_GRANTED; in any other case the guide is shown and
            // this method does not activate the alarm.
            if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_BACKGROUND_LOCATION") != 0) {

                new PermissionRequester().showPermissionGuide(getContext(), new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onRequest(int requestCode) {

                        // The permission request uses request code 3000.
                        requestPermissions(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 3000);
                    }
                });
            } else {
                activateAlarm();
            }
        } else {
            activateAlarm();
        }
    }

    private void activateAlarm() {
        // The shared flag is set first, so other screens and the next alarm-button click see the
        // pending alarm, and then the panel and the listener are updated.
        AppState.pendingFlag = true;
        setAlarmState(true);
        getKeyListener().onEvent(320, true, shortestPath);
    }

    /**
     * pathInfo is read by loadPaths during setupView and later handed to the vulnerable fragment
     * as its timetable.
     */
    public void setPathInfo(JSONObject pathInfo) {
        this.pathInfo = pathInfo;
    }

    public void setRefreshRequired(boolean required) {
        this.refreshRequired = required;
    }

    public void setRouteData(JSONObject routeData) {
        this.routeData = routeData;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    public void setListener(TransferInfo listener) {
        this.listener = listener;
    }

    /**
     * The value in place when a tab is loaded decides whether the fast tab has data and which
     * route the vulnerable tab receives.
     */
    public void setShortestPath(JSONObject sPath) {
        this.shortestPath = sPath;
    }

    public void setRouteNames(String startName, String endName, String firstRouteName) {
        this.startName = startName;
        this.endName = endName;
        this.routeName = firstRouteName;
    }

    public void setTransferPath(JSONObject tPath) {
        this.transferPath = tPath;
    }

    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    /**
     * Keeps the alarm panel in step with broadcasts: location updates set it from the
     * ARRIVE_ALARM_YN extra, which defaults to false and so hides the panel, and the alarm-end
     * action always hides it.
     */
    public class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored, and exceptions from the handling below are logged and not
            // passed on.
            if (intent == null) {
                return;
            }
            try {
                if (intent.getAction().equals("action.location.receiver")) {
                    if (intent.getBooleanExtra("ARRIVE_ALARM_YN", false)) {
                        setAlarmState(true);
                    } else {
                        setAlarmState(false);
                    }
                } else if (intent.getAction().equals("ACTION_ALARM_END_CLICK")) {
                    CSLog.i(tag, "도착알람 종료");
                    setAlarmState(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one tab: onPreExecute locks the tabs, doInBackground waits briefly off the UI thread,
     * and onPostExecute swaps the child fragment and unlocks the tabs.
     */
    public class PathLoadTask extends AsyncTask<Void, Void, Boolean> {
        private String tabName;
        private int requestCode;
        public PathLoadTask(int activityCode, String tabName) {
            this.requestCode = activityCode;
            this.tabName = tabName;
        }

        @Override
        protected void onPreExecute() {
            // The first task only creates the dialog; the message, non-cancelable mode and show
            // calls are reached only by later tasks.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(getActivity());
            else {

                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            // The tabs are disabled so another click cannot start a second load until
            // onPostExecute turns them back on.
            fastPathLayout.setEnabled(false);
            minimumTransferLayout.setEnabled(false);
            vulnerableLayout.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A fixed 300 ms pause on the background thread before the UI work in onPostExecute.
            try {

                // 기본 데이터 로딩 지연
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The vulnerable tab shows the shortest route when there is one and falls back to the
            // transfer route otherwise.
            JSONObject pathData = shortestPath == null ? transferPath : shortestPath;

            // Everything below runs only after the wait completed; after an interruption the tabs
            // keep the disabled state from onPreExecute and the container stays hidden.
            if (success) {
                switch(this.tabName){
                    case "fastPath" : {

                        // Event 390 is sent with AppState.statusJson and a tab index: 0 for the
                        // fast and vulnerable tabs, 1 for minimum transfer.
                        getKeyListener().onEvent(390, AppState.statusJson, 0);

                        // Without a shortest route an alert is shown, and closing it clicks the
                        // minimum-transfer tab, so the user ends up on a tab that has data.
                        if (shortestPath == null) {
                            dialogHelper.showAlert("", "경로 정보가 없습니다.,", 2);
                            dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                                @Override
                                public void onResult(DialogInterface dialog, int button, int type, Object param) {
                            minimumTransferLayout.performClick();
                                }
                            });
                            // Leaving the switch still reaches the dialog dismissal and
                            // re-enabling of the tabs below, so the minimum-transfer click can
                            // run.
                            break;
                        }

                        if (fastPathFragment == null)
                            fastPathFragment = new RouteListFragment();
                        if (fastPathFragment != null) {
                            fastPathFragment.setKeyListener(getKeyListener());
                            fastPathFragment.setRouteData(shortestPath);
                            fastPathFragment.setSlidingPanel(slidingPanel);
                            fastPathFragment.setExpanded(false);
                            // Replaces whatever sits in the bottom-sheet container and adds the
                            // swap to the back stack, so back-navigation steps through earlier
                            // tabs.
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fastPathSheet, fastPathFragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                        break;
                    }
                    case "minimumTransfer" : {
                        // Same steps as the fast tab, but with the transfer route and no
                        // empty-data check.
                        getKeyListener().onEvent(390, AppState.statusJson, 1);
                        if (minimumTransferFragment == null)
                            minimumTransferFragment = new RouteListFragment();
                        if (minimumTransferFragment != null) {
                            minimumTransferFragment.setKeyListener(getKeyListener());
                            minimumTransferFragment.setRouteData(transferPath);
                            minimumTransferFragment.setSlidingPanel(slidingPanel);
                            minimumTransferFragment.setExpanded(false);
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(fragmentContainer.getId(), minimumTransferFragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                        break;
                    }
                    case "vulnerable" : {
                        getKeyListener().onEvent(390, AppState.statusJson, 0);
                        if (vulnerableFragment == null)
                            vulnerableFragment = new RouteDetailFragment();
                        if (vulnerableFragment != null) {

                            vulnerableFragment.setKeyListener(getKeyListener());
                            // The vulnerable fragment gets the raw path JSON, the chosen route,
                            // and the three parallel lists built by loadPaths, whose alignment it
                            // depends on.
                            vulnerableFragment.setTimetable(pathInfo);
                            vulnerableFragment.setRouteData(pathData);
                            vulnerableFragment.setSlidingPanel(slidingPanel);
                            vulnerableFragment.setLists(pathGroups, stationNames, phoneNumbers);
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(fragmentContainer.getId(), vulnerableFragment)
                                    .addToBackStack(null)
                                    .commit();
                        }

                        break;
                    }
                }

                // Progress dialog 종료
                if (progressDialog != null) progressDialog.dismiss();

                // UI 활성화
                fastPathLayout.setEnabled(true);
                // Tabs are enabled again only here, matching the disable step in onPreExecute.
                minimumTransferLayout.setEnabled(true);
                vulnerableLayout.setEnabled(true);
                // The first successful load makes the content visible that setupView hid.
                container.setVisibility(View.VISIBLE);

            }
        }

    }
}
