/*
 * Exposes location and beacon lookups to JavaScript through @JavascriptInterface methods and
 * reports each outcome to one ResultCallback as a numeric code plus payload. A GPS request checks
 * the location settings, shows a cancelable progress popup and starts tracking; it then delivers
 * the first fix and stops. A beacon request replaces any running BleScanner and ends on the first
 * beacon found in the local metro table or on any scanner status report. Both flows share one
 * LoadingDialog, so dismissing it stops whichever flow set its dismiss listener last.
 */
package app.transit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import app.beacon2.BeaconScanResult;
import app.beacon2.BleScanner;
import app.favorites.SubwayDao;
import app.helper.AppUtils;
import app.location2.GpsLocationManager;
import app.location2.IntentFactory;
import app.beacon2.BeaconCallback;

import utils.CSLog;

public class LocationBridge
{
	/**
	 * tag name
	 */
	public final String tag = this.getClass().getSimpleName();

	/**
	 * alert
	 */
	public MessageDialog alerts;

	/**
	 * progress
	 */
	public LoadingDialog loadingDialog;

	/**
	 * context
	 */
	public Context context;

	/**
	 * gps manager
	 */
	public GpsLocationManager locationClient;

	/**
	 * ble scanner
	 */
	public BleScanner scanSession;

	public ResultCallback callback;

	/**
	 * Set true when tracking starts and false in stopLocationInterval, so fixes that arrive after
	 * a stop are ignored.
	 */
	public boolean locationIntervalActive = false;

	/**
	 * Payloads as sent here: code 0 carries a double[] of latitude then longitude, 1 the matched
	 * BeaconScanResult, and 5 the URL string; codes 2, 3 and 4 carry null.
	 */
	public static interface ResultCallback
	{
		/**
		 * 0 location
		 * 1 beacon
		 * 2 beacon scan error
		 * 3 finish
		 * 4 null
		 * 5 moveSite
		 */
		public void onResult(int success, Object result);
	}

	public LocationBridge(Context context, ResultCallback callback)
	{
		this.context = context;
		this.alerts = new MessageDialog(context);
		this.loadingDialog = new LoadingDialog(context);
		this.callback = callback;

		this.locationClient = new GpsLocationManager(this.context);
		this.locationClient.setCallback(new GpsLocationManager.GpsCallback()
		{
			@Override
			public void onLocation(int success, Location loc)
			{
				// A null location only shows the GPS alert and reports no code to the callback.
				if (loc == null)
				{
					loadingDialog.dismiss();
					alerts.showAlert("알림", "내 위치를 확인할 수 없습니다. GPS 활성화를 확인해주세요.", 2);
				}
				else if (locationIntervalActive == true)
				{
					// Tracking stops before the fix is reported, so only the first fix after
					// startLocationInterval reaches the callback.
					stopLocationInterval();
					handleLocation(loc);
				}

			}

			@Override
			public void onError(int success, int errorCode)
			{
				loadingDialog.dismiss();
				handleLocation(null);
			}
		});

	}

	/**
	 * alert
	 */
	@JavascriptInterface
	public void appDlg(String msg)
	{
		new MessageDialog(this.context).showAlert("알림", msg, 2);
	}

	/**
	 * 화면 종료
	 */
	@JavascriptInterface
	public void finish()
	{
		this.callback.onResult(3, null);
	}

	/**
	 * 처리
	 */
	public final void handleLocation(Location location)
	{
		// A non-null location becomes code 0 with {latitude, longitude}. Null becomes code 4
		// without closing the popup, which onError closes before calling here.
		if (location != null)
		{
			this.loadingDialog.dismiss();

			double[] latlng = { location.getLatitude(), location.getLongitude() };
			this.callback.onResult(0, latlng);
		}
		else
		{
			this.callback.onResult(4, null);
		}
	}

	/**
	 * site move
	 */
	@JavascriptInterface
	public void moveSite(String url)
	{
		this.callback.onResult(5, url);
	}

