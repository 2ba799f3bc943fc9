/*
 * Relays broadcasts inside the app, choosing the work by the intent's action string. Beacon scan
 * results and arrival alarms are copied into new intents and sent through LocalBroadcastManager to
 * in-app listeners. The alarm-end action also sends a local broadcast, shows a toast and stops the
 * arrival notification service. The push-receive and notification-call actions do nothing.
 */
package com.fenrorex.safety_keeper.gcm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.helper.ArriveServiceUtil;

/**
 * <pre>
 * 기 능 : 푸시 수신 브로드 캐스터.
 * </pre>
 */
@SuppressLint("NewApi")
public class PushNotificationReceive extends BroadcastReceiver
{
	// Log TAG
	public final String className = this.getClass().getSimpleName();
	public Context context = null;
	public Intent lastIntent = null;

	public PushNotificationReceive()
	{
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Intent 가 없다면 처리안함.
		if(intent == null)
		{
			return;
		}

		// Both fields are overwritten on every delivery, so they hold only the most recent intent
		// and context, not a history.
		this.lastIntent = intent;

		this.context = context;

		// 푸시 메시지 수신은 별도 처리 없음
		if("com.fenrorex.safety_keeper.util.PUSH_RECEIVE".equals(this.lastIntent.getAction()))
		{
		}
		// 블루투스 스캔 브로트 캐스트 추가
		else if("com.fenrorex.safety_keeper.SCAN_RESULT".equals(this.lastIntent.getAction()))
		{
			// Each extra is copied one by one. A missing battery becomes 5, missing major, minor
			// and rssi become 0, and a missing mac or scan_result stays null.
			Intent add_intent = new Intent("local.scan.action.ddota");
			add_intent.putExtra("scan_result",this.lastIntent.getSerializableExtra("scan_result"));
			add_intent.putExtra("battery",this.lastIntent.getIntExtra("battery",5));
			add_intent.putExtra("mac",this.lastIntent.getStringExtra("mac"));
			add_intent.putExtra("minor",this.lastIntent.getIntExtra("minor",0));
			add_intent.putExtra("major",this.lastIntent.getIntExtra("major",0));
			add_intent.putExtra("rssi",this.lastIntent.getIntExtra("rssi",0));

			LocalBroadcastManager.getInstance(context).sendBroadcast(add_intent);
		}
		// 도착 알람 수신 처리
		else if("com.fenrorex.safety_keeper.ARRIVE_ALARM".equals(this.lastIntent.getAction()))
		{
			Intent add_intent = new Intent("action.location.receiver");
			add_intent.putExtra("ARRIVE_MSG_KEY", this.lastIntent.getStringExtra("ARRIVE_MSG_KEY"));
			// Arrival and alarm-end events share one local action and differ only by this flag:
			// true here, false in the end-click branch.
			add_intent.putExtra("ARRIVE_ALARM_YN", true);
			LocalBroadcastManager.getInstance(context).sendBroadcast(add_intent);
		}
		// 도착 알람 서비스 중지 이벤트 처리
		else if("ACTION_ALARM_END_CLICK".equals(this.lastIntent.getAction()))
		{
			Intent add_intent = new Intent("action.location.receiver");

			add_intent.putExtra("ARRIVE_ALARM_YN", false);
			LocalBroadcastManager.getInstance(context).sendBroadcast(add_intent);

			// The toast is shown before the arrival service is stopped, and the local broadcast is
			// sent before both.
			Toast.makeText(context, "도착 알람 서비스를 종료합니다.", Toast.LENGTH_SHORT).show();

			// 도착 서비스 완전히 종료.
			ArriveServiceUtil.stopNotificationService(context);
		}
		// noti 호출 처리
		else if("ACTION_NOTI_CALL_CLICK".equals(this.lastIntent.getAction()))
		{

		}
	}
}
