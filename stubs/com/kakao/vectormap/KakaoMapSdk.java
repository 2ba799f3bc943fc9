package com.kakao.vectormap;

import android.content.Context;

/**
 * Stands in for the Kakao vectormap SDK entry (init with the app key); the SDK's native
 * renderer can't be had here.
 */
public class KakaoMapSdk {

    public static String appKey;

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static boolean isInitialized() {
        return appKey != null;
    }
}
