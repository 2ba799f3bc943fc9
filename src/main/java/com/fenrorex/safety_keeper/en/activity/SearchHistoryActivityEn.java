/*
 * Lets the user pick a place either from stored history (saved routes, favorite stations and
 * recent stations) or from a keyword search, then hands the pick back to the calling screen
 * through setResult and finish. initViews reads the "type" extra into launchType, which the
 * listeners of both adapters consult to choose a result code. loadHistory runs three queries on
 * SEARCH_HISTORY_MST and fills historyAdapter. It runs once at start and again whenever
 * historyAdapter reports onFinished. The editor action listener sends the keyword to
 * RouteApiClient and builds a two-group list: server landmarks first, then local station matches.
 * It then swaps the history list for the result list.
 */
package com.fenrorex.safety_keeper.en.activity;

import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

import app.ui.adapter.FavoriteListAdapter;
import app.ui.adapter.PinnedStationAdapter;

import app.route.RouteApiClient;

import app.train.model.SearchData;
import app.train.model.SearchHistoryRecord;
import app.train.model.StationInfo;

import app.map.js.LoadListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrorex.safety_keeper.en.component.BaseActivity;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class SearchHistoryActivityEn extends BaseActivity {

    /**
     * Simple name of the runtime class, used as the tag for every CSLog.e call here.
     */
    public final String logTag = getClass().getSimpleName();

    public PinnedSectionListView historyList;
    public PinnedSectionListView searchResultList;

    public Button clearButton;
    public EditText searchInput;

    public FavoriteListAdapter historyAdapter = null;
    public PinnedStationAdapter searchResultAdapter = null;

    /**
     * Overwritten in initViews from the "type" extra and compared against "main", "routeStart" and
     * "routeEnd". For any other value, both listeners finish without calling setResult, so the
     * caller gets Android's default canceled result.
     */
    public String launchType = "";
    /**
     * Section titles for the search results, in the same order the results are added: "Land Mark"
     * for index 0 and "Stations" for index 1. loadHistory uses its own local list of the same
     * name, which shadows this field.
     */
    public ArrayList categories;

    /**
     * Passes the layout id to BaseActivity, which inflates it; initViews can then find the views
     * by id.
     */
    public SearchHistoryActivityEn() {
        super(LayoutRes.activity_search);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        launchType = getIntent().getStringExtra("type");

        historyList = (PinnedSectionListView) findViewById(IdRes.history_list);
        searchResultList = (PinnedSectionListView) findViewById(IdRes.search_result_list);

        searchInput = (EditText) findViewById(IdRes.search_input);
        // Makes the keyboard show a search key, which editorActionListener accepts along with SEND
        // and GO.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.requestFocus();
        // Declared final so both the delayed Runnable and the history listener can use it to show
        // and hide the keyboard.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 키패드 보이기
        searchInput.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 100 ms after being posted to the view's queue rather than directly inside
                // initViews, once searchInput has asked for focus.
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

        clearButton = (Button) findViewById(IdRes.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only empties the field; the visible list and any loaded results are not touched.
                searchInput.setText("");
            }
        });

        // Must be created before loadHistory runs, because loadHistory ends by calling
        // historyAdapter.setData.
        historyAdapter = new FavoriteListAdapter(this, android.R.layout.simple_list_item_1);
        loadHistory();
        historyAdapter.setListener(new LoadListener() {
            @Override
            public void onResult(Object data) {
                // The adapter passes back a SearchHistoryRecord, which goes into the result Intent
                // as "dataVo".
                SearchHistoryRecord dataVo = (SearchHistoryRecord) data;
                Intent intent = new Intent();
                intent.putExtra("dataVo", dataVo);

                // From the main screen, the code depends on the record type: ROUTE gives 4000,
                // RECENTS gives 3000 and FAVORITE gives 5000; any other type sets no result. From
                // a route screen, the record type is ignored: routeStart gives 6000 and routeEnd
                // gives 7000.
                if (launchType.equals("main")) {
                    if ("ROUTE".equals(dataVo.historyType)) setResult(4000, intent);
                    else if ("RECENTS".equals(dataVo.historyType)) setResult(3000, intent);
                    else if ("FAVORITE".equals(dataVo.historyType)) setResult(5000, intent);
                } else {
                    if (launchType.equals("routeStart")) {
                        setResult(6000, intent);
                    } else if (launchType.equals("routeEnd")) {
                        setResult(7000, intent);
                    }
                }
                // Hides the keyboard tied to searchInput's window before the activity closes.
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                finish();
            }

            @Override
            public void onFinished() {
                // Runs all three history queries again and refreshes the adapter from storage.
                loadHistory();
            }
        });
        historyList.setAdapter(historyAdapter);

        categories = new ArrayList();
        categories.add("Land Mark");
        categories.add("Stations");

        // Created here but attached to searchResultList only when the first search response
        // arrives.
        searchResultAdapter = new PinnedStationAdapter(this, android.R.layout.simple_list_item_1);
        searchResultAdapter.setListener(new LoadListener() {
            @Override
            public void onResult(Object data) {
                SearchData dataVo = (SearchData) data;
                Intent intent = new Intent();
                intent.putExtra("dataVo", dataVo);

                if (launchType.equals("main")) {
                    // From the main screen, a station pick is first written to storage as a
                    // RECENTS history entry and then returned with 1000. A landmark pick is
                    // returned with 2000 and is not saved. Picks made for a route screen also
                    // carry isRouteSearch=true and use 6000 or 7000, the same codes the history
                    // picks use.
                    if ("SEARCH_STATION".equals(dataVo.searchType)) {
                        // Looks up the full StationInfo for the picked node in the shared stop
                        // list so that saveHistory gets a station object, not just the node
                        // string.
                        StationInfo station = StationInfo.findStation(StationInfo.getInstance().stopList, 1, dataVo.node);
                        storage.saveHistory(station, null, null, null, "RECENTS", null, null);
                        setResult(1000, intent);
                    } else if ("LAND_MARK".equals(dataVo.searchType)) {
                        setResult(2000, intent);
                    }
                } else {
                    if (launchType.equals("routeStart")) {
                        intent.putExtra("isRouteSearch", true);
                        setResult(6000, intent);
                    } else if (launchType.equals("routeEnd")) {
                        intent.putExtra("isRouteSearch", true);
                        setResult(7000, intent);
                    }
                }
                finish();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void afterResume() {

    }

    @Override
    public void release() {

    }

    public EditText.OnEditorActionListener editorActionListener = new EditText.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only these three IME actions start a search. The method returns true for every
            // action, so the editor never falls back to its default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Captured once as a final value for the callback. The server gets the trimmed
                // text, while the local station search on the valid path gets it untrimmed.
                final String keyword = searchInput.getText().toString();
                // Each callback path below dismisses this dialog: the parsed response, the
                // JSONException handler and onError.
                loadingDialog.show();
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("searchKeyword", keyword.trim());
                new RouteApiClient().requestApi(0, 5000, params, new RouteApiClient.ResultListener() {
                    @Override
                    public void onResult(int apiCode, int resultCode, Object jObj) {
                        // Holds two groups that line up with the categories field: index 0 is the
                        // landmark list, index 1 is the station list from searchStations.
                        ArrayList ResultArray = new ArrayList();
                        try {
                            ArrayList<SearchData> landMarkList = new ArrayList<SearchData>();
                            JSONObject jsonObject = (JSONObject) jObj;
                            // Every response hides the history list and shows the results list.
                            // Otherwise only the local station matches are shown.
                            if (jsonObject.getBoolean("isValid")) {
                                historyList.setVisibility(View.GONE);
                                searchResultList.setVisibility(View.VISIBLE);
                                JSONArray JsonArrayLandMarks = jsonObject.getJSONArray("landMarkVOList");
                                for (int i = 0; i < JsonArrayLandMarks.length(); i++) {
                                    JSONObject landMarkObj = JsonArrayLandMarks.getJSONObject(i);
                                    SearchData searchData = new SearchData();
                                    searchData.searchType = "LAND_MARK";
                                    // The idx is the current time in milliseconds when the
                                    // landmark is parsed, not a value from the response.
                                    searchData.idx = String.valueOf(System.currentTimeMillis());
                                    // String.valueOf accepts the node whether the JSON holds it as
                                    // a number or as a string.
                                    searchData.node = String.valueOf(landMarkObj.get("node"));
                                    JSONObject placeVOObj = landMarkObj.getJSONObject("placeVO");
                                    searchData.plceCnLat = placeVOObj.getDouble("plceCnLat");
                                    searchData.plceCnLon = placeVOObj.getDouble("plceCnLon");
                                    searchData.plceCnCd = placeVOObj.getString("plceCnCd");
                                    searchData.dist = placeVOObj.getString("dist");
                                    searchData.plceCnTyCd = placeVOObj.getString("plceCnTyCd");
                                    searchData.plceCnNm = placeVOObj.getString("plceCnNm");

                                    JSONObject exitVOObj = landMarkObj.getJSONObject("exitVO");
                                    searchData.exitNo = exitVOObj.getString("exitNo");
                                    searchData.exitLon = exitVOObj.getDouble("lon");
                                    searchData.exitLat = exitVOObj.getDouble("lat");

                                    // Resolves the landmark's node to a local station. If no
                                    // station is found, the getters below throw and the landmark
                                    // is logged and skipped. A landmark is added only when all
                                    // four getters succeed, because the add is the last step in
                                    // the try.
                                    StationInfo stationInfo = apiClient.getStationByNode(searchData.node);
                                    try {
                                        searchData.stationNameEn = stationInfo.getPlatform();
                                        searchData.stationLine = stationInfo.getNames();
                                        searchData.stationCodes = stationInfo.getKeys();
                                        searchData.stationCodeEx = stationInfo.getCodes();
                                        landMarkList.add(searchData);
                                    } catch (NullPointerException e) {
                                        CSLog.e(logTag, "not node " + searchData.node +  " , " + landMarkObj);
                                    } catch (Exception e) {
                                        CSLog.e(logTag, "not node " + searchData.node +  " , " + landMarkObj);
                                    }
                                }
                                // The landmark list is added even when it is empty, so the station
                                // matches always stay at index 1.
                                ResultArray.add(landMarkList);
                                ResultArray.add(apiClient.searchStations(keyword));
                            } else {
                                showToast("error [1400]");
                                historyList.setVisibility(View.GONE);
                                searchResultList.setVisibility(View.VISIBLE);
                                ResultArray.add(landMarkList);
                                // Reads the field again instead of using keyword, so any text
                                // typed after the request was sent is what gets matched locally.
                                ResultArray.add(apiClient.searchStations(searchInput.getText().toString()));
                            }
                            // The adapter gets the fresh groups with the fixed two titles, and is
                            // reattached to the list on every response.
                            searchResultAdapter.setItems(ResultArray, categories);
                            searchResultList.setAdapter(searchResultAdapter);
                            loadingDialog.dismiss();
                        } catch (JSONException e) {
                            CSLog.e(logTag, "exception error log");
                            loadingDialog.dismiss();
                            showToast("error [1400] " + e.toString());
                        }
                    }

                    @Override
                    public void onError(int apiCode, String errorMsg) {
                        // A failed request leaves both lists as they were and only reports the
                        // message.
                        CSLog.e(logTag, errorMsg);
                        loadingDialog.dismiss();
                        showToast("error " + errorMsg);
                    }
                });
            }
            return true;
        }
    };

    public final void loadHistory() {
        // Only groups that have rows add a title, so titles and groups stay aligned. For example,
        // with no routes, 2 favorites and 3 recents, this becomes ["Favorite Stations",
        // "Recents"], paired with ResultArray [favorites(2), recents(3)].
        ArrayList<String> categories = new ArrayList<String>();
        ArrayList routeArrayList = new ArrayList();
        ArrayList ResultArray = new ArrayList();
        // Shared by all three queries, so each group lists its newest entries first.
        Hashtable<String, String> orderBy = new Hashtable();
        orderBy.put("UPDATE_DT", "DESC");

        Hashtable<String, String> where = new Hashtable<String, String>();
        where.put("HISTORY_TYPE", "ROUTE");
        // Returns one map per stored route. Each column read below must be present and non-null,
        // because toString is called on it directly.
        LinkedList<LinkedHashMap<String, Object>> routeList = storage.queryRows("SEARCH_HISTORY_MST", where, orderBy);
        for (int i = 0; i < routeList.size(); i++) {
            LinkedHashMap<String, Object> data = routeList.get(i);
            SearchHistoryRecord dataVo = new SearchHistoryRecord();
            dataVo.idx = data.get("idx").toString();
            dataVo.historyType = data.get("history_type").toString();
            dataVo.startStationIndex = data.get("start_station_node").toString();
            dataVo.startStationCode = data.get("start_station_code").toString();
            dataVo.startStationNameEn = data.get("start_station_name_en").toString();
            dataVo.startStationLine = data.get("start_station_line").toString();
            dataVo.wayStationIndex = data.get("way_station_node").toString();
            dataVo.wayStationCode = data.get("way_station_code").toString();
            dataVo.wayStationNameEn = data.get("way_station_name_en").toString();
            dataVo.wayStationLine = data.get("way_station_line").toString();
            dataVo.endStationIndex = data.get("end_station_node").toString();
            dataVo.endStationCode = data.get("end_station_code").toString();
            dataVo.endStationNameEn = data.get("end_station_name_en").toString();
            dataVo.endStationLine = data.get("end_station_line").toString();

            // These four columns must hold integer text, or parseInt throws NumberFormatException
            // and the whole reload stops.
            dataVo.iconFirst = Integer.parseInt(data.get("start_station_left").toString());
            dataVo.iconFirstLineNum = Integer.parseInt(data.get("start_station_top").toString());
            dataVo.endIconFirst = Integer.parseInt(data.get("end_station_left").toString());
            dataVo.endIconFirstLineNum = Integer.parseInt(data.get("end_station_top").toString());
            dataVo.iconLast = DrawableIds.c7;
            routeArrayList.add(dataVo);
        }
        // Saved routes come first, ahead of favorites and recents.
        if (routeList.size() > 0) {
            categories.add("Saved Routes");
            ResultArray.add(routeArrayList);
        }


        Hashtable<String, String> hisWhere = new Hashtable<String, String>();
        ArrayList hisArrayList = new ArrayList();
        hisWhere.put("HISTORY_TYPE", "FAVORITE");
        // Same table and ordering, filtered to FAVORITE rows. Each row describes one station
        // rather than a start, way and end triple.
        LinkedList<LinkedHashMap<String, Object>> hisList = storage.queryRows("SEARCH_HISTORY_MST", hisWhere, orderBy);
        for (int i = 0; i < hisList.size(); i++) {
            LinkedHashMap<String, Object> data = hisList.get(i);
            SearchHistoryRecord dataVo = new SearchHistoryRecord();
            dataVo.idx = data.get("idx").toString();
            dataVo.historyType = data.get("history_type").toString();
            dataVo.favoriteStationIndex = data.get("favorite_station_node").toString();
            dataVo.favoriteStationIndexText = data.get("favorite_station_index").toString();
            dataVo.favoriteStationNameEn = data.get("favorite_station_name_en").toString();
            dataVo.favoriteStationCode = data.get("favorite_station_code").toString();
            dataVo.favoriteStationLine = data.get("favorite_station_line").toString();
            String currentLine = data.get("favorite_station_line").toString();
            // Splits the comma-separated line column into an array; "A,B" becomes ["A", "B"].
            dataVo.favoriteStationLines = currentLine.split(",");
            dataVo.iconLast = DrawableIds.c7;
            hisArrayList.add(dataVo);
        }
        if (hisList.size() > 0) {
            categories.add("Favorite Stations");
            ResultArray.add(hisArrayList);
        }

        Hashtable<String, String> recentsWhere = new Hashtable<String, String>();
        ArrayList recentsArrayList = new ArrayList();
        recentsWhere.put("HISTORY_TYPE", "RECENTS");
        // Filtered to RECENTS rows, which include the station entries saved when a search result
        // is picked from the main screen.
        LinkedList<LinkedHashMap<String, Object>> recentsList = storage.queryRows("SEARCH_HISTORY_MST", recentsWhere, orderBy);
        for (int i = 0; i < recentsList.size(); i++) {
            LinkedHashMap<String, Object> data = recentsList.get(i);
            SearchHistoryRecord dataVo = new SearchHistoryRecord();
            dataVo.idx = data.get("idx").toString();
            dataVo.historyType = data.get("history_type").toString();
            dataVo.recentsStationIndex = data.get("recents_station_node").toString();
            dataVo.recentsStationIndexText = data.get("recents_station_index").toString();
            dataVo.recentsStationNameEn = data.get("recents_station_name_en").toString();
            dataVo.recentsStationCode = data.get("recents_station_code").toString();
            dataVo.recentsStationLine = data.get("recents_station_line").toString();
            String currentLine = data.get("recents_station_line").toString();
            dataVo.recentsStationLines = currentLine.split(",");
            // Recent stations get the shap2 icon, while routes and favorites use c7.
            dataVo.iconLast = DrawableIds.shap2;
            recentsArrayList.add(dataVo);
        }
        if (recentsList.size() > 0) {
            categories.add("Recents");
            ResultArray.add(recentsArrayList);
        }

        // 히스토리가 존재할 경우
        if (categories.size() > 0) {
            // Called only when at least one group has rows. With all three queries empty, the
            // adapter is not updated.
            historyAdapter.setData(ResultArray, categories);
        }


    }
}
