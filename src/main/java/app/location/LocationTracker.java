/*
 * Obtains a single location fix and reports it through LocationCallback, and also offers a
 * straight-line distance helper. requestLocation picks an enabled provider, checks location
 * permission and registers locationListener. The first onLocationChanged hands the fix to the
 * callback with error code 0 and then calls stopLocationUpdates, so each request delivers at most
 * one fix. setCallback must be called before a fix arrives, since the listener calls callback
 * without a null check.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import compat.ColorCompat;
import utils.CSLog;

public class LocationTracker {

    public String tag = getClass().getSimpleName();

    public Context context;
    public LocationCallback  callback;
    public  void setCallback(LocationCallback callback){
        this.callback = callback;
    }

    public interface LocationCallback {
        public void onLocation(int err, android.location.Location location);
    };

    public LocationTracker(Context context){
        this.context = context;
    }

    /**
     * Returns the distance in metres between two latitude/longitude points given in degrees; the
     * provider strings only label the temporary Location objects.
     */
    public float distanceBetween(double latitude1,double longitude1,double latitude2,double longitude2){

        Location pointA =  new Location("point A");
        pointA.setLatitude(latitude1);
        pointA.setLongitude(longitude1);

        Location pointB =  new Location("point B");
        pointB.setLatitude(latitude2);
        pointB.setLongitude(longitude2);

        return pointA.distanceTo(pointB);
    }

    public void requestLocation(){

        // Low power and altitude are requested, and the second argument true limits bestProvider
        // to enabled providers.
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);

        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        String bestProvider = lm.getBestProvider(criteria, true);

        // The dialog appears only when both fine and coarse location are missing, so either one
        // alone is enough to continue. Any result from the dialog opens this app's system settings
        // page, and the method returns without requesting updates.
        if(ColorCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ColorCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            com.fenrorex.safety_keeper.en.component.TrainSelectDialog commonDialog = new com.fenrorex.safety_keeper.en.component.TrainSelectDialog(context);
            commonDialog.showMessageDialog("Please check the GPS permission.");
            commonDialog.setListener(new com.fenrorex.safety_keeper.en.component.TrainSelectDialog.OnResultListener() {
                @Override
                public void onResult(DialogInterface dialog, int status, Object resultObj) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(android.net.Uri.parse("package:com.fenrorex.safety_keeper"));
                    context.startActivity(intent);
                }
            });
            return;
        }

        // With no enabled provider matching the criteria, nothing is registered and the callback
        // is never invoked.
        if(bestProvider!= null){

            // If the best provider is disabled or has no cached fix, the criteria are widened to
            // coarse accuracy and the best match for that is used instead.
            if(!lm.isProviderEnabled(bestProvider) || lm.getLastKnownLocation(bestProvider)==null){

                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                String nextCoarseProvider = lm.getBestProvider(criteria, true);
                // Updates are requested at most every 1000 ms and only after 10 m of movement.
                lm.requestLocationUpdates(nextCoarseProvider, 1000, 10, locationListener);

            }else{
                lm.requestLocationUpdates(bestProvider, 1000, 10, locationListener);
            }
        }
    }

    public void stopLocationUpdates(){
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(locationListener);
    }

    public LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Removing updates right after the first fix makes each requestLocation call one-shot,
            // so a new fix needs another call.
            callback.onLocation(0, location);
            stopLocationUpdates();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            CSLog.e(tag, " GPS 상태 변경 : "+provider+" , "+status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            CSLog.e(tag, " GPS 상태 가능 : "+provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            CSLog.e(tag, " GPS 상태 불가능 : "+provider);
        }
    };
}
