/*
 * Lets the user pick a station either by typing, which filters a preloaded station list as the
 * text changes, or by tapping a saved favorite or recent entry loaded from FavoriteManager.
 * initScreen must run first: it sets searchMode, appWidgetId and the station source from the
 * launching intent and the shared AppState.transportMode, then wires the search box and both
 * lists. A chosen station or route goes back to the caller through setResult, with a code that
 * depends on transport mode, direction and the gubun extra. When the screen is opened from the
 * widget, the choice is broadcast to StationWidgetProvider instead. The favorites list and the
 * results list swap visibility as the search text becomes empty or not.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.FavoriteRouteAdapter;
import app.adapter.StationListAdapter2;
import app.base.BaseActivity;
import app.favorites.FavoriteManager;
import app.helper.DataUtil;
import app.helper.HangulUtil;
import app.helper.PrefUtils;
import app.helper.RouteUtils;
import app.helper.StationUtils;
import app.model.SubwayStation;
import app.transit.AppState;
import app.transit.MessageDialog;
import app.transit.RouteLabels;
import widget.StationWidgetProvider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.safety_keeper.MainActivity;
import com.fenrorex.safety_keeper.MainActivity.MapMode;
import com.fenrorex.safety_keeper.R;

import utils.CSLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/*
 * 역 검색 페이지
 * 최근 검색 역 표시
 * 최근 경로 표시
 * 검색 결과가 없을 시 EMPTY STATE 표시
 */
public class StationSearchActivity extends BaseActivity implements TextView.OnEditorActionListener, FavoriteRouteAdapter.FavoriteListener, StationListAdapter2.ItemClickListener {

    public final String tag = getClass().getSimpleName();
    public EditText searchInput;
    public ImageView clearButton;
    /**
     * Current search matches, replaced with a new list on every text change; onItemClick indexes
     * into it by row position, so it must stay the same list the search adapter shows.
     */
    public ArrayList filteredStations = null;
    public ListView stationListView = null;
    public ListView favoriteListView = null;
    /**
     * Station source chosen in initScreen from the transport mode and the entry path; if it is
     * null, searches find nothing and the empty-state view is never shown.
     */
    public ArrayList allStations;
    public StationListAdapter2 searchAdapter;

    public FavoriteRouteAdapter stationAdapter;
    public FavoriteManager stationRepository = null;
    public Handler handler = null;
    /**
     * Holds the widget extra, or an empty string when that extra is absent, so the equals() checks
     * against AppState.widgetTag never see null.
     */
    public String searchMode = "";
    public StationSearchActivity self = this;
    /**
     * Set only in HANDICAP_FIND mode; in both click handlers "start" selects result code 0 and any
     * other value selects 1.
     */
    public String direction = "";

    /**
     * Widget id taken from the intent data; it stays -1 when no data URI arrives and is passed
     * unchanged in the widget broadcast.
     */
    public int appWidgetId = -1;

    public TextView emptyView;

    public StationSearchActivity() {
        super(2131558505);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {

        try{

            Intent intent = getIntent();
            searchMode = intent.getStringExtra(AppState.widgetTag);
            Uri uri = intent.getData();
            if(uri!=null) {
                // The whole URI string is parsed as the id, so data "17" yields 17; a non-numeric
                // URI throws and is handled by the catch at the end.
                appWidgetId = Integer.parseInt(uri.toString());
            }
            if(searchMode==null){
                searchMode = "";
            }
            CSLog.d(tag,"위젯검색 : "+searchMode+" , "+appWidgetId+" , "+AppState.transportMode);
            stationRepository = new FavoriteManager(this);


            // Subway mode opened from the widget and every non-subway mode search region "CA";
            // subway mode opened inside the app uses RouteLabels.fallbackCode.
            if(AppState.transportMode.equals(MainActivity.MapMode.SUBWAY)) {
                if(searchMode.equals(AppState.widgetTag)){
                    // Opened from the home-screen widget, the app may be closed and the list not loaded.
                    if(AppState.nearbyStations == null) {
                        AppState.nearbyStations = new SubwayStation().queryLines(this, "CA");
                    }
                    allStations = StationUtils.getLinesForRegion("CA");
                }else{
                    allStations = StationUtils.getLinesForRegion(RouteLabels.fallbackCode);
                }
            }else{
                allStations = StationUtils.getLinesForRegion("CA");
            }

            handler = new Handler();

            searchInput = findViewById(R.id.searchInput);
            searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchInput.setOnEditorActionListener(this);
            searchInput.addTextChangedListener(searchWatcher);
            String searchWorld = getIntent().getStringExtra("searchName");
            if(searchWorld!=null){
                searchInput.setText(searchWorld);
            }

            clearButton = findViewById(R.id.clearBtn);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchInput.setText("");
                }
            });

