package app.beacon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** Train beacons seen in one batch: the strongest one is reported with its major and minor. */
@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {

    static final String TRAIN_UUID = "c276ea6f7de8444a99047ead820de7d9";

    BeaconScanResult reported;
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

        ShadowBluetoothLeScanner le = shadowOf(adapter.getBluetoothLeScanner());
        deliver(le, result(adapter, "00:00:00:00:00:01", TRAIN_UUID, 2001, 3, -78));
        deliver(le, result(adapter, "00:00:00:00:00:02", TRAIN_UUID, 1001, 7, -55));
        deliver(le, result(adapter, "00:00:00:00:00:03", TRAIN_UUID, 3001, 9, -66));
        deliver(le, result(adapter, "00:00:00:00:00:04", "0123456789abcdef0123456789abcdef", 4001, 1, -40));

        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(1001, reported.getMajor());
        assertEquals(7, reported.getMinor());
        assertEquals("S", reported.getType());
        scanner.stopScanAndTimers();
    }

    /** As the controller does: a result goes to each scan whose filters it matches. */
    static void deliver(ShadowBluetoothLeScanner le, ScanResult r) {
        for (ShadowBluetoothLeScanner.ScanParams scan : le.getActiveScans()) {
            for (ScanFilter filter : scan.scanFilters()) {
                if (filter.matches(r)) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
                    break;
                }
            }
        }
    }

    /** Flags, then manufacturer data 0x004C: 02 15, UUID, major, minor, tx power. */
    static ScanResult result(BluetoothAdapter adapter, String mac, String uuid, int major, int minor, int rssi) {
        byte[] rec = new byte[30];
        rec[0] = 0x02; rec[1] = 0x01; rec[2] = 0x06;
        rec[3] = 0x1A; rec[4] = (byte) 0xFF; rec[5] = 0x4C; rec[6] = 0x00; rec[7] = 0x02; rec[8] = 0x15;
        for (int i = 0; i < 16; i++) {
            rec[9 + i] = (byte) Integer.parseInt(uuid.substring(i * 2, i * 2 + 2), 16);
        }
        rec[25] = (byte) (major >> 8); rec[26] = (byte) major;
        rec[27] = (byte) (minor >> 8); rec[28] = (byte) minor;
        rec[29] = (byte) -59;
        return new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(rec), rssi, 0L);
    }
}
