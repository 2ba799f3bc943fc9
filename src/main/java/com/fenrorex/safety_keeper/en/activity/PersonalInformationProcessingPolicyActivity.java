/*
 * Shows the privacy policy screen. The content comes entirely from the
 * activity_personal_information_processing_policy layout, and code only sets the title.
 */
package com.fenrorex.safety_keeper.en.activity;

import android.os.Bundle;
import android.view.View;

import com.fenrorex.safety_keeper.en.component.BaseActivity;

import app.resources.LayoutRes;

public class PersonalInformationProcessingPolicyActivity extends BaseActivity {
    public final String className = getClass().getSimpleName();

    public PersonalInformationProcessingPolicyActivity() {
        super(LayoutRes.activity_personal_information_processing_policy);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Only the title is set in code. The layout itself must hold every piece of policy content
        // shown on this screen.
        setTitleText("Privacy");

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
}
