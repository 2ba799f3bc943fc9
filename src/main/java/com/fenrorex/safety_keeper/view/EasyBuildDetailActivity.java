/*
 * Shows a station's convenience facilities grouped into sections, with one button per line code of
 * the station. initScreen reads the station name and index from the intent, looks the station up,
 * and builds the buttons. It then clicks the preselected button, so the first load runs through
 * the same listener as a user tap. Each tap restyles the buttons and requests facility data from
 * SubwayApi; only the newest response fills `items` and is grouped by buildSections. Tapping a row
 * opens ScaleImageActivity with that record's station value, so `items` must already be loaded.
 */
package com.fenrorex.safety_keeper.view;

import app.model.RouteCandidate;
import app.model.ServiceRecord;
import app.model.SubwayStation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.SectionedTextAdapter;
import app.base.BaseActivity;
import app.download.SubwayApi;
import app.favorites.SubwayDao;
import app.helper.LineButtonFactory;
import app.helper.StationUtils;
import app.location2.IntentFactory;
import app.transit.RouteLabels;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;

public class EasyBuildDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public final String className = this.getClass().getSimpleName();

    public LineButtonFactory viewBuilder;
    public LinearLayout buttonLayout;
    public PinnedSectionListView listView;
    public TextView messageView;
    public SectionedTextAdapter adapter = null;

    public SubwayStation stationInfo;
    public SubwayDao dbHelper;
    /**
     * `groups` holds one list of records per section, parallel to the labels passed alongside it
     * to the adapter; `items` is the raw response list that onItemClick indexes into.
     */
    public ArrayList groups = null;
    public ArrayList items = null;
    public String stationName = "";
    /**
     * Incremented on each button tap and compared in the response callbacks; it is only read and
     * written on the UI thread, so no locking is used.
     */
    private int requestSerial = 0;

    public EasyBuildDetailActivity(){
        super(R.layout.activity_easybuild);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {
        TextView title;

        Intent intent = getIntent();
        stationName = intent.getStringExtra("stationName");
        // Defaults to 0 when the extra is absent, which preselects the first code's button.
        int index = intent.getIntExtra("stationIndex", 0);

        dbHelper = new SubwayDao(this);

        title = (TextView) findViewById(R.id.tv_title);
        title.setText(stationName);


        messageView = (TextView) findViewById(R.id.tv_message);
        messageView.setVisibility(View.GONE);
        listView = (PinnedSectionListView) findViewById(R.id.lv_search_result);
        listView.setOnItemClickListener(this);


        // The intent's index overrides the looked-up station's index, and that index decides which
        // button starts selected and is clicked below.
        stationInfo = StationUtils.findStation(StationUtils.getLinesForRegion(RouteLabels.fallbackCode),0, stationName);
        stationInfo.setIndex(index);
        buttonLayout = (LinearLayout) findViewById(R.id.layout_linebutton_container);

        // 버튼 생성.
        viewBuilder = new LineButtonFactory(this);
        // Remembers the preselected button so it can be clicked only after every button has been
        // added and given a listener.
        View clickedView = null;
        final ArrayList<Button> buttons = new ArrayList<>();
        try {
            for(int i = 0; i < stationInfo.getCodes().length; i++) {
                final String code = stationInfo.getCodes()[i];
                // 현재 선택한 버튼
                View btn;
                if(i == stationInfo.getIndex()) {
                    btn = viewBuilder.bindStationButton(stationInfo.getName(), new Button(getApplicationContext()),
                            code, 0.9f, true, true);
                    clickedView = btn;
                } else {
                    btn = viewBuilder.bindStationButton(stationInfo.getName(), new Button(getApplicationContext()),
                            code, 0.9f, false, true);
                }
                // Ids run 0..n-1 in code order, so the listener can use v.getId() as a position
                // into both the codes array and the `buttons` list.
                btn.setId(i);
                btn.setClickable(true);
                buttons.add((Button) btn);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The existing Button objects are rebound rather than recreated, and
                            // all of them are removed and re-added in order so only the tapped one
                            // gets the selected style; e.g. with three codes and a tap on id 2,
                            // buttons 0 and 1 are rebound unselected and 2 selected.
                            int index = v.getId();
                            stationInfo.setIndex(index);
                            buttonLayout.removeAllViews();
                            for(int i = 0; i < buttons.size(); i++) {
                                Button oldBtn = buttons.get(i);
                                String code = stationInfo.getCodes()[i];
                                Button btn;

                                if(i == index) {
                                    btn = viewBuilder.bindStationButton(stationInfo.getName(),
                                            oldBtn, code, 0.9f, true, true);
                                } else {
                                    btn = viewBuilder.bindStationButton(stationInfo.getName(),
                                            oldBtn, code, 0.9f, false, true);
                                }

                                buttonLayout.addView(btn);
                            }

                            // API 호출 및 화면 뿌려주기
                            SubwayApi api = new SubwayApi();
                            // Each tap captures its own serial; e.g. tap A gets 1 and tap B gets
                            // 2, so if A's response lands after B's, 1 != 2 and it is dropped
                            // instead of overwriting B's list.
                            final int serial = ++requestSerial;
                            // Each tap starts a new request. Results are applied on the UI thread
                            // because the callback may arrive on another thread, and only the
                            // latest tap's response is applied.
                            api.requestConvenienceFacilities(stationInfo, new SubwayApi.StationListener() {
                                @Override
                                public void onSuccess(String message, final ArrayList altObjList) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(serial != requestSerial) {
                                                return;
                                            }
                                            // The whole list is replaced, and buildSections
                                            // regroups it from scratch.
                                            items = altObjList;
                                            messageView.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);
                                            buildSections();
                                        }
                                    });
                                }

                                @Override
                                public void onError(final String errorMsg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(serial != requestSerial) {
                                                return;
                                            }
                                            // On failure the message view replaces the list until
                                            // a later successful response hides it again.
                                            messageView.setText(errorMsg);
                                            messageView.setVisibility(View.VISIBLE);
                                            listView.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                buttonLayout.addView(btn);
            }

            if(clickedView != null) {
                // If the intent's index matches no code position, no button is preselected,
                // nothing is clicked and no request is made.
                clickedView.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void loadData() {

    }

    @Override
    public void releaseResources() {
        stationInfo.setIndex(0);
    }

    /**
     * Rebuilds sections from `items`, so it must run only after `items` is set; the onSuccess path
     * sets it just before calling.
     */
    public final void buildSections() {
        // 층별 목록 생성
        groups = new ArrayList();
        // Labels in order of first appearance; the same index in `groups` holds that label's
        // records.
        ArrayList<String> categories = new ArrayList<>();

        // 지상/지하 + 층 수로 섹션 구분
        for(int index = 0; index < items.size(); index++) {
            ServiceRecord target = (ServiceRecord) items.get(index);
            // The label joins one of two fixed strings, chosen by whether the district equals "1",
            // with the count and a fixed suffix.
            String category = (target.getDistrict().equals("1") ? "\uc9c0\uc0c1" : "\uc9c0\ud558") + target.getCount() + "\uce35";

            // A label already seen means its records were collected when it first appeared, so
            // later records with that label are skipped here.
            if(!categories.contains(category)) {
                categories.add(category);

                ArrayList galleryInfo = new ArrayList();
                // Rescans the whole list for every new label, so the cost grows with records ×
                // sections; e.g. records (district "1", count 1), ("2", 2), ("1", 1) give two
                // sections, holding records 0 and 2, and record 1.
                for(int page = 0; page < items.size(); page++) {
                    ServiceRecord data = (ServiceRecord) items.get(page);
                    if(target.getDistrict().equals(data.getDistrict()) && target.getCount() == data.getCount()) {
                        // 지상/지하 구분과 층 수가 동일할 때만.
                        galleryInfo.add(data);
                    }
                }

                groups.add(galleryInfo);
            }
        }

        adapter = new SectionedTextAdapter(this, android.R.layout.simple_list_item_1);
        adapter.setSections(groups, categories);
        // Called from the success runnable it already runs on the UI thread, where runOnUiThread
        // executes immediately; from any other thread it posts the adapter swap to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // 상세 정보로 이동,
        Intent intent = IntentFactory.getInstance().createIntent(this, ScaleImageActivity.class);
        // Each adapter row is a RouteCandidate whose `index` points back into `items`, which is
        // how the row maps to its facility record.
        RouteCandidate profileData = (RouteCandidate) adapter.getItem(position);
        ServiceRecord node = (ServiceRecord) items.get(profileData.index);

        intent.putExtra("url", node.getStation());
        intent.putExtra("stationName", stationName);
        startActivity(intent);
    }
}