	/**
	 * gps start
	 */
	@JavascriptInterface
	public void startLocationInterval(long interval)
	{
		LocationManager lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// With both providers off, a settings prompt replaces the search and tracking never
		// starts.
		if (isGpsEnabled == false && isNetEnabled == false)
		{// 위치 제공자가 모두 꺼져 있을 때
			this.alerts.showActionDialog("알림", "해당 기능을 사용하시려면, 위치(GPS)를 '사용'으로 설정하시기 바랍니다.", "gps_setting");
			this.alerts.setResultListener(new MessageDialog.ResultListener()
			{
				@Override
				public void onResult(DialogInterface dialog, int taskID, int resultType, Object result)
				{
					// The settings screen opens only for task ID 100001 from the action dialog;
					// other results are ignored.
					if (taskID == 100001)
					{
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						context.startActivity(intent);
					}
				}
			});
		}
		else if (AppUtils.getLocationMode(this.context) != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
		{ // location 설정이 '높은 정확도' 가 아닐때
			this.alerts.showActionDialog("알림", "정확도 향상을 위해 GPS 위치인식방식을 '높은 정확도' 로 체크하시기 바랍니다.", "gps_setting");
			this.alerts.setResultListener(new MessageDialog.ResultListener()
			{
				@Override
				public void onResult(DialogInterface dialog, int taskID, int resultType, Object result)
				{
					if (taskID == 100001)
					{
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						context.startActivity(intent);
					}
				}
			});
		}
		else
		{
			// The popup is cancelable, so backing out dismisses it and the listener below stops
			// tracking.
			this.loadingDialog.showProgress("현재 위치를 찾고 있습니다.", true);
			this.loadingDialog.setDismissListener(new MessageDialog.DismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dialog.dismiss();
					stopLocationInterval();
				}
			});

			// The flag is set before tracking starts so that onLocation does not drop the first
			// fix.
			this.locationIntervalActive = true;
			this.locationClient.startTracking(interval);
		}
	}

	/**
	 * Beacon start
	 */
	@JavascriptInterface
	public void startScan(final int interval)
	{
		// The Handler binds to the calling thread's Looper, so the scan setup runs later on that
		// thread.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				if (scanSession != null)
					scanSession.stopScanAndTimers();
				scanSession = new BleScanner(context, new BeaconCallback()
				{
					@Override
					public void onBeaconResult(final BeaconScanResult result)
					{

						if (result != null)
						{
							// Each result is checked on the main thread. Only a beacon whose major
							// and minor SubwayDao finds ends the scan with code 1, and unknown
							// beacons leave it running.
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									SubwayDao database = new SubwayDao(context);
									if (database.findMetroBeacon(result.getMajor(), result.getMinor()) != null && scanSession != null)
									{
										if (loadingDialog != null)
											loadingDialog.dismiss();

										stopScan();
										callback.onResult(1, result);
									}

								}
							});

						}
					}

					@Override
					public void onStatus(int scanError, String message)
					{
						// Any status report ends the scan and sends code 2.
						if (loadingDialog != null)
							loadingDialog.dismiss();

						stopScan();
						callback.onResult(2, null);
					}
				});

				// With Bluetooth off, the enable prompt opens and the method returns before
				// scanning; the new session stays assigned but is never started.
				if (scanSession.isBluetoothEnabled() == false)
				{
					loadingDialog.dismiss();
					context.startActivity(IntentFactory.getInstance().createBluetoothEnableIntent());
					return;
				}

				scanSession.loadDefaultUuids();

				scanSession.startScan(interval);

				// The popup appears after the scan starts; dismissing it, including by cancel,
				// stops the scan.
				loadingDialog.showProgress("현재 위치를 탐색중입니다.", true);
				loadingDialog.setDismissListener(new MessageDialog.DismissListener()
				{
					@Override
					public void onDismiss(android.content.DialogInterface dialog)
					{
						dialog.dismiss();
						stopScan();
					}
				});
			}
		});
	}

	/**
	 * Location 멈춤.
	 */
	@JavascriptInterface
	public void stopLocationInterval()
	{
		// Closing the popup fires whatever dismiss listener is set, so this can call back into
		// this method or into stopScan.
		this.loadingDialog.dismiss();
		this.locationIntervalActive = false;
		this.locationClient.stopUpdates();
	}

	/**
	 * Beacon scan 멈춤.
	 */
	@JavascriptInterface
	public void stopScan()
	{
		CSLog.e(this.tag, "stopScan");

		// The reference is cleared after stopping, so later beacon results fail the null check.
		if (this.scanSession != null)
			this.scanSession.stopScanAndTimers();
		this.scanSession = null;
	}
}
