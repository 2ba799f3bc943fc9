package com.google.android.gms.location;

/**
 * Stands in for Play services location's LocationCallback.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
