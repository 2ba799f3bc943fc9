/*
 * Keeps a StationInfo and a section label, and renders them once the view exists. The show and set
 * methods only store state until setupView has run, then bindStation draws the header, line
 * buttons and neighbours and restarts the train refresh. refreshRunnable polls API 3011 for the
 * current line, keeps the trains at this station or its neighbours, and reschedules itself.
 * refreshGeneration links stopUpdate and every answer: a bump makes answers to older requests drop
 * silently. Clicks either navigate through the host activity or report codes to the result
 * handler.
 */
package app.route.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.safety_keeper.en.activity.MainActivityEn;
import com.fenrorex.safety_keeper.en.activity.SubwayTimeTableActivityEn;
import com.fenrorex.safety_keeper.en.component.BaseFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.location.AppLauncher;
import app.map.js.ResultCallback;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.route.RouteApiClient;
import app.train.model.StationInfo;
import app.train.model.VoiceEntry;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

/**
 * English station panel, hosted in MainActivityEn's sliding panel and in TrainInfoActivityEn. It
 * shows one station on its current line: the line buttons, the previous and next stations, and the
 * trains of that line at or next to the station (EN API 3011, refreshed every 10 s). Without a
 * MainActivityEn host the previous/next and close buttons are handed to the result callback as 601,
 * 600 and 5555.
 */
