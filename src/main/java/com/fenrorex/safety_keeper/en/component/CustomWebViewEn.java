/*
 * Configures a WebView that loads a page with JavaScript and DOM storage on and caching off, and
 * exposes a RouteJsBridge to the page under the name "JAppInfoInterface". Each page call arrives
 * as an (event, parameters) pair, is logged, and is forwarded to the TourReceiver set through
 * setTourReceive. Nothing is configured or loaded until setUrl runs. The receiver field is read at
 * each event, so it may be set before or after setUrl.
 */
package com.fenrorex.safety_keeper.en.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.map.js.RouteJsBridge;

import utils.CSLog;

/**
 * WebView for the English web pages (tour list, landmarks, lockers). Page calls to the
 * JAppInfoInterface bridge reach the TourReceiver: 500 with the landmark JSON text and 600 with
 * the route JSONObject.
 */
public class CustomWebViewEn extends WebView {

    public final String tag = this.getClass().getSimpleName();

    /**
     * Read fresh on every bridge event, so replacing or clearing it applies from the next page
     * call on.
     */
    public TourReceiver tourReceiver;

    public interface TourReceiver {
        void onTourEvent(int code, Object result);
    }

    public CustomWebViewEn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTourReceive(TourReceiver tourReceiver) {
        this.tourReceiver = tourReceiver;
    }

    public void setUrl(String url) {
        // Clearing the cache and history here, together with LOAD_NO_CACHE below, makes each
        // setUrl fetch the page anew instead of reusing earlier content.
        this.clearCache(true);
        this.clearHistory();
        this.setWebViewClient(new WebViewClient());
        this.setInitialScale(100);

        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);

        // Every setUrl call registers a new bridge object under the same name, so pages loaded
        // afterwards talk to the latest one.
        addJavascriptInterface(new RouteJsBridge(new RouteJsBridge.RouteEventListener() {
            @Override
            public void onEvent(int event, Object parameters) {
                CSLog.d(tag, "onWebReceive:webview---> " + event + "," + parameters);
                // Without a receiver the page events are dropped.
                if (tourReceiver != null) {
                    tourReceiver.onTourEvent(event, parameters);
                }
            }
        }), "JAppInfoInterface");

        this.loadUrl(url);
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }
}
