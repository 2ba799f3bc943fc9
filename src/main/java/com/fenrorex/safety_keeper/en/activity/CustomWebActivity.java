/*
 * Shows a web page from the url extra under the title extra, and turns one web view event into a
 * result for the caller.
 */
package com.fenrorex.safety_keeper.en.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrorex.safety_keeper.en.component.CustomWebViewEn;

import org.json.JSONObject;

import app.resources.IdRes;
import app.resources.LayoutRes;

public class CustomWebActivity extends com.fenrorex.safety_keeper.en.component.BaseActivity {
	private final String logTag = this.getClass().getSimpleName();

	public CustomWebActivity() {
		super(LayoutRes.activity_custom_web);
	}


	@Override
	public void initViews(Bundle savedInstanceState) {

		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		setTitleText(title);

		CustomWebViewEn webview = findViewById(IdRes.webview);
		// Only event code 600 is handled: its JSON payload is returned to the caller as the
		// landMarkVo string extra with result code 222, and the screen closes; other codes are
		// ignored.
		webview.setTourReceive(new CustomWebViewEn.TourReceiver() {

			@Override
			public void onTourEvent(int code, Object result) {
				if (code == 600) {
					JSONObject jsonobj = (JSONObject) result;

					Intent intent = new Intent();
					intent.putExtra("landMarkVo", jsonobj.toString());

					setResult(222, intent);
					finish();
				}

			}
		});
		webview.setUrl(url);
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
