/*
 * Shows a server page listing the user's event participations in a WebView and hands every further
 * navigation to a separate CustomWebView activity. setupView builds the request URL from the first
 * of two pipe-separated base URLs, adding the device id from AppUtils and the stored phone number,
 * and then applies the WebView settings. ChromeClient turns JavaScript alerts and confirms into
 * native dialogs and grants page permission requests only to origins matching one of the base
 * URLs. PageClient hides the progress bar once a page finishes.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.base.BaseFragment;
import app.helper.AppUtils;
import app.helper.PrefUtils;
import app.transit.AppState;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.component.CustomWebView;
import androidx.appcompat.app.AlertDialog;

/**
 * Displays the event participation list in a WebView
 */
public class WebEventFragment extends BaseFragment {

    public final String logTag = getClass().getSimpleName();

    public WebView webView;
    public WebSettings webSettings;
    public ProgressBar progressBar;

    /**
     * 초기화 변수
     */
    public boolean initialized = false;

    /**
     * Constructor
     */
    public WebEventFragment() {
        super(R.layout.fra_web_evt);
    }

    @Override
    public void initWithContext(final Context context) {
    }

    @Override
    public void onInit(final Bundle savedInstanceState) {
    }

    @Override
    public void setupView(final View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 프로그래스 바
        this.progressBar = view.findViewById(R.id.progressBar);
        // Made visible only here and hidden only in PageClient.onPageFinished.
        this.progressBar.setVisibility(View.VISIBLE);

        this.webView = view.findViewById(R.id.webEvent);
        // Cache and history are cleared on each view setup, and LOAD_NO_CACHE below keeps later
        // loads from using the cache too.
        this.webView.clearCache(true);
        this.webView.clearHistory();
        this.webView.setWebChromeClient(new ChromeClient());
        this.webView.setWebViewClient(new PageClient());
        this.webView.setInitialScale(100);

        // 요청 파라미터
        final AppUtils appUtils = new AppUtils(getContext());
        final String gsAdsId = appUtils.getAndroidId();
        final String userPhone = PrefUtils.getString(getContext(), "APP_ENV", "USER_PHONE_NUM");

        // Holds two bases joined by a pipe; only the first is used for the page, while
        // isServiceOrigin accepts either one.
        String baseurl = serviceBaseUrls();

        // The page path and the adsId, userPhone and osType query parameters are appended to the
        // first base; osType is always A.
        this.webView.loadUrl( baseurl.split("\\|")[0] + "/event/userParticipateList.do?adsId=" + gsAdsId + "&userPhone=" + userPhone + "&osType=" + "A");
        this.webSettings = webView.getSettings(); // 웹페이지 설정정보 객체얻기
        this.webSettings.setJavaScriptEnabled(true);
        this.webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.webSettings.setSupportMultipleWindows(true); // 새창 허용
        this.webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webSettings.setAllowFileAccess(true); //권한 허용

        this.webSettings.setDisplayZoomControls(false); //화면 확대 줌아웃
        // Pinch zoom stays on while the on-screen zoom buttons are hidden by the line above.
        this.webSettings.setBuiltInZoomControls(true); //화면확대 사용유무
        this.webSettings.setSupportZoom(true); // 화면줌 허용

        // 화면크기 디바이스 화면 크기에 맞춤/비율 적용?
        this.webSettings.setUseWideViewPort(true);
        this.webSettings.setUseWideViewPort(true);
        this.webSettings.setLoadWithOverviewMode(true);
    }

    @Override
    public void releaseResources() {
        // Only the WebView reference is dropped; progressBar and webSettings keep theirs.
        webView = null;
    }

    /**
     * AppState.enabled selects the https pair when true and the http pair otherwise.
     */
    private static String serviceBaseUrls() {
        return (AppState.enabled == true ?
                "https://api-one.example|https://api-two.example" :
                "http://dev-one.example|http://dev-two.example" );
    }

    /**
     * Compares scheme and host ignoring case and requires equal ports. Uri.getPort returns -1 when
     * no port is written, so an origin with an explicit :443 does not match a base without one. A
     * null origin, or one missing scheme or host, is rejected.
     */
    public static boolean isServiceOrigin(Uri origin) {
        if (origin == null || origin.getScheme() == null || origin.getHost() == null) {
            return false;
        }
        for (String base : serviceBaseUrls().split("\\|")) {
            Uri baseUri = Uri.parse(base);
            if (origin.getScheme().equalsIgnoreCase(baseUri.getScheme())
                    && origin.getHost().equalsIgnoreCase(baseUri.getHost())
                    && origin.getPort() == baseUri.getPort()) {
                return true;
            }
        }
        return false;
    }

    public class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("알림")
                    .setMessage(message)
                    .setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("알림")
                    .setMessage(message)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // All requested resources are granted together for a matching origin; any other origin
            // is denied outright.
            if (isServiceOrigin(request.getOrigin())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    public class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            super.shouldOverrideUrlLoading(view, url);

            Intent intent = new Intent(WebEventFragment.this.getContext(), CustomWebView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // url + category
            intent.putExtra("category", "event");
            intent.putExtra("url", url);

            startActivity(intent);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar when any page finishes loading; nothing here shows it again
            // afterwards.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            new StringBuilder().append("@@ ### onReceivedError").append(errorCode).append(", ").append(description)
                    .append(", failingUrl : ").append(failingUrl);
        }

        // 기본 처리에 맡긴다 (연결 취소).
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            new StringBuilder().append("@@ ### onReceivedSslError").append(error).append(", ").append(view);
        }
    }
}
