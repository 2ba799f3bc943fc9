/*
 * Screen that shows the web page from the "url" extra in a WebView and connects it to native
 * features. The chrome client shows progress, turns JavaScript alert and confirm into dialogs,
 * grants permission requests to service origins only, and starts image picking. The view client
 * keeps links on the opened host or a service origin inside the view and sends others to an
 * outside app. Image picking runs in three steps: onShowFileChooser stores the callback,
 * openImageChooser starts request 2002, and onActivityResult answers and clears that callback.
 * Results from the LocationBridge, exposed to the page as JAppInfoInterface, arrive in onResult
 * and go back to the page as javascript: calls.
 */
package com.fenrorex.safety_keeper.component;

import app.base.BaseActivity;

import app.transit.LocationBridge;
import app.favorites.SubwayDao;
import app.beacon2.BeaconScanResult;
import app.ui.WebEventFragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.fenrorex.safety_keeper.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import utils.CSLog;

public class CustomWebView extends BaseActivity implements LocationBridge.ResultCallback {
    /** tag **/
    public final String tag = getClass().getSimpleName();
    /** url **/
    public String url;
    /**
     * Chooses the title in loadData and whether pinch zoom is on; when it is null, no title is
     * set.
     */
    public String category;
    /** 앨범에서 사진 첨부 **/
    public ValueCallback fileChooserCallback;
    /**
     * Answered for request code 2001, and answered with null when a 2002 result is not OK.
     */
    public ValueCallback fileUploadCallback;
    /** progress bar **/
    public ProgressBar progressBar;
    /** webView, web settings **/
    public WebView webView;
    public WebSettings webSettings;

    /** method : constructor **/
    public CustomWebView() { super(R.layout.web_view); }

    /** method : initScreen **/
    @Override
    public void initScreen(Bundle savedInstanceState) {
        Intent intent = getIntent();
        this.url = intent.getStringExtra("url");
        this.category = intent.getStringExtra("category");

        this.progressBar = (ProgressBar)findViewById(R.id.progress);

        this.webView = (WebView)findViewById(R.id.webView);
        webView.clearCache(true);
        webView.clearHistory();
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setInitialScale(100);
        webView.loadUrl(url);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        // Only "privacy" turns zoom on; every other category just hides the zoom controls.
        if("privacy".equals(category)) { // for pinch in out
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(true); // scale up/down control
            webSettings.setBuiltInZoomControls(true); // enable zoom controls
        } else {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The bridge gets this activity both as its context and as its ResultCallback, so calls
        // the page makes on JAppInfoInterface report back through onResult.
        webView.addJavascriptInterface(new LocationBridge(this, this), "JAppInfoInterface");
    }

    /** method : releaseResources **/
    @Override
    public void releaseResources() {
        this.webView = null;
    }

    /** method : loadData **/
    @Override
    public void loadData() {

        // An unknown category falls through to showing the url itself as the title.
        if(this.category != null) {
            if (this.category.equals("bus")) super.setTitleText("상세보기");
            else if (this.category.equals("event")) super.setTitleText("시민참여");
            else if (this.category.equals("stamp")) super.setTitleText("스탬프투어");
            else if(this.category.equals("privacy")) super.setTitleText("개인정보처리방침");
            else if(this.category.equals("workTravel")) super.setTitleText("도보여행");
            else if(this.category.equals("banner")) super.setTitleText("배너");
            else
                super.setTitleText(this.url);
        }
    }

    /** class : CustomWebChromeClient **/
    public class CustomWebChromeClient extends WebChromeClient {
        /** method : onProgressChanged **/
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100, and onPageFinished resets the bar to 0.
            progressBar.setProgress(newProgress);
        }

        /** method : onJsAlert **/
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog can't be dismissed without its button, so the page's alert call waits
            // until result.confirm() runs. Returning true tells the WebView that the app shows the
            // dialog itself.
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

        /** method : onJsConfirm **/
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // The two buttons answer the page's confirm call with true (confirm) or false
            // (cancel).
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

        /** method : onShowFileChooser **/
        @Override
        public boolean onShowFileChooser(final WebView mWebView, final ValueCallback<Uri[]> fCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
            // A callback still pending from an earlier chooser is answered with null first, since
            // the WebView expects each callback to be answered once before it opens another
            // chooser.
            if(fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }

            fileChooserCallback = fCallback;
            // The capture flag only decides whether a camera option is added to the chooser.
            boolean isCapture = fileChooserParams.isCaptureEnabled();
            openImageChooser(isCapture);

            return true;
        }

        /** method : onPermissionRequest : granted to service origins only, as on the event list **/
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // A service origin gets every resource it asked for; any other origin is denied
            // outright.
            if (WebEventFragment.isServiceOrigin(request.getOrigin())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }
    }

