/*
 * Shows a screen whose only control is a button that opens an external locker app. The intent
 * comes from AppLauncher and is built with the application context.
 */
package com.fenrorex.safety_keeper.en.activity;

import app.location.AppLauncher;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenrorex.safety_keeper.en.component.BaseActivity;

import app.resources.IdRes;
import app.resources.LayoutRes;

public class InfomationTLockerActivityEn extends BaseActivity {
    public final String className = getClass().getSimpleName();

    public InfomationTLockerActivityEn() {
        super(LayoutRes.activity_infomation_tlocker_en);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("Locker");

        Button button = findViewById(IdRes.btn_locker_app);

        // Screen readers announce that the button leaves the current app, because the click hands
        // control to another application.
        button.setContentDescription("Go to Ttota Locker, Opens in a new app");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = AppLauncher.getInstance().createLockerIntent(getApplicationContext());
                // If no installed app can handle the intent, startActivity throws
                // ActivityNotFoundException. Catching it stops the click from crashing the screen,
                // which then stays as it is.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }

    @Override
    public void release() {

    }

    @Override
    public void afterResume() {

    }

    /**
     * Clicks are handled by the button's own listener above, so the shared onClick of the base
     * activity has nothing to do here.
     */
    @Override
    public void onClick(View v) {

    }
}
