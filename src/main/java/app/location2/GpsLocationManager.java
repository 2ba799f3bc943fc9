/*
 * Tracks the device position through the fused location provider and reports each result to a
 * registered GpsCallback. The constructor builds a high-accuracy request and a settings check for
 * it. startTracking sets the interval and calls checkSettingsAndStart, which asks the settings
 * client whether the device can meet the request; on success, and with a location permission, it
 * starts updates delivered to locationCallback. On failure it reports the status through onError
 * and then tries to resolve or announce the problem. The started flag links the entry points, and
 * the asynchronous listeners reset it, while the context must be an Activity because the listeners
 * and the resolution dialog are bound to it.
 */
package app.location2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.transit.MessageDialog;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.DateFormat;
import java.util.Date;

public class GpsLocationManager {
    /**
     * Runtime simple class name, so a subclass logs under its own name.
     */
    public String tag = getClass().getSimpleName();

    public Context context;
    /**
     * Receives onLocation and onError; it may be null, and every call site checks it before use.
     */
    public GpsCallback callback;
    /**
     * Guards against starting or stopping twice. It is cleared only after update removal completes,
     * when the settings cannot be changed, or when location permission is missing.
     */
    public Boolean started = false;

    public LocationCallback locationCallback;
    public LocationRequest locationRequest;
    public FusedLocationProviderClient locationClient;
    public SettingsClient settingsClient;
    public LocationSettingsRequest settingsRequest;

    /**
     * Shared by all instances and read by the constructor, so a manager created after another one
     * called startTracking(30000) starts with a 30000 ms request interval.
     */
    public static long updateIntervalMillis = 10000;
    /**
     * Computed once when the class loads from the initial 10000, so it stays 5000 ms even after
     * startTracking changes the interval.
     */
    public static final long fastestIntervalMillis = updateIntervalMillis / 2;
    /**
     * Newest position of the most recent batch; null before the first result.
     */
    public Location lastLocation;

    /**
     * Time of day of the last batch in the default locale's time format, without a date; empty
     * until the first result.
     */
    public String lastUpdateTime;

