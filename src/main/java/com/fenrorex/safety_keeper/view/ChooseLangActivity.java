/*
 * Lets the user pick the app language and mode, then moves on to LaunchScreenActivity. Each of the
 * three clickable views writes STR_LANGUAGE_EN and IS_HANDICAP_MODE under APP_ENV and then calls
 * openLaunchScreen: English gives "en"/"N", Korean gives "kr"/"N", and guideGoEasy gives "kr"/"Y".
 */
package com.fenrorex.safety_keeper.view;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenrorex.safety_keeper.LaunchScreenActivity;
import com.fenrorex.safety_keeper.R;

import app.base.BaseActivity;
import app.helper.PrefUtils;
import app.location2.IntentFactory;
import compat.ColorCompat;

public class ChooseLangActivity extends BaseActivity {
    public final String TAG = this.getClass().getSimpleName();

    public ChooseLangActivity() {
        super(R.layout.activity_choose_language_view);
    }

    @Override
    public void initScreen(Bundle savedInstanceState) {

        Window window = getWindow();
        window.setStatusBarColor(ColorCompat.getColor(this, R.color.colorPrimaryDark));

        View english = findViewById(R.id.eng_lang);
        english.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both keys are written on every choice, so picking a plain language resets a mode
                // set earlier back to "N".
                PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "STR_LANGUAGE_EN", "en");
                PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "IS_HANDICAP_MODE", "N");
                openLaunchScreen();
            }
        });

        View korean = findViewById(R.id.kor_lang);
        korean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "STR_LANGUAGE_EN", "kr");
                PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "IS_HANDICAP_MODE", "N");
                openLaunchScreen();
            }
        });

        TextView guideGoEasy = (TextView) findViewById(R.id.guideGoEasy);
        // ORs the underline flag into the existing paint flags rather than replacing them.
        guideGoEasy.setPaintFlags(guideGoEasy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        guideGoEasy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "STR_LANGUAGE_EN", "kr");
                PrefUtils.saveValue(getApplicationContext(), "APP_ENV", "IS_HANDICAP_MODE", "Y");
                openLaunchScreen();
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void releaseResources() {

    }

    /**
     * Calling finish() after startActivity removes this screen from the back stack, so pressing
     * back on the launch screen does not return to the language choice.
     */
    private void openLaunchScreen() {
        Intent intent = IntentFactory.getInstance().createIntent(getApplicationContext(), LaunchScreenActivity.class);
        startActivity(intent);
        finish();
    }
}
