/*
 * Shows one route's summary and its stop-by-stop list, read from the routeVO object handed to
 * setRouteInfo. setRouteInfo, setSlidingPanel and showBottomBar only affect the screen when called
 * before setupView, which reads what they store. setupView fills the time, price and transfer
 * views and turns each path item, plus a closing destination item, into RouteDetail entries. It
 * maps transfer details by line code and passes both to the TrainArrivalAdapter and to the object
 * from AlarmServiceManager.getInstance(). Live train info later reaches the adapter through
 * updateStatus, and release unregisters the adapter's receiver.
 */
package app.route.detail;

import app.common.AlarmServiceManager;
import app.common.DateUtil;
import app.train.model.RouteDetail;
import app.train.model.RouteTransfer;
import app.train.model.StationInfo;
import app.train.model.VoiceEntry;
import app.ui.adapter.TrainArrivalAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.en.component.BaseFragment;
import com.fenrorex.safety_keeper.en.component.TrainSelectDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.IdRes;
import app.resources.LayoutRes;

import utils.CSLog;

public class RouteDetailFragment extends BaseFragment {
    public SlidingUpPanelLayout slidingPanel;
    public JSONObject routeVo;
    public ListView listView;
    public TrainArrivalAdapter adapter;
    public JSONObject responseJson;
    public final String logTag = getClass().getSimpleName();
    /**
     * Set through showBottomBar, and when true setupView hides the bottom bar.
     */
    public boolean panelHidden = false;
    
    public RouteDetailFragment() {
        super(LayoutRes.fragment_route_detail);
    }

