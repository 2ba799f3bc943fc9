/*
 * Shows subway lines and, once one is chosen, lays out that line's stations as ordered sections
 * taken from a shared station table, then overlays live train positions refreshed every ten
 * seconds. setupView builds either a fixed express list or a repository line list with a
 * horizontal selector, a branch dialog and previous/next arrows, and every choice outside express
 * mode ends in selectLine. selectLine expands the sliding panel and, after a short delay, runs
 * buildStationRoute and appendStations, which fill the shared routes and sectionTitles lists that
 * stationAdapter renders; it then sets the direction labels and starts the refresh cycle.
 * refreshRunnable asks the route API for trains and falls back to requestTopisPositions when the
 * answer is invalid, empty, unparsable or fails; both fill the shared sts list for the adapter.
 * release stops the handler posts, the timer and any request in flight.
 */
package com.fenrorex.safety_keeper.en.fragment;

import app.resources.IdRes;
import app.resources.LayoutRes;

import app.ui.adapter.LineListAdapter;
import app.ui.adapter.LineSelectorAdapter;
import app.ui.adapter.TrainInfoAdapter;

import app.route.RouteApiClient;

import app.train.model.AddressInfo;
import app.train.model.DisplayConfig;
import app.train.model.StationInfo;
import app.train.model.TrainInfo;

import app.route.detail.CongestionDialog;

import app.history.SubwayRepository;

import app.common.FileUtil;
import app.helper.ScreenUtils;

import crypto.CryptoHelper;

import com.fenrorex.safety_keeper.en.component.BaseFragment;
import com.fenrorex.safety_keeper.en.component.TrainSelectDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

/**
 * Fields are public and shared between view setup, the two route builders and the two refresh
 * paths; most are filled in initFragment or setupView before any line is chosen.
 */
public class RealTrainFragmentEn extends BaseFragment {
    public final String logTag = getClass().getSimpleName();
    public TextView titleView;
    public RecyclerView recycler;
    public RelativeLayout listContainer;
    /**
     * Created in initFragment; the line lists, both route builders, findStation and both refresh
     * parsers read it, so initFragment has to run before any of them.
     */
    public SubwayRepository stationRepository = null;
    /**
     * Set by selectLine to the line being shown; appendStations reads its branchKey for the K-2
     * case, and selectLine's second pass for line "1" rewrites that branchKey through the same
     * object.
     */
    public AddressInfo selectedLine;
    public DisplayConfig regionState;
    public RouteApiClient trainApi;
    /**
     * Copied from line.city in selectLine and read by the refresh request, the adapter mode,
     * refreshTerminals and the branch dialog. It starts as the empty string, so the branch dialog
     * gets an empty list until a line has been chosen.
     */
    public String lineCode = "";
    public ListView expressList;
    /**
     * The Handler made in initFragment that runs refreshRunnable; releaseResources2 sets it to
     * null, and the timer task checks for null before posting, which stops further refreshes.
     */
    public Handler h;
    /**
     * Trains from the most recent refresh; refreshRunnable and requestTopisPositions each clear it
     * before refilling it and passing it to stationAdapter.setTrains.
     */
    public ArrayList sts;
    /**
     * Headings for the station sections; selectLine replaces this and routes with new lists before
     * each build, and both go to stationAdapter.buildRows together.
     */
    public ArrayList sectionTitles;
    /**
     * Each element is an ArrayList of StationInfo forming one section in display order;
     * buildStationRoute and appendStations append to it and refreshTerminals reads it.
     */
    public ArrayList routes;
    public SlidingUpPanelLayout slidingPanel;
    public Timer timer;
    public TimerTask timerTask;
    public TrainInfoAdapter stationAdapter;
    public ListView stationList;
    public LineSelectorAdapter routeAdapter;
    /**
     * Lines behind the list currently shown; itemListener, the arrow buttons and the line-list
     * click all index it by position, so it must stay in step with what the adapters were given.
     */
    public ArrayList lineInfos;
    public TextView outerLabel;
    public TextView innerLabel;
    public LinearLayout headerLayout;
    public ImageView badgeIcon;
    public ImageView prevButton;
    public ImageView nextButton;
    /**
     * Cleared by selectLine before each build and set by appendStations when a walk for city "1"
     * ends on a null code. While set, selectLine runs a second build with branchKey "1-4",
     * buildStationRoute restarts its section at code "167", and appendStations jumps from "172" to
     * "125".
     */
    public boolean terminational = false;
    public ImageButton closeButton;

