/*
 * Receives beacon-scan results for the report screen and starts train validation. A type "K"
 * result stops scanning and shows a notice whose buttons DialogClickListener handles. A type "S"
 * result looks up a train record, adds the battery and sends an API request whose reply goes to
 * TrainDataCallback. Status callbacks go to ValidationResultTask on the UI thread. Shared state
 * lives in ComplainReportActivity, reached through its static accessors, plus the static fields
 * AppState.currentStation and CarNumberDialog.defaultSelection.
 */
package com.fenrorex.safety_keeper.view;

import app.beacon2.BeaconScanResult;

import app.beacon2.BeaconCallback;

import app.helper.DataUtil;

import app.transit.AppState;

import app.ui.CarNumberDialog;

import java.util.Hashtable;
import java.util.LinkedHashMap;

public class TrainSearchCallback implements BeaconCallback {

    /** 외부 클래스 참조 */
    public final ComplainReportActivity activity;

    /**
     * 내부 콜백을 초기화한다.
     * @param activity 외부 Activity
     */
    public TrainSearchCallback(ComplainReportActivity activity) {
        // Every helper class reaches the activity through this field, by chains such as
        // outer.outer.activity.
        this.activity = activity;
    }

    @Override
    public void onBeaconResult(BeaconScanResult beaconScanResult) {
        // 비콘 검증 결과 수신
        if (beaconScanResult != null) {
            // 비콘 검증 결과를 코드 값에 따라 분기한다.
            CarNumberDialog.defaultSelection = "0";
            // The status is set to "S" before the type is checked, so "K" and other types are
            // marked too. defaultSelection is "0" on this beacon path, while ValidationResultTask
            // sets "1" on the manual path.
            beaconScanResult.setStatus("S");
            // 코레일 차량 처리
            if (beaconScanResult.getType().equals("K")) {
                // 프로그래스 다이얼로그 & 위치 클라이언트 종료
                ComplainReportActivity.getProgressDialog(activity).dismiss();
                // Only this branch and a successful "S" lookup stop the progress dialog and the
                // scan; any other type leaves both running.
                ComplainReportActivity.getLocationTracker(activity).stopScanAndTimers();
                // 안내 출력 -> 시스템 종료
                ComplainReportActivity.getDialogHelper(activity).showActionDialog(
                        "알림", "해당 차량은 코레일 차량으로 코레일 지하철톡 앱 또는 전화 문자로 문의하시기 바랍니다.", "");
                // The notice's result codes, 10001 or 20001, decide in DialogClickListener whether
                // another app or the store page opens before the screen closes.
                ComplainReportActivity.getDialogHelper(activity).setResultListener(new DialogClickListener(this));

                // 유효한 결과 처리
            } else if (beaconScanResult.getType().equals("S")) {
                // 이력 조회
                if (AppState.currentStation.equals("")) {
                    // With no current station, the record is found from the beacon's major and
                    // minor values; otherwise it is found by the station already in AppState.
                    ComplainReportActivity.setHistory(activity,
                            ComplainReportActivity.getCameraHelper(activity).findMetroBeacon(
                                    beaconScanResult.getMajor(), beaconScanResult.getMinor()));
                } else {
                    ComplainReportActivity.setHistory(activity,
                            ComplainReportActivity.getCameraHelper(activity).findMetroBeaconsByTrain(AppState.currentStation));
                }
                // 이력 검색 결과 처리
                if (ComplainReportActivity.getHistory(activity) != null) {
                    // 검증 데이터를 구성한다.
                    LinkedHashMap map = (LinkedHashMap) ComplainReportActivity.getHistory(activity).get(0);
                    // STAMP 구역은 처리하지 않는다.
                    if (((String) map.get("area_cd")).equals("STAMP")) {
                        // Returning here skips stopping the progress dialog and the scan. The same
                        // happens when no history is found, because the if has no else.
                        return;
                    }
                    // 전동차 데이터 조회
                    ComplainReportActivity.getProgressDialog(activity).dismiss();
                    ComplainReportActivity.getLocationTracker(activity).stopScanAndTimers();
                    // The battery is stored in the map as a string, so the same map later passed
                    // to applyMetroInfo carries it as well as the request.
                    map.put("battery", String.valueOf(beaconScanResult.getBattery()));
                    // The listener is installed before the request on the client that
                    // TrainSelectHandler also uses with RouteDataCallback.
                    ComplainReportActivity.getApiClient(activity).setListener(new TrainDataCallback(this, map));
                    Hashtable hashtable = new Hashtable();
                    hashtable.put("trainC", (String) map.get("train_c"));
                    hashtable.put("battery", (String) map.get("battery"));
                    // The first requestApi argument is 1 when DataUtil.isMidRangeCode accepts the
                    // line and 0 otherwise; the 11200 and the trainC/battery table are the same in
                    // both calls.
                    if (DataUtil.isMidRangeCode((String) map.get("line"))) {
                        ComplainReportActivity.getApiClient(activity).requestApi(1, 11200, hashtable);
                    } else {
                        ComplainReportActivity.getApiClient(activity).requestApi(0, 11200, hashtable);
                    }
                }
            }
        }
    }

    @Override
    public void onStatus(int i, String s) {
        // Only the status code is passed on; the text s is not used.
        activity.runOnUiThread(new ValidationResultTask(this, i));
    }
}
