package com.google.android.gms.location;

import android.content.Context;

/**
 * Stands in for Play services location's LocationServices: the clients hand on to
 * android.location.LocationManager.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
