/*
 * Loads one of six locally stored HTML subway maps into this WebView and paints marker icons on
 * top of the rendered page. loadMap picks the file by map type code, parses it with Jsoup, loads
 * it only when its URL differs from the last one, and registers a JavaScript bridge whose events
 * go to the listener. Markers are drawn only after attachGestureLayout has been called, and the
 * zoom it tracks feeds scaleToPixels, which sizes each icon. addMarker, removeMarkers and
 * clearMarkers edit the shared markers list and request a redraw, while page and bridge callbacks
 * call the listener without a null check.
 */
package com.fenrorex.safety_keeper.en.component;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import app.train.model.MarkerOptions2;

import app.map.js.MapJsBridge;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;

import app.resources.DrawableIds;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import utils.CSLog;

public class SubwayWebViewEn extends WebView {

    /**
     * English map codes 0 to 2 and Korean codes 10, 20 and 30 are matched by loadMap; any other
     * value leaves no file chosen, so logfile stays null and the load fails inside the try block.
     */
    public final int subwayMapEn = 0;
    public final int expressMapEn = 1;
    public final int tourMapEn = 2;

    public final int subwayMapKo = 10;
    public final int expressMapKo = 20;
    public final int tourMapKo = 30;

    public final String tag = this.getClass().getSimpleName();

    public PageEventListener listener;
    public GestureFrameLayout gestureLayout;

    public int mapType = 0;

    /**
     * File URL of the last map handed to the WebView; it starts empty, so the first loadMap call
     * always loads.
     */
    public String currentUrl = "";

    /**
     * Raw list holding MarkerOptions2 items, cast on each read; draw walks it in insertion order,
     * so later markers paint over earlier ones.
     */
    public List markers = new ArrayList<>();
    /**
     * These rects and the matrix are reused across drawMarker calls instead of being allocated for
     * each marker.
     */
    public final Rect gravityRect = new Rect();
    public final Rect iconRect = new Rect();
    public final Rect clipRect = new Rect();
    public final Matrix markerMatrix = new Matrix();
    public GestureController gestureController;

    /**
     * Latest gesture zoom, written by the state listener and read by scaleToPixels.
     */
    public float scale = 1f;

    public interface PageEventListener {
        void onPageStart(WebView view, String url, Bitmap favicon);

        void onPageLoaded(WebView webView, String url);

        void onBridgeMessage(int what, Object obj);
    }

    /**
     * With anim false, every marker sharing this label resource is removed first, so the new one
     * replaces them; with anim true it is added alongside them.
     */
    public void addMarker(MarkerOptions2 mMarkerOption, boolean anim) {

        if (!anim) {
            removeMarkers(mMarkerOption.getLabelRes());
        }
        markers.add(mMarkerOption);
        invalidate();
    }


    @Override
    public void draw(Canvas canvas) {
        // The page is drawn first so markers always paint over the map content.
        super.draw(canvas);
        if (gestureLayout != null) {
            for (int i = 0, size = markers.size(); i < size; i++) {
                MarkerOptions2 mMarkerOption = (MarkerOptions2) markers.get(i);
                drawMarker(canvas, mMarkerOption);
            }
        }
    }

    public void attachGestureLayout(GestureFrameLayout gestureLayout) {
        this.gestureLayout = gestureLayout;
        // onStateChanged only stores the zoom and requests no redraw; onStateReset does call
        // invalidate.
        gestureLayout.getController().addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
                scale = state.getZoom();
            }

