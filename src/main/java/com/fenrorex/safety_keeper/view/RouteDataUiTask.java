/*
 * Turns the JSON reply for a hand-chosen train into one of three outcomes on the UI thread. It may
 * apply the train map to the activity, show a contact dialog for two report categories, or show
 * the server's invalid message with finish and cancel listeners. Its branching matches
 * TrainDataUiTask; only the chain of outer references that reaches the activity differs. Any
 * exception, such as a missing key or a reply that is not a JSONObject, is caught and printed, and
 * then nothing is shown.
 */
package com.fenrorex.safety_keeper.view;

import org.json.JSONObject;

public class RouteDataUiTask implements Runnable {
    public final RouteDataCallback outer;
    public final Object data;

    public RouteDataUiTask(RouteDataCallback outer, Object data) {
        this.outer = outer;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            // 수신 데이터 검증
            JSONObject json = (JSONObject) data;
            // JSONObject.get throws if "isValid" is absent, and the cast fails if the value is not
            // a Boolean; both end in the catch at the bottom.
            boolean isValid = (boolean) json.get("isValid");
            if (isValid) {
                // isNull is true both when "ttcVO" is missing and when it holds JSON null, so both
                // cases take the fallback path.
                if (!json.isNull("ttcVO")) {
                    // 정상적인 시나리오
                    ComplainReportActivity.applyMetroInfo(outer.outer.outer.outer.activity, outer.map);
                } else {
                    // ttcVO 정보가 없는 경우
                    if (((String) outer.map.get("line")).equals("2") || ((String) outer.map.get("line")).equals("5") || ((String) outer.map.get("line")).equals("6") || ((String) outer.map.get("line")).equals("7") || ((String) outer.map.get("line")).equals("8")) {
                        // 2, 5, 6, 7, 8호선은 그대로 처리
                        ComplainReportActivity.applyMetroInfo(outer.outer.outer.outer.activity, outer.map);
                    } else {
                        // This is reached only when ttcVO is null and the line string is not "2",
                        // "5", "6", "7" or "8". The line is compared as text, so "02" lands here,
                        // and a null line throws into the catch. For example, line "3" with the
                        // second category string gets the contact dialog, while line "3" with any
                        // other category still calls applyMetroInfo.
                        if (ComplainReportActivity.getCategory(outer.outer.outer.outer.activity).equals("성추행/긴급상황/응급환자")) {
                            // The third argument differs between the two categories, and the
                            // activity's result listener is attached after the dialog is shown.
                            ComplainReportActivity.getDialogHelper(outer.outer.outer.outer.activity).showContactDialog("긴급상황(성추행) 민원신고", "현재 탑승하신 전동차는 경찰 또는 철도경찰대로 전화신고 가능합니다.", "112");
                            ComplainReportActivity.getDialogHelper(outer.outer.outer.outer.activity).setResultListener(ComplainReportActivity.getDialogListener(outer.outer.outer.outer.activity));
                        } else if (ComplainReportActivity.getCategory(outer.outer.outer.outer.activity).equals("질서저해")) {
                            ComplainReportActivity.getDialogHelper(outer.outer.outer.outer.activity).showContactDialog("질서저해 민원신고", "현재 탑승하신 전동차는 철도경찰대 또는 서울교통공사 콜센터로 전화신고 가능합니다.", "korail");
                            ComplainReportActivity.getDialogHelper(outer.outer.outer.outer.activity).setResultListener(ComplainReportActivity.getDialogListener(outer.outer.outer.outer.activity));
                        } else {
                            // 정상적인 시나리오
                            ComplainReportActivity.applyMetroInfo(outer.outer.outer.outer.activity, outer.map);
                        }
                    }
                }
            } else {
                // 유효하지 않은 데이터 처리
                String msg = (String) json.get("invalidMsg");
                // The server's invalidMsg is shown, and the activity's finish and cancel listeners
                // are attached afterwards so that both ways of closing the alert are handled.
                ComplainReportActivity.getDialogHelper(outer.outer.outer.outer.activity).showAlert("알림", msg, 1);
                ComplainReportActivity.getDialogHelper(outer.outer.outer.outer.activity).setResultListener(ComplainReportActivity.getFinishListener(outer.outer.outer.outer.activity));
                ComplainReportActivity.getDialogHelper(outer.outer.outer.outer.activity).setCancelListener(ComplainReportActivity.getCancelListener(outer.outer.outer.outer.activity));
            }
        } catch (Exception e) {
            // Errors are only printed, so a malformed reply leaves the screen without any dialog
            // or result.
            e.printStackTrace();
        }
    }
}