public class StationInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * getClass() is resolved at runtime, so a subclass logs under its own name.
     */
    public final String logTag = getClass().getSimpleName();

    /**
     * Set only by setCallback. While it is null, prev, next and close are reported through the
     * result handler instead.
     */
    public MainActivityEn activity;
    public SlidingUpPanelLayout slidingPanel;

    public StationInfo station;
    public VoiceEntry boardingTrain;
    /**
     * "Station", "Platform", "Concourse" or "Boarding", shown under the station name.
     */
    public String sectionTitle = "Station";
    public String sectionInfo = "";

    public TextView stationNameText;
    public TextView sectionText;
    public LinearLayout lineButtonLayout;
    public TextView prevStationText;
    public TextView nextStationText;
    public ListView arrivalList;
    public ArrayAdapter<String> arrivalAdapter;
    public Button timetableButton;
    public ImageButton closeButton;

    public RouteApiClient trainApi;
    public Handler refreshHandler;
    /**
     * Bumped by stopUpdate. Each run captures it and its answer is ignored if it changed. Example:
     * a request starts at 3, the user taps another line, and bindStation's stopUpdate makes it 4.
     * The old answer sees 3 != 4 and is discarded.
     */
    private int refreshGeneration;

    public StationInfoFragment() {
        super(LayoutRes.fragment_station_info_en);
    }

    @Override
    public void onAttachContext(Context context) {
    }

    @Override
    public void initFragment(Bundle savedInstanceState) {
        // The no-argument Handler binds to the looper of the thread calling initFragment, so
        // refreshRunnable and its delayed reposts run on that thread.
        refreshHandler = new Handler();
        trainApi = new RouteApiClient();
    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stationNameText = view.findViewById(IdRes.tv_station_name);
        sectionText = view.findViewById(IdRes.tv_station_section);
        lineButtonLayout = view.findViewById(IdRes.ll_line_buttons);

        prevStationText = view.findViewById(IdRes.tv_prev_station);
        prevStationText.setOnClickListener(this);
        nextStationText = view.findViewById(IdRes.tv_next_station);
        nextStationText.setOnClickListener(this);

        arrivalList = view.findViewById(IdRes.lv_arrivals);
        arrivalAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        arrivalList.setAdapter(arrivalAdapter);

        timetableButton = view.findViewById(IdRes.btn_timetable);
        timetableButton.setOnClickListener(this);
        closeButton = view.findViewById(IdRes.btn_station_close);
        closeButton.setOnClickListener(this);

        // Applied only if setPanel was called before the view was built. A later setPanel does not
        // register the list.
        if (slidingPanel != null) {
            slidingPanel.setScrollableView(arrivalList);
        }

        // A station set before the view existed is shown now.
        if (station != null) {
            bindStation();
        }
    }

    @Override
    public void release() {
        cancelRequests();
    }

    /**
     * Registers the activity both for direct navigation and as the result handler.
     * setResultCallback below registers only the handler, so activity stays null.
     */
    public void setCallback(MainActivityEn activity) {
        this.activity = activity;
        setResultHandler(activity);
    }

    public void setResultCallback(ResultCallback callback) {
        setResultHandler(callback);
    }

    public void setPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    /**
     * Boarding view: the station the identified train is at, with that train's line selected.
     */
    public void setCurrentStationFrom(StationInfo station, VoiceEntry train) {
        boardingTrain = train;
        sectionTitle = "Boarding";
        sectionInfo = "Train " + train.trainCode + " to " + train.endStationName;
        // With no line on the train, the station keeps its current line index. The index is
        // changed on the passed StationInfo itself, so other holders see the change.
        if (train.line != null) {
            station.setCurrentIndex(station.indexOfName(train.line));
        }
        showStation(station);
    }

    /**
     * Sets the station before the fragment is shown (TrainInfoActivityEn passes true).
     */
    public void setCurrentStationFrom(boolean fromActivity, StationInfo station) {
        // Only stores the station. Binding happens in setupView, which is why this variant suits a
        // call made before the fragment is shown.
        boardingTrain = null;
        sectionTitle = "Station";
        sectionInfo = "";
        this.station = station;
    }

    public void showStationInfo(StationInfo station) {
        boardingTrain = null;
        sectionTitle = "Station";
        sectionInfo = "";
        showStation(station);
    }

    public void showStationAndRefresh(StationInfo station) {
        // Keeps the previous section label and boardingTrain, unlike the other show methods.
        showStation(station);
    }

    /**
     * Position from the in-station beacons (EN API 1210): "locationName" when the answer has one.
     */
    public void showPlatformInfo(StationInfo station, JSONObject result) {
        boardingTrain = null;
        sectionTitle = "Platform";
        // Falls back to an empty string, so the section line shows only "Platform".
        sectionInfo = result.optString("locationName", "");
        showStation(station);
    }

    public void showConcourseInfo(StationInfo station, JSONObject result) {
        boardingTrain = null;
        sectionTitle = "Concourse";
        sectionInfo = result.optString("locationName", "");
        showStation(station);
    }

    public final void showStation(StationInfo station) {
        this.station = station;
        // Before setupView the views are null, so the station is only stored, and setupView binds
        // it later.
        if (stationNameText != null) {
            bindStation();
        }
    }

    /**
     * Fills the header for the station's current line and restarts the train refresh.
     */
    public final void bindStation() {
        stationNameText.setText(station.getPlatform());
        // An empty sectionInfo gives just the title, such as "Station"; otherwise, for example,
        // "Boarding : Train 1234 to X".
        sectionText.setText(sectionInfo.length() > 0 ? sectionTitle + " : " + sectionInfo : sectionTitle);

        // Cleared first so a rebind does not stack a second set of buttons.
        lineButtonLayout.removeAllViews();
        String[] lines = station.getNames();
        for (int i = 0; i < lines.length; i++) {
            // Each button captures its own index. A tap changes the shared station's current line
            // and rebinds, which restarts the refresh for that line.
            final int index = i;
            Button lineButton = new Button(getContext());
            lineButton.setText(lines[i]);
            lineButton.setContentDescription("Line " + lines[i]);
            lineButton.setSelected(i == station.getCurrentIndex());
            lineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    station.setCurrentIndex(index);
                    bindStation();
                }
            });
            lineButtonLayout.addView(lineButton);
        }

        // Runs before getChildren and getLinked are read below and in the refresh.
        StationInfo.loadLinkedStations(StationInfo.getInstance().stopList, station);
        StationInfo prev = neighbour(station.getChildren());
        StationInfo next = neighbour(station.getLinked());
        prevStationText.setText(prev != null ? "< " + prev.getPlatform() : "");
        // Disabled when there is no neighbour, so onClick never navigates to a null station
        // through these views.
        prevStationText.setEnabled(prev != null);
        nextStationText.setText(next != null ? next.getPlatform() + " >" : "");
        nextStationText.setEnabled(next != null);

        // Order matters: old rows go, stopUpdate invalidates pending answers and removes a queued
        // run, and then one immediate run is posted.
        arrivalAdapter.clear();
        stopUpdate();
        refreshHandler.post(refreshRunnable);
    }

    /**
     * The neighbour on the current line, or null at the end of the line.
     */
    public final StationInfo neighbour(StationInfo[] stations) {
        // A line index past the array's end, or an entry whose search name is "-", counts as no
        // neighbour.
        if (stations == null || station.getCurrentIndex() >= stations.length) {
            return null;
        }
        StationInfo neighbour = stations[station.getCurrentIndex()];
        return neighbour != null && neighbour.getSearchName().equals("-") ? null : neighbour;
    }

    /**
     * Lists the trains of the current line at this station or at its neighbours, then repeats
     * after 10 s.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Read at run time, so each run follows the line currently selected.
            final String lineCode = station.getCurrentName();
            final int generation = refreshGeneration;
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("lineNumCd", lineCode);

            trainApi.requestApi(0, 3011, params, new RouteApiClient.ResultListener() {
                @Override
                public void onResult(int code, int flag, Object obj) {
                    if (generation != refreshGeneration) {
                        return;
                    }
                    ArrayList<String> rows = new ArrayList<String>();
                    try {
                        JSONObject data = (JSONObject) obj;
                        JSONArray trains = data.getJSONArray("ttcVOList");

                        // The station code is padded so it matches the key format of this
                        // station's keys.
                        String here = station.getKeys()[station.getCurrentIndex()];
                        StationInfo prev = neighbour(station.getChildren());
                        StationInfo next = neighbour(station.getLinked());

                        for (int i = 0; i < trains.length(); i++) {
                            JSONObject train = trains.getJSONObject(i);
                            String stationCd = StationInfo.padLeadingZero(train.getString("stationCd"));

                            String where;
                            // The first match wins. A train goes to prev or next only if that
                            // neighbour maps the code to this same line. Trains elsewhere are
                            // skipped.
                            if (stationCd.equals(here)) {
                                where = statusText(train.getInt("sts")) + " here";
                            } else if (prev != null && prev.getNameForKey(stationCd).equals(lineCode)) {
                                where = statusText(train.getInt("sts")) + " at " + prev.getPlatform();
                            } else if (next != null && next.getNameForKey(stationCd).equals(lineCode)) {
                                where = statusText(train.getInt("sts")) + " at " + next.getPlatform();
                            } else {
                                continue;
                            }
                            // For example, "To X , arrived at Y".
                            rows.add("To " + apiClient.translateStationName(train.getString("dstStnNm")) + " , " + where);
                        }
                    } catch (JSONException e) {
                        // Rows already built before a parse error are still shown. Either way the
                        // handler below reschedules.
                        CSLog.e(logTag, "json parse error [station 3011]");
                    } catch (Exception e) {
                        CSLog.e(logTag, "error [station 3011]");
                    }

                    // An empty result, whether from no matching trains or from an error before any
                    // row, shows a single placeholder row.
                    if (rows.size() == 0) {
                        rows.add("No train information.");
                    }
                    // RouteApiClient answers on the main thread. Each answer or error schedules the
                    // next refresh.
                    arrivalAdapter.clear();
                    arrivalAdapter.addAll(rows);
                    refreshHandler.postDelayed(refreshRunnable, 10000L);
                }

                @Override
                public void onError(int code, String msg) {
                    CSLog.e(logTag, msg);
                    // A stale error does not reschedule, so only the current generation keeps
                    // polling.
                    if (generation == refreshGeneration) {
                        refreshHandler.postDelayed(refreshRunnable, 10000L);
                    }
                }
            });
        }
    };

    /**
     * sts 0 is approaching, 1 arrived and 2 departed.
     */
    public static String statusText(int sts) {
        // Any other value, including a negative one, reads as "departed".
        if (sts == 0) {
            return "approaching";
        } else if (sts == 1) {
            return "arrived";
        } else {
            return "departed";
        }
    }

    /**
     * An in-flight request is not stopped here. Its answer is dropped through the generation
     * check.
     */
    public void stopUpdate() {
        refreshGeneration++;
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Also cancels trainApi's request. Both null checks cover a call before initFragment.
     */
    public void cancelRequests() {
        stopUpdate();
        if (trainApi != null) {
            trainApi.cancelRequest();
        }
    }

    public void onPanelAnchored() {
        // The list is exposed to accessibility services only while the panel is anchored or
        // expanded, and hidden when collapsed.
        arrivalList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public void onPanelExpanded() {
        arrivalList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public void onPanelCollapsed() {
        arrivalList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Ids are compared against views found in setupView, so clicks assume the view exists.
        if (id == prevStationText.getId()) {
            if (activity != null) {
                activity.selectedStation = neighbour(station.getChildren());
                activity.showStationPanelFor(activity.selectedStation);
            } else {
                getResultHandler().notifyResult(601, null, null);
            }
        } else if (id == nextStationText.getId()) {
            if (activity != null) {
                activity.selectedStation = neighbour(station.getLinked());
                activity.showStationPanelFor(activity.selectedStation);
            } else {
                getResultHandler().notifyResult(600, null, null);
            }
        } else if (id == timetableButton.getId()) {
            // Passes the station's search name, getName as areaCd, and the current line index for
            // the timetable screen.
            Intent intent = AppLauncher.getInstance().createClassIntent(getContext(), SubwayTimeTableActivityEn.class);
            intent.putExtra("stationName", station.getSearchName());
            intent.putExtra("areaCd", station.getName());
            intent.putExtra("stationIndex", station.getCurrentIndex());
            startActivity(intent);
        } else if (id == closeButton.getId()) {
            // With a panel, close only collapses it. Without one, code 5555 goes to the result
            // handler.
            if (slidingPanel != null) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                getResultHandler().notifyResult(5555, null, null);
            }
        }
    }
}