            @Override
            public void onStateReset(State oldState, State newState) {
                invalidate();
            }
        });
    }

    public SubwayWebViewEn(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    // 지도 종류 선택하기
    public void loadMap(Context context, int mapType) {
        File logfile = null;
        File _filesDir = new ContextWrapper(context).getDir("subway", Context.MODE_PRIVATE);
        if (_filesDir != null && !_filesDir.exists()) {
            _filesDir.mkdir();
        }

        if (mapType == subwayMapEn) { // 영문 전체 지도
            logfile = new File(_filesDir, "svgMap/subwaymap_en.html");
        } else if (mapType == expressMapEn) {// 영문 직통 지도
            logfile = new File(_filesDir, "svgMap/expressmap_en.html");
        } else if (mapType == tourMapEn) { //영문 관광 지도
            logfile = new File(_filesDir, "svgMap/tourmap_en.html");
        } else if (mapType == subwayMapKo) { // 한국어 전체 지도
            logfile = new File(_filesDir, "svgMap/subwaymap_ko.html");
        } else if (mapType == expressMapKo) {// 직통 지도
            logfile = new File(_filesDir, "svgMap/expressmap.html");
        } else if (mapType == tourMapKo) { // 관광 지도
            logfile = new File(_filesDir, "svgMap/tourmap.html");
        }

        try {
            String url = "file:///" + logfile.getPath();
            // The file is parsed and its serialized HTML is loaded with the file URL as base, so
            // relative references in the page resolve against the map's folder.
            Document doc = Jsoup.parse(logfile, "UTF-8", url);

            this.clearCache(true);        // 캐시사용x
            this.clearHistory();
            this.setWebViewClient(new SubwayWebViewClient());
            this.setInitialScale(100);
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Asking for the map already shown skips the reload, but the cache, history and client
            // are still reset and the settings and bridge below are applied on every call.
            if (!currentUrl.equals(url))
                this.loadDataWithBaseURL(url, doc.outerHtml(), "text/html", "UTF-8", null);

            currentUrl = url;
        } catch (IOException e) {
            CSLog.e(tag, "exception error log" + e.toString() + " , " + logfile);
        } catch (NullPointerException e) {
            CSLog.e(tag, "exception error log " + e.toString() + " , " + logfile);
        }
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);    //웹캐쉬 사용no
        webSettings.setDomStorageEnabled(true);                //로컬스토리지 사용여부
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDisplayZoomControls(false);                //안드로이드 기본 줌 아이콘 숨김 설정
        webSettings.setBuiltInZoomControls(false);                //줌 아이콘 설정 (true : 보임, false : 안보임)
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);                //컨텐츠의 폭을 웹뷰의 폭에 맞추는 설정. (viewport 태그가 있을때만 유효)
        webSettings.setUseWideViewPort(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Bridge events are logged and forwarded to listener.onBridgeMessage, which throws if no
        // listener has been set.
        MapJsBridge mapJsBridge = new MapJsBridge(context, new MapJsBridge.JsEventListener() {
            @Override
            public void onEvent(int what, Object msg) {
                CSLog.d(tag, "onWebReceive:webview---> " + what + "," + msg);
                listener.onBridgeMessage(what, msg);
            }
        });
        // The bridge is registered under the same name on each call, so a later loadMap replaces
        // the earlier object.
        addJavascriptInterface(mapJsBridge, "JAppInfoInterface");
    }

    public void clearMarkers() {
        // The list is replaced on the main thread rather than cleared in place, so a draw pass
        // already iterating the old list is not disturbed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                markers = new ArrayList();
                invalidate();
            }
        });
    }

    public void setGestureController(GestureController mGestureController) {
        this.gestureController = mGestureController;
    }


    /**
     * Rebuilds the list keeping only markers whose label resource differs from aa; all matches go,
     * and with no match the list is unchanged but still redrawn.
     */
    public void removeMarkers(int aa) {
        List<MarkerOptions2> as = new ArrayList<>();
        for (int i = 0; i < markers.size(); i++) {
            MarkerOptions2 mMarkerOption = (MarkerOptions2) markers.get(i);
            if (aa == mMarkerOption.getLabelRes()) {

            } else {
                as.add(mMarkerOption);
            }

        }
        markers.clear();
        markers.addAll(as);
        invalidate();
    }

    public final void drawMarker(Canvas canvas, MarkerOptions2 mMarkerOption) {
        Drawable icon = mMarkerOption.getIcon();
        if (icon == null) {
            throw new IllegalArgumentException("Marker must have an icon");
        }

        // Icon size follows the gesture zoom through scaleToPixels; a 40 px icon stays 40 at zoom
        // 2 and becomes 20 at zoom 4.
        int width = scaleToPixels(icon.getIntrinsicWidth());
        int height = scaleToPixels(icon.getIntrinsicHeight());

        iconRect.set(0, 0, width, height);
        // The container is the icon box and the gravity rect has zero size, so gravityRect becomes
        // the anchor point inside the icon; for CENTER on a 40x40 icon it is (20,20).
        Gravity.apply(mMarkerOption.getAnchor(), 0, 0, iconRect, gravityRect);

        markerMatrix.reset();
        // Matrix order matters: shift the anchor to the origin, add padding, scale about the
        // origin, then move to the marker offset.
        markerMatrix.postTranslate(-gravityRect.left, -gravityRect.top);
        markerMatrix.postTranslate(mMarkerOption.getPaddingX(), mMarkerOption.getPaddingY());

        float markerScale = mMarkerOption.getScale();
        if (markerScale != 1) {
            markerMatrix.postScale(markerScale, markerScale);
        }

        markerMatrix.postTranslate(mMarkerOption.getOffsetX(), mMarkerOption.getOffsetY());


        canvas.save();
        canvas.concat(markerMatrix);

        // Clip bounds are read after concat, so they are in the marker's own coordinates and can
        // be compared with the icon box below.
        canvas.getClipBounds(clipRect);
        // Transfer markers also get a banner above the anchor, a bitmap stretched to 205 by 60
        // units with "Transfer" in black and the marker title in red at text size 30.
        if (mMarkerOption.getLabelRes() == DrawableIds.ic_transfer_01_off) {
            Paint mPaint = new Paint();
            Bitmap stretchedBitmap;
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);

            stretchedBitmap = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.ic_subway_mark);
            canvas.drawBitmap(stretchedBitmap, null, new Rect(-gravityRect.left - 100, -gravityRect.top - 80, -gravityRect.left + 105, -gravityRect.top - 20), null);

            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(30);
            mPaint.setStrokeWidth(3);
            canvas.drawText("Transfer", -gravityRect.left - 90, -gravityRect.top - 46, mPaint);

            mPaint.setColor(Color.RED);
            String title = mMarkerOption.getTitle();
            canvas.drawText(title, -gravityRect.left + 30, -gravityRect.top - 46, mPaint);

        }

        // The icon is drawn only when its box overlaps the visible clip.
        if (clipRect.intersects(0, 0, width, height)) {
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * Divides by half the zoom, so size is kept at zoom 2, doubled at zoom 1 and shrinks as zoom
     * grows; a zero zoom gives infinity, which the int cast turns into Integer.MAX_VALUE.
     */
    public final strictfp int scaleToPixels(int size) {
        return (int) (size / (scale / 2));
    }


    public class SubwayWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            listener.onPageLoaded(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            listener.onPageStart(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handler cancels the load on an SSL error, so this override only adds
            // logging.
            super.onReceivedSslError(view, handler, error);
            Log.e(this.getClass().getSimpleName(), "@@ ### onReceivedSslError" + error + ", " + view);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(this.getClass().getSimpleName(), "@@ ### onReceivedError" + errorCode + ", " + description + ", failingUrl : " + failingUrl);
        }


    }
}
