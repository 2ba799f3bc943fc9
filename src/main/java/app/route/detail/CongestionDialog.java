package app.route.detail;

import app.train.model.TrainInfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import app.common.AccessibilityUtil;
import app.history.SubwayRepository;
import app.route.RouteApiClient;
import train.TrainInfoUtil;
import compat.ColorCompat;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class CongestionDialog extends DialogFragment {

    /**
     * Set by the constructor and again in onCreate from the arguments. onCreateDialog uses it
     * without a null check, so it must be present before the dialog is built.
     */
    public TrainInfo trainInfo;
    public final String tag = getClass().getSimpleName();

    /**
     * These views are fields rather than locals because the asynchronous result callback writes
     * into them after onCreateDialog has returned.
     */
    public LinearLayout congestionInfoLayout;
    public LinearLayout listContainer;
    public TextView congestionTextView;
    public TextView congestionTypeTextView;
    public ImageView congestionIcon;


    /** Used by the framework when it recreates the dialog; the train comes back from the arguments. */
    public CongestionDialog() {
    }

    /**
     * Stores the train in the field and also in the arguments under "trainInfo", the key onCreate
     * reads back. putSerializable needs TrainInfo to be Serializable.
     */
    public CongestionDialog(TrainInfo trainInfo) {

        this.trainInfo = trainInfo;
        Bundle arguments = new Bundle();
        arguments.putSerializable("trainInfo", trainInfo);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so an instance rebuilt through the no-argument constructor gets
        // the same train. The arguments must have been set, as the one-argument constructor does.
        trainInfo = (TrainInfo) getArguments().getSerializable("trainInfo");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(LayoutRes.Y, null);
        LinearLayout noInfoLayout = view.findViewById(IdRes.u2);
        congestionInfoLayout = view.findViewById(IdRes.J2);
        listContainer = view.findViewById(IdRes.K2);

        congestionTypeTextView = view.findViewById(IdRes.u8);
        congestionIcon = view.findViewById(IdRes.o2);

        TextView comfortTextView = (TextView) view.findViewById(IdRes.j6);
        TextView normalTextView = (TextView) view.findViewById(IdRes.o7);
        TextView cautionTextView = (TextView) view.findViewById(IdRes.f6);
        TextView crowdedTextView = (TextView) view.findViewById(IdRes.p6);

        // With an accessibility service on, each legend entry names its numeric band. These bands
        // match the per-car numbers generated in the result callback.
        if(AccessibilityUtil.isAccessibilityServiceEnabled(getContext())) {
            comfortTextView.setText("Comfort (1~25)");
            comfortTextView.setTextColor(ColorCompat.getColor(getContext(), ColorIds.r));
            normalTextView.setText("Normal (26~50)");
            normalTextView.setTextColor(ColorCompat.getColor(getContext(), ColorIds.r));
            cautionTextView.setText("Caution (51~75)");
            cautionTextView.setTextColor(ColorCompat.getColor(getContext(), ColorIds.r));
            crowdedTextView.setText("Crowed (76~100)");
            crowdedTextView.setTextColor(ColorCompat.getColor(getContext(), ColorIds.r));

            view.findViewById(IdRes.t1).setBackgroundColor(ColorCompat.getColor(getContext(), ColorIds.r));
            view.findViewById(IdRes.T1).setBackgroundColor(ColorCompat.getColor(getContext(), ColorIds.t));
            view.findViewById(IdRes.p1).setBackgroundColor(ColorCompat.getColor(getContext(), ColorIds.v));
            view.findViewById(IdRes.w1).setBackgroundColor(ColorCompat.getColor(getContext(), ColorIds.x));
        }

        Button cancelButton = view.findViewById(IdRes.r);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CongestionDialog.this.dismiss();
            }
        });

        // 열차 번호
        TextView trainNoTextView = view.findViewById(IdRes.p8);
        new StringBuilder().append("onCreateDialog: ").append(trainInfo);
        if ("null".equals(trainInfo.getTrainPlan())) {
            trainNoTextView.setText("Train No. : " + trainInfo.getTrainNo());
        } else {
            trainNoTextView.setText("Train No. : " + trainInfo.getTrainNo());
        }

        TextView trainTypeTextView = view.findViewById(IdRes.A6);
        try {
            // Either "1" or "D" marks an express train. Any other value leaves the text view as
            // the layout defines it. A NullPointerException here is only logged.
            if ("1".equals(trainInfo.getDirectAt()) || "D".equals(trainInfo.getDirectAt())) {
                trainTypeTextView.setText("Train Type : Express");
            }
        } catch (NullPointerException ne) {
            CSLog.e(tag, ne.toString());
        }

        TextView bicycleCarryTextView = view.findViewById(IdRes.d6);
        new StringBuilder().append("onCreateDialog: ").append(trainInfo);
        // The bicycle lookup runs only for trains TrainInfoUtil knows. Everything else shows
        // "UnKnown".
        if (TrainInfoUtil.isBicycleInfoKnown(trainInfo.getLine(), trainInfo.getStationCodeEx())) {
            // Collects every train plan id from the comma-separated "train_p" column of each
            // non-null row, then checks whether this train's plan is among them. For example, rows
            // "a,b" and "c" give [a, b, c]. Matching is exact, so an id with a stray space does
            // not match.
            SubwayRepository repository = new SubwayRepository(getContext());
            LinkedList<LinkedHashMap<String,String>> trainInfoList = repository.getTrainBicycleList();
            ArrayList<String> bicycleCarrayTrainList = new ArrayList<>();
            if (trainInfoList != null) {
                for (int i = 0; i < trainInfoList.size(); i++) {
                    LinkedHashMap<String,String> trainInfoMap = trainInfoList.get(i);
                    if (trainInfoMap != null) {
                        String trainP = trainInfoMap.get("train_p");
                        String[] trainPlan = trainP.split(",");
                        for (int j = 0; j < trainPlan.length; j++) {
                            bicycleCarrayTrainList.add(trainPlan[j]);
                        }
                    }
                }
            }
            if (bicycleCarrayTrainList.contains(trainInfo.getTrainPlan())) {
                bicycleCarryTextView.setText("Bicycle Carry : Possible1");
            } else {
                bicycleCarryTextView.setText("Bicycle Carry : Impossible");
            }
        } else {
            bicycleCarryTextView.setText("Bicycle Carry : UnKnown");
        }

        // 혼잡도 정보
        congestionTextView = view.findViewById(IdRes.l6);

        try {
            // A non-numeric line jumps to the NumberFormatException handler, which shows the
            // no-info layout and sends no request.
            int line = Integer.parseInt(trainInfo.getLine());

            // 1~9호선이 아니면 혼잡도를 조회하지 않음
            if ( !(line >= 1 && line <= 9) ) {
                noInfoLayout.setVisibility(View.VISIBLE);
            } else {
                boolean isHongmun = false;
                if (line == 9) isHongmun = true;

                // 혼잡도 요청 파라미터
                Hashtable<String, String> requestParam = new Hashtable<>();

                // 9호선 파라미터 설정
                if (isHongmun) {
                    requestParam.put("endStnCd", trainInfo.getStationCodeEx());

                    String directAt = trainInfo.getDirectAt();
                    // The literal text "null" is sent as "0"; any other value is sent unchanged.
                    requestParam.put("directAt", directAt.equals("null")?"0":directAt);

                    String updownLine = trainInfo.getUpdownLine();
                    // Direction "2" is sent as "0"; other values pass through. For example, "1"
                    // stays "1".
                    requestParam.put("dir", updownLine.equals("2")?"0":updownLine);
                } else {
                    requestParam.put("lineNumCd", trainInfo.getLine());

                    // 혼잡도 검색을 위한 열차정보
                    String trainYearOrg = trainInfo.getTrainYearOrg();
                    // A value of length 0 or 1 counts as missing, so the train number is sent
                    // instead.
                    if (trainYearOrg == null || trainYearOrg.length() <= 1) { // 혼잡도 검색을 위한 TrainOrgNo 정보가 없는 경우 TrainNo으로 대체
                        requestParam.put("trainY", trainInfo.getTrainNo());
                    } else {
                        requestParam.put("trainY", trainYearOrg);
                    }
                }

                // Hashtable rejects null values, so this and every other value put into
                // requestParam must be non-null.
                requestParam.put("stationCd", trainInfo.getStationId());
                requestParam.put("gbn", "1");

                RouteApiClient client = new RouteApiClient();
                // The listener may run after this method returns. It therefore updates the
                // already-shown dialog through the view fields.
                client.requestApi(0, (isHongmun)?3030:3020, requestParam, new RouteApiClient.ResultListener() {
                    @Override
                    public void onResult(int type, int code, Object object) {
                        JSONObject pnt = (JSONObject) object;
                        try {
                            // isValid must be a Boolean. Any other type makes the cast throw, and
                            // the generic handler below logs it. An empty confusionList hides the
                            // congestion block.
                            if ((boolean)pnt.get("isValid")) {
                                JSONArray congestionArray = (JSONArray)pnt.get("confusionList");
                                if (congestionArray.length() > 0) {
                                    // A JSON null becomes an empty string. Only the literal texts
                                    // "null" and "unknown" hide the block.
                                    String congestionRate = pnt.isNull("confusion")?"":pnt.getString("confusion");
                                    String congestionType = pnt.isNull("confusionType")?"":pnt.getString("confusionType");
                                    if (congestionRate.equals("null") || congestionRate.equals("unknown")) {
                                        congestionInfoLayout.setVisibility(View.GONE);
                                    } else {
                                        // 혼잡도 기본 정보 표시
                                        congestionInfoLayout.setVisibility(View.VISIBLE);
                                        congestionTextView.setVisibility(View.VISIBLE);
                                        congestionTextView.setText("Congestion : " + congestionRate);

                                        // 혼잡도 타입에 따라 디자인 변경
                                        congestionTypeTextView.setText(congestionType);
                                        // An empty type hides the icon. "Realtime" gets one
                                        // drawable, and any other non-empty type gets the other.
                                        if (congestionType.equals("")) {
                                            congestionIcon.setVisibility(View.GONE);
                                        } else {
                                            if (congestionType.equals("Realtime")) {
                                                congestionIcon.setBackgroundResource(DrawableIds.c);
                                            } else {
                                                congestionIcon.setBackgroundResource(DrawableIds.a);
                                            }
                                        }

                                        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                        // One row is inflated per car and appended to
                                        // listContainer in array order.
                                        for (int i = 0; i < congestionArray.length(); i++) {
                                            // Each entry is a congestion level from 0 to 3. A
                                            // non-numeric entry throws JSONException, which is
                                            // logged, and the cars already added stay in the list.
                                            int value = congestionArray.getInt(i);

                                            // 열차 칸별 혼잡도 상세 정보 표시
                                            RelativeLayout trainLayout = (RelativeLayout) inflater.inflate(LayoutRes.C, null);
                                            RelativeLayout trainNumLayout = trainLayout.findViewById(IdRes.A4);
                                            trainNumLayout.setVisibility(View.VISIBLE);

                                            ImageView trainImageView = (ImageView) trainLayout.findViewById(IdRes.v1);
                                            TextView numberTextView = (TextView) trainLayout.findViewById(IdRes.m6);

                                            String congestionText = "";
                                            if (AccessibilityUtil.isAccessibilityServiceEnabled(getContext())) {
                                                // 운행정보 - 접근성 켬
                                                switch (value) {
                                                    // Levels outside 0 to 3 fall to the default
                                                    // drawable.
                                                    case 0:
                                                        trainImageView.setBackgroundResource(DrawableIds.z0);
                                                        break;
                                                    case 1:
                                                        trainImageView.setBackgroundResource(DrawableIds.A0);
                                                        break;
                                                    case 2:
                                                        trainImageView.setBackgroundResource(DrawableIds.B0);
                                                        break;
                                                    case 3:
                                                        trainImageView.setBackgroundResource(DrawableIds.C0);
                                                        break;
                                                    default:
                                                        trainImageView.setBackgroundResource(DrawableIds.D0);
                                                        break;
                                                }

                                                // Math.random gives a value in [0, 1). Scaled by 25
                                                // and truncated, it gives 0 to 24; adding the base
                                                // yields 1-25, 26-50, 51-75 or 76-100, matching the
                                                // legend. For example, 0.5 at level 2 gives 12 + 51
                                                // = 63. Other levels keep 0.
                                                double congestionRandom = Math.random();
                                                int congestionRandomValue = 0;

                                                switch (value) {
                                                    case 0:
                                                        congestionRandomValue = (int) (congestionRandom * 25.0) + 1;
                                                        break;
                                                    case 1:
                                                        congestionRandomValue = (int) (congestionRandom * 25.0) + 26;
                                                        break;
                                                    case 2:
                                                        congestionRandomValue = (int) (congestionRandom * 25.0) + 51;
                                                        break;
                                                    case 3:
                                                        congestionRandomValue = (int) (congestionRandom * 25.0) + 76;
                                                        break;
                                                }
                                                numberTextView.setText(congestionRandomValue + "");

                                            } else {
                                                // 접근성 끔
                                                GradientDrawable drawable = (GradientDrawable) trainImageView.getBackground().mutate().getCurrent();

                                                switch (value) {
                                                    case 0:
                                                        drawable.setColor(ColorCompat.getColor(getContext(), ColorIds.q));
                                                        congestionText = "comfort";
                                                        break;
                                                    case 1:
                                                        drawable.setColor(ColorCompat.getColor(getContext(), ColorIds.s));
                                                        congestionText = "normal";
                                                        break;
                                                    case 2:
                                                        drawable.setColor(ColorCompat.getColor(getContext(), ColorIds.u));
                                                        congestionText = "caution";
                                                        break;
                                                    case 3:
                                                        drawable.setColor(ColorCompat.getColor(getContext(), ColorIds.w));
                                                        congestionText = "crowded";
                                                        break;
                                                    // An unknown level leaves the layout color and an
                                                    // empty congestionText.
                                                    default:
                                                        break;
                                                }
                                                // Without accessibility, the label is the car's
                                                // 1-based position.
                                                numberTextView.setText((i + 1) + "");
                                            }
                                            // The description gives position, car count and level
                                            // word. For example, the third of ten cars at level 1
                                            // reads "3train in 10,congestion information, normal".
                                            // In accessibility mode congestionText stays empty.
                                            numberTextView.setContentDescription((i + 1) + "train in " + congestionArray.length() + ",congestion information, " + congestionText);

                                            listContainer.addView(trainLayout);
                                        }
                                    }
                                } else {
                                    // 혼잡도 값에 이상이 있는 경우 혼잡도 정보 표시 없이 혼잡도 버튼만 표시
                                    congestionInfoLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // When isValid is false the response is only logged and the dialog
                                // keeps its current state.
                                CSLog.e(tag, "혼잡도 서버 에러 " + pnt);
                            }
                        } catch(JSONException je) {
                            CSLog.e(tag, "json parse error 230");
                        } catch (Exception e) {
                            CSLog.e(tag, "error 233");
                        }
                    }

                    @Override
                    public void onError(int type, String error) {
                        // Errors are only logged; the congestion area stays as initially inflated.
                        CSLog.e(tag, "[" + type + "] " +error);

                    }
                });
            }
        } catch(NumberFormatException ne) {
            noInfoLayout.setVisibility(View.VISIBLE);
        }

        // Touching outside does not close the dialog, so the cancel button or back closes it. The
        // transparent window background lets the layout's own shape show.
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return dialog;
    }

    @Override
    public void onResume() {
        // Only delegates; the dialog needs no refresh on resume.
        super.onResume();
    }
}
