/*
 * A dialog that shows details for one train and a per-car congestion strip fetched from a remote
 * endpoint. newInstance stores a TrainInfoVoParcel under the "trainInfoVo" argument key, and
 * onCreate reads it into trainInfo. onCreateDialog then inflates the layout and fills the static
 * rows: train number, express type, bicycle-rack availability and weak-cooling cars per line. For
 * lines "1" to "9" it posts a request. Its listener runs later and writes into the view fields
 * assigned earlier in onCreateDialog, so those fields must be set before the request is sent. The
 * static getters return those same fields from a given instance.
 */
package com.fenrorex.safety_keeper.en.fragment;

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

import app.common.AccessibilityUtil;
import app.history.SubwayRepository;
import app.route.RouteApiClient;

import compat.ColorCompat;

import com.fenrorex.safety_keeper.en.data.TrainInfoVoParcel;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

/**
 * 혼잡도
 */

public class TrainCongestionDialogFragmentKo extends DialogFragment {
    /**
     * Parcel read from the fragment arguments in onCreate; onCreateDialog dereferences it
     * throughout, so it has to be non-null by then.
     */
    public TrainInfoVoParcel trainInfo;
    /**
     * This and the view fields below are assigned in onCreateDialog and read later by the
     * asynchronous response listeners; they stay null until the dialog has been built.
     */
    public TextView congestionLevelText;

    public TextView congestionTypeText;
    public ImageView congestionIcon;
    public LinearLayout carListLayout;


