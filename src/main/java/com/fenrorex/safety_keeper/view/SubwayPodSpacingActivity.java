/*
 * Shows, for one subway station, the platform gap level and height-difference level at each
 * boarding position, split across two direction tabs. initScreen reads the intent extras and
 * labels the tabs with neighbour station names from queryNeighborStations, a local database
 * lookup. It then wires the tab, toggle and help listeners and asks PodiumViewModel for data,
 * observing the result. handleResponse stores a valid response in podiumData and calls
 * refreshTable, which every tab or toggle click also calls. refreshTable reads the shared
 * selectedTab and the buttons' selected flags, fills the top-three views from a sorted copy, then
 * re-sorts the list itself and rebuilds the table rows.
 */
package com.fenrorex.safety_keeper.view;

import com.fenrorex.safety_keeper.R;

import app.base.BaseActivity;
import app.history.MetroAdapter;
import app.transit.LoadingDialog;
import compat.ColorCompat;
import androidx.core.content.res.ResourcesCompat;

import app.podium.PodiumResponse;
import app.podium.PodiumViewModel;
import app.podium.SpacingEntry;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import utils.CSLog;

public class SubwayPodSpacingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Simple class name, used as the tag for every CSLog call in this activity.
     */
    public final String logTag = getClass().getSimpleName();
    /**
     * Stays null until handleResponse receives a valid response; while it is null, refreshTable
     * only shows a message.
     */
    public PodiumResponse podiumData; // 응답 데이터 필드
    public Button leftFilterButton, rightFilterButton;
    public TableLayout tableLayout;
    public TextView rank1Text, rank2Text, rank3Text;
    public TextView messageText;
    public View resultContainer; // 조회 결과 컨테이너
    public LoadingDialog loadingDialog;
    public ImageView connectionHelpIcon, spacingHelpIcon;
    /**
     * "1" selects the previous-direction list in refreshTable; any other value selects the
     * next-direction list.
     */
    public String selectedTab = "1";

    /**
     * Hands the layout resource to BaseActivity, which is expected to inflate it before initScreen
     * runs its findViewById calls.
     */
    public SubwayPodSpacingActivity() {
        super(R.layout.activity_subway_pod_spacing);
    }

    /**
     * Runs the screen setup in order: read extras, label tabs, bind views and listeners, then
     * start the data load last so the views it touches already exist.
     */
    @Override
    public void initScreen(Bundle savedInstanceState) {
        String stationName = getIntent().getStringExtra("stationName");
        String stationCode = getIntent().getStringExtra("stationCode");
        // stationCode가 3자리면 앞에 "0" 붙이기
        if (stationCode != null && stationCode.length() == 3) {
            // Only a code of exactly three characters is padded, e.g. "150" becomes "0150";
            // queryNeighborStations strips the zeros again for its own lookup.
            stationCode = "0" + stationCode;
        }
        boolean isActivity = getIntent().getBooleanExtra("isActivity", false);
        String stationLine = getIntent().getStringExtra("stationLine");

        CSLog.d(logTag, "stationLine: " + stationLine);
        CSLog.d(logTag, "stationName: " + stationName);
        CSLog.d(logTag, "stationCode: " + stationCode);
        CSLog.d(logTag, "isActivity: " + isActivity);

        // Either name is "" when the database finds nothing or the query throws, which the checks
        // below turn into "해당역 없음".
        StationNeighbors neighbors = queryNeighborStations(stationLine, stationCode);
        String prevStation;
        String nextStation;
        // "서울역" already ends in 역, so it is special-cased to avoid "서울역역 방향"; an empty name yields
        // exactly "역 방향", caught on the next check.
        if (neighbors.getPrevStation().equals("서울역")) {
            prevStation = "서울역 방향";
        } else {
            prevStation = neighbors.getPrevStation() + "역 방향";
        }
        if ("역 방향".equals(prevStation)) {
            prevStation = "해당역 없음";
        }
        // Builds the same "서울역 방향" label as the previous-side branch, through concatenation.
        if (neighbors.getNextStation().equals("서울역")) {
            nextStation = "서울" + "역 방향";
        } else {
            nextStation = neighbors.getNextStation() + "역 방향";
        }
        if ("역 방향".equals(nextStation)) {
            nextStation = "해당역 없음";
        }
        // 주요 뷰 초기화
        rank1Text = findViewById(R.id.rank1);
        rank2Text = findViewById(R.id.rank2);
        rank3Text = findViewById(R.id.rank3);
        // A single space keeps the rank views holding text until showTopThree fills them.
        rank1Text.setText(" ");
        rank2Text.setText(" ");
        rank3Text.setText(" ");

        // 메시지 텍스트와 조회 결과 컨테이너 참조 획득
        messageText = findViewById(R.id.message_text);
        // Both stay hidden until refreshTable or handleResponse decides whether a message or the
        // results should show.
        messageText.setVisibility(View.GONE);
        resultContainer = findViewById(R.id.result_container);
        resultContainer.setVisibility(View.GONE);

        Button tab1 = findViewById(R.id.tab1);
        tab1.setText(prevStation);
        Button tab2 = findViewById(R.id.tab2);
        tab2.setText(nextStation);

        // Each tab sets the shared selectedTab, restyles both tabs, and rebuilds the table; before
        // data arrives, refreshTable only shows its no-data message.
        tab1.setOnClickListener(v -> {
            selectedTab = "1";
            updateTabButtons();
            refreshTable();
        });
        tab2.setOnClickListener(v -> {
            selectedTab = "2";
            updateTabButtons();
            refreshTable();
        });

        // Applies the initial styling for tab "1", the default value of selectedTab.
        updateTabButtons(); // 초기 선택 UI 상태 설정

        // 열차 라인명을 stationLine 코드에 따라 변환
        String stationLine2 = getLineName(stationLine);
        // Rename for the title only, so "서울" + "역 " reads "서울역 ..." rather than doubling 역; e.g.
        // "시청" with line "1" gives "시청역 1호선".
        if ("서울역".equals(stationName)) {
            stationName = "서울";
        }
        setTitleText(stationName + "역 " + stationLine2);
        loadingDialog = new LoadingDialog(this);
        // This dialog is dismissed at the start of handleResponse, whatever the response turns out
        // to be.
        loadingDialog.showProgress("정보 조회중..", true);

        tableLayout = findViewById(R.id.tablePodiumList);
        // Fails at once if the layout lacks the table, since refreshTable and showPodiumRows
        // dereference it.
        if (tableLayout == null) {
            throw new RuntimeException("TableLayout (id: tablePodiumList)를 찾을 수 없습니다.");
        }

        leftFilterButton = findViewById(R.id.btnConnectionNarrow);
        rightFilterButton = findViewById(R.id.btnSpacingNarrow);
        // One listener serves both toggles; it flips only the clicked button's selected flag, so
        // the two toggles are independent and both can be on at once.
        View.OnClickListener toggleListener = v -> {
            Button btn = (Button) v;
            // The selected flag is the toggle's only state, read later by updateToggleButtons and
            // refreshTable.
            btn.setSelected(!btn.isSelected());
            updateToggleButtons();
            refreshTable();
        };
        leftFilterButton.setOnClickListener(toggleListener);
        rightFilterButton.setOnClickListener(toggleListener);

        // 도움(?) 아이콘 클릭 리스너 설정
        connectionHelpIcon = findViewById(R.id.btnConnectionHelp);
        connectionHelpIcon.setOnClickListener(this::onConnectionHelpClick);
        spacingHelpIcon = findViewById(R.id.btnSpacingHelp);
        spacingHelpIcon.setOnClickListener(this::onSpacingHelpClick);

        // Must come after both filter buttons are assigned, because updateToggleButtons
        // dereferences them.
        updateToggleButtons();

        // 데이터를 받아 테이블 업데이트
        PodiumViewModel viewModel = new ViewModelProvider(this).get(PodiumViewModel.class);
        // The observer is bound to this activity's lifecycle, and every emitted value goes through
        // handleResponse.
        viewModel.getPodiumData().observe(this, response -> handleResponse(response));
        // Passes the padded station code and the fixed second argument unchanged.
        viewModel.loadPodiumData(stationCode, "01");
    }

    /**
     * Maps a line code to its display name for the title; any unlisted code returns ".", and a
     * null code throws NullPointerException as a switch on a null String does.
     */
    public final String getLineName(String stationLine) {
        switch (stationLine) {
            case "1":
                return "1호선";
            case "2":
                return "2호선";
            case "3":
                return "3호선";
            case "4":
                return "4호선";
            case "5":
                return "5호선";
            case "6":
                return "6호선";
            case "7":
                return "7호선";
            case "8":
                return "8호선";
            case "9":
                return "9호선";
            case "E":
                return "에버라인";
            case "K":
                return "경의중앙선";
            case "I":
                return "인천1호선";
            case "I2":
                return "인천2호선";
            case "KK":
                return "경강선";
            case "SU":
                return "수인분당선";
            case "A":
                return "공항철도";
            case "SL":
                return "서해선";
            case "GG":
                return "김포골드라인";
            case "SR":
                return "신림선";
            case "S":
                return "신분당선";
            case "UI":
                return "우이신설선";
            case "U":
                return "의정부경전철";
            case "G":
                return "경춘선";
            case "XA":
                return "GTX-A(북)";
            case "XA2":
                return "GTX-A(남)";
            default:
                return ".";
        }
    }

    /**
     * The tabs, toggles and help icons all receive their own lambdas or method references in
     * initScreen rather than this method.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void loadData() {
    }

    /**
     * 데이터 수신 콜백 – 결과 데이터를 테이블에 표시
     */
    public final void handleResponse(PodiumResponse response) {
        // Dismissing first closes the loading dialog on every path, including a null response.
        loadingDialog.dismiss();
        if (response != null) {
            // An invalid response leaves podiumData at its earlier value, which is null if no
            // valid response arrived yet.
            if (response.isValid()) {
                messageText.setVisibility(View.GONE);
                // 성공 데이터: 응답 데이터를 필드에 저장 후 테이블을 갱신합니다.
                this.podiumData = response;
                refreshTable();
            } else {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("유효하지 않은 데이터입니다.");
            }
        } else {
            // 데이터 조회 실패 시
            messageText.setVisibility(View.VISIBLE);
            messageText.setText("데이터를 가져오는데 실패했습니다.");
        }
    }

    /**
     * 메시지를 표시하고 테이블을 숨깁니다.
     */
    public final void showMessage(String message) {
        // Hides only the table; refreshTable controls resultContainer separately.
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
        tableLayout.setVisibility(View.GONE);
    }

    /**
     * 선택된 탭과 토글 상태에 따라 응답 데이터를 이용해 테이블을 업데이트합니다.
     */
    public final void refreshTable() {
        // Reached when a tab or toggle is clicked before the first valid response has been stored.
        if (podiumData == null) {
            showMessage("데이터를 불러올 수 없습니다.");
            return;
        }
        // 선택 탭(데이터 선택)
        List<SpacingEntry> dataList;
        // The tab choice decides which of the two direction lists is shown.
        if ("1".equals(selectedTab)) {
            // 왼쪽 탭: 첫번째 세트 데이터
            dataList = podiumData.getPrevDirectionList();
        } else {
            // 오른쪽 탭: 두번째 세트 데이터
            dataList = podiumData.getNextDirectionList();
        }

        // An empty direction hides the whole results area, and showMessage also hides the table.
        if (dataList == null || dataList.isEmpty()) {
            resultContainer.setVisibility(View.GONE);
            showMessage("정보를 제공하지 않는 역입니다.");
            return;
        } else {
            resultContainer.setVisibility(View.VISIBLE);
        }
        // 탑 3를 추출하기 위해 기본 비교자로 정렬한 복사본 생성
        List<SpacingEntry> sortedList = new ArrayList<>(dataList);
        Collections.sort(sortedList, getSortComparator());
        showTopThree(sortedList);


        // Flags are read at refresh time, so each click sorts with the current toggle state.
        boolean leftEnabled = leftFilterButton.isSelected();
        boolean rightEnabled = rightFilterButton.isSelected();

        // 토글 상태에 따라 정렬
        Collections.sort(dataList, getFilterComparator(leftEnabled, rightEnabled));

        // 정렬된 리스트를 기반으로 테이블 업데이트
        showPodiumRows(dataList);
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//                              탭 UI, 버튼 쪽 핸들링 방식                                                       //
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 선택된 탭의 폰트 변경
     *    -> 선택 : Bold 체 변경 + 색상 변경 || 미선택 : Regular체 + 색상 회색
     */
    public final void updateTabButtons() {
        // Looks the views up on every call and does nothing unless all four are found.
        Button tab1 = findViewById(R.id.tab1);
        Button tab2 = findViewById(R.id.tab2);
        View indicator1 = findViewById(R.id.indicator1);
        View indicator2 = findViewById(R.id.indicator2);
        // 버튼들과 그에 위치한 인디케이터가 모두 존재하는지 확인
        if (tab1 != null && tab2 != null && indicator1 != null && indicator2 != null) {
            // The selected tab gets the bold font, blue text and a visible indicator; the other
            // gets the regular font, grey text and an invisible indicator that still keeps its
            // space.
            if ("1".equals(selectedTab)) {
                tab1.setTypeface(ResourcesCompat.getFont(this, R.font.pretendard_bold));
                tab1.setTextColor(Color.parseColor("#397BF6"));
                indicator1.setVisibility(View.VISIBLE);
                tab2.setTypeface(ResourcesCompat.getFont(this, R.font.pretendard_regular));
                tab2.setTextColor(Color.parseColor("#898989"));
                indicator2.setVisibility(View.INVISIBLE);
            } else {
                tab2.setTypeface(ResourcesCompat.getFont(this, R.font.pretendard_bold));
                tab2.setTextColor(Color.parseColor("#397BF6"));
                indicator2.setVisibility(View.VISIBLE);
                tab1.setTypeface(ResourcesCompat.getFont(this, R.font.pretendard_regular));
                tab1.setTextColor(Color.parseColor("#898989"));
                indicator1.setVisibility(View.INVISIBLE);
            }
            // 강제로 항상 배경색은 흰색으로 설정
            tab1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            tab2.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * 전달된 전체 데이터 리스트에서 탑 3에 해당하는 데이터를 추출하여,
     * 기존의 rank1, rank2, rank3 TextView에 출력합니다.
     */
    public final void showTopThree(List<SpacingEntry> dataList) {
        // Reads the first three positions of the already-sorted list; with two entries, rank3 is
        // set to "".
        rank1Text.setText(dataList.size() > 0 ? dataList.get(0).getPosition() : "");
        rank2Text.setText(dataList.size() > 1 ? dataList.get(1).getPosition() : "");
        rank3Text.setText(dataList.size() > 2 ? dataList.get(2).getPosition() : "");
    }



    /**
     * PodiumView 표기 메소드
     * 메시지용 텍스트뷰의 VISIBILITY를 GONE 으로 두고, 테이블 컨테이너를 Visible로 처리
     * 목록을 초기화 (모든 행 제거)
     * 목록 데이터의 행 순서대로 표시하고, 간격/높이 레벨에 따라 컬러값 변경
     */
    public final void showPodiumRows(List<SpacingEntry> dataList) {
        // 데이터가 없을 경우, 메시지를 표시하고 종료
        if (dataList == null || dataList.isEmpty()) {
            // refreshTable filters out empty lists itself, so this guard only matters for other
            // callers.
            showMessage("해당 역에 대한 데이터가 없습니다.");
            return;
        } else {
            messageText.setVisibility(View.GONE);
            tableLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps rows from piling up, since this runs on every tab or toggle
            // change.
            tableLayout.removeAllViews(); // 기존 행 초기화
        }

        // dataList 순서대로 행 생성 (정렬은 이미 refreshTable() 등에서 필터 조건에 맞춰 수행됨)
        for (int i = 0; i < dataList.size(); i++) {
            SpacingEntry entry = dataList.get(i);
            TableRow row = new TableRow(this);
            // The row height of 46 dp is converted to pixels with the display density, e.g.
            // density 2.0 gives 92 px, and the int cast drops any fraction.
            row.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            46, getResources().getDisplayMetrics()))
            );

            // [1] 첫 번째 열: 위치
            String positionVal = entry.getPosition();
            TextView cellPosition = createCell(positionVal);
            row.addView(cellPosition);

            // [2] 두 번째 열: 연단 간격
            String connectionGap = String.valueOf(entry.getGapLevel());
            // The level text is shown as is, e.g. "좁음", and coloured by setLevelColor.
            TextView cellConnectionGap = createCell(connectionGap);
            setLevelColor(cellConnectionGap, entry.getGapLevel());
            row.addView(cellConnectionGap);

            // [3] 세 번째 열: 높이차
            String spacingGap = String.valueOf(entry.getHeightLevel());
            TextView cellSpacingGap = createCell(spacingGap);
            setLevelColor(cellSpacingGap, entry.getHeightLevel());

            // The height cell is added last, giving column order: position, gap, height.
            row.addView(cellSpacingGap);

            // 생성된 행을 TableLayout에 추가
            tableLayout.addView(row);
        }
    }

    /**
     * Podium 테이블 셀에 텍스트와 기본 설정(패딩, 정렬, 배경) 적용
     */
    public final TextView createCell(String text) {
        // Width 0 with weight 1 makes the three cells share the row width equally, and the padding
        // of 8 is in raw pixels, not dp.
        TextView cell = new TextView(this);
        cell.setText(text);
        cell.setPadding(8, 8, 8, 8);
        cell.setGravity(Gravity.CENTER);
        cell.setBackgroundColor(Color.parseColor("#FFFFFF"));
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        46, getResources().getDisplayMetrics()),
                1);
        cell.setLayoutParams(params);
        return cell;
    }

    /**
     * 위치 문자열에 따른 비교.
     * "-"로 구분된 문자열의 첫번째와 두번째 부분을 각각 Integer.parseInt() 처리해서 비교합니다.
     * 숫자가 아닌 경우 문자열 그대로 비교합니다.
     */
    public static int compareStations(SpacingEntry e1, SpacingEntry e2) {
        // 예를 들어, entry.getPosition()이 "100-1" 형태라면,
        // split("-")를 사용하여 [100, 1] 배열로 분리합니다.
        String[] parts1 = e1.getPosition().split("-");
        String[] parts2 = e2.getPosition().split("-");
        try {
            // Positions are compared numerically by the parts before and after "-", e.g. "99-3"
            // sorts before "100-1", where a plain string compare would put "100-1" first.
            int h1 = Integer.parseInt(parts1[0]);
            int h2 = Integer.parseInt(parts2[0]);
            if (h1 != h2) {
                return Integer.compare(h1, h2);
            }
            // The second parts are read only when the first parts are equal, e.g. "100-1" against
            // "100-2" gives a negative result.
            int t1 = Integer.parseInt(parts1[1]);
            int t2 = Integer.parseInt(parts2[1]);
            return Integer.compare(t1, t2);
        } catch (NumberFormatException e) {
            // If either compared part is not an integer, the whole position strings are compared
            // lexically instead.
            return e1.getPosition().compareTo(e2.getPosition());
        }
    }

    /**
     * A smaller group rank sorts earlier.
     */
    public final int compareGroups(SpacingEntry e1, SpacingEntry e2) {
        return Integer.compare(getGroupRank(e1), getGroupRank(e2));
    }

    /**
     * Wraps compareStations as the final tie-breaker used by both sort comparators.
     */
    public final Comparator<SpacingEntry> getStationCodeComparator() {
        return (e1, e2) -> compareStations(e1, e2);
    }

    public final Comparator<SpacingEntry> getGroupComparator() {
        return (e1, e2) -> compareGroups(e1, e2);
    }

    /**
     * 연단 간격과 높이차 레벨 조합에 따른 그룹 순위 (작을수록 앞)
     */
    public final int getGroupRank(SpacingEntry entry) {
        // Nine named gap and height combinations get ranks 1 to 9, and any other value, including
        // null or unknown text, gets 10 and sorts last; equals is called on the literals, so null
        // levels do not throw.
        String gapLevel = entry.getGapLevel();
        String heightLevel = entry.getHeightLevel();
        if ("좁음".equals(gapLevel) && "낮음".equals(heightLevel)) {
            return 1;
        }
        if ("좁음".equals(gapLevel) && "보통".equals(heightLevel)) {
            return 2;
        }
        if ("보통".equals(gapLevel) && "낮음".equals(heightLevel)) {
            return 3;
        }
        if ("보통".equals(gapLevel) && "보통".equals(heightLevel)) {
            return 4;
        }
        // Narrow gap with high height ranks 5, behind normal gap with normal height at 4.
        if ("좁음".equals(gapLevel) && "높음".equals(heightLevel)) {
            return 5;
        }
        if ("넓음".equals(gapLevel) && "낮음".equals(heightLevel)) {
            return 6;
        }
        if ("보통".equals(gapLevel) && "높음".equals(heightLevel)) {
            return 7;
        }
        if ("넓음".equals(gapLevel) && "보통".equals(heightLevel)) {
            return 8;
        }
        if ("넓음".equals(gapLevel) && "높음".equals(heightLevel)) {
            return 9;
        }
        return 10;
    }

    /**
     * Orders by group rank, then gap rank, then height rank, then position; refreshTable uses it
     * only for the top three.
     */
    public final Comparator<SpacingEntry> getSortComparator() {
        return new Comparator<SpacingEntry>() {
            @Override
            public int compare(SpacingEntry o1, SpacingEntry o2) {
                int groupCompare = getGroupComparator().compare(o1, o2);
                if (groupCompare != 0) return groupCompare;
                int c1 = Integer.compare(o1.getGapRank(), o2.getGapRank());
                if (c1 != 0) return c1;
                int c2 = Integer.compare(o1.getHeightRank(), o2.getHeightRank());
                if (c2 != 0) return c2;
                return getStationCodeComparator().compare(o1, o2);
            }
        };
    }

    /**
     * 두 토글 상태에 따른 비교기 생성.
     * - 양쪽 모두 선택된 경우: 그룹 순서, 간격 순위, 높이 순위 순으로 정렬 후 위치 적용.
     * - 왼쪽만 선택: 간격 순위, 높이 순위 순으로 정렬 후 위치.
     * - 오른쪽만 선택: 높이 순위, 간격 순위 순으로 정렬 후 위치.
     * - 둘 다 선택되지 않은 경우: 위치 기준 단일 정렬.
     */
    public final Comparator<SpacingEntry> getFilterComparator(final boolean leftSelected, final boolean rightSelected) {
        // Left toggle puts gap rank first and right toggle puts height rank first; both on gives
        // the same order as getSortComparator, and neither on gives position order only.
        return new Comparator<SpacingEntry>() {
            @Override
            public int compare(SpacingEntry e1, SpacingEntry e2) {
                if (leftSelected && rightSelected) {
                    int groupCompare = getGroupComparator().compare(e1, e2);
                    if (groupCompare != 0) return groupCompare;
                    int c1 = Integer.compare(e1.getGapRank(), e2.getGapRank());
                    if (c1 != 0) return c1;
                    int c2 = Integer.compare(e1.getHeightRank(), e2.getHeightRank());
                    if (c2 != 0) return c2;
                    return getStationCodeComparator().compare(e1, e2);
                } else if (leftSelected) {
                    int c1 = Integer.compare(e1.getGapRank(), e2.getGapRank());
                    if (c1 != 0) return c1;
                    int c2 = Integer.compare(e1.getHeightRank(), e2.getHeightRank());
                    if (c2 != 0) return c2;
                    return getStationCodeComparator().compare(e1, e2);
                } else if (rightSelected) {
                    int c1 = Integer.compare(e1.getHeightRank(), e2.getHeightRank());
                    if (c1 != 0) return c1;
                    int c2 = Integer.compare(e1.getGapRank(), e2.getGapRank());
                    if (c2 != 0) return c2;
                    return getStationCodeComparator().compare(e1, e2);
                } else {
                    return getStationCodeComparator().compare(e1, e2);
                }
            }
        };
    }

    /**
     * 두 개의 토글 버튼의 상태에 따라 텍스트 색상 및 폰트를 업데이트합니다.
     * 선택된 경우: pretendard_bold + #397BF6
     * 미선택 경우: pretendard_regular + #898989
     */
    public final void updateToggleButtons() {
        // The same blue and grey the tabs use for selected and unselected.
        int selectedColor = Color.parseColor("#397BF6");
        int normalColor = Color.parseColor("#898989");

        boolean leftSelected = leftFilterButton.isSelected();
        boolean rightSelected = rightFilterButton.isSelected();

        leftFilterButton.setTextColor(leftSelected ? selectedColor : normalColor);
        Typeface leftFont = ResourcesCompat.getFont(this, leftSelected ? R.font.pretendard_bold : R.font.pretendard_regular);
        leftFilterButton.setTypeface(leftFont);

        rightFilterButton.setTextColor(rightSelected ? selectedColor : normalColor);
        Typeface rightFont = ResourcesCompat.getFont(this, rightSelected ? R.font.pretendard_bold : R.font.pretendard_regular);
        rightFilterButton.setTypeface(rightFont);
    }

    /**
     * 이전 역과 다음 역 정보를 저장하기 위한 내부 클래스입니다.
     */
    public class StationNeighbors {
        /**
         * Both fields are final and set once in the constructor; an empty string means no station
         * was found on that side.
         */
        public final String prevStation;
        public final String nextStation;

        public StationNeighbors(String prevStation, String nextStation) {
            this.prevStation = prevStation;
            this.nextStation = nextStation;
        }

        public String getNextStation() { return nextStation; }
        public String getPrevStation() { return prevStation; }
    }

    /**
     * 쿼리를 실행하여 이전 역과 다음 역 정보를 반환합니다.
     *
     * @param stationLine 노선 코드 (예: "1", "2", "4")
     * @param stationCode 역 코드 (예: "0150", "0151",..)
     * @return StationNeighbors 객체, 실패 시 empty string
     */
    public StationNeighbors queryNeighborStations(String stationLine, String stationCode) {
        // Both names start as "" and stay that way if the query fails or returns no rows.
        String prevStation = "";
        String nextStation = "";
        // 선행 '0' 제거
        stationCode = stationCode.replaceFirst("^0+", "");
        MetroAdapter subwayDbHelper = new MetroAdapter(this);
        try {
            // The query finds the current station's row on this line in area 'CA', reads its
            // PREV_NODE or NEXT_NODE, and looks up the station name with that NODE on the same
            // line.
            subwayDbHelper.open();
            // 서브쿼리로 이전 역과 다음 역 이름 조회
            String sql = "SELECT " +
                    "  (SELECT STATION_NAME " +
                    "   FROM SUBWAY_DATA2 " +
                    "   WHERE LINE_CODE = ? " +
                    "     AND NODE = (SELECT PREV_NODE " +
                    "                 FROM SUBWAY_DATA2 " +
                    "                 WHERE AREA_CODE = 'CA' " +
                    "                   AND STATION_CODE = ? " +
                    "                   AND LINE_CODE = ?)) AS PREV_STATION, " +
                    "  (SELECT STATION_NAME " +
                    "   FROM SUBWAY_DATA2 " +
                    "   WHERE LINE_CODE = ? " +
                    "     AND NODE = (SELECT NEXT_NODE " +
                    "                 FROM SUBWAY_DATA2 " +
                    "                 WHERE AREA_CODE = 'CA' " +
                    "                   AND STATION_CODE = ? " +
                    "                   AND LINE_CODE = ?)) AS NEXT_STATION";

            // The six placeholders bind in order of appearance: line, code and line for the
            // previous-station subquery, then the same three for the next-station subquery.
            String[] selectionArgs = { stationLine, stationCode, stationLine, stationLine, stationCode, stationLine };

            LinkedList<Map<String, String>> list = subwayDbHelper.query(sql, selectionArgs);
            if (!list.isEmpty()) {
                // Only the first row is read, using the lowercase keys prev_station and
                // next_station; a missing key leaves "".
                prevStation = list.get(0).containsKey("prev_station") ? (String) list.get(0).get("prev_station") : "";
                nextStation = list.get(0).containsKey("next_station") ? (String) list.get(0).get("next_station") : "";
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the caller gets empty names instead of a
            // crash.
            CSLog.e(logTag, "Error fetching preview and next station: " + e.toString());
        } finally {
            // Closing in finally runs on both success and failure.
            subwayDbHelper.close();
        }
        return new StationNeighbors(prevStation, nextStation);
    }

    /**
     * 간격/높이 레벨에 따라 색값 변경(넓음·높음, 좁음·낮음)
     * 도움말 텍스트의 일부 색상과 통일.
     */
    public final void setLevelColor(TextView tv, String levelText) {
        // Wide and high levels get the red-pink, narrow and low get blue, and anything else, such
        // as "보통", gets the bold_color resource; the two hex values match the help dialog's spans.
        int color;
        switch(levelText) {
            case "넓음":
            case "높음":
                color = Color.parseColor("#F6397B");
                break;
            case "좁음":
            case "낮음":
                color = Color.parseColor("#5B93EB");
                break;
            default:
                color = ColorCompat.getColor(this, R.color.bold_color);
                break;
        }
        tv.setTextColor(color);
    }

    /**
     * 도움 말 아이콘 (?) 클릭 이벤트 핸들러
     */
    public final void onConnectionHelpClick(View view) {
        // Opens the gap-level help dialog.
        showConnectionHelp();
    }
    public final void onSpacingHelpClick(View view) {
        // Opens the height-difference help dialog.
        showHeightHelp();
    }

    /**
     * 연단 간격 정보를 보여주는 메시지(?)
     */
    public final void showConnectionHelp() {
        // The title must stay first and exactly "연단간격", because showInfoDialog bolds the first
        // four characters whenever the message contains it.
        String message = "연단간격\n\n" +
                "승강장과 열차 사이의 간격\n\n" +
                "▪ 좁음: 10cm 이하\n" +
                "▪ 보통: 10cm 초과 ~ 15cm 이하\n" +
                "▪ 넓음: 15cm 초과\n\n" +
                "승강장 연단 간격은 운전자의 숙련도, 측정 방식에 따라 달라질 수 있으니 참고용으로 이용 부탁드립니다.";
        showInfoDialog(this, message);
    }

    public final void showHeightHelp() {
        // The title must stay first and exactly "높이차", which showInfoDialog bolds as the first
        // three characters.
        String message = "높이차\n\n" +
                "승강장과 열차 사이 높이의 차\n\n" +
                "▪ 낮음: 1.5cm 이하\n" +
                "▪ 보통: 1.5cm 초과 ~ 5cm 이하\n" +
                "▪ 높음: 5cm 초과\n\n" +
                "승강장의 높이차는 운전자의 숙련도, 측정 방식에 따라 달라질 수 있으니 참고용으로 이용 부탁드립니다.";
        showInfoDialog(this, message);
    }


    public final void showInfoDialog(Context context, String message) {
        // SpannableString 생성
        SpannableString spannable = new SpannableString(message);

        // "연단간격" 또는 "높이차" 제목 부분에 Bold 적용
        boolean containsConnection = message.contains("연단간격");
        // The gap title is checked first; neither message contains the other's title, so only one
        // bold span is applied.
        boolean containsHeight = message.contains("높이차");
        if (containsConnection) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (containsHeight) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // "▪ 좁음", "▪ 낮음" 부분에 대해 텍스트 색상 변경 (파란색)
        String[] blueKeywords = {"▪ 좁음", "▪ 낮음"};
        for (String keyword : blueKeywords) {
            // indexOf finds only the first occurrence, so each keyword is coloured once per
            // message.
            int keywordIndex = message.indexOf(keyword);
            if (keywordIndex != -1) {
                // 키워드 시작 시점부터 키워드 길이만큼 color span 적용
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#5B93EB")),
                        keywordIndex, keywordIndex + keyword.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // "▪ 넓음", "▪ 높음" 부분에 대해 텍스트 색상 변경 (붉은색)
        String[] redKeywords = {"▪ 넓음", "▪ 높음"};
        for (String keyword : redKeywords) {
            // Uses the same red-pink as setLevelColor for wide or high levels; the positive button
            // has no listener and only closes the dialog.
            int keywordIndex = message.indexOf(keyword);
            if (keywordIndex != -1) {
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#F6397B")),
                        keywordIndex, keywordIndex + keyword.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // AlertDialog 생성 및 메시지 설정 (스타일 적용된 SpannableString 사용)
        new AlertDialog.Builder(context)
                .setMessage(spannable)
                .setPositiveButton("확인", null)
                .show();
    }

}
