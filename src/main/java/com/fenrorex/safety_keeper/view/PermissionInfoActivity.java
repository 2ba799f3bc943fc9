/*
 * Explains the app's permissions with a single button. Pressing it stores true for
 * PERMISSION_AGREE under APP_ENV through PrefUtils, starts LaunchScreenActivity using an intent
 * from IntentFactory, and finishes this screen so that Back does not return to it.
 */
package com.fenrorex.safety_keeper.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrorex.safety_keeper.LaunchScreenActivity;
import com.fenrorex.safety_keeper.R;

import app.helper.PrefUtils;
import app.location2.IntentFactory;

/**
 * 설명: 권한 설명 화면 
 */

public class PermissionInfoActivity extends AppCompatActivity {
    public final String tag = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_info);

        /**
         * @desc 클릭 하면 권한 동의를 저장하고 시작 화면으로 이동
         */
        Button resetPermissionButton = (Button)findViewById(R.id.resetPermissionButton);
        resetPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before the launch screen is started.
                PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "PERMISSION_AGREE", true);

                Intent intent = IntentFactory.getInstance().createIntent(getApplicationContext(), LaunchScreenActivity.class);
                startActivity(intent);
                // Removes this screen from the back stack after navigating.
                finish();
            }
        });

    }
}
