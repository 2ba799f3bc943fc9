/*
 * Shows a list of contact centers fetched from a remote API, with a header holding fixed call and
 * SMS buttons. initScreen builds the helpers, the list and the header, then calls loadCallCenters.
 * Its success callback sorts each JSON entry either into the header or into one of five area
 * lists, and hands those lists with a bitmap map to RegionListAdapter. The adapter reports taps
 * back through onCallClick and onMessageClick, which start call or SMS intents built by
 * intentFactory. The helper fields must be set in initScreen before any callback or click reaches
 * them.
 */
package com.fenrorex.safety_keeper.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.PinnedSectionListView;

import app.adapter.RegionListAdapter;
import app.base.BaseActivity;
import app.download.SubwayApi;
import app.favorites.SubwayDao;
import app.helper.AppUtils;
import app.model.ContactCenter;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for the adapter's contact taps, for list item clicks and for header
 * button clicks.
 */
public class CallCenterActivity extends BaseActivity implements RegionListAdapter.ContactListener, AdapterView.OnItemClickListener, View.OnClickListener {

    public final String TAG = this.getClass().getSimpleName();

    public MessageDialog dialogHelper;
    public LoadingDialog loadingDialog;
    public SubwayDao bitmapCache;
    public AppUtils intentFactory;
    /**
     * Images keyed by center name, replaced on each successful load and shared with the adapter.
     */
    public HashMap bitmapMap;

    public RegionListAdapter adapter = null;
    public PinnedSectionListView listView = null;

    public Button call112Button;
    public Button sms112Button;
    public Button callButton;
    public Button smsButton;