    /** class : CustomWebViewClient **/
    public class CustomWebViewClient extends WebViewClient {
        /** method : onPageStarted **/
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        /** method : onPageFinished **/
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
        }

        /** method : onReceivedError **/
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            CSLog.e(getClass().getSimpleName(), "@@ ### onReceivedError" + errorCode + ", " + description + ", failingUrl : " + failingUrl);
        }

        /** method : shouldOverrideUrlLoading : pages of a site other than the one opened here or the service's go to the browser, without the bridge **/
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default result is ignored. This method always returns true, so it alone decides
            // where the url loads.
            super.shouldOverrideUrlLoading(view, url);
            Uri target = Uri.parse(url);
            // A url goes out when it is not a service origin and its host is missing or differs,
            // ignoring case, from the host of the page this screen opened. A tel: or mailto: link
            // has no host, so it goes out unless it counts as a service origin.
            if (!WebEventFragment.isServiceOrigin(target)
                    && (target.getHost() == null || !target.getHost().equalsIgnoreCase(Uri.parse(CustomWebView.this.url).getHost()))) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the url it is only logged, and true is still returned
                    // so the WebView doesn't load it either.
                    CSLog.e(getClass().getSimpleName(), "@@ ### no viewer for " + url);
                }
                return true;
            }
            // Same-host and service-origin urls load in this view, where the bridge stays
            // available to them.
            view.loadUrl(url);
            return true;
        }

        /** method : onReceivedSslError **/
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the request, so a page with a certificate error doesn't
            // load; the error is only logged.
            super.onReceivedSslError(view, handler, error);
            CSLog.e(getClass().getSimpleName(), "@@ ### onReceivedSslError" + error + ", " + view);
        }
    }

    /**
     * Set on each openImageChooser call and read back in onActivityResult when a 2002 result
     * carries no data, which is how a camera capture into this file is picked up.
     */
    public Uri cameraImageUri = null;
    public final void openImageChooser(boolean isCapture) {
        File imageStorageDir = null;
        // From API 30 the folder is under the app's own external Pictures directory; below that,
        // it is under the shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // api level 30 : Build.VERSION_CODES.R
            imageStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/safetykeeper");
        } else {
            // below api level 30
            imageStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/safetykeeper");
        }
        if (!imageStorageDir.exists()) { imageStorageDir.mkdirs(); }

        // The name is the current time in milliseconds plus .jpg, so each call gets a new target.
        // The file is only named here and is written only if the camera is used.
        String fileName = Long.valueOf(System.currentTimeMillis()).toString() + ".jpg";
        String newPath = imageStorageDir.getPath() + "/" + fileName; // 외부 저장소 이미지
        File newFile_o = new File(newPath);

        // 안드로이드 버전 대응
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // api level 24+ : camera output is shared through a FileProvider content uri
            cameraImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", newFile_o);
        } else {
            // Before API 24 the camera gets a plain file uri.
            cameraImageUri = Uri.fromFile(newFile_o);
        }

        // 갤러리
        Intent actionPick = new Intent(Intent.ACTION_PICK);
        actionPick.setType(MediaStore.Images.Media.CONTENT_TYPE);
        actionPick.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent fileChooser = Intent.createChooser(actionPick, "사진 가져올 방법을 선택하세요.");
        // With capture enabled, a camera intent that writes to cameraImageUri is offered beside
        // the gallery pick, and the camera app is granted read and write access to that uri.
        if (isCapture) {
            Intent actionCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            actionCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            actionCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            actionCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{actionCapture});
        }

        // 2002 is the code onActivityResult matches for this chooser.
        startActivityForResult(fileChooser, 2002);
    }

    /** method : onActivityResult **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A 2001 result that is not OK returns without answering fileUploadCallback.
        if(requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                if(fileUploadCallback == null) {
                    return;
                }

                Uri result = null;
                if (intent != null && resultCode == RESULT_OK)
                    result = intent.getData();
                fileUploadCallback.onReceiveValue(result);
                fileUploadCallback = null;
            }
        } else if(requestCode == 2002) {
            if(resultCode == RESULT_OK) {
                if(fileChooserCallback == null) return;

                // A camera capture may come back with no intent or no data. In that case the uri
                // of the file the camera wrote is filled in, so parseResult yields an array
                // holding that uri, while a gallery pick keeps its own data.
                if(intent == null)
                    intent = new Intent();
                if(intent.getData() == null)
                    intent.setData(cameraImageUri);
                fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                fileChooserCallback = null;
            } else {
                // On cancel, both pending callbacks are answered with null so the page's file
                // input resets and a later chooser can open.
                if (fileChooserCallback != null) { // 사진미선택시 null
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }
                if (fileUploadCallback != null) { // 사진미선택시  null
                    fileUploadCallback.onReceiveValue(null);
                    fileUploadCallback = null;
                }
            }
        }

        // Every request code, handled or not, is still passed to the base class.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /** method : onBackPressed **/
    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the screen only when there is none.
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }



    @Override
    public void onResult(int type, Object data) {
        // Type codes come from the bridge, and any type not listed here is ignored.
        switch (type) {
            case 0: // location coordinates
                // The first two values are joined with a comma, so {1.5, 2.5} becomes
                // onGpsResult('1.5,2.5'). The call is posted to the main looper because the
                // WebView must be called on its UI thread.
                final double[] coords = (double[]) data;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String value = coords[0] + "," + coords[1];
                        webView.loadUrl("javascript:onGpsResult('" + value + "')");

                    }
                });
                break;
            case 4: // no location available
                // Unlike the other cases this call is not posted. Concatenating null produces
                // onGpsResult('null'), so the page gets the string 'null'.
                webView.loadUrl("javascript:onGpsResult('" + null + "')");
                break;
            case 1: // beacon found
                final BeaconScanResult result = (BeaconScanResult) data;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The beacon's major and minor are looked up in the subway data inside the
                        // posted runnable, so the query runs on the WebView's thread.
                        SubwayDao subwayDao = new SubwayDao(getApplicationContext());
                        String beaconMjr = String.valueOf(result.getMajor());
                        LinkedList subwayList = subwayDao.findMetroBeacon(result.getMajor(), result.getMinor());
                        if (!subwayList.isEmpty()) {
                            LinkedHashMap<String, String> subways = (LinkedHashMap<String, String>) subwayList.getFirst();
                            String subwayCode = subways.get("train_c");
                            // Only the first match is used. Its train_c is sent when it has at
                            // least 3 characters; otherwise, or when there is no match, the major
                            // is sent. Both are written without quotes, so the page receives them
                            // as JavaScript literals.
                            if (subwayCode != null && subwayCode.length() >= 3) {
                                webView.loadUrl("javascript:onBeaconScanOkWithTrainC(" + subwayCode + ")");
                            } else {
                                webView.loadUrl("javascript:onBeaconScanOk(" + beaconMjr + ")");
                            }
                        } else {
                            webView.loadUrl("javascript:onBeaconScanOk(" + beaconMjr + ")");
                        }
                    }
                });
                break;
            case 2: // beacon scan failed
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:onBeaconScanFail()");
                    }
                });
                break;
            case 3: // close the screen
                finish();
                break;
        }

    }
}
