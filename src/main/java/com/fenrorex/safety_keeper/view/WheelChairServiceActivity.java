/*
 * Lists wheelchair-lift service points grouped by line in a pinned-section list, with a dialog to
 * filter to one line and a row of recent entries with call buttons. initScreen builds the views,
 * loads the dialog's line list through LineService, shows history, and calls
 * requestWheelChairList. On success, that request parses the "wheelchairVOList" array into groups
 * through buildLineGroups. lineGroups and selectedNames are parallel lists, one group and one line
 * name per run of consecutive items on the same line. Dialog position n maps to index n-1 of each.
 * Tapping a row's button records it in history and offers a phone call.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.GroupedItemAdapter;
import app.dialog.ListDialogFragment;
import app.base.BaseActivity;
import app.download.SubwayApi;
import app.favorites.FavoriteManager;
import app.helper.AppUtils;
import app.helper.LineButtonFactory;
import app.helper.LineService;
import app.helper.StationUtils;
import app.model.CategoryInfo;
import app.model.RouteGroup;
import app.model.StationDetail;
import app.model.SubwayStation;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class WheelChairServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener, GroupedItemAdapter.ItemButtonListener {
    public final String tag = getClass().getSimpleName();
    public PinnedSectionListView listView = null;
    /**
     * Groups currently handed to the adapter. buildLineGroups appends every group here, and a line
     * filter replaces the list with a single group.
     */
    public ArrayList filteredGroups = null;
    public SubwayApi requestManager = null;
    public GroupedItemAdapter adapter = null;
    /**
     * Set in the request's success callback just before parsing. The filter dialog acts only when
     * this and viewReady are both true.
     */
    public boolean dataLoaded = false;
    public boolean viewReady = false;

    public LineButtonFactory imageLoader;
    public FavoriteManager presenter;
    public LoadingDialog progressDialog;
    public LinearLayout lineContainer = null;
    public RelativeLayout recentContainer = null;
    public ArrayList lineGroups;
    /**
     * wheelChairList holds the filter dialog's items. currentGroup holds the group being filled
     * while buildLineGroups walks the response.
     */
    public ArrayList wheelChairList, currentGroup;
    /**
     * Line names in the same order as lineGroups, so index i names group i. lineNames receives the
     * same names.
     */
    public ArrayList selectedNames;
    public ArrayList lineNames;
    public MessageDialog dialogHelper;
    public Button allButton;

    public WheelChairServiceActivity() {
        super(R.layout.activity_accompany_metro_list);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initScreen(Bundle savedInstanceState) {
        requestManager = new SubwayApi();
        imageLoader = new LineButtonFactory(this);
        presenter = new FavoriteManager(this);
        lineContainer = (LinearLayout) findViewById(R.id.lineContainer);
        recentContainer = (RelativeLayout) findViewById(R.id.recentContainer);

        // Passing this as the button listener routes row button taps to onItemButtonClick.
        adapter = new GroupedItemAdapter(this, android.R.layout.simple_list_item_1, this);
        listView = (PinnedSectionListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        filteredGroups = new ArrayList();
        lineGroups = new ArrayList();
        currentGroup = new ArrayList();
        selectedNames = new ArrayList();
        lineNames = new ArrayList();

        dialogHelper = new MessageDialog(this);
        progressDialog = new LoadingDialog(this);

        allButton = (Button) findViewById(R.id.allButton);
        allButton.setText("전체");
        CategoryInfo categoryInfo = new CategoryInfo();
        categoryInfo.kind = "전체";

        LineService lineLoader = new LineService(getApplicationContext());
        // The dialog handler below treats position 0 of this list as "all lines" and position n as
        // group n-1 of the loaded data.
        wheelChairList = lineLoader.getLineListForCode(categoryInfo, "CA");

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListDialogFragment listDialogFragment = new ListDialogFragment();
                listDialogFragment.setItems(wheelChairList, new ListDialogFragment.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        if (viewReady && dataLoaded) {
                            if (which == 0) {//전체 클릭시
                                // Position -1 clears the adapter's selection before the full
                                // groups and names are restored.
                                adapter.setSelectedPosition(-1);
                                adapter.setSections(lineGroups, selectedNames);
                                allButton.setText("전체");
                            } else {

                                try {
                                    filteredGroups = new ArrayList();
                                    // Example: choosing item 3 shows lineGroups.get(2) under the
                                    // name selectedNames.get(2). If the dialog has more items than
                                    // loaded groups, the IndexOutOfBoundsException is logged and
                                    // the adapter's sections stay as they were.
                                    filteredGroups.add(lineGroups.get(which - 1));
                                    ArrayList filteredSelections = new ArrayList();
                                    filteredSelections.add(selectedNames.get(which - 1));

                                    // The adapter receives the dialog position itself, not the n-1
                                    // group index.
                                    adapter.setSelectedPosition(which);
                                    adapter.setSections(filteredGroups, filteredSelections);
                                    allButton.setText((String) selectedNames.get(which - 1));
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    CSLog.e(tag, "호선 : " + which + " 휠체어 리프트 서비스 정보가 없습니다");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                });// select event
                listDialogFragment.show(getSupportFragmentManager(), listDialogFragment.getTag());
            }
        });

        // Recent history is drawn from local storage before the network request starts.
        showRecentLines(presenter.getWheelChairHistory(2));
        // An empty Hashtable sends the request with no input values.
        requestWheelChairList(new Hashtable());
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        int type = adapter.getItemViewType(position);
        // Only view type 0 rows are handled; other view types are ignored.
        if (type == 0) {
            adapter.getRow(position);
        }
    }

    @Override
    public void onItemButtonClick(int position) {
        int type = adapter.getItemViewType(position);
        if (type == 0) {

            // The getters do not match their names. Floor holds the suffixed station name and zone
            // holds stationCd. Note holds isWheelchairCharger, kind holds isVideoPhone, and
            // address holds callNum1, as set in buildLineGroups.
            RouteGroup item = adapter.getRow(position);
            String floor = item.getLine().getFloor();
            String region = item.getLine().getZone();
            String wheelChairCharge = item.getLine().getNote();
            String videoPhone = item.getLine().getKind();
            String address = item.getLine().getAddress();
            // History is written before the confirmation dialog, so the entry is recorded even if
            // the call is declined.
            presenter.insertWheelChairHistory(floor, region, wheelChairCharge, videoPhone, address);
            dialogHelper.showActionDialog("알림", StationUtils.stripSeoulSuffix(floor) + "역 으로 \n연결하시겠습니까?", "");
            dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(DialogInterface dialog, int which, int resultType, Object retObj) {
                    // The call starts only for result code 10001.
                    if (which == 10001) {
                        // Dials callNum1, the first call number from the response.
                        startActivity(new AppUtils(getApplicationContext()).createCallIntent(address));
                    }
                }
            });
        }
    }


    /**
     * Shows a cancellable progress dialog and registers the result listener before requestApi, so
     * the callbacks are in place when the response arrives. Every failure path dismisses the
     * progress dialog and shows an alert.
     */
    public final void requestWheelChairList(Hashtable inputValue) {
        progressDialog.showProgress("목록 조회중입니다...", true);
        progressDialog.setCancelable(true);

        requestManager.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int queryType, int provider, Object result) {
                JSONObject readObject;
                JSONArray jsonArray;
                try {
                    readObject = (JSONObject) result;
                    // A non-JSONObject result, a missing key or a parse failure all land in the
                    // catch below, which shows the exception text.
                    jsonArray = (JSONArray) readObject.get("wheelchairVOList");
                    // Set before parsing because buildLineGroups checks it before publishing to
                    // the adapter and dismissing the progress dialog.
                    dataLoaded = true;
                    buildLineGroups(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    dialogHelper.showAlert("알림", e.toString(), 1);
                }
            }


            @Override
            public void onError(int errorCode, String errorMsg) {
                progressDialog.dismiss();
                dialogHelper.showAlert("알림", errorMsg, 1);
            }
        });
        requestManager.requestApi(0, 13400, inputValue);
    }

    /**
     * Groups consecutive items by lineNumNm. Lines A, A, B give groups [[a1, a2], [b1]] with names
     * [A, B]. Lines A, B, A give three groups named A, B, A, because only adjacent items are
     * merged. Each group is appended to both filteredGroups and lineGroups.
     */
    public final void buildLineGroups(JSONArray jsonArray) throws JSONException {
        CSLog.i(tag, "휠체어리프트 서비스 : " + jsonArray);
        String lastDistrict = "", gubun = "CA";
        boolean isfirst = false;
        currentGroup = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject navigationNodeTag = (JSONObject) jsonArray.get(i);
            String floor = StationUtils.addStationSuffix(navigationNodeTag.getString("stationNm"));
            String district = navigationNodeTag.getString("lineNumNm"); //station line name

            if (floor == null || district == null)
                continue;

            String region = navigationNodeTag.getString("lineNumCd");//station line code
            String zone = navigationNodeTag.getString("stationCd");
            String address = navigationNodeTag.getString("callNum1");
            String phone = navigationNodeTag.getString("callNum2");
            String email = navigationNodeTag.getString("callNum3");
            String note = navigationNodeTag.getString("isWheelchairCharger");
            String tempKind = navigationNodeTag.getString("isVideoPhone");

            StationDetail lineDetail = new StationDetail();
            lineDetail.setDistrict(district);
            lineDetail.setFloor(floor);
            lineDetail.setRegion(region);
            lineDetail.setZone(zone);
            lineDetail.setAddress(address);
            lineDetail.setPhone(phone);
            lineDetail.setEmail(email);
            lineDetail.setNote(note);
            lineDetail.setKind(tempKind);

            // Finds the station by its suffixed name among the "CA" line data and stores that
            // station's codes as the row's tags.
            ArrayList stationKey = StationUtils.getLinesForRegion(gubun);
            SubwayStation index = StationUtils.findStation(stationKey, 0, lineDetail.getFloor());
            String[] tag = index.getCodes();
            lineDetail.setTags(tag);

            // The first item seeds lastDistrict and the name lists, so the change check below does
            // not close an empty group first.
            if (!isfirst) {
                lastDistrict = lineDetail.getDistrict();
                isfirst = true;
                selectedNames.add(lineDetail.getDistrict());
                lineNames.add(lineDetail.getDistrict());
            }

            // A change of line closes the current group into both group lists and records the new
            // line's name, keeping the group and name lists at equal length.
            if (!lineDetail.getDistrict().equals(lastDistrict)) {
                filteredGroups.add(currentGroup);
                lineGroups.add(currentGroup);
                selectedNames.add(lineDetail.getDistrict());
                lineNames.add(lineDetail.getDistrict());
                currentGroup = new ArrayList();
            }
            currentGroup.add(lineDetail);
            lastDistrict = lineDetail.getDistrict();
        }
        // Closes the last run. With an empty array, one empty group is added while selectedNames
        // stays empty.
        filteredGroups.add(currentGroup);
        lineGroups.add(currentGroup);

        if (dataLoaded) {
            // At this point, filteredGroups and lineGroups hold the same inner group lists.
            adapter.setSections(filteredGroups, selectedNames);
            progressDialog.dismiss();
            // Resetting is safe because both group lists already hold the previous reference.
            currentGroup = new ArrayList();
        }

    }

    /**
     * Fills lineContainer with one inflated view per history map. Each view shows the station
     * name, a line button, video-phone and charger icons, and a call button. Each map must hold
     * station_name, station_code, video_call_yn, wheel_chair_charge_yn and call_num. An empty list
     * only logs, leaving recentContainer as the layout sets it.
     */
    public final void showRecentLines(LinkedList lineNodes) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (lineNodes.size() > 0) {
            recentContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps a repeated call from duplicating the views.
            lineContainer.removeAllViews();
            for (int ix = 0; ix < lineNodes.size(); ix++) {
                final LinkedHashMap currentLine = (LinkedHashMap) lineNodes.get(ix);
                final String stationName = (String) ((LinkedHashMap) lineNodes.get(ix)).get("station_name");

                RelativeLayout relativeLayout = (RelativeLayout) vi.inflate(R.layout.item_recent_circle_avc, null);
                TextView aciliveStationName = (TextView) relativeLayout.findViewById(R.id.stationName);
                aciliveStationName.setText(stationName);

                ArrayList stationKey = StationUtils.getLinesForRegion("CA");

                // Looks up the station by name in the "CA" line data to label its line button.
                // labelForPaddedCode converts the stored station_code for that button.
                SubwayStation currentStation = StationUtils.findStation(stationKey, 0, stationName);
                Button stationButton = (Button) relativeLayout.findViewById(R.id.lineNumber);
                String code = (String) ((LinkedHashMap) lineNodes.get(ix)).get("station_code");
                code = currentStation.labelForPaddedCode(code);
                imageLoader.bindStationButton(currentStation.getName(), stationButton, code, 0.80f, true, false);

                ImageView videophone = (ImageView) relativeLayout.findViewById(R.id.videophone);
                String videoCallYn = (String) currentLine.get("video_call_yn");

                // Only the exact value "N" hides the icon; any other value leaves it shown.
                if (videoCallYn.equals("N"))
                    videophone.setVisibility(relativeLayout.GONE);

                ImageView charger = (ImageView) relativeLayout.findViewById(R.id.charger);
                String wheelChairChargeYn = (String) currentLine.get("wheel_chair_charge_yn");
                if (wheelChairChargeYn.equals("N"))
                    charger.setVisibility(relativeLayout.GONE);

                // Kept unchanged after assignment, so the click listener below can capture it.
                String callNumber = (String) currentLine.get("call_num");
                Button call = (Button) relativeLayout.findViewById(R.id.call);
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.showActionDialog("알림", StationUtils.stripSeoulSuffix(stationName) + "역 으로 \n연결하시겠습니까?", "");
                        // The shared dialogHelper's result listener is replaced on each click, so
                        // only the latest dialog's choice dials.
                        dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                            @Override
                            public void onResult(DialogInterface dialog, int which, int resultType, Object retObj) {
                                if (which == 10001) {
                                    startActivity(new AppUtils(getApplicationContext()).createCallIntent(callNumber));
                                }
                            }
                        });
                    }
                });

                lineContainer.addView(relativeLayout);
            }
        } else {
            CSLog.d(tag, "최근이용내역이 없음");
        }
    }

}
