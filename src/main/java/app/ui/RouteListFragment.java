/*
 * Shows a route as a list of station rows in a bottom sliding panel, with a transfer summary
 * fragment as the list header. setupView needs routeData, set through setRouteData, and then calls
 * buildRouteItems. That method walks "sPath.pathList" to make RouteSegment rows, pairs "ttcVOList"
 * congestion entries with boarding rows, and matches "sTransfer.transferList" entries to transfer
 * station codes. It also appends a closing row for the final station and hands everything to
 * StationArrivalAdapter. Intermediate stops stay hidden unless TalkBack is on or the user selected
 * them; tapping a code toggles it in selectedItems and rebuilds the list.
 */
package app.ui;

import com.fenrorex.safety_keeper.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.StationArrivalAdapter;
import app.base.BaseFragment;
import app.helper.StationUtils;
import app.helper.AccessibilityUtil;
import app.model.RouteSegment;
import app.model.SimpleRecord;
import app.model.SubwayStation;
import utils.CSLog;

/**
 * 연속되는 역을 포함한 전체 경로 목록과 환승 정보를 바텀 시트에 표시합니다.
 */
@SuppressLint("ValidFragment")
public class RouteListFragment extends BaseFragment {

    public final String tag = getClass().getSimpleName();

    public StationArrivalAdapter listAdapter;
    public SlidingUpPanelLayout slidingPanel;
    public ListView listView;
    public FrameLayout headerContainer;
    public JSONObject routeData;
    public boolean expanded = false;
    /**
     * Static, so every instance shares it. Each buildRouteItems call clears it and refills it with
     * the end station name and end time of each path entry that has both.
     */
    public static ArrayList segments = new ArrayList();
    /**
     * Holds the station labels the user has selected. It is created in onInit, so toggleSelection
     * cannot run before onInit.
     */
    public ArrayList selectedItems;

    public RouteListFragment() {
        super(R.layout.fragment_route_seg_listview);
    }

    /**
     * 리스트 선택 상태를 변경하고 새 경로 정보를 표시합니다.
     *
     * @param identifier 상태를 반전할 식별자입니다.
     * @apiNote 메소드는 선택된 식별자 목록을 갱신하고 라우트 항목을 재구성합니다.
     */
    public final void toggleSelection(String identifier) {
        // Works like a set: a label is present at most once, and a second tap on the same label
        // removes it again.
        if (selectedItems.contains(identifier)) {
            selectedItems.remove(identifier);
        } else {
            selectedItems.add(identifier);
        }
        // Passes the field itself, so the rebuild sees the updated contents; the whole list is
        // rebuilt from routeData on every toggle.
        buildRouteItems(selectedItems);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        selectedItems = new ArrayList<>();
    }

    @Override
    public void initWithContext(Context context) {

    }


