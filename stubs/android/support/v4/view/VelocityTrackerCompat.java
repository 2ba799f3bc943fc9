package android.support.v4.view;

import android.view.VelocityTracker;

/**
 * Stands in for the support library's VelocityTrackerCompat, which the sliding-up panel needs:
 * the support-compat AAR's resources clash with androidx core's under aapt v1. Hands on to
 * VelocityTracker.
 */
public final class VelocityTrackerCompat {

    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getXVelocity(pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}
