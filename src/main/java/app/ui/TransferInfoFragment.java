/*
 * Shows transfer count, stop count, fare, distance and CO₂ figures for one route, and lets the
 * user move through train times. setRouteInfo must supply the route JSON before onCreateView,
 * which reads it once, wires the buttons and starts observing the ScheduleManager time text and
 * the TimetableViewModel route results. Time requests come either from the picker dialog through
 * the handler or from the previous/next buttons through fetchTime, and both reach observeTime.
 * observeTime asks the ViewModel to search and stores the next time text in the static pendingTime
 * for the following onCreateView.
 */
package app.ui;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.fenrorex.safety_keeper.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseFragment;
import app.schedule.ScheduleManager;
import app.schedule.TimetableViewModel;
import app.transit.AppState;

public class TransferInfoFragment extends BaseFragment {

    private final String tag = getClass().getSimpleName();
    private JSONObject routeInfo;
    private TimetableViewModel viewModel;
    private TextView timeView;
    /**
     * Shared by every instance; filled by observeTime and consumed once by the next onCreateView,
     * which shows it and resets it to the empty string.
     */
    private static String pendingTime = "";

    // --- 시간 선택 결과 처리 핸들러 ---
    // - Message.what: 1(사용자 지정시간), 2(첫차), 3(막차)
    // - Message.obj: Bundle 형태로 sTime, weekTag 전달
    android.os.Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog sends its choice as a Bundle under the keys sTime and weekTag.
            Bundle b = (Bundle) msg.obj;
            String sTime = b.getString("sTime");
            String weekTag = b.getString("weekTag");
            try {

                    String loadingMessage = "";

                    switch (msg.what) {
                        case 1:
                            loadingMessage = "사용자 지정 시간을 가져옵니다.";
                            break;
                        case 2:
                            // For first and last train the dialog's sTime is replaced by the
                            // route's time; a missing key gives an empty string, whose parse in
                            // adjustTime throws and lands in the catch below.
                            sTime = routeInfo.optString("firstStartTime", "");
                            loadingMessage = "첫차 시간을 가져옵니다.";
                            break;
                        case 3:
                            sTime = routeInfo.optString("lastStartTime", "");
                            loadingMessage = "막차 시간을 가져옵니다.";
                            break;
                        default:
                            break;
                    }

                    // Progress is shown only when a loading dialog exists; the catch below
                    // dismisses it on failure.
                    if(AppState.loadingDialog!=null) {
                        AppState.loadingDialog.showProgress(loadingMessage,true);
                    }

                adjustTime(sTime, weekTag, msg.what);

            } catch (Exception e) {
                // Any failure, including a missing or malformed time, closes the progress and is
                // shown to the user, as fetchTime does.
                if (AppState.loadingDialog != null) AppState.loadingDialog.dismiss();
                Toast.makeText(getContext(), "열차 시간 확인을 할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the message as handled.
            return true;
        }
    });

    //region 생명주기 ####################################################
    @Override
    public void onInit(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void setupView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initWithContext(Context context) {

    }
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If routeInfo is null or lacks any required key, the bare layout is returned with no text
        // filled, no buttons wired and no ViewModel created.
        View rootView = inflater.inflate(R.layout.fragment_navi_transfer, container, false);

        // routeInfo null 체크 및 필수 항목 확인
        if (routeInfo == null) return rootView;
        if (!routeInfo.has("transferNum")) return rootView;
        if (!routeInfo.has("sPath")) return rootView;
        JSONObject sPath = routeInfo.optJSONObject("sPath");
        if (sPath == null) return rootView;
        if (!sPath.has("pathList")) return rootView;
        if (!routeInfo.has("price")) return rootView;
        if (!routeInfo.has("distance")) return rootView;

        // 숫자 포맷팅(천 단위 구분)
        NumberFormat integerFormat = NumberFormat.getInstance();
        // Grouping makes a price of 1450 print as 1,450 in locales that group thousands.
        integerFormat.setGroupingUsed(true);

        // 환승 정보 및 가격, 정차역 수 계산
        int transferNum = routeInfo.optInt("transferNum");
        JSONObject sPathObj = routeInfo.optJSONObject("sPath");
        int stopCount = 0;
        if (sPathObj != null) {
            JSONArray pathList = sPathObj.optJSONArray("pathList");
            if (pathList != null) {
                // Stops are the path entries minus transfers: 12 entries with 2 transfers give 10.
                stopCount = pathList.length() - transferNum;
            }
        }
        int price = routeInfo.optInt("price");
        TextView transferInfo = rootView.findViewById(R.id.transferInfo);
        transferInfo.setText(
                "환승 " + transferNum + "회 | " + stopCount + "개역 정차 | 카드 "
                        + integerFormat.format(price) + "원"
        );

        // 거리/CO2 배출량 표시
        double distance = 0;
        TextView distanceView = rootView.findViewById(R.id.distance);
        TextView co2View = rootView.findViewById(R.id.co2);
        if (distanceView != null) {
            // The distance field feeds both labels; a distance of 10 shows as "15.30g" here, and
            // zero or a missing value shows " . ".
            distance = routeInfo.optDouble("distance", 0.0);
            if (distance > 0) {
                String distanceText = String.format("%.2fg", distance * 1.53);
                distanceView.setText(distanceText);
            } else {
                distanceView.setText(" . ");
            }
        }
        if (co2View != null) {
            distance = routeInfo.optDouble("distance", 0.0);
            if (distance > 0) {
                // Example: distance 10 gives 10 × 208.47 / 1000 = 2.0847, shown as "2.1kg CO₂감축".
                String co2Text = String.format("%.1fkg CO₂감축", distance * 208.47 / 1000.0);
                co2View.setText(co2Text);
            } else {
                co2View.setText(" . ");
            }
        }

        // 시간표 클릭 리스너
        ImageView btnTimePicker = rootView.findViewById(R.id.btnTimePicker);
        btnTimePicker.setOnClickListener(v -> onTimePickerClick(v));

        // 시간표 텍스트뷰 및 보관된 시간 텍스트 처리
        timeView = rootView.findViewById(R.id.timeView);
        if (timeView != null) {
            timeView.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.gmarket_sans_bold));
            timeView.setTextSize(14);
            // With no stored time, the label follows ScheduleManager's time text for the view's
            // lifetime and also updates the picker button's spoken description; otherwise the
            // stored time is shown once and cleared, so the next creation observes again.
            if (pendingTime.equals("")) {

                ScheduleManager manager = ScheduleManager.getInstance();
                manager.getTimeText().observe(getViewLifecycleOwner(), new Observer<String>() {
                    @Override
                    public void onChanged(String response) {

                        String timeData = response;

                        timeView.setText(timeData);
                        btnTimePicker.setContentDescription(timeView.getText().toString() + ", " + "출발시간 변경" + ",");
                    }
                });
            } else {
                timeView.setText(pendingTime);
                pendingTime = "";
            }
        }

        // 요금 정보 버튼
        Button listTop = rootView.findViewById(R.id.listTop);
        listTop.setContentDescription("운임 안내");
        listTop.setOnClickListener(v -> onFareClick(v));
        Button btnPrevTime = rootView.findViewById(R.id.btnPrevTime);
        btnPrevTime.setOnClickListener(v -> onPrevTimeClick(v));
        Button btnNextTime = rootView.findViewById(R.id.btnNextTime);
        btnNextTime.setOnClickListener(v -> onNextTimeClick(v));

        // ViewModel 초기화 및 guideResultData 관찰
        viewModel = new ViewModelProvider(this).get(TimetableViewModel.class);
        // Route search results are forwarded to onRouteReceived for as long as this view exists.
        viewModel.getGuideResultData().observe(getViewLifecycleOwner(), response -> onRouteReceived(response));

        return rootView;
    }

    //region 핸들러 ####################################################
    // --- 버튼/아이템 클릭 핸들러 ---
    private void onTimePickerClick(View v) {
        showTimePicker();
    }

    private void onFareClick(View v) {
        showFareDialog();
    }

    private void onPrevTimeClick(View v) {
        fetchTime("prevTime");
    }

    private void onNextTimeClick(View v) {
        fetchTime("nextTime");
    }
    //endregion


    //region 동작 ####################################################
    // --- ViewModel guideResultData 관찰 시 호출할 핸들러 ---
    private void onRouteReceived(JSONObject response) {
        // Null results are ignored; otherwise the route is kept in AppState.statusJson, and event
        // 130 with the result and profile goes to the key listener only when a profile is set.
        if (response != null) {
            // 경로 데이터를 저장
            AppState.statusJson = response;
            if (AppState.userProfile != null) {
                getKeyListener().onEvent(
                        130,
                        response,
                        AppState.userProfile);
            }
        }
    }


    /**
     * 24시를 00시로 바꾸고 1초 앞당긴 시간으로 조회
     */
    private void adjustTime(String rawTime, String weekTag, int type) throws ParseException {
        // Hour 24 is rewritten as 00 before parsing: "240530" becomes "000530", and one second
        // back gives "000529"; "000000" wraps to "235959".
        String adjustedTime = rawTime.startsWith("24") ? "00" + rawTime.substring(2) : rawTime;
        SimpleDateFormat db_df = new SimpleDateFormat("HHmmss", Locale.getDefault());
        Date parsed = db_df.parse(adjustedTime);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(parsed);
        cal1.add(Calendar.SECOND, -1);
        String selectedTime = db_df.format(cal1.getTime());
        // weekTag passes through unchanged to the search.
        observeTime(selectedTime, weekTag);
    }

    // --- 이전/다음 열차 시간 조회 및 예외 처리 ---
    // - 시간 포맷(HHmmss) 검증
    // - 파싱 실패/포맷 오류 시 토스트 안내
    private void fetchTime(String type) {

        // The progress dialog is opened before the lookup; this method dismisses it only on
        // failure.
        if(AppState.loadingDialog!=null){
            String loadingMessage = "";

            if(type.equals("prevTime")){
                loadingMessage = "이전 열차 시간을 가져옵니다.";
            }else{
                loadingMessage = "다음 열차 시간을 가져옵니다.";
            }

            AppState.loadingDialog.showProgress(loadingMessage,true);
        }

        //시간표로 표시되고 있는 시간
        String dayOfWeek = "1";
        String timeText = timeView.getText().toString();

        // The day code comes from the displayed time text: "1" by default, else "2", "3" or "4"
        // for the first of 토요일, 공휴일 or 추석 found, checked in that order.
        if(timeText.contains("토요일")){
            dayOfWeek = "2";
        }else if(timeText.contains("공휴일")){
            dayOfWeek = "3";
        }else if(timeText.contains("추석")){
            dayOfWeek = "4";
        }


        // getString throws JSONException when the key is missing, and that takes the same failure
        // path as a bad format.
        try {

            //길찾기 결과로 받은 이전/다음 열차시간(String - "151800")
            String timeStr = routeInfo.getString(type);
            // Exactly six digits are accepted, e.g. "151800"; "1518" or "15:18:00" raises
            // ParseException.
            if (timeStr != null && timeStr.matches("\\d{2}\\d{2}\\d{2}")) {
                observeTime(timeStr, dayOfWeek);
            } else {
                throw new ParseException("Invalid time format: " + timeStr, 0);
            }
        } catch (JSONException | ParseException e) {
            // The message names the previous train for prevTime and the next train for any other
            // type.
            String msg = "";
            if(type.equals("prevTime")){
                msg = "이전 열차 시간 확인을 할 수 없습니다.";
            }else{
                msg = "다음 열차 시간 확인을 할 수 없습니다.";
            }

            Log.e(tag, "Error parsing time for " + type, e);
            if (AppState.loadingDialog != null) AppState.loadingDialog.dismiss();

            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 시간 조회
     */
    private void observeTime(String time, String week){
        // The search uses the line and station of AppState.userProfile, so a profile must be set
        // before any time request.
        viewModel.searchPath(AppState.userProfile.getLineName(), AppState.userProfile.getStationName(), time, week);
        ScheduleManager manager = ScheduleManager.getInstance();
        // Each call registers another observer; every time text it delivers is kept in pendingTime
        // rather than shown, to be displayed by the next onCreateView.
        manager.getTimeText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String response) {
                pendingTime = response;
            }
        });
    }
    //endregion


    /**
     * 경로 정보 JSON 설정
     */
    public void setRouteInfo(JSONObject routeInfo) {
        // Must be called before the view is created, since onCreateView reads routeInfo once and
        // returns early without it.
        this.routeInfo = routeInfo;
    }

    /**
     * 시간 선택 다이얼로그 표시
     */
    private void showTimePicker() {
        Context context = getContext();
        if (context != null) {
            // The dialog reports the chosen time through handler, whose what code selects custom,
            // first or last train.
            ScheduleTimeDialog dialog = new ScheduleTimeDialog(context,handler);
            dialog.show();
        }
    }

    /**
     * 운임 정보 다이얼로그 표시
     */
    private void showFareDialog() {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, "운임 안내", Toast.LENGTH_SHORT).show();
            PriceDialog priceDialog = new PriceDialog(context,null);
            // The whole route JSON is handed over for the fare details.
            priceDialog.setPriceInfo(routeInfo);
            priceDialog.show();
        }
    }

}
