package com.fenrorex.safety_keeper.view;

import org.json.JSONObject;

public class TrainDataUiTask implements Runnable {
    public final TrainDataCallback outer;
    public final Object data;

    public TrainDataUiTask(TrainDataCallback outer, Object data) {
        this.outer = outer;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            // 수신 데이터 검증
            JSONObject json = (JSONObject) data;
            // TrainSearchCallback has already dismissed the progress dialog before the request, so
            // a missing or non-boolean "isValid" ends in the catch with no dialog on screen.
            boolean isValid = (boolean) json.get("isValid");
            if (isValid) {
                // When ttcVO is present, the line and category are not looked at.
                if (!json.isNull("ttcVO")) {
                    // 정상적인 시나리오
                    ComplainReportActivity.applyMetroInfo(outer.outer.activity, outer.map);
                } else {
                    // ttcVO 정보가 없는 경우
                    if (((String) outer.map.get("line")).equals("2") || ((String) outer.map.get("line")).equals("5") || ((String) outer.map.get("line")).equals("6") || ((String) outer.map.get("line")).equals("7") || ((String) outer.map.get("line")).equals("8")) {
                        // 2, 5, 6, 7, 8호선은 그대로 처리
                        ComplainReportActivity.applyMetroInfo(outer.outer.activity, outer.map);
                    } else {
                        // The category is read again for each comparison. For example, line "4"
                        // with the first category string shows the contact dialog with argument
                        // "112", while line "4" with an unmatched category falls to
                        // applyMetroInfo.
                        if (ComplainReportActivity.getCategory(outer.outer.activity).equals("성추행/긴급상황/응급환자")) {
                            ComplainReportActivity.getDialogHelper(outer.outer.activity).showContactDialog("긴급상황(성추행) 민원신고", "현재 탑승하신 전동차는 경찰 또는 철도경찰대로 전화신고 가능합니다.", "112");
                            ComplainReportActivity.getDialogHelper(outer.outer.activity).setResultListener(ComplainReportActivity.getDialogListener(outer.outer.activity));
                        } else if (ComplainReportActivity.getCategory(outer.outer.activity).equals("질서저해")) {
                            ComplainReportActivity.getDialogHelper(outer.outer.activity).showContactDialog("질서저해 민원신고", "현재 탑승하신 전동차는 철도경찰대 또는 서울교통공사 콜센터로 전화신고 가능합니다.", "korail");
                            ComplainReportActivity.getDialogHelper(outer.outer.activity).setResultListener(ComplainReportActivity.getDialogListener(outer.outer.activity));
                        } else {
                            // 정상적인 시나리오
                            ComplainReportActivity.applyMetroInfo(outer.outer.activity, outer.map);
                        }
                    }
                }
            } else {
                // 유효하지 않은 데이터 처리
                String msg = (String) json.get("invalidMsg");
                // The alert text comes from "invalidMsg"; if that key is missing, get throws and
                // no alert appears.
                ComplainReportActivity.getDialogHelper(outer.outer.activity).showAlert("알림", msg, 1);
                ComplainReportActivity.getDialogHelper(outer.outer.activity).setResultListener(ComplainReportActivity.getFinishListener(outer.outer.activity));
                ComplainReportActivity.getDialogHelper(outer.outer.activity).setCancelListener(ComplainReportActivity.getCancelListener(outer.outer.activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
