package com.google.android.gms.maps.model;

/**
 * Stands in for Google Maps' MarkerOptions: position and title of a marker.
 */
public final class MarkerOptions {

    public LatLng position;
    public String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
