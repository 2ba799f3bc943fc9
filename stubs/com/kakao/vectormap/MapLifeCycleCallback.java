package com.kakao.vectormap;

/**
 * Stands in for Kakao vectormap's MapLifeCycleCallback.
 */
public abstract class MapLifeCycleCallback {

    public abstract void onMapDestroy();

    public abstract void onMapError(Exception error);
}
