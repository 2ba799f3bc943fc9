/*
 * Loads a fixed web page into a WebView with JavaScript enabled and ties a progress bar to the
 * page's loading progress. The progress bar is hidden once loading completes.
 */
package com.fenrorex.safety_keeper.terms;

import app.base.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fenrorex.safety_keeper.R;

/******************************************************************************
 *
 * 개인정보취급방침 웹페이지 화면
 *
 *****************************************************************************/
public class PrivacyPolicyWebActivity extends BaseActivity {
	@SuppressWarnings("unused")
	public final String tag = this.getClass().getSimpleName();
	
	public ProgressBar progressBar; // 웹페이지 로딩 표시용 프로그래스바 
	
	public WebView webView;
	
	public PrivacyPolicyWebActivity() {
		// Hands this screen's layout resource to the base class constructor, so both views looked
		// up in initScreen must exist in that layout.
		super(R.layout.activity_privacy_policy_web);
	}
	
	@Override
	public void initScreen(Bundle savedInstanceState) {
		webView = (WebView)findViewById(R.id.webView);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		
		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);  // javascript 기능을 활성화
		webView.loadUrl("https://www.transit-info.example/kr/page.do?menuIdx=882");
		
		// The chrome client is the only place progress is observed, so the bar's value and
		// visibility depend entirely on these callbacks.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 로딩화면 표시 
				progressBar.setProgress(newProgress);
				// Only a report of exactly 100 hides the bar; any lower value, such as the start
				// of a later navigation, shows it again.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void releaseResources() {

	}

	@Override
	public void loadData() {

	}

}
