/*
 * Displays one alarm message whose title and content come from a JSON string passed in the "MSG"
 * intent extra. The close button, the back key and the user leaving the screen all finish the
 * activity, so it does not stay in the back stack.
 */
package com.fenrorex.safety_keeper.view;

import app.base.BaseActivity;

import com.fenrorex.safety_keeper.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

public class NotiAlarmShowActivity extends BaseActivity {
    private final String tag = getClass().getSimpleName();

    public NotiAlarmShowActivity() {
        super(2131558486);
    }

    @Override
    public void initScreen(Bundle param) {

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        TextView txt_content = (TextView) findViewById(R.id.txt_content);

        try {
            Intent intent = getIntent();
            // A missing extra or text that is not JSON throws and is caught. The text views then
            // keep their layout defaults.
            JSONObject jsonObject = new JSONObject(intent.getStringExtra("MSG"));

            txt_title.setText(jsonObject.getString("TITLE"));
            txt_content.setText(jsonObject.getString("CONTENT"));
            // Reached only when both TITLE and CONTENT were read.
            super.setTitleText("알람");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button mCancel = (Button) findViewById(R.id.btn_close);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }
}
