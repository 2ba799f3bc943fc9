/*
 * Robolectric fakes BLE support, the scan permissions and an enabled adapter, then checks that a
 * BleScanner batch reports only the strongest beacon that carries TRAIN_UUID. Four beacons are
 * injected through AppHost. The one with another UUID is the loudest (-40) and must be ignored.
 * Among the three train beacons, -55 beats -66 and -78, so major 1001 and minor 7 are expected.
 * The callback hands the result to the test thread through reported and the latch.
 */
package app.beacon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

/** Train beacons seen in one batch: the strongest one is reported with its major and minor. */
@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {

    static final String TRAIN_UUID = "c276ea6f7de8444a99047ead820de7d9";

    BeaconScanResult reported;
    /**
     * One count: the first non-null result releases the wait, and later ones only overwrite
     * reported.
     */
    final CountDownLatch latch = new CountDownLatch(1);

    @Test
    public void strongestBeaconOfTheBatchReachesTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        BleScanner scanner = new BleScanner(app, new BeaconCallback() {
            @Override
            public void onBeaconResult(BeaconScanResult result) {
                if (result != null) {
                    reported = result;
                    latch.countDown();
                }
            }

            @Override
            public void onStatus(int code, String message) {
            }
        });
        scanner.startScan(0);
        Thread.sleep(300); // the batch timer's first, immediate run finds nothing yet

        AppHost.beacon("00:00:00:00:00:01", TRAIN_UUID, 2001, 3, -78);
        AppHost.beacon("00:00:00:00:00:02", TRAIN_UUID, 1001, 7, -55);
        AppHost.beacon("00:00:00:00:00:03", TRAIN_UUID, 3001, 9, -66);
        AppHost.beacon("00:00:00:00:00:04", "0123456789abcdef0123456789abcdef", 4001, 1, -40);

        // Fails if no non-null result arrives within five seconds.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(1001, reported.getMajor());
        assertEquals(7, reported.getMinor());
        assertEquals("S", reported.getType());
        // Stops the scan and its timers so nothing keeps running after the test.
        scanner.stopScanAndTimers();
    }
}
