/*
 * Shows one subway route result. setRouteData takes a server response and picks the fast
 * ("routeVO") or simple ("tRouteVO") route into routeObject. renderRoutes fills the header and
 * turns the route's pathList into RouteDetail rows, transfer details and per-line stop groups for
 * a RouteStepAdapter. setupView wires the views, renders once without filters, and loads the start
 * station's timetable into timeList for the route's running direction. Arrow steps through
 * timeList, or a time picked at the start station, send a 10000 request with the time and station
 * codes through the result handler. setRouteData must run before setupView.
 */
package app.route.detail;

import app.common.AccessibilityUtil;
import app.common.AlarmServiceManager;
import app.common.DateUtil;
import app.map.js.ActionListener;
import app.route.RouteApiClient;
import app.train.model.IndexedName;
import app.train.model.RouteDetail;
import app.train.model.RouteTransfer;
import app.train.model.SearchData;
import app.train.model.StationInfo;
import app.ui.adapter.RouteStepAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrorex.safety_keeper.en.component.BaseFragment;
import com.fenrorex.safety_keeper.en.component.TrainSelectDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import compat.ColorCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class RouteResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Simple class name used as the log tag here and, through getTagOf, inside the anonymous
     * listeners.
     */
    public final String logTag = getClass().getSimpleName();

    public Button simpleButton;

    public Button fastButton;

    public SlidingUpPanelLayout slidingPanel;

    public ImageView expandArrow;

    public ImageButton saveButton;

    public ImageView saveIcon;

    public ImageButton shareButton;

    public ImageButton mapButton;

    public View headerView;

    public ListView routeList;

    public RouteStepAdapter routeAdapter;

    public JSONObject responseJson;

    public JSONObject routeObject;

    /**
     * 0 means the fast route read from "routeVO" and 1 the simple route read from "tRouteVO".
     * updateTabState uses the same value to decide which tab button is highlighted.
     */
    public int routeType = 0;

    /**
     * Departure times in the route's running direction, taken from the start station's timetable
     * with colons removed; filled once per setupView, in the order the response lists them.
     */
    public ArrayList timeList;
    /**
     * Position in timeList of the time last requested. -1 means no position yet: the timetable
     * load then sets it to the route's start time, and a time picked from the dialog resets it to
     * -1.
     */
    public int timeIndex = -1;
    /**
     * INOUT_TAG of the timetable row whose time equals the route's start time; stays "-1" when no
     * row matched, and then timeList is left empty.
     */
    public String direction = "-1";

    /**
     * When null, setupView hides the save button. Saving also needs this or endListener to be
     * non-null; both are passed to the storage calls.
     */
    public IndexedName startListener;

    public IndexedName middleListener;

    public IndexedName endListener;

    public RelativeLayout startLayout;

    public RelativeLayout endLayout;

    /**
     * Resolved from the route's station codes in renderRoutes and used as the key for the
     * saved-history lookup and for save/delete.
     */
    public StationInfo startStation;

    /**
     * Set from the endStationCode of a "vpath" entry; if there are several, the last one wins. It
     * is only assigned when such an entry exists.
     */
    public StationInfo wayStation;

    public StationInfo endStation;

    /**
     * Built from "landMarkVo" in setRouteData and handed to the adapter as walk info on every
     * render.
     */
    public SearchData landmark;

    /**
     * Line codes the user toggled through the adapter's station listener; a line in this list
     * shows its intermediate stops. Created in initFragment.
     */
    public ArrayList selectedFilters;

    /**
     * Passes the route-result layout to BaseFragment, which inflates it before handing the root to
     * setupView.
     */
    public RouteResultFragment() {
        super(app.resources.LayoutRes.routeResult);
    }

    /**
     * * 역 리스트를 구성하는 함수

     * @param filterList 사용자가 필터로 설정한 노선들
     */
    private void renderRoutes(ArrayList filterList) {
        /**
         * Route Info
         */
        try {
            // Every value is read as a string. totalTime is parsed as an int further down, so a
            // non-numeric value drops into the generic catch and leaves the fare, counts and saved
            // state untouched.
            String startStationCode = routeObject.getString("startStationCode");
            String endStationCode = routeObject.getString("endStationCode");
            String transferNum = routeObject.getString("transferNum");
            String totalTimeRate = routeObject.getString("totalTime");
            String priceRate = routeObject.getString("price");
            String price2Rate = routeObject.getString("price2");

            startStation = StationInfo.findStation(StationInfo.getInstance().stopList, 2, startStationCode);
            endStation = StationInfo.findStation(StationInfo.getInstance().stopList, 2, endStationCode);

            // header Info
            JSONArray pathListArray = routeObject.getJSONObject("sPath").getJSONArray("pathList");
            // The first and last path entries give the header's departure and arrival times; an
            // empty pathList throws a JSONException here and the whole header step is skipped.
            JSONObject pathObject = (JSONObject) pathListArray.get(0);
            JSONObject pathObjectLast = (JSONObject) pathListArray.get(pathListArray.length() - 1);

            String startTime_ = pathObject.getString("startTime");
            String endTime_ = pathObjectLast.getString("endTime");

            // org.json's getString returns the text "null" for a JSON null, so missing times
            // arrive as that string and are shown as "00:00" instead.
            if ("null".equals(startTime_)) {
                startTime_ = "00:00";
            }

            if ("null".equals(endTime_)) {
                endTime_ = "00:00";
            }
            startTime_ = DateUtil.formatTime(startTime_);
            endTime_ = DateUtil.formatTime(endTime_);
            TextView startTimeText = (TextView) headerView.findViewById(app.resources.IdRes.startTimeText);
            startTimeText.setText(startTime_);
            TextView endTimeText = (TextView) headerView.findViewById(app.resources.IdRes.endTimeText);
            endTimeText.setText(endTime_);
            HashMap<Integer, String> transferMap = new HashMap<Integer, String>();
            int stops = 0;
            int counter = 0;
            // Counts stops: each "spath" and "vpath" entry adds one, "tpath" entries add none. For
            // example, spath, tpath, spath gives 2. The "vpath" branch also records the way
            // station.
            for (int i = 0; i < pathListArray.length(); i++) {
                JSONObject path = (JSONObject) pathListArray.get(i);
                String pathType = path.getString("pathType");
                if (pathType.equals("tpath")) {
                    String stationCode = path.getString("endStationName");
                    transferMap.put(counter, stationCode);
                    counter++;
                } else if (pathType.equals("spath")) {
                    stops++;
                } else if (pathType.equals("vpath")) {
                    stops++;

                    String wayStationCode = path.getString("endStationCode");
                    wayStation = StationInfo.findStation(StationInfo.getInstance().stopList, 2, wayStationCode);
                }
            }

            TextView total_time_text = (TextView) headerView.findViewById(app.resources.IdRes.totalTimeText);
            total_time_text.setText(DateUtil.formatMinutes(Integer.parseInt(totalTimeRate)));

            TextView fare_text = (TextView) headerView.findViewById(app.resources.IdRes.fareText);
            String append_str = "Card ₩" + DateUtil.formatPrice(priceRate) + " , Cash ₩" + DateUtil.formatPrice(price2Rate);
            fare_text.setText(append_str);

            // The accessibility event is sent only on Android 11 (API 30) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                fare_text.sendAccessibilityEventUnchecked(new AccessibilityEvent());
            }
            TextView stopNameText = (TextView) headerView.findViewById(app.resources.IdRes.stopNameText);
            TextView stopCountText = (TextView) headerView.findViewById(app.resources.IdRes.stopCountText);
            stopCountText.setText(stops + "");
            // Only an exact count of 1 switches to the singular label; any other count keeps the
            // label from the layout.
            if (stops == 1) {
                stopNameText.setText("Stop ");
            }
            TextView transferNameText = (TextView) headerView.findViewById(app.resources.IdRes.transferNameText);
            TextView transferCountText = (TextView) headerView.findViewById(app.resources.IdRes.transferCountText);

            transferCountText.setText(transferNum + "");
            // transferNum is compared as text, so only the exact string "0" hides the count and
            // shows "No Transfer".
            if (transferNum.equals("0")) {
                transferNameText.setText("No Transfer");
                transferCountText.setVisibility(View.GONE);
            } else {
                transferCountText.setVisibility(View.VISIBLE);
            }

            String tag = "ROUTE";
            // The saved state comes from history stored under the same three stations and the
            // "ROUTE" tag that onClick uses when saving, so a route saved earlier shows as saved
            // on re-render.
            java.util.LinkedList markList = storage.findHistory(startStation, wayStation, endStation, tag);
            if (markList.size() > 0) {
                setSaveState(true);

            } else {
                setSaveState(false);
            }
        } catch (NullPointerException e) {
            CSLog.e(logTag, "data null error 561 ");
        } catch (Exception e) {
            CSLog.e(logTag, "exception error 564");
        }

        /**
         * Route Info
         */
        ArrayList<RouteDetail> routeDetailList = new ArrayList<RouteDetail>();
        // Keyed by the line code of the line being transferred to. A second transfer onto the same
        // line replaces the first.
        HashMap<String, RouteTransfer> transferMap = new HashMap<String, RouteTransfer>();
        // Line code to the RouteDetail entries of one running segment. A later segment on the same
        // line code replaces an earlier one.
        HashMap<String, ArrayList<RouteDetail>> lineMap = new HashMap<String, ArrayList<RouteDetail>>();
        ArrayList<String> appearLineList = new ArrayList();

        try {
            boolean found;
            if (routeType == 1) {
                // The check is against the response, not routeObject. When the selected type has
                // no route, the method returns before updating the adapter, so the list keeps its
                // previous rows.
                found = !responseJson.isNull("tRouteVO");
            } else {
                found = !responseJson.isNull("routeVO");
            }
            if (!found) {
                showToast("No route information.");
                return;
            }
            JSONArray pathListArray = routeObject.getJSONObject("sPath").getJSONArray("pathList");

            JSONArray ttcArray;
            // Optional array; its entries are handed out in order to the start nodes found in the
            // loop below.
            if(routeObject.isNull("ttcVOList")){
                ttcArray = null;
            }else{
                ttcArray = routeObject.getJSONArray("ttcVOList");
            }

            // Start station codes of "tpath" and "vpath" entries in path order; index i is paired
            // with entry i of sTransfer's transferList.
            ArrayList<String> transferList = new ArrayList<String>();
            ArrayList<RouteDetail> lineStopList = new ArrayList<RouteDetail>();
            int ttcCounter = 0;

            StationInfo stationInfo;
            for (int i = 0; i < pathListArray.length(); i++) {
                JSONObject pathObject = (JSONObject) pathListArray.get(i);

                RouteDetail routeDetail = new RouteDetail();

                routeDetail.pathType = pathObject.getString("pathType");  // path 타입
                routeDetail.startStationName = pathObject.getString("startStationName");  // 시작역 이름
                routeDetail.endStationName = pathObject.getString("endStationName");  // 운행 도착역 이름
                routeDetail.startStationCode = pathObject.getString("startStationCode"); // 시작역 코드
                routeDetail.endStationCode = pathObject.getString("endStationCode");  // 도착역 코드
                routeDetail.runTime = pathObject.getString("runTime");  // 운행시간
                routeDetail.startTime = pathObject.getString("startTime");  // 탑승시간
                routeDetail.endTime = pathObject.getString("endTime");  // 하차시간
                routeDetail.dir = pathObject.getString("upDown");  // 상행/하행

                // Station lookup is by code. If StationInfo.isLineCode rejects the start station
                // of any entry, the alarm icon is hidden for the whole route.
                stationInfo = StationInfo.findStation(StationInfo.getInstance().stopList, 2, routeDetail.startStationCode);
                if (!StationInfo.isLineCode(stationInfo)) {
                    saveIcon.setVisibility(View.GONE);
                }

                // With no station found, lineCode, downInfo and upDown stay unset for this row,
                // and a null line code can then go into appearLineList.
                if (stationInfo != null) {
                    routeDetail.lineCode = stationInfo.getNameForKey(routeDetail.startStationCode);

                    // The train number at the station's current index is mapped by directionName:
                    // "R" gives "Right", "L" gives "Left", anything else gives "All".
                    if (stationInfo.getTrainNos() != null) routeDetail.downInfo = directionName(stationInfo.getTrainNos()[stationInfo.getCurrentIndex()]);  // 방향 데이터정보
                    routeDetail.upDown = directionLabel(pathObject.getString("upDown"), routeDetail.lineCode);
                }

                if (!appearLineList.contains(routeDetail.lineCode)) {
                    appearLineList.add(routeDetail.lineCode);
                }

                // 시작 노드
                if((!routeDetail.startTime.equals("null")&& routeDetail.endTime.equals("null")) || i == 0) {
                    if (ttcArray != null) {
                        routeDetail.raw = (JSONObject) ttcArray.get(ttcCounter);
                        System.out.println("\ud63c\uc7a1\ub3c4\ud45c\uc2dc\uc5ed: "+ttcArray.length()+ " , "+ routeDetail.startStationName + " , "+routeDetail.lineCode+" , "+routeDetail.raw);
                        ttcCounter++;
                    }
                }

                // Intermediate stops ("spath" entries without a start time) are listed only when
                // an accessibility service is on, or when their line is in filterList. On the
                // first render filterList is null, so they stay hidden until a line is toggled.
                if (routeDetail.startTime.equals("null") && routeDetail.pathType.equals("spath")) {
                    if (AccessibilityUtil.isAccessibilityServiceEnabled(getContext())) {
                        routeDetailList.add(routeDetail);
                    } else {
                        if (filterList != null && filterList.contains(routeDetail.lineCode)) {
                            routeDetailList.add(routeDetail);
                        }
                    }
                } else {
                    routeDetailList.add(routeDetail);
                }

                if (routeDetail.pathType.equals("tpath") || routeDetail.pathType.equals("vpath")) {
                    String startStationCode = routeDetail.startStationCode;
                    transferList.add(startStationCode);
                }

                // Every entry with a run time joins the segment group being collected, whether or
                // not it was added to the visible rows.
                if (!routeDetail.runTime.equals("null")) {
                    lineStopList.add(routeDetail);  // 현재 노선의 구간에 따른 지하철 리스트 그루핑
                }

                // An entry with an end time closes the current segment. End station codes 1750 and
                // 1749 change the line code to "1-1" and "1-2" before the group is stored, so
                // those segments get their own keys; a fresh list then starts the next segment.
                if (!routeDetail.endTime.equals("null")) {
                    // 종착역 코드에 따라 노선 코드 보정
                    if (routeDetail.endStationCode.equals("1750")) {
                        routeDetail.lineCode = "1-1";
                    } else if (routeDetail.endStationCode.equals("1749")) {
                        routeDetail.lineCode = "1-2";
                    }
                    lineMap.put(routeDetail.lineCode, lineStopList);
                    lineStopList = new ArrayList<RouteDetail>();
                }
            }

            // sTransfer must be present (getJSONObject throws otherwise); transferList inside it
            // may be null, and then no transfer details are built.
            JSONObject transferObject = routeObject.getJSONObject("sTransfer");
            if (!transferObject.isNull("transferList")) {
                JSONArray transferArray = transferObject.getJSONArray("transferList");

                for (int i = 0; i < transferArray.length(); i++) {
                    String stationCode = (String) transferList.get(i);
                    StationInfo station = StationInfo.findStation(StationInfo.getInstance().stopList, 2, stationCode);

                    JSONObject transfer = (JSONObject) transferArray.get(i);
                    // The route name is turned into a line code by the API client, and that code
                    // is used both as the map key and for the station's train-number lookup.
                    String beforeLine = apiClient.getLineCodeByRouteName(transfer.getString("beforeLine"));  // 환승 할 노선명
                    String timeavg = transfer.getString("timeavg");
                    String door = transfer.getString("door");  // 환승 할 노선에 대한 칸수
                    String train = transfer.getString("train");  // 환승 할 노선에 대한 열차번호

                    String downInfo = "";
                    // Unlike the rows, this raw train number is not passed through directionName.
                    if (station.getTrainNos() != null)
                        downInfo = station.getTrainNos()[station.indexOfName(beforeLine)];
                    RouteTransfer routeTransfer = new RouteTransfer();
                    // Combines train and door numbers, e.g. train "3" and door "2" give "3-2".
                    routeTransfer.door = train + "-" + door;
                    routeTransfer.beforeLine = beforeLine;
                    routeTransfer.averageTime = timeavg;
                    routeTransfer.transferInfo = downInfo;

                    transferMap.put(beforeLine, routeTransfer);
                }
            }

            // 마지막 노드
            JSONObject pathObjectLast = (JSONObject) pathListArray.get(pathListArray.length() - 1);

            RouteDetail routeDetail = new RouteDetail();

            routeDetail.pathType = "tpath";
            routeDetail.startStationName = pathObjectLast.getString("endStationName");  // 시작역 이름
            routeDetail.endStationName = pathObjectLast.getString("endStationName");  // 운행 도착역 이름
            routeDetail.startStationCode = pathObjectLast.getString("endStationCode"); // 시작역 코드
            routeDetail.endStationCode = pathObjectLast.getString("endStationCode");  // 도착역 코드
            routeDetail.runTime = "null";  // 운행시간
            routeDetail.startTime = "null";  // 탑승시간
            routeDetail.endTime = pathObjectLast.getString("endTime");  // 하차시간
            routeDetail.dir = pathObjectLast.getString("upDown");  // 상행/하행

            StationInfo station = StationInfo.findStation(StationInfo.getInstance().stopList, 2, routeDetail.endStationCode);

            if (station != null) {
                routeDetail.lineCode = station.getNameForKey(routeDetail.endStationCode);

                if (station.getTrainNos() != null) routeDetail.downInfo = directionName(station.getTrainNos()[station.getCurrentIndex()]);  // 방향 데이터정보
                routeDetail.upDown = directionLabel(pathObjectLast.getString("upDown"), routeDetail.lineCode);
            }
            routeDetailList.add(routeDetail);
            if (!appearLineList.contains(routeDetail.lineCode)) {
                appearLineList.add(routeDetail.lineCode);
            }

            // The adapter receives the finished rows, transfer map and segment groups. Tapping a
            // station toggles that line's filter, which renders again.
            routeAdapter.setWalkInfo(landmark);
            routeAdapter.updateRoutes(routeDetailList, transferMap, lineMap);   // 환승 - 구간에 따른 지하철 리스트 정보
            routeAdapter.setStationListener(new RouteStepAdapter.StationListener() {
                @Override
                public void onStationSelected(String station) {
                    toggleFilter(station);
                }
            });

        } catch (JSONException e) {
            // Only JSON and null-pointer errors are caught here. Any other runtime exception
            // leaves this method to the caller.
            CSLog.e(logTag, "JSON Parse Error Find[1]");
        } catch (NullPointerException e) {
            CSLog.e(logTag, "data null Error Find[2]");
        }
    }

    /**
     * Adds the line if absent and removes it if present, then re-renders the header and rows with
     * the same list object, so the filters build up across taps.
     */
    private void toggleFilter(String line) {
        if (selectedFilters.contains(line)) selectedFilters.remove(line);
        else selectedFilters.add(line);

        renderRoutes(selectedFilters);
    }

    /**
     * Sets Save Button Status
     *
     * @param state
     */
    public final void setSaveState(boolean state) {
        // The background shows the state, and the selected flag mirrors it.
        if (state) {
            saveButton.setBackgroundResource(app.resources.DrawableIds.saveOn);
        }
        else {
            saveButton.setBackgroundResource(app.resources.DrawableIds.saveOff);
        }
        saveButton.setSelected(state);
    }

    /**
     * Runs 100 ms later on a Handler bound to the calling thread's looper. State 0 highlights the
     * fast button, 1 highlights the simple button, and any other value changes nothing.
     */
    public final void updateTabState(final int state) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Do something after 100ms
                if (state == 0) {
                    fastButton.setBackgroundResource(app.resources.DrawableIds.tabSelected);
                    fastButton.setTextColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.tabSelectedText));
                    fastButton.setSelected(true);
                    simpleButton.setSelected(false);
                    simpleButton.setBackgroundResource(app.resources.DrawableIds.tabUnselected);
                    simpleButton.setTextColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.tabUnselectedText));
                } else if (state == 1) {
                    fastButton.setBackgroundResource(app.resources.DrawableIds.tabUnselected);
                    fastButton.setTextColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.tabUnselectedText));
                    fastButton.setSelected(false);
                    simpleButton.setSelected(true);
                    simpleButton.setBackgroundResource(app.resources.DrawableIds.tabSelected);
                    simpleButton.setTextColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.tabSelectedText));
                }
            }
        }, 100);
    }

    /**
     * Returns route object

     * @return route object
     */
    public JSONObject getRoute() {
        return routeObject;
    }

    /**
     * disable accessibility start view
     */
    public void disableAccessibility() {
        // Acts only while an accessibility service is on. It takes the start and end layouts and
        // the route list out of accessibility and makes adapter rows unfocusable.
        if (AccessibilityUtil.isAccessibilityServiceEnabled(getContext())) {
            routeAdapter.setFocusable(false);
            startLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            endLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            routeList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * enable accessibility start view
     */
    public void enableAccessibility() {
        // Reverses disableAccessibility, again only while an accessibility service is on.
        if (AccessibilityUtil.isAccessibilityServiceEnabled(getContext())) {
            routeAdapter.setFocusable(true);
            startLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            endLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            routeList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Has to be called before setupView for routeList to become the panel's scrollable view. The
     * expand arrow reads this field at click time.
     */
    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    /**
     * enable accessibility on route views again
     */
    public void restoreAccessibility() {
        // Same steps as enableAccessibility.
        if (AccessibilityUtil.isAccessibilityServiceEnabled(getContext())) {
            routeAdapter.setFocusable(true);
            startLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            endLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            routeList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    @Override
    public void setupView(View container, LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        /**
         * Layout Properties
         */
        timeList = new ArrayList();
        simpleButton = (Button) container.findViewById(app.resources.IdRes.simpleButton);
        simpleButton.setOnClickListener(this);
        fastButton = (Button) container.findViewById(app.resources.IdRes.fastButton);
        fastButton.setOnClickListener(this);

        expandArrow = container.findViewById(app.resources.IdRes.expandArrow);
        // The expand arrow is shown only with an accessibility service on. It moves the panel
        // between ANCHORED (arrow turned to 270) and EXPANDED (arrow turned to 90). In any other
        // panel state a click does nothing.
        if (AccessibilityUtil.isAccessibilityServiceEnabled(getContext())) {
            expandArrow.setVisibility(View.VISIBLE);
            expandArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getSlidingPanelOf(RouteResultFragment.this).getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                        getSlidingPanelOf(RouteResultFragment.this).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        getExpandArrowOf(RouteResultFragment.this).setRotation(90);
                    } else if (getSlidingPanelOf(RouteResultFragment.this).getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        getSlidingPanelOf(RouteResultFragment.this).setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                        getExpandArrowOf(RouteResultFragment.this).setRotation(270);
                    }
                }
            });
        } else {
            expandArrow.setVisibility(View.GONE);
        }

        saveButton = (ImageButton) container.findViewById(app.resources.IdRes.saveButton);
        saveButton.setOnClickListener(this);
        shareButton = (ImageButton) container.findViewById(app.resources.IdRes.shareButton);
        shareButton.setOnClickListener(this);
        mapButton = (ImageButton) container.findViewById(app.resources.IdRes.mapButton);
        mapButton.setOnClickListener(this);

        saveIcon = container.findViewById(app.resources.IdRes.alarmIcon);
        saveIcon.setOnClickListener(this);
        // The alarm state lives in the AlarmServiceManager singleton, so the icon reflects a route
        // stored from any screen, not only this one.
        if (AlarmServiceManager.getInstance().json != null) {
            saveIcon.setImageResource(app.resources.DrawableIds.alarmOn);
        } else {
            saveIcon.setImageResource(app.resources.DrawableIds.alarmOff);
        }

        /**
         * Adapter
         */
        routeAdapter = new RouteStepAdapter(getActivity());
        // "up" moves to the next timetable time and "down" to the previous one; any other value
        // leaves the index unchanged and still goes through the bound checks.
        routeAdapter.setDirectionListener(new RouteStepAdapter.DirectionListener() {
            @Override
            public void onDirectionSelected(String direction) {
                if (direction.equals("up")) timeIndex++;
                else if (direction.equals("down")) timeIndex--;

                // Requests go out only for indices 0 to size-1. The index is changed before the
                // check and then held back at either bound.
                if (timeIndex < 0) {
                    timeIndex = 0;
                    // Example: at index 0, "down" makes -1, which is set back to 0 and shows
                    // "first". With an empty timeList, "up" from -1 makes 0, which is at or past
                    // the size 0, so the index becomes -1 and "last" is shown.
                    showToastOf(RouteResultFragment.this, "first");
                } else if (timeIndex >= getTimeListOf(RouteResultFragment.this).size()) {
                    timeIndex = getTimeListOf(RouteResultFragment.this).size() - 1;
                    showMessageOf(RouteResultFragment.this, "last");
                } else {

                    Hashtable<String, String> params;
                    try {
                        // Same request as the time picker: time, start and end codes, plus the
                        // endStationCode of the first "vpath" entry as wayStationCode, sent with
                        // code 10000.
                        String str = (String) getTimeListOf(RouteResultFragment.this).get(timeIndex);
                        params = new Hashtable<String, String>();
                        params.put("time", str);
                        params.put("startStationCode", getRouteObjectOf(RouteResultFragment.this).getString("startStationCode"));
                        params.put("endStationCode", getRouteObjectOf(RouteResultFragment.this).getString("endStationCode"));

                        for (int i = 0; i < getRouteObjectOf(RouteResultFragment.this).getJSONObject("sPath").getJSONArray("pathList").length(); i++) {
                            JSONObject path = (JSONObject) getRouteObjectOf(RouteResultFragment.this).getJSONObject("sPath").getJSONArray("pathList").get(i);
                            String pathType = path.getString("pathType");
                            if (pathType.equals("vpath")) {
                                params.put("wayStationCode", path.getString("endStationCode"));
                                break;
                            }
                        }
                        getResultHandler().notifyResult(10000, params, null);
                    } catch (JSONException e) {
                        CSLog.e(getTagOf(RouteResultFragment.this), "json parse error [findroute 201] >> "+getRouteObjectOf(RouteResultFragment.this));
                    } catch (NullPointerException e) {
                        CSLog.e(getTagOf(RouteResultFragment.this), "data null error [findroute 204] >> "+getRouteObjectOf(RouteResultFragment.this));
                    } catch (Exception e) {
                        CSLog.e(getTagOf(RouteResultFragment.this), "error [findroute 207] >> "+getRouteObjectOf(RouteResultFragment.this));
                    }
                }
            }
        });
        routeList = (ListView) container.findViewById(app.resources.IdRes.routeList);
        // Uses whatever setSlidingPanel stored before this call; with no panel set, the list is
        // not linked to the panel.
        if (slidingPanel != null) {
            slidingPanel.setScrollableView(routeList);
        }

        /**
         * Header
         */
        headerView = inflater.inflate(app.resources.LayoutRes.routeResultHeader, null, false);
        ImageButton timeButton = (ImageButton) headerView.findViewById(app.resources.IdRes.timeButton);
        timeButton.setOnClickListener(this);
        ImageButton lorotionButton = (ImageButton) headerView.findViewById(app.resources.IdRes.locationButton);
        lorotionButton.setOnClickListener(this);
        LinearLayout transferLayout = ((LinearLayout) headerView.findViewById(app.resources.IdRes.transferLayout));
        transferLayout.setVisibility(View.GONE);

        /**
         * Set Bean Data
         */
        renderRoutes(null);

        // The header is added before setAdapter, which ListView requires on Android versions
        // before KitKat.
        routeList.addHeaderView(headerView);
        routeList.setAdapter(routeAdapter);

        endLayout = (RelativeLayout) container.findViewById(app.resources.IdRes.endLayout);
        startLayout = (RelativeLayout) container.findViewById(app.resources.IdRes.startLayout);
        // Opens a time picker for the route's start station in the current direction. The picked
        // time is sent as a new 10000 request with the same parameters as the arrow steps.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 지하철 시간표에서 지하철 시간/요일 선택 팝업창
                try {
                    StationInfo stationInfo = StationInfo.findStation(StationInfo.getInstance().stopList, 2, getRouteObjectOf(RouteResultFragment.this).getString("startStationCode"));
                    TrainSelectDialog dialog = new TrainSelectDialog(getActivity());
                    dialog.showTimePicker(getDirectionOf(RouteResultFragment.this), stationInfo, new ActionListener() {
                        @Override
                        public void dispatch(int actionId, String value) {
                            try {
                                // Resetting to -1 makes the next arrow press count from the start
                                // of timeList rather than from the old position: "up" goes to 0,
                                // and "down" is held at 0.
                                timeIndex = -1;
                                Hashtable<String, String> params = new Hashtable<String, String>();
                                params.put("time", value);
                                params.put("startStationCode", getRouteObjectOf(RouteResultFragment.this).getString("startStationCode"));
                                params.put("endStationCode", getRouteObjectOf(RouteResultFragment.this).getString("endStationCode"));

                                JSONArray pathList = getRouteObjectOf(RouteResultFragment.this).getJSONObject("sPath").getJSONArray("pathList");
                                for (int i = 0; i < pathList.length(); i++) {
                                    JSONObject path = (JSONObject) pathList.get(i);
                                    String pathType = path.getString("pathType");
                                    if (pathType.equals("vpath")) {
                                        params.put("wayStationCode", path.getString("endStationCode"));
                                        break;
                                    }
                                }
                                getResultHandler().notifyResult(10000, params, null);
                            } catch (JSONException e) {
                                CSLog.e(getTagOf(RouteResultFragment.this), "json parse error [findresult]");
                            } catch (Exception e) {
                                CSLog.e(getTagOf(RouteResultFragment.this), "error [findresult]");
                            }
                        }
                    });
                } catch (JSONException e) {
                    CSLog.e(getTagOf(RouteResultFragment.this), "json parse error [findresult 257]");
                } catch (Exception e) {
                    CSLog.e(getTagOf(RouteResultFragment.this), "error [findresult 260]");
                }
            }
        });

        /**
         * 열차 시간표 데이터
         */
        Date today = new Date();
        // Uses the device's current date in the default time zone; for example, a Saturday gives
        // weekType 2.
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // 1: 평일, 2: 토요일, 3: 일요일
        int weekType = 1;
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                weekType = 3;
                break;

            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
                weekType = 1;
                break;

            case Calendar.SATURDAY:
                weekType = 2;
                break;
        }

        StationInfo stationDetail = null;
        try {
            // routeObject must already be set by setRouteData. Only a JSONException from this
            // block is caught, so a null routeObject throws from setupView.
            stationDetail = StationInfo.findStation(StationInfo.getInstance().stopList, 2, routeObject.getString("startStationCode"));
            RouteApiClient rs = new RouteApiClient();
            rs.loadTimetable(getActivity(), stationDetail, weekType, new RouteApiClient.ResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Object response) {
                    try {
                        JSONArray pathListArray = getRouteObjectOf(RouteResultFragment.this).getJSONObject("sPath").getJSONArray("pathList");
                        JSONObject pathObject = (JSONObject) pathListArray.get(0);
                        // The route's departure time must equal a timetable LEFTTIME with its
                        // colons removed for a direction to be found; for example "08:15" becomes
                        // "0815".
                        String startTime = pathObject.getString("startTime");

                        JSONObject obj = (JSONObject) response;
                        // Rows are read only when the timetable service object exists and its
                        // RESULT CODE is "INFO-000"; otherwise timeList stays empty.
                        if (!obj.isNull("SearchSTNTimeTableByIDService") && obj.getJSONObject("SearchSTNTimeTableByIDService").getJSONObject("RESULT").getString("CODE").equals("INFO-000")) {
                            String list = obj.getJSONObject("SearchSTNTimeTableByIDService").getString("row");

                            JSONArray array = new JSONArray(list);

                            // The first row whose time matches the route's start time sets
                            // direction from its INOUT_TAG.
                            for (int i = 0; i < array.length(); i++) {
                                String time = array.getJSONObject(i).getString("LEFTTIME").replaceAll(":", "");
                                String runDirection = array.getJSONObject(i).getString("INOUT_TAG");

                                if (time.equals(startTime)) {
                                    setDirectionOf(RouteResultFragment.this, runDirection);
                                    break;
                                }
                            }

                            // With no matching row, the method returns with timeList empty and the
                            // arrows still shown.
                            if (getDirectionOf(RouteResultFragment.this).equals("-1")) {
                                return;
                            }

                            // Collects every time in the matched direction. The start time is
                            // among them, so indexOf below finds it.
                            for (int k = 0; k < array.length(); k++) {
                                String time = array.getJSONObject(k).getString("LEFTTIME").replaceAll(":", "");
                                String runDirection = array.getJSONObject(k).getString("INOUT_TAG");
                                if (getDirectionOf(RouteResultFragment.this).equals(runDirection)) {
                                    getTimeListOf(RouteResultFragment.this).add(time);
                                }
                            }
                            if (getTimeListOf(RouteResultFragment.this).size() > 0) {
                                // An index already set before the timetable arrived, such as by an
                                // arrow press, is kept.
                                if (timeIndex == -1) {
                                    timeIndex = getTimeListOf(RouteResultFragment.this).indexOf(startTime);
                                }
                            } else {
                                // 시간표 데이터 없는경우 처리
                                getAdapterOf(RouteResultFragment.this).setHideArrows(true);
                            }
                        }
                    } catch (JSONException e) {
                        CSLog.e(getTagOf(RouteResultFragment.this), "json parse error 372");
                    } catch (Exception e) {
                        CSLog.e(getTagOf(RouteResultFragment.this), "exception error 375");
                    }
                }

                @Override
                public void onError(int requestCode, final String message) {
                    // Posts to the main looper so the toast is shown on the UI thread whichever
                    // thread calls onError. It is skipped once the fragment has no activity.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            CSLog.e(logTag, "exception error log");
        }

        // Without a start listener there is nothing to save with, so the save button is hidden.
        if(startListener == null) {
            saveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void initFragment(Bundle savedInstanceState) {
        // Filters start empty for each fragment instance; toggleFilter adds to and removes from
        // this list.
        selectedFilters = new ArrayList();
    }

    @Override
    public void onAttachContext(Context context) {
    }

    /**
     * Stores the response and chooses routeObject. With routeType 1, "tRouteVO" must exist.
     * Otherwise it falls back to "tRouteVO" when "routeVO" is null and switches routeType to 1.
     * For example, routeType 0 with only "tRouteVO" present ends at routeType 1 with the simple
     * tab highlighted.
     */
    public void setRouteData(JSONObject jsonObject) {
        this.responseJson = jsonObject;
        JSONObject landmarkJson = null;
        try {
            if (routeType == 1) {
                routeObject = jsonObject.getJSONObject("tRouteVO");
            } else {
                if (jsonObject.isNull("routeVO")) {
                    routeObject = responseJson.getJSONObject("tRouteVO");
                    routeType = 1;
                } else {
                    routeObject = responseJson.getJSONObject("routeVO");
                }
            }
            // Skipped when a route key lookup fails; in that case routeObject and the tab state
            // keep their previous values.
            updateTabState(routeType);
            // Without "landMarkVo" the previous landmark is kept. With it, idx, node, searchType,
            // stationNameEn, stationLine, stationCode and stationCodeEx are required, and the
            // other fields default to "" or 0.0 when null.
            if(!responseJson.isNull("landMarkVo")){
                landmarkJson = responseJson.getJSONObject("landMarkVo");
                SearchData dummyData = new SearchData();
                // landmark is assigned before its fields are filled, so a missing required key
                // leaves it partly filled.
                landmark = dummyData;
                dummyData.idx = landmarkJson.getString("idx");
                dummyData.node = landmarkJson.getString("node");
                dummyData.searchType = landmarkJson.getString("searchType");
                dummyData.stationNameEn = landmarkJson.getString("stationNameEn");
                dummyData.stationLine = DateUtil.fromJsonArray(landmarkJson.getJSONArray("stationLine"));

                dummyData.plceCnCd = landmarkJson.isNull("plceCnCd") ? "" : landmarkJson.getString("plceCnCd");
                dummyData.plceCnTyCd = landmarkJson.isNull("plceCnTyCd") ? "" : landmarkJson.getString("plceCnTyCd");
                dummyData.plceCnNm = landmarkJson.isNull("plceCnNm") ? "" : landmarkJson.getString("plceCnNm");
                dummyData.dist = landmarkJson.isNull("dist") ? "" : landmarkJson.getString("dist");
                dummyData.plceCnLat = landmarkJson.isNull("plceCnLat") ? 0.0 : landmarkJson.getDouble("plceCnLat");
                dummyData.plceCnLon = landmarkJson.isNull("plceCnLon") ? 0.0 : landmarkJson.getDouble("plceCnLon");

                dummyData.stationCodes = DateUtil.fromJsonArray(landmarkJson.getJSONArray("stationCode"));
                dummyData.stationCodeEx = DateUtil.fromJsonArray(landmarkJson.getJSONArray("stationCodeEx"));
                dummyData.exitNo = !landmarkJson.isNull("exitNo") ? landmarkJson.getString("exitNo") : "";
                dummyData.exitLat = landmarkJson.isNull("exitLat") ? 0.0 : landmarkJson.getDouble("exitLat");
                dummyData.exitLon = !landmarkJson.isNull("exitLon") ? landmarkJson.getDouble("exitLon") : 0.0;
            }
        } catch (JSONException e1) {
            CSLog.e(logTag, "json parse error [findroute 134] >> "+landmarkJson);
        } catch (Exception e1) {
            CSLog.e(logTag, "error [findroute 138] >> "+landmarkJson);
        }
    }

    public void setListeners(IndexedName startListener, IndexedName middleListener, IndexedName endListener) {
        this.startListener = startListener;
        this.middleListener = middleListener;
        this.endListener = endListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Switching to the fast route requires "routeVO" in the stored response. It notifies the
        // host with 1001 and "01", then re-reads and re-renders the route. Rendering with null
        // filters hides intermediate stops, but selectedFilters is not cleared.
        if (id == fastButton.getId()) {
            if (responseJson.isNull("routeVO")) {
                showToast("no route information(fast)");
            } else {
                routeType = 0;
                getResultHandler().notifyResult(1001, "01", responseJson);
                setRouteData(responseJson);
                renderRoutes(null);
            }


        } else if (id == simpleButton.getId()) {
            // Same as the fast tab, for "tRouteVO", with "02" as the notified value.
            if (responseJson.isNull("tRouteVO")) {
                showToast("no route information(simple)");
            } else {
                routeType = 1;
                getResultHandler().notifyResult(1001, "02", responseJson);
                setRouteData(responseJson);
                renderRoutes(null);
            }


        } else if (id == saveButton.getId()) {
                if(startListener == null && endListener == null) {
                    showToast("Subway route saved error");
                } else {
                    // saveHistory returning 1 means saved. Returning 0 leads to an explicit
                    // deleteHistory and the off state. Any other value leaves the button
                    // unchanged.
                    int state = storage.saveHistory(startStation, wayStation, endStation, responseJson, "ROUTE", startListener, endListener);
                    if (state == 1) {
                        showToast("Subway route saved.");
                        setSaveState(true);
                    } else if (state == 0) {
                        showToast("Subway route deleted.");
                        storage.deleteHistory(startStation, wayStation, endStation, responseJson, "ROUTE", startListener, endListener);
                        setSaveState(false);
                    }
                }


        } else if (id == shareButton.getId()) {
            // no action for the share button
        } else if (id == mapButton.getId()) {
            // Asks the host for the map with code 50 and no data.
            getResultHandler().notifyResult(50, null, null);
        } else if (id == saveIcon.getId()) {
            // With no alarm route stored, this response and routeType (as text) go into the shared
            // AlarmServiceManager and are sent with 2222. Otherwise 2223 is sent. The icon image
            // is not changed here.
            if (AlarmServiceManager.getInstance().json == null) {
                AlarmServiceManager.getInstance().json = responseJson;
                AlarmServiceManager.getInstance().text = String.valueOf(routeType);
                getResultHandler().notifyResult(2222, responseJson, String.valueOf(routeType));
            } else {
                getResultHandler().notifyResult(2223, null, null);
            }
        }
    }

    @Override
    public void release() {}

    /**
     * The static accessors below let the anonymous listeners reach this fragment's fields and
     * methods through an explicit instance.
     */
    public static void showMessageOf(RouteResultFragment that, String msg) {
        that.showToast(msg);
    }

    public static JSONObject getRouteObjectOf(RouteResultFragment that) {
        return that.routeObject;
    }

    public static String getTagOf(RouteResultFragment that) {
        return that.logTag;
    }

    public static String getDirectionOf(RouteResultFragment that) {
        return that.direction;
    }

    /**
     * Returns the value just assigned.
     */
    public static String setDirectionOf(RouteResultFragment that, String direction) {
        return that.direction = direction;
    }

    public static RouteStepAdapter getAdapterOf(RouteResultFragment that) {
        return that.routeAdapter;
    }

    public static void toggleFilterOf(RouteResultFragment that, String line) {
        that.toggleFilter(line);
    }

    /**
     * Only the exact strings "R" and "L" map to a side; every other value, including lower case,
     * gives "All".
     */
    public static String directionName(String direction) {
        if (direction.equals("R")) {
            return "Right";  // 방향
        } else if (direction.equals("L")) {
            return "Left";  // 방향
        } else {
            return "All";
        }
    }

    /**
     * The second argument is a line code, as passed by renderRoutes. Line "2" gets circle labels
     * and other lines get up/down labels; any upDown other than "UP" counts as down. For example,
     * ("UP", "2") gives "Inner Circle" and ("DOWN", "4") gives "Going Down".
     */
    public static String directionLabel(String upDown, String direction) {
        if (upDown.equals("UP")) {
            // 2호선
            if (direction.equals("2")) {
                return "Inner Circle";  // 방향
            }
            // 이외 노선
            else {
                return "Going Up";  // 방향
            }
        } else
        {
            if (direction.equals("2")) {
                return "Outer Circle";  // 방향
            } else {
                return "Going Down";  // 방향
            }
        }
    }

    public static Button getFastButtonOf(RouteResultFragment that) {
        return that.fastButton;
    }

    public static Button getSimpleButtonOf(RouteResultFragment that) {
        return that.simpleButton;
    }

    public static SlidingUpPanelLayout getSlidingPanelOf(RouteResultFragment that) {
        return that.slidingPanel;
    }

    public static ImageView getExpandArrowOf(RouteResultFragment that) {
        return that.expandArrow;
    }

    public static void showToastOf(RouteResultFragment that, String msg) {
        that.showToast(msg);
    }

    /**
     * Returns the live list; callers append to it directly.
     */
    public static ArrayList getTimeListOf(RouteResultFragment that) {
        return that.timeList;
    }

}
