/*
 * Shows live train positions around one station on a five-column strip, with the station in the
 * center column, its neighbors on either side, and train markers drawn in an upbound row and a
 * downbound row. A schedule is handed in through setSchedule (before the view exists) or
 * updateSchedule (after). Either setupView or updateSchedule then runs refreshDisplay, which picks
 * the panel, fills the station names through bindSchedule and starts refreshTrains. refreshTrains
 * re-arms a ten-second Handler message and asks LineService which source applies: loadTtc,
 * loadTopis or the TimetableFragment. loadTtc falls back to loadTopis on empty or failed results.
 * Both loaders turn JSON into train lists and place markers by matching station names against
 * stationIndexMap, so bindSchedule must have run before any display call.
 */
package app.ui;

import app.base.BaseFragment;
import app.download.SubwayApi;
import app.favorites.SubwayDao;
import app.helper.DataUtil;
import app.helper.LineService;
import app.helper.NearTrainFinder;
import app.helper.ScreenUtils;
import app.helper.StationUtils;
import app.model.SubwayStation;
import app.model.TrainInfo;
import app.transit.RouteLabels;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.data.MetroDatabaseVO;
import com.fenrorex.safety_keeper.en.data.TrainInfoVoParcel;
import com.fenrorex.safety_keeper.en.fragment.TrainCongestionDialogFragmentKo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import utils.CSLog;

/**
 * Fragment for displaying real-time train positions.
 * Shows upbound and downbound trains around a station.
 */
public class RealtimeTrainFragment extends BaseFragment {

    // constants
  private final String     logTag                   = getClass().getSimpleName();
  /**
   * Delay in milliseconds (10 * 1000 = 10 000 ms, ten seconds) that refreshTrains uses each time
   * it re-posts the timer message.
   */
  private final int        refreshInterval    = 10 * 1000;   // interval between refreshes
  /**
   * Message.what value shared by the timer callback, refreshTrains, clearDisplay, stopRefresh and
   * releaseResources; removing messages with this id is how a pending refresh is cancelled.
   */
  private static final int        refresh_SUCCESS     = 10000;    // message identifier for the refresh timer

  // API client
  private SubwayApi                        apiClient;

  // UI elements
  private ImageView  loadingImage;                            // image shown with error messages
  private ProgressBar              progressBar;                    // progress display
  /**
   * Hosts the TimetableFragment that showTrainDetailFragment commits; it is visible only after
   * showPanel(1).
   */
  private FrameLayout      fallbackContainer;              // container for the timetable fragment
  private RelativeLayout           ttcLayout;                      // station table layout
  private RelativeLayout           topisLayout;                    // train position layout
  private RelativeLayout           upTrainContainer;               // container for upbound trains
  private RelativeLayout           downTrainContainer;             // container for downbound trains
  /**
   * bindSchedule fills these five boxes from stationIndexMap keys 0 to 4, left to right: first is
   * key 0, second key 1, third is the center station at key 2, fourth key 3 and fifth key 4.
   */
  private TextView         firstStationText;               // first station name box
  private TextView         secondStationText;              // second station name box
  private TextView         thirdStationText;               // center station name box
  private TextView         fourthStationText;              // fourth station name box
  private TextView         fifthStationText;               // fifth station name box
  private ImageView             modeIcon;                       // train mode icon
  private TextView         downDirectionLabel;             // downbound direction label
  private TextView             downDestinationText;            // downbound final destination text
  private TextView         upDirectionLabel;               // upbound direction label
  private TextView             upDestinationText;              // upbound final destination text
  private TextView         errorText;                      // error message display

  // state variables
  private SubwayStation               trainSchedule;                  // current station schedule
  /**
   * Filled by bindSchedule from the next station's own next station; it goes to column 0 normally,
   * or column 4 on special lines.
   */
  private String                               upTrainStatus                   = "";                      // station after the next station
  /**
   * Filled by bindSchedule; it goes to column 1 normally, or column 3 on special lines.
   */
  private String                               downTrainStatus                 = "";                      // next station name
  private String                               stationName                     = "";                      // center station name
  /**
   * Filled by bindSchedule; it goes to column 3 normally, or column 1 on special lines.
   */
  private String                               destinationName                 = "";                      // previous station name
  /**
   * Filled by bindSchedule from the previous station's own previous station; it goes to column 4
   * normally, or column 0 on special lines.
   */
  private String                               lastTrainName                   = "";                      // station before the previous station
  /**
   * Non-null only after showTtcList. While it is set, refreshDisplay redraws this list instead of
   * querying, and displayTtcTrains uses the end-marker layouts.
   */
  private ArrayList<TrainInfo>         ttcTrainList                    = null;                    // TTC train list
  /**
   * Read only in displayTtcTrains while ttcTrainList is non-null. Its getTrainP value is compared
   * with each train's time code to decide whether that marker gets the user icon.
   */
  private MetroDatabaseVO          stationInfo                     = null;                    // current station information
  private boolean                              showMessageOnly                 = false;                   // flag to show a message instead of the train list
  private String                               message                         = "";                      // message to show
  /**
   * Keys are screen columns 0 to 4, left to right, and values are station display names or "-". It
   * is rebuilt by every bindSchedule call, and both display methods place a marker in every column
   * whose value equals the train's station name.
   */
  private HashMap<Integer, String>      stationIndexMap;                                           // map of column index to station name
  /**
   * When false, refreshTrains does not re-post the timer message. refreshTrains itself sets it
   * back to true for the TTC and TOPIS paths and to false for the timetable path.
   */
  private boolean                              autoRefresh                     = true;                    // flag for auto-refresh
  /**
   * When true, setupView leaves regionCode as it is instead of resetting it.
   */
  private boolean                              regionLocked            = false;                   // flag to keep the current region code
  /**
   * refreshTrains only runs the live lookups when this equals "CA"; bindSchedule passes it to
   * StationUtils.getLinesForRegion. setSchedule, updateSchedule and setupView (unless locked)
   * overwrite it with RouteLabels.fallbackCode.
   */
  private String                               regionCode                     = "CA";         // current region code
  // timer
  private Handler                        refreshHandler;                                // timer handler for refresh
  /**
   * Set by setSchedule; setupView calls refreshDisplay only when it is true.
   */
  private boolean                              pendingRefresh          = false;                   // refresh once the view is set up
  /**
   * Set through setShowMessage; when true, refreshDisplay only shows topisLayout and neither
   * fetches nor starts the timer.
   */
  private boolean                              hideTrainTable          = false;                   // flag to show only the position layout
  /**
   * Reset and recomputed at the start of every loadTopis call, then read by the TOPIS response
   * parser to drop trains whose terminus name matches the excluded station.
   */
  private boolean                              isExpressStation        = false;                   // flag to skip trains terminating at 성수
  /**
   * Replaced by a new instance on every showTrainDetailFragment call.
   */
  private TimetableFragment trainDetailFragment;

  // database
  private SubwayDao                        routeRepository;                       // subway line repository


