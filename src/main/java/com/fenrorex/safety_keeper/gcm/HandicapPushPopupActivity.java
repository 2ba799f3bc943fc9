/*
 * Shows facility trouble entries from a push payload in a dialog. The MSG extra is parsed, and
 * each element of its FACILITY_PUSH array becomes an adapter item. The dialog's result codes
 * either close the screen or open the subway trouble screen and then close. A missing field or
 * malformed JSON is only printed, so no dialog appears.
 */
package com.fenrorex.safety_keeper.gcm;

import app.adapter.FacilityErrorAdapter;

import app.base.BaseActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.transit.MessageDialog;

import app.location2.IntentFactory;

import com.fenrorex.safety_keeper.view.SubwayTroubleInfoActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class HandicapPushPopupActivity extends BaseActivity {
    public final String tag = this.getClass().getSimpleName();
    public JSONObject msgJson = null;

    public HandicapPushPopupActivity() {
        super(com.fenrorex.R.layout.activity_notice_show);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {
        try {
            String title;
            // The extra holds the full payload that FirebaseInstanceIDService.showNotification put
            // under "MSG".
            msgJson = new JSONObject(getIntent().getStringExtra("MSG"));
            title = msgJson.getString("CATEGORY");
            String titleText = msgJson.getString("TITLE");
            JSONArray array = msgJson.getJSONArray("FACILITY_PUSH");
            CSLog.d(tag, "mJsonObj :: " +  title + " , "  + array);

            ArrayList<JSONObject> msgList = new ArrayList<JSONObject>();
            // Every array element must be a JSON object, because each one is cast before being
            // handed to the adapter.
            for(int i = 0; i < array.length(); i++) {
                msgList.add((JSONObject)array.get(i));
            }
            MessageDialog dialog = new MessageDialog(this);
            FacilityErrorAdapter adapter = new FacilityErrorAdapter(this);
            adapter.setItems(msgList);
            dialog.showFacilityError(titleText, adapter);
            // The listener is attached after the dialog is shown and handles only two result
            // codes; any other result leaves the screen open.
            dialog.setResultListener(new MessageDialog.ResultListener() {
                @Override
                public void onResult(final DialogInterface dialogInterface, int msg, int subMsg, Object obj) {
                    if(msg == 20001) {
                        finish();
                    } else if(msg == 100011) {
                        // The trouble screen is opened with isUserPhone set to true, and this
                        // popup then finishes so it does not stay underneath.
                        Intent intent = IntentFactory.getInstance().createIntent(getBaseContext(), SubwayTroubleInfoActivity.class);
                        intent.putExtra("isUserPhone", true);
                        startActivity(intent);
                        finish();
                    }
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
