/*
 * Runs a foreground BLE beacon scan and turns each detected beacon into a station broadcast.
 * BleScanner calls back with each beacon; its major/minor are looked up in SubwayDao, and the
 * first matching row, with the battery level added, is sent as a SCAN_RESULT broadcast to
 * PushNotificationReceive, which relays it locally. A status code of 0 sends an empty result
 * instead. onStartCommand enters the foreground and starts scanning, and onDestroy stops scanning
 * through restartService before releasing the scanner.
 */
package com.fenrorex.safety_keeper.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenrorex.safety_keeper.gcm.PushNotificationReceive;

import app.location2.NotificationHelper;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import app.beacon2.BleScanner;
import app.beacon2.BeaconScanResult;

import app.favorites.SubwayDao;

import app.beacon2.BeaconCallback;

import app.transit.WebLogger;

/**
 * <pre>
 * 기 능 : 백그라운드에서 비콘 스캔을 위한 서비스
 * </pre>
 */
public class BeaconScanService extends Service implements BeaconCallback
{
	public final String className = this.getClass().getSimpleName();
	public BleScanner beaconScanner = null;
	/**
	 * Replaced by each lookup result. Only element 0 is read, and it is cast to
	 * LinkedHashMap<String, String>.
	 */
	public LinkedList scanResults = null;
	public SubwayDao scanRepository;

	public BeaconScanService()
	{
		this.scanResults = new LinkedList();
		this.scanRepository = new SubwayDao(this);
		this.beaconScanner = new BleScanner(this, this);
	}

	@Override
	public void onBeaconResult(BeaconScanResult beaconScanResult)
	{

		if(beaconScanResult == null)
		{
			return;
		}

		// major/minor 로 역 비콘 정보 조회
		scanResults = scanRepository.findMetroBeacon(beaconScanResult.getMajor(), beaconScanResult.getMinor());

		// A null lookup means no station matches this beacon, so nothing is logged or broadcast.
		if(scanResults == null)
		{
			return;
		}
		else
		{
			WebLogger.getInstance(this).sendAction("BeaconScanService");
		}

		// Only the first matching row is used. The battery is written into that row's map as a
		// string, so the map that is sent carries it.
		LinkedHashMap<String, String> stationMeta = (LinkedHashMap) scanResults.get(0);
		stationMeta.put("battery", String.valueOf(beaconScanResult.getBattery()));

		String areaCd = stationMeta.get("area_cd");

		// area_cd 가 ME, STAMP 인 비콘은 브로드캐스트 하지 않는다.
		if(areaCd.equals("ME") || areaCd.equals("STAMP"))
		{
		}
		else
		{
			// The explicit component targets PushNotificationReceive directly. The same extra keys
			// are the ones that receiver copies.
			Intent intent = new Intent(this, PushNotificationReceive.class);
			intent.setAction("com.fenrorex.safety_keeper.SCAN_RESULT");
			intent.putExtra("scan_result", stationMeta);
			intent.putExtra("battery", beaconScanResult.getBattery());
			intent.putExtra("mac", beaconScanResult.getMac());
			intent.putExtra("minor", beaconScanResult.getMinor());
			intent.putExtra("major", beaconScanResult.getMajor());
			intent.putExtra("rssi", beaconScanResult.getRssi());

			sendBroadcast(intent);
		}

	}


	@Override
	public void onStatus(int errorCode, String errorMessage)
	{
		// 오류 코드 0 이면 빈 스캔 결과를 전달한다.
		if(errorCode == 0)
		{
			Intent intent = new Intent(this, PushNotificationReceive.class);
			intent.setAction("com.fenrorex.safety_keeper.SCAN_RESULT");
			// An empty map with zero numbers and an empty mac stands in for a station row. The
			// receiver relays it exactly like a real result.
			intent.putExtra("scan_result", new LinkedHashMap<>());
			intent.putExtra("battery", 0);
			intent.putExtra("mac", "");
			intent.putExtra("major", 0);
			intent.putExtra("minor", 0);
			intent.putExtra("rssi", 0);


			sendBroadcast(intent);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is refused, so the service can only be started.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// 스캔 중지 후 서비스 종료 처리.
		restartService();

		// Clearing the reference makes any later startScan or stopScan skip the scanner.
		if (beaconScanner != null)
		{
			// 스캔 종료 및 리소스 해제.
			beaconScanner.stopScanAndTimers();
			beaconScanner.reset();
			beaconScanner = null;
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Notification id 8224 on the location channel keeps the service in the foreground for
		// each start command.
		startForeground(8224, NotificationHelper.createNotificationBuilder(
				this,
				NotificationHelper.findLocationChannelId,
				"열차 내 위치알람",
				"현재 위치를 조회 중입니다. ", null
		).build());

		// This does nothing if Bluetooth is off. The service then stays in the foreground without
		// scanning.
		startScan();

		// 메모리 부족으로 finish된경우 다시 실행 하지 않는다.
		return START_NOT_STICKY;
	}

	/**
	 * 스캔 시작.
	 */
	public final void startScan()
	{
		if (this.beaconScanner != null && this.beaconScanner.isBluetoothEnabled())
		{
			// The default UUIDs and the 5000 scan period are set before startScan(0) is called.
			this.beaconScanner.loadDefaultUuids();
			this.beaconScanner.setScanPeriod(5000);
			this.beaconScanner.startScan(0);
		}
	}

	/**
	 * 스캔 종료.
	 */
	public final void stopScan()
	{
		if (this.beaconScanner != null)
		{
			this.beaconScanner.stopScanAndTimers();
		}
	}

	/**
	 * 스캔을 중지하고 패키지 재시작을 요청한 뒤 서비스를 종료한다.
	 */
	public final void restartService()
	{
		// 기존 스캔 작업을 중지 시킨다.
		stopScan();

		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The package restart is requested for this app's own package name, and then the service
		// stops itself.
		manager.restartPackage(getPackageName());
		stopSelf();
	}

}
