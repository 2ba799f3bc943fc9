package com.google.android.gms.location;

/**
 * Stands in for Play services location's LocationSettingsResponse (settings satisfied).
 */
public class LocationSettingsResponse {
}
