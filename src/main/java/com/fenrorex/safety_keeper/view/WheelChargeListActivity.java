/*
 * Lists station amenities of one category, grouped under line headers in a pinned-section list.
 * The category code comes from the shortcut intent's query or the "state" extra; it sets the title
 * and drives loadItems. Category "10" is read synchronously from the local database, and any other
 * category is fetched from the amenity API behind a progress dialog. The header click lets the
 * user pick a line, stores it in selectedLineCode and reloads. Both load paths build headers and
 * groupedItems side by side, one header per group, and pass them to the adapter with the category
 * as the mode.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.GroupedRouteAdapter;
import app.base.BaseActivity;
import app.dialog.ListDialogFragment;
import app.download.SubwayApi;
import app.favorites.SubwayDao;
import app.helper.AppUtils;
import app.helper.LineService;
import app.helper.StationUtils;
import app.model.CategoryInfo;
import app.model.GuideInfo;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WheelChargeListActivity extends BaseActivity implements AdapterView.OnItemClickListener, GroupedRouteAdapter.RouteListener {
    public final String logTag = this.getClass().getSimpleName();
    public MessageDialog alertDialog = null;
    public LoadingDialog loadingDialog = null;
    public SubwayDao stationRepository = null;

    /**
     * Line codes of the sections, parallel to groupedItems: headers.get(i) labels
     * groupedItems.get(i).
     */
    public ArrayList headers;
    /**
     * The group being filled while rows are read; it is pushed into groupedItems when the line
     * changes and once more after the last row.
     */
    public ArrayList currentGroup;

    public GroupedRouteAdapter listAdapter = null;
    public PinnedSectionListView listView;
    public ArrayList groupedItems = null;

    /**
     * "0" loads every line; any other value is a line code that restricts the list to that line.
     */
    public String selectedLineCode = "0"; // 선택된 호선
    public String stateCode = "";         // 선택 구분

    public WheelChargeListActivity() {
        super(R.layout.activity_route_list);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {

        // 객체 생성
        alertDialog = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);
        stationRepository = new SubwayDao(this);

        // 어댑터 생성
        listAdapter = new GroupedRouteAdapter(this, android.R.layout.simple_list_item_1, this);

        // 목록 뷰 준비
        listView = (PinnedSectionListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(listAdapter);

        // 바로가기 여부에 따른 구분 값 읽기
        if ("com.fenrorex.safety_keeper.SHORT_CUT".equals(getIntent().getAction())) {
            // The shortcut's URI query is split on "=" and the second piece becomes the category,
            // e.g. a query of state=6 gives "6"; a query with no "=" throws
            // ArrayIndexOutOfBoundsException.
            this.stateCode = getIntent().getData().getQuery().split("=")[1];
        } else {
            this.stateCode = getIntent().getStringExtra("state");
        }

        // Codes not listed here leave the title unchanged but still load.
        if (stateCode.equals("6")) {
            super.setTitleText("전동휠체어 급속충전기");
        } else if (stateCode.equals("7")) {
            super.setTitleText("수어영상전화기");
        } else if (stateCode.equals("9")) {
            super.setTitleText("전동휠체어 안전승하차");
        } else if (stateCode.equals("4")) {
            super.setTitleText("환승주차장");
        } else if (stateCode.equals("10")) {
            super.setTitleText("자전거 경사로");
        } else if (stateCode.equals("8")) {
            super.setTitleText("게이트 내 화장실");
        } else if (stateCode.equals("1")) {
            super.setTitleText("수유실");
        } else if (stateCode.equals("2")) {
            super.setTitleText("무인 민원발급기");
        }

        // 정보 목록 읽기
        loadItems("CA", stateCode);
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onHeaderClick() {
        ArrayList categories;
        LineService lineService = new LineService(this);
        CategoryInfo type = new CategoryInfo();
        type.kind = "전체";

        // Category "10" takes its line list from getLineListForCode for area "CA" and the others
        // from getCaLineList; both get the CategoryInfo whose kind is set above.
        if (stateCode.equals("10")) {
            categories = lineService.getLineListForCode(type, "CA");
        } else {
            categories = lineService.getCaLineList(type);
        }

        // 노선 선택 다이얼로그 생성
        final ListDialogFragment fragment = new ListDialogFragment();
        fragment.setItems(categories, new ListDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                CategoryInfo category = (CategoryInfo) categories.get(position);

                // Position 0 is always treated as the all-lines entry, whatever code that entry
                // carries.
                if (position == 0) {
                    selectedLineCode = "0";
                } else {
                    selectedLineCode = category.code;
                }

                // Reloading rebuilds headers and groups from scratch under the new line filter.
                loadItems("CA", stateCode);
            }
        });
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    @Override
    public void onCallClick(final String phoneNumber, String name) {
        // Asks for confirmation first; only a result whose which value is 10001 builds and starts
        // the call intent, and any other result does nothing.
        alertDialog.showActionDialog("알림", StationUtils.stripSeoulSuffix(name) + "역 으로 \n연결하시겠습니까?", "");
        alertDialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(DialogInterface dialog, int which, int code, Object data) {
                if (which == 10001) {
                    startActivity(new AppUtils(getApplicationContext()).createCallIntent(phoneNumber));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only rows of view type 0 react; their view tag holds the text shown in the alert, and a
        // null or empty tag shows nothing.
        int itemType = parent.getAdapter().getItemViewType(position);

        if (itemType == 0) {
            String tag = (String) view.getTag();

            if (tag != null && !tag.equals("")) {
                alertDialog.showAlert("위치정보", tag, -1);
            }
        }
    }

    /**
     * 목록 항목 읽기
     */
    public final void loadItems(String area, String state) {
        // 목록 항목 모두 지우기
        headers = new ArrayList();
        // Fresh lists are made on every load, so the lists passed to the adapter by an earlier
        // load are not touched while this one is built.
        groupedItems = new ArrayList();
        currentGroup = new ArrayList();

        if (state.equals("10")) {

            //-------------------------------------------
            // 로컬 데이터베이스에서 가져옴
            //------------------------------------------

            // 데이터베이스에서 읽음
            LinkedList items;
            // "0" reads all rows; any other code reads only that line's rows.
            if (selectedLineCode.equals("0")) {
                items = stationRepository.getBikePullways();
            } else {
                items = stationRepository.getBikePullwaysByLine(selectedLineCode);
            }

            GuideInfo item;
            LinkedHashMap props;
            String curLine = "";
            boolean headerAdded = false;

            for (int index = 0; index < items.size(); index++) {
                // 데이터 Map에서 추출 및 대입
                props = (LinkedHashMap) items.get(index);
                String stationCd = (String) props.get("station_cd");
                String stationName = (String) props.get("station_name");
                String exitNo = (String) props.get("exit_no");
                String waiting = (String) props.get("waiting_room");
                String platform = (String) props.get("platform");
                String bicycleBox = (String) props.get("bicycle_box");

                String lineNum = (String) props.get("line_num");
                String phoneNum = (String) props.get("phone_num");

                item = new GuideInfo();

                // GuideInfo fields serve as generic slots here: the line number goes into phone,
                // the station code into fax, the suffixed name into email and the phone number
                // into address; getPhone is then the grouping key below.
                item.setPhone(lineNum);
                item.setFax(stationCd);
                item.setEmail(StationUtils.addStationSuffix(stationName));
                item.setNote(exitNo);
                item.setMemo(waiting);
                item.setZone(platform);
                item.setDistrict(bicycleBox);
                item.setAddress(phoneNum);

                // 헤더 추가 여부 검사
                if (!headerAdded) {
                    // The first row opens the first header without closing a group, so no empty
                    // group is pushed before it.
                    curLine = item.getPhone();
                    headers.add(item.getPhone());
                    headerAdded = true;
                }

                if (!item.getPhone().equals(curLine)) {
                    groupedItems.add(currentGroup);
                    headers.add(item.getPhone());
                    currentGroup = new ArrayList();
                }

                // 항목 추가
                currentGroup.add(item);
                curLine = item.getPhone();
            }

            // The last group is pushed after the loop because no line change follows it.
            groupedItems.add(currentGroup);

            // 읽은 목록을 어댑터에 대입
            listAdapter.setSections(groupedItems, headers);

            // 목록 타입 설정
            listAdapter.setMode(state);
        } else {
            //-------------------------------------------
            // API로 항목 가져옴
            //------------------------------------------

            // 프로그래스를 활성화함
            loadingDialog.showProgress("불러오는중...", true);

            // API 객체 생성
            SubwayApi api = new SubwayApi();

            // 리스너 대입
            api.setListener(new SubwayApi.ResultListener() {

                @Override
                public void onSuccess(int type, int code, Object result) {
                    try {
                        // JSON 파싱
                        JSONObject resultMap = (JSONObject) result;

                        // 리스트 추출
                        JSONArray itemList = (JSONArray) resultMap.get("amenityVOList");
                        JSONObject item;

                        // 각 항목을 읽어가면서 GuideInfo 형태로 대입
                        String isAme, lineNumCd, stationCd, stationNm, phoneNum, k1, k2, k3;
                        GuideInfo info;

                        String curLine = "";
                        boolean headerAdded = false;

                        for (int index = 0; index < itemList.length(); index++) {
                            // 데이터 Map에서 추출 및 대입
                            item = (JSONObject) itemList.get(index);

                            // Items whose isAme is "N" are skipped; getString throws JSONException
                            // for a missing key, which the catch below turns into an alert.
                            isAme = item.getString("isAme");

                            if (!isAme.equals("N")) {
                                lineNumCd = item.getString("lineNumCd");
                                stationCd = item.getString("stationCd");
                                stationNm = item.getString("stationNm");
                                phoneNum = item.getString("phoneNum");
                                // The three description fields are optional: isNull turns a
                                // missing or null value into an empty string instead of throwing.
                                k1 = (item.isNull("wheelchairChargerDesc")) ? "" : item.getString("wheelchairChargerDesc");
                                k2 = (item.isNull("videoPhoneDesc")) ? "" : item.getString("videoPhoneDesc");
                                k3 = (item.isNull("safePlatformDesc")) ? "" : item.getString("safePlatformDesc");

                                info = new GuideInfo();
                                info.setName(isAme);
                                info.setPhone(lineNumCd);
                                info.setFax(stationCd);
                                info.setEmail(StationUtils.addStationSuffix(stationNm));
                                info.setAddress(phoneNum);
                                info.setWebsite(k1);
                                info.setRegion(k2);
                                info.setKind("");
                                info.setCode(k3);

                                // With all lines selected, items are grouped by consecutive line
                                // code as in the database path; with one line selected, only
                                // matching items go into a single group.
                                if (selectedLineCode.equals("0")) {
                                    // 헤더 추가 여부 검사
                                    if (!headerAdded) {
                                        curLine = info.getPhone();
                                        headers.add(info.getPhone());
                                        headerAdded = true;
                                    }

                                    // 호선이 바뀌면 새 그룹을 시작함
                                    if (!info.getPhone().equals(curLine)) {
                                        groupedItems.add(currentGroup);
                                        headers.add(info.getPhone());
                                        currentGroup = new ArrayList();
                                    }

                                    // 목록에 항목 추가
                                    currentGroup.add(info);
                                    curLine = info.getPhone();
                                } else {
                                    // 선택된 호선일 경우에만 추가함
                                    if (selectedLineCode.equals(lineNumCd)) {
                                        currentGroup.add(info);
                                        // The header is added on the first match only, so the
                                        // single group gets exactly one label.
                                        if (headers.isEmpty()) {
                                            headers.add(lineNumCd);
                                        }
                                    }
                                }
                            }
                        }

                        // An empty group means nothing matched, so the adapter is not updated and
                        // only a toast is shown.
                        if (currentGroup.size() > 0) {
                            groupedItems.add(currentGroup);

                            // 읽은 목록을 어댑터에 대입
                            listAdapter.setSections(groupedItems, headers);

                            // 목록 타입 설정
                            listAdapter.setMode(state);
                        } else {
                            showToastOnUiThread("해당 호선에 대한 정보가 없습니다.");
                        }

                        // 프로그래스 중지
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();

                        // 프로그래스 중지
                        loadingDialog.dismiss();

                        // 메시지 표시
                        alertDialog.showAlert("알림", e.toString(), 1);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // 프로그래스 중지
                    loadingDialog.dismiss();

                    // 메시지 표시
                    alertDialog.showAlert("알림", message, 1);
                }
            });

            // 지하철 API를 요청함
            Hashtable params = new Hashtable();
            params.put("areaCd", area);
            params.put("amenityCd", state);
            // The request is sent only after the listener is set, so no result can arrive before a
            // handler exists.
            api.requestApi(0, 14100, params);
        }
    }
}
