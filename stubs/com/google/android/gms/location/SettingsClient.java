package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stands in for Play services location's SettingsClient: the settings are met when
 * LocationManager has the provider the requests need enabled; else the task fails with a
 * resolution that opens the location settings screen.
 */
public class SettingsClient {

    public final Context context;

    public SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = false;
        for (LocationRequest r : request.requests) {
            if (r.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                gps = true;
            }
        }
        boolean met = gps ? lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                : lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (met) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        // Failure is always RESOLUTION_REQUIRED with a resolution that opens the system location
        // settings screen, while the real client can show an in-place dialog or report
        // SETTINGS_CHANGE_UNAVAILABLE.
        PendingIntent resolution = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(
                new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, resolution)));
    }
}
