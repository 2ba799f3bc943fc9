package com.kakao.vectormap;

import com.kakao.vectormap.camera.CameraAnimation;
import com.kakao.vectormap.camera.CameraUpdate;
import com.kakao.vectormap.label.Label;
import com.kakao.vectormap.label.LabelLayer;
import com.kakao.vectormap.label.LabelManager;

/**
 * Stands in for Kakao vectormap's KakaoMap: keeps the camera (position, zoom), the labels and
 * the click listeners; nothing is drawn.
 */
public class KakaoMap {

    public interface OnLabelClickListener {
        boolean onLabelClicked(KakaoMap kakaoMap, LabelLayer layer, Label label);
    }

    public interface OnPoiClickListener {
        void onPoiClicked(KakaoMap kakaoMap, LatLng position, String layerId, String poiId);
    }

    public final MapView mapView;
    public final LabelManager labelManager = new LabelManager();
    public LatLng position;
    public int zoomLevel;
    public boolean poiClickable;
    public OnLabelClickListener labelClickListener;
    public OnPoiClickListener poiClickListener;

    public KakaoMap(MapView mapView) {
        this.mapView = mapView;
    }

    public LabelManager getLabelManager() {
        return labelManager;
    }

    public void moveCamera(CameraUpdate update) {
        // Only a non-null position is kept, and the animation is ignored, while the SDK moves the
        // camera it draws.
        if (update.position != null) {
            position = update.position;
        }
    }

    public void moveCamera(CameraUpdate update, CameraAnimation animation) {
        moveCamera(update);
    }

    public void setPoiClickable(boolean clickable) {
        this.poiClickable = clickable;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.labelClickListener = listener;
    }

    public void setOnPoiClickListener(OnPoiClickListener listener) {
        this.poiClickListener = listener;
    }

    /**
     * Empty in this stub, while the SDK clears its map cache.
     */
    public void clearAllCache() {
    }
}
