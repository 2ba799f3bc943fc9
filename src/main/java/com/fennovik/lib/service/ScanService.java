/*
 * Runs beacon scanning as a foreground service, driven by an int request extra in the start
 * intent: 101 starts scanning and 102 stops it. Starting may first query a UUID server, skipped if
 * the last query was under a day ago, and then a shared callback stores status 101, starts the
 * scanner and records the scan time. Each finished scan calls startService again, so scanning
 * repeats until a stop request arrives. Status and timestamps live in SharedPreferences through
 * ServiceUtils, and BeaconScanner.instance is created lazily with this service as its listener.
 */
package com.fennovik.lib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import app.beacon.BeaconStore;
import app.beacon.ServiceUtils;

import util.Logger2;

import beacon.tts.HttpRequester;
import beacon.tts.ResultCallback;
import beacon.tts.UuidResponseHandler;

import beacon.BeaconScanner;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 비콘 스캔 서비스
 * startService(Intent intent) 사용 필요
 */
public class ScanService extends Service implements BeaconScanner.ScanCompleteListener {
	public static final String TAG = "[[ SCAN SERVICE ]] ";
	
	//Service 요청 상태 담아둘 변수들
	public int currentStatus;
	public int requestStatus;
	
	/**
	 * Stays null until onCreate or onStartCommand sets the application context.
	 */
	public Context context = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns null, so the service is only driven through start intents.
		return null;
	}
	
	private void startService() {
		Logger2.debug(TAG + "startService()");
		
		// The status argument is ignored, so scanning starts whether the UUID query succeeded,
		// failed or was skipped.
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(boolean status) {
				
				//스캔 service 상태값 바꿔주기
				ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.service.status", 101);
				try {
					if (BeaconScanner.instance == null) {
						BeaconScanner.instance = new BeaconScanner(context, ScanService.this);
					}
					BeaconScanner.instance.startScan2();
				} catch (Exception e) {
					Logger2.debug(TAG + "startService() error : " + e.getMessage());
				}
				
				//스캔 수행 시간 바꿔주기
				ServiceUtils.putPref(context, "yap.lib.pref.service", "scan.service.last.time.millis", System.currentTimeMillis());
			}
		};
		
		//UUID 서버 확인은 마지막 확인 후 하루가 지난 경우에만 수행
		long time = System.currentTimeMillis();
		long timeCheckUUID;
		try {
			SharedPreferences preferences = ServiceUtils.getPrefs(context, "com.fennovik.beacon");
			// With no saved time, -1 makes diff exceed a day, so the server is queried; the 0L
			// fallback on error has the same effect.
			timeCheckUUID = -1L;
			if (preferences != null) {
				timeCheckUUID = preferences.getLong("yap.beacon.uuid.check.time.millis", -1L);
			}
		} catch (Exception e) {
			Logger2.error("getCheckUUIDServerTimeMillis() error");
			timeCheckUUID = 0L;
		}
		long diff = time - timeCheckUUID;
		// 86400000 ms is 24 hours; a check made 10 hours ago gives diff 36000000, so the query is
		// skipped and scanning starts directly.
		if (diff < 86400000L) {
			Logger2.debug("[[ UUID NET ]] requestUuid() rest time");
			callback.onResult(false);
			
		} else {
			
			//시간 전송 전에 미리 마킹
			try {
				// Marking before sending means a failed or slow request is not retried within the
				// next day.
				ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.uuid.check.time.millis", System.currentTimeMillis());
			} catch (Exception e) {
				Logger2.error("setCheckUUIDServerTimeMillis() error");
			}
			
			HttpRequester requester = new HttpRequester();
			boolean isTest = BeaconStore.isTestUse(context);
			try {
				URL url = new URL(isTest ? "https://stage.example/beacon/uuid" : "https://live.example/beacon/uuid.do");
				
				UuidResponseHandler requestHandler = new UuidResponseHandler(callback, context);
				HttpRequester.RequestTask requestTask = requester.new RequestTask();
				requestTask.context = context;
				requestTask.url = url;
				requestTask.handler = requestHandler;
				requestTask.method = "POST";
				// Using the thread pool executor lets this task run alongside other AsyncTasks
				// instead of waiting in the serial queue.
				requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (MalformedURLException e) {
				// A bad URL still starts the scan.
				callback.onResult(false);
			}
		}
	}
	
	private void stopService() {
		
		//이미 정지 상태이면 중복 호출 방지
		if (ServiceUtils.getInt(context, "yap.lib.pref.service", "yap.lib.service.status", -1) == 102) {
			return;
		}
		// Status 102 is written before stopping, so the second call from onDestroy after stopSelf
		// returns at the guard.
		ServiceUtils.putPref(context, "yap.lib.pref.service", "yap.lib.service.status", 102);
		
		Logger2.error(TAG + "stopScanService()");
		try {
			if (BeaconScanner.instance == null) {
				BeaconScanner.instance = new BeaconScanner(context, ScanService.this);
			}
			BeaconScanner.instance.stopScan3();
			stopSelf();
		} catch (Exception e) {
			Logger2.error(TAG + "stopScanService() error : " + e.getMessage());
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.debug(TAG + "onCreate()");
		
		if (context == null) {
			context = getApplicationContext();
		}
		
		try {
			// 6528 is used as the notification id when none is stored.
			int id = ServiceUtils.getInt(context, "yap.lib.pref.service", "yap.lib.foreground.service.noti.id", 6528);
			startForeground(id, ServiceUtils.createNotification2(context));
		} catch (Exception e) {
			Logger2.error(TAG + "onStartCommand() error : " + e.getMessage());
		}
	}
	
	/**
	 * 서비스 정지 시 데이터 초기화 해줌
	 */
	@Override
	public void onDestroy() {
		Logger2.debug(TAG + "onDestroy()");
		
		try {
			// Each reset step has its own try, so a failing step does not skip the ones after it.
			stopService();
			
			BeaconStore.resetScanData(context);
			
			try {
				ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.only.hanabee.count", 0);
				ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.exist.hanabee.count", 0);
				ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.empty.count", 0);
				ServiceUtils.putPref(context, "com.fennovik.beacon", "yap.beacon.empty.hanabee.count", 0);
			} catch (Exception e) {}
			
			try {
				BeaconStore.setTrainExit(context, false);
				BeaconStore.clearExitBeacon(context);
			} catch (Exception e) {}
			
		} catch (Exception e) {
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger2.debug(TAG + "onStartCommand()");
		
		if (context == null) {
			context = getApplicationContext();
		}
		
		//로그 사용 세팅
		Logger2.setEnabled(context, context.getSharedPreferences("yap.lib.pref.log", 0).getBoolean("yap.lib.log.enable", false));
		
		try {
			int id = ServiceUtils.getInt(context, "yap.lib.pref.service", "yap.lib.foreground.service.noti.id", 6528);
			startForeground(id, ServiceUtils.createNotification2(context));
		} catch (Exception e) {
			Logger2.error(TAG + "onStartCommand() error : " + e.getMessage());
		}
		
		currentStatus = ServiceUtils.getInt(context, "yap.lib.pref.service", "yap.lib.service.status", -1);
		
		if (intent != null) {
			requestStatus = intent.getIntExtra("yap.lib.service.REQUEST", -1);
			Logger2.debug(TAG + "onStartCommand() currentStatus : " + ServiceUtils.statusName(currentStatus) + ", requestStatus : " + ServiceUtils.statusName(requestStatus));
		} else {
			
			//인텐트가 널인 경우 현재 서비스 상태를 request 와 같게 만들어서 상태 변화 체크 방지
			requestStatus = currentStatus;
		}
		
		if (requestStatus == 101) {
			startService();
		} else if (requestStatus == 102) {
			stopService();
		}
		
		// The base result asks the system to recreate the service after it is killed, which is
		// where the null intent comes from.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 최근 앱 목록 화면에서 종료 시 호출됨
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		
		Logger2.debug(TAG + "onTaskRemoved()");
	}
	
	@Override
	public void onScanComplete(boolean success) {
		Logger2.debug(TAG + "onScanComplete()");
		// Starting again from here makes scanning continuous, with the one-day check applied on
		// every round.
		startService();
	}
}