            // 검색 결과 없을 시
            emptyView = findViewById(R.id.emptyView);

            // Same choice as loadFavorites(): the widget path always gets all favorites,
            // SUBWAY_TROUBLE mode otherwise gets the CA subset, and every other case gets all
            // favorites.
            LinkedList<LinkedHashMap<String, Object>> list = null;
            if (searchMode.equals(AppState.widgetTag)) { // 위젯에서
                list = stationRepository.getAllFavorites();
            } else if (AppState.transportMode == MapMode.SUBWAY_TROUBLE) {
                list = stationRepository.getCaFavorites();
            } else {
                list = stationRepository.getAllFavorites();
            }

            stationAdapter = new FavoriteRouteAdapter(self, self);
            stationAdapter.setItems(list);
            favoriteListView = findViewById(R.id.beforSearchList);
            favoriteListView.setAdapter(stationAdapter);

            // Favorites are hidden in bus mode, but the text watcher makes them visible again
            // whenever the search box is emptied.
            if(AppState.transportMode==MapMode.BUS) {
                favoriteListView.setVisibility(View.GONE);
            }else if(AppState.transportMode==MapMode.HANDICAP_FIND){
                // 출발역 검색시
                if (getIntent().getStringExtra("search").equals("start")) {
                    direction = "start";
                }else{
                    // 도착역 검색시
                    direction = "end";
                }
            }