    /**
     * Maps a selector position to the lineInfos entry at that index; the two agree because
     * toggleTrainList hands routeAdapter the same lineInfos list.
     */
    public LineSelectorAdapter.OnItemSelectedListener itemListener = new LineSelectorAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int param1) {
            AddressInfo v = (AddressInfo) lineInfos.get(param1);
            selectLine(v);
        }
    };

    /**
     * Set true when selectLine expands a panel that was in any state other than expanded.
     */
    public boolean panelOpenedHere = false;
    /**
     * Must be called before setupView in express mode and before any selection, because
     * toggleTrainList and the close button use slidingPanel without a null check.
     */
    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    /**
     * Returns to the plain line list by rebuilding the list adapter over the current lineInfos and
     * hiding the station section container.
     */
    public void resetToLineList() {
        toggleTrainList(false);
    }

    public RealTrainFragmentEn() {
        super(LayoutRes.fragmentRealTrain);
    }

    @Override
    public void onAttachContext(Context context) {

    }

    /**
     * setupView uses stationRepository and regionState from here, so this must run before it;
     * routes and sts start as empty lists.
     */
    @Override
    public void initFragment(Bundle savedInstanceState) {
        stationRepository = new SubwayRepository(getActivity());
        routes = new ArrayList();
        sts = new ArrayList();

        // Constructed without a Looper, so it is bound to the looper of the thread running
        // initFragment; every post of refreshRunnable runs on that thread.
        h = new Handler();
        trainApi = new RouteApiClient();
        regionState = new DisplayConfig();
    }

    @Override
    public void setupView(View v, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleView = v.findViewById(IdRes.titleText);
        recycler = v.findViewById(IdRes.lineRecycler);
        // The selector scrolls sideways in normal order, and scrollToPosition casts the layout
        // manager back to this LinearLayoutManager to offset items.
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(lm);

        listContainer = v.findViewById(IdRes.stationListContainer);
        // Stays hidden until toggleTrainList(true) shows it for a selected line.
        listContainer.setVisibility(View.GONE);

        expressList = v.findViewById(IdRes.lineList);

        outerLabel = v.findViewById(IdRes.outerLabel);
        // A TextView runs marquee scrolling only while selected, so both direction labels are
        // selected up front to let long platform names scroll when the layout asks for marquee
        // ellipsizing.
        outerLabel.setSelected(true);
        outerLabel.setFocusable(true);
        innerLabel = v.findViewById(IdRes.innerLabel);
        innerLabel.setSelected(true);
        innerLabel.setFocusable(true);

        // Renders the sections built by selectLine and reports train and station taps through
        // trainClickListener.
        stationAdapter = new TrainInfoAdapter(getContext(), android.R.layout.simple_list_item_1);
        stationAdapter.setListener(trainClickListener);
        stationList = v.findViewById(IdRes.stationList);
        stationList.setAdapter(stationAdapter);

        closeButton = v.findViewById(IdRes.closeButton);
        // Only collapses the panel; the station list and the chosen line stay as they are.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // expressMode must be set through setExpressMode before setupView, because this branch
        // decides which list, title and controls the fragment gets.
        if (expressMode) {
            lineInfos = buildExpressLines();
            titleView.setText("Express Subway Information");

            // Shows the fixed express list at once; badgeIcon, headerLayout and the arrows are
            // only looked up in the other branch.
            toggleTrainList(false);
        } else {
            titleView.setText("Realtime Train Information");

            // The selector starts with getLines here, while toggleTrainList(true) later replaces
            // lineInfos with getLineList for the same country code.
            lineInfos = stationRepository.getLines(regionState.countryCode);

            badgeIcon = v.findViewById(IdRes.branchButton);
            // Builds the branch choices from the current lineCode on each click, so the dialog
            // follows the line on screen; only lines "1", "5", "G" and "K" produce entries.
            badgeIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AddressInfo info7 = new AddressInfo();
                    final ArrayList list3 = new ArrayList();
                    // Each dialog item carries a branchKey, such as "1-1" or "5-2", that
                    // buildStationRoute matches on. Any other line code gives an empty list.
                    if (lineCode.equals("1")) {
                        info7.street = "Sinchang";
                        info7.city = "1";
                        info7.branchKey = "1-1";
                        info7.state = "1";
                        info7.zip = "#263F93";
                        list3.add(info7);

                        AddressInfo info8 = new AddressInfo();
                        info8.street = "Incheon";
                        info8.city = "1";
                        info8.branchKey = "1-2";
                        info8.state = "1";
                        info8.zip = "#263F93";
                        list3.add(info8);

                        AddressInfo info9 = new AddressInfo();
                        info9.street = "Seodongtan";
                        info9.city = "1";
                        info9.branchKey = "1-3";
                        info9.state = "1";
                        info9.zip = "#263F93";
                        list3.add(info9);

                    } else if (lineCode.equals("5")) {
                        AddressInfo info10 = new AddressInfo();
                        info10.street = "Hanam Geomdansan";
                        info10.city = "5";
                        info10.branchKey = "5-1";
                        info10.state = "5";
                        info10.zip = "#883FDB";
                        list3.add(info10);

                        AddressInfo info11 = new AddressInfo();
                        info11.street = "Macheon";
                        info11.city = "5";
                        info11.branchKey = "5-2";
                        info11.state = "5";
                        info11.zip = "#883FDB";
                        list3.add(info11);
                    } else if (lineCode.equals("G")) {
                        AddressInfo info12 = new AddressInfo();
                        info12.street = "Cheongnyangni";
                        info12.city = "G";
                        info12.branchKey = "G-1";
                        info12.state = "G";
                        info12.zip = "#19AE7E";
                        list3.add(info12);

                        AddressInfo info13 = new AddressInfo();
                        info13.street = "Kwangwoon Univ.";
                        info13.city = "G";
                        info13.branchKey = "G-2";
                        info13.state = "G";
                        info13.zip = "#19AE7E";
                        list3.add(info13);
                    } else if (lineCode.equals("K")) {
                        AddressInfo info14 = new AddressInfo();
                        info14.street = "Jipyeong";
                        info14.city = "K";
                        info14.branchKey = "K-1";
                        info14.state = "K";
                        info14.zip = "#7EC4A6";
                        list3.add(info14);

                        AddressInfo info15 = new AddressInfo();
                        info15.street = "Seoul Station.";
                        info15.city = "K";
                        info15.branchKey = "K-2";
                        info15.state = "K";
                        info15.zip = "#7EC4A6";
                        list3.add(info15);
                    }
                    TrainSelectDialog dialog = new TrainSelectDialog(getActivity());
                    dialog.showLineDialog(list3, new TrainSelectDialog.OnResultListener() {
                        @Override
                        public void onResult(DialogInterface dialog, int which, Object param) {
                            // The dialog reports the chosen row as its result object, unboxed here
                            // to index list3. Each branch keeps city equal to the current
                            // lineCode, so selectLine rebuilds the same line with that branch's
                            // branchKey.
                            int position = (int) param;
                            AddressInfo info7 = (AddressInfo) list3.get(position);
                            selectLine(info7);
                        }
                    });
                }
            });

            // The header holding the arrows belongs to the repository line list and is forced
            // visible here.
            headerLayout = v.findViewById(IdRes.headerLayout);
            headerLayout.setVisibility(View.VISIBLE);
            prevButton = v.findViewById(IdRes.prevButton);
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps one before routeAdapter's selected position; at the first line this is
                    // -1 and the click does nothing. Example: with position 3 selected,
                    // lineInfos[2] is selected and scrolled into place.
                    int temp = routeAdapter.getSelectedPosition() - 1;
                    if (temp != -1) {
                        AddressInfo line = (AddressInfo) lineInfos.get(temp);
                        selectLine(line);

                        scrollToPosition(temp);
                        // Names the newly chosen line on the button just pressed, for
                        // accessibility services.
                        prevButton.setContentDescription(line.street);

                    }
                }
            });
            nextButton = v.findViewById(IdRes.nextButton);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps one past the selected position; at the last line temp equals
                    // lineInfos.size() and the click does nothing, so no index past the list is
                    // read.
                    int temp = routeAdapter.getSelectedPosition() + 1;
                    if (temp != lineInfos.size()) {
                        AddressInfo line = (AddressInfo) lineInfos.get(temp);
                        selectLine(line);

                        scrollToPosition(temp);
                        nextButton.setContentDescription(line.street);

                    }
                }
            });
        }

        // Created after both branches and before any click can arrive; the express path's
        // toggleTrainList(false) runs before this but does not touch routeAdapter.
        routeAdapter = new LineSelectorAdapter(getContext());
        routeAdapter.setListener(itemListener);

        recycler.setAdapter(routeAdapter);

    }


    /**
     * Read by setupView and by the line list built in toggleTrainList, so changing it after
     * setupView does not swap the list already shown.
     */
    public boolean expressMode = false;
    public void setExpressMode(boolean expressMode) {
        this.expressMode = expressMode;
    }

    /**
     * Fixed express services in display order. Each entry gets a two-digit phone value from "01"
     * to "13" in list order and city holds its line code; in express mode a tapped entry goes back
     * as is through notifyResult.
     */
    public ArrayList buildExpressLines() {
        ArrayList arrayList = new ArrayList();

        AddressInfo addressInfo = new AddressInfo();
        addressInfo.street = "Soyosan - Dongducheon";
        addressInfo.city = "1";
        addressInfo.state = "1";
        addressInfo.zip = "#263F93";
        addressInfo.phone = "01";
        arrayList.add(addressInfo);

        AddressInfo addressInfo2 = new AddressInfo();
        addressInfo2.street = "Dongincheon - Yongsan";
        addressInfo2.city = "1";
        addressInfo2.state = "1";
        addressInfo2.zip = "#263F93";
        addressInfo2.phone = "02";
        arrayList.add(addressInfo2);

        AddressInfo addressInfo3 = new AddressInfo();
        addressInfo3.street = "Sinchang - Cheongnyangni";
        addressInfo3.city = "1";
        addressInfo3.state = "1";
        addressInfo3.zip = "#263F93";
        addressInfo3.phone = "03";
        arrayList.add(addressInfo3);

        AddressInfo addressInfo4 = new AddressInfo();
        addressInfo4.street = "Sinchang - Seoul Station";
        addressInfo4.city = "1";
        addressInfo4.state = "1";
        addressInfo4.zip = "#263F93";
        addressInfo4.phone = "04";
        arrayList.add(addressInfo4);

        AddressInfo addressInfo5 = new AddressInfo();
        addressInfo5.street = "Dongincheon - Yongsan (Limited)";
        addressInfo5.city = "1";
        addressInfo5.state = "1";
        addressInfo5.zip = "#263F93";
        addressInfo5.phone = "05";
        arrayList.add(addressInfo5);

        AddressInfo addressInfo6 = new AddressInfo();
        addressInfo6.street = "Line 4";
        addressInfo6.city = "4";
        addressInfo6.state = "4";
        addressInfo6.zip = "#2FA0DB";
        addressInfo6.phone = "06";
        arrayList.add(addressInfo6);

        AddressInfo addressInfo7 = new AddressInfo();
        addressInfo7.street = "Line 9";
        addressInfo7.zip = "#D1A43C";
        addressInfo7.city = "9";
        addressInfo7.state = "9";
        addressInfo7.phone = "07";
        arrayList.add(addressInfo7);

        AddressInfo addressInfo8 = new AddressInfo();
        addressInfo8.street = "Incheon - Oido";
        addressInfo8.city = "SU";
        addressInfo8.state = "SB";
        addressInfo8.zip = "#EAA72A";
        addressInfo8.phone = "08";
        arrayList.add(addressInfo8);

        AddressInfo addressInfo9 = new AddressInfo();
        addressInfo9.street = "Gosaek - Cheongnyangni";
        addressInfo9.zip = "#EAA72A";
        addressInfo9.city = "SU";
        addressInfo9.state = "SB";
        addressInfo9.phone = "09";
        arrayList.add(addressInfo9);

        AddressInfo addressInfo10 = new AddressInfo();
        addressInfo10.street = "Munsan - Yongmun";
        addressInfo10.zip = "#7EC4A6";
        addressInfo10.city = "G";
        addressInfo10.state = "G";
        addressInfo10.phone = "10";
        arrayList.add(addressInfo10);

        AddressInfo addressInfo11 = new AddressInfo();
        addressInfo11.street = "Munsan - Seoul Station";
        addressInfo11.zip = "#7EC4A6";
        addressInfo11.city = "K";
        addressInfo11.state = "GJ";
        addressInfo11.phone = "11";
        arrayList.add(addressInfo11);

        AddressInfo addressInfo12 = new AddressInfo();
        addressInfo12.street = "Chuncheon - Cheongnyangni";
        addressInfo12.zip = "#7EC4A6";
        addressInfo12.city = "K";
        addressInfo12.state = "GJ";
        addressInfo12.phone = "12";
        arrayList.add(addressInfo12);

        AddressInfo addressInfo13 = new AddressInfo();
        addressInfo13.street = "Incheon Int’l Airport Terminal 2 - Seoul Station";
        addressInfo13.zip = "#74B7E2";
        addressInfo13.city = "A";
        addressInfo13.state = "AR";
        addressInfo13.phone = "13";
        arrayList.add(addressInfo13);

        return arrayList;
    }

    /**
     * Entry point for every line choice outside express mode. It resets terminational, records the
     * line, expands the panel, then defers the work by 200 ms: new section lists, the station
     * view, one or two route builds, adapter rows, direction labels and the refresh cycle.
     */
    public final void selectLine(AddressInfo line) {
        terminational = false;
        selectedLine = line;
        lineCode = line.city;

        // The panel is expanded only when one has been set and is not already expanded;
        // panelOpenedHere records that this call did it.
        if (slidingPanel != null) {
            if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                panelOpenedHere = true;
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }

        // The Handler is made on the calling thread, so the posted work runs on that thread's
        // looper about 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fresh lists per selection, so sections from the previous line are not
                    // carried over; a second pass below appends to these same lists.
                    sectionTitles = new ArrayList();
                    routes = new ArrayList();

                    toggleTrainList(true);

                    // First pass; for city "1" it can set terminational through appendStations,
                    // which triggers the extra pass below.
                    buildStationRoute(line, regionState.countryCode);
                    if (terminational) {
                        if (line.city.equals("1")){
                            // This rewrites line.branchKey, and so selectedLine.branchKey, to "1-4"
                            // for every later use, not only for this second pass.
                            line.branchKey = "1-4";
                            buildStationRoute(line, regionState.countryCode);
                        }
                    }
                    stationAdapter.setMode(lineCode);
                    stationAdapter.buildRows(routes, sectionTitles);

                    // Needs routes filled; except for line "2", an empty routes list makes it
                    // throw on stations.get(0), the catch below logs that, and the refresh is not
                    // started.
                    refreshTerminals();
                    // One refresh goes out at once; startRefreshTimer then posts another on each
                    // 10-second tick.
                    h.post(refreshRunnable);

                    startRefreshTimer();

                } catch (NullPointerException npe) {
                    CSLog.e(logTag, "data null error 535");
                } catch (Exception e) {
                    CSLog.e(logTag, "exception error 538");
                }
            }
        }, 200);

    }

    /**
     * true shows the station sections for lineCode, false shows the line list. Both branches call
     * slidingPanel.setScrollableView, so the panel must be set first.
     */
    private void toggleTrainList(boolean mode) {
        if (mode) {
            outerLabel.setText("");
            innerLabel.setText("");
            // Hidden here; refreshTerminals shows it again when the current line has branches.
            badgeIcon.setVisibility(View.GONE);

            stationList.setVisibility(View.VISIBLE);
            expressList.setVisibility(View.GONE);

            slidingPanel.setScrollableView(stationList);
            listContainer.setVisibility(View.VISIBLE);

            // Reloads lineInfos with getLineList and gives the same list to routeAdapter together
            // with lineCode, keeping selector positions and itemListener lookups aligned.
            lineInfos = stationRepository.getLineList(regionState.countryCode);
            routeAdapter.setItems(lineCode, lineInfos);

        } else {
            listContainer.setVisibility(View.GONE);

            // A new adapter is built on each call over whatever lineInfos holds now, which after a
            // selection is the getLineList result.
            LineListAdapter adapter = new LineListAdapter(getContext(), lineInfos);
            adapter.setHighlighted(expressMode);
            adapter.setClickListener(new LineListAdapter.LineClickListener() {
                @Override
                public void onItemClick(int pos) {
                    AddressInfo line = (AddressInfo) lineInfos.get(pos);

                    // In express mode a click hands the line back through notifyResult with 3000,
                    // and no station list is built.
                    if (expressMode){
                        getResultHandler().notifyResult(3000, line, null);
                    } else {
                        // Scrolls the selector to the same index, which matches because both views
                        // share lineInfos.
                        recycler.smoothScrollToPosition(pos);
                        selectLine(line);
                    }
                }
            });
            expressList.setAdapter(adapter);

            stationList.setVisibility(View.GONE);
            expressList.setVisibility(View.VISIBLE);

            slidingPanel.setScrollableView(expressList);
        }
    }

    /**
     * Cancels any running timer first, so one fragment has a single 10-second tick source at a
     * time.
     */
    private void startRefreshTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Reads h once into a local because the task runs on the Timer's own thread while
                // releaseResources2 can set the field to null.
                final Handler handler = h;
                if (handler == null) return;
                // Removing first drops any pending delayed post refreshRunnable made for itself,
                // so the tick and the self-reschedule do not stack into two requests per cycle.
                handler.removeCallbacks(refreshRunnable);
                handler.post(refreshRunnable);
            }
        };
        timer = new Timer();
        // First run at the current time, then every 10000 ms; the task does no network work itself
        // and only posts to h.
        timer.schedule(timerTask, new Date(), 10000);
    }

    /**
     * Shows the branch badge for the four lines the branch dialog knows, and fills the two
     * direction labels from the built sections.
     */
    private void refreshTerminals() {
        if (lineCode.equals("1") || lineCode.equals("5") || lineCode.equals("G") || lineCode.equals("K")) {
            badgeIcon.setVisibility(View.VISIBLE);
        } else {
            badgeIcon.setVisibility(View.GONE);
        }

        // Line "2" gets fixed circle labels instead of endpoints taken from routes.
        if (lineCode.equals("2")) {
            innerLabel.setText("Inner Circle");
            outerLabel.setText("Outer Circle");
        } else {
            ArrayList<StationInfo> stations = new ArrayList();
            boolean b = false;
            // Flattens sections in order and, at a station with code "430", "446" or "64", labels
            // from the first station collected and that station. Example: sections [A, B, X] and
            // [C] with X coded "446" give innerLabel A's platform and outerLabel X's.
            for (int i = 0; i < routes.size(); i++) {
                ArrayList<StationInfo> temp = (ArrayList) routes.get(i);

                for (int j = 0; j < temp.size(); j++) {
                    StationInfo info = temp.get(j);
                    stations.add(info);
                    if (info.getStationCode().equals("430") ||
                            info.getStationCode().equals("446") ||
                            info.getStationCode().equals("64")) {

                        StationInfo si = stations.get(0);
                        StationInfo ei = stations.get(stations.size() - 1);
                        outerLabel.setText(ei.getPlatform());
                        innerLabel.setText(si.getPlatform());
                        b = true;
                        // The break leaves only the inner loop; later sections are still
                        // flattened, and a later matching code sets both labels again from the
                        // longer list.
                        break;
                    }
                }
            }
            // With no match the labels come from the first and last stations of all sections; an
            // empty routes list makes get(0) throw here.
            if (!b) {
                StationInfo si = stations.get(0);
                StationInfo ei = stations.get(stations.size() - 1);
                outerLabel.setText(ei.getPlatform());
                innerLabel.setText(si.getPlatform());
            }
        }
    }

    /**
     * Lines whose build walk follows getChildren instead of getLinked; the end-of-line search in
     * buildStationRoute uses the other array for them.
     */
    private boolean usesNextStation(String city) {
        return city.equals("7") || city.equals("8") || city.equals("A") || city.equals("SR");
    }



    /**
     * Builds the main section of line.city from stations in region, plus extra sections for
     * branches and special lines, appending to routes and sectionTitles. It finds one end of the
     * line, walks neighbour to neighbour until a branch code, a null next code or the ring's
     * start, then adds branch sections through appendStations. Any exception is logged and
     * whatever was appended so far stays.
     */
    public void buildStationRoute(AddressInfo line, String region) {

        try {
            String city = line.city;

            ArrayList temp = new ArrayList();
            ArrayList temp2 = new ArrayList();

            // 지역 코드가 같은 역만 temp에 모은다
            for (int i = 0; i < StationInfo.getInstance().stopList.size(); i++) {
                StationInfo statis = (StationInfo) StationInfo.getInstance().stopList.get(i);
                if (statis.getName().equals(region)) {
                    temp.add(statis);
                }
            }

            // 그 중 이 노선이 지나는 역만 temp2에 모은다
            for (int i = 0; i < temp.size(); i++) {
                StationInfo statis = (StationInfo) temp.get(i);
                try {
                    if (statis != null && statis.getNames() != null) {
                        for (int t = 0; t < statis.getNames().length; t++) {
                            // An entry that lists city more than once in getNames() is added once
                            // per match.
                            if (statis.getNames()[t].equals(city)) {
                                temp2.add(statis);
                            }
                        }
                    }
                } catch (NullPointerException npe) {
                    CSLog.e(logTag, "station data null 967");
                }
            }

            // An empty temp2 throws here; the outer catch logs it and this call adds nothing to
            // routes.
            StationInfo startInfo = (StationInfo) temp2.get(0);
            String stCode = startInfo.getStationCode();
            String stCodeEx = "";

            // Line "2" in the fragment's own region starts at "183" and line "6" at "493"; every
            // other line searches for an end first. The line "2" start also serves as the stop
            // mark further down.
            if (city.equals("2") && region.equals(regionState.countryCode)) {
                stCodeEx = "183";
            } else if (city.equals("6")) {
                stCodeEx = "493";
            } else {

                // 노선의 끝까지 따라가 첫 역을 찾는다
                for (int i = 0; i < temp2.size(); i++) {
                    // Bounded by temp2.size() steps. A missing station is skipped without changing
                    // stCode, so the next step looks up the same code again.
                    StationInfo sst = stationRepository.getStationByNode(stCode);
                    if (sst == null)
                        continue;

                    int idx = sst.indexOfName(city);
                    StationInfo added = StationInfo.loadLinkedStations(temp2, sst);

                    // This search walks the opposite neighbour array from the build loop below, so
                    // the end it reaches is the one the build starts from.
                    if (usesNextStation(city)) {
                        StationInfo bb = added.getLinked()[idx];
                        stCode = bb.getStationCode();
                        CSLog.i(logTag, "다음역따라가기 : " + bb.getSearchName() + " , " + bb.getStationCode() + " , " + bb);
                        // added is the last station with a neighbour in that direction, and its
                        // code becomes the build's start. If no null appears within the step
                        // bound, stCodeEx stays empty and the build starts from the stCode
                        // reached.
                        if (bb.getStationCode() == null) {
                            stCodeEx = added.getStationCode();
                            CSLog.d(logTag, city + "호선 첫역 :: " + added.getSearchName() + " , " + added.getStationCode());
                            break;
                        }
                    } else {

                        StationInfo bb = added.getChildren()[idx];
                        stCode = bb.getStationCode();

                        if (bb.getStationCode() == null) {
                            stCodeEx = added.getStationCode();
                            CSLog.d(logTag, city + "호선 첫역 :: " + added.getSearchName() + " , " + added.getStationCode());
                            break;
                        }
                    }

                }
            }
            ArrayList stops = new ArrayList();

            // At most temp2.size() stations are added; each is passed through loadLinkedStations
            // with temp2 before being stored.
            for (int i = 0; i < temp2.size(); i++) {
                StationInfo current;
                // stCodeEx is used once for the first station and cleared, so later steps follow
                // stCode.
                if (!stCodeEx.equals("")){
                    current = stationRepository.getStationByNode(stCodeEx);
                    stCodeEx = "";
                } else {
                    current = stationRepository.getStationByNode(stCode);
                }

                if(current == null)
                    continue;

                int k = current.indexOfName(city);
                StationInfo stopStation = StationInfo.loadLinkedStations(temp2, current);
                // The current index is the position of city among the station's names; the reads
                // of getKeys, getChildren and getLinked below use the same k.
                stopStation.setCurrentIndex(k);
                stops.add(stopStation);

                // Next code: getChildren for usesNextStation lines, otherwise getLinked, both at
                // index k.
                stCode = usesNextStation(city) ? stopStation.getChildren()[k].getStationCode() : stopStation.getLinked()[k].getStationCode();

                CSLog.d(logTag, "현재역 : " + stopStation.getSearchName() + ": , " + stopStation.getStationCode() + " , " + line.branchKey + " , " + stCode + " , " + stopStation.getKeys()[k]+" , "+terminational);

                // While terminational is set, as in selectLine's second pass for line "1",
                // everything collected up to code "167" is discarded, a named heading is added,
                // and the walk continues from there as a new section.
                if (stopStation.getStationCode().equals("167") && terminational) {
                    //영등포에서 재시작
                    stops.clear();
                    sectionTitles.add("Yeongdeungpo - Gwangmyeong");
                    CSLog.d(logTag, "영등포에서 재시작======= ");
                    continue;
                }
                // For branchKey "G-2" at "372", or "K-2" at "175", the main section is dropped and
                // replaced by one built by appendStations from a fixed start; the loop then ends,
                // and the code after it still adds an empty heading and the now empty stops list.
                if (stopStation.getStationCode().equals("372") && line.branchKey.equals("G-2")) {
                    stops.clear();
                    sectionTitles.add("");
                    appendStations(temp2, "316", city, line);
                    break;
                }

                if (stopStation.getStationCode().equals("175") && line.branchKey.equals("K-2")) {
                    stops.clear();
                    sectionTitles.add("");
                    appendStations(temp2, "187", city, line);
                    break;
                }

                // Branch points end the walk after adding the branch station: "154" for branchKey
                // "1", "1-1" or "1-2", "427" for "1-3", "172" for "1-4". Example: branchKey "1-3"
                // keeps every station up to and including "427".
                if (stopStation.getStationCode().equals("154") && (line.branchKey.equals("1") || line.branchKey.equals("1-1"))
                    ||
                    stopStation.getStationCode().equals("154") && line.branchKey.equals("1-2")){
                    CSLog.d(logTag, city + "호선 갈림길 :: " + stopStation.getSearchName());
                    break;
                }
                if (stopStation.getStationCode().equals("427") && line.branchKey.equals("1-3")){
                    CSLog.d(logTag, city + "호선 갈림길 :: " + stopStation.getSearchName());
                    break;
                }
                if (stopStation.getStationCode().equals("172") && line.branchKey.equals("1-4")){
                    CSLog.d(logTag, city + "호선 갈림길 :: " + stopStation.getSearchName());
                    break;
                }

                // Code "355" ends the walk for any line and branch.
                if (stopStation.getStationCode().equals("355")) {
                    CSLog.d(logTag, city + "호선 갈림길 :: " + stopStation.getSearchName());
                    break;
                }

                // A null next code marks the end of the line.
                if (stCode == null) {
                    CSLog.d(logTag, city + "호선 마지막 :: " + stopStation.getSearchName());
                    break;
                }

                // Line "2" started at "183", so seeing "183" as the next code means the ring is
                // closed and the walk stops before adding it again.
                if (stCode.equals("183") && city.equals("2")) {
                    CSLog.d(logTag, "2호선 마지막 :: " + stopStation.getSearchName());
                    break;
                }
            }
            // The main section and its empty heading are stored before the branch extras, so in
            // this method the extras follow it in routes.
            sectionTitles.add("");
            routes.add(stops);

            //일부라인 예외처리 로직
            if (city.equals("1")) {
                if (line.branchKey.equals("1") || line.branchKey.equals("1-1")) {
                    sectionTitles.add("");
                    appendStations(temp2, "155", city, line);
                } else if (line.branchKey.equals("1-2")) {
                    sectionTitles.add("");
                    appendStations(temp2, "83", city, line);
                } else if (line.branchKey.equals("1-3")){
                    sectionTitles.add("");
                    appendStations(temp2, "430", city, line);
                } else if (line.branchKey.equals("1-4")){
                    sectionTitles.add("");
                    appendStations(temp2, "125", city, line);
                }
            } else if (city.equals("2")) {
                // appendStations treats city "21" and "22" specially: each gets a fixed first
                // station, and "22" follows getChildren.
                sectionTitles.add("Seongsu - Sinseol-dong");
                appendStations(temp2, "289", "21", line);
                sectionTitles.add("Sindorim - Kkachisan");
                appendStations(temp2, "140", "22", line);
            } else if (city.equals("5")) {
                if (line.branchKey.equals("5") || line.branchKey.equals("5-1")) {
                    sectionTitles.add("");
                    appendStations(temp2, "405", city, line);
                } else if (line.branchKey.equals("5-2")) {
                    sectionTitles.add("");
                    appendStations(temp2, "406", city, line);
                }
            } else if (city.equals("6")) {
                // stops is already stored in routes, so these inserts change that stored section.
                // Inserting at index 0 reverses the order written, giving 493, 33, 23, 31, 22, 32
                // ahead of the walked stations.
                stops.add(0, StationInfo.loadLinkedStations(temp2, findStation("32", city)));
                stops.add(0, StationInfo.loadLinkedStations(temp2, findStation("22", city)));
                stops.add(0, StationInfo.loadLinkedStations(temp2, findStation("31", city)));
                stops.add(0, StationInfo.loadLinkedStations(temp2, findStation("23", city)));
                stops.add(0, StationInfo.loadLinkedStations(temp2, findStation("33", city)));
                stops.add(0, StationInfo.loadLinkedStations(temp2, findStation("493", city)));
            }
        } catch (NullPointerException npe) {
            CSLog.e(logTag, "data null error 1177");
        } catch (Exception e) {
            CSLog.e(logTag, "exception error 1180");
        }
    }

    /**
     * Builds one section starting at routeCode and appends it to routes, following getLinked by
     * default. It stores the section only on a null neighbour, a null next code or a next code of
     * "493"; if the allStops.size() steps run out first, the collected stations are not stored.
     * The city argument can differ from line.city, as with "21" and "22".
     */
    public final void appendStations(ArrayList allStops, String routeCode, String city, AddressInfo line) {
        CSLog.i(logTag, "추가역======================================");

        StationInfo sst = null;
        int k;
        ArrayList temp = new ArrayList();

        // For city "21" and "22" a fixed station with a fixed current index is placed first,
        // before the walk from routeCode.
        if (city.equals("21")) {
            sst = stationRepository.getStationByNode("288");
            if (sst != null) {
                sst.setCurrentIndex(1);
                temp.add(sst);
                CSLog.i(logTag, "추가역21 : " + sst.getSearchName() + ": , " + city);
            }

        } else if (city.equals("22")) {
            sst = stationRepository.getStationByNode("158");
            if (sst != null) {
                sst.setCurrentIndex(2);
                temp.add(sst);
                CSLog.i(logTag, "추가역22 : " + sst.getSearchName() + ": , " + city);
            }
        }

        for (int j = 0; j < allStops.size(); j++) {
            k = 0;
            // k is reset to 0 each step and stays 0 when the station is missing.
            sst = stationRepository.getStationByNode(routeCode);

            if (sst != null) {
                k = sst.indexOfName(city);
                sst.setCurrentIndex(k);
                sst = StationInfo.loadLinkedStations(allStops, sst);
                temp.add(sst);
                CSLog.i(logTag, "추가역 : " + sst.getSearchName() + ": , " + city + " , " + routeCode + ", " + sst.getKeys()[k] + " , " + sst.getStationCode());
            }
            new StringBuilder().append("addStationList: ").append(routeCode);
            // Fixed jumps replace the neighbour lookup: "493" continues at "33", and "172"
            // continues at "125" while terminational is set.
            if (routeCode.equals("493")) {
                routeCode = "33";

            } else if (routeCode.equals("172") && terminational) {
                routeCode = "125";

            } else {
                // The next code comes from getLinked at k, or from getChildren for city "22" and
                // for "K" when selectedLine, not the line argument, has branchKey "K-2". A null
                // getLinked entry ends the section even where getChildren would be used.
                StationInfo nxt = sst.getLinked()[k];
                if (nxt == null) {
                    routes.add(temp);
                    return;
                } else {

                    if (city.equals("22")) {
                        routeCode = sst.getChildren()[k].getStationCode();
                    }else if (city.equals("K") && selectedLine.branchKey.equals("K-2")){
                        routeCode = sst.getChildren()[k].getStationCode();
                    }
                    else {
                        routeCode = nxt.getStationCode();
                    }
                }
            }

            // End of the walk: the section is stored, and for city "1" terminational is set, which
            // selectLine reads to run its "1-4" pass.
            if (routeCode == null) {
                routes.add(temp);

                if (city.equals("1")){
                    terminational = true;
                }
                return;

            } else if (routeCode.equals("493")) {
                routes.add(temp);
                return;
            }
        }
    }

    /**
     * One refresh cycle: asks trainApi for trains on lineCode, fills sts from the answer and
     * reposts itself after 10 seconds on success; otherwise it hands over to
     * requestTopisPositions, which does not repost.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so trains from the previous cycle do not mix with this one.
            if (sts != null) sts.clear();

            Hashtable ht = new Hashtable();
            ht.put("lineNumCd", lineCode);

            trainApi.requestApi(0, 3011, ht, new RouteApiClient.ResultListener() {
                @Override
                public void onResult(int requestType, int requestCode, Object result) {
                    JSONObject data = (JSONObject) result;
                    JSONArray jsonArray;
                    try {
                        // isValid must be true and ttcVOList non-empty; a false flag, an empty
                        // array or a missing key all fall back to requestTopisPositions.
                        if ((Boolean) data.get("isValid")) {
                            jsonArray = data.getJSONArray("ttcVOList");

                            if (!(jsonArray.length() > 0)){
                                requestTopisPositions(lineCode);
                                return;
                            }

                        } else {
                            // isValid가 false면 TOPIS 위치 정보로 대체
                            requestTopisPositions(lineCode);

                            return;
                        }

                    } catch (JSONException je) {
                        CSLog.e(logTag, "exception error log");
                        requestTopisPositions(lineCode);
                        return;
                    }

                    try {
                        JSONObject jsono;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsono = (JSONObject) jsonArray.get(i);
                            TrainInfo trainInfo = new TrainInfo();

                            trainInfo.setLine(jsono.getString("line"));
                            trainInfo.setTrainNo(jsono.getString("trainY"));
                            String trainPlan = jsono.getString("trainP");
                            // If decryption throws, trainPlan still holds the raw value from the
                            // JSON, and that is what gets stored.
                            try {
                                CryptoHelper crypto = new CryptoHelper();
                                // The key comes from the native getPassword, which needs the
                                // library loaded in the static block.
                                crypto.setPassword(getPassword());
                                trainPlan = crypto.decrypt(trainPlan);

                            } catch (Exception e){
                                trainInfo.setTrainPlan(trainPlan);

                            }
                            trainInfo.setTrainPlan(trainPlan);

                            trainInfo.setTrainYearOrg(jsono.getString("trainYOrg"));
                            trainInfo.setTrainStatus(String.valueOf(jsono.getInt("sts")));
                            int updownLine = jsono.getInt("dir");
                            trainInfo.setUpdownLine(String.valueOf(updownLine));

                            String stationId = jsono.getString("stationCd");
                            trainInfo.setStationId(stationId);

                            // This local hides the lineCode field for the rest of the loop body,
                            // so the code lookup uses each train's own line value rather than the
                            // selected line.
                            String lineCode = jsono.get("line").toString();
                            trainInfo.setStationCodeEx(stationRepository.getStationCodeExByCode(lineCode, stationId));

                            String stationTname = jsono.getString("dstStnNm");
                            // One destination name is replaced by a different literal before
                            // translation; every other name is translated as received.
                            if (stationTname.equals("부평구청")){
                                trainInfo.setStationTname(stationRepository.translateStationName("석남(거북시장)"));

                            } else {
                                String convertName = stationRepository.translateStationName(stationTname);
                                trainInfo.setStationTname(convertName);
                            }

                            String stationName = jsono.getString("stationNm");
                            // Likewise one current-station name is swapped for another literal
                            // before translation.
                            if (stationName.equals("뚝섬유원지")){
                                String tempStationName = "자양";
                                trainInfo.setStationName(stationRepository.translateStationName(tempStationName));

                            } else {
                                trainInfo.setStationName(stationRepository.translateStationName(stationName));
                            }

                            String directAt = jsono.getString("directAt");
                            trainInfo.setDirectAt(directAt);

                            // lineGbn is stored as the line group in string form.
                            int colorHexaIndex = jsono.getInt("lineGbn");
                            trainInfo.setLineGroup(String.valueOf(colorHexaIndex));

                            sts.add(trainInfo);
                        }

                        // Only a fully parsed list reaches the adapter here; the repost keeps
                        // refreshes coming between timer ticks, and each tick removes it before
                        // posting its own.
                        stationAdapter.setTrains(sts);
                        h.postDelayed(refreshRunnable, 10000L);

                    } catch (JSONException e) {
                        CSLog.e(logTag, "exception error log");

                        requestTopisPositions(lineCode);
                    }
                }

                @Override
                public void onError(int requestType, String errmsg) {
                    CSLog.e(logTag, errmsg);
                    requestTopisPositions(lineCode);
                }
            });
        }
    };

    // 자체 열차 정보를 못 받았을 때 TOPIS 실시간 위치 정보로 목록을 채운다
    private void requestTopisPositions(String lineNo) {
        // Second source for a cycle: clears sts, requests positions for the line's route name and,
        // on the main looper, rebuilds sts from realtimePositionList for stationAdapter. It has no
        // repost of its own; the next attempt comes from the timer.
        try {
            ArrayList list = sts;
            if (list != null) {
                list.clear();
            }
            String routeName;
            try {
                // The route name comes from the line's API info under key "seoul_route_name" and
                // is URL-encoded as UTF-8; a missing info map or value throws a
                // NullPointerException, caught by the outer handler.
                routeName = URLEncoder.encode((String) stationRepository.getLineApiInfo(lineNo, regionState.countryCode).get("seoul_route_name"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                CSLog.e(logTag, "exception error log");
                // Java requires every platform to support UTF-8, so this branch only satisfies the
                // checked exception.
                routeName = null;
            }
            trainApi.loadRealtimePositions(routeName, new RouteApiClient.ResultListener() {
                @Override
                public void onResult(int requestType, int requestCode, Object result) {
                    // Only answers with request type 11000 are handled; others are dropped without
                    // a log.
                    if (requestType == 11000) {
                        // Parsing and the adapter update run on the main looper whichever thread
                        // delivers the callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = (JSONObject) result;
                                try {
                                    // A null or missing list is treated as an error answer: status
                                    // and message are logged and setTrains is not called.
                                    if (data.isNull("realtimePositionList")) {
                                        int status = data.getInt("status");
                                        String message = data.getString("message");
                                        CSLog.e(logTag, message + "[" + status + "]");
                                        return;
                                    }
                                    JSONArray jsonArray = data.getJSONArray("realtimePositionList");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        TrainInfo trainInfo = new TrainInfo();
                                        // The name is normalized once and that form is used for
                                        // both the translation and the code lookup.
                                        String stationName = FileUtil.normalizeStationName(jsonArray.getJSONObject(i).getString("statnNm"));
                                        trainInfo.setStationName(stationRepository.translateStationName(stationName));
                                        String subwayName = jsonArray.getJSONObject(i).getString("subwayNm");
                                        // Looked up by line name and station name; when nothing is
                                        // found the train gets no station code.
                                        String stationCodeEx = stationRepository.getStationCodeExByName(subwayName, stationName);
                                        if (stationCodeEx != null) {
                                            trainInfo.setStationCodeEx(stationCodeEx);
                                        }
                                        String updnLine = jsonArray.getJSONObject(i).getString("updnLine");
                                        String trainNo = jsonArray.getJSONObject(i).getString("trainNo");
                                        String terminalName = jsonArray.getJSONObject(i).getString("statnTnm");
                                        String trainStatus = "1";

                                        // 우이신설선은 열차 번호의 홀짝으로 종착역과 방향을 정한다
                                        if (subwayName.equals("우이신설선")) {
                                            try {
                                                // Example: trainNo "1001" is odd, so the terminal
                                                // becomes the first literal and updnLine "1"; "1002"
                                                // gives the second literal and "0". A non-numeric
                                                // trainNo keeps the received values.
                                                if (Integer.parseInt(trainNo) % 2 == 1) {
                                                    terminalName = "북한산우이";
                                                    updnLine = "1";
                                                } else {
                                                    terminalName = "신설동";
                                                    updnLine = "0";
                                                }
                                            } catch (NumberFormatException e) {
                                                Log.w("TRAIN_NO", "trainNo is not a number: " + trainNo);
                                            }
                                        }

                                        if (terminalName != null) {
                                            terminalName = FileUtil.normalizeStationName(terminalName);
                                            trainInfo.setStationTname(stationRepository.translateStationName(terminalName));
                                        }
                                        String trainSttus = jsonArray.getJSONObject(i).getString("trainSttus");
                                        String directAt = jsonArray.getJSONObject(i).getString("directAt");
                                        trainInfo.setLine(subwayName);
                                        trainInfo.setTrainNo(trainNo);

                                        // 노선별 updnLine 값을 앱의 방향 코드로 바꾼다
                                        if (subwayName.equals("9호선")) {
                                            if (updnLine.equals("1")) {
                                                updnLine = "2";
                                            } else {
                                                updnLine = "1";
                                            }
                                        } else if (subwayName.equals("신분당선")) {
                                            // A train going "0" toward the first literal, or "1"
                                            // toward the second, gets status "0" and its direction
                                            // flipped; then "0" maps to "1" and "1" to "2".
                                            // Example: "0" with the matching terminal becomes "1",
                                            // then "2", with status "0".
                                            if (updnLine.equals("0") && terminalName.equals("광교")) {
                                                trainSttus = "0";
                                                updnLine = "1";
                                            } else if (updnLine.equals("1") && terminalName.equals("신사")) {
                                                updnLine = "0";
                                                trainSttus = "0";
                                            }
                                            if (!updnLine.equals("0")) {
                                                if (updnLine.equals("1")) {
                                                    updnLine = "2";
                                                } else {
                                                    CSLog.e(logTag, "updnLine: " + updnLine);
                                                }
                                            } else {
                                                updnLine = "1";
                                            }
                                        } else if (subwayName.equals("우이신설선")) {
                                            // The same remapping for the line handled by the
                                            // parity rule above, with its own two terminal names.
                                            if (updnLine.equals("0") && terminalName.equals("북한산우이")) {
                                                trainSttus = "0";
                                                updnLine = "1";
                                            } else if (updnLine.equals("1") && terminalName.equals("신설동")) {
                                                updnLine = "0";
                                                trainSttus = "0";
                                            }
                                            if (!updnLine.equals("0")) {
                                                if (updnLine.equals("1")) {
                                                    updnLine = "2";
                                                } else {
                                                    CSLog.e(logTag, "updnLine: " + updnLine);
                                                }
                                            } else {
                                                updnLine = "1";
                                            }
                                        } else if (Integer.parseInt(trainNo.replaceAll("[^0-9]", "")) % 2 != 0) {
                                            updnLine = "2";
                                        } else {
                                            updnLine = "1";
                                        }
                                        trainInfo.setUpdownLine(updnLine);
                                        // Status mapping: "0" keeps "1", "1" gives "2", anything
                                        // else "3", so the forced "0" above ends as "1".
                                        if (!trainSttus.equals("0")) {
                                            trainStatus = trainSttus.equals("1") ? "2" : "3";
                                        }
                                        trainInfo.setTrainStatus(trainStatus);
                                        // Any directAt containing the character 0 is replaced by
                                        // the text "null"; for example "0" and "10" become "null"
                                        // while "1" stays "1".
                                        if (directAt.contains("0")) {
                                            directAt = "null";
                                        }
                                        trainInfo.setDirectAt(directAt);
                                        // This source gives no line group, so every train gets
                                        // "0".
                                        trainInfo.setLineGroup("0");
                                        sts.add(trainInfo);
                                    }
                                    // Reached only when every entry parsed; any exception in the
                                    // loop skips this call.
                                    stationAdapter.setTrains(sts);
                                } catch (NumberFormatException e) {
                                    CSLog.e(logTag, "숫자 변환에 실패했습니다: " + e.getMessage());
                                } catch (JSONException e) {
                                    CSLog.e(logTag, "json parse error 668");
                                } catch (Exception e) {
                                    CSLog.e(logTag, "time null data 671");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(int requestType, String errmsg) {
                    CSLog.e(logTag, "실시간 열차 topis 에러 onError : " + requestType + " :: " + errmsg);
                }
            });
        } catch (NullPointerException npe) {
            CSLog.e(logTag, "data null error 704");
        } catch (Exception e) {
            CSLog.e(logTag, "exception error 707");
        }
    }

    /**
     * Train taps open a congestion dialog for that train; station taps jump the station list to
     * the tapped row.
     */
    public TrainInfoAdapter.TrainInfoListener trainClickListener = new TrainInfoAdapter.TrainInfoListener() {
        @Override
        public void onTrainClick(TrainInfo trainInfo) {
            CongestionDialog dialog = new CongestionDialog(trainInfo);
            // Uses the hosting activity's fragment manager, so the fragment must be attached when
            // a train is tapped.
            dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
        }

        @Override
        public void onStationClick(StationInfo station, int pos) {
            stationList.setSelection(pos);
        }
    };

    /**
     * Offsets the chosen item by half the first value from ScreenUtils.getScreenSize minus half of
     * that value divided by 2.5, truncated to int by the compound assignment. Example: 1080 gives
     * 540 - 216 = 324 pixels from the start edge.
     */
    private void scrollToPosition(int newPos) {
        int realWidth = ScreenUtils.getScreenSize(getActivity(), false)[0];
        int nm = (realWidth / 2);
        nm -= (realWidth / 2.5) / 2;

        LinearLayoutManager llm = (LinearLayoutManager) recycler.getLayoutManager();
        llm.scrollToPositionWithOffset(newPos, nm);
    }

    /**
     * Expects the repository to find stationCode; the station is returned with its current index
     * set to city's position among its names, ready for loadLinkedStations.
     */
    public final StationInfo findStation(String stationCode, String city) {
        StationInfo temp4 = stationRepository.getStationByNode(stationCode);
        temp4.setCurrentIndex(temp4.indexOfName(city));
        return temp4;
    }

    /**
     * Drops pending refreshRunnable posts, including the 10-second self-repost; it leaves the
     * timer running.
     */
    private void cancelRefresh() {
        if (h != null) {
            h.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public void release() {
        releaseResources2();
    }

    /**
     * Stops refreshes in three places: pending handler posts, the timer and the API request in
     * flight. Setting h to null also keeps the timer task from posting if it runs once more.
     */
    public void releaseResources2() {
        if (h != null) {
            cancelRefresh();
            h = null;
        }

        if (timer != null) {
            timer.cancel();
        }

        if (trainApi != null) {
            trainApi.cancelRequest();
        }
    }

    /**
     * Supplies the key used to decrypt trainP values; its body lives in the native library loaded
     * below.
     */
    public static native String getPassword();

    static {
        // Runs when the class is initialised, so getPassword is linked before any refresh calls
        // it; if the library cannot be loaded, class initialisation fails.
        System.loadLibrary("encryptor");
    }
}
