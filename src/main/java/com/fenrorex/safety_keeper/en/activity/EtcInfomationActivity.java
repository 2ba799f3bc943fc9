/*
 * Shows the settings screen: it sets the title and puts a SettingsFragment into its fragment
 * container through the inherited replaceFragment.
 */
package com.fenrorex.safety_keeper.en.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.route.detail.SettingsFragment;

import app.resources.IdRes;
import app.resources.LayoutRes;

public class EtcInfomationActivity extends com.fenrorex.safety_keeper.en.component.BaseActivity {
	private final String logTag = this.getClass().getSimpleName();

	public EtcInfomationActivity() {
		super(LayoutRes.activity_etc_infomation);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {

		setTitleText("Setting");
		// The container view is passed to replaceFragment together with the fragment, and a new
		// fragment instance is created on each initViews call.
		FrameLayout fragContainer = (FrameLayout) findViewById(IdRes.fragment_container);

	
		SettingsFragment fragment = new SettingsFragment();
	
		//show on current context

		replaceFragment(fragContainer, fragment);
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