            // Focus and the soft keyboard are requested so the user can start typing at once.
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, 0);


            //검색 된역
            stationListView = findViewById(R.id.stationList);

            // Starts empty; the text watcher fills it.
            filteredStations = new ArrayList<SubwayStation>();
            searchAdapter = new StationListAdapter2(self, this);
            searchAdapter.setItems(filteredStations);
            stationListView.setAdapter(searchAdapter);

        }catch(Exception e){
            // Any exception during setup is only printed, so the screen stays open and every field
            // assigned after the failing step stays null.
            e.printStackTrace();
        }

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void loadData() {

    }

    /**
     * Returns the CA favorites only in SUBWAY_TROUBLE mode outside the widget path, and all
     * favorites otherwise, so refreshes after an add or delete match the list built in initScreen.
     */
    private LinkedList<LinkedHashMap<String, Object>> loadFavorites() {
        if (!searchMode.equals(AppState.widgetTag) && AppState.transportMode == MapMode.SUBWAY_TROUBLE) {
            return stationRepository.getCaFavorites();
        }
        return stationRepository.getAllFavorites();
    }

    /**
     * Reloads the list after an add or toggle, then finds the changed entry to build the toast:
     * favorite_yn "Y" reports that it was registered, and any other value reports that it was
     * removed. Subway routes match on both station name and area, other entries match on name
     * alone, and only the first match is announced.
     */
    @Override
    public void onFavoriteAdd(String stationName, String start, String end, String area) {
        LinkedList<LinkedHashMap<String, Object>> list = loadFavorites();
        stationAdapter.setItems(list);
        MessageDialog messageDialog = new MessageDialog(self);

        if(RouteUtils.isSubwayRoute(start, end)){
            for (int i = 0; i < list.size(); i++) {
                LinkedHashMap<String, Object> parmMap = list.get(i);
                String yn = (String) parmMap.get("favorite_yn");
                String name = (String) parmMap.get("station_name");
                String area_cd = (String) parmMap.get("area");
                if(name.equals(stationName)&&area_cd.equals(area)){
                    String msg = "";
                    if(yn.equals("Y")){
                        msg = "역이 등록되었습니다";
                    }else{
                        msg = "역이 해제되었습니다.";
                    }
                    // The station name passes through stripSeoulSuffix before the message is
                    // appended.
                    showToastOnUiThread(StationUtils.stripSeoulSuffix(stationName)+msg);
                    break;
                }
            }

        }else{
            for (int i = 0; i < list.size(); i++) {
                LinkedHashMap<String, Object> parmMap = list.get(i);
                String yn = (String) parmMap.get("favorite_yn");
                String name = (String) parmMap.get("station_name");
                if(name.equals(stationName)){
                    String msg = "";
                    if(yn.equals("Y")){
                        msg = "경로정보가 등록되었습니다.";
                    }else{
                        msg = "경로정보가 제거되었습니다.";
                    }
                    showToastOnUiThread(StationUtils.stripSeoulSuffix(stationName)+msg);
                    break;
                }
            }
        }

    }
    // 경로 삭제
    @Override
    public void onFavoriteRemove(LinkedHashMap parmMap) {

        // Entries with both start and end stations are treated as routes and deleted by that pair;
        // otherwise a non-empty station name deletes by name and area, and an entry with neither
        // shows no dialog. Deletion runs only when the dialog reports result code 10001.
        final String stationName = (String) parmMap.get("station_name");
        final String area = (String) parmMap.get("area");
        final String startStation = (String) parmMap.get("start_station");
        final String endStation = (String) parmMap.get("end_station");
        final String yn = (String) parmMap.get("favorite_yn");

        final MessageDialog messageDialog = new MessageDialog(self);

        String destinfo = "";
        if (!startStation.equals("")&&!endStation.equals("")) {
            destinfo = startStation+" -> "+endStation;
            messageDialog.showActionDialog("알림", destinfo + "\n"+ "경로정보를 삭제 하시겠습니까?", "");
            messageDialog.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(DialogInterface dialog, int resultCode, int resultType, Object objData) {
                    if (resultCode == 10001) {
                        stationRepository.deleteFavoriteByStartEnd(startStation, endStation);
                        stationAdapter.setItems(loadFavorites());
                        stationAdapter.notifyDataSetChanged();
                    }
                }
            });
        }else{
            if(!stationName.equals("")){
                destinfo = ""+StationUtils.stripSeoulSuffix(stationName);
                messageDialog.showActionDialog("알림", destinfo+"역을 삭제 하시겠습니까?", "");
                messageDialog.setResultListener(new MessageDialog.ResultListener() {
                    @Override
                    public void onResult(DialogInterface dialog, int resultCode, int resultType, Object objData) {
                        if (resultCode == 10001) {

                            // Entries marked "Y" go through removeFavorite, and the list refreshes
                            // only when the repository's StatusListener reports success; other
                            // entries are deleted directly and the list refreshes at once.
                            if(yn.equals("Y")){
                                stationRepository.removeFavorite(stationName, area);
                                stationRepository.setListener(new FavoriteManager.StatusListener() {
                                    @Override
                                    public void onResult(boolean success, String result) {
                                        if (success) {
                                            stationAdapter.setItems(loadFavorites());
                                            stationAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }else{
                                stationRepository.deleteFavoriteByStationArea(stationName, area);
                                stationAdapter.setItems(loadFavorites());
                                stationAdapter.notifyDataSetChanged();
                            }


                        }
                    }
                });
            }
        }
    }

    /**
     * Handles a tap on the saved entry at row i and returns its station, route ends and area.
     * HANDICAP_FIND gives 0 or 1 by direction for a station, or 2 for a route without a station
     * name; SUBWAY_TROUBLE gives 5; the widget path broadcasts instead; otherwise a null gubun
     * gives 0, handicapStart 3000 and handicapEnd 4000, and any other gubun finishes with no
     * result set.
     */
    @Override
    public void onItemClick2(int i) {
        LinkedHashMap<String, Object> parmMap = (LinkedHashMap<String, Object>) stationAdapter.getItem(i);
        CSLog.i(tag,"row : "+parmMap);
        final String stationName = (String) parmMap.get("station_name");
        final String startStation = (String) parmMap.get("start_station");
        final String endStation = (String) parmMap.get("end_station");
        final String area = (String) parmMap.get("area");
        String lineCode = (String) parmMap.get("line_code");

        // line_code holds comma-separated codes; for example "2,4" becomes two entries, which
        // makes chooseLineAndLaunch ask the user to pick a line.
        String[] lineCodes = lineCode.split(",");

        Intent intent = new Intent();
        intent.putExtra("stationName",stationName);
        intent.putExtra("startName",startStation);
        intent.putExtra("endName",endStation);
        intent.putExtra("areaCd",area);

        CSLog.i(tag,"히스토리 리스트 : "+stationName+" , "+startStation+" , "+endStation+" , "+area);
        if (AppState.transportMode == MapMode.HANDICAP_FIND) {
            if (!stationName.equals("")) {
                if (direction.equals("start")) {
                    setResult(0, intent);
                } else {
                    setResult(1, intent);
                }
            } else {
                setResult(2, intent);
            }

            finish();
        } else if (AppState.transportMode == MapMode.SUBWAY_TROUBLE) {
            setResult(5, intent);
            finish();
        } else if (searchMode.equals(AppState.widgetTag)) {
            chooseLineAndLaunch(stationName, lineCodes);
        } else {
            String gubun = getIntent().getStringExtra("gubun");
            if (gubun == null) {
                setResult(0, intent);
            } else if (gubun.equals("handicapStart")) {
                intent.putExtra("type", "key");
                setResult(3000, intent);
            } else if (gubun.equals("handicapEnd")) {
                intent.putExtra("type", "key");
                setResult(4000, intent);
            }
            finish();
        }
    }

    /**
     * Resets the shared transport mode to SUBWAY, so later readers of AppState start from subway
     * mode.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppState.transportMode = MapMode.SUBWAY;
        finish();
    }

    /**
     * Returns true for every action id, so the editor action is always reported as handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_SEND){

            if(favoriteListView.getVisibility()!=View.VISIBLE){
            }
        }

        return true;
    }

    /**
     * With more than one code, each entry of lineCodes is replaced in place by
     * DataUtil.lookupValue for region CA and the results are offered in a list dialog; a pick,
     * reported as result type 30001, sends its index as lineIndex. With a single code, index 0 is
     * sent directly.
     */
    public final void chooseLineAndLaunch(final String stationName, String[] lineCodes) {
        if (lineCodes.length > 1) {
            for (int i = 0; i < lineCodes.length; i++) {
                lineCodes[i] = DataUtil.lookupValue(this, lineCodes[i], "CA");
            }
            MessageDialog alertDialog = new MessageDialog(this);
            alertDialog.showListDialog("호선을 선택하세요.", lineCodes);
            alertDialog.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(DialogInterface dialog, int resultCode, int resultType, Object objData) {
                    if (resultType == 30001) {
                        sendWidgetBroadcast(stationName, (Integer) objData);
                    }
                }
            });
        } else {
            sendWidgetBroadcast(stationName, 0);
        }
    }

    /**
     * Sends an explicit broadcast to StationWidgetProvider carrying the station, the chosen line
     * index and appWidgetId, then closes this screen.
     */
    public final void sendWidgetBroadcast(String stationName, int lineIndex) {
        Intent intent = new Intent(this, StationWidgetProvider.class);
        intent.setAction(StationWidgetProvider.ACTION_SELECT_STATION);
        intent.putExtra("stationName", stationName);
        intent.putExtra("lineIndex", lineIndex);
        intent.putExtra("appWidgetId", appWidgetId);
        sendBroadcast(intent);
        finish();
    }



    /**
     * Handles a tap on search result tagId in filteredStations. Its codes are joined with a
     * leading comma that substring(1) removes, so codes {"2","4"} give ",2,4" and then "2,4". The
     * pick is saved as a non-favorite ("N") history entry unless IS_SAVE_HISTORY holds a value
     * other than "Y".
     */
    @Override
    public void onItemClick(int tagId) {

        String lines = "";

        for(int i =0 ; i < ((SubwayStation)filteredStations.get(tagId)).getCodes().length  ; i++){
            lines+=","+((SubwayStation)filteredStations.get(tagId)).getCodes()[i];
        }
        String stationName =  ((SubwayStation)filteredStations.get(tagId)).getDisplayName();
        // areaCd is read from getName(), not from a separate area field.
        String areaCd = ((SubwayStation)filteredStations.get(tagId)).getName();

        String history_yn = PrefUtils.getString(getApplicationContext(), "APP_ENV", "IS_SAVE_HISTORY");
        //최근검색 저장 off 시 저장안함,설정 값이 없을 시에는 저장
        if(history_yn==null||history_yn.equals("Y")) {
            stationRepository.insertFavorite(stationName, lines.substring(1), areaCd, "N", "", "", "", false);
        }

        Intent intent = new Intent();
        intent.putExtra("stationName", stationName);
        intent.putExtra("areaCd", areaCd);
        intent.putExtra("lineCode", lines.substring(1));
        // BUS gives 2, HANDICAP_FIND gives 0 or 1 by direction, and SUBWAY_TROUBLE gives 5;
        // otherwise a null gubun gives 1 here, whereas a favorite tap in onItemClick2 gives 0.
        if(AppState.transportMode==MapMode.BUS) {
            setResult(2, intent );
            finish();
        }else if(AppState.transportMode==MapMode.HANDICAP_FIND){
            if(direction.equals("start")) {
                setResult(0, intent );
            }else{
                setResult(1, intent );
            }
            finish();
        }else if(AppState.transportMode==MapMode.SUBWAY_TROUBLE) {
            setResult(5, intent );
            finish();
        }else{
            if(searchMode.equals(AppState.widgetTag)){
                // On the widget path the joined codes are split back into an array so a line can
                // be chosen.
                chooseLineAndLaunch(stationName, lines.substring(1).split(","));
            }else{
                String gubun = getIntent().getStringExtra("gubun");
                if(gubun ==null){
                    setResult(1, intent);
                }else if(gubun.equals("handicapStart")){
                    intent.putExtra("type", "key" );
                    setResult(3000, intent );
                }else if(gubun.equals("handicapEnd")){
                    intent.putExtra("type", "key" );
                    setResult(4000, intent );
                }
                finish();
            }
        }

    }


    /**
     * Each text change posts the filtering to the main-thread handler, so the work runs after this
     * callback returns.
     */
    public TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(final CharSequence text, int arg1, int arg2, int arg3) {

            handler.post(new Runnable() {
                public void run() {
                    // A fresh list each time, so the adapter and onItemClick see only the matches
                    // for the latest text.
                    filteredStations =  new ArrayList();
                    // Empty text hides the results and the empty state and shows the favorites
                    // again.
                    if (text.length() == 0) {
                        stationListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        favoriteListView.setVisibility(View.VISIBLE);
                    }else{
                        stationListView.setVisibility(View.VISIBLE);
                        favoriteListView.setVisibility(View.GONE);
                        // When allStations is null the result list stays empty and emptyView keeps
                        // whatever visibility it had before.
                        if(allStations!=null) {
                            for (int i = 0; i < allStations.size(); i++) {
                                // Whether a station matches is decided by
                                // HangulUtil.containsChoseongPattern, comparing each station's
                                // display name with the typed text.
                                if (HangulUtil.containsChoseongPattern(((SubwayStation) allStations.get(i)).getDisplayName(), text.toString())) {
                                    filteredStations.add((SubwayStation) allStations.get(i));
                                }
                            }
                            if (filteredStations.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }

                        }

                    }
                    searchAdapter.setItems(filteredStations);
                    // The adapter is attached again so the list redraws with the new items.
                    stationListView.setAdapter(searchAdapter);
                }
            });


        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

    };



}
