/*
 * Shows live train positions for a chosen subway line, as a line picker that turns into a per-line
 * train list. Choosing a line by chip, list row, arrow button or branch dialog calls selectRoute.
 * After a short delay, selectRoute rebuilds routeLists and transferLabels: buildRoute and
 * addBranchRoute walk station neighbour links loaded from SubwayDao and the shared nearby-station
 * list. The results go to TrainListAdapter, and then the refresh cycle starts. refreshRunnable
 * polls the primary API through a self-post and a 10-second Timer, and falls back to
 * loadRealtimePosition, which maps a second response format into the same TrainInfo fields.
 * lineCode, currentRoute, transferPending, routeLists and handler are shared across these paths,
 * and stopRefresh halts polling by nulling handler.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.LineChipAdapter;
import app.adapter.StationListAdapter;
import app.adapter.TrainListAdapter;

import app.base.BaseFragment;

import crypto.CryptoHelper;

import app.download.SubwayApi;

import app.favorites.SubwayDao;

import app.helper.AccessibilityUtil;
import app.helper.StationUtils;

import app.model.CategoryInfo;
import app.model.SubwayStation;

import app.train.model.TrainInfo;

import app.transit.AppState;
import app.transit.MessageDialog;
import app.transit.RouteLabels;

import app.helper.ScreenUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.en.data.TrainInfoVoParcel;
import com.fenrorex.safety_keeper.en.fragment.TrainCongestionDialogFragmentKo;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class RealTrainFragment2 extends BaseFragment {

    static {
        // Runs once when the class initialises, so the native getPassword is linked before any
        // refresh can call it; if the library cannot be found, class loading fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("encryptor");
    }

    /**
     * Supplies the password that refreshRunnable gives to CryptoHelper before it decrypts each
     * train's plan field; this is the only caller in this class.
     */
    public static native String getPassword();

    public final String logTag = getClass().getSimpleName();
    /**
     * Assigned in onInit. setupView, buildRoute, addBranchRoute and both response parsers query
     * it, so any of them running before onInit hits a null here.
     */
    public SubwayDao stationRepo = null;
    /**
     * A single instance serves both the primary refresh request and the fallback position request,
     * and each call site installs its own listener through setListener right after it issues its
     * request.
     */
    public SubwayApi trainApi;
    /**
     * Receives the station route lists through setData when a line is selected, and the live
     * TrainInfo list through setItems from either loader.
     */
    public TrainListAdapter lineAdapter;

    /**
     * Injected by the host through setSlidingPanel. showTrainList and the collapse button
     * dereference it, so it must be set before setupView's list mode or any line selection runs.
     */
    public SlidingUpPanelLayout slidingPanel;
    public ListView stationListView, lineListView;
    /**
     * Items of the line picker: getLines results normally, or the fixed getExpressData list in
     * express mode. Chip positions, list rows and the arrow buttons all index into it.
     */
    public ArrayList routeItems;
    /**
     * Station lists for the current line, one for the trunk and one for each branch that
     * buildRoute or addBranchRoute completes; selectRoute replaces it with a new list on every
     * selection.
     */
    public ArrayList routeLists;
    /**
     * Labels passed to the adapter together with routeLists; an empty string marks a segment
     * without a heading, and it is null until the first selectRoute runs.
     */
    public ArrayList transferLabels; //환승역 정보

    /**
     * TrainInfo records from the latest response; each load clears it before it adds anything, and
     * both loaders fill the same list.
     */
    public ArrayList trainList;
    public TextView titleText, originLabel, destinationLabel;
    public ImageView collapsePanelButton, directionButton, prevStationButton, nextStationButton;
    public LinearLayout navButtonLayout;
    public RelativeLayout loadingLayout;
    public RecyclerView stationRecycler;
    public LineChipAdapter stationAdapter;

    /**
     * Fires refreshRunnable every 10 seconds; startRefreshTimer cancels and replaces it on each
     * selection, and stopRefresh cancels it.
     */
    public Timer refreshTimer;
    public TimerTask refreshTask;
    /**
     * Set to null by stopRefresh; the timer task and removeRefreshCallbacks test for null, which
     * is how polling stops.
     */
    public Handler handler;
    /**
     * Code of the selected line, such as "1" or "K"; it is sent as lineNumCd, picks the adapter
     * type and drives every branch rule below. It stays empty until the first selection.
     */
    public String lineCode = "";
    public RouteLabels routeInfoHelper;
    /**
     * Must be set before setupView for the fixed express list to load; list clicks do nothing
     * while it is true.
     */
    public boolean expressMode = false; //익스프레스모드
    public boolean transferPending = false;
    /**
     * Last route passed to selectRoute; addBranchRoute reads its extra to decide whether line K is
     * walked backwards.
     */
    public CategoryInfo currentRoute;

    public RealTrainFragment2() {
        super(R.layout.fragment_new_train_2);
    }

    public final void addBranchRoute(ArrayList list, String stationCode, String lineCode, CategoryInfo
            routeInfo) {
        CSLog.i(logTag, "추가역======================================");
        ArrayList<SubwayStation> tpmList = new ArrayList<SubwayStation>();
        if (lineCode.equals("21")) { //성수
            SubwayStation station = stationRepo.getStationByNode("288"); //성수역
            station.setIndex(1);
            tpmList.add(station);
            CSLog.i(logTag, "추가역21 : " + station.getName() + ": , " + lineCode);
        } else if (lineCode.equals("22")) { //신도림
            SubwayStation station = stationRepo.getStationByNode("158"); //신도림
            station.setIndex(2);
            tpmList.add(station);
            CSLog.i(logTag, "추가역22 : " + station.getName() + ": , " + lineCode);
        }
        // The bound on list.size() stops a walk that cycles from running forever, because a
        // station can appear at most that many times.
        for (int k = 0; k < list.size(); k++) {
            SubwayStation station = stationRepo.getStationByNode(stationCode);
            int lineNo = station.indexOfCode(lineCode);
            // The index of lineCode inside the station's code arrays selects which entry of
            // getNextStations, getPrevStations and getLineNames belongs to this line.
            station.setIndex(lineNo);
            SubwayStation st1 = StationUtils.findStation(list, station);
            tpmList.add(st1);

            CSLog.i(logTag, "추가역 : " + st1.getName() + ": , " + lineCode + " , " + stationCode + ", " + st1.getLineNames()[lineNo] + " , " + st1.getDescription());
            // Two codes jump instead of following links: 493 always moves to 33, and 172 moves to
            // 125 only while transferPending is set; otherwise the neighbour links decide.
            if (stationCode.equals("493")) {
                stationCode = "33";
            } else if (stationCode.equals("172") && transferPending) {
                stationCode = "125";
            } else {
                // The end check looks at the next-station entry, even for walks below that then
                // follow the previous-station entry.
                if (st1.getNextStations()[lineNo] == null) {
                    routeLists.add(tpmList);
                    return;
                } else {
                    // Branch 22, and line K when the route extra is "K-2", walk backwards through
                    // previous stations; every other branch walks forward.
                    if (lineCode.equals("22")) {
                        stationCode = st1.getPrevStations()[lineNo].getDescription();
                    } else if (lineCode.equals("K") && currentRoute.extra.equals("K-2")) {
                        stationCode = st1.getPrevStations()[lineNo].getDescription();
                    } else {
                        stationCode = st1.getNextStations()[lineNo].getDescription();
                    }
                }
            }
            if (stationCode != null) {
                if (stationCode.equals("493")) {
                    routeLists.add(tpmList);
                    return;
                }
            } else {
                routeLists.add(tpmList);
                if (lineCode.equals("1"))
                    transferPending = true;
                break;
            }
        }

        // For line K with extra "K-2" the first list in routeLists is reversed in place. That is
        // index 0, the first list added during this build, not necessarily the branch just walked.
        if (lineCode.equals("K") && currentRoute.extra.equals("K-2")) {
            CSLog.i(logTag, "경의중앙선, 서울역 지선 ~~~ ?!?!?!?!");
            if (routeLists != null && !routeLists.isEmpty()) {
                ArrayList<SubwayStation> tmp = (ArrayList) routeLists.get(0);
                if (tmp != null && !tmp.isEmpty())
                    Collections.reverse(tmp);
            }
        }
    }

    public final SubwayStation getStationForLine(String stationCode, String lineCode) {
        SubwayStation station = stationRepo.getStationByNode(stationCode);
        station.indexOfCode(lineCode);
        return station;
    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //layout connect
        collapsePanelButton = (ImageView) view.findViewById(R.id.btn_collapse_train);
        // The collapse button is shown and wired only when TalkBack is on; without TalkBack its
        // visibility stays whatever the layout sets.
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            collapsePanelButton.setVisibility(View.VISIBLE);
            collapsePanelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //collapse the panel
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });
        }

        titleText = (TextView) view.findViewById(R.id.tv_route_name);
        stationRecycler = (RecyclerView) view.findViewById(R.id.rv_route);

        // A horizontal, non-reversed layout makes the line chips scroll sideways, and
        // scrollToRoute relies on this manager type when it casts.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        stationRecycler.setLayoutManager(layoutManager);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.layout_progress);
        // The progress overlay stays hidden until showTrainList(true) shows it for a selected
        // line.
        loadingLayout.setVisibility(View.GONE);

        stationListView = (ListView) view.findViewById(R.id.station_list);
        destinationLabel = (TextView) view.findViewById(R.id.tv_destination);
        // Putting the labels in the selected state lets a marquee-ellipsized TextView scroll long
        // station names.
        destinationLabel.setSelected(true);
        originLabel = (TextView) view.findViewById(R.id.tv_origin);
        originLabel.setSelected(true);

        lineAdapter = new TrainListAdapter(getContext(), android.R.layout.simple_list_item_1);
        lineAdapter.setListener(lineSelectListener); //각 열차의 정보 onclick listener 등록

        lineListView = (ListView) view.findViewById(R.id.train_list);
        lineListView.setAdapter(lineAdapter);

        // Express mode loads the static list and shows it straight away. The normal branch wires
        // the direction dialog and the TalkBack arrows, so directionButton is only assigned here,
        // while updateEndpointLabels and showTrainList(true) assume it exists.
        if (expressMode) {
            routeItems = getExpressData();
            titleText.setText("Express Subway Information");
            showTrainList(false);
        } else {
            titleText.setText("실시간 열차 정보");
            routeItems = stationRepo.getLines(RouteLabels.fallbackCode);

            directionButton = (ImageView) view.findViewById(R.id.direction_btn);
            directionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CategoryInfo main = new CategoryInfo();
                    final ArrayList<CategoryInfo> list = new ArrayList<>();

                    // Each option keeps the line code and sets extra to a branch key that
                    // buildRoute acts on. For example, "1-2" makes it add a branch from node 83,
                    // and "1-3" stops the trunk at 427 and adds a branch from 430.
                    if (lineCode.equals("1")) {
                        main.kind = "신창";
                        main.code = "1";
                        main.name = "신창";
                        main.extra = "1-1";
                        main.phone = "1";
                        main.label = "#263F93";
                        list.add(main);

                        final CategoryInfo top2 = new CategoryInfo();
                        top2.kind = "인천";
                        top2.code = "1";
                        top2.name = "인천";
                        top2.extra = "1-2";
                        top2.phone = "1";
                        top2.label = "#263F93";
                        list.add(top2);

                        final CategoryInfo top3 = new CategoryInfo();
                        top3.kind = "서동탄";
                        top3.code = "1";
                        top3.extra = "1-3";
                        top3.name = "서동탄";
                        top3.phone = "1";
                        top3.label = "#263F93";
                        list.add(top3);

                    } else if (lineCode.equals("5")) {
                        final CategoryInfo top2 = new CategoryInfo();
                        top2.kind = "하남검단산";
                        top2.code = "5";
                        top2.name = "하남검단산";
                        top2.extra = "5-1";
                        top2.phone = "5";
                        top2.label = "#883FDB";
                        list.add(top2);

                        final CategoryInfo top3 = new CategoryInfo();
                        top3.kind = "마천";
                        top3.name = "마천";
                        top3.code = "5";
                        top3.extra = "5-2";
                        top3.phone = "5";
                        top3.label = "#883FDB";
                        list.add(top3);
                    } else if (lineCode.equals("G")) {
                        final CategoryInfo top2 = new CategoryInfo();
                        top2.kind = "청량리";
                        top2.name = "청량리";
                        top2.code = "G";
                        top2.extra = "G-1";
                        top2.phone = "G";
                        top2.label = "#19AE7E";
                        list.add(top2);

                        final CategoryInfo top3 = new CategoryInfo();
                        top3.kind = "광운대";
                        top3.name = "광운대";
                        top3.code = "G";
                        top3.extra = "G-2";
                        top3.phone = "G";
                        top3.label = "#19AE7E";
                        list.add(top3);
                    } else if (lineCode.equals("K")) {
                        final CategoryInfo top2 = new CategoryInfo();
                        top2.kind = "지평";
                        top2.name = "지평";
                        top2.code = "K";
                        top2.extra = "K-1";
                        top2.phone = "K";
                        top2.label = "#7EC4A6";
                        list.add(top2);

                        final CategoryInfo top3 = new CategoryInfo();
                        top3.kind = "서울역";
                        top3.name = "서울역";
                        top3.code = "K";
                        top3.extra = "K-2";
                        top3.phone = "K";
                        top3.label = "#7EC4A6";
                        list.add(top3);
                    }
                    new MessageDialog(getActivity())
                            .showItemListDialog(list, new MessageDialog.ResultListener() {
                                @Override
                                public void onResult(DialogInterface dialog, int resultCode, int type,
                                                     Object data) {
                                    // The dialog reports the chosen row index in data, which maps
                                    // back into the list built above.
                                    int selected = (int) data;
                                    CategoryInfo route = list.get(selected);
                                    selectRoute(route);
                                }
                            });
                }
            });

            // The arrow buttons exist only for TalkBack users and step the chip selection through
            // routeItems.
            if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
                navButtonLayout = (LinearLayout) view.findViewById(R.id.btn_layout);
                navButtonLayout.setVisibility(View.VISIBLE);
                prevStationButton = (ImageView) view.findViewById(R.id.btn_prev_station);
                prevStationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Computed from the chip adapter's current selection; with the first chip
                        // selected this gives -1 and the click is ignored.
                        final int prevSel = stationAdapter.getSelectedIndex() - 1;
                        if (prevSel == -1) {
                            return;
                        }
                        // The arrows select, scroll and relabel in that order, so the content
                        // description names the line just chosen.
                        CategoryInfo route = (CategoryInfo) routeItems.get(prevSel);
                        selectRoute(route);
                        scrollToRoute(prevSel);
                        prevStationButton.setContentDescription(route.name);
                    }
                });

                nextStationButton = (ImageView) view.findViewById(R.id.btn_next_station);
                nextStationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int nextSel = stationAdapter.getSelectedIndex() + 1;
                        // With 20 lines and the last one (index 19) selected, nextSel is 20, equal
                        // to the size, so the click is ignored.
                        if (nextSel == routeItems.size()) {
                            return;
                        }
                        CategoryInfo route = (CategoryInfo) routeItems.get(nextSel);
                        selectRoute(route);
                        scrollToRoute(nextSel);
                        nextStationButton.setContentDescription(route.name);
                    }
                });
            }
        }

        // Created after the mode branch, so express and normal modes both get the chip strip, and
        // its clicks go to stationClickListener.
        stationAdapter = new LineChipAdapter(getContext());
        stationAdapter.setListener(stationClickListener);
        stationRecycler.setAdapter(stationAdapter);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // setupView and the refresh path read these fields. The no-argument Handler binds to the
        // looper of the thread calling onInit.
        stationRepo = new SubwayDao(getActivity());
        routeLists = new ArrayList<>();
        trainList = new ArrayList<>();
        handler = new Handler();
        trainApi = new SubwayApi();
        routeInfoHelper = new RouteLabels();
    }

    @Override
    public void releaseResources() {
        // Releasing the fragment stops all polling through stopRefresh.
        stopRefresh();
    }

    public void stopRefresh() {
        if (handler != null) {
            // Pending refresh posts are removed before handler is nulled, because
            // removeRefreshCallbacks does nothing once handler is null.
            removeRefreshCallbacks();
            handler = null;
        }
        if (refreshTimer != null) {
            // cancel stops future timer runs. A run already in progress reads the now-null handler
            // and returns without posting.
            refreshTimer.cancel();
        }
        if (trainApi != null) {
            trainApi.cancelRequest();
        }
    }

    /**
     * Returns a new list of 13 fixed express routes with region codes "01" to "13". kind holds the
     * English label, name the Korean one, code a line label and phone the line code, as the
     * trailing comments note.
     */
    public ArrayList getExpressData() {

        ArrayList<CategoryInfo> railInfoList = new ArrayList<>();

        CategoryInfo info = new CategoryInfo();
        info.kind = "Soyosan - Dongducheon";
        info.name = "소요산 - 동두천";
        info.code = "1호선";
        info.phone = "1";//linenumcd
        info.label = "#263F93";
        info.region = "01";
        railInfoList.add(info);


        info = new CategoryInfo();
        info.kind = "Dongincheon - Yongsan";
        info.name = "동인천 - 용산";
        info.code = "1호선";
        info.phone = "1";//linenumcd
        info.label = "#263F93";
        info.region = "02";
        railInfoList.add(info);

        info = new CategoryInfo();
        info.kind = "Sinchang - Cheongnyangni";
        info.name = "신창 - 청량리";
        info.code = "1호선";
        info.phone = "1";//linenumcd
        info.label = "#263F93";
        info.region = "03";
        railInfoList.add(info);

        info = new CategoryInfo();
        info.kind = "Sinchang - Seoul Station";
        info.name = "신창 - 서울역";
        info.code = "1호선";
        info.phone = "1";//linenumcd
        info.label = "#263F93";
        info.region = "04";
        railInfoList.add(info);

        info = new CategoryInfo();
        info.kind = "Dongincheon - Yongsan (Limited)";
        info.code = "1호선";
        info.name = "동인천 - 용산(특급)";
        info.phone = "1";//linenumcd
        info.label = "#263F93";
        info.region = "05";
        railInfoList.add(info);

        info = new CategoryInfo();
        info.kind = "Line 4";
        info.name = "4호선";
        info.code = "1호선";
        info.phone = "4";//linenumcd
        info.label = "#2FA0DB";
        info.region = "06";
        railInfoList.add(info);

        info = new CategoryInfo();
        info.kind = "Line 9";
        info.name = "9호선";
        info.label = "#D1A43C";
        info.code = "9호선";
        info.phone = "9";//linenumcd
        info.region = "07";
        railInfoList.add(info);


        info = new CategoryInfo();
        info.kind = "Incheon - Oido";
        info.name = "인천 - 오이도";
        info.code = "수인분당선";
        info.phone = "SB";//linenumcd
        info.label = "#EAA72A";
        info.region = "08";
        railInfoList.add(info);

        info = new CategoryInfo();
        info.kind = "Gosaek - Cheongnyangni";
        info.name = "고색 - 청량리";
        info.label = "#EAA72A";
        info.code = "수인분당선";
        info.phone = "SB";//linenumcd
        info.region = "09";
        railInfoList.add(info);

        info = new CategoryInfo();
        info.kind = "Munsan - Yongmun";
        info.name = "문산 - 용문";
        info.label = "#7EC4A6";
        info.code = "경춘선";
        info.phone = "G";//linenumcd
        info.region = "10";
        railInfoList.add(info);

        info = new CategoryInfo();
        info.kind = "Munsan - Seoul Station";
        info.name = "문산 - 서울역";
        info.label = "#7EC4A6";
        info.code = "경의중앙선";
        info.phone = "GJ";//linenumcd
        info.region = "11";
        railInfoList.add(info);

        info = new CategoryInfo();
        info.kind = "Chuncheon - Cheongnyangni";
        info.name = "춘천 - 청량리";
        info.label = "#7EC4A6";
        info.code = "경의중앙선";
        info.phone = "GJ";//linenumcd
        info.region = "12";
        railInfoList.add(info);

        info = new CategoryInfo();
        info.kind = "Incheon Int’l Airport Terminal 2 - Seoul Station";
        info.name = "인천공항2터미널 - 서울역";
        info.label = "#74B7E2";
        info.code = "공항철도";
        info.phone = "AR";//linenumcd
        info.region = "13";
        railInfoList.add(info);

        return railInfoList;
    }


    /**
     * 셔틀환승역 확인
     */
    public final boolean isShuttleLine(String lineCode) {
        // True only for codes 7, 8, A and SR. For these, buildRoute finds the first station by
        // walking forward and then lists stations by walking backward, the reverse of every other
        // line.
        boolean isShuttle = false;
        if (lineCode.equals("7") || lineCode.equals("8")
                || lineCode.equals("A") || lineCode.equals("SR")) {
            isShuttle = true;
        }
        return isShuttle;
    }

    /**
     * Moves TalkBack focus to the title; without TalkBack nothing happens.
     */
    public void focusTitle() {
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            AccessibilityUtil.accessibilityFocus(titleText);
        }
    }

    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        // Must be called by the host before any line selection, because showTrainList calls
        // setScrollableView on this panel.
        this.slidingPanel = slidingPanel;
    }

    /**
     * Fallback loader. It looks up the line's route name, requests live positions with it, and on
     * success maps each entry into a TrainInfo with normalised direction, status and terminal
     * fields. It does not reschedule itself; the 10-second timer keeps posting refreshRunnable,
     * which retries the primary source first.
     */
    public final void loadRealtimePosition(final String lineCode) {
        try {

            // The list is cleared before the request goes out, so the previous batch is gone even
            // when this request fails.
            if (trainList != null) {
                trainList.clear();
            }

            String temp = null;
            try {
                // The route name comes from the DAO row for this line and the fallback area,
                // URL-encoded as UTF-8; if encoding throws, temp stays null and is still sent.
                temp = URLEncoder.encode((String) stationRepo.findLineByCodeAndArea(lineCode,
                        RouteLabels.fallbackCode).get("seoul_route_name"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                CSLog.e(logTag, "exception error log");
            }

            trainApi.requestRealtimePosition(temp);
            trainApi.setListener(new SubwayApi.ResultListener() {
                @Override
                public void onSuccess(int apiId, int requestId, final Object response) {
                    // Only responses with this API id are parsed; any other id is ignored.
                    final int REAL_API_ID = 11000;

                    if (apiId == REAL_API_ID) {
                        // Parsing and setItems are posted to the main looper because the adapter
                        // and views must be touched on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String message;
                                    JSONObject jsonRes = (JSONObject) response;
                                    // A missing or null position list is treated as an error
                                    // reply, and only its status and message are logged.
                                    if (!jsonRes.isNull("realtimePositionList")) {
                                        JSONArray realtimePositionList = jsonRes.getJSONArray("realtimePositionList");
                                        for (int i = 0; i < realtimePositionList.length(); i++) {
                                            TrainInfo train = new TrainInfo();
                                            String statnNm;
                                            String statnNm1;
                                            String subwayNm;
                                            String trainNo;
                                            String updnLine;
                                            String trainStatus;
                                            String statnTid;
                                            String statnTnm;
                                            String directAt;
                                            statnNm = realtimePositionList.getJSONObject(i).getString("statnNm");
                                            statnNm = StationUtils.trimStationName(statnNm); //서초 처럼 (총회 예비군 훈련)같은 경우 파싱

                                            subwayNm = realtimePositionList.getJSONObject(i).getString("subwayNm");
                                            // The station code is looked up by line name and
                                            // trimmed station name; when the lookup returns null
                                            // the TrainInfo keeps its default.
                                            String stCode = stationRepo.findStationCodeByName(subwayNm, statnNm);
                                            if (stCode != null)
                                                train.setStationCodeEx(stCode);
                                            trainNo = realtimePositionList.getJSONObject(i).getString("trainNo");
                                            updnLine = realtimePositionList.getJSONObject(i).getString("updnLine");
                                            trainStatus = realtimePositionList.getJSONObject(i).getString("trainSttus");
                                            directAt = realtimePositionList.getJSONObject(i).getString("directAt");
                                            statnTid = realtimePositionList.getJSONObject(i).getString("statnTid");
                                            statnTnm = realtimePositionList.getJSONObject(i).getString("statnTnm");

                                            // 우이신설선은 열차번호의 홀짝으로 종착역과 방향을 정함
                                            if (subwayNm.equals("우이신설선")) {
                                                // Example: train number 3 is odd, so it gets the
                                                // first fixed terminal and direction "1"; train
                                                // number 4 gets the other terminal and "0". A
                                                // non-numeric number keeps the values from the
                                                // response.
                                                try {
                                                    if (Integer.parseInt(trainNo) % 2 == 1) {
                                                        statnTnm = "북한산우이";
                                                        updnLine = "1";
                                                    } else {
                                                        statnTnm = "신설동";
                                                        updnLine = "0";
                                                    }
                                                } catch (NumberFormatException e) {
                                                    Log.w("TRAIN_NO", "trainNo is not a number: " + trainNo);
                                                }
                                            }

                                            statnNm1 = StationUtils.trimStationName(statnTnm);
                                            train.setLine(subwayNm); //호선
                                            train.setTrainNo(trainNo); //열차번호
                                            if (!subwayNm.equals("9호선")) {
                                                if (subwayNm.equals("신분당선")) {
                                                    // Example: direction "0" with the first terminal
                                                    // gives status "0" and direction "1", which then
                                                    // maps to "2"; status "0" later becomes "1".
                                                    if (updnLine.equals("0") && statnNm1.equals("광교")) {
                                                        trainStatus = "0";
                                                        updnLine = "1";
                                                    } else if (updnLine.equals("1") && statnNm1.equals("신사")) {
                                                        trainStatus = "0";
                                                        updnLine = "0";
                                                    }

                                                    if (updnLine.equals("0")) {
                                                        updnLine = "1";
                                                    } else if (updnLine.equals("1")) {
                                                        updnLine = "2";
                                                    } else {
                                                        CSLog.e(logTag, "updnLine: " + updnLine);
                                                    }
                                                } else if (subwayNm.equals("우이신설선")) {
                                                    // After the parity step above, neither correction
                                                    // matches. An odd train, at "1", ends at "2", and an
                                                    // even train, at "0", ends at "1".
                                                    if (updnLine.equals("0") && statnNm1.equals("북한산우이")) {
                                                        trainStatus = "0";
                                                        updnLine = "1";
                                                    } else if (updnLine.equals("1") && statnNm1.equals("신설동")) {
                                                        trainStatus = "0";
                                                        updnLine = "0";
                                                    }
                                                    if (updnLine.equals("0")) {
                                                        updnLine = "1";
                                                    } else if (updnLine.equals("1")) {
                                                        updnLine = "2";
                                                    } else {
                                                        CSLog.e(logTag, "updnLine: " + updnLine);
                                                    }
                                                } else {
                                                    // Only digits are kept before parsing: "K1234"
                                                    // becomes 1234, which is even, so direction "1". A
                                                    // number with no digits makes parseInt throw; the
                                                    // catch at 705 ends the batch and setItems is
                                                    // skipped.
                                                    boolean isEvenOfTrainNo = Integer.parseInt(trainNo.replaceAll("[^0-9]", "")) % 2 == 0;
                                                    if (lineCode.equals("S")) {
                                                        if (!updnLine.equals("0")) {
                                                            updnLine = "2";    // 역방향
                                                        } else {
                                                            updnLine = "1";
                                                        }
                                                    } else {
                                                        if (!isEvenOfTrainNo) {
                                                            updnLine = "2";     // 역방향
                                                        } else {
                                                            updnLine = "1"; //정방향
                                                        }
                                                    }
                                                }
                                            } else { //9호선 처리
                                                if (!updnLine.equals("1")) {
                                                    updnLine = "1";
                                                } else {
                                                    updnLine = "2";
                                                }
                                            }
                                            train.setUpdownLine(updnLine);

                                            // Status codes shift up by one: "0"→"1", "1"→"2", and
                                            // anything else, including unexpected values, becomes
                                            // "3".
                                            if (trainStatus.equals("0")) {
                                                trainStatus = "1";
                                            } else if (trainStatus.equals("1")) {
                                                trainStatus = "2";
                                            } else {
                                                trainStatus = "3";
                                            }
                                            train.setTrainStatus(trainStatus);

                                            // When the trimmed terminal is the literal text "null"
                                            // and the terminal id is 226, a fixed name is put in
                                            // its place.
                                            if (statnNm1.equals("null") && statnTid.equals("226")) {
                                                statnNm1 = "일산";
                                            }

                                            train.setStationTid(statnTid);
                                            train.setStationTname(statnNm1);
                                            train.setStationName(statnNm);

                                            // Any directAt value that contains the character 0 is
                                            // stored as the text "null", not as a Java null.
                                            if (directAt.contains("0")) {
                                                directAt = "null";
                                            }
                                            train.setDirectAt(directAt);

                                            // Trains from this source always get line group "0";
                                            // the primary source passes lineGbn from its response
                                            // instead.
                                            train.setLineGroup("0");
                                            trainList.add(train);
                                        }
                                        // The adapter gets the whole batch only after every entry
                                        // has parsed; a failure on any entry skips this call.
                                        lineAdapter.setItems(trainList);
                                    } else {
                                        int errorCode = jsonRes.getInt("status");
                                        message = jsonRes.getString("message");
                                        CSLog.e(logTag, message + "[" + errorCode + "]");
                                    }
                                } catch (NumberFormatException e) {
                                    CSLog.e(logTag, "숫자 변환에 실패했습니다: " + e.getMessage());
                                } catch (JSONException e) {
                                    CSLog.e(logTag, "json parse error 668");
                                } catch (Exception e) {
                                    CSLog.e(logTag, "time null data 671");
                                }
                            } //end of run()
                        }); //end of handler.post
                    } //end of if
                } //end of onResult

                @Override
                public void onError(int errorCode, String message) {
                    CSLog.e(logTag, "실시간 열차 topis 에러 onError : " + errorCode + " :: " + message);
                    // Error codes 0 to 3 each show a toast; any other code is only logged.
                    switch (errorCode) {
                        case 0:
                            RealTrainFragment2.this.showToast("서버 응답이 없습니다.");
                            break;
                        case 1:
                            RealTrainFragment2.this.showToast("열차 운행정보가 없습니다.");
                            break;
                        case 2:
                            RealTrainFragment2.this.showToast("네트워크에 접속할 수 없습니다.");
                            break;

                        case 3:
                            RealTrainFragment2.this.showToast("잠시 후 다시 시도해주세요.");
                            break;
                    }
                }
            });

        } catch (NullPointerException e) {
            // These catches cover the lookup and request setup; the response parsing runs later
            // and has its own catches.
            CSLog.e(logTag, "data null error 704");
        } catch (Exception e) {
            CSLog.e(logTag, "exception error 707");
        }
    }

    public final void removeRefreshCallbacks() {
        if (handler != null) {
            // Removes every pending post of refreshRunnable queued on this handler, including the
            // 10-second self-post.
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Centres the chip, assuming chips are 2.5 to a screen width. For a 1080-pixel width:
     * itemWidth 432, offset 540 − 216 = 324. screenSize[0] / 2 is integer division, so a 1081
     * width gives 540 − 216.2, truncated to 323.
     */
    public final void scrollToRoute(int position) {
        int[] screenSize = ScreenUtils.getScreenSize(getActivity(), false);
        double itemWidth = screenSize[0] / 2.5;

        LinearLayoutManager lm = (LinearLayoutManager) stationRecycler.getLayoutManager();
        int centerOffset = (int) ((screenSize[0] / 2) - (itemWidth / 2.0));
        lm.scrollToPositionWithOffset(position, centerOffset);
    }

    /**
     * Builds the trunk list of stations for routeInfo.code and then its branches. It filters the
     * nearby stations by ccode and by line code, finds the first station by walking links, and
     * walks forward from it. Node-specific rules cut the walk or hand over to addBranchRoute. The
     * trunk and branches go into routeLists with labels in transferLabels. Exceptions are caught
     * and logged, so a failure leaves whatever was already appended.
     */
    public void buildRoute(
            CategoryInfo routeInfo,
            String ccode
    ) {
        try {
            final String rcode = routeInfo.code;

            ArrayList<SubwayStation> tpmList = new ArrayList<>();
            ArrayList<SubwayStation> st = new ArrayList<>();

            //page에 먼저 역 데이터들을 filter
            for (int i = 0; i < AppState.nearbyStations.size(); i++) {
                final SubwayStation item = (SubwayStation) AppState.nearbyStations.get(i);
                // Keeps entries whose name equals ccode, each linked to its neighbours so that the
                // getNextStations and getPrevStations walks below work.
                if (item.getName().equals(ccode)) {
                    // linked to its neighbours, which the walks below follow
                    st.add(StationUtils.linkAdjacentStations(AppState.nearbyStations, item));
                }
            }

            //역에 해당 호선의 code가 포함되어 있다면 tpmList add
            for (int i = 0; i < st.size(); i++) {
                SubwayStation item = st.get(i);

                if (item != null) {
                    try {
                        // A station is added once for each matching entry in its codes, so
                        // repeated codes add it more than once, and a null codes array is caught
                        // and skipped.
                        for (int k = 0; k < item.getCodes().length; k++) {
                            if (item.getCodes()[k].equals(rcode))
                                tpmList.add(item);
                        }
                    } catch (NullPointerException e) {
                        CSLog.e(logTag, "station data null 967");
                    }
                }
            }

            //첫 역 데이터 구하기 2호선, 6호선만 예외
            String stationCode = tpmList.get(0).getDescription();
            // An empty tpmList makes the get(0) just before this throw IndexOutOfBoundsException;
            // the generic catch logs it and no route is added.
            String firstStationCode = "";
            if (rcode.equals("2") && ccode.equals(RouteLabels.fallbackCode)) {
                firstStationCode = "183";
            } else if (rcode.equals("6")) { //6호선 역방향 처리
                firstStationCode = "493";
            } else {

                //first 역 data
                for (int i = 0; i < tpmList.size(); i++) {

                    //firstStation
                    final SubwayStation station0 = stationRepo.getStationByNode(stationCode);
                    // The first-station walk steps backward for normal lines and forward for
                    // shuttle lines, at most tpmList.size() steps. If no end is found,
                    // firstStationCode stays empty and the route starts from the last code
                    // reached.
                    int lineNo = station0.indexOfCode(rcode);

                    SubwayStation item = StationUtils.findStation(tpmList, station0);

                    if (isShuttleLine(rcode)) {
                        //셔틀인경우 다음역을 출발하기 위한 작업
                        SubwayStation item2 = item.getNextStations()[lineNo];
                        // The code is moved to the neighbour before the null check, so when the
                        // walk stops, item, not item2, is the first station.
                        stationCode = item2.getDescription();
                        CSLog.i(logTag, "다음역따라가기 : " + item2.getName() + " , " + item2.getDescription() + " , " + item2);
                        if (item2.getDescription() == null) {
                            firstStationCode = item.getDescription();
                            CSLog.d(logTag, rcode + "호선 첫역 :: " + item.getName() + " , " + item.getDescription());
                            break;
                        }
                    } else {
                        SubwayStation item2 = item.getPrevStations()[lineNo];
                        stationCode = item2.getDescription();
                        if (item2.getDescription() == null) {
                            firstStationCode = item.getDescription();
                            CSLog.d(logTag, rcode + "호선 첫역 :: " + item.getName() + " , " + item.getDescription());
                            break;
                        }
                    }
                }
            }

            ArrayList<SubwayStation> routeList = new ArrayList<>();
            for (int i = 0; i < tpmList.size(); i++) {
                final SubwayStation st1;
                // The first-station code is used once and then cleared, so every later step
                // follows stationCode.
                if (!firstStationCode.equals("")) {
                    st1 = stationRepo.getStationByNode(firstStationCode);
                    firstStationCode = "";
                } else {
                    st1 = stationRepo.getStationByNode(stationCode);
                }
                int lineNo = st1.indexOfCode(rcode);
                final SubwayStation st2 = StationUtils.findStation(tpmList, st1);

                // The index is set before the station is stored so that the adapter and later code
                // can read this line's neighbour and name entries.
                st2.setIndex(lineNo);
                routeList.add(st2);

                if (isShuttleLine(rcode)) {
                    stationCode = st2.getPrevStations()[lineNo].getDescription();
                } else {
                    //셔틀이 아닐경우
                    stationCode = st2.getNextStations()[lineNo].getDescription();
                }

                // The rule chain that follows tests the station just added. Node 187 on XA skips
                // every branch rule and goes to the end checks. Node 167 restarts the list while
                // transferPending is set. Nodes 372 and 175 hand over to addBranchRoute. Nodes
                // 154, 427, 172 and 355 end the trunk with the junction kept.
                CSLog.d(logTag, "현재역 : " + st2.getName() + ": , " + st2.getDescription() + " , " + routeInfo.extra + " , " + stationCode + " , " + st2.getLineNames()[lineNo] + " , " + transferPending);

                //======== ui 처리========

                if (st2.getDescription().equals("187") && routeInfo.code.equals("XA")) {
                    // 이 경우 분기 처리를 건너뜀
                } else if (st2.getDescription().equals("167") && transferPending) {
                    //영등포 -> 광명 방면의 경우 예외
                    routeList.clear();
                    // The trunk is cleared and collection starts again from this station, with its
                    // label added now, so the stations before it are dropped.
                    transferLabels.add("영등포 - 광명");
                    CSLog.d(logTag, "영등포에서 재시작======= ");
                    continue;
                } else if (st2.getDescription().equals("372") && routeInfo.extra.equals("G-2")) {
                    routeList.clear();
                    transferLabels.add("");
                    addBranchRoute(tpmList, "316", rcode, routeInfo);
                    break;
                } else if (st2.getDescription().equals("175") && routeInfo.extra.equals("K-2")) {
                    //경의중앙 -> 서울역 방면의 경우
                    routeList.clear();
                    transferLabels.add("");
                    addBranchRoute(tpmList, "187", rcode, routeInfo);
                    break;
                } else if (st2.getDescription().equals("154") && (routeInfo.extra.equals("1") || routeInfo.extra.equals("1-1")) || //인천
                        (st2.getDescription().equals("154") && routeInfo.extra.equals("1-2"))) { //인천
                    // This reads as 154 with extra "1", "1-1" or "1-2". The junction stays in the
                    // list.
                    CSLog.d(logTag, rcode + "호선 갈림길 :: " + st2.getName());
                    break;
                } else if (st2.getDescription().equals("427") && routeInfo.extra.equals("1-3")) { //서동탄
                    CSLog.d(logTag, rcode + "호선 갈림길 :: " + st2.getName());
                    break;
                } else if (st2.getDescription().equals("172") && routeInfo.extra.equals("1-4")) { //창동단일환승
                    CSLog.d(logTag, rcode + "호선 갈림길 :: " + st2.getName());
                    break;
                } else if (st2.getDescription().equals("355")) {
                    CSLog.d(logTag, rcode + "호선 갈림길 :: " + st2.getName());
                    break;
                }

                if (stationCode == null) {
                    CSLog.d(logTag, rcode + "호선 마지막 :: " + st2.getName());
                    break;
                } else if (stationCode.equals("183") && rcode.equals("2")) {
                    //2호선의 경우 까치산 에서 끝나야 함
                    CSLog.d(logTag, "2호선 마지막 :: " + st2.getName());
                    break;
                }
            }

            // The trunk always gets an empty label and is added after the loop, even when a rule
            // above emptied it.
            transferLabels.add("");
            routeLists.add(routeList);

            if (rcode.equals("1")) { //1호선
                if (routeInfo.extra.equals("1") ||
                        routeInfo.extra.equals("1-1")) {
                    transferLabels.add("");
                    addBranchRoute(tpmList, "155", rcode, routeInfo);
                } else if (routeInfo.extra.equals("1-2")) {
                    transferLabels.add("");
                    addBranchRoute(tpmList, "83", rcode, routeInfo);
                } else if (routeInfo.extra.equals("1-3")) {
                    transferLabels.add("");
                    addBranchRoute(tpmList, "430", rcode, routeInfo);
                } else if (routeInfo.extra.equals("1-4")) {
                    transferLabels.add("");
                    addBranchRoute(tpmList, "125", rcode, routeInfo);
                }
            } else if (rcode.equals("2")) { //2호선
                transferLabels.add("성수 - 신설동");
                addBranchRoute(tpmList, "289", "21", routeInfo); //성수 - 신설동
                transferLabels.add("신도림 - 까치산");
                addBranchRoute(tpmList, "140", "22", routeInfo); //신도림 -  까치산
            } else if (rcode.equals("5")) { //5호선
                if (routeInfo.extra.equals("5") || routeInfo.extra.equals("5-1")) {
                    transferLabels.add("");
                    addBranchRoute(tpmList, "405", rcode, routeInfo);
                } else if (routeInfo.extra.equals("5-2")) {
                    transferLabels.add("");
                    addBranchRoute(tpmList, "406", rcode, routeInfo);
                }
            } else if (rcode.equals("6")) { //6호선
                //순환 구간 역들을 앞쪽에 넣음
                routeList.add(0, StationUtils.findStation(tpmList,
                        getStationForLine("32", rcode)));
                // Six fixed stations are inserted at index 0 in turn, so the list ends up starting
                // 493, 33, 23, 31, 22, 32. routeList is already in routeLists, so the inserts show
                // there too.
                routeList.add(0, StationUtils.findStation(tpmList,
                        getStationForLine("22", rcode)));
                routeList.add(0, StationUtils.findStation(tpmList,
                        getStationForLine("31", rcode)));
                routeList.add(0, StationUtils.findStation(tpmList,
                        getStationForLine("23", rcode)));
                routeList.add(0, StationUtils.findStation(tpmList,
                        getStationForLine("33", rcode)));
                routeList.add(0, StationUtils.findStation(tpmList,
                        getStationForLine("493", rcode)));
            }
        } catch (NullPointerException e) {
            CSLog.e(logTag, "data null error 1177");
        } catch (Exception e) {
            CSLog.e(logTag, "exception error 1180");
        }
    }

    public LineChipAdapter.ChipClickListener stationClickListener =
            new LineChipAdapter.ChipClickListener() {

                // The chip position indexes routeItems, so the chip adapter and routeItems must
                // list the lines in the same order.
                @Override
                public void onChipClick(int position) {
                    final CategoryInfo itm = (CategoryInfo) routeItems.get(position);
                    selectRoute(itm);
                }
            };

    public TrainListAdapter.LineAdapterListener lineSelectListener =
            new TrainListAdapter.LineAdapterListener() {

                @Override
                public void onTrainClick(TrainInfo trainData) {
                    // A null train is ignored; otherwise its data is wrapped in a parcel and shown
                    // in the congestion dialog through the activity's fragment manager.
                    if (trainData == null) return;
                    final TrainCongestionDialogFragmentKo frag = TrainCongestionDialogFragmentKo.newInstance(
                            TrainInfoVoParcel.fromTrainInfo(trainData));
                    frag.show(getActivity().getSupportFragmentManager(), frag.getTag());
                }

                @Override
                public void onStationClick(SubwayStation nearbyStation, int stationInex) {
                    // Scrolls the train list to the station index the adapter reports.
                    lineListView.setSelection(stationInex);
                }
            }; //end of lineSelectListener

    // refresh
    public Runnable refreshRunnable = new Runnable() {
        // Primary poll. It clears trainList and asks API 3011 for lineCode. A valid, non-empty
        // reply fills the list and posts this runnable again after 10 seconds. An invalid reply,
        // an empty list, a JSON error or an onError falls back to loadRealtimePosition without
        // that self-post, and the timer then keeps retrying.
        @Override
        public void run() {
            if (trainList != null) {
                trainList.clear();
            }
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("lineNumCd", lineCode);
            trainApi.requestApi(0, 3011, params);
            trainApi.setListener(new SubwayApi.ResultListener() {
                @Override
                public void onSuccess(int apiId, int requestId, Object response) {
                    JSONObject jsonRes = (JSONObject) response;
                    try {
                        boolean isVaild = (boolean) jsonRes.get("isValid");
                        if (!isVaild) { //invalid
                            RealTrainFragment2.this.loadRealtimePosition(lineCode);
                            return;
                        }
                        JSONArray jArrayData = jsonRes.getJSONArray("ttcVOList");
                        // An empty ttcVOList is handled like an invalid reply, so the fallback
                        // source gets a chance.
                        if (jArrayData.length() > 0 == false) {
                            RealTrainFragment2.this.loadRealtimePosition(lineCode);
                            return;
                        }
                        for (int i = 0; i < jArrayData.length(); i++) {
                            JSONObject jsonObj = (JSONObject) jArrayData.get(i);
                            CSLog.ii(logTag, "ttcVo : " + jsonObj);
                            TrainInfo trainInfo = new TrainInfo();

                            String line = jsonObj.getString("line");
                            trainInfo.setLine(line);
                            String trainNo = jsonObj.getString("trainY");
                            trainInfo.setTrainNo(trainNo);

                            String trainPlan = jsonObj.getString("trainP");
                            // Decryption uses the native password. On any exception the field
                            // keeps the value as received, so trainPlan may be ciphertext.
                            try {
                                CryptoHelper c = new CryptoHelper();
                                c.setPassword(getPassword());
                                String dd = c.decrypt(trainPlan);
                                trainPlan = dd;
                            } catch (Exception e) {
                                // 복호화에 실패하면 받은 값을 그대로 사용
                            }

                            trainInfo.setTrainPlan(trainPlan);
                            String trainOrg = jsonObj.getString("trainYOrg");
                            trainInfo.setTrainYearOrg(trainOrg);
                            int trainStatus = jsonObj.getInt("sts");
                            trainInfo.setTrainStatus(String.valueOf(trainStatus));

                            int directionInt = jsonObj.getInt("dir");
                            trainInfo.setUpdownLine(String.valueOf(directionInt));
                            String stationId = jsonObj.getString("stationCd");
                            trainInfo.setStationId(stationId);
                            String line2 = jsonObj.getString("line");
                            // The station code is resolved from the line and the API's station
                            // code, so these trains match stations by code, where the fallback
                            // matches by name.
                            String stationCodeNew = stationRepo.findStationCodeByStationCode(line2, stationId);

                            trainInfo.setStationCodeEx(stationCodeNew);

                            String tRealName = jsonObj.getString("dstStnCd");
                            String sRealName = jsonObj.getString("dstStnNm");

                            if (sRealName.equals("부평구청") && line2.equals("7")) {
                                sRealName = "석남(거봉시장)";
                            } else if (tRealName.startsWith("88")) {
                                line2.equals("2");
                            }

                            trainInfo.setStationTname(sRealName);

                            String stationName = jsonObj.getString("stationNm");
                            // One station name from the API is stored under a different fixed
                            // name.
                            if (stationName.equals("뚝섬유원지")) {

                                trainInfo.setStationName("자양");
                            } else {
                                trainInfo.setStationName(stationName);
                            }
                            String directAt = jsonObj.getString("directAt");
                            trainInfo.setDirectAt(directAt);

                            int lineGbn = jsonObj.getInt("lineGbn"); //API에서 응답온 열차 노선 그룹
                            trainInfo.setLineGroup(String.valueOf(lineGbn));

                            trainList.add(trainInfo);

                        } //end of for
                        lineAdapter.setItems(trainList);
                        // Reposts only after a successful parse, so a failure never queues a
                        // second copy alongside the timer.
                        handler.postDelayed(refreshRunnable, 10000);
                    } catch (JSONException e) {
                        CSLog.e(logTag, "exception error log");
                        // A malformed item sends the whole refresh to the fallback; the trains
                        // already added are cleared there.
                        loadRealtimePosition(lineCode);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    CSLog.e(logTag, message);
                    loadRealtimePosition(lineCode);
                }
            });
        }
    }; // end of refresh

    public void showRouteList() {
        // Returns to picker mode and moves TalkBack focus to the title.
        focusTitle();
        showTrainList(false);
    }

    public final void selectRoute(final CategoryInfo routeInfo) {
        // Cleared before the build so that a previous line's transfer state cannot leak into this
        // one.
        transferPending = false;
        currentRoute = routeInfo;
        lineCode = routeInfo.code;
        // The new Handler binds to the calling thread's looper, and the 200 ms delay lets
        // showTrainList's loading state be drawn before the build runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // New lists replace the old ones instead of being cleared, so the adapter's
                    // previous lists are left unchanged.
                    transferLabels = new ArrayList<>();
                    routeLists = new ArrayList<>();

                    showTrainList(true);
                    buildRoute(routeInfo, RouteLabels.fallbackCode);

                    if (transferPending && routeInfo.code.equals("1")) {
                        routeInfo.extra = "1-4"; //창동단일환승
                        buildRoute(routeInfo, RouteLabels.fallbackCode);
                    }

                    lineAdapter.setType(lineCode);
                    lineAdapter.setData(routeLists, transferLabels);

                    updateEndpointLabels();
                    // Starts an immediate poll, then the timer adds a post every 10 seconds.
                    handler.post(refreshRunnable);

                    startRefreshTimer();
                } catch (NullPointerException e) {
                    CSLog.e(logTag, "data null error 535");
                } catch (Exception e) {
                    CSLog.e(logTag, "exception error 538");
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    public final void updateEndpointLabels() {
        // Only lines with branch choices show the direction button.
        if (lineCode.equals("1") || lineCode.equals("5") ||
                lineCode.equals("G") || lineCode.equals("K")) {
            directionButton.setVisibility(View.VISIBLE);

        } else {
            directionButton.setVisibility(View.GONE);
        }
        if (lineCode.equals("2")) {
            originLabel.setText("내선순환");
            destinationLabel.setText("외선순환");
        } else {
            // Stations from every list are concatenated. Each time codes 430, 446 or 64 are met,
            // the labels are set from the first and latest station. The break leaves only the
            // current list, so a later hit overwrites the labels. An empty result throws, and
            // selectRoute catches it.
            ArrayList<SubwayStation> routeOneRoute = new ArrayList<>();
            boolean isFinished = false;

            for (int j = 0; j < routeLists.size(); j++) {
                ArrayList<SubwayStation> s = null;
                s = (ArrayList<SubwayStation>) routeLists.get(j);
                for (int st = 0; st < s.size(); st++) {
                    SubwayStation s1;
                    s1 = s.get(st);
                    routeOneRoute.add(s1);

                    if (s1.getDescription().equals("430") ||
                            s1.getDescription().equals("446") ||
                            s1.getDescription().equals("64")) {
                        SubwayStation origin = routeOneRoute.get(0);
                        SubwayStation dest = routeOneRoute.get(routeOneRoute.size() - 1);
                        destinationLabel.setText(dest.getDisplayName());
                        originLabel.setText(origin.getDisplayName());
                        isFinished = true;
                        break;
                    }
                }
            }

            // With no stop code found, the labels span the first and last station of all lists.
            if (!isFinished) {
                SubwayStation origin = routeOneRoute.get(0);
                SubwayStation dest = routeOneRoute.get(routeOneRoute.size() - 1);
                destinationLabel.setText(dest.getDisplayName());
                originLabel.setText(origin.getDisplayName());
            }
        }
    }

    public final void showTrainList(boolean p0) {
        // true switches to train mode: labels cleared, picker hidden, loading shown, and the panel
        // made to scroll the train list. routeItems is reloaded so the chip strip can mark
        // lineCode. false switches back to the picker.
        if (p0) {
            destinationLabel.setText("");
            originLabel.setText("");

            directionButton.setVisibility(View.GONE);
            lineListView.setVisibility(View.VISIBLE);
            stationListView.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            collapsePanelButton.setVisibility(View.GONE);
            slidingPanel.setScrollableView(lineListView);
            loadingLayout.setVisibility(View.VISIBLE);

            routeItems = stationRepo.getLines(RouteLabels.fallbackCode);
            stationAdapter.setItems(lineCode, routeItems);
        } else {
            loadingLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);

            if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
                collapsePanelButton.setVisibility(View.VISIBLE);
            }

            // A new adapter is built on each switch to picker mode, from routeItems as it stands
            // at that moment.
            StationListAdapter stationListAdapter = new StationListAdapter(getContext(),
                    routeItems);
            stationListAdapter.setListener(new StationListAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    final CategoryInfo card = (CategoryInfo) routeItems.get(position);
                    // The item is read before the express check, so an out-of-range position
                    // throws even in express mode.
                    if (expressMode) return;

                    stationRecycler.smoothScrollToPosition(position);
                    selectRoute(card);
                }
            });
            stationListView.setAdapter(stationListAdapter);
            lineListView.setVisibility(View.GONE);
            stationListView.setVisibility(View.VISIBLE);
            slidingPanel.setScrollableView(stationListView);
        }
    }

    public final void startRefreshTimer() {
        // Cancels an older timer so that only one Timer posts refreshes after a new selection.
        if (refreshTimer != null)
            refreshTimer.cancel();

        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer thread, so handler is read once into a local;
                // stopRefresh may null it between the check and the posts.
                final Handler h = handler;
                if (h == null) return;
                // Removes any pending post first, such as the 10-second self-post, so the timer's
                // post replaces it and no duplicate is queued.
                h.removeCallbacks(refreshRunnable);
                h.post(refreshRunnable);
            }
        };
        refreshTimer = new Timer();
        // Fires immediately and then every 10 seconds; together with the immediate post in
        // selectRoute, that gives two polls close together at the start.
        refreshTimer.schedule(refreshTask, new Date(), 10000);
    }

    @Override
    public void initWithContext(Context context) {

    }
}
