/*
 * Checks KalmanFilter's gain and estimate. After reset(10), one sample of 20 is taken almost whole
 * (estimate 19.99, gain near 0.999), and a second sample halves the gain to 0.5. Alternating 90
 * and 110 for 200 samples must end within 3 of their mean, 100.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The smoothing that steadies the compass heading. */
public class KalmanFilterTest {

    @Test
    public void firstSampleIsTakenAlmostFullyThenGainHalves() {
        KalmanFilter filter = new KalmanFilter();
        filter.reset(10f);
        assertEquals(19.99f, filter.filter(20f), 0.01f);
        assertEquals(0.999f, filter.gain, 0.001f);
        filter.filter(20f);
        assertEquals(0.50f, filter.gain, 0.01f);
    }

    @Test
    public void noisySamplesSettleNearTheirMean() {
        KalmanFilter filter = new KalmanFilter();
        filter.reset(0f);
        float estimate = 0;
        for (int i = 0; i < 200; i++) {
            // Even i gives 90 and odd i gives 110, so the last sample (i = 199) is 110.
            estimate = filter.filter(i % 2 == 0 ? 90f : 110f);
        }
        assertTrue(Math.abs(estimate - 100f) < 3f);
    }
}
