/*
 * Shows a pushed MGR_USER_QUE or CC_QUE_MSG question and sends the user's typed reply through
 * SubwayApi. initScreen parses the MSG extra, fills the header and body by category, limits which
 * characters the reply field accepts, hides the keyboard on touches in two areas, and wires one
 * button to close and the other to send. Sending checks the length, builds a request specific to
 * the category and closes without waiting for the result.
 */
package com.fenrorex.safety_keeper.gcm;

import app.base.BaseActivity;

import android.app.Service;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.download.SubwayApi;

import app.helper.AppUtils;
import app.helper.DataUtil;

import java.util.Hashtable;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class PushMsgPopupActivity extends BaseActivity {
    public EditText inputEditText;
    public ScrollView scrollView = null;

    public PushMsgPopupActivity() {
        super(com.fenrorex.R.layout.activity_pushmsg);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {
        final Window window = getWindow();
        window.addFlags(4);
        window.setFlags(4,4);
        try {
            String category;
            CSLog.v("GCM", "@@ PUSH MSG : " + getIntent().getStringExtra("MSG"));
            scrollView = (ScrollView) findViewById(2131363238);

            // The scroll is posted with a short delay so it runs after the first layout pass
            // instead of inside initScreen.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 10);

            final JSONObject msg = new JSONObject(getIntent().getStringExtra("MSG"));
            // A one-element array lets the send listener read the number set in the category
            // branch, since locals captured by inner classes must be effectively final.
            final String[] phoneNumber = new String[1];
            // LINE is required; if it is missing, the exception skips all setup below, including
            // the buttons.
            String line = msg.getString("LINE");
            // Without CATEGORY the texts stay as laid out, but the filter and buttons are still
            // installed.
            if(!msg.isNull("CATEGORY")) {
                category = msg.getString("CATEGORY");
                if ("MGR_USER_QUE".equals(category)) {
                    // Only MGR_USER_QUE keeps the sender's number for the reply, and its header
                    // includes the line when LINE is non-null.
                    phoneNumber[0] = msg.getString("PUSH_FROM_TEL");
                    ((TextView) findViewById(2131363039)).setText("콜센터(보안관 ) : " + ((line != null) ? line + "호선 보안관" : "보안관"));
                    ((TextView) findViewById(2131363040)).setText(DataUtil.unescapeXml(msg.getString("CONTENT")));
                } else if ("CC_QUE_MSG".equals(category)) {
                    ((TextView) findViewById(2131363039)).setText("콜센터( 상담원 )" );
                    ((TextView) findViewById(2131363040)).setText(DataUtil.unescapeXml(msg.getString("CONTENT")));
                }
            }
            // The filter checks only the text being inserted, not the whole field. If that text
            // has a character outside the pattern's class, returning "" drops the insertion and a
            // toast explains; returning null keeps it. A deletion passes an empty source, which
            // the trailing * always matches.
            InputFilter filter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Pattern ps = Pattern.compile("^[a-zA-Z0-9\u3131-\u314e\uac00-\ud7a3\u314f-\u3163\\\\n\\s!,@,#,$,%,^,&,*,?,_,~,/,(,),{,},<,>,',:,;,\\.\"\\-+=%\u00d7\u00f7`\u2661\u2665\u2605\u2606\u2667\u2663\u2663\u25a1\u25a0\u2664\u25cb\u25cf\u25ce\u2299\u25b3\u25bd\u25b6\u25b7\u25c0\u25bc\u25b2\u25c1\u2662\u25c7\u25c6\u25c8\u2194\u2195\u2197\u2196\u25a3\u260f\u260e\u2660\u2668\u2234\u00a7\u221e\u300b\u300a\\\u318d\u2025\u119e\u11a2|\uffe5\u00a5\u00a2\u00a3\u2113\u261c\u261e\u00bf\u00a1\u2642\u2640\u3002\u00b0\u2022\u2026\u00b1\u2260\u2252\u222b\u2109\u2103\uffe6\u20a9\u00ba\u00a4\u20ac\u3010\u3011\uffe6\\\u300c\u300d\u25d0\u25d1\u2669\u266a\u266c\u266d\u2192\u2190\u2191\u2193\u00ba\u203b\\[\\]]*$");
                    if (!ps.matcher(source).matches()) {
                        Toast.makeText(PushMsgPopupActivity.this,  "한글, 영문, 숫자, 특수문자 일부만 허용되어 입력할 수 있습니다", Toast.LENGTH_SHORT).show();
                        return "";
                    }
                    return null;
                }
            };
            // setFilters replaces the whole filter array, so this filter is the only one on the
            // field.
            this.inputEditText = (EditText) findViewById(2131363041);
            this.inputEditText.setFilters(new InputFilter[] {filter});

            // Touches on these two views hide the soft keyboard and return false, so the touch
            // still reaches the views' normal handling.
            findViewById(2131363038).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
                    inputEditText = (EditText) findViewById(2131363041);
                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    return false;
                }
            });
            findViewById(2131363047).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
                    inputEditText = (EditText) findViewById(2131363041);
                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    return false;
                }
            });

            ((Button) findViewById(2131363037)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing sends nothing.
                    finish();
                }
            });
            ((Button) findViewById(2131363048)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only replies of 1 to 99 characters are sent; an empty reply or one of 100 or
                    // more returns early and keeps the popup open.
                    if (((EditText) findViewById(2131363041)).getText().length() <= 0 || ((EditText) findViewById(2131363041)).getText().length() >= 100) {
                        return;
                    }
                    try {
                        // The callbacks toast through the application context because the activity
                        // finishes right after the request is issued.
                        SubwayApi transIt = new SubwayApi();
                        transIt.setListener(new SubwayApi.ResultListener() {
                            @Override
                            public void onSuccess(int service, int flag, Object obj) {
                                Toast.makeText(getApplicationContext(), "메시지를 전송하였습니다", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(int service, String erroCode) {
                                Toast.makeText(getApplicationContext(), erroCode, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The MGR_USER_QUE reply wraps the text in JSON with category
                        // USER_MGR_ANS, this device's phone number and the line, and addresses it
                        // to the number saved from the question.
                        if ("MGR_USER_QUE".equals(msg.getString("CATEGORY"))) {
                            AppUtils appUtils = new AppUtils(getApplicationContext());
                            String myPhoneNo = appUtils.getPhoneNumber();
                            JSONObject jsonData = new JSONObject();
                            jsonData.put("CATEGORY", "USER_MGR_ANS");
                            jsonData.put("PUSH_FROM_TEL", myPhoneNo);
                            jsonData.put("LINE", line);
                            jsonData.put("CONTENT", ((EditText) findViewById(2131363041)).getText().toString());
                            Hashtable<String, String> items = new Hashtable<String, String>();
                            items.put("category", "USER_MGR_ANS");
                            items.put("phoneNum", phoneNumber[0]);
                            items.put("msgContent", jsonData.toString());
                            // isMidRangeCode on LINE chooses the first argument, 1 or 0, and both
                            // categories make the same choice.
                            if(DataUtil.isMidRangeCode(msg.getString("LINE"))) {
                                transIt.requestApi(1, 19300, items);
                            } else {
                                transIt.requestApi(0, 19300, items);
                            }
                        } else if ("CC_QUE_MSG".equals(msg.getString("CATEGORY"))) {
                            // The CC_QUE_MSG reply sends the CPNO from the question and the raw
                            // text.
                            Hashtable<String, String> items = new Hashtable<String, String>();
                            items.put("cpNo", msg.getString("CPNO"));
                            items.put("msg", ((EditText) findViewById(2131363041)).getText().toString());
                            if(DataUtil.isMidRangeCode(msg.getString("LINE"))) {
                                transIt.requestApi(1, 12020, items);
                            } else {
                                transIt.requestApi(0, 12020, items);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The popup closes as soon as the request is issued, and the result arrives
                    // only as a toast.
                    finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void loadData() {

    }
}
