package com.kakao.vectormap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for Kakao vectormap's MapView: a plain view with no map drawing. start makes the
 * KakaoMap (labels, camera) and calls the ready callback on the main thread.
 */
public class MapView extends FrameLayout {

    public KakaoMap kakaoMap;
    public boolean paused;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(final MapLifeCycleCallback lifeCycleCallback, final KakaoMapReadyCallback readyCallback) {
        kakaoMap = new KakaoMap(this);
        kakaoMap.zoomLevel = readyCallback.getZoomLevel();
        post(new Runnable() {
            @Override
            public void run() {
                readyCallback.onMapReady(kakaoMap);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void finish() {
        paused = true;
        kakaoMap = null;
    }
}