  // timer callback that triggers refresh messages
  private Handler.Callback               timerCallback                   = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only the refresh message is acted on. Returning false means the Handler's own
            // handleMessage still runs after this callback.
            switch (msg.what) {
                case refresh_SUCCESS:
                    refreshTrains();
                    break;
            }
            return false;
        }
    };

    public RealtimeTrainFragment() {
        super(2131558619);
    }

    /**
     * Builds the station table using station schedule information.
     * @param schedule station schedule information
     */
    private void bindSchedule(SubwayStation schedule) {
        // A null schedule leaves the previous names, map and text views untouched.
        if (schedule == null) {
            return;
        }
        try {
            // A fresh map on every call keeps names from a previously shown station out of the
            // column matching.
            stationIndexMap = new HashMap<>();
            trainSchedule = schedule;
            // getIndex selects which entry of the station's parallel arrays (codes, suffixes,
            // neighbor stations) belongs to the line being shown.
            String lineCode = trainSchedule.getCodes()[trainSchedule.getIndex()]; // 현재 호선
            SubwayStation[]  prevStation = trainSchedule.getPrevStations(); // 이전역 리스트
            SubwayStation[] nextStation = trainSchedule.getNextStations(); // 다음역 리스트
            stationName = trainSchedule.getDisplayName(); // contains station name we are looking at
            stationIndexMap.put(2, stationName);
            // center station
            thirdStationText.setText(stationName);

            // 1. 이전역 정보 처리
            boolean isSpecialLine= RouteLabels.isSpecialLine(lineCode);
            if (prevStation != null) {
                // The neighbor arrays are indexed with the same line index as getCodes, so the
                // previous station is the one on the current line.
                destinationName = prevStation[trainSchedule.getIndex()].getDisplayName(); // 이전역
                if(isSpecialLine){
                    stationIndexMap.put(1, destinationName);
                } else {
                    stationIndexMap.put(3, destinationName);
                }

                SubwayStation prevStationObj=prevStation[trainSchedule.getIndex()]; // 이전역
                // resolve the stations before the previous station
                if (prevStationObj.getAlternateCodes() != null) {
                    SubwayStation[] tmpStation=new SubwayStation[prevStationObj.getAlternateCodes().length];
                    for(int j=0; j<prevStationObj.getAlternateCodes().length; j++) {
                        tmpStation[j] = new SubwayStation();
                        tmpStation[j] = StationUtils.findStation(StationUtils.getLinesForRegion(regionCode), 1, prevStationObj.getAlternateCodes()[j]);
                    }

                    prevStationObj.setPrevStations(tmpStation);
                    // Finds the line index on the previous station whose code equals the current
                    // line's code, so the lookup two stops back stays on the same line.
                    for (int j=0; j<prevStationObj.getPaddedCodes().length; j++) {
                        if (prevStationObj.getCodes()[j].equals(trainSchedule.getCodes()[trainSchedule.getIndex()])) {
                            prevStationObj.setIndex(j);
                            break;
                        }
                    }
                    // When the schedule's description equals this fixed value, the index is forced
                    // to a fixed slot instead of taking the searched one.
                    if (trainSchedule.getDescription().equals("140")) {
                        prevStationObj.setIndex(2);
                    }
                }
                // If the previous station has no neighbors attached, the outer column on that side
                // shows "-".
                if (prevStationObj.getPrevStations() != null) {
                    lastTrainName = prevStationObj.getPrevStations()[prevStationObj.getIndex()].getDisplayName(); // 이전역의 이전역
                    if(isSpecialLine){
                        stationIndexMap.put(0, lastTrainName);
                    }else {
                        stationIndexMap.put(4, lastTrainName);
                    }
                }else{
                    if(isSpecialLine) {
                        stationIndexMap.put(0, "-");
                    }else{
                        stationIndexMap.put(4, "-");
                    }
                }

            }else{ // 이전역 없음
                if(isSpecialLine) {
                    stationIndexMap.put(1, "-");
                }else {
                    stationIndexMap.put(3, "-");
                }
            }
            // 2. 다음역 정보 처리
            if (nextStation != null) {
                // The next station's name is also written straight to secondStationText. The
                // map-driven assignment after both branches replaces it, so on special lines that
                // box ends up showing the previous station instead.
                downTrainStatus = nextStation[trainSchedule.getIndex()].getDisplayName(); // 다음역
                if(isSpecialLine) {
                    stationIndexMap.put(3, downTrainStatus);
                } else {
                    stationIndexMap.put(1, downTrainStatus);
                }
                secondStationText.setText(downTrainStatus);

                SubwayStation nextStationObj = nextStation[trainSchedule.getIndex()];
                // resolve the stations after the next station
                if (nextStationObj.getNames() != null) {
                    SubwayStation[] tmpStation=new SubwayStation[nextStationObj.getNames().length];
                    for(int j=0; j<nextStationObj.getNames().length; j++) {
                        tmpStation[j] = new SubwayStation();
                        tmpStation[j] = StationUtils.findStation(StationUtils.getLinesForRegion(regionCode), 1, nextStationObj.getNames()[j]);
                    }

                    nextStationObj.setNextStations(tmpStation);
                    for (int j=0; j<nextStationObj.getPaddedCodes().length; j++) {
                        if (nextStationObj.getCodes()[j].equals(trainSchedule.getCodes()[trainSchedule.getIndex()])) {
                            nextStationObj.setIndex(j);
                            break;
                        }

                    }
                    // When the schedule's description equals this fixed value, the next station's
                    // index is forced to a fixed slot instead of taking the searched one.
                    if(trainSchedule.getDescription().equals("289")) {
                        nextStationObj.setIndex(1);
                    }
                }
                // If the next station has no neighbors attached, the outer column on that side
                // shows "-".
                if (nextStationObj.getNextStations() != null) {
                    upTrainStatus = nextStationObj.getNextStations()[nextStationObj.getIndex()].getDisplayName();
                    if(isSpecialLine) {
                        stationIndexMap.put(4, upTrainStatus);
                    }else {
                        stationIndexMap.put(0, upTrainStatus);
                    }

                }else{

                    if(isSpecialLine) {
                        stationIndexMap.put(4, "-");
                    }else {
                        stationIndexMap.put(0, "-");
                    }
                }

            }else{
                if(isSpecialLine) {
                    stationIndexMap.put(3, "-");
                }else {
                    stationIndexMap.put(1, "-");
                }
            }
            // Column 2 was set directly from stationName earlier, so only the four outer boxes are
            // read from the map here.
            firstStationText.setText(stationIndexMap.get(0));
            secondStationText.setText(stationIndexMap.get(1));

            fourthStationText.setText(stationIndexMap.get(3));
            fifthStationText.setText(stationIndexMap.get(4));
            CSLog.i(logTag, "전체 : " +stationIndexMap);

        } catch (Exception e) {
            // Any exception stops the fill part-way; the map and the text views keep whatever was
            // set before it.
            e.printStackTrace();
        }
    }

    /**
     * Loads TTC train positions.
     * API calls are asynchronous and UI updates happen within the listener.
     */
    private void loadTtc() {
        setLoading(true);
        // Clears the old direction and destination labels so they do not stay visible while the
        // new request is pending.
        downDestinationText.setText("");
        upDestinationText.setText("");
        upDirectionLabel.setText("");
        downDirectionLabel.setText("");
        // The padded station code for the current line is both the request's station parameter and
        // the input to the line label used to pick the request type.
        final String stationCode = trainSchedule.getPaddedCodes()[trainSchedule.getIndex()]; // station code
        final String lineCode = trainSchedule.labelForPaddedCode(stationCode); // line code

        // The listener is replaced on the shared apiClient before each request, and loadTopis
        // replaces it again. Whichever loader ran last is the one that receives responses.
        apiClient.setListener(new SubwayApi.ResultListener() {

            @Override
            public void onSuccess(int requestId, int statusCode, Object response) {
                try {
                    // Expects a JSON object holding a "ttcVOList" array. Each entry's fields are
                    // copied into a TrainInfo: "sts" becomes the status and "dir" is stored
                    // through setDelay, which is the value every later direction test reads.
                    org.json.JSONArray ttcTrains=((org.json.JSONObject) response).getJSONArray("ttcVOList");
                    org.json.JSONObject ttcTrain;
                    ArrayList<TrainInfo> trainList = new ArrayList<TrainInfo>();
                    if (ttcTrains.length() > 0) {
                        for (int i = 0; i < ttcTrains.length(); i++) {
                            ttcTrain = (org.json.JSONObject) ttcTrains.get(i);

                            TrainInfo trainInfo = new TrainInfo();
                            trainInfo.setLineCode(ttcTrain.getString("line"));
                            trainInfo.setTrainNo(ttcTrain.getString("trainY"));
                            trainInfo.setTimeCode(ttcTrain.getString("trainP"));

                            trainInfo.setDirection(ttcTrain.getString("startStnCd"));
                            trainInfo.setStartStation(ttcTrain.getString("startStnNm"));
                            trainInfo.setArrivalTime(ttcTrain.getString("endStnCd"));
                            trainInfo.setEndStation(ttcTrain.getString("endStnNm"));
                            trainInfo.setDstStation(ttcTrain.getString("dstStnNm"));
                            // Integer.parseInt throws on a non-numeric "sts" or "dir"; the catch
                            // below then switches to TOPIS.
                            trainInfo.setStatus(Integer.parseInt(ttcTrain.getString("sts")));
                            trainInfo.setDelay(Integer.parseInt(ttcTrain.getString("dir")));
                            // A JSON null congestion value becomes a null train type, which
                            // displayTtcTrains draws with the plain marker layout.
                            trainInfo.setTrainType(ttcTrain.isNull("confusion") ? null : ttcTrain.getString("confusion"));
                            trainInfo.setStopList(ttcTrain.isNull("confusions") ? null : ttcTrain.getJSONArray(("confusions")));

                            trainList.add(trainInfo);

                        }
                        displayTtcTrains(trainList);
                    }else{ // no TTC trains: fall back to TOPIS
                        loadTopis();
                    }
                } catch (Exception e) {
                    // Any parse failure also falls back to the TOPIS source.
                    e.printStackTrace();
                    loadTopis();

                    CSLog.e(logTag, "실시간 열차 TTC 에러 토픽스 호출exception : " + e.toString());
                }
            }

            @Override
            public void onError(int errorType, String errorMessage) {
                 // Request failures fall back to TOPIS as well, so a TTC outage still produces
                 // positions when TOPIS answers.
                 CSLog.e(logTag, "실시간 열차 TTC 에러 onError : " + errorMessage);
                  loadTopis();
            }
        });

    // build request parameters
    Hashtable<String, String> params = new Hashtable<String, String>();
    params.put("stationCd", stationCode);
    // lineGbn is "1" when the current line's suffix is "2" and "0" otherwise. The same suffix
    // makes loadTopis set isExpressStation.
    params.put("lineGbn", (trainSchedule.getSuffixes()[trainSchedule.getIndex()].equals("2") ? "1" : "0"));

        // the first argument depends on the line code
        if (DataUtil.isMidRangeCode(lineCode)) {
            // The two calls differ only in their first argument, which depends on whether
            // DataUtil.isMidRangeCode accepts the line label.
            apiClient.requestApi(1, 13000, params);
        }else{
            apiClient.requestApi(0, 13000, params);
        }
    }

    /**
     * Shows the timetable fragment for the current schedule.
     */
    private void showTrainDetailFragment() {
        // A new TimetableFragment replaces whatever the container held. commitAllowingStateLoss
        // lets the transaction run even after the host's state has been saved, at the cost of not
        // restoring it.
        trainDetailFragment=new TimetableFragment();

        // Only onError2 and onDataLoaded end the loading state; touches are ignored.
        trainDetailFragment.setCallbacks(new TimetableFragment.TimetableCallbacks() {
            @Override
            public void onTouch2() {
            }

            @Override
            public void onError2(String message) {
                setLoading(false);
            }

            @Override
            public void onDataLoaded() {
                setLoading(false);
            }
        });

        // The station has to be set before the fragment is committed so the timetable loads the
        // current schedule.
        trainDetailFragment.setStation(trainSchedule);
        getFragmentManager().beginTransaction().replace(fallbackContainer.getId(), trainDetailFragment).commitAllowingStateLoss();
    }

    /**
     * Clears all display elements on the schedule table.
     */
    public void clearDisplay() {
        // All views are assigned together in setupView, so a non-null first box is the check that
        // the view exists.
        if (this.firstStationText != null) {
            firstStationText.setText("");
            secondStationText.setText("");
            thirdStationText.setText("");
            fourthStationText.setText("");
            fifthStationText.setText("");

            upDestinationText.setText("");
            downDestinationText.setText("");
            downDirectionLabel.setText("");
            upDirectionLabel.setText("");

            downTrainContainer.removeAllViews();
            upTrainContainer.removeAllViews();
        }

        if (refreshHandler != null) {
            // Cancels the pending refresh but keeps the handler, so a later refreshTrains call can
            // arm the timer again.
            refreshHandler.removeMessages(refresh_SUCCESS);
        }

        if (trainSchedule != null) {
            // Resets the schedule to its first line entry, so the next bindSchedule call uses that
            // line.
            trainSchedule.setIndex(0);
        }
    }

    /**
     * Displays train positions from the TOPIS service on the schedule table.
     *
     * @param trainList list of train information
     */
    private void displayTopisTrains(ArrayList<app.train.model.TrainInfo> trainList) {

        loadingImage.setVisibility(View.GONE);
        // Hides any previous error and removes old markers before the new positions are drawn.
        errorText.setVisibility(View.GONE);
        clearTrainViews();

        String stationCode = trainSchedule.getPaddedCodes()[trainSchedule.getIndex()]; // station code
        String stationIndex = trainSchedule.labelForPaddedCode(stationCode); // station index
        // The margin is a third of a column (screen width / 15 against screen width / 5). For a
        // 1080 px wide screen, a column is 216 px and the margin is 72 px.
        int columnMargin = columnMargin();
        int screenWidth = columnWidth();
        int offset;
        try {
            // Converts 5 dp to pixels with the display density, for example 15 px at density 3. If
            // the resources throw, a raw 5 px is used instead.
            offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics());
        } catch (Exception ex) {
            offset = 5;
            CSLog.w(logTag, ex.toString());
        }
        // Every train is compared with every map entry, so a train whose station name appears in
        // two columns gets a marker in each; a train matching no column is not drawn.
        for (int n = 0; n < trainList.size(); n++) {

            RelativeLayout trainView;
            LayoutInflater inflater
                    = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TrainInfo_Topis: {
            }
            app.train.model.TrainInfo trainInfo = trainList.get(n);

            // The station name is rewritten in place with StationUtils.addStationSuffix before it
            // is compared with the map values.
            trainInfo.setStationName(StationUtils.addStationSuffix(trainInfo.getStationName()));
            // "1" is the upbound value that the TOPIS parser assigns after its direction mapping.
            if (trainInfo.getUpdownLine().equals("1")) {
                // upbound train

                for (Integer key : stationIndexMap.keySet()) {

                    if (stationIndexMap.get(key).equals(trainInfo.getStationName())) {
                        trainView = (RelativeLayout)
                                inflater.inflate(R.layout.subwayinfo_item_01, null);

                        bindTopisItem(trainView, trainInfo);
                        // Upbound markers default to the left edge plus offset. Status "0" moves
                        // them near the right edge (two margins minus offset) and "1" to the
                        // middle (one margin). At 216 px columns, 72 px margin and 15 px offset,
                        // column 1 gives 231, 345 and 288.
                        int startX=key * screenWidth + offset;
                        if (trainInfo.getTrainStatus().equals("0")) {
                            startX = key * screenWidth + columnMargin*2 - offset;
                        } else if (trainInfo.getTrainStatus().equals("1")) {
                            startX = key * screenWidth + columnMargin;
                        }
                        trainView.setX(startX);
                        upTrainContainer.addView(trainView);
                    }
                }
            } else {
                // downbound train
                for (Integer key : stationIndexMap.keySet()) {

                    if (stationIndexMap.get(key).equals(trainInfo.getStationName())) {

                        trainView = (RelativeLayout)
                                inflater.inflate(R.layout.subwayinfo_item_04, null);
                        bindTopisItem(trainView, trainInfo);
                        // Downbound positions mirror the upbound ones: near the right edge by
                        // default, near the left edge for status "0", and the middle for status
                        // "1".
                        int startX=key * screenWidth + columnMargin*2 - offset;
                        if (trainInfo.getTrainStatus().equals("0")) {
                            startX = key * screenWidth + offset;
                        } else if (trainInfo.getTrainStatus().equals("1")) {
                            startX = key * screenWidth + columnMargin;
                        }
                        trainView.setX(startX);
                        downTrainContainer.addView(trainView);
                    }
                }
            }
        }

        CSLog.d(logTag, "==================================================");
        // Only the first train that NearTrainFinder returns for direction 1 and for direction 2
        // feeds the destination labels. If it returns nothing for a direction, that direction's
        // labels stay blank after loadTopis cleared them.
        NearTrainFinder nearTrainFinder = new NearTrainFinder();

        // upbound near train
        ArrayList<app.train.model.TrainInfo> upTrains = nearTrainFinder.findNearTrains(1, trainSchedule, trainList);
        if (upTrains.size() > 0) {
            String destination = RouteLabels.getDestinationLabel(upTrains.get(0).getStationTname()); // 종착역
            // The TOPIS path uses fixed upbound and downbound words, while the TTC path asks
            // RouteLabels for a direction word.
            upDirectionLabel.setText("상행");
            upDestinationText.setText(destination);
        }

        // downbound near train
        ArrayList<app.train.model.TrainInfo> downTrains = nearTrainFinder.findNearTrains(2, trainSchedule, trainList);
        if (downTrains.size() > 0) {
            String destination = RouteLabels.getDestinationLabel(downTrains.get(0).getStationTname()); // 종착역
            downDirectionLabel.setText("하행");
            downDestinationText.setText(destination);
        }
        // Ends the loading state after all markers and labels are in place.
        setLoading(false);
    }

    /**
     * Displays TTC train positions on the schedule table.
     *
     * @param trainList list of train information
     */
    private void displayTtcTrains(ArrayList<TrainInfo> trainList) {
        loadingImage.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        clearTrainViews();
        LayoutInflater inflater
                = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The local named columnWidth holds the margin (screen width / 15) and screenWidth holds
        // the column width (screen width / 5); the position sums below follow that pairing.
        int columnWidth = columnMargin();
        int screenWidth = columnWidth();
        int offset;
        try {
            offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics());
        } catch (Exception ex) {
            offset = 5;
            CSLog.w(logTag, ex.toString());
        }
        for (int n = 0; n < trainList.size(); n++) {
            TrainInfo trainInfo = trainList.get(n);
            // The start and end names are rewritten in place, so the TrainInfo objects in the
            // caller's list, including ttcTrainList, keep the suffixed names.
            trainInfo.setStartStation(StationUtils.addStationSuffix(trainInfo.getStartStation()));
            trainInfo.setEndStation(StationUtils.addStationSuffix(trainInfo.getEndStation()));

            // RouteLabels.shouldShowDirection decides from the line code and the "dir" value
            // whether a train belongs in the upbound row.
            if(RouteLabels.shouldShowDirection(trainInfo.getLineCode(), trainInfo.getDelay())){ // 상행
                RelativeLayout trainView;
                CSLog.dd(logTag, "ttc 상행 >>> start: " + trainInfo.getStartStation() + " , end: " + trainInfo.getEndStation() + " , sts: " + trainInfo.getStatus() + " , " + trainInfo.getTrainNo() + " , dir: " + trainInfo.getDelay());
                for (Integer key : stationIndexMap.keySet()) {
                    String stationName = trainInfo.getStartStation();
                    // An approaching train (status 1) is matched by its end station; every other
                    // status is matched by its start station.
                    if (trainInfo.getStatus() == 1) { // 접근시 도착역을 표출
                        stationName = trainInfo.getEndStation();
                    }
                    if (stationIndexMap.get(key).equals(stationName)) {
                        // without a preset list, the layout follows the congestion level
                        if (ttcTrainList == null) {
                            if (trainInfo.getTrainType() == null) {
                                trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_01, null);
                            } else if (trainInfo.getTrainType().equals("여유")) {
                                trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_01_1, null);
                            } else if (trainInfo.getTrainType().equals("보통")) {
                                trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_01_2, null);
                            } else if (trainInfo.getTrainType().equals("혼잡")) {
                                trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_01_3, null);

                            } else if (trainInfo.getTrainType().equals("주의")) {
                                trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_01_6, null);

                            } else {
                                trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_01, null);
                            }
                        } else {
                            // With a preset list every marker uses the end layout, and the user
                            // icon is added only to the train whose time code equals the station
                            // info's.
                            trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_end, null);
                            if (stationInfo.getTrainP().equals(trainInfo.getTimeCode())) {
                                ImageView userIcon = (ImageView) trainView.findViewById(R.id.userIcon);
                                Glide.with(userIcon.getContext())
                                        .load(R.drawable.ic_user).dontAnimate().into(userIcon);
                            }
                        }
                        bindTtcItem(trainView, trainInfo);


                        // Upbound markers default to one margin into the column. Status 1 goes
                        // near the right edge, status 3 near the left edge and status 4 to the
                        // column's left edge. At 216 px columns, 72 px margin and 15 px offset,
                        // column 3 gives 720, 777, 663 and 648.
                        int startX = key * screenWidth + columnWidth;
                        if (trainInfo.getStatus() == 1) {
                            startX = key * screenWidth + columnWidth * 2 - offset;
                        } else if (trainInfo.getStatus() == 3) {
                            startX = key * screenWidth + offset;
                        } else if (trainInfo.getStatus() == 4) {
                            startX = key * screenWidth;
                        }

                        trainView.setX(startX);
                        upTrainContainer.addView(trainView);
                    }
                }
            }else{
                RelativeLayout trainView;
                // downbound train
                for (Integer key : stationIndexMap.keySet()) {
                    String stationName = trainInfo.getStartStation();
                    if (trainInfo.getStatus() == 1) { // 접근시 도착역을 표출
                        stationName = trainInfo.getEndStation();
                    }

                    // Unlike the upbound branch, this branch passes the lookup name through
                    // StationUtils.addStationSuffix once more before comparing it with the map.
                    stationName = StationUtils.addStationSuffix(stationName);

                    if (stationIndexMap.get(key).equals(stationName)) {
                        // without a preset list, the layout follows the congestion level
                        if (ttcTrainList == null) {
                            if (trainInfo.getTrainType() == null) {
                                trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_04, null);
                            } else if (trainInfo.getTrainType().equals("여유")) {
                                trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_04_1, null);
                            } else if (trainInfo.getTrainType().equals("보통")) {
                                trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_04_2, null);
                            } else if (trainInfo.getTrainType().equals("혼잡")) {
                                trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_04_3, null);

                            } else if (trainInfo.getTrainType().equals("주의")) {
                                trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_04_6, null);

                            } else {
                                trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_04, null);
                            }
                        } else {
                            trainView = (RelativeLayout) inflater.inflate(R.layout.subwayinfo_item_end_down, null);
                            if (stationInfo.getTrainP().equals(trainInfo.getTimeCode())) {
                                ImageView userIcon = (ImageView) trainView.findViewById(R.id.userIcon);
                                Glide.with(userIcon.getContext())
                                        .load(R.drawable.ic_user_down).dontAnimate().into(userIcon);
                            }
                        }
                        bindTtcItem(trainView, trainInfo);
                        // Downbound positions mirror the upbound ones. Status 1 sits near the left
                        // edge, status 3 near the right edge and status 4 at two margins in. With
                        // the same numbers, column 1 gives 288, 231, 345 and 360.
                        int startX = key * screenWidth + columnWidth;
                        if (trainInfo.getStatus() == 1) {
                            startX = key * screenWidth + offset;
                        } else if (trainInfo.getStatus() == 3) {
                            startX = key * screenWidth + columnWidth * 2 - offset;
                        } else if (trainInfo.getStatus() == 4) {
                            startX = key * screenWidth + columnWidth * 2;
                        }

                        trainView.setX(startX);
                        downTrainContainer.addView(trainView);

                    }
                }

            }
        }
        CSLog.dd(logTag, "ttc 상행하행 >>>>>>>>>>>>>>>>>");
        NearTrainFinder nearTrainFinder = new NearTrainFinder();

        // upbound near train
        ArrayList<TrainInfo> upTrains = nearTrainFinder.findNearTrainsByDirection(1, trainSchedule, trainList);
        if (upTrains.size() > 0) {
            TrainInfo trainInfo = upTrains.get(0);
            String direction = RouteLabels.getDirectionWord(trainInfo.getDelay(), trainInfo.getLineCode()); // 방면
            String destination = RouteLabels.getDestinationLabel(trainInfo.getDstStation()); // 종착역
            upDirectionLabel.setText(direction);
            upDestinationText.setText(destination);
        }

        // downbound near train
        ArrayList<TrainInfo> downTrains = nearTrainFinder.findNearTrainsByDirection(2, trainSchedule, trainList);
        if (downTrains.size() > 0) {
            TrainInfo trainInfo = downTrains.get(0);
            String direction = RouteLabels.getDirectionWord(trainInfo.getDelay(), trainInfo.getLineCode()); // 방면
            String destination = RouteLabels.getDestinationLabel(trainInfo.getDstStation()); // 종착역
            downDirectionLabel.setText(direction);
            downDestinationText.setText(destination);
        }
        // Ends the loading state after both rows and labels are filled.
        setLoading(false);
    }

    /**
     * Computes the display width for each station column.
     *
     * @return width for one column
     */
    private int columnWidth() {
        // The first element of ScreenUtils.getScreenSize is divided into five equal columns, one
        // per station; a 1080 px width gives 216 px.
        int usableWidth = ScreenUtils.getScreenSize(getContext(), false)[0] / 5;
        return usableWidth;
    }

    /**
     * Computes the margin used inside a column.
     *
     * @return margin for train positions
     */
    private int columnMargin() {
        // One fifteenth of the same width, which is a third of a column; two margins span two
        // thirds of a column, for example 144 px out of 216.
        int usableWidth = ScreenUtils.getScreenSize(getContext(), false)[0] / 15;
        return usableWidth;
    }

    /**
     * Refreshes the display with current station schedule.
     */
    private void refreshDisplay() {


        // Removes the previous station's markers before the panel and names change.
        clearTrainViews();

        // 0 and 1 show the position panels, anything else the timetable
        int serviceIndex=LineService.getStationIndex(getContext(), trainSchedule);
        if(serviceIndex==0 || serviceIndex==1){
            showPanel(0);
        }else{
            showPanel(1);
        }


        // timer
        refreshHandler = new Handler(timerCallback);

        // display station schedule
        bindSchedule(trainSchedule);

        // In this mode only the position layout is shown; nothing is fetched and the timer is not
        // armed.
        if (hideTrainTable) {
            topisLayout.setVisibility(View.VISIBLE);
        } else {
            // With no preset list, a live fetch runs and arms the timer. With a preset list,
            // either the message or the preset trains are shown, and no timer is started.
            if(ttcTrainList ==null){
                refreshTrains();
            }else {

                if (showMessageOnly) {
                    showError(message);
                } else {
                    displayTtcTrains(ttcTrainList); // TTC train list
                }
            }

        }
    }

    /**
     * Loads TOPIS train positions from the API.
     * API calls are asynchronous and results are displayed through callbacks.
     */
    private void loadTopis() {
        try {
            setLoading(true);
            // The flag is set when the station code is one of six fixed codes or when the line
            // suffix is "2". The parser then skips trains whose terminus name matches the excluded
            // station.
            isExpressStation=false;
            String trainCode = trainSchedule.getCodes()[trainSchedule.getIndex()]; // line code
            String stationCode = trainSchedule.getPaddedCodes()[trainSchedule.getIndex()]; // station code
            if(stationCode.equals("0250") || stationCode.equals("0245") ||stationCode.equals("0244") ||
                    stationCode.equals("0247") || stationCode.equals("0248") || stationCode.equals("0249")){
                isExpressStation=true;
            }
            if (trainSchedule.getSuffixes()[trainSchedule.getIndex()].equals("2")){
                isExpressStation=true;
            }
            CSLog.d(logTag, "stationCode :: "+stationCode+" , 지선 : "+trainSchedule.getSuffixes()[trainSchedule.getIndex()].equals("2"));
            String stationIndex = trainSchedule.getPaddedCodes()[trainSchedule.getIndex()]; // station index
            String lineName = trainSchedule.labelForPaddedCode(stationIndex); // line name
            // The label clearing is posted to the main looper, so it runs on the UI thread
            // whichever thread called loadTopis.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    downDestinationText.setText("");
                    upDestinationText.setText("");
                    upDirectionLabel.setText("");
                    downDirectionLabel.setText("");
                }
            });

            // line name lookup and URL encoding
            String encodedPath = null;
            try {
                // The line name comes from the repository row's "seoul_route_name" value and is
                // URL-encoded for the request. A null name makes URLEncoder throw, which reaches
                // the outer catch and shows the generic error.
                String trainName = (String) routeRepository.findLineByCodeAndArea(trainCode, RouteLabels.fallbackCode)
                        .get("seoul_route_name");
                encodedPath = URLEncoder.encode(trainName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // Replaces any TTC listener on the shared client before the request below is sent.
            apiClient.setListener(new SubwayApi.ResultListener() {

                @Override
                public void onSuccess(int requestId, int statusCode, final Object response) {

                    // Only responses carrying this request id are handled; any other success is
                    // ignored.
                    if (requestId == 11000) {
                        // Parsing and drawing are posted to the main looper because they touch
                        // views.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                org.json.JSONObject jsonObject = (org.json.JSONObject) response;
                                try {
                                    // A missing or null position list switches to the timetable
                                    // panel and fragment instead of showing an error.
                                    if (!jsonObject.isNull("realtimePositionList")) {
                                        String stationCode = trainSchedule.getPaddedCodes()[trainSchedule.getIndex()]; // station code
                                        String stationName = trainSchedule.labelForPaddedCode(stationCode); // station index
                                        org.json.JSONArray userTopis = jsonObject.getJSONArray("realtimePositionList");

                                        // store all train information
                                        ArrayList<app.train.model.TrainInfo> trainList = new ArrayList<app.train.model.TrainInfo>();

                                        // Each field is read with getString, so a missing key
                                        // throws JSONException and the whole response ends in the
                                        // retry message below.
                                        for (int i = 0; i < userTopis.length(); i++) {
                                            org.json.JSONObject thisTrain = userTopis.getJSONObject(i);
                                            String stationNm = thisTrain.getString("statnNm"); // stationNm
                                            String subwayNm = thisTrain.getString("subwayNm"); // line name
                                            String trainNo = thisTrain.getString("trainNo"); // train NO
                                            String updownLine = thisTrain.getString("updnLine");
                                            String trainSttus = thisTrain.getString("trainSttus");
                                            String directAt = thisTrain.getString("directAt");
                                            String statnId = thisTrain.getString("statnId"); // stationId
                                            String statnTid = thisTrain.getString("statnTid"); // 종착역 id
                                            String statnTnm = thisTrain.getString("statnTnm"); // 종착역명
                                            String lstcarAt = thisTrain.getString("lstcarAt");

                                            if (isExpressStation) { // 성수 종착 열차 제외
                                                if (statnTnm.equals("성수종착") || statnTnm.equals("성수")) {
                                                    continue;
                                                }
                                            }
                                            // Direction mapping: the default is "2" (downbound).
                                            // For line label "9", any updnLine other than "0"
                                            // becomes upbound; for other lines only "0" does. For
                                            // example, updnLine "1" gives "1" on line "9" but "2"
                                            // elsewhere.
                                            String updown="2"; // 하행
                                            if(stationName.equals("9")){ // 방면전환
                                                if(!updownLine.equals("0")){
                                                    updown="1"; // 상행
                                                }
                                            }else{
                                                if(updownLine.equals("0")){
                                                    updown="1"; // 상행
                                                }
                                            }
                                            app.train.model.TrainInfo trainEntity = new app.train.model.TrainInfo();
                                            trainEntity.setStationName(stationNm);
                                            // The subway name gets the suffixed station name,
                                            // while stationName keeps the raw value;
                                            // displayTopisTrains adds the suffix to stationName
                                            // itself later.
                                            trainEntity.setSubwayName(StationUtils.addStationSuffix(stationNm));
                                            trainEntity.setLine(subwayNm);
                                            trainEntity.setTrainNo(trainNo);
                                            trainEntity.setUpdownLine(updown);
                                            trainEntity.setStationId(statnId);

                                            // org.json returns the text "null" from getString for
                                            // a JSON null. One fixed terminus id gets a fixed
                                            // name, and any other "null" terminus becomes an empty
                                            // string.
                                            if(statnTnm.equals("null")){
                                                if(statnTid.equals("226")){
                                                    statnTnm ="일산";
                                                }
                                            }
                                            if(statnTnm.equals("null")){
                                                statnTnm ="";
                                            }
                                            trainEntity.setStationTid(statnTid);
                                            trainEntity.setStationTname(statnTnm);
                                            trainEntity.setTrainStatus(trainSttus);
                                            trainEntity.setDirectAt(directAt);
                                            trainEntity.setLastCarAt(lstcarAt);

                                            trainList.add(trainEntity);
                                        }
                                        // The position panels are made visible before the markers
                                        // are drawn into them.
                                        showPanel(0);
                                        displayTopisTrains(trainList);
                                    } else { // no position list: show the timetable
                                        showPanel(1);
                                        showTrainDetailFragment();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CSLog.e(logTag, "실시간 열차 topis 에러 exception : " + e.toString());

                                    // Any parse failure shows a retry message instead of partial
                                    // positions.
                                    showError("서버 응답이 없습니다.\n잠시 후 다시 시도해주세요.");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(final int errorCode, String errorMessage) {
                    CSLog.e(logTag, "실시간 열차 topis 에러 onError : " + errorCode + " :: " + errorMessage);
                    // Errors are posted through refreshHandler. After stopRefresh has cleared it,
                    // a TOPIS error is only logged.
                    if (refreshHandler != null ) {
                        refreshHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                clearTrainViews();
                                setLoading(false);

                                // Codes 0 to 3 each map to a user message; any other code only
                                // clears the markers.
                                if (errorCode == 0) {
                                    showError("서버 응답이 없습니다.");
                                } else if (errorCode == 1) {
                                    showError("열차 운행정보가 없습니다.");
                                } else if (errorCode == 2) {
                                    showError("네트워크에 접속할 수 없습니다.");
                                } else if (errorCode == 3) {
                                    showError("잠시 후 다시 시도해주세요.");
                                }

                            }
                        });
                    }
                }
            });
            // Sent only after the listener is in place, so the response always reaches this
            // parser.
            apiClient.requestRealtimePosition(encodedPath);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures before the request is sent, such as the line-name lookup throwing, show a
            // generic error and send no request.
            showError("에러가 발생했습니다.[E10]");

        }
    }

    /**
     * Stops timer-based refresh and clears the Handler reference.
     */
    public void stopRefresh() {
        // Nulling the handler makes refreshTrains return early and silences TOPIS error display
        // until refreshDisplay creates a new handler.
        if (refreshHandler != null) {
            refreshHandler.removeMessages(refresh_SUCCESS);
            refreshHandler = null;
        }
    }

    /**
     * Removes all train views from upbound and downbound containers.
     */
    private void clearTrainViews() {
        // Null checks let this run before setupView has assigned the containers.
        if (upTrainContainer != null) {
            upTrainContainer.removeAllViews();
        }
        if (downTrainContainer != null) {
            downTrainContainer.removeAllViews();
        }
    }

    /**
     * Refreshes train positions from the API matching the station and
     * schedules the next refresh.
     */
    private void refreshTrains() {
        // Only the "CA" region gets live positions and the timer; any other region goes straight
        // to the timetable.
        if(regionCode.equals("CA")) {
            // Without a handler (before refreshDisplay, or after stopRefresh) nothing is fetched.
            if (refreshHandler == null) {
                return;
            }
            // Removing before re-posting keeps at most one pending refresh message in the queue.
            refreshHandler.removeMessages(refresh_SUCCESS); // timer

            // The next tick is armed before the fetch starts, so a slow or failed request still
            // leaves a refresh scheduled. The check uses autoRefresh as it stood before this call
            // changes it.
            if (autoRefresh) {
                refreshHandler.sendEmptyMessageDelayed(refresh_SUCCESS, refreshInterval);
            }

            try {
                int serviceIndex=LineService.getStationIndex(getContext(), trainSchedule);
                // Index 0 uses TTC and 1 uses TOPIS, both with auto-refresh kept on. Any other
                // index cancels the tick just armed, turns auto-refresh off and shows the
                // timetable.
                if(serviceIndex==0 ){ // TTC
                    autoRefresh=true;
                    loadTtc();
                } else if(serviceIndex==1 ){ // TOPIS
                    autoRefresh=true;
                    loadTopis();
                } else{ // other: timetable without refresh
                    refreshHandler.removeMessages(refresh_SUCCESS);
                    autoRefresh = false;
                    showTrainDetailFragment();
                }
            } catch (NumberFormatException ex) {
                // A NumberFormatException thrown anywhere in this block falls back to the TOPIS
                // source.
                loadTopis();
            }
        }else{
            refreshHandler.removeMessages(refresh_SUCCESS); // timer
            showTrainDetailFragment();
        }
    }

    /**
     * Sets schedule information before the view is initialized.
     * @param isAutoRefresh whether to refresh once the view is set up
     * @param schedule      target station schedule
     */
    public void setSchedule(boolean isAutoRefresh, SubwayStation schedule) {
        // Only stores the inputs; nothing is drawn until setupView sees pendingRefresh.
        this.trainSchedule = schedule;
        this.pendingRefresh = isAutoRefresh;
        this.regionCode = RouteLabels.fallbackCode;
    }

    /**
     * Draws at once, so the view must exist and bindSchedule must already have filled
     * stationIndexMap. The stored list then makes later refreshDisplay calls redraw it instead of
     * fetching.
     */
    public void showTtcList(ArrayList<TrainInfo> trainList, MetroDatabaseVO stationInfo) {
        this.ttcTrainList = trainList;
        this.stationInfo = stationInfo;

        displayTtcTrains(ttcTrainList); // TTC train list
    }

    /**
     * Configures message-only mode.
     *
     * @param isDisplayMessage whether to show message only
     * @param message          message to show
     */
    public void setFallbackMessage(boolean isDisplayMessage, String message) {
        // Read by refreshDisplay only while ttcTrainList is non-null; in that case the message
        // replaces the train markers.
        this.showMessageOnly = isDisplayMessage;
        this.message = message;
    }

    /**
     * Keeps the current region code when the view is set up.
     *
     * @param isLockMode whether to lock the region code
     */
    public void setRegionLocked(boolean isLockMode) {
        // Read only in setupView, so it has to be set before the view is created to keep
        // regionCode.
        this.regionLocked = isLockMode;
    }

    /**
     * Whether to show only the position layout.
     *
     * @param isShowMessage whether to hide the train table
     */
    public void setShowMessage(boolean isShowMessage) {
        // Read by refreshDisplay; true shows only the position layout with no fetch and no timer.
        this.hideTrainTable = isShowMessage;
    }

    /**
     * Loading state hook; only posts an empty task to the main thread.
     *
     * @param state whether loading is in progress
     */
    private void setLoading(final boolean state) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Updates the schedule after the view is initialized and refreshes.
     * @param schedule revised station schedule
     */
    public void updateSchedule(SubwayStation schedule) {
        // Unlike setSchedule, this redraws immediately, so the view must already exist.
        this.trainSchedule = schedule;
        this.regionCode = RouteLabels.fallbackCode;

        refreshDisplay();
    }

    /**
     * Binds TOPIS train information to a train view.
     *
     * @param trainView train list item view
     * @param trainInfo TOPIS train information
     */
    private void bindTopisItem(RelativeLayout trainView, final app.train.model.TrainInfo trainInfo) {
        TextView trainNoEx = (TextView) trainView.findViewById(R.id.trainNoEx);

        String lineCode = trainSchedule.getCodes()[trainSchedule.getIndex()]; // 호선정보
        // The displayed number is normalized with the current line code through
        // DataUtil.normalizeCode.
        String trainNo = DataUtil.normalizeCode(lineCode, trainInfo.getTrainNo());  // trainNo

        String stationTname = trainInfo.getStationTname(); // 종착역명
        String directAt=trainInfo.getDirectAt(); // 급행여부
        String lastCarAt=trainInfo.getLastCarAt(); // 막차여부
        // An express flag of "1" appends one of two words, chosen by whether the line code is "A",
        // and a last-car flag of "1" appends another word, each on its own line. A train with both
        // flags therefore shows three lines of text.
        if(directAt.equals("1")){
            if(lineCode.equals("A")){
                trainNo =trainNo+"\n"+"직통";
            }else{
                trainNo =trainNo+"\n"+"급행";
            }
        }
        if(lastCarAt.equals("1")){
            trainNo =trainNo+"\n"+"막차";
        }
        trainNoEx.setText(trainNo);

        String updownLine=""; // 상행하행
        updownLine=trainInfo.getUpdownLine(); // 상하행
        String desc="";
        String stationName = trainInfo.getStationName();
        if(updownLine.equals("1")){
        CSLog.i(updownLine, stationName);
            desc="상행";
        }else{
            desc="하행";
        }
        // TOPIS status "0" and "1" each have their own word, and every other value is treated as
        // departed.
        String trainStatus = trainInfo.getTrainStatus(); // 0:진입, 1:도착, 그 외:출발
        String train="";
        if(trainStatus.equals("0")){
            train="진입";
        }else if(trainStatus.equals("1")){
            train="도착";
        }else{
            train="출발";
        }
        // The content description gives screen readers direction, train number, station and status
        // in one comma-separated phrase.
        desc=desc+ " , " +trainNo+"열차"+" , "+stationName+"역"+" , "+train;
        trainNoEx.setContentDescription(desc);

    }
    /**
     * Binds TTC train information to a train view.
     *
     * @param trainView train list item view
     * @param trainInfo TTC train information
     */
    private void bindTtcItem(RelativeLayout trainView, final TrainInfo trainInfo) {

        String trainNo = trainInfo.getTrainNo();
        // A tap opens the congestion dialog only when the train has a congestion word. Trains
        // without one do nothing when tapped.
        trainView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (trainInfo.getTrainType() != null) {
                    // open the congestion dialog for this train
                    String congestionTrainNo = trainInfo.getLineCode() + trainInfo.getTrainNo().substring(1);
                    app.train.model.TrainInfo congestionInfo = new app.train.model.TrainInfo();
                    congestionInfo.setLine(trainInfo.getLineCode());
                    congestionInfo.setTrainNo(congestionTrainNo);
                    congestionInfo.setTrainPlan(trainInfo.getTimeCode());
                    congestionInfo.setTrainStatus(String.valueOf(trainInfo.getStatus()));
                    congestionInfo.setUpdownLine(String.valueOf(trainInfo.getDelay()));
                    congestionInfo.setStationTname(trainInfo.getDstStation());
                    String arrivalCode = trainInfo.getArrivalTime();
                    // An arrived train (status 2) uses the "startStnCd" value stored through
                    // setDirection; every other status uses the "endStnCd" value.
                    congestionInfo.setStationId(trainInfo.getStatus() == 2 ? trainInfo.getDirection() : arrivalCode);
                    congestionInfo.setStationName(StationUtils.addStationSuffix(trainInfo.getStartStation()));
                    congestionInfo.setDirectAt("0");
                    String lineCode = trainInfo.getLineCode();
                    congestionInfo.setStationCodeEx(routeRepository.findStationCodeByStationCode(lineCode, trainInfo.getDirection()));
                    TrainCongestionDialogFragmentKo dialogFragment
                            = TrainCongestionDialogFragmentKo.newInstance(
                            TrainInfoVoParcel.fromTrainInfo(congestionInfo));

                    // The dialog is shown through the activity's fragment manager, so the host
                    // activity must provide a support fragment manager.
                    dialogFragment.show(getActivity().getSupportFragmentManager(),
                            dialogFragment.getTag());
                }
            }
        });
        TextView trainNoEx = (TextView) trainView.findViewById(R.id.trainNoEx);
        trainNoEx.setText(trainNo);

        String desc ="";
        int delay = trainInfo.getDelay(); // 상행/하행
        String stationName = trainInfo.getStartStation();
        int status = trainInfo.getStatus(); // 1:접근, 2:도착, 3:출발, 그 외:이동중

        // For the spoken description, "dir" values 1, 3 and 5 count as upbound. Row placement
        // instead uses RouteLabels.shouldShowDirection, so the two can disagree.
        if(delay==1 || delay==3 || delay==5){ // 상행: 1, 3, 5
            desc="상행";
        }else{
            desc="하행";
        }
        String train="";
        // TTC status 1, 2 and 3 each have their own word, and every other value is described as
        // moving.
        if(status==1){
            train="접근";
        }else if(status==2){
            train="도착";
        }else if(status==3){
            train="출발";
        }else{
            train="이동중";
        }
        desc=desc+ " , " +trainNo+"열차"+" , "+stationName+"역"+" , "+train;
        trainNoEx.setContentDescription(desc);
    }

    /**
     * Enables automatic refresh for the fragment.
     *
     * @param isAutoRefresh whether to refresh automatically
     */
    public void setAutoRefresh(boolean isAutoRefresh) {
        // Only affects the next re-arm check in refreshTrains, because that method sets the flag
        // again for each source it picks.
        this.autoRefresh = isAutoRefresh;
    }

    /**
     * Switches visible panels on the schedule view.
     *
     * @param section 0 shows the position panels, 1 shows the timetable container
     */
    private void showPanel(int section) {
        // Any value other than 0 or 1 leaves every panel's visibility unchanged.
        if (section == 0) {
            ttcLayout.setVisibility(View.VISIBLE);
            topisLayout.setVisibility(View.VISIBLE);
            modeIcon.setVisibility(View.VISIBLE);
            fallbackContainer.setVisibility(View.GONE);
        } else if (section == 1) {
            ttcLayout.setVisibility(View.GONE);
            topisLayout.setVisibility(View.GONE);
            modeIcon.setVisibility(View.GONE);
            fallbackContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays an error message and stops loading.
     *
     * @param message error message text
     */
    private void showError(String message) {
        // Markers already drawn are not removed here; callers that need an empty strip call
        // clearTrainViews first.
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
        loadingImage.setVisibility(View.VISIBLE);
        setLoading(false);
    }

    @Override
    public void onInit(Bundle state) {
        // The repository and API client are created here, and every loader depends on them, so
        // onInit must run before any refresh.
        routeRepository = new SubwayDao(getActivity());

        apiClient=new SubwayApi();
    }

    @Override
    public void initWithContext(Context context) {
    }

    @Override
    public void setupView(View root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // apply the default region code if not locked
        if (!regionLocked) {
            regionCode = RouteLabels.fallbackCode;
        }

        loadingImage = (ImageView) root.findViewById(R.id.loading);
        progressBar = (ProgressBar) root.findViewById(R.id.progressbar);
        errorText = (TextView) root.findViewById(R.id.errorText); // error message display
        fallbackContainer = (FrameLayout) root.findViewById(R.id.userTopis); // container for the timetable fragment
        ttcLayout = (RelativeLayout) root.findViewById(R.id.ttcLayout);
        topisLayout = (RelativeLayout) root.findViewById(R.id.topisLayout);
        upTrainContainer = (RelativeLayout) root.findViewById(R.id.upTrainContainer); // container for upbound trains
        downTrainContainer = (RelativeLayout) root.findViewById(R.id.downTrainContainer); // container for downbound trains
        // The text-view fields are bound to view ids with different names, as listed here.
        // setSelected(true) is what lets a marquee ellipsize scroll, if the layout sets one.
        firstStationText = (TextView) root.findViewById(R.id.lastTrainName);
        firstStationText.setSelected(true); // first station name box
        secondStationText = (TextView) root.findViewById(R.id.destinationName);
        secondStationText.setSelected(true); // second station name box
        thirdStationText = (TextView) root.findViewById(R.id.stationName);
        thirdStationText.setSelected(true); // center station name box
        fourthStationText = (TextView) root.findViewById(R.id.downtrainName);
        fourthStationText.setSelected(true); // fourth station name box
        fifthStationText = (TextView) root.findViewById(R.id.uptrainName);
        fifthStationText.setSelected(true); // fifth station name box
        modeIcon = (ImageView) root.findViewById(R.id.modeIcon); // train mode icon
        downDirectionLabel = (TextView) root.findViewById(R.id.downDirectionLabel); // downbound direction label
        downDestinationText = (TextView) root.findViewById(R.id.downDestinationText);
        downDestinationText.setSelected(true); // downbound final destination text
        upDirectionLabel = (TextView) root.findViewById(R.id.upDirectionLabel); // upbound direction label
        upDestinationText = (TextView) root.findViewById(R.id.upDestinationText);
        upDestinationText.setSelected(true); // upbound final destination text


        // A schedule given through setSchedule with auto-refresh is drawn only now, once every
        // view reference exists.
        if (pendingRefresh) {
            refreshDisplay();
        }
    }

    @Override
    public void releaseResources() {
        // Cancels the pending refresh but keeps the handler, unlike stopRefresh, so a later
        // refreshTrains call can still run.
        if(refreshHandler!=null) {
            refreshHandler.removeMessages(refresh_SUCCESS);
        }
    }
}
