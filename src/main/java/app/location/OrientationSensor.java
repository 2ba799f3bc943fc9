/*
 * Turns accelerometer and magnetometer readings into a compass heading in whole degrees, smoothed
 * and pushed to a HeadingListener. start registers this object for both sensors and creates a
 * fresh KalmanFilter; stop unregisters it. onSensorChanged caches the latest reading of each
 * sensor and, once both have arrived, derives the azimuth through updateOrientation. No heading is
 * computed while no listener is set.
 */
package app.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import app.common.KalmanFilter;

public class OrientationSensor implements SensorEventListener {
    public final String tag = getClass().getSimpleName();

    public SensorManager sensorManager;
    public HeadingListener locationTracker;
    /**
     * Latest accelerometer and magnetometer vectors; both must be filled, as tracked by the flags
     * below, before a rotation matrix can be built.
     */
    public final float[] gravity = new float[3];
    public final float[] geomagnetic = new float[3];

    public boolean hasAccelerometer = false;
    public boolean hasMagnetometer = false;

    public final float[] rotationMatrix = new float[9];
    public final float[] orientation = new float[3];

    public KalmanFilter smoother;

    public interface HeadingListener {
        void onHeading(float rotation_rounded);
    }

    public OrientationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(HeadingListener locationTracker) {
        this.locationTracker = locationTracker;
    }

    /**
     * A missing sensor is skipped without error, and without both sensors no heading is ever
     * produced. The filter is created here, which is safe because events only arrive after this
     * registration.
     */
    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        }

        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        }

        smoother = new KalmanFilter();
        smoother.reset(0.0f);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void updateOrientation() {
        // The inclination matrix argument is null because only the rotation matrix is needed.
        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
        SensorManager.getOrientation(rotationMatrix, orientation);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        Log.e(tag, "onAccuracyChanged: " + i);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (locationTracker != null) {
            // get accelerometer data
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(event.values, 0, gravity, 0, gravity.length);
                hasAccelerometer = true;
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, geomagnetic, 0, geomagnetic.length);
                hasMagnetometer = true;
            } else {
                event.sensor.getType();
            }

            // heading needs both accelerometer and magnetometer readings
            if (hasAccelerometer && hasMagnetometer) {
                updateOrientation();

                // Index 0 of the orientation is the azimuth in radians, which gives roughly
                // -180..180 degrees. Adding 360, truncating to int and taking modulo 360 maps it
                // into 0..359: -90.7 becomes 269.3 and then 269, while 45.9 becomes 405 and then
                // 45.
                double rotation = Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientation)[0]);
                float rotation_rounded = (int) (rotation + 360) % 360;

                if (locationTracker != null) {
                    // Only the smoothed value reaches the listener, never the raw whole-degree
                    // heading.
                    float filtered = smoother.filter(rotation_rounded);
                    locationTracker.onHeading(filtered);
                }
            }
        }
    }
}
