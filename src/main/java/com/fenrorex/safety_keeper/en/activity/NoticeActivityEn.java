/*
 * Fetches notices through RouteApiClient and shows them in an expandable list. Each notice gets
 * its read state from the local NOTI_ALARM_MST table. A loading dialog covers the request, and
 * both callbacks hide it. A JSON parse error or a request error shows a message dialog, and
 * closing that dialog finishes the activity. An empty notice array shows the empty-state text
 * instead of the list. The static accessors expose the instance's fields to code that holds the
 * activity.
 */
package com.fenrorex.safety_keeper.en.activity;

import app.train.model.NoticeInfo;

import app.history.SearchHistoryDb;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.ui.adapter.NotificationListAdapter;
import app.route.RouteApiClient;

import com.fenrorex.safety_keeper.en.component.BaseActivity;
import com.fenrorex.safety_keeper.en.component.TrainSelectDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.IdRes;
import app.resources.LayoutRes;

import utils.CSLog;

public class NoticeActivityEn extends BaseActivity {
    public final String className = getClass().getSimpleName();
    public NoticeActivityEn activity = this;

    /**
     * Local database helper whose queryRows supplies each notice's stored read flag.
     */
    public SearchHistoryDb noticeAdapter;
    /**
     * Holds NoticeInfo items in server order, and is handed to the list adapter once the whole
     * array has been parsed.
     */
    public ArrayList noticeItems = null;
    public ExpandableListView noticeList;
    public TextView emptyView = null;

    public NoticeActivityEn() {
        super(LayoutRes.activity_notice_en);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("Notice");

        noticeAdapter = new SearchHistoryDb(this);

        noticeList = (ExpandableListView) findViewById(IdRes.list_notice);
        // A null group indicator removes the default expand arrow from each group row.
        noticeList.setGroupIndicator(null);
        emptyView = findViewById(IdRes.txt_no_notice);

        noticeItems = new ArrayList();

        Hashtable<String, String> dataSet = new Hashtable<String, String>();
        dataSet.put("category", "005");

        // The loading dialog is shown before the request and hidden in both onResult and onError.
        loadingDialog.showLoading();

        RouteApiClient trainLocationApiClient = new RouteApiClient();
        // The response must be a JSONObject holding noticeVOList. A missing key throws
        // JSONException and goes to the catch below.
        trainLocationApiClient.requestApi(0, 6000, dataSet, new RouteApiClient.ResultListener() {
            @Override
            public void onResult(int what, int position, Object response) {
                try {
                    JSONObject responseBody = (JSONObject) response;
                    JSONArray array = responseBody.getJSONArray("noticeVOList");

                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // The idx value is read with get and String.valueOf, so a number such
                            // as 42 and the string "42" both give "42". The same value fills both
                            // id and idx.
                            String noticeIdx = String.valueOf(jsonObject.get("idx"));
                            String title = jsonObject.getString("title");
                            String content = jsonObject.getString("content");
                            String firstDt = jsonObject.getString("firstDt");
                            // A notice missing any of these keys throws JSONException, which ends
                            // the loop. Notices parsed before it are never shown, because
                            // setAdapter is not reached.
                            String category = jsonObject.getString("category");

                            NoticeInfo itemData = new NoticeInfo();
                            itemData.id = noticeIdx;
                            itemData.idx = noticeIdx;
                            itemData.title = title;
                            itemData.content = content;
                            itemData.date = firstDt;
                            itemData.category = category;

                            // read state comes from the local alarm table
                            Hashtable<String, String> noticeParam = new Hashtable<String, String>();
                            noticeParam.put("idx2", itemData.idx);
                            // One local query runs per notice, matching rows whose idx2 equals the
                            // notice idx. If several rows match, only the first row's is_read_yn
                            // is used.
                            LinkedList append = noticeAdapter.queryRows("NOTI_ALARM_MST", noticeParam, null);
                            if (0 < append.size()) {
                                LinkedHashMap<String, String> noticeInfo = (LinkedHashMap<String, String>) append.getFirst();
                                itemData.readYn = noticeInfo.get("is_read_yn");
                            } else {
                                // A notice with no local row counts as unread.
                                itemData.readYn = "N";
                            }

                            noticeItems.add(itemData);
                        }

                        // getActivity returns this same activity, which serves as the adapter's
                        // context.
                        noticeList.setAdapter(new NotificationListAdapter(getActivity(activity), noticeItems));

                    } else {
                        // No adapter is set in this case, so the list stays empty and only the
                        // empty-state text is visible.
                        setEmptyVisibility(true);
                    }

                } catch (JSONException e) {
                    CSLog.e(className, "error 67 " + e.toString());
                    selectionDialog.showMessageDialog(e.toString());
                    selectionDialog.setListener(new TrainSelectDialog.OnResultListener() {
                        @Override
                        public void onResult(DialogInterface dialog, int which, Object result) {
                            finish();
                        }
                    });
                }

                // This runs after both the success path and the caught JSON error, so the loading
                // dialog never stays up after a response.
                loadingDialog.hideLoading();
            }

            @Override
            public void onError(int what, String errorString) {
                CSLog.e(className, "" + what + " -- >" + errorString);
                loadingDialog.hideLoading();
                // The dialog shows only a generic message; the error detail goes to the log line
                // above.
                selectionDialog.showMessageDialog("error");
                selectionDialog.setListener(new TrainSelectDialog.OnResultListener() {
                    @Override
                    public void onResult(DialogInterface dialog, int which, Object result) {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void release() {

    }

    @Override
    public void afterResume() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Switches the empty-state text between VISIBLE and GONE. GONE also frees its layout space for
     * the list.
     */
    private void setEmptyVisibility(boolean isVisible) {
        if (isVisible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * These static accessors return the given instance's fields unchanged. getActivity returns the
     * activity's own self-reference.
     */
    public static SearchHistoryDb getNoticeAdapter(NoticeActivityEn activity) {
        return activity.noticeAdapter;
    }

    public static ArrayList getNoticeItems(NoticeActivityEn activity) {
        return activity.noticeItems;
    }

    public static NoticeActivityEn getActivity(NoticeActivityEn activity) {
        return activity.activity;
    }

    public static ExpandableListView getNoticeList(NoticeActivityEn activity) {
        return activity.noticeList;
    }

    public static String getClassTag(NoticeActivityEn activity) {
        return activity.className;
    }

    public static void setEmptyVisibilityFor(NoticeActivityEn activity, boolean isVisible) {
        activity.setEmptyVisibility(isVisible);
    }
}
