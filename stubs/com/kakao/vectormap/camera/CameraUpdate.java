package com.kakao.vectormap.camera;

import com.kakao.vectormap.LatLng;

/**
 * Stands in for Kakao vectormap's CameraUpdate: where the camera goes.
 */
public class CameraUpdate {

    public final LatLng position;

    public CameraUpdate(LatLng position) {
        this.position = position;
    }
}
