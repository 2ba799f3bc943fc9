package app.tracking;

import android.location.Location;

/**
 * Location fixes from app.location2.LocationTracker: code 0 for the first fix, 1 for every fix.
 */
public interface TrackingListener {
    void onEvent(int code, Location location);
}
