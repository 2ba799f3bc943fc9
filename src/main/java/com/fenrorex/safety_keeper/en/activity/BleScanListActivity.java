/*
 * Test screen that scans for BLE beacons matching one UUID filter and lists them sorted by signal
 * strength. Each scanner callback stores the result in beaconMap under getKey(), copies the map
 * into a list, and posts a sort of that list to the UI thread before passing it to the adapter;
 * infoView shows the first entry of the list. Tapping an "S" or "K" beacon opens the detail screen
 * when a METRO_BEACON_DATA query finds a non-empty train car for it. restartScan stops, clears and
 * restarts the scan, and release stops the scanner.
 */
package com.fenrorex.safety_keeper.en.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.beacon2.BeaconScanResult;
import app.beacon2.BleScanner;
import app.beacon2.BeaconCallback;
import app.location.AppLauncher;
import app.ui.adapter.BeaconListAdapter;
import com.fenrorex.safety_keeper.en.component.BaseActivity;
import app.resources.IdRes;
import app.resources.LayoutRes;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;

/**
 * 그냥 BLE 테스트용화면입니다.
 */
public class BleScanListActivity extends BaseActivity {

    public final String className = getClass().getSimpleName();

    public ListView listView = null;
    public TextView countView = null;
    public TextView infoView = null;
    public Button startButton = null;
    public Button stopButton = null;
    /**
     * Never created in this class, only cancelled; cancelRefreshTimer handles the null case.
     */
    public Timer refreshTimer;

    public BleScanner scanner = null;
    /**
     * Wall-clock time of the latest restartScan call.
     */
    public long lastScanTime = 0;

    /**
     * Keyed by getKey(), so a beacon that is seen again replaces its earlier result instead of
     * adding a second row.
     */
    public ConcurrentHashMap<String, BeaconScanResult> beaconMap = null;

    public BeaconListAdapter adapter = null;