    /**
     * Wraps the parcel in the arguments Bundle so the framework can restore it when it recreates
     * the fragment; the "trainInfoVo" key must match the one read in onCreate.
     */
    public static TrainCongestionDialogFragmentKo newInstance(TrainInfoVoParcel trainInfoVo) {
        TrainCongestionDialogFragmentKo dialogFragment = new TrainCongestionDialogFragmentKo();
        Bundle args = new Bundle();
        args.putParcelable("trainInfoVo", trainInfoVo);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }
    /**
     * Container of the whole congestion section; a listener hides it when the response has no car
     * list or reports the level as "null" or "unknown".
     */
    public LinearLayout congestionLayout;
    /**
     * Holds the runtime class's simple name, so a subclass would log under its own name rather
     * than this class's name.
     */
    public final String logTag = this.getClass().getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 수신체크
        if(getArguments() != null) {

            // If there are no arguments at all, this is skipped and trainInfo stays null; a
            // present argument that is null triggers dismiss instead.
            trainInfo = getArguments().getParcelable("trainInfoVo");
            if(trainInfo == null){
                dismiss();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Everything below looks up views inside this inflated tree, and the same tree becomes the
        // dialog's content at the end of the method.
        View dialogView = layoutInflater.inflate(app.resources.LayoutRes.congestionDialog, null);
        //接続エラーレイアウト
        LinearLayout errorLayout = dialogView.findViewById(app.resources.IdRes.errorLayout);
        this.congestionLayout = dialogView.findViewById(app.resources.IdRes.congestionLayout);
        this.carListLayout = dialogView.findViewById(app.resources.IdRes.carListLayout);
        this.congestionTypeText = dialogView.findViewById(app.resources.IdRes.congestionTypeText);
        this.congestionIcon = dialogView.findViewById(app.resources.IdRes.congestionIcon);


        TextView comfortText = dialogView.findViewById(app.resources.IdRes.comfortText);
        TextView normalText = dialogView.findViewById(app.resources.IdRes.normalText);
        TextView cautionText = dialogView.findViewById(app.resources.IdRes.cautionText);
        TextView crowdedText = dialogView.findViewById(app.resources.IdRes.crowdedText);

        // With an accessibility service on, the legend labels get numeric ranges and explicit
        // colours, matching the percentages later estimated per car; otherwise the layout's own
        // legend text and colours stay.
        if(AccessibilityUtil.isAccessibilityServiceEnabled(getContext())) {
            comfortText.setText("여유 (1~25)");
            comfortText.setTextColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.comfortColor));
            normalText.setText("보통 (26~50)");
            normalText.setTextColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.normalColor));
            cautionText.setText("주의 (51~75)");
            cautionText.setTextColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.cautionColor));
            crowdedText.setText("혼잡 (76~100)");
            crowdedText.setTextColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.crowdedColor));
            dialogView.findViewById(app.resources.IdRes.comfortBar).setBackgroundColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.comfortColor));
            dialogView.findViewById(app.resources.IdRes.normalBar).setBackgroundColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.normalColor));
            dialogView.findViewById(app.resources.IdRes.cautionBar).setBackgroundColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.cautionColor));
            dialogView.findViewById(app.resources.IdRes.crowdedBar).setBackgroundColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.crowdedColor));
        }

        // The only dismissal path besides back, since taps outside the dialog are disabled further
        // down.
        Button closeButton = dialogView.findViewById(app.resources.IdRes.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Bound to the trainNumberText view; both branches write the same text, "열차 번호 : "
        // followed by getTrainNo, whatever the train code holds.
        TextView trainTypeText = dialogView.findViewById(app.resources.IdRes.trainNumberText);
        // This train code, not getTrainNo, is what the bicycle lookup further down matches
        // against.
        String trainNumber = trainInfo.getTrainCode();
        if (Objects.equals(trainNumber, "null") || trainNumber == null || Objects.equals(trainNumber, "")) {
            trainTypeText.setText("열차 번호 : " + this.trainInfo.getTrainNo());
        } else {
            trainTypeText.setText("열차 번호 : " + this.trainInfo.getTrainNo());
        }
        // Bound to the trainTypeText view; it is written only for express trains, otherwise it
        // keeps the layout's default text.
        TextView trainNumberText = dialogView.findViewById(app.resources.IdRes.trainTypeText);

        try {
            // A directAt of "1" or "D" marks an express train. A NullPointerException thrown here
            // is only logged, and the dialog is built regardless.
            if (Objects.equals("1", this.trainInfo.getDirectAt()) || Objects.equals("D", this.trainInfo.getDirectAt())) {
                trainNumberText.setText("열차 유형 : 급행");
            }
        } catch (NullPointerException e) {
            CSLog.e(logTag, e.toString());
        }

        // Has three outcomes: "있음" when the code appears in the repository's list, "없음" when it
        // does not, and "알수없음" when the line and end station are not ones with known bicycle data.
        TextView bicycleText = dialogView.findViewById(app.resources.IdRes.bicycleRackText);

        // The repository is consulted only when isBicycleInfoKnown approves the line and
        // end-station pair; otherwise no lookup happens.
        if ((train.TrainInfoUtil.isBicycleInfoKnown(this.trainInfo.getLineNum(), this.trainInfo.getEndStnCd()))) {
            SubwayRepository subwayRepository = new SubwayRepository(getContext());
            LinkedList<LinkedHashMap<String, Object>> bicycleTrainCodeList = subwayRepository.getTrainBicycleList();
            ArrayList<String> bicycleTrainCode = new ArrayList<String>();
            // Flattens every row's "train_p" value, a comma-separated string, into one list; a row
            // holding three comma-separated codes adds three entries. Null rows are skipped.
            if(bicycleTrainCodeList != null){
                for (int i = 0; i < bicycleTrainCodeList.size(); i++) {
                    LinkedHashMap<String, Object> localBicycleTrainCodeMap = bicycleTrainCodeList.get(i);
                    if (localBicycleTrainCodeMap != null) {
                        String[] temp = ((String) localBicycleTrainCodeMap.get("train_p")).split(",");
                        for (int su = 0; su < temp.length; su++) {
                            bicycleTrainCode.add(temp[su]);
                        }
                    }
                }
            }

            // The match is an exact string equality on the train code from getTrainCode, so a null
            // code never matches.
            if (bicycleTrainCode.contains(trainNumber)) {
                bicycleText.setText("자전거 휴대칸 : 있음");
            } else {
                bicycleText.setText("자전거 휴대칸 : 없음");
            }
        } else {
            bicycleText.setText("자전거 휴대칸 : 알수없음");
        }

        String lineNumber = this.trainInfo.getLineNum();
        TextView coolerText = dialogView.findViewById(app.resources.IdRes.coolerCarText);

        if (Objects.equals(lineNumber, "1") || Objects.equals(lineNumber, "3") || Objects.equals(lineNumber, "4")) {
            //1, 3, 4호선
            coolerText.setText("약냉방칸 : 4, 7번째 칸");
        } else if (Objects.equals(lineNumber, "2")) {
            coolerText.setText("약냉방칸 : 없음");
        } else if (Objects.equals(lineNumber, "5") || Objects.equals(lineNumber, "6") || Objects.equals(lineNumber, "7")) {
            coolerText.setText("약냉방칸 : 4, 5번째 칸");
        } else if (Objects.equals(lineNumber, "8")) {
            coolerText.setText("약냉방칸 : 3, 4번째 칸");
        } else {
            //9호선등
            coolerText.setVisibility(View.GONE);
        }

        //혼잡도 텍스트
        this.congestionLevelText = dialogView.findViewById(app.resources.IdRes.congestionLevelText);
        boolean is9Line = Objects.equals(lineNumber, "9");


        try {
            // Any line number outside "1" to "9", including null, shows the error layout and sends
            // no request, so the congestion section keeps its layout defaults.
            if (!Objects.equals(lineNumber, "1") && !Objects.equals(lineNumber, "2") && !Objects.equals(lineNumber, "3") && !Objects.equals(lineNumber, "4")
                    && !Objects.equals(lineNumber, "5") && !Objects.equals(lineNumber, "6") && !Objects.equals(lineNumber, "7") && !Objects.equals(lineNumber, "8")
                    && !Objects.equals(lineNumber, "9")) {
                //지하철 이외의 노선 에러 화면 설정
                errorLayout.setVisibility(View.VISIBLE);
            } else {
            String apiUrl = "https://transit.example/api/" + (is9Line ? "3030" : "3020") + ".do";
            // Each parameter is added only when its source value is non-null, since Hashtable
            // rejects null values.
            Hashtable<String, String> hashtableData = new Hashtable<>();

            if (is9Line) {
                //9호선

                if (trainInfo.getEndStnCd() != null) {
                    hashtableData.put("endStnCd", trainInfo.getEndStnCd());
                }
                String directAt = this.trainInfo.getDirectAt();

                if (directAt != null) {
                    // A directAt stored as the literal string "null" is sent as "0"; any other
                    // value goes through unchanged.
                    hashtableData.put("directAt", (directAt.equals("null") ? "0" : directAt));
                }

                String upDown = this.trainInfo.getUpDown();
                if (upDown != null) {
                    // A direction of "2" is sent as "0", and other values such as "1" pass as they
                    // are.
                    hashtableData.put("dir", (upDown.equals("2") ? "0" : upDown));
                }
            } else {
                //9호선 이외
                if (trainInfo.getLineNum() != null) {
                    hashtableData.put("lineNumCd", trainInfo.getLineNum());
                }
                String trainY = this.trainInfo.getTrainY();
                // A trainY is used only when it is longer than one character; for example a trainY
                // of "7" falls back to getTrainNo, and so does a null trainY.
                if (trainY != null && trainY.length() > 1) {
                    hashtableData.put("trainY", trainY);
                } else if (this.trainInfo.getTrainNo() != null) {
                    hashtableData.put("trainY", this.trainInfo.getTrainNo());
                }

            }
            if (trainInfo.getStationCd() != null) {
                hashtableData.put("stationCd", this.trainInfo.getStationCd());
            }
            hashtableData.put("gbn", "1");

            RouteApiClient routeApiClient = new RouteApiClient();
            // The two listeners handle the response the same way, apart from the name of the
            // per-car level variable, so a change to response handling has to be made in both.
            if (is9Line) {
                routeApiClient.postRequest(apiUrl, hashtableData, new RouteApiClient.ResultListener() {
                    @Override
                    public void onResult(int customData, int resultCode, Object responseData) {
                        // The response is cast to JSONObject before the try block starts, so a
                        // failure in this cast is not caught by the handlers below.
                        JSONObject congestionData = (JSONObject) responseData;

                        try {
                            //혼잡도 데이터를 정상적으로 받았는지
                            if ((boolean) congestionData.get("isValid")) {
                                //혼잡도 데이터가 있는지
                                JSONArray conCarVOList = (JSONArray) congestionData.get("confusionList");

                                // A JSON null becomes an empty string, which passes the "null" and
                                // "unknown" check below, so the heading then shows just "혼잡도 : ".
                                String conLev = congestionData.isNull("confusion") ? "" : congestionData.getString("confusion");

                                //혼잡도 데이터가 있을때
                                if (conCarVOList.length() > 0) {
                                    String conType = congestionData.isNull("confusionType") ? "" : congestionData.getString("confusionType");
                                    if (conLev.equals("null") || conLev.equals("unknown")) {
                                        congestionLayout.setVisibility(View.GONE);
                                    } else {
                                        congestionLayout.setVisibility(View.VISIBLE);
                                        congestionLevelText.setVisibility(View.VISIBLE);

                                        congestionLevelText.setText("혼잡도 : " + conLev);
                                        congestionTypeText.setText(conType);
                                        // An empty type hides the icon, the type "실시간" gets the
                                        // real-time icon, and every other non-empty type gets the
                                        // default icon.
                                        if (conType.equals("")) {
                                            congestionIcon.setVisibility(View.GONE);
                                        } else if (conType.equals("실시간")) {
                                            congestionIcon.setBackgroundResource(app.resources.DrawableIds.realtimeIcon);
                                        } else {
                                            congestionIcon.setBackgroundResource(app.resources.DrawableIds.defaultIcon);
                                        }
                                        // Taken from the host activity at response time, so the
                                        // activity has to still be attached when the listener
                                        // runs.
                                        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                        // Builds one car view per entry, in list order, with entry
                                        // i standing for car i+1; each entry must be an int, where
                                        // 0 to 3 mean comfortable, normal, caution and crowded.
                                        for (int i = 0; i < conCarVOList.length(); i = i + 1) {
                                            int confusion = conCarVOList.getInt(i);
                                            View v = vi.inflate(app.resources.LayoutRes.carItem, null);
                                            RelativeLayout carItemLayout = v.findViewById(app.resources.IdRes.carItemLayout);
                                            carItemLayout.setVisibility(View.VISIBLE);
                                            ImageView carIcon = v.findViewById(app.resources.IdRes.carIcon);
                                            TextView carLevelText = v.findViewById(app.resources.IdRes.carLevelText);
                                            // The level text is hidden from screen readers because
                                            // the content description set on the car layout below
                                            // already announces the car and its level.
                                            carLevelText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                            // Level 3 never overwrites this default, so a crowded
                                            // car keeps the "혼잡" label; an out-of-range value
                                            // clears it to empty.
                                            String congestionStr = "혼잡";
                                            if (AccessibilityUtil.isAccessibilityServiceEnabled(getContext())) {
                                                if (confusion == 0) {
                                                    carIcon.setBackgroundResource(app.resources.DrawableIds.carIconComfort);
                                                    congestionStr = "여유";
                                                } else if (confusion == 1) {
                                                    carIcon.setBackgroundResource(app.resources.DrawableIds.carIconNormal);
                                                    congestionStr = "보통";
                                                } else if (confusion == 2) {
                                                    carIcon.setBackgroundResource(app.resources.DrawableIds.carIconCaution);
                                                    congestionStr = "주의";
                                                } else if (confusion == 3) {
                                                    carIcon.setBackgroundResource(app.resources.DrawableIds.carIconCrowded);
                                                } else {
                                                    carIcon.setBackgroundResource(app.resources.DrawableIds.carIconUnknown);
                                                    congestionStr = "";
                                                }
                                                // Stays 0, and is shown as "0", when the level is
                                                // outside 0 to 3.
                                                int estimateCongestionLevel = 0;
                                                // Math.random is in [0,1), so (int)(random*25) lies
                                                // between 0 and 24 and each band covers 25 values;
                                                // for example level 1 with a random of 0.4 gives
                                                // (int)10.0 + 26 = 36.
                                                double random = Math.random();
                                                if (confusion == 0) {
                                                    //1~25%
                                                    estimateCongestionLevel = (int) (random * 25) + 1;
                                                } else if (confusion == 1) {
                                                    //26~50%
                                                    estimateCongestionLevel = (int) (random * 25) + 26;
                                                } else if (confusion == 2) {
                                                    //51~75%
                                                    estimateCongestionLevel = (int) (random * 25) + 51;
                                                } else if (confusion == 3) {
                                                    //76~100%
                                                    estimateCongestionLevel = (int) (random * 25) + 76;
                                                }
                                                carLevelText.setText("" + estimateCongestionLevel);
                                            } else {

                                                // mutate gives this view its own drawable state, so
                                                // tinting one car does not recolour others built
                                                // from the same resource. getCurrent must resolve to
                                                // a GradientDrawable, or the cast fails and the
                                                // generic handler logs it.
                                                GradientDrawable gradientDrawable = (GradientDrawable) carIcon.getBackground().mutate().getCurrent();
                                                if (confusion == 0) {
                                                    gradientDrawable.setColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.comfortFill));
                                                    congestionStr = "여유";
                                                } else if (confusion == 1) {
                                                    gradientDrawable.setColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.normalFill));
                                                    congestionStr = "보통";
                                                } else if (confusion == 2) {
                                                    gradientDrawable.setColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.cautionFill));
                                                    congestionStr = "주의";
                                                } else if (confusion == 3) {
                                                    gradientDrawable.setColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.crowdedFill));
                                                } else {
                                                    // An unknown level leaves the drawable's colour
                                                    // untouched and only clears the spoken label.
                                                    congestionStr = "";
                                                }
                                                // Without an accessibility service, the text shows
                                                // the car's position (1, 2, 3 and so on) instead of
                                                // an estimated percentage.
                                                carLevelText.setText((i + 1) + "");
                                            }
                                            // Reads as the ordinal plus the label, for example
                                            // "1번째 칸, 여유" for the first car at level 0, or "3번째 칸,
                                            // " when the level is unknown.
                                            carItemLayout.setContentDescription(((i + 1) + "번째 칸, " + congestionStr));
                                            // Views are appended and never cleared, so each list
                                            // entry adds exactly one child, in order.
                                            carListLayout.addView(v);
                                        }
                                    }
                                } else {
                                    congestionLayout.setVisibility(View.GONE);
                                }
                            } else {
                                //boolean isValid 가 false 인 경우
                                CSLog.e(logTag, "혼잡도 서버 에러 " + congestionData);
                            }
                        } catch (JSONException e) {
                            // A parse failure stops the loop part-way, so any cars already added
                            // remain visible.
                            CSLog.e(logTag, "json parse error 230");

                        } catch (Exception e) {
                            // Other runtime failures inside the handler, for example a failed
                            // cast, are caught here so the listener never throws back into the
                            // client.
                            e.printStackTrace();
                            CSLog.e(logTag, "error 233");

                        }

                    }

                    @Override
                    public void onError(int customData, String errorString) {
                        // Transport errors are only logged; the dialog keeps whatever the layout
                        // shows by default.
                        CSLog.e(logTag, "[" + customData + "] " + errorString);
                    }
                });
            } else {
                //9호선 을 제외한 노선
                routeApiClient.postRequest(apiUrl, hashtableData, new RouteApiClient.ResultListener() {
                    @Override
                    public void onResult(int customData, int resultCode, Object responseData) {
                        JSONObject congestionData = (JSONObject) responseData;

                        try {
                            // Same flow as the line-9 listener: validity check, then the overall
                            // level and type, then one car view per list entry.
                            if ((boolean) congestionData.get("isValid")) {
                                JSONArray conCarVOList = (JSONArray) congestionData.get("confusionList");


                                // A null "confusion" becomes empty and is not hidden by the "null"
                                // and "unknown" check that follows.
                                String conLev = congestionData.isNull("confusion") ? "" : congestionData.getString("confusion");
                                //혼잡도 데이터가 있을때
                                if (conCarVOList.length() > 0) {
                                    String conType = congestionData.isNull("confusionType") ? "" : congestionData.getString("confusionType");
                                    if (conLev.equals("null") || conLev.equals("unknown")) {
                                        congestionLayout.setVisibility(View.GONE);
                                    } else {
                                        congestionLayout.setVisibility(View.VISIBLE);
                                        congestionLevelText.setVisibility(View.VISIBLE);

                                        congestionLevelText.setText("혼잡도 : " + conLev);
                                        congestionTypeText.setText(conType);
                                        if (conType.equals("")) {
                                            congestionIcon.setVisibility(View.GONE);
                                        } else if (conType.equals("실시간")) {
                                            congestionIcon.setBackgroundResource(app.resources.DrawableIds.realtimeIcon);
                                        } else {
                                            congestionIcon.setBackgroundResource(app.resources.DrawableIds.defaultIcon);
                                        }
                                        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                        for (int i = 0; i < conCarVOList.length(); i = i + 1) {
                                            // Each entry is read as an int; 0 to 3 select a level,
                                            // and any other value gets the unknown treatment.
                                            int conLvl = conCarVOList.getInt(i);
                                            View v = vi.inflate(app.resources.LayoutRes.carItem, null);
                                            RelativeLayout carItemLayout = v.findViewById(app.resources.IdRes.carItemLayout);
                                            carItemLayout.setVisibility(View.VISIBLE);
                                            ImageView carIcon = v.findViewById(app.resources.IdRes.carIcon);
                                            TextView carLevelText = v.findViewById(app.resources.IdRes.carLevelText);
                                            carLevelText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                            String congestionStr = "혼잡";
                                            if(AccessibilityUtil.isAccessibilityServiceEnabled(getContext())){
                                                if (conLvl == 0) {
                                                    carIcon.setBackgroundResource(app.resources.DrawableIds.carIconComfort);
                                                    congestionStr = "여유";
                                                } else if (conLvl == 1) {
                                                    carIcon.setBackgroundResource(app.resources.DrawableIds.carIconNormal);
                                                    congestionStr = "보통";
                                                } else if (conLvl == 2) {
                                                    carIcon.setBackgroundResource(app.resources.DrawableIds.carIconCaution);
                                                    congestionStr = "주의";
                                                } else if (conLvl == 3) {
                                                    carIcon.setBackgroundResource(app.resources.DrawableIds.carIconCrowded);
                                                } else {
                                                    carIcon.setBackgroundResource(app.resources.DrawableIds.carIconUnknown);
                                                    congestionStr = "";
                                                }
                                                // Remains 0 for a level outside 0 to 3; the bands
                                                // 1–25, 26–50, 51–75 and 76–100 mirror the
                                                // accessibility legend set near the top.
                                                int estimateCongestionLevel = 0;
                                                double random = Math.random();
                                                if (conLvl == 0) {
                                                    //1~25%
                                                    estimateCongestionLevel = (int) (random * 25) + 1;
                                                } else if (conLvl == 1) {
                                                    //26~50%
                                                    estimateCongestionLevel = (int) (random * 25) + 26;
                                                } else if (conLvl == 2) {
                                                    //51~75%
                                                    estimateCongestionLevel = (int) (random * 25) + 51;
                                                } else if (conLvl == 3) {
                                                    //76~100%
                                                    estimateCongestionLevel = (int) (random * 25) + 76;
                                                }
                                                carLevelText.setText(""+estimateCongestionLevel);
                                            }else{
                                                // Tints the car's own mutated background; the cast
                                                // assumes the carItem background resolves to a
                                                // GradientDrawable.
                                                GradientDrawable gradientDrawable = (GradientDrawable) carIcon.getBackground().mutate().getCurrent();
                                                if (conLvl == 0) {
                                                    gradientDrawable.setColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.comfortFill));
                                                    congestionStr = "여유";
                                                } else if (conLvl == 1) {
                                                    gradientDrawable.setColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.normalFill));
                                                    congestionStr = "보통";
                                                } else if (conLvl == 2) {
                                                    gradientDrawable.setColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.cautionFill));
                                                    congestionStr = "주의";
                                                } else if (conLvl == 3) {
                                                    gradientDrawable.setColor(ColorCompat.getColor(getContext(), app.resources.ColorIds.crowdedFill));
                                                } else {
                                                    congestionStr = "";
                                                }

                                                carLevelText.setText((i+1)+"");
                                            }
                                            // The spoken label keeps the "혼잡" default for level 3
                                            // and is empty for unknown levels.
                                            carItemLayout.setContentDescription(((i + 1) + "번째 칸, " + congestionStr));
                                            carListLayout.addView(v);

                                        }
                                    }
                                } else {
                                    congestionLayout.setVisibility(View.GONE);

                                }

                            } else {
                                // boolean isValid가 false인 경우
                                CSLog.e(logTag, "혼잡도 서버 에러 " + congestionData);
                            }
                        } catch (JSONException e) {
                            // Logged with the same message as the line-9 listener, so the log line
                            // alone does not tell which endpoint failed.
                            CSLog.e(logTag, "json parse error 230");
                        } catch (Exception e) {
                            e.printStackTrace();
                            CSLog.e(logTag, "error 233");
                        }
                    }

                    @Override
                    public void onError(int customData, String errorString) {
                        // Only logs the custom data and the error text; the view is not changed.
                        CSLog.e(logTag, "[" + customData + "] " + errorString);
                    }
                });

            }
            }
        } catch (NumberFormatException nfe) {
            //접속 에러
            errorLayout.setVisibility(View.VISIBLE);
        }


        // A plain Dialog wrapping the inflated view; the request above may still be in flight and
        // fills the views after this returns.
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(dialogView);
        // Outside taps are ignored, so the close button or back are the ways to leave.
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets the layout's own background show without the
        // default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
    @Override
    public void onResume() {

        // Adds nothing beyond the superclass behaviour; all the setup happens in onCreateDialog.
        super.onResume();

    }

    /**
     * Each of these static getters returns the named field of the instance passed in, so they
     * return null before that instance's onCreateDialog has run.
     */
    public static LinearLayout getCongestionLayout(TrainCongestionDialogFragmentKo trainCongestionDialogFragmentKo) {
        return trainCongestionDialogFragmentKo.congestionLayout;
    }

    public static TextView getCongestionLevelText(TrainCongestionDialogFragmentKo trainCongestionDialogFragmentKo) {
        return trainCongestionDialogFragmentKo.congestionLevelText;
    }

    public static TextView getCongestionTypeText(TrainCongestionDialogFragmentKo trainCongestionDialogFragmentKo) {
        return trainCongestionDialogFragmentKo.congestionTypeText;
    }

    public static ImageView getCongestionIcon(TrainCongestionDialogFragmentKo trainCongestionDialogFragmentKo) {
        return trainCongestionDialogFragmentKo.congestionIcon;
    }

    public static LinearLayout getCarListLayout(TrainCongestionDialogFragmentKo trainCongestionDialogFragmentKo) {
        return trainCongestionDialogFragmentKo.carListLayout;
    }

    /**
     * Unlike the view getters, this value exists from construction onward.
     */
    public static String getLogTag(TrainCongestionDialogFragmentKo trainCongestionDialogFragmentKo) {
        return trainCongestionDialogFragmentKo.logTag;
    }
}