    public GpsLocationManager(Context context) {
        this.context = context;
        this.lastUpdateTime = "";

        locationClient = LocationServices.getFusedLocationProviderClient(context);
        settingsClient = LocationServices.getSettingsClient(this.context);

        // Runs for each delivered batch on the looper given to requestLocationUpdates: keeps the
        // newest location, logs every location in the batch, stamps the time and forwards only the
        // newest one.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                setLastLocation(GpsLocationManager.this,locationResult.getLastLocation());


                for(int i = 0; i<locationResult.getLocations().size(); i++) {
                    Location loc = locationResult.getLocations().get(i);
                    Log.e(getTag( GpsLocationManager.this ),"gps for :: " + loc.getLatitude() + " , " + loc.getLongitude());
                }

                setLastUpdateTime(GpsLocationManager.this,DateFormat.getTimeInstance().format(new Date()));

                //if GPS DATA is Received
                if(getLastLocation( GpsLocationManager.this) != null) {

                    //default send GPS DATA Event
                    if(getCallback( GpsLocationManager.this) != null) {
                        // Status 1 marks a regular position update; a batch holding several
                        // locations still yields one call.
                        getCallback( GpsLocationManager.this).onLocation(1,getLastLocation( GpsLocationManager.this));
                    }

                }

            }
        };



        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateIntervalMillis);
        locationRequest.setFastestInterval(fastestIntervalMillis);
        // High accuracy is what the settings check tests the device against, so it may require the
        // location setting to be switched on.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // Holds the request so checkSettingsAndStart can ask whether the current device settings
        // allow it.
        settingsRequest = builder.build();

    }


    public void setCallback(GpsCallback gpsCallback) {
        this.callback = gpsCallback;
    }

    /**
     * The interval is in milliseconds. The whole call is ignored while started is true, including
     * the window after stopUpdates until removal completes.
     */
    public void startTracking(long interval) {
        if(!started) {
            // Because the field is static, this changes the value for every instance. The
            // locationRequest is updated to use the new interval.
            this.updateIntervalMillis = interval;
            locationRequest.setInterval(interval);
            // Set before the asynchronous check, so a second call made during the check is
            // ignored.
            started = true;
            checkSettingsAndStart();
        }
    }


    /**
     * The check runs asynchronously. Both listeners are registered with the Activity, so the Tasks
     * API drops them when that Activity stops and no result is delivered after that.
     */
    public final void checkSettingsAndStart() {
        settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener((Activity)context, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        if (ContextCompat.checkSelfPermission(getContext(GpsLocationManager.this), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(getContext(GpsLocationManager.this), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                ) {

                            // Looper.myLooper() is the looper of the thread running this listener,
                            // which is the main thread for an Activity-bound listener, so location
                            // callbacks arrive there.
                            getLocationClient(GpsLocationManager.this).requestLocationUpdates(getLocationRequest(GpsLocationManager.this), getLocationCallback(GpsLocationManager.this), Looper.myLooper());
                        } else {
                            // No updates were requested, so a later startTracking may try again.
                            setStarted(GpsLocationManager.this,false);

                            // The result listener opens the system app-details settings screen for
                            // the package in the URI, whatever button produced the result, so the
                            // user can grant the permission there.
                            MessageDialog messageDialog = new MessageDialog(getContext(GpsLocationManager.this));
                            messageDialog.showAlert("알림","GPS권한을 체크해주세요.", 2);
                            messageDialog.setResultListener(new MessageDialog.ResultListener() {
                                @Override
                                public void onResult(DialogInterface dialogInterface, int whichButton,int accessCode, Object result) {
                                    Intent settingsIntent = new Intent();
                                    settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    //%뒤가 packagename과 일치하지 않으면 이동안됨
                                    settingsIntent.setData(Uri.parse("package:com.fenrorex.safety_keeper"));
                                    getContext(GpsLocationManager.this).startActivity(settingsIntent);
                                }
                            });


                        }
                    }
                })
                .addOnFailureListener((Activity)context, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException)e).getStatusCode();

                        // Every failure reaches the callback first, with status -1 and the
                        // settings status code, before any resolution or toast below.
                        if(getCallback( GpsLocationManager.this) != null) {
                            getCallback( GpsLocationManager.this).onError(-1,statusCode);
                        }

                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException)e;
                                    // Shows the system dialog to change the setting, and the
                                    // answer returns to the Activity's onActivityResult with
                                    // request code 100. started stays true here, so a retry after
                                    // the user accepts must call checkSettingsAndStart directly,
                                    // because startTracking would return at once.
                                    rae.startResolutionForResult((Activity) getContext( GpsLocationManager.this),100);

                                    Toast.makeText(getContext( GpsLocationManager.this),"에러 : " + "위치 설정 오류",Toast.LENGTH_LONG).show();
                                } catch (IntentSender.SendIntentException sie) {
                                    sie.printStackTrace();
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                //디바이스 설정이 변경돼야하나, 자동수정이 불가능한상태
                                Log.e(getTag( GpsLocationManager.this ),"위치 설정 재확인");
                                Toast.makeText(getContext( GpsLocationManager.this),"에러 : " + "위치 설정 재확인",Toast.LENGTH_LONG).show();
                                setStarted(GpsLocationManager.this,false);
                                // falls through to the error code toast
                            default:
                                // Reached by any other status code and by the unavailable case
                                // above; started is left true for every code except
                                // SETTINGS_CHANGE_UNAVAILABLE.
                                Toast.makeText(getContext( GpsLocationManager.this),"에러코드 : " + statusCode,Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                });
    }


    public interface GpsCallback {
        public void onLocation(int status,Location location);
        public void onError(int status,int bodyStatus);
    }




    /**
     * Does nothing unless started. Removal is asynchronous, and started is cleared only when the
     * task completes.
     */
    public void stopUpdates() {
        if(!started) {
            return;
        }

        locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener((Activity)context, new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                // onComplete fires on success and failure alike, so a failed removal still lets
                // startTracking run again.
                setStarted(GpsLocationManager.this,false);
            }
        });
    }
    /**
     * These static accessors take the manager explicitly and are what the anonymous listeners use
     * to read and write its fields.
     */
    public static Location getLastLocation(GpsLocationManager gpsLocationManager) {
        return gpsLocationManager.lastLocation;
    }

    public static Location setLastLocation(GpsLocationManager gpsLocationManager,Location location) {
        gpsLocationManager.lastLocation = location;
        return gpsLocationManager.lastLocation;
    }


    public static String getTag(GpsLocationManager gpsLocationManager) {
        return gpsLocationManager.tag;
    }

    public static Context getContext(GpsLocationManager gpsLocationManager) {
        return gpsLocationManager.context;
    }

    public static LocationCallback getLocationCallback(GpsLocationManager gpsLocationManager) {
        return gpsLocationManager.locationCallback;
    }

    public static LocationRequest getLocationRequest(GpsLocationManager gpsLocationManager) {
        return gpsLocationManager.locationRequest;
    }

    public static FusedLocationProviderClient getLocationClient(GpsLocationManager gpsLocationManager) {
        return gpsLocationManager.locationClient;
    }


    /**
     * Returns the value just stored; the listeners ignore it.
     */
    public static Boolean setStarted(GpsLocationManager gpsLocationManager,Boolean started) {
        gpsLocationManager.started = started;
        return gpsLocationManager.started;
    }

    public static GpsCallback getCallback(GpsLocationManager gpsLocationManager) {
        return gpsLocationManager.callback;
    }

    public static String getLastUpdateTime(GpsLocationManager gpsLocationManager) {
        return gpsLocationManager.lastUpdateTime;
    }

    public static String setLastUpdateTime(GpsLocationManager gpsLocationManager,String locationTime) {
        gpsLocationManager.lastUpdateTime = locationTime;
        return gpsLocationManager.lastUpdateTime;
    }
}
