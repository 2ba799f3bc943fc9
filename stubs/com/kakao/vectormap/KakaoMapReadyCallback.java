package com.kakao.vectormap;

/**
 * Stands in for Kakao vectormap's KakaoMapReadyCallback; getZoomLevel gives the zoom the map
 * opens at.
 */
public abstract class KakaoMapReadyCallback {

    public abstract void onMapReady(KakaoMap map);

    public int getZoomLevel() {
        return 15;
    }
}
