/*
 * Loads a user's favorite stations and a list of facility entries with request 14130, groups them
 * into titled sections and shows them in a pinned-section list. The favorites section comes first,
 * then one section for each run of consecutive entries with the same line value. The area dialog,
 * the station search and voice search all filter the shared groups and sectionTitles that
 * loadFavorites builds, so they need a finished load first. Toggling a favorite sends request
 * 12200, saves the new state through saveFavorite and reloads everything through loadFavorites.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.RouteSectionAdapter;

import app.model.MenuItem2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrorex.safety_keeper.MainActivity;
import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import app.base.BaseActivity;
import app.dialog.ListDialogFragment;
import app.download.SubwayApi;
import app.favorites.FavoriteManager;
import app.helper.AppUtils;
import app.helper.LineService;
import app.helper.PrefUtils;
import app.helper.StationUtils;
import app.helper.VoiceHelper;
import app.location2.IntentFactory;
import app.model.CategoryInfo;
import app.model.SubwayStation;
import app.transit.AppState;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.transit.RouteLabels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubwayTroubleInfoHandicapActivity extends BaseActivity implements RouteSectionAdapter.ItemListener, View.OnClickListener {
    /**
     * Set in the constructor to the class's simple name.
     */
    public final String tag;
    public TextView emptyView;
    /**
     * One inner list per list section, filled by loadFavorites and read by both filters.
     * sectionTitles holds the title of each section built from non-empty data, in the same order.
     */
    public ArrayList<ArrayList<Object>> groups;
    /**
     * Section being filled while loadFavorites walks the server response; it is replaced after
     * each finished section.
     */
    public ArrayList<Object> currentGroup;
    public ArrayList<String> sectionTitles;
    public LoadingDialog loadingDialog;
    public FavoriteManager bookmarkService;
    public MessageDialog alertDialog;
    public RelativeLayout stationSearchLayout;
    /**
     * Emptied along with firstCache by clearCaches at the start of every loadFavorites call; no
     * code in this class adds entries.
     */
    public HashMap secondCache;
    public HashMap firstCache;
    /**
     * Matches the literal 1000 passed in onVoiceTroubleSearch, so onActivityResult can recognise
     * the speech-recognition result.
     */
    public final int voiceRequestCode = 1000;
    public TextView stationNameView;
    public RouteSectionAdapter adapter;
    public PinnedSectionListView listView;
    public VoiceHelper speechHelper;
    public String unsubscribeText = "선택한 역 알림해제 하기";
    public String subscribeText = "선택한 역 알림받기";

    /**
     * Hands the screen layout to BaseActivity.
     */
    public SubwayTroubleInfoHandicapActivity() {
        super(R.layout.activity_subway_trouble);
        this.tag = this.getClass().getSimpleName();
    }

    /**
     * Writes the favorite locally. With "insert" it stores every station code as one comma-joined
     * string; any other action only updates the status flags. dateTime is passed only on the
     * update path.
     */
    private void saveFavorite(final SubwayStation station, final String action, final String pushNotification, final String isAdding, final boolean isCompleted, final String dateTime) {
        String shortName = StationUtils.addStationSuffix(station.getDisplayName());
        if (action.equals("insert")) {
            // The loop prefixes every code with a comma, so substring(1) drops the leading one:
            // codes {"A","B"} give ",A,B", stored as "A,B". The station needs at least one code,
            // because substring(1) of an empty string throws.
            String fullNameConcatenated = "";
            for (int i = 0; i < station.getCodes().length; ++i) {
                fullNameConcatenated = fullNameConcatenated + "," + station.getCodes()[i];
            }
            bookmarkService.insertFavorite(shortName, fullNameConcatenated.substring(1), station.getName(), pushNotification, "", "", isAdding, isCompleted);
        } else {
            bookmarkService.updateFavoriteStatus(shortName, pushNotification, isAdding, isCompleted, dateTime);
        }
    }

    /**
     * Helpers, dialogs, adapter and caches are created before loadFavorites runs last. Its
     * callbacks use loadingDialog, alertDialog, the caches, the adapter and the list view, so
     * moving that call earlier would hit null fields.
     */
    @Override
    public void initScreen(Bundle savedInstanceState) {
        this.speechHelper = new VoiceHelper(this);
        this.bookmarkService = new FavoriteManager(this);
        this.alertDialog = new MessageDialog(this);
        this.loadingDialog = new LoadingDialog(this);
        // The third argument registers this activity as the adapter's ItemListener, so row actions
        // come back to onCall and onFavoriteToggled.
        this.adapter = new RouteSectionAdapter(this, 17367043, this);
        this.secondCache = new HashMap();
        this.firstCache = new HashMap();

        this.stationSearchLayout = (RelativeLayout) findViewById(R.id.voice_layout);
        this.stationSearchLayout.setOnClickListener((View.OnClickListener) this);
        final FrameLayout statusBtn = (FrameLayout) this.findViewById(R.id.faci_status_btn);
        statusBtn.setOnClickListener((View.OnClickListener) this);
        this.emptyView = (TextView) this.findViewById(R.id.trouble_list_empty);
        this.stationNameView = (TextView) this.findViewById(R.id.send_data);
        this.listView = (PinnedSectionListView) this.findViewById(R.id.list_view);
        this.listView.setAdapter(this.adapter);
        this.loadFavorites();
    }

    /**
     * Shuts down text-to-speech only if initScreen has created the helper.
     */
    @Override
    public void releaseResources() {
        if (this.speechHelper != null) {
            this.speechHelper.shutdownTts();
        }
    }

    /**
     * Left empty because initScreen already starts the load through loadFavorites.
     */
    @Override
    public void loadData() {
    }

    /**
     * Offers the line list for area "CA" in a dialog and filters the loaded sections by the chosen
     * line. groups must already be loaded, because the callback reads it directly.
     */
    @Override
    public void onStatusClick() {
        final LineService lineService = new LineService(this);
        final CategoryInfo cate = new CategoryInfo();
        cate.kind = "\uc804\uccb4";
        // The same list is captured by the selection callback, which maps the chosen index back to
        // its CategoryInfo.
        final ArrayList list = (ArrayList) lineService
                .getLineListForArea(cate, "CA");
        final ListDialogFragment listAreaDialog = new ListDialogFragment();

        listAreaDialog.setItems((ArrayList) list, new ListDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final int index) {
                final CategoryInfo item = (CategoryInfo) list.get(index);
                // An entry without a code restores the full, unfiltered sections.
                if (item.code == null) {
                    adapter.setData(groups, sectionTitles);
                } else {
                    final ArrayList<Object> filteredList = new ArrayList<Object>();
                    final ArrayList<ArrayList<Object>> filteredList2 = new ArrayList<ArrayList<Object>>();
                    final ArrayList<String> newSectionTitles = new ArrayList<String>();
                    // Collects every non-favorite item whose line equals the chosen code, across
                    // all groups. If the data repeats a line in separate runs, those runs merge
                    // here into one section.
                    for (int i = 0; i < groups.size(); i++) {
                        final ArrayList<Object> currentGroup = groups.get(i);

                        for (int j = 0; j < currentGroup.size(); ++j) {
                            final MenuItem2 menuItem2 = (MenuItem2) currentGroup.get(j);
                            if (!menuItem2.getType().equals("즐겨찾기") && menuItem2.getTitle().equals(item.code)) {
                                filteredList.add(menuItem2);
                                // Every match has the same title, the chosen code, so one section
                                // title is enough: code "2" matching five items gives one section
                                // "2" with five rows.
                                if (newSectionTitles.isEmpty()) newSectionTitles.add(menuItem2.getTitle());
                            }
                        }
                    }

                    // With no match the user is told so and the full list is shown again instead
                    // of an empty one.
                    if (filteredList.size() == 0) {
                        showToastOnUiThread("검색되는 정보가 없습니다.");
                        adapter.setData(groups, sectionTitles);
                    } else {
                        filteredList2.add(filteredList);
                        adapter.setData(filteredList2, newSectionTitles);
                    }
                }
            }
        });
        listAreaDialog.show(this.getSupportFragmentManager(), listAreaDialog.getTag());
    }

    /**
     * Asks for confirmation before dialing. The item's value holds the phoneNum that loadFavorites
     * stored.
     */
    @Override
    public void onCall(final MenuItem2 item) {
        this.alertDialog.showActionDialog("전화걸기", item.getSubtitle() + "역 으로 \n연결하시겠습니까?", "");
        this.alertDialog.setResultListener((MessageDialog.ResultListener) new MessageDialog.ResultListener() {
            @Override
            public void onResult(final DialogInterface dialog, final int which, final int code, final Object data) {
                // Only result 10001 from the dialog starts the call intent; any other button does
                // nothing.
                if (which == 10001) {
                    startActivity(new AppUtils(getApplicationContext()).createCallIntent(item.getValue()));
                }
            }
        });
    }

    /**
     * An item whose type equals the favorites marker is always unsubscribed. For other items the
     * checkbox state decides: checked inserts the favorite with isCheck "Y", unchecked updates it
     * with "N". Both paths send request 12200. On success they save locally and reload the list.
     */
    @Override
    public void onFavoriteToggled(final int position, final CheckBox checkBox, final MenuItem2 item) {
        // userPhone and areaCd are sent on every path; each branch then adds stationCd, isPush and
        // isCheck before sending.
        final Hashtable params = new Hashtable();
        params.put("userPhone", PrefUtils.getString(this.getApplicationContext(), "APP_ENV", "USER_PHONE_NUM"));
        params.put("areaCd", RouteLabels.fallbackCode);
        final SubwayApi api = new SubwayApi();
        // Rows from the favorites section are identified by their type marker, whatever the
        // checkbox shows.
        if (item.getType().equals("즐겨찾기")) {
            api.setListener((SubwayApi.ResultListener) new SubwayApi.ResultListener() {
                @Override
                public void onSuccess(final int code, final int subCode, final Object data) {
                    final String stationCode = item.getLabel();
                    // The station is looked up again by the row's label, which holds stationCd,
                    // within the lines of the fallback region. The station's name is then passed
                    // as saveFavorite's last argument.
                    final SubwayStation station = StationUtils.findStation(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), 2, stationCode);
                    SubwayTroubleInfoHandicapActivity.this.saveFavorite(station, "update", "N", "N", false, station.getName());
                    SubwayTroubleInfoHandicapActivity.this.loadingDialog.dismiss();
                    SubwayTroubleInfoHandicapActivity.this.loadFavorites();
                    Toast.makeText((Context) SubwayTroubleInfoHandicapActivity.this.getApplicationContext(), (CharSequence) "즐겨찾기가 해제 되었습니다.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(final int code, final String msg) {
                    SubwayTroubleInfoHandicapActivity.this.loadingDialog.dismiss();
                    SubwayTroubleInfoHandicapActivity.this.showToastOnUiThread(msg);
                }
            });
            // Unsubscribing a favorites-section row sends isPush "N". The other two paths below
            // send isPush "Y".
            params.put("isPush", "N");
            params.put("stationCd", item.getLabel());
            params.put("isCheck", "N");
            api.requestApi(0, 12200, params);
        } else {
            // The checkbox has already changed by the time this runs, so "checked" means the user
            // just subscribed.
            if (checkBox.isChecked()) {
                params.put("isCheck", "Y");
                api.setListener((SubwayApi.ResultListener) new SubwayApi.ResultListener() {
                    @Override
                    public void onSuccess(final int code, final int subCode, final Object data) {
                        SubwayTroubleInfoHandicapActivity.this.loadingDialog.dismiss();
                        final String stationCode = item.getLabel();
                        final SubwayStation station = StationUtils.findStation(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), 2, stationCode);
                        // A new subscription is inserted locally with both flags "Y", mirroring
                        // the server state.
                        SubwayTroubleInfoHandicapActivity.this.saveFavorite(station, "insert", "Y", "Y", false, station.getName());
                        SubwayTroubleInfoHandicapActivity.this.loadFavorites();
                        SubwayTroubleInfoHandicapActivity.this.showToastOnUiThread("즐겨찾기가 등록 되었습니다.");
                    }

                    @Override
                    public void onError(final int code, final String msg) {
                        SubwayTroubleInfoHandicapActivity.this.loadingDialog.dismiss();
                        SubwayTroubleInfoHandicapActivity.this.showToastOnUiThread(msg);
                    }
                });
            } else {
                api.setListener((SubwayApi.ResultListener) new SubwayApi.ResultListener() {
                    @Override
                    public void onSuccess(final int code, final int subCode, final Object data) {
                        SubwayTroubleInfoHandicapActivity.this.loadingDialog.dismiss();
                        final String stationCode = item.getLabel();
                        final SubwayStation station = StationUtils.findStation(StationUtils.getLinesForRegion(RouteLabels.fallbackCode), 2, stationCode);
                        // An unchecked row is updated to "N" locally rather than deleted, like the
                        // favorites-section path.
                        SubwayTroubleInfoHandicapActivity.this.saveFavorite(station, "update", "N", "N", false, station.getName());
                        SubwayTroubleInfoHandicapActivity.this.loadFavorites();
                        Toast.makeText((Context) SubwayTroubleInfoHandicapActivity.this.getApplicationContext(), (CharSequence) "즐겨찾기가 해제 되었습니다.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(final int code, final String msg) {
                        SubwayTroubleInfoHandicapActivity.this.loadingDialog.dismiss();
                        SubwayTroubleInfoHandicapActivity.this.showToastOnUiThread(msg);
                    }
                });
                params.put("isCheck", "N");
            }
            // Each branch sets its listener before requestApi, so the response always reaches the
            // matching handler.
            params.put("stationCd", item.getLabel());
            params.put("isPush", "Y");
            api.requestApi(0, 12200, params);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A null Intent returns before super is called, so no result without data reaches the base
        // class.
        if (data == null) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // A speech result is not applied here: its first candidate is cleaned and handed to
        // HandicapOnlyVoiceResultActivity with request 1001, and the chosen station comes back
        // through this method.
        if (requestCode == this.voiceRequestCode && resultCode == RESULT_OK) {
            ArrayList results = null;
            try {
                results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                final String text = VoiceHelper.cleanVoiceResult(results.get(0).toString());
                final Intent intent = new Intent(this, HandicapOnlyVoiceResultActivity.class);
                intent.putExtra("stationName", text);
                intent.putExtra("gubun", "voiceSearch");
                startActivityForResult(intent, 1001);
            } catch (Exception e) {
                // results is still null if reading the extra failed, so the toast then shows
                // "null".
                showToastOnUiThread("음성인식 에러4 : " + results);
            }
        }
        // Runs on result code 5 or 1001, whatever the request code, and expects a "stationName"
        // extra. That name must match the suffixed subtitles set in loadFavorites.
        if (resultCode == 5 || resultCode == 1001) {
            final String stationNm = data.getStringExtra("stationName");
            final ArrayList<ArrayList<Object>> filteredList2 = new ArrayList<ArrayList<Object>>();
            final ArrayList<String> newSectionTitles = new ArrayList<String>();
            for (int i = 0; i < groups.size(); i++) {
                final ArrayList<Object> currentGroup = groups.get(i);
                for (int j = 0; j < currentGroup.size(); ++j) {
                    final MenuItem2 menuItem2 = (MenuItem2) currentGroup.get(j);
                    if (!menuItem2.getType().equals("즐겨찾기") && menuItem2.getSubtitle().equals(stationNm)) {
                        System.out.println(menuItem2.getTitle() + "," + menuItem2.getSubtitle());
                        // One section per line serving the station
                        if (!newSectionTitles.contains(menuItem2.getTitle())) {
                            final ArrayList<Object> filteredList = new ArrayList<Object>();
                            filteredList.add(menuItem2);
                            newSectionTitles.add(menuItem2.getTitle());
                            filteredList2.add(filteredList);
                        }
                    }
                }
            }

            // With no match the alert is shown and the adapter keeps its previous data, but the
            // list is still made visible below.
            if (filteredList2.size() == 0) {
                this.alertDialog.showAlert("알림", "승강기 가동현황 서비스 미제공 역입니다.\n해당 역으로 연락해 주세요.", -1);
            } else {
                this.stationNameView.setText(stationNm);
                adapter.setData(filteredList2, newSectionTitles);
            }
            this.listView.setVisibility(View.VISIBLE);
            // Resets the mode that onClick set to SUBWAY_TROUBLE before opening the station
            // search.
            AppState.transportMode = MainActivity.MapMode.SUBWAY;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Opens the station search with request 5; its result is handled by the resultCode 5
            // branch of onActivityResult.
            case R.id.voice_layout: {
                AppState.transportMode = MainActivity.MapMode.SUBWAY_TROUBLE;
                this.startActivityForResult(IntentFactory.getInstance().createIntent((Context) this, StationSearchActivity.class), 5);
                break;
            }
            case R.id.faci_status_btn: {
                this.onStatusClick();
                break;
            }
        }
    }

    /**
     * Uses request 1000, the value of voiceRequestCode, so onActivityResult sends the recognised
     * text on to the voice result screen.
     */
    public void onVoiceTroubleSearch(final View v) {
        this.speechHelper.startVoiceRecognition(this, "검색 역명을 말해주세요.", 1000);
    }

    /**
     * Fetches favorites and facilities with request 14130 and rebuilds every section from scratch,
     * discarding any filter in place. The progress dialog is shown here and dismissed by both
     * callbacks.
     */
    public final void loadFavorites() {
        this.loadingDialog.showProgress("데이터 조회중..", true);
        this.clearCaches();

        final String userPhone = PrefUtils.getString(this, "APP_ENV", "USER_PHONE_NUM");

        final Hashtable params = new Hashtable();
        params.put("userPhone", userPhone);

        final SubwayApi api = new SubwayApi();
        api.setListener((SubwayApi.ResultListener) new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(final int code, final int subCode, final Object result) {
                SubwayTroubleInfoHandicapActivity.this.loadingDialog.dismiss();
                try {
                    final JSONObject jObject = (JSONObject) result;
                    // Fresh lists replace the previous ones, so the adapter's old references stay
                    // unchanged until setData below.
                    groups = new ArrayList<>();
                    currentGroup = new ArrayList<>();
                    sectionTitles = new ArrayList<>();
                    // The favorites section is added only when the list is present and non-empty;
                    // its rows carry the favorites type marker, which the filters and the toggle
                    // handler skip or detect.
                    if (!jObject.isNull("bookMarkVOList")) {
                        final JSONArray jArray = (JSONArray) jObject.get("bookMarkVOList");
                        if (jArray.length() != 0) {
                            sectionTitles.add("즐겨찾기");
                            for (int i = 0; i < ((JSONArray) jArray).length(); ++i) {
                                JSONObject jsonObj = jArray.getJSONObject(i);
                                final String line = jsonObj.getString("line");
                                final String stationNm = StationUtils.addStationSuffix(jsonObj.getString("stationNm"));
                                final String facilityNm = jsonObj.getString("facilityNm");
                                final String section = jsonObj.getString("section");
                                final String location = jsonObj.getString("location");
                                final String errNm = jsonObj.getString("errNm");
                                final String stationCd = jsonObj.getString("stationCd");
                                final String phonenum = jsonObj.getString("phoneNum");

                                final MenuItem2 DetailItem = new MenuItem2();
                                DetailItem.setType("즐겨찾기");
                                DetailItem.setSubtitle(stationNm);
                                DetailItem.setCode(facilityNm);
                                DetailItem.setTime(section);
                                DetailItem.setStartTime(location);
                                DetailItem.setNote(errNm);
                                DetailItem.setValue(phonenum);
                                DetailItem.setLabel(stationCd);
                                DetailItem.setTitle(line);
                                DetailItem.setKind("Y");
                                currentGroup.add(DetailItem);
                            }
                            groups.add(currentGroup);
                            // A new list is started so facility rows never join the favorites
                            // section.
                            currentGroup = new ArrayList<>();
                        }
                    }
                    if (!jObject.isNull("facilityVOList")) {
                        final JSONArray facilityVOList = (JSONArray) jObject.get("facilityVOList");
                        String previousTitle = "";
                        boolean first = true;
                        // Facilities are grouped by consecutive line values: lines [1,1,2,1] give
                        // sections "1","2","1" holding 2, 1 and 1 rows.
                        for (int i = 0; i < facilityVOList.length(); ++i) {
                            final JSONObject obj = (JSONObject) facilityVOList.get(i);
                            final String stationNm = StationUtils.addStationSuffix(obj.getString("stationNm"));
                            final MenuItem2 menuItem = new MenuItem2();
                            menuItem.setType("아이템");
                            menuItem.setTitle(obj.getString("line"));
                            menuItem.setSubtitle(stationNm);
                            menuItem.setCode(obj.getString("facilityNm"));
                            menuItem.setTime(obj.getString("section"));
                            menuItem.setStartTime(obj.getString("location"));
                            menuItem.setNote(obj.getString("errNm"));
                            menuItem.setLabel(obj.getString("stationCd"));
                            menuItem.setValue(obj.getString("phoneNum"));
                            // The first item opens the first facility section without adding an
                            // empty group before it.
                            if (first) {
                                previousTitle = menuItem.getTitle();
                                sectionTitles.add(menuItem.getTitle());
                                first = false;
                            }
                            // Start a new section whenever the line changes
                            if (!menuItem.getTitle().equals(previousTitle)) {
                                groups.add(currentGroup);
                                sectionTitles.add(menuItem.getTitle());
                                currentGroup = new ArrayList<>();
                            }
                            currentGroup.add(menuItem);
                            previousTitle = menuItem.getTitle();
                        }
                        // The last run is added after the loop. If facilityVOList is an empty
                        // array, this adds an empty group with no title.
                        groups.add(currentGroup);
                        adapter.setData(groups, sectionTitles);
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // Closes any alert left from an earlier failed load.
                    alertDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    alertDialog.showAlert("알림", "서버와의 통신이 원활하지 않습니다.\n다시 시도해주세요.", 1);
                }
            }

            @Override
            public void onError(int i, String s) {
                loadingDialog.dismiss();
                alertDialog.showAlert("알림", s, 1);
            }
        });
        api.requestApi(0, 14130, params);
    }

    /**
     * Called at the start of every load.
     */
    public final void clearCaches() {
        firstCache.clear();
        secondCache.clear();
    }
}
