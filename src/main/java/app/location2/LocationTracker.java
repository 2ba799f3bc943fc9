/*
 * Requests high-accuracy fused location updates and relays them to a TrackingListener as events:
 * code 0 once for the first fix, then code 1 for every batch. The constructor only prepares the
 * request and callback; startLocationUpdates registers them when a location permission is granted,
 * and stopLocationUpdates unregisters them. A separate platform LocationListener records the first
 * fix time and the changed location before forwarding event 1.
 */
package app.location2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import app.tracking.TrackingListener;

import java.text.DateFormat;
import java.util.Date;
import androidx.core.content.ContextCompat;

public class LocationTracker {
    public String tag = getClass().getSimpleName();

    public Context context;
    public LocationCallback locationCallback;
    public LocationRequest locationRequest;
    public FusedLocationProviderClient locationClient;

    /**
     * Shared by all trackers and read only by the constructor; the fastest interval stays fixed at
     * 5000 ms from its initial 10000.
     */
    public static long updateIntervalMillis = 10000;
    public static final long fastestIntervalMillis = updateIntervalMillis / 2;
    public Boolean enabled = false;
    public Location lastLocation;
    public Location changedLocation;
    public String lastUpdateTime;
    public TrackingListener listener;

    /**
     * -1 means no fix has been seen yet; it is set once from the Location's own timestamp, in
     * milliseconds since the epoch.
     */
    public long firstFixTime = -1;
    /**
     * Never reset, so event 0 is sent at most once per tracker, even across a stop and restart.
     */
    public boolean firstFixSent = false;

    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            // Only the first location sets the time; later ones leave it unchanged.
            if(getFirstFixTime(LocationTracker.this) == -1) {
                setFirstFixTime(LocationTracker.this, location.getTime());
            }

            setChangedLocation(LocationTracker.this,location);
            getListener(LocationTracker.this).onEvent(1,location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };


    public LocationTracker(Context context,TrackingListener listener) {
        this.context = context;
        this.listener = listener;

        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateIntervalMillis);
        locationRequest.setFastestInterval(fastestIntervalMillis);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationClient = LocationServices.getFusedLocationProviderClient(this.context);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Only the newest location of the batch is kept and forwarded.
                setLastLocation(LocationTracker.this,locationResult.getLastLocation());


                for(int i = 0; i<locationResult.getLocations().size(); i++) {
                    Location loc = locationResult.getLocations().get(i);

                }

                setLastUpdateTime(LocationTracker.this,DateFormat.getTimeInstance().format(new Date()));

                //if GPS DATA is Received
                if(getLastLocation(LocationTracker.this) != null && getListener(LocationTracker.this) != null) {
                    //check  already first GPS location Send
                    if(!isFirstFixSent(LocationTracker.this)) {
                        // The first batch therefore produces two events for the same location,
                        // first 0 and then 1.
                        getListener(LocationTracker.this).onEvent(0,getLastLocation(LocationTracker.this));
                        setFirstFixSent(LocationTracker.this,true);
                    }

                    //default send GPS DATA Event
                    getListener(LocationTracker.this).onEvent(1,getLastLocation(LocationTracker.this));
                }

            }
        };
    }


    /**
     * Returns the straight-line distance in meters via Location.distanceTo; the provider names are
     * only labels. Example: from (0, 0) to (1, 0) is about 111 km.
     */
    public float distanceBetween(double fromLat, double fromLng, double toLat, double toLng) {
        Location from = new Location("point A");
        from.setLatitude(fromLat);
        from.setLongitude(fromLng);

        Location to = new Location("point B");
        to.setLatitude(toLat);
        to.setLongitude(toLng);

        return from.distanceTo(to);
    }


    /**
     * Without either permission this returns silently and no updates arrive. Callbacks run on the
     * calling thread's looper, so call it from a thread that has one, such as the main thread.
     */
    public void startLocationUpdates() {

        if(ContextCompat.checkSelfPermission(context,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context,android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {

            locationClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());
        }
    }


    public void stopLocationUpdates() {
        // Removes only the fused callback; firstFixSent, the first fix time and the stored
        // locations are kept.
        locationClient.removeLocationUpdates(locationCallback);
    }


    public static Location getLastLocation(LocationTracker locationTracker) {
        return locationTracker.lastLocation;
    }

    public static Location setLastLocation(LocationTracker locationTracker,Location location) {
        locationTracker.lastLocation = location;
        return locationTracker.lastLocation;
    }

    public static String setLastUpdateTime(LocationTracker locationTracker,String locationTime) {
        locationTracker.lastUpdateTime = locationTime;
        return locationTracker.lastUpdateTime;
    }

    public static TrackingListener getListener(LocationTracker locationTracker) {
        return locationTracker.listener;
    }



    public static boolean isFirstFixSent(LocationTracker locationTracker) {
        return locationTracker.firstFixSent;
    }

    public static boolean setFirstFixSent(LocationTracker locationTracker,boolean firstFixSent) {
        locationTracker.firstFixSent = firstFixSent;
        return locationTracker.firstFixSent;
    }

    public static long getFirstFixTime(LocationTracker locationTracker) {
        return locationTracker.firstFixTime;
    }

    public static long setFirstFixTime(LocationTracker locationTracker, long firstFixTime) {
        locationTracker.firstFixTime = firstFixTime;
        return locationTracker.firstFixTime;
    }

    public static Location setChangedLocation(LocationTracker locationTracker,Location location) {
        locationTracker.changedLocation = location;
        return locationTracker.changedLocation;
    }

}