    @Override
    public void initFragment(Bundle savedInstanceState) {}

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LinearLayout) view.findViewById(IdRes.ll_top_menu)).setVisibility(View.GONE);

        ((ImageButton) view.findViewById(IdRes.btn_alarm_stop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showChoiceDialog("are you Arrival notification stop?");
                dialog.setListener(new TrainSelectDialog.OnResultListener() {
                    @Override
                    public void onResult(DialogInterface dialog, int what, Object object) {
                        // Only a result code of 100 stops the alarm service; any other result
                        // leaves it running and shows no toast.
                        if (what == 100) {
                            AlarmServiceManager.stopAlarmService(getActivity());
                            // With a sliding panel the panel is collapsed; without one the hosting
                            // activity is finished instead, the same choice the close button
                            // makes.
                            if (getSlidingPanel(RouteDetailFragment.this) != null) {
                                getSlidingPanel(RouteDetailFragment.this).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            } else {
                                getActivity().finish();
                            }
                            showToastMessage(RouteDetailFragment.this, "Arrival notification stopped.");
                        }
                     }
                });
            }
        });

        ((ImageButton) view.findViewById(IdRes.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getSlidingPanel(RouteDetailFragment.this) != null) {
                    getSlidingPanel(RouteDetailFragment.this).setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    getActivity().finish();
                }
            }
        });

        listView = (ListView) view.findViewById(IdRes.lv_route_detail);
        adapter = new TrainArrivalAdapter(getContext());
        listView.setAdapter(adapter);

        // Any failure in this block skips the rest of it and leaves later views unfilled. The
        // scrollable view and bottom bar setup after the catch still run.
        try {
            routeVo.getString("endStationName");
            String transferCount = routeVo.getString("transferNum");
            // totalTime must be integer text, because it is parsed below. For example, 45 goes to
            // formatMinutes(45), while a non-numeric value throws into the generic handler.
            String totalTime = routeVo.getString("totalTime");
            String cardPrice = routeVo.getString("price");
            String cashPrice = routeVo.getString("price2");
            JSONArray pathList = routeVo.getJSONObject("sPath").getJSONArray("pathList");
            JSONObject sPath = (JSONObject) pathList.get(0);
            JSONObject ePath = (JSONObject) pathList.get(pathList.length() - 1);
            String startTime = sPath.getString("startTime");
            // A start time given as the text null is shown as 00:00, and the end time below is
            // handled the same way.
            startTime = "null".equals(startTime) ? "00:00" : startTime;
            String endTime = ePath.getString("endTime");
            endTime = "null".equals(endTime) ? "00:00" : endTime;

            ((TextView) view.findViewById(IdRes.tv_start_time)).setText(DateUtil.formatTime(startTime));
            ((TextView) view.findViewById(IdRes.tv_end_time)).setText(DateUtil.formatTime(endTime));
            ((TextView) view.findViewById(IdRes.tv_total_time)).setText(DateUtil.formatMinutes(Integer.parseInt(totalTime)));
            ((TextView) view.findViewById(IdRes.tv_price)).setText("Card ₩" + DateUtil.formatPrice(cardPrice) + " , Cash ₩" + DateUtil.formatPrice(cashPrice));

            TextView transferTv = ((TextView) view.findViewById(IdRes.tv_transfer_count));
            TextView stopTv = ((TextView) view.findViewById(IdRes.tv_stop_label));
            TextView transferTitleTv = ((TextView) view.findViewById(IdRes.tv_transfer_label));

            transferTv.setText(transferCount + "");

            // Only the exact text 0 counts as no transfer. In that case the label reads No
            // Transfer and the count is hidden; any other value shows the count.
            if(transferCount.equals("0")) {
                transferTitleTv.setText("No Transfer");
                transferTv.setVisibility(View.GONE);
            } else {
                transferTv.setVisibility(View.VISIBLE);
            }

            // stopCount counts spath and vpath items. vpathList collects the start station code of
            // each tpath and vpath item in path order, for matching against transferList below.
            // For items vpath, tpath, vpath, stopCount is 2 and vpathList holds three codes.
            int stopCount = 0;
            int vpathIndex = 0;
            ArrayList<RouteDetail> entries = new ArrayList<RouteDetail>();
            HashMap<String, RouteTransfer> transferMap = new HashMap<>();
            List<String> vpathList = new ArrayList<String>();
            HashMap<Integer, String> transferNames = new HashMap<>();

            for (int index=0; index < pathList.length(); index++) {
                JSONObject vpathVo = (JSONObject) pathList.get(index);
                String pathType = vpathVo.getString("pathType");
                String stationCode = vpathVo.getString("startStationCode");
                
                if (pathType.equals("tpath")) {
                    String transferName = vpathVo.getString("endStationName");
                    // transferNames maps a running transfer number, starting at 0, to that
                    // transfer's end station name.
                    transferNames.put(vpathIndex++, transferName);
                    vpathList.add(stationCode);
                } else if (pathType.equals("spath")) {
                    stopCount++;
                } else if (pathType.equals("vpath")) {
                    vpathList.add(stationCode);
                    stopCount++;
                }

                RouteDetail entry = new RouteDetail();
                entry.startStationCode = stationCode;
                entry.endStationCode = vpathVo.getString("endStationCode");
                entry.startStationName = vpathVo.getString("startStationName");
                entry.endStationName = vpathVo.getString("endStationName");
                // every entry carries the departure time of the first path
                entry.startTime = sPath.getString("startTime");
                entry.endTime = vpathVo.getString("endTime");
                entry.pathType = vpathVo.getString("pathType");
                entry.runTime = vpathVo.getString("runTime");
                entry.dir = vpathVo.getString("upDown");

                StationInfo startStation = StationInfo.findStation(
                        StationInfo.getInstance().stopList,
                        2,
                        entry.startStationCode);
                // When the station is not found, lineCode, downInfo and upDown stay unset for this
                // entry.
                if(startStation != null) {
                    entry.lineCode = startStation.getNameForKey(entry.startStationCode);
                    // downInfo comes from the train number at the station's current index, and is
                    // set only when the station has train numbers.
                    if (startStation.getTrainNos() != null) entry.downInfo = RouteResultFragment.directionName(startStation.getTrainNos()[startStation.getCurrentIndex()]);
                    entry.upDown = RouteResultFragment.directionLabel(vpathVo.getString("upDown"), entry.lineCode);
                }
                entries.add(entry);
            }

            // closing entry for the destination station
            JSONObject epathVo = (JSONObject) pathList.get(pathList.length() - 1);
            // Start and end are both the destination and the type is tpath. Run and start times
            // are set to the text null.
            RouteDetail entry = new RouteDetail();
            entry.pathType = "tpath";
            entry.startStationName = epathVo.getString("endStationName");
            entry.endStationName = epathVo.getString("endStationName");
            entry.startStationCode = epathVo.getString("endStationCode");
            entry.endStationCode = epathVo.getString("endStationCode");
            entry.runTime = "null";
            entry.startTime = "null";
            entry.endTime = epathVo.getString("endTime");
            entry.dir = epathVo.getString("upDown");

            StationInfo startStation = StationInfo.findStation(
                StationInfo.getInstance().stopList,
                2,
                entry.endStationCode
            );

            if(startStation != null) {
                entry.lineCode = startStation.getNameForKey(entry.endStationCode);
                if (startStation.getTrainNos() != null) entry.downInfo = RouteResultFragment.directionName(startStation.getTrainNos()[startStation.getCurrentIndex()]);
                entry.upDown = RouteResultFragment.directionLabel(epathVo.getString("upDown"), entry.lineCode);
            }

            entries.add(entry);

            JSONObject transfer = routeVo.getJSONObject("sTransfer");
            // isNull is true for a missing key or a JSON null, and in either case transferMap
            // stays empty.
            if (!transfer.isNull("transferList")) {
                JSONArray transfers = transfer.getJSONArray("transferList");

                for (int index = 0; index < transfers.length(); index++) {
                    // The i-th transfer uses the i-th collected station code, so transferList is
                    // read in step with vpathList. A longer transferList throws and skips the rest
                    // of the block.
                    String stationCode = vpathList.get(index);
                    StationInfo stationInfo = StationInfo.findStation(
                        StationInfo.getInstance().stopList,
                        2,
                        stationCode
                    );
                    JSONObject eachTransfer = (JSONObject) transfers.get(index);
                    String beforeLine = eachTransfer.getString("beforeLine");
                    beforeLine = apiClient.getLineCodeByRouteName(beforeLine);
                    String timeAvg = eachTransfer.getString("timeavg");
                    String door = eachTransfer.getString("door");
                    String train = eachTransfer.getString("train");

                    String nextTrainId = "";
                    // A code not found in stopList leaves stationInfo null, which ends in the
                    // NullPointerException handler. Without train numbers, nextTrainId stays
                    // empty.
                    String[] trainNos = stationInfo.getTrainNos();
                    if (trainNos != null) {
                        int trainIndex = stationInfo.indexOfName(beforeLine);
                        nextTrainId = trainNos[trainIndex];
                    }

                    RouteTransfer routeTransfer = new RouteTransfer();
                    // Joins train and door with a dash, so for example train 3 and door 2 give
                    // 3-2.
                    routeTransfer.door = train + "-" + door;
                    routeTransfer.beforeLine = beforeLine;
                    routeTransfer.averageTime = timeAvg;
                    routeTransfer.transferInfo = nextTrainId;

                    // Keyed by the converted line code, so a second transfer from the same line
                    // replaces the first.
                    transferMap.put(beforeLine, routeTransfer);
                }
            }

            // Shares the same entry list with the alarm service manager before the adapter shows
            // it.
            AlarmServiceManager.getInstance().entries = entries;

            adapter.setData(entries, transferMap);
            ((TextView) view.findViewById(IdRes.tv_stop_count)).setText(stopCount+"");
            // Exactly one stop switches the label to the singular, and other counts keep the label
            // from the layout.
            if (stopCount == 1) stopTv.setText("Stop ");

        } catch (NullPointerException npe) {
            // Reached when, for example, setRouteInfo was never called and routeVo is still null.
            CSLog.e("TAG", "data null error 363");
        } catch (Exception gpe) {
            gpe.printStackTrace();
            CSLog.e("TAG", "exception error 564");
        }

        // Hands the list to the panel as its scrollable view, but only when a panel was set before
        // setupView.
        if (slidingPanel != null) {
            slidingPanel.setScrollableView(listView);
        }

        View bottomBarView = (RelativeLayout) view.findViewById(IdRes.rl_bottom_bar);

        if (panelHidden) {
            bottomBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {
        // The adapter is null when setupView never ran.
        if (adapter != null) adapter.unregisterReceiver();
    }

    @Override
    public void onAttachContext(Context context) { CSLog.d("TAG", "appResume: "); }

    /**
     * These static accessors let the anonymous listeners in setupView reach the panel and the
     * toast.
     */
    public static SlidingUpPanelLayout getSlidingPanel(RouteDetailFragment routeDetailFragment) {
        return routeDetailFragment.slidingPanel;
    }

    public static void showToastMessage(RouteDetailFragment routeDetailFragment, String message) {
        routeDetailFragment.showToast(message);
    }

    public void showBottomBar(boolean flag) {
        // Only stores the flag, which takes effect the next time setupView runs.
        panelHidden = !flag;
    }

    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }

    public void setRouteInfo(JSONObject response) {
        this.responseJson = response;
        try {
            // If routeVO is missing, the error is logged and routeVo keeps its previous value,
            // which is null on first use.
            this.routeVo = this.responseJson.getJSONObject("routeVO");
        } catch (JSONException json) {
            CSLog.e(logTag, json.toString());
        }
    }

    public void updateStatus(VoiceEntry trainInfoRes) {
        // Ignored until setupView has created the adapter.
        if (adapter != null) adapter.setTrainInfo(trainInfoRes);
    }
}
