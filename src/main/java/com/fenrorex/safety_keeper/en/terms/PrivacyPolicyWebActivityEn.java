/*
 * Shows a fixed web page in a WebView with JavaScript enabled and ties a progress bar to its
 * loading. The WebChromeClient's progress callbacks set the bar's value, hide the bar at 100 and
 * show it again for any lower value.
 */
package com.fenrorex.safety_keeper.en.terms;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fenrorex.safety_keeper.en.component.BaseActivity;

import app.resources.IdRes;
import app.resources.LayoutRes;

public class PrivacyPolicyWebActivityEn extends BaseActivity {

    public WebView mWebView;
    public ProgressBar progressBar;
    public final String tag = this.getClass().getSimpleName();

    /**
     * The superclass receives the layout resource, so the views looked up in initViews come from
     * that layout.
     */
    public PrivacyPolicyWebActivityEn() {
        super(LayoutRes.activity_privacy_policy_web);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mWebView = (WebView) findViewById(IdRes.web_view);
        progressBar = findViewById(IdRes.progress_bar);
        // JavaScript is switched on before loadUrl, so the page's scripts can run on its first
        // load.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl("https://www.operator.example/kr/page.do?menuIdx=882");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                // Only a full 100 hides the bar, and any lower value shows it again, so a later
                // navigation inside the page brings the bar back.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The resume, release and click hooks are overridden with empty bodies because the screen
     * keeps no state beyond its two views.
     */
    @Override
    public void afterResume() {

    }

    @Override
    public void release() {

    }
    @Override
    public void onClick(View view) {
    }
}