    @Override
    public void setupView(View fragmentLayout, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without route data nothing is built: no adapter is set and the panel gets no scrollable
        // view.
        if (this.routeData == null) {
            return;
        }

        listView = (ListView) fragmentLayout.findViewById(R.id.listView_transine);

        if (this.slidingPanel != null) {
            // Registering the ListView lets the sliding panel pass drag gestures to the list while
            // the list can still scroll.
            this.slidingPanel.setScrollableView(this.listView);
        }

        listAdapter = new StationArrivalAdapter(getActivity());
        listView.setAdapter(listAdapter);

        // The header is inflated without attaching it to a parent, because addHeaderView attaches
        // it to the list below.
        View view = inflater.inflate(R.layout.fragment_seg_listheader, null, false);
        headerContainer = (FrameLayout) view.findViewById(R.id.seg_header);
        if (headerContainer != null) {
            TransferInfoFragment summaryFragment = new TransferInfoFragment();
            summaryFragment.setRouteInfo(routeData);
            getChildFragmentManager().beginTransaction().replace(headerContainer.getId(), summaryFragment).commit();

            listView.addHeaderView(view);

        } else {
            // If the header layout lacks the frame, the method stops before any rows are built and
            // the adapter stays empty.
            return;
        }

        try {
            // A null selection means the first build hides every intermediate stop unless TalkBack
            // is on.
            buildRouteItems(null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during the first build is shown to the user as a toast with the
            // exception text.
            showToast(e.toString());
        }
    }


    @Override
    public void releaseResources() {

    }

    /**
     * "UP" gives "내선순환" when the second argument is exactly "2" and "상행" otherwise. Any other
     * upDown value gives "외선순환" or "하행" by the same test.
     */
    public String getDirectionLabel(String upDown, String stationCode) {
        if (upDown.equals("UP")) {
            return stationCode.equals("2") ? "내선순환" : "상행";
        }
        return stationCode.equals("2") ? "외선순환" : "하행";
    }

    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setRouteData(JSONObject routeData) {
        this.routeData = routeData;
    }

    /**
     * Rebuilds every row from routeData on each call. selectedItems may be null, which means no
     * intermediate stop is selected. listAdapter is created in setupView, so this method has no
     * adapter to update before then.
     */
    public final void buildRouteItems(ArrayList selectedItems) {
        JSONArray pathList;
        JSONArray ttcInfoList = null;
        JSONObject obj = null;
        RouteSegment routeSegment;
        String startStationName = null;
        String endTime = null;

        ArrayList<RouteSegment> segList = new ArrayList<>();
        // Transfer details, keyed by the label that lookupName returns for the previous line.
        HashMap<String, SimpleRecord> transferMap = new HashMap<String, SimpleRecord>();
        // Groups consecutive entries that have a run time, keyed by the label of the entry that
        // closes the group with a non-"null" end time. For example, A (run 3, end "null") followed
        // by B (run 2, end "08:10") gives B's label mapped to [A, B].
        HashMap<String, ArrayList<RouteSegment>> segMap = new HashMap<String, ArrayList<RouteSegment>>();
        ArrayList<String> displayStations = new ArrayList<>();

        try {
            // A missing "sPath" or "pathList" throws into the outer catch, which shows a toast and
            // leaves the adapter as it was.
            final JSONObject sPath = routeData.getJSONObject("sPath");
            pathList = sPath.getJSONArray("pathList");

            if (routeData.isNull("ttcVOList") == false) {
                ttcInfoList = routeData.getJSONArray("ttcVOList");
            }

            int i = 0;
            // index of the next congestion entry in ttcVOList
            int ttcIndex = 0;
            // Start codes of the "tpath" and "vpath" entries, in path order; the i-th transfer
            // entry is later matched with the i-th code.
            ArrayList<String> tcode = new ArrayList();
            ArrayList<RouteSegment> segmentList = new ArrayList();
            // Cleared before the loop so entries from an earlier build, or from another instance,
            // do not remain.
            segments.clear();
            for (i = 0; i < pathList.length(); i++) {
                obj = (JSONObject) pathList.get(i);
                try {
                    // A missing key here only skips the segments entry, thanks to the inner catch.
                    startStationName = obj.getString("endStationName");
                    endTime = obj.getString("endTime");
                    // getString yields the text "null" for JSON null, so only entries with a real
                    // end station and a real end time are recorded.
                    if (startStationName != null && !startStationName.equals("null")
                            && endTime != null && !endTime.equals("null")) {
                        routeSegment = new RouteSegment();
                        routeSegment.endStationName = startStationName;
                        routeSegment.endTime = endTime;
                        segments.add(routeSegment);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                routeSegment = new RouteSegment();
                routeSegment.pathType = obj.getString("pathType");
                routeSegment.startStationName = obj.getString("startStationName");
                routeSegment.endStationName = obj.getString("endStationName");
                routeSegment.startStationCode = obj.getString("startStationCode");
                routeSegment.endStationCode = obj.getString("endStationCode");
                routeSegment.runTime = obj.getString("runTime");
                routeSegment.startTime = obj.getString("startTime");
                routeSegment.endTime = obj.getString("endTime");

                // Looks up the start station in the lines for region "CA", passing 2 and the start
                // code. The result supplies the row's label and its exit codes.
                SubwayStation station = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, routeSegment.startStationCode);

                routeSegment.stationName = station.labelForPaddedCode(routeSegment.startStationCode);
                routeSegment.directionLabel = getDirectionLabel(obj.getString("upDown"), routeSegment.stationName);
                // The exit code is taken at the station's own index; a station with no exit codes
                // gives the side name of an empty string.
                routeSegment.sideName = StationUtils.sideName(station.getExitCodes() != null ? station.getExitCodes()[station.getIndex()] : "");

                if (!displayStations.contains(routeSegment.stationName)) {
                    displayStations.add(routeSegment.stationName);
                }
                // A congestion entry goes to entry 0 and to each entry that has a start time but
                // no end time, taking "ttcVOList" in order. With two congestion entries, entry 0
                // takes index 0 and the next boarding entry takes index 1. If the list runs out,
                // get throws, the catch below absorbs it, and the row has no ttcInfo.
                if (((!routeSegment.startTime.equals("null")) && (routeSegment.endTime.equals("null"))) || i == 0) {
                    if (ttcInfoList != null) {
                        try {
                            routeSegment.ttcInfo = (JSONObject) ttcInfoList.get(ttcIndex);
                            System.out.println("혼잡도표시역: " + ttcInfoList.length() + " , "
                                    + routeSegment.startStationName + " , "
                                    + routeSegment.stationName + " , " + routeSegment.ttcInfo);
                            ttcIndex += 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Intermediate stops ("spath" with no start time) are listed only when TalkBack is
                // on or when their label is in selectedItems. Every other entry is always listed.
                if (routeSegment.startTime.equals("null") && routeSegment.pathType.equals("spath")) {
                    CSLog.i(tag, "중간경로 ==> " + routeSegment.stationName + " , " + routeSegment.startStationName + " , ");

                    if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
                        segList.add(routeSegment);
                    } else if (selectedItems != null) {
                        if (selectedItems.contains(routeSegment.stationName)) {
                            segList.add(routeSegment);
                        }
                    }


                } else {
                    segList.add(routeSegment);
                }

                if (routeSegment.pathType.equals("tpath") || routeSegment.pathType.equals("vpath")) {
                    tcode.add(routeSegment.startStationCode);
                }
                if (!routeSegment.runTime.equals("null")) {
                    segmentList.add(routeSegment);
                }
                // A new list is started after each put, so groups stay separate; entries after the
                // last closing entry never reach the map.
                if (!routeSegment.endTime.equals("null")) {
                    segMap.put(routeSegment.stationName, segmentList);
                    segmentList = new ArrayList();
                }
            }

            // "sTransfer" must exist, or the build fails into the outer catch. The transfer loop
            // relies on tcode holding at least as many codes as transferList has entries, matched
            // by position.
            final JSONObject sTransfer = routeData.getJSONObject("sTransfer");
            if (sTransfer.isNull("transferList") == false) {
                JSONArray transferList = sTransfer.getJSONArray("transferList");
                for (i = 0; i < transferList.length(); i++) {
                    String thisCode = tcode.get(i);
                    SubwayStation station = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, thisCode);
                    JSONObject json = (JSONObject) transferList.get(i);
                    // lookupName turns the "beforeLine" value into the label used both as the
                    // transferMap key and for indexOfCode.
                    String stationCode2 = station.lookupName(getActivity(), json.getString("beforeLine"));

                    String standard = json.getString("timeavg");
                    String exitCode = json.getString("door");
                    String train = json.getString("train");
                    String side = "";

                    if (station.getExitCodes() != null) {
                        side = station.getExitCodes()[station.indexOfCode(stationCode2)];
                    }

                    SimpleRecord si = new SimpleRecord();
                    // SimpleRecord fields carry transfer data: phone holds "train-door" (train "3"
                    // and door "2" give "3-2"), memo the label, code the average time and name the
                    // side.
                    si.phone = (train + "-" + exitCode);
                    si.memo = (stationCode2);
                    si.code = (standard);
                    si.name = (side);

                    transferMap.put(stationCode2, si);
                } // end of for
            }

            // A closing row is built from the last path entry. It starts and ends at that entry's
            // end station, has "null" start and run times, and keeps the entry's end time.
            JSONObject obj2 = (JSONObject) pathList.get(pathList.length() - 1);
            RouteSegment segment2 = new RouteSegment();
            segment2.pathType = "tpath";
            segment2.startStationName = obj2.getString("endStationName");
            segment2.endStationName = obj2.getString("endStationName");
            segment2.startStationCode = obj2.getString("endStationCode");
            segment2.endStationCode = obj2.getString("endStationCode");
            segment2.runTime = "null";
            segment2.startTime = "null";
            segment2.endTime = obj2.getString("endTime");

            SubwayStation station = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, segment2.endStationCode);

            segment2.stationName = station.labelForPaddedCode(segment2.endStationCode);
            segment2.directionLabel = getDirectionLabel(obj2.getString("upDown"), segment2.stationName);
            segment2.sideName = StationUtils.sideName(station.getExitCodes() != null ? station.getExitCodes()[station.getIndex()] : "");

            segList.add(segment2);
            if (!displayStations.contains(segment2.stationName)) {
                displayStations.add(segment2.stationName);
            }
            // The adapter gets all three structures at once. The listener is set again on every
            // rebuild and sends taps back to toggleSelection.
            listAdapter.update(segList, transferMap, segMap);
            listAdapter.setListener(new StationArrivalAdapter.OnStationClickListener() {
                @Override
                public void onCodeSelected(String code) {
                    toggleSelection(code);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON errors are handled here; other exceptions reach the caller, and setupView
            // also turns them into a toast.
            showToast(e.toString());
        }
    }
}