    public BleScanListActivity() {
        super(LayoutRes.BLE_SCAN_LIST);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleText("BLE TEST");

        beaconMap = new ConcurrentHashMap<>();

        adapter = new BeaconListAdapter(this);
        listView = (ListView) findViewById(IdRes.LIST_VIEW);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The lookup below runs on every tap, even for types that never open the detail
                // screen.
                BeaconScanResult item = (BeaconScanResult) adapter.getItem(position);

                Intent intent = AppLauncher.getInstance().createClassIntent(getApplicationContext(), BleScanDetailActivity.class);
                BeaconListAdapter.BeaconInfo ibInfo = fetchBeaconInfo(item);
                // trainCar is "" when the lookup fails; when the row lacks train_c it is the text
                // "null", because String.valueOf(null) returns "null".
                intent.putExtra("trainC", ibInfo.trainCar);
                intent.putExtra("csBeacon", (BeaconScanResult) item);

                // "unknown" never opens the detail screen; "S" and "K" open it only with a
                // non-empty train car; "Y" and any other type do nothing.
                if (!item.getType().equals("unknown")) {
                    if (item.getType().equals("S") || item.getType().equals("K")) {
                        // The check is against "" only, so a trainCar of "null" still opens the
                        // detail screen.
                        if (!ibInfo.trainCar.equals(""))
                            startActivity(intent);
                    } else if (item.getType().equals("Y")) {
                        // Y 타입 비콘은 목록에서 상세화면을 열지 않음
                    }
                }

            }
        });

        countView = (TextView) findViewById(IdRes.COUNT_VIEW);
        infoView = (TextView) findViewById(IdRes.INFO_VIEW);
        startButton = (Button) findViewById(IdRes.START_BUTTON);
        stopButton = (Button) findViewById(IdRes.STOP_BUTTON);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes 0 as the delay, so the scan starts again right after the list is cleared.
                restartScan(0);
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopScan();
            }
        });

        scanner = new BleScanner(this, new BeaconCallback() {
            @Override
            public void onBeaconResult(BeaconScanResult peripheral) {
                beaconMap.put(peripheral.getKey(), peripheral);

                if(beaconMap.size() > 0) {

                    // A separate copy of the map's values, so the sort on the UI thread works on
                    // its own list and never on the map.
                    final ArrayList<BeaconScanResult> beaconList = new ArrayList<>();
                    Iterator iter = beaconMap.keySet().iterator();
                    while (iter.hasNext()) {
                        String tmpKey = (String) iter.next();
                        BeaconScanResult item = beaconMap.get(tmpKey);

                        beaconList.add(item);
                    }

                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                //최근스캔한 비콘 정렬(RSSI 숫자 기준, 강한 신호 순)
                                Collections.sort(beaconList, new Comparator<BeaconScanResult>() {
                                    private int compareByRssi(BeaconScanResult lhs, BeaconScanResult rhs) {
                                        // Arguments are swapped to sort in descending order: with
                                        // RSSI values -50 and -80, -50 is larger, so that beacon
                                        // comes first.
                                        return Integer.compare(rhs.getRssi(), lhs.getRssi());
                                    }

                                    @Override
                                    public int compare(BeaconScanResult lhs, BeaconScanResult rhs) {
                                        return compareByRssi(lhs, rhs);
                                    }
                                });

                                adapter.setBeacons(beaconList);

                            }
                        });

                     // Read right after the sort is posted, on the callback's thread, from the
                     // same beaconList.
                     BeaconScanResult item = beaconList.get(0);
                        // Gives, for example, "major: 100 , minor: 2  , rssi: -60", which the next
                        // line prefixes with the proximity label.
                        String infostr = "major: " + item.getMajor() + " , minor: " + item.getMinor() + "  , rssi: " + item.getRssi();
                        infostr = "근접비콘" + " : " + infostr;
                        infoView.setText(infostr);
                    }
                }
            }

            @Override
            public void onStatus(int errorCode, String message) {
            }
        });

        // Starts scanning as soon as the screen is built, with no delay.
        restartScan(0);

    }

    @Override
    public void afterResume() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void release() {

        // Skips cleanup when no scanner exists; otherwise it stops scanning and timers before
        // reset().
        if (null != scanner) {
            scanner.stopScanAndTimers();
            scanner.reset();
        }
    }

    /**
     * Empties the old map and replaces it with a new one, then clears the adapter rows and the
     * info and count texts.
     */
    private void resetList() {

        beaconMap.clear();
        beaconMap = new ConcurrentHashMap<>();

        ArrayList<BeaconScanResult> clearList = new ArrayList<>();
        adapter.setBeacons(clearList);

        infoView.setText("");
        countView.setText("");
    }

    /**
     * Looks up the beacon's row in METRO_BEACON_DATA by MAJOR and MINOR and copies seven columns
     * as strings. An empty row, or any exception (such as a null result from queryTable or
     * getFirst), sets every field to "". Every path sets all seven fields to non-null strings.
     */
    public final BeaconListAdapter.BeaconInfo fetchBeaconInfo(BeaconScanResult item) {
        Hashtable<String, String> where = new Hashtable<String, String>();
        where.put("MAJOR", String.valueOf(item.getMajor()));
        where.put("MINOR", String.valueOf(item.getMinor()));

        LinkedHashMap dataMap = new LinkedHashMap();
        BeaconListAdapter.BeaconInfo bInfo = new BeaconListAdapter.BeaconInfo();

        try {
            // Only the first returned row is used, so any other rows with the same MAJOR/MINOR
            // pair are ignored.
            dataMap = (LinkedHashMap) apiClient.queryTable("METRO_BEACON_DATA", where, null).getFirst();
            if (dataMap.size() > 0) {
                bInfo.mac = String.valueOf(dataMap.get("mac"));
                bInfo.areaCode = String.valueOf(dataMap.get("area_cd"));
                bInfo.line = String.valueOf(dataMap.get("line"));
                bInfo.trainPlatform = String.valueOf(dataMap.get("train_p"));
                bInfo.trainCar = String.valueOf(dataMap.get("train_c"));
                bInfo.major = String.valueOf(dataMap.get("major"));
                bInfo.minor = String.valueOf(dataMap.get("minor"));

            } else {
                bInfo.mac = "";
                bInfo.areaCode = "";
                bInfo.line = "";
                bInfo.trainPlatform = "";
                bInfo.trainCar = "";
                bInfo.major = "";
                bInfo.minor = "";
            }
        } catch (NullPointerException ne) {
            bInfo.mac = "";
            bInfo.areaCode = "";
            bInfo.line = "";
            bInfo.trainPlatform = "";
            bInfo.trainCar = "";
            bInfo.major = "";
            bInfo.minor = "";
        } catch (Exception e) {
            bInfo.mac = "";
            bInfo.areaCode = "";
            bInfo.line = "";
            bInfo.trainPlatform = "";
            bInfo.trainCar = "";
            bInfo.major = "";
            bInfo.minor = "";
        }


        return bInfo;
    }

    /**
     * Stops the current scan and timer before clearing the list, so the old scan is halted before
     * rows are cleared. It then records the start time, sets the UUID filter and scan period, and
     * starts the scan after delayMillis.
     */
    public final void restartScan(long delayMillis) {
        stopScan();

        resetList();
        lastScanTime = System.currentTimeMillis();
        scanner.addUuidFilter("8fef2e11d1402ed12eb14138edcabe0a");
        scanner.setScanPeriod(0);
        scanner.startScan(delayMillis);
        // The count text is hidden for the new scan.
        countView.setVisibility(View.GONE);
    }

    /**
     * Stops the scanner's scan and timers, then cancels the refresh timer.
     */
    public final void stopScan() {

        scanner.stopScanAndTimers();

        cancelRefreshTimer();
    }


    public final void cancelRefreshTimer() {
        if (null != refreshTimer) {
            refreshTimer.cancel();
            // Setting the field to null makes a second call do nothing.
            refreshTimer = null;
        }
    }

}
