/*
 * Shows the current user's complaint reports, merged from two servers, and lets the user delete
 * them or contact the handling center. The load is a chain: loadPrimaryComplaints asks server 0,
 * its success callback appends rows and then calls requestSecondaryComplaints for server 1, and
 * the list is shown only after both flags are set. apiClient holds one result listener at a time,
 * so every request first installs its own listener, and any chained request is issued from inside
 * the previous callback. After each delete the whole two-server load runs again.
 */
package com.fenrorex.safety_keeper.view;

import app.adapter.AlertListAdapter;
import app.base.BaseActivity;
import app.download.SubwayApi;
import app.helper.AppUtils;
import app.helper.DataUtil;
import app.helper.PrefUtils;
import app.listener.AlertActionHandler;
import app.model.ContactCenter;
import app.model.OfficeDetail;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;

import com.fenrorex.safety_keeper.R;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

/**
 * 내 신고 목록 조회 / 삭제
 */
public class MyComplainActivity extends BaseActivity implements AdapterView.OnItemClickListener, AlertActionHandler, Button.OnClickListener {

    /**
     * Used as the log tag for the CSLog calls below.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Lets anonymous listeners reach this activity's fields, such as apiClient in the delete-all
     * chain.
     */
    private MyComplainActivity activity = this;
    private Button deleteAllButton;

    /**
     * Holds rows from both servers in arrival order, primary first. Only loadPrimaryComplaints
     * clears it, so the secondary call appends to the primary rows.
     */
    private ArrayList complainList = new ArrayList();
    /**
     * Set by the secondary success callback; populateComplaintList resets both flags once the list
     * has been shown.
     */
    private boolean loadedFromSecondary = false;
    private boolean loadedFromPrimary = false;
    private AlertListAdapter complainAdapter = null;

    private MessageDialog dialogHelper;
    /**
     * Shared by every request in this class; each call to setListener replaces the previous
     * listener.
     */
    private SubwayApi apiClient;

    private LoadingDialog loadingDialog;

    public MyComplainActivity() {
        super(2131558481);
    }

