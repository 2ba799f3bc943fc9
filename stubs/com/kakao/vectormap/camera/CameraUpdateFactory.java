package com.kakao.vectormap.camera;

import com.kakao.vectormap.LatLng;

/**
 * Stands in for Kakao vectormap's CameraUpdateFactory.
 */
public class CameraUpdateFactory {

    public static CameraUpdate newCenterPosition(LatLng position) {
        return new CameraUpdate(position);
    }
}
