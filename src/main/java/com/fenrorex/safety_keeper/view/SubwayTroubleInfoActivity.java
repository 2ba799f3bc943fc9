/*
 * Fetches subway facility fault records from a server and shows them in a pinned-section list,
 * with one section per line, a line filter dialog and a station search. initScreen builds the
 * views and sends the request, and the success callback fills sectionGroups (all groups),
 * facilityGroups (the groups now in use) and headers in parallel, where headers[k] titles group k.
 * The filter dialog, the station search result and the reset button each rebuild what the adapter
 * shows from these lists. The adapter calls back onCall and onSelect for a tapped row.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.TrainListAdapter2;

import app.model.SubwayStation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrorex.safety_keeper.MainActivity;
import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import app.helper.StationUtils;
import app.helper.PrefUtils;
import app.helper.AppUtils;
import app.base.BaseActivity;
import app.download.SubwayApi;
import app.transit.MessageDialog;
import app.transit.LoadingDialog;
import app.transit.AppState;
import app.model.CategoryInfo;
import app.model.MenuItem2;
import app.favorites.SubwayDao;
import app.location2.IntentFactory;
import app.dialog.ListDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubwayTroubleInfoActivity extends BaseActivity implements
        TrainListAdapter2.SectionListener, View.OnClickListener {

    private final String className = this.getClass().getSimpleName();
    private RelativeLayout searchLayout;
    private FrameLayout filterLayout;
    private TextView stationNameText;
    private Button resetButton;
    private PinnedSectionListView listView;
    private TextView emptyText;

    private TrainListAdapter2 adapter;
    /**
     * Maps a line code to the label that the filter dialog attaches to each entry.
     */
    private HashMap areaNames;
    /**
     * Maps line codes to line names; being a TreeMap, the filter dialog lists codes in string
     * order, so "10" comes before "2".
     */
    private TreeMap lineNames;

    private MessageDialog dialogs;
    private LoadingDialog progressDialog;

    /**
     * The groups that a station search scans: all of sectionGroups after loading or reset, or a
     * single group after a line filter.
     */
    private ArrayList facilityGroups;
    /**
     * Every group as built at load time; filter and reset restore from it, and it shares its inner
     * lists with facilityGroups.
     */
    private ArrayList sectionGroups;
    /**
     * The group being filled during loading; afterwards it keeps the last group built, and reset
     * reads its size to tell whether any data loaded.
     */
    private ArrayList currentFacilities;
    /**
     * Section titles, one raw line value per group in the same order as sectionGroups, so an index
     * found here also indexes sectionGroups.
     */
    private ArrayList headers;

    public SubwayTroubleInfoActivity() {
        super(R.layout.act_subway_fault_info);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {

        // Only when the caller sets this extra is the stored phone number sent with the request.
        boolean isUserPhone = this.getIntent().getBooleanExtra("isUserPhone",
                false);
        SubwayStation stationMap = new SubwayStation();
        this.areaNames = stationMap.lineColorNames(this, "CA");
        SubwayDao subwayDao = new SubwayDao(this);
        this.lineNames = subwayDao.getLineNamesByCode();
        this.dialogs = new MessageDialog(this);
        this.progressDialog = new LoadingDialog(this);
        // The progress dialog stays up until the request ends; every path of both callbacks
        // dismisses it.
        this.progressDialog.showProgress("정보 조회중..", true);

        this.adapter = new TrainListAdapter2(this,
                android.R.layout.simple_list_item_1, this);

        this.facilityGroups = new ArrayList();
        this.sectionGroups = new ArrayList();
        this.currentFacilities = new ArrayList();

        this.searchLayout = (RelativeLayout) this.findViewById(R.id.rlt_right);
        this.searchLayout.setOnClickListener(this);

        this.resetButton = (Button) this.findViewById(R.id.btn_reset);
        // 8 is View.GONE: the reset button stays hidden until a station search narrows the list.
        this.resetButton.setVisibility(8);
        this.resetButton.setOnClickListener(this);

        this.emptyText = (TextView) this.findViewById(R.id.txv_no_data);
        this.stationNameText = (TextView) this.findViewById(R.id.txv_for_name);
        this.filterLayout = (FrameLayout) this.findViewById(R.id.flt_left);
        this.filterLayout.setOnClickListener(this);
        this.listView = (PinnedSectionListView) this
                .findViewById(R.id.lst_custom);
        this.listView.setAdapter(this.adapter);
        String userPhoneNumber = PrefUtils.getString(this,
                "APP_ENV", "USER_PHONE_NUM"); // 사용자번호

        // Hashtable rejects null values, so a missing stored phone number would make this put
        // throw.
        Hashtable params = new Hashtable();
        if (isUserPhone) {
            params.put("userPhone", userPhoneNumber);
        }
        final SubwayApi api = new SubwayApi();
        api.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int callingId, int status, Object object) {
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    // get throws if the key is absent, and the catch below then shows a retry
                    // alert instead of the list.
                    JSONArray jsonArrays = (JSONArray) jsonObject
                            .get("facilityVOList");

                    if ((jsonArrays == null) || (jsonArrays.length() == 0)) {
                        emptyText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        progressDialog.dismiss();
                    } else {
                        // isFirst and oldTitle let the first record open the first group without
                        // closing an empty one.
                        boolean isFirst = false;
                        String oldTitle = "";
                        headers = new ArrayList();

                        // Group facilities by line; a new group starts whenever the line changes
                        for (int i = 0; i < jsonArrays.length(); ++i) {
                            JSONObject faultData = (JSONObject) jsonArrays
                                    .get(i);
                            MenuItem2 curFacility = new MenuItem2();
                            curFacility.setTitle(faultData.getString("line"));
                            curFacility
                                    .setSubtitle(StationUtils
                                            .addStationSuffix(faultData
                                                    .getString("stationNm")));
                            curFacility
                                    .setCode(faultData.getString("facilityNm"));
                            curFacility.setTime(faultData.getString("section"));
                            curFacility.setStartTime(faultData
                                    .getString("location"));
                            curFacility.setNote(faultData.getString("errNm"));
                            // The phone number is stored as the item's value, and onCall later
                            // dials it.
                            curFacility.setValue(faultData
                                    .getString("phoneNum"));

                            if (!isFirst) {
                                oldTitle = curFacility.getTitle();
                                headers.add(curFacility.getTitle());
                                isFirst = true;
                            }

                            // Only consecutive records merge, so lines "1","1","2" give groups
                            // [[a,b],[c]] and headers ["1","2"], while "1","2","1" gives three
                            // groups and lists "1" twice in headers.
                            if (!curFacility.getTitle().equals(oldTitle)) {
                                facilityGroups.add(currentFacilities);
                                sectionGroups.add(currentFacilities);
                                headers.add(curFacility.getTitle());
                                currentFacilities = new ArrayList();
                            }
                            currentFacilities.add(curFacility);
                            oldTitle = curFacility.getTitle();
                        }

                        // The last group is never closed inside the loop, so it is added here.
                        facilityGroups.add(currentFacilities);
                        sectionGroups.add(currentFacilities);
                        // facilityGroups is handed straight to the adapter, which then shows the
                        // same groups that sectionGroups holds.
                        adapter.setData(facilityGroups, headers);
                        emptyText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    progressDialog.dismiss();
                } catch (Exception error) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    String alertMessage = "서버와의 통신이 원활하지 않습니다.\n다시 시도해주세요.";
                    dialogs.showAlert("알림", alertMessage, 1);
                }
            }

            @Override
            public void onError(int callingId, String errorMessage) {
                progressDialog.dismiss();
                dialogs.showAlert("알림", errorMessage, 1);
            }
        });
        // Request id 0 is passed back as callingId to both callbacks.
        api.requestApi(0, 14120, params);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void onCall(final MenuItem2 item) {
        // The confirmation names the station subtitle, and the call starts only after the user
        // confirms.
        String alertMessage = item.getSubtitle() + "역 으로 \n연결하시겠습니까?";
        this.dialogs.showActionDialog("전화걸기", alertMessage, "");
        // The listener is set after the dialog is shown and reads item through the final
        // parameter, so each tap's listener dials that row's number.
        this.dialogs.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(DialogInterface dialog, int resultCode,
                    int actionCode, Object object) {
                // Any other result code, such as a dismissal, does nothing.
                if (resultCode == 10001) {
                    Intent intent = (new AppUtils(getApplicationContext()))
                            .createCallIntent(item.getValue());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onSelect(MenuItem2 facility) {
        // Shows the fault name and the section text stored when the record was parsed.
        String alertMessage = "상태 : " + facility.getNote() + "\n\n운행구간 : "
                + facility.getTime();
        this.dialogs.showAlert("상세보기", alertMessage, -1);
    }

    @Override
    public void onActivityResult(int requestCode, int actionCode,
            Intent intent) {
        // A null intent returns before the superclass sees the result.
        if (intent == null) {
            return;
        }

        super.onActivityResult(requestCode, actionCode, intent);
        // The second parameter is the activity result code, so this branch runs when the search
        // screen returns result 5, whatever the request code.
        if (actionCode == 5) {
            String stationName = intent.getStringExtra("stationName");
            // The area code is read but not used.
            intent.getStringExtra("areaCd");
            this.stationNameText.setText(stationName);
            this.resetButton.setVisibility(0);

            String oldTitle = "1";
            ArrayList curCategordies = new ArrayList();
            // This local list shadows the field of the same name, so the field keeps its load-time
            // contents.
            ArrayList currentFacilities = new ArrayList();
            ArrayList currentHeaders = new ArrayList();

            int i;
            for (i = 0; i < this.facilityGroups.size(); ++i) {
                ArrayList facilities = (ArrayList) this.facilityGroups.get(i);

                for (int j = 0; j < facilities.size(); ++j) {
                    MenuItem2 oldFacility = (MenuItem2) facilities
                            .get(j);
                    // Exact string match against subtitles, which were stored with
                    // StationUtils.addStationSuffix applied, so the returned name must have the
                    // same form.
                    if (oldFacility.getSubtitle().equals(stationName)) {
                        curCategordies.add(oldFacility);
                        // oldTitle ends as the line of the last match, so a station found on lines
                        // "2" and "4" shows both rows in one section headed "4"; its initial "1"
                        // never reaches a header because this branch runs for any match.
                        oldTitle = oldFacility.getTitle();
                    }
                }
            }

            // With no match the full list is shown again, though facilityGroups may still hold
            // only a filtered line.
            if (curCategordies.size() == 0) {
                i = -1;
                String alertMessage = "승강기 가동현황 서비스 미제공 역입니다.\n해당 역으로 연락해 주세요.";
                this.dialogs.showAlert("알림", alertMessage, i);
                this.listView.setVisibility(0);
                this.adapter.setData(this.facilityGroups, this.headers);
            } else {
                this.stationNameText.setText(stationName);
                this.resetButton.setVisibility(0);
                this.emptyText.setVisibility(8);
                this.listView.setVisibility(0);
                currentHeaders.add(oldTitle);
                // All matches go into a single group so they line up with the single header.
                currentFacilities.add(curCategordies);
                this.adapter.setData(currentFacilities, currentHeaders);
            }
            
            // Restores the mode that was switched to SUBWAY_TROUBLE before the search screen
            // opened.
            AppState.transportMode = MainActivity.MapMode.SUBWAY;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        case R.id.btn_reset:
            this.stationNameText.setText("역명을 검색하세요.");
            this.resetButton.setVisibility(8);
            // After this the two fields point to one list object, which drops any line filter for
            // later searches.
            this.facilityGroups = this.sectionGroups;
            this.adapter.setSelectedPosition(-1);
            this.adapter.setData(this.facilityGroups, this.headers);
            // currentFacilities is empty only when no data was loaded, so the empty text then
            // replaces the list.
            if (this.currentFacilities.size() == 0) {
                this.emptyText.setVisibility(0);
                this.listView.setVisibility(8);
            } else {
                this.emptyText.setVisibility(8);
                this.listView.setVisibility(0);
            }
            break;

        case R.id.flt_left:
            final ArrayList items = new ArrayList();
            CategoryInfo headItem = new CategoryInfo();
            // Position 0 of the dialog is this "all" entry, which the listener treats as a reset
            // of the filter.
            headItem.kind = "전체";
            items.add(headItem);
            Iterator iterator = this.lineNames.keySet().iterator();

            // Only numeric line codes are offered as filter entries
            while (iterator.hasNext()) {
                String categoryCode = (String) iterator.next();
                try {
                    Integer.parseInt(categoryCode);
                } catch (NumberFormatException error) {
                    continue;
                }
                String categoryName = (String) this.lineNames.get(categoryCode);
                CategoryInfo category = new CategoryInfo();
                category.kind = categoryName;
                category.code = categoryCode;
                // The label comes from areaNames and is null when the code has no entry there.
                category.label = ((String) this.areaNames.get(categoryCode));
                items.add(category);
            }

            ListDialogFragment.OnItemSelectedListener listener = new ListDialogFragment.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {

                    CategoryInfo category = (CategoryInfo) items.get(position);

                    if (position == 0) {
                        adapter.setSelectedPosition(-1);
                        facilityGroups = sectionGroups;
                        adapter.setData(sectionGroups, headers);
                    } else {
                        try {
                            // Filter names carry the line suffix while headers hold raw line
                            // values, so "2호선" is looked up as "2"; where headers lists a line
                            // twice, indexOf takes the first group only.
                            int listIndex = headers.indexOf(category.kind
                                    .replace("호선", ""));
                            if (listIndex == -1) {
                                // The second argument 0 is Toast.LENGTH_SHORT.
                                Toast.makeText(getApplicationContext(),
                                        "정보가 없습니다.", 0).show();
                            } else {
                                // After this, a station search reads only this filtered line,
                                // because it reads facilityGroups, until reset or 'all' is chosen.
                                facilityGroups = new ArrayList();
                                facilityGroups
                                        .add((ArrayList) sectionGroups.get(listIndex));
                                // This local list shadows the field, so the field headers stays
                                // complete and reset and "all" can restore every section.
                                ArrayList headers = new ArrayList();
                                headers.add(category.kind);
                                adapter.setData(facilityGroups, headers);
                                // The dialog position is stored, not the group index, so the
                                // adapter can mark the chosen filter entry.
                                adapter.setSelectedPosition(position);
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                }
            };
            ListDialogFragment dialog = new ListDialogFragment();
            dialog.setItems(items, listener);
            dialog.show(this.getSupportFragmentManager(), dialog.getTag());
            break;

        case R.id.rlt_right:
            // The mode is set before launching so the shared search screen knows it serves this
            // screen; onActivityResult sets it back.
            AppState.transportMode = MainActivity.MapMode.SUBWAY_TROUBLE;
            Intent intent = IntentFactory.getInstance().createIntent(
                    (Context) this, StationSearchActivity.class);
            // Request code 5 is sent, but onActivityResult checks the result code for 5.
            startActivityForResult(intent, 5);
        }
    }

}
