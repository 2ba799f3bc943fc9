package app.common;

/**
 * A one-dimensional Kalman filter that smooths a stream of readings toward a steady value. Call
 * reset with a starting reading, then call filter on each new reading.
 */
public class KalmanFilter {
    public float processNoise = 1e-5F;
    public float measurementNoise = 1e-3F;
    public float estimate = 0;
    public float errorCovariance = 1;
    public float gain;

    public void reset(float value) {
        processNoise = 1e-5F;
        measurementNoise = 1e-3F;
        estimate = value;
        errorCovariance = 1;
    }

    public final strictfp void update() {
        // Measurement update
        gain = (errorCovariance + processNoise) / (errorCovariance + processNoise + measurementNoise);
        errorCovariance = (errorCovariance + processNoise) * measurementNoise / (measurementNoise + errorCovariance + processNoise);
    }

    public strictfp float filter(float value) {
        update();
        estimate = estimate + gain * (value - estimate);

        return estimate;
    }
}
