/*
 * The builder gathers location requests, and build wraps the builder's own list.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Play services location's LocationSettingsRequest: the requests whose settings
 * SettingsClient checks.
 */
public class LocationSettingsRequest {

    public final List<LocationRequest> requests;

    public LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = requests;
    }

    public static class Builder {
        public final List<LocationRequest> requests = new ArrayList<LocationRequest>();

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests);
        }
    }
}