    public CallCenterActivity() {
        super(R.layout.activity_call_center_view);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {
        // These helpers are created before loadCallCenters runs, since its callbacks use
        // loadingDialog, dialogHelper and bitmapCache.
        dialogHelper = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);
        bitmapCache = new SubwayDao(this);
        intentFactory = new AppUtils(this);

        adapter = new RegionListAdapter(this, android.R.layout.simple_list_item_1, this);
        listView = (PinnedSectionListView) findViewById(R.id.subway_time_list_page);
        listView.setOnItemClickListener(this);

        // Inflated with the list as parent but not attached (false), so addHeaderView can place
        // it; the header's buttons are then looked up in this view, not in the activity.
        View listHeader = LayoutInflater.from(this).inflate(R.layout.activity_call_center_header_view, listView, false);
        listView.addHeaderView(listHeader);

        call112Button = (Button) listHeader.findViewById(R.id.call112Button);
        call112Button.setOnClickListener(this);
        sms112Button = (Button) listHeader.findViewById(R.id.sms112_button);
        sms112Button.setOnClickListener(this);

        callButton = (Button) listHeader.findViewById(R.id.callButton);
        callButton.setOnClickListener(this);
        smsButton = (Button) listHeader.findViewById(R.id.smsButton);
        smsButton.setOnClickListener(this);

        // Starts the network load; the adapter is attached to the list only once data arrives.
        loadCallCenters();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onMessageClick(String smsNumber) {
        // SMS goes straight out with no confirmation dialog, unlike onCallClick.
        startActivity(intentFactory.createSmsIntent(smsNumber));
    }

    @Override
    public void onCallClick(final String phone) {
        // Asks for confirmation first; the listener is registered right after the dialog is shown,
        // and the number is kept as a final parameter so the anonymous listener can use it.
        dialogHelper.showActionDialog("콜센터연결", "연결하시겠습니까?", "");
        dialogHelper.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(DialogInterface dialog, int which, int result, Object obj) {
                // Only a result of 10001 starts the call; any other result does nothing.
                if (which == 10001) {
                    startActivity(intentFactory.createCallIntent(phone));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

    }

    public final void loadCallCenters() {
        // Shown before the request and dismissed in both onSuccess and onError.
        loadingDialog.showProgress("정보가져오는중...", true);

        SubwayApi subwayApi = new SubwayApi();
        subwayApi.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int from, int code, Object data) {
                try {

                    ArrayList<Object> allList = new ArrayList<Object>();
                    ArrayList<String[]> callCenterArray = new ArrayList<String[]>();
                    ArrayList<String[]> subwayCenterArray = new ArrayList<String[]>();//대전
                    ArrayList<String[]> ccSubwayCenterArray = new ArrayList<String[]>();//대구
                    ArrayList<String[]> gjSubwayCenterArray = new ArrayList<String[]>();//광주
                    ArrayList<String[]> bsSubwayCenterArray = new ArrayList<String[]>();//부산

                    // Dismissed before parsing, so a parsing failure in this try block does not
                    // leave the progress dialog open.
                    loadingDialog.dismiss();

                    JSONObject dataObj = (JSONObject) data;

                    // If the key is missing or null, the list gets no adapter and no message is
                    // shown.
                    if (!dataObj.isNull("callCenterVOList")) {

                        JSONArray callCenters = dataObj.getJSONArray("callCenterVOList");

                        bitmapMap = bitmapCache.getCallCenterImages();
                        for (int i = 0; i < callCenters.length(); i++) {

                            // Any missing key makes getString throw, which aborts the loop and
                            // ends in the toast below; entries already sorted are discarded.
                            JSONObject callCenter = (JSONObject) callCenters.get(i);
                            // fails the whole load if idx is not numeric
                            Integer.parseInt(callCenter.getString("idx"));
                            String areaCode = callCenter.getString("areaCd");
                            String center = callCenter.getString("centerNm");
                            String phone = callCenter.getString("phone");
                            String sms = callCenter.getString("sms");
                            // org.json returns a JSON null from getString as the text "null", so
                            // both forms become an empty string.
                            if (phone == null || "null".equals(phone)) {
                                phone = "";
                            }
                            if (sms == null || "null".equals(sms)) {
                                sms = "";
                            }

                            // Name tests come before the area code, so an entry whose name
                            // contains "112" fills the header even if its areaCd is "CA"; if
                            // several entries match, the last one wins. A name with no bitmap
                            // gives null, which clears the image.
                            if (center.contains("112")) {
                                TextView deptNm = (TextView) findViewById(R.id.tvCallDeptNm);
                                deptNm.setText(center);
                                ImageView imageView = (ImageView) findViewById(R.id.callKeeperImg);
                                imageView.setImageBitmap((Bitmap) bitmapMap.get(center));
                            } else if (center.contains("경찰대")) {
                                TextView deptNm = (TextView) findViewById(R.id.tvSmsDeptNm);
                                deptNm.setText(center);
                                ImageView imageView = (ImageView) findViewById(R.id.smsKeeperImg);
                                imageView.setImageBitmap((Bitmap) bitmapMap.get(center));
                            } else if (areaCode.equals("CA")) {
                                callCenterArray.add(new String[]{center, phone, sms});
                            } else if (areaCode.equals("BS")) {
                                bsSubwayCenterArray.add(new String[]{center, phone, sms});
                            } else if (areaCode.equals("DG")) {
                                ccSubwayCenterArray.add(new String[]{center, phone, sms});
                            } else if (areaCode.equals("GJ")) {
                                gjSubwayCenterArray.add(new String[]{center, phone, sms});
                            } else if (areaCode.equals("DJ")) {
                                subwayCenterArray.add(new String[]{center, phone, sms});
                            }
                        }

                        // Lists are placed in a fixed order (CA, BS, DG, GJ, DJ) whatever the JSON
                        // order, and empty lists are still added, so allList always holds five
                        // sections here.
                        allList.add(0, callCenterArray);
                        allList.add(1, bsSubwayCenterArray);
                        allList.add(2, ccSubwayCenterArray);
                        allList.add(3, gjSubwayCenterArray);
                        allList.add(4, subwayCenterArray);

                        adapter.setSections(allList, bitmapMap);
                        listView.setAdapter(adapter);
                    }

                } catch (Exception e) {
                    // Any exception from parsing or from the view updates lands here and ends with
                    // a toast instead of a list.
                    e.printStackTrace();
                    showToastOnUiThread("정보를 가져올 수 없습니다..");
                }
            }

            @Override
            public void onError(int from, String errorMsg) {
                try {
                    // Errors from dismiss or the alert are printed and ignored, so this callback
                    // never throws.
                    loadingDialog.dismiss();
                    dialogHelper.showAlert("알림", errorMsg, 1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        // The request carries no parameters; 0 and 11300 are passed to requestApi as they are.
        Hashtable<String, String> sendMap = new Hashtable<String, String>();
        subwayApi.requestApi(0, 11300, sendMap);
    }

    @Override
    public void onClick(View view) {

        ContactCenter.ContactEntry center;
        switch (view.getId()) {
            // The first two buttons use the fixed number 112; the other two read their numbers
            // from ContactCenter.
            case R.id.call112Button:
                startActivity(intentFactory.createCallIntent("112"));
                break;
            case R.id.sms112_button:
                startActivity(intentFactory.createSmsIntent("112"));
                break;
            case R.id.callButton:
                // A new ContactCenter is built on each click; the call uses getPhoneNumber, while
                // the SMS button uses getAltPhone of the same entry.
                center = new ContactCenter().findCenter(ContactCenter.centerNameSecond);
                startActivity(intentFactory.createCallIntent(center.getPhoneNumber()));
                break;
            case R.id.smsButton:
                center = new ContactCenter().findCenter(ContactCenter.centerNameSecond);
                startActivity(intentFactory.createSmsIntent(center.getAltPhone()));
                break;
        }
    }
}
