package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * Stands in for Play services location's LocationResult: the fixes of one update, oldest first.
 */
public class LocationResult {

    public final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    public Location getLastLocation() {
        if (locations.isEmpty()) {
            return null;
        }
        return locations.get(locations.size() - 1);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