    @Override
    public void initScreen(Bundle param) {
        complainList = new ArrayList();
        dialogHelper = new MessageDialog(activity);
        loadingDialog = new LoadingDialog(activity);
        apiClient = new SubwayApi();
        deleteAllButton = (Button) findViewById(R.id.btn_deleteAll);
        deleteAllButton.setOnClickListener(this);
        deleteAllButton.setVisibility(View.GONE);
        complainAdapter = new AlertListAdapter(activity, this);
        ListView root = (ListView) findViewById(2131362831);
        root.setOnItemClickListener(this);
        root.setAdapter(complainAdapter);
        // Starts the primary-then-secondary load as soon as the views are wired.
        loadPrimaryComplaints();
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onItemAction(int type, Object data) {
        // data carries the row position as an Integer; any other type would throw
        // ClassCastException here.
        int position = (Integer) data;

        // 0: 삭제, 1: 연락
        if (type == 0) {
            // The adapter items are OfficeDetail rows. populateComplaintList stores cpNo as name,
            // pCd (status code) as kind and lineNumCd as code.
            String name = complainAdapter.getItem(position).getName();
            String oName = complainAdapter.getItem(position).getKind();
            String mNum = complainAdapter.getItem(position).getCode();
            complainAdapter.getItem(position).getNote();
            // Only these four status codes may be deleted; any other code, for example "310", gets
            // the cannot-delete alert.
            if (oName.equals("500") || oName.equals("510") || oName.equals("520") || oName.equals("530")) {
                dialogHelper.showActionDialog("알림", "삭제 하시겠습니까?", "");
                dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                    @Override
                    public void onResult(DialogInterface dialog, int id, int param, Object data) {
                        if (id == 10001) {
                            // The Boolean from isMidRangeCode picks the server. true sends the
                            // delete to server 1, false to server 0.
                            deleteComplaint(DataUtil.isMidRangeCode(mNum), name);
                        }
                    }
                });
            } else {
                dialogHelper.showAlert("알림", "처리중인 항목은 삭제 할 수 없습니다.", 2);
            }
            return;
        }
        if (type == 1) {
            // First character of the status code; "5" marks a status whose row also carries
            // completeMsg.
            String s = complainAdapter.getItem(position).getKind().substring(0, 1);
            ContactCenter call = new ContactCenter();
            // findPhone maps lineNumCd to a center key. Its result is then passed to findCenter. A
            // null result falls through to the not-found alert.
            if (call.findPhone(complainAdapter.getItem(position).getCode()) != null) {
                ContactCenter.ContactEntry contactEntry = call.findCenter(call.findPhone(complainAdapter.getItem(position).getCode()));
                final String centerName = contactEntry.getCenterName();
                String centerNumber = contactEntry.getPhoneNumber();
                final String finalCall = centerNumber;
                final String finalAltPhone = contactEntry.getAltPhone();
                String msg = "";

                // The message is built only for "5" statuses and holds the completion text stored
                // in the website field. For any other status it stays an empty string.
                if (s.equals("5")) {
                    msg = "처리내용 \n" +
                            complainAdapter.getItem(position).getWebsite() +
                            "\n\n\n" + centerName + "(" + finalCall + ")로 \n" +
                            "연결하시겠습니까?";
                }
                // The phone field holds the reformatted report date, not a phone number, and it is
                // used here as the dialog title.
                String phon = complainAdapter.getItem(position).getPhone();
                // Only these four center names get the contact dialog with its SMS and call
                // options; any other center gets a plain action dialog.
                if (contactEntry.getCenterName().equals(ContactCenter.centerNameFirst) ||
                        contactEntry.getCenterName().equals(ContactCenter.centerNameSecond) ||
                        contactEntry.getCenterName().equals(ContactCenter.centerNameThird) ||
                        contactEntry.getCenterName().equals(ContactCenter.centerNameFifth)) {
                    dialogHelper.showContactDialog(phon, msg, "call_center");
                    dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(DialogInterface dialog, int id, int param, Object data) {
                            CSLog.d(tag, "id======" + id);
                            switch (id) {
                                // 50001 opens an SMS to the center's alternate number. 40001 asks
                                // once more, and result 100011 from that alert places a call to
                                // the main number.
                                case 50001:
                                    startActivity(new AppUtils(getApplicationContext()).createSmsIntent(finalAltPhone));
                                    break;

                                case 40001:
                                    dialogHelper.showAlert("알림", "연결하시겠습니까?", -1);
                                    // Replaces the contact dialog's listener, so later results
                                    // from dialogHelper come here.
                                    dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                                        @Override
                                        public void onResult(DialogInterface dialog, int id, int param, Object data) {
                                            if (id == 100011) {
                                                startActivity(new AppUtils(getApplicationContext()).createCallIntent(finalCall));
                                            }
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                } else {
                    // For other centers the result is only logged; no call or SMS is started.
                    dialogHelper.showActionDialog(phon, msg, "");
                    dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(DialogInterface dialog, int id, int param, Object data) {
                            if (id == 10001) {
                                CSLog.d(tag, "ddd");
                            }
                        }
                    });
                }
            } else {
                dialogHelper.showAlert("알림", "해당민원 정보가 관할영역이 아니거나 찾을 수 없습니다.", 2);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_deleteAll:
                dialogHelper.showActionDialog("알림", "전체 삭제하시겠습니까?\n(진행중인 민원은 삭제되지 않습니다.)", "");
                dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                    @Override
                    public void onResult(DialogInterface dialog, int id, int param, Object data) {
                        if (param == 10001) {
                            deleteAllComplaints();
                        }
                    }
                });
                break;
        }
    }

    /**
     * 1차 서버, 2차서버 2번의 API 호출로 민원조회 리스트 리뷰를 만든다.
     */
    private void populateComplaintList(JSONArray complainList1) {

        try {
            // Each array element becomes one OfficeDetail. A missing key throws, ends the loop and
            // skips the display check below for this batch.
            for (int k = 0; k < complainList1.length(); k++) {

                JSONObject jsonObj = (JSONObject) complainList1.get(k);

                OfficeDetail officeDetail = new OfficeDetail();
                officeDetail.setName(jsonObj.getString("cpNo"));
                // Stores the report time reformatted to the yyyy-MM-dd pattern.
                officeDetail.setPhone(DataUtil.reformatDateTime("yyyy-MM-dd", jsonObj.getString("cpDt"))); // 신고일시
                officeDetail.setFax(jsonObj.getString("cate1Cd"));
                officeDetail.setAddress(jsonObj.getString("cate1Nm"));
                officeDetail.setEmail(jsonObj.getString("cate2Cd"));
                officeDetail.setRegion(jsonObj.getString("cate2Nm"));
                officeDetail.setKind(jsonObj.getString("pCd")); // 처리상태코드
                officeDetail.setNote(jsonObj.getString("pNm")); //처리상태명
                officeDetail.setCode(jsonObj.getString("lineNumCd"));
                // completeMsg is read only for "5" statuses, so other rows may omit it.
                if (jsonObj.getString("pCd").startsWith("5")) {
                    officeDetail.setWebsite(jsonObj.getString("completeMsg"));
                }
                complainList.add(officeDetail);
            }
            // After the primary batch only loadedFromPrimary is true, so nothing is shown yet.
            // After the secondary batch both are true, and the merged list is shown once, with the
            // flags reset for the next load.
            if (loadedFromPrimary == true && loadedFromSecondary == true) {
                loadedFromSecondary = false;
                loadedFromPrimary = false;
                if (complainList.size() > 0) {
                    complainAdapter.setItems(complainList);
                } else {
                    // With no rows from either server the user is told and the screen closes when
                    // the alert reports 100011.
                    dialogHelper.showAlert("알림", "신고한 민원이 없습니다.", 2);
                    dialogHelper.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(DialogInterface dialog, int id, int param, Object data) {
                            if (id == 100011)
                                finish();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1차 서버에서 자료 가져오기
     */
    private void loadPrimaryComplaints() {
        // Cleared so a stale true from an earlier load cannot count as this load's primary batch.
        loadedFromPrimary = false;

        loadingDialog.showProgress("민원목록을 조회중 입니다.", true);

        // Emptied before the refill so a reload after a delete does not duplicate rows.
        complainList.clear();
        // Must be set before requestApi, because the response goes to whichever listener is
        // installed at that moment.
        apiClient.setListener(new SubwayApi.ResultListener() {

            @Override
            public void onSuccess(int m, int i, Object o) {
                loadingDialog.dismiss();

                JSONObject jobj = (JSONObject) o;
                try {
                    JSONArray jsonArray = (JSONArray) jobj.get("complainVOList");
                    // Set before populateComplaintList so the flag check inside it sees the
                    // primary batch as done.
                    loadedFromPrimary = true;

                    populateComplaintList(jsonArray);
                    // Issued only after the primary response is handled, so swapping in the
                    // secondary listener cannot drop it. If the primary request fails, no
                    // secondary request is made.
                    requestSecondaryComplaints(); //두번째 센터에서 요청

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                loadingDialog.dismiss();
                showToastOnUiThread(s);
            }
        });
        // The stored number with "+" removed, e.g. "+15550100" becomes "15550100".
        String hp = PrefUtils.getString(getApplicationContext(), "APP_ENV", "USER_PHONE_NUM").replace("+", "");
        Hashtable<String, Object> param = new Hashtable<>();
        param.put("userPhone", hp);

        // Server 0 with the same request code that requestSecondaryComplaints sends to server 1.
        apiClient.requestApi(0, 12100, param);
    }

    /**
     * 2차 서버에 데이터 요청
     */
    private void requestSecondaryComplaints() {
        loadingDialog.showProgress("민원목록을 조회중 입니다.", true);
        apiClient.setListener(new SubwayApi.ResultListener() {

            @Override
            public void onSuccess(int m, int i, Object o) {
                try {
                    loadingDialog.dismiss();

                    JSONObject jobj = (JSONObject) o;
                    JSONArray jsonArray = (JSONArray) jobj.get("complainVOList");
                    // Marks the secondary batch so populateComplaintList shows the merged list.
                    loadedFromSecondary = true;

                    populateComplaintList(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                loadingDialog.dismiss();
                showToastOnUiThread(s);
            }
        });

        String hp = PrefUtils.getString(getApplicationContext(), "APP_ENV", "USER_PHONE_NUM").replace("+", "");
        Hashtable<String, Object> param = new Hashtable<>();
        param.put("userPhone", hp);
        apiClient.requestApi(1, 12100, param);

    }

    /**
     * 서버에서 전체 삭제 기능 호출
     */
    private void deleteAllComplaints() {
        this.loadingDialog.dismiss();

        // Deletes on server 0 first. Its success callback then deletes on server 1, and that
        // callback reloads the list.
        apiClient.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int m, int i, Object o) {
                String hp = PrefUtils.getString(getApplicationContext(), "APP_ENV", "USER_PHONE_NUM").replace("+", "");
                Hashtable<String, Object> param = new Hashtable<>();
                param.put("userPhone", hp);

                // Installed before the second request so the server 1 reply does not re-enter the
                // outer callback.
                activity.apiClient.setListener(new SubwayApi.ResultListener() {
                    @Override
                    public void onSuccess(int m, int i, Object o) {
                        try {
                            JSONObject response = (JSONObject) o;
                            // A reply without isValid throws JSONException, which is shown as a
                            // message and skips the reload.
                            boolean result = (Boolean) response.get("isValid");

                            dialogHelper.dismiss();
                            loadPrimaryComplaints();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessageOnUiThread(e.toString());
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        showMessageOnUiThread(s);
                    }
                });
                activity.apiClient.requestApi(1, 12110, param);
            }

            @Override
            public void onError(int i, String s) {
                showMessageOnUiThread(s);
            }
        });
        String hp = PrefUtils.getString(getApplicationContext(), "APP_ENV", "USER_PHONE_NUM").replace("+", "");
        Hashtable<String, Object> param = new Hashtable<>();
        param.put("userPhone", hp);

        apiClient.requestApi(0, 12110, param);
    }

    /**
     * 서버에서 개별 삭제 기능 호출
     *
     */
    private void deleteComplaint(Boolean secondary, String complainNo) {
        // On success the whole list is reloaded from both servers; on failure only a toast is
        // shown.
        apiClient.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int m, int i, Object o) {
                try {
                    loadPrimaryComplaints();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                showToastOnUiThread("삭제에 실패 했습니다.");
            }
        });
        String hp = PrefUtils.getString(getApplicationContext(), "APP_ENV", "USER_PHONE_NUM").replace("+", "");
        Hashtable<String, Object> param = new Hashtable<>();
        param.put("userPhone", hp);
        // Unlike delete-all, this request also names the single report by its cpNo.
        param.put("cpNo", complainNo);
        CSLog.d(tag, "MY_COMPLAIN_DELETE :: " + param);
        if (secondary) {
            apiClient.requestApi(1, 12110, param);
        } else {
            apiClient.requestApi(0, 12110, param);
        }
    }

    private void showMessageOnUiThread(final String msg) {
        // Posts to the main looper so the dialogs are touched on the main thread whatever thread
        // calls this.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                loadingDialog.dismiss();
                dialogHelper.showAlert("알림", msg, 1);
            }
        });
    }

}
