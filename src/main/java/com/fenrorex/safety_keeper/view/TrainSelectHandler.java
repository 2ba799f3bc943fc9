/*
 * Handles the message sent when the user closes or submits the manual car-number dialog. A close
 * message finishes the activity. Otherwise the chosen line and car number select a train record,
 * and a request is sent whose reply RouteDataCallback handles. If no record matches, an alert is
 * shown and a new CarNumberDialog opens so the user can try again.
 */
package com.fenrorex.safety_keeper.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.helper.DataUtil;

import app.transit.MessageDialog;

import app.ui.CarNumberDialog;

import java.util.Hashtable;
import java.util.LinkedHashMap;

public class TrainSelectHandler implements Handler.Callback {

    /** 바깥쪽 콜백 클래스 */
    public final ValidationResultTask outer;

    public TrainSelectHandler(ValidationResultTask outer) {
        this.outer = outer;
    }

    @Override
    public boolean handleMessage(Message message) {
        // 메시지 수신, 선택항목에 따라 처리한다.
        Bundle data = message.getData();
        // A missing value, or any value other than "YES", goes on to the lookup.
        String isClose = data.getString("isClose");
        // 종료 메시지 처리
        if (isClose != null && isClose.equals("YES")) {
            outer.outer.activity.finish();
            return true;
        }
        // 선택한 노선과 칸 번호
        String trainLine = data.getString("trainLine");
        // Either value is null if the message lacks it, and it is passed unchanged to
        // findMetroBeaconsByTrainLine.
        String carNumber = data.getString("carNumber");
        // 이력 조회
        ComplainReportActivity.setHistory(outer.outer.activity,
                ComplainReportActivity.getCameraHelper(outer.outer.activity).findMetroBeaconsByTrainLine(trainLine, carNumber));
        // 이력 검색 결과 처리
        if (ComplainReportActivity.getHistory(outer.outer.activity) != null) {
            // 검증 데이터를 구성한다.
            LinkedHashMap map = (LinkedHashMap) ComplainReportActivity.getHistory(outer.outer.activity).get(0);
            // 전동차 데이터 조회
            ComplainReportActivity.getApiClient(outer.outer.activity).setListener(new RouteDataCallback(this, map));
            // With no beacon there is no battery reading, so the request sends "100"; unlike the
            // beacon path, the map itself gets no battery entry.
            Hashtable hashtable = new Hashtable();
            hashtable.put("trainC", (String) map.get("train_c"));
            hashtable.put("battery", "100");
            // The request type follows the same rule as in TrainSearchCallback: 1 for lines that
            // isMidRangeCode accepts, otherwise 0.
            if (DataUtil.isMidRangeCode((String) map.get("line"))) {
                ComplainReportActivity.getApiClient(outer.outer.activity).requestApi(1, 11200, hashtable);
            } else {
                ComplainReportActivity.getApiClient(outer.outer.activity).requestApi(0, 11200, hashtable);
            }
        } else {
            // 알림 다이얼로그를 출력한다.
            String message1 = "노선 또는 칸 번호가 유효하지 않습니다.";
            // When hasKorailBeacon is true for the same line and car pair, the second message
            // replaces the generic invalid-input text.
            if (ComplainReportActivity.getCameraHelper(outer.outer.activity).hasKorailBeacon(trainLine, carNumber)) {
                message1 = "해당 차량은 코레일 소속 차량으로 민원신고가 불가합니다.";
            }
            // A new MessageDialog is created here instead of using the activity's dialog helper.
            MessageDialog msgDialog = new MessageDialog(outer.outer.activity);
            msgDialog.showAlert("알림", message1, 2);
            // The retry dialog gets the activity's stored Handler, which ValidationResultTask set
            // to a TrainSelectHandler, so its result returns to this handleMessage.
            Dialog dialog = new CarNumberDialog(outer.outer.activity,
                    ComplainReportActivity.getHandler(outer.outer.activity), "complaint_report_check_my_location");
            // Back press and outside touch cannot dismiss it, so the user leaves only through the
            // dialog's own messages.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return true;
    }
}
