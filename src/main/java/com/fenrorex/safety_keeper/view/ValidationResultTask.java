/*
 * Runs on the UI thread with the status code from the beacon scanner. Codes 0 and 5 stop the
 * progress dialog and scanning and open a call-confirm dialog wired to two handlers:
 * FinishCallback and a TrainSelectHandler stored on the activity. Any other code shows an error
 * alert whose finish and cancel listeners come from the activity.
 */
package com.fenrorex.safety_keeper.view;

import android.app.Dialog;
import android.os.Handler;

import app.ui.CallConfirmDialog;

import app.ui.CarNumberDialog;

public class ValidationResultTask implements Runnable {

    /** 외부 콜백 클래스 */
    public final TrainSearchCallback outer;
    public final int resultCode;

    public ValidationResultTask(TrainSearchCallback outer, int resultCode) {
        this.outer = outer;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // 결과 처리
        if (resultCode == 0 ||
                resultCode == 5) {
            // 프로그래스 다이얼로그 & 위치 클라이언트 종료
            ComplainReportActivity.getProgressDialog(outer.activity).dismiss();
            ComplainReportActivity.getLocationTracker(outer.activity).stopScanAndTimers();
            // 다이얼로그 결과를 처리할 핸들러 생성
            Handler finishHandler = new Handler(new FinishCallback(this));
            Handler carSelectHandler = new Handler(new TrainSelectHandler(this));
            // The handler is stored on the activity and read back for the dialog below, so the
            // retry CarNumberDialog in TrainSelectHandler gets the same handler.
            ComplainReportActivity.setHandler(outer.activity, carSelectHandler);
            // 다이얼로그를 생성해 표시한다.
            CarNumberDialog.defaultSelection = "1";
            Dialog dialog = new CallConfirmDialog(outer.activity,
                    ComplainReportActivity.getHandler(outer.activity), finishHandler);
            // Back press and outside touch cannot close it, so it ends only through a message to
            // one of the two handlers.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            // 안내 출력 -> 시스템 종료
            ComplainReportActivity.getDialogHelper(outer.activity).showAlert("알림", "오류", 2);
            // The finish and cancel listeners are attached after showAlert, so both ways of
            // dismissing the error go through the activity's handlers.
            ComplainReportActivity.getDialogHelper(outer.activity).setResultListener(ComplainReportActivity.getFinishListener(outer.activity));
            ComplainReportActivity.getDialogHelper(outer.activity).setCancelListener(ComplainReportActivity.getCancelListener(outer.activity));
        }
    }
}
