package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Play services location's FusedLocationProviderClient: updates come from
 * android.location.LocationManager, the GPS provider for high accuracy, else the network one.
 */
public class FusedLocationProviderClient {

    public static final Map<LocationCallback, LocationListener> listeners = new HashMap<LocationCallback, LocationListener>();

    public final LocationManager locationManager;

    public FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                List<Location> locations = new ArrayList<Location>();
                locations.add(location);
                callback.onLocationResult(LocationResult.create(locations));
            }
        };
        removeLocationUpdates(callback);
        listeners.put(callback, listener);
        // The request's interval is not used: LocationManager gets fastestInterval as its minimum
        // time and no minimum distance, while the real client aims for interval and only caps the
        // rate at fastestInterval.
        locationManager.requestLocationUpdates(provider, request.fastestInterval, 0f, listener,
                looper != null ? looper : Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
