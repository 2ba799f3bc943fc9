/*
 * Shows an accessible movement route as a sectioned list with one section per station, ordered
 * departure, transfers, then arrival. The host sets the route JSON, header JSON, sliding panel and
 * header flag before the view is built. setupView then takes one of two paths. It parses the route
 * JSON into groups of HandicapFindDataVO with matching station-name and phone lists, or, when
 * setRouteData already supplied groups, it gives those to the adapter and reports the alert
 * station codes to the key listener. Tapping a route row opens a detail screen for that row's
 * detail items.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.adapter.HandicapRouteAdapter;
import app.base.BaseFragment;
import app.helper.StationUtils;
import app.location2.IntentFactory;
import app.transit.AppState;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;
import com.fenrorex.safety_keeper.data.HandicapFindDataVO;
import com.fenrorex.safety_keeper.view.HandicapDetailActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandicapPathFragment extends BaseFragment implements AdapterView.OnItemClickListener, HandicapRouteAdapter.RouteClickListener, Serializable {
    public final String tag = getClass().getSimpleName();

    public PinnedSectionListView pathListView = null;
    public HandicapRouteAdapter pathAdapter = null;

    /**
     * One inner list per station section, in display order. stationNames and phoneNumbers hold
     * that section's title and phone number at the same position, so the three lists are built and
     * replaced together.
     */
    public ArrayList<ArrayList<HandicapFindDataVO>> pathGroups = null;
    public ArrayList<String> stationNames = null;
    public ArrayList<String> phoneNumbers = null;

    /**
     * Rows for the departure and arrival sections. setupView replaces both with empty lists on
     * each view build, and parseRouteInfo appends to them and inserts them into pathGroups.
     */
    public ArrayList<HandicapFindDataVO> startPathList;
    public ArrayList<HandicapFindDataVO> endPathList;

    /**
     * Station codes of rows that carry an error name, each code once, in the order first met. Only
     * parseRouteInfo fills it, and it is sent as it stands with event 190 when preset groups are
     * shown.
     */
    public ArrayList<String> alertIds = null;

    /**
     * When true, setupView adds a list header holding a RouteSummaryFragment built from
     * headerInfo. It is read only while the view is built.
     */
    public boolean showHeader = false;

    public JSONObject routeInfo;
    public JSONObject headerInfo;
    public SlidingUpPanelLayout slidingPanel;

    public HandicapPathFragment() {
        super(R.layout.fragment_path);
    }

    @Override
    public void onInit(Bundle bundle) {
    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        startPathList = new ArrayList<>();
        endPathList = new ArrayList<>();

        // The adapter gets this fragment as its RouteClickListener, so row taps reach onRouteClick
        // rather than onItemClick.
        pathAdapter = new HandicapRouteAdapter(getContext(), android.R.layout.simple_list_item_1, this);
        pathListView = view.findViewById(R.id.listview);
        pathListView.setOnItemClickListener(this);
        pathListView.setAdapter(pathAdapter);
        pathListView.setDividerHeight(0);

        RelativeLayout middleBtnLayout = view.findViewById(R.id.middle_btn_layout);
        middleBtnLayout.setVisibility(View.GONE);


        // The header is inflated without a parent and its frame is filled by a child fragment
        // transaction. If the layout has no frame with that id, no header is added.
        if (showHeader) {
            View header = inflater.inflate(R.layout.item_header, null, false);
            FrameLayout headerFrame = (FrameLayout) header.findViewById(R.id.fram);
            if (headerFrame != null) {
                RouteSummaryFragment pathHeaderFragment = new RouteSummaryFragment();
                // headerInfo is read at this moment, so setHeaderInfo has to be called before the
                // view is built.
                pathHeaderFragment.setRouteData(headerInfo);
                pathHeaderFragment.setHideFirstRow(true);
                getChildFragmentManager().beginTransaction()
                        .replace(headerFrame.getId(), pathHeaderFragment)
                        .commit();

                pathListView.addHeaderView(header);
            }
        }

        // Registers the list as the panel's scrollable child; this is skipped when no panel was
        // set.
        if (slidingPanel != null) {
            slidingPanel.setScrollableView(pathListView);
        }

        // A null pathGroups means no groups were preset, so they are parsed from routeInfo and no
        // event is sent. On a later view build after a parse, pathGroups is no longer null, so the
        // parsed groups are reused without reading the JSON again.
        if (pathGroups == null) {
            pathGroups = new ArrayList<>();
            stationNames = new ArrayList<>();
            phoneNumbers = new ArrayList<>();
            parseRouteInfo();
        } else {
            pathAdapter.setSections(pathGroups, stationNames, phoneNumbers);

            // Only this preset branch notifies the key listener; the parse branch sends no event
            // 190.
            if (getKeyListener() != null) {
                getKeyListener().onEvent(190, alertIds, null);
            }
        }
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initWithContext(Context context) {

    }

    @Override
    public void onRouteClick(int position, HandicapFindDataVO pathVo) {
        // Rows whose items list is null open nothing. Otherwise the row and its detail list travel
        // to the detail screen as extras.
        if (pathVo.getItems() != null) {
            Intent intent = IntentFactory.getInstance().createIntent(getActivity(), HandicapDetailActivity.class);
            intent.putExtra("dataVo", pathVo);
            intent.putParcelableArrayListExtra("dataDetail", pathVo.getItems());
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Setting groups here, before the view is built, makes setupView skip routeInfo entirely. The
     * lists are stored by reference, not copied.
     */
    public void setRouteData(ArrayList<ArrayList<HandicapFindDataVO>> routeDatas, ArrayList<String> stationNames, ArrayList<String> phoneNumbers) {
        this.pathGroups = routeDatas;
        this.stationNames = stationNames;
        this.phoneNumbers = phoneNumbers;
    }

    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    public void setShowHeader(boolean isShow) {
        this.showHeader = isShow;
    }

    public void setRouteInfo(JSONObject routeInfo) {
        this.routeInfo = routeInfo;
    }

    public void setHeaderInfo(JSONObject jObj) {
        this.headerInfo = jObj;
    }

    /**
     * Rebuilds the three section lists from routeInfo and passes them to the adapter. index is the
     * next insert position: it becomes 1 only after a departure section is added, grows by one per
     * transfer, and the arrival goes at its final value. For a departure, two transfers and an
     * arrival, the positions are 0, 1, 2 and 3. Without a departure section, the first transfer
     * takes 0. A JSONException stops parsing, skips the adapter update and clears
     * AppState.dataReady.
     */
    private void parseRouteInfo() {
        try {
            int index = 0;
            alertIds = new ArrayList<>();

            pathGroups = new ArrayList<>();
            stationNames = new ArrayList<>();
            phoneNumbers = new ArrayList<>();

            JSONObject resJsonObject = this.routeInfo;
            if (resJsonObject != null) {
                if (!resJsonObject.isNull("startPathInfoVO")) {
                    JSONObject startPathInfo = resJsonObject.getJSONObject("startPathInfoVO");
                    //출발지 안전이동경로
                    String stationCd = startPathInfo.getString("stationCd");
                    String stationNm = startPathInfo.getString("stationNm");
                    String phoneNum = startPathInfo.getString("phoneNum");

                    // A null departure body adds no section and leaves index at 0. An empty body
                    // instead adds a section holding one row marked unavailable.
                    if (!startPathInfo.isNull("body")) {
                        JSONArray bodyArray = startPathInfo.getJSONArray("body");

                        if (bodyArray.length() == 0) {
                            HandicapFindDataVO dataVO = new HandicapFindDataVO();
                            dataVO.setAvailable(false);
                            startPathList.add(dataVO);
                        } else {
                            for (int i = 0; i < bodyArray.length(); i++) {
                                JSONObject bodyData = (JSONObject) bodyArray.get(i);

                                int mvPathMgNo = bodyData.getInt("mvPathMgNo");
                                String stMovePath = bodyData.getString("stMovePath");
                                String edMovePath = bodyData.getString("edMovePath");
                                String imgPath = bodyData.getString("imgPath");
                                String errNm = bodyData.getString("errNm");
                                JSONArray contDetail = bodyData.getJSONArray("mvContDtlVOList");
                                // The VO fields are reused under other names: stationName holds
                                // stMovePath, lineName holds edMovePath, facilityType holds
                                // imgPath, location holds errNm, address holds the station name,
                                // and floorInfo holds the station code.
                                HandicapFindDataVO dataVO = new HandicapFindDataVO();
                                dataVO.setIndex(mvPathMgNo);
                                dataVO.setStationName(stMovePath);
                                dataVO.setLineName(edMovePath);
                                dataVO.setFacilityType(imgPath);
                                dataVO.setLocation(errNm);
                                dataVO.setAddress(stationNm);
                                dataVO.setFloorInfo(stationCd);
                                dataVO.setItems(StationUtils.parseErrorList(contDetail));
                                dataVO.setAvailable(true);

                                startPathList.add(dataVO);
                                // getString yields the text "null" for a JSON null, so only rows
                                // with a real error name add their station code. The contains
                                // check keeps each code once.
                                if (!errNm.equals("null") && !alertIds.contains(dataVO.getFloorInfo())) {
                                    alertIds.add(dataVO.getFloorInfo());
                                }
                            }
                        }

                        // Inserting at 0 puts the departure section first.
                        pathGroups.add(0, startPathList);
                        stationNames.add(0, stationNm);
                        phoneNumbers.add(0, phoneNum);

                        index = 1;
                    }
                }

                //환승역 안전이동경로
                if (!resJsonObject.isNull("transferPathInfoVOList")) {
                    JSONArray transferPathList = resJsonObject.getJSONArray("transferPathInfoVOList");
                    for (int i = 0; i < transferPathList.length(); i++) {
                        JSONObject transferPathInfo = transferPathList.getJSONObject(i);
                        String stationCd = transferPathInfo.getString("stationCd");
                        String stationNm = transferPathInfo.getString("stationNm");
                        // Only transfer station names pass through addStationSuffix; departure and
                        // arrival names are used as received.
                        stationNm = StationUtils.addStationSuffix(stationNm);
                        String phoneNum = transferPathInfo.getString("phoneNum");
                        // Here a missing body counts as empty, so every transfer station gets a
                        // section, at least a single unavailable row.
                        JSONArray bodyArray = transferPathInfo.isNull("body") ? new JSONArray() : transferPathInfo.getJSONArray("body");
                        ArrayList<HandicapFindDataVO> transferPathList1 = new ArrayList<>();
                        if (bodyArray.length() == 0) {
                            HandicapFindDataVO dataVO = new HandicapFindDataVO();
                            dataVO.setAvailable(false);
                            transferPathList1.add(dataVO);
                        } else {
                            for (int j = 0; j < bodyArray.length(); j++) {
                                JSONObject bodyData = bodyArray.getJSONObject(j);
                                // For transfer and arrival rows, mvPathMgNo is read as a string
                                // and parsed, while departure rows read it with getInt.
                                int mvPathMgNo = Integer.parseInt(bodyData.getString("mvPathMgNo"));
                                String stMovePath = bodyData.getString("stMovePath");
                                String edMovePath = bodyData.getString("edMovePath");
                                String imgPath = bodyData.getString("imgPath");
                                String errNm = bodyData.getString("errNm");

                                JSONArray contDetail = bodyData.getJSONArray("mvContDtlVOList");
                                HandicapFindDataVO dataVO = new HandicapFindDataVO();
                                dataVO.setIndex(mvPathMgNo);
                                dataVO.setStationName(stMovePath);
                                dataVO.setLineName(edMovePath);
                                dataVO.setFacilityType(imgPath);
                                dataVO.setAvailable(true);
                                dataVO.setLocation(errNm);
                                dataVO.setAddress(stationNm);
                                dataVO.setFloorInfo(stationCd);
                                dataVO.setItems(StationUtils.parseErrorList(contDetail));

                                transferPathList1.add(dataVO);
                                if (!errNm.equals("null") && !alertIds.contains(dataVO.getFloorInfo())) {
                                    alertIds.add(dataVO.getFloorInfo());
                                }
                            }
                        }

                        // Each transfer goes at the current index, which then grows, keeping
                        // transfers in JSON order after the departure.
                        pathGroups.add(index, transferPathList1);
                        stationNames.add(index, stationNm);
                        phoneNumbers.add(index, phoneNum);
                        index++;
                    }
                }

                //도착지 안전이동경로
                if (!resJsonObject.isNull("endPathInfoVO")) {
                    JSONObject endPathInfo = resJsonObject.getJSONObject("endPathInfoVO");
                    String stationCd = endPathInfo.getString("stationCd");
                    String stationNm = endPathInfo.getString("stationNm");
                    String phoneNum = endPathInfo.getString("phoneNum");

                    // As with the departure, a null body adds no arrival section, while an empty
                    // one adds a single unavailable row.
                    if (!endPathInfo.isNull("body")) {
                        JSONArray bodyArray = endPathInfo.getJSONArray("body");

                        if (bodyArray.length() == 0) {
                            HandicapFindDataVO dataVO = new HandicapFindDataVO();
                            dataVO.setAvailable(false);
                            endPathList.add(dataVO);
                        } else {
                            for (int i = 0; i < bodyArray.length(); i++) {
                                JSONObject bodyData = (JSONObject) bodyArray.get(i);

                                int mvPathMgNo = Integer.parseInt(bodyData.getString("mvPathMgNo"));
                                String stMovePath = bodyData.getString("stMovePath");
                                String edMovePath = bodyData.getString("edMovePath");
                                String imgPath = bodyData.getString("imgPath");
                                String errNm = bodyData.getString("errNm");

                                JSONArray contDetail = bodyData.getJSONArray("mvContDtlVOList");
                                HandicapFindDataVO dataVO = new HandicapFindDataVO();
                                dataVO.setIndex(mvPathMgNo);
                                dataVO.setStationName(stMovePath);
                                dataVO.setLineName(edMovePath);
                                dataVO.setFacilityType(imgPath);
                                dataVO.setLocation(errNm);
                                dataVO.setAddress(stationNm);
                                dataVO.setFloorInfo(stationCd);
                                dataVO.setItems(StationUtils.parseErrorList(contDetail));

                                endPathList.add(dataVO);
                                if (!errNm.equals("null") && !alertIds.contains(dataVO.getFloorInfo())) {
                                    alertIds.add(dataVO.getFloorInfo());
                                }
                            }
                        }

                        pathGroups.add(index, endPathList);
                        stationNames.add(index, stationNm);
                        phoneNumbers.add(index, phoneNum);
                    }
                }

                // Reached only after all three parts parse; otherwise the adapter keeps its
                // previous sections.
                pathAdapter.setSections(pathGroups, stationNames, phoneNumbers);

            } else {
                // With no route JSON, the section lists stay empty, the adapter is not updated and
                // only a toast appears.
                showToast("경로 정보가 없습니다.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppState.dataReady = false;
        }
    }
}
