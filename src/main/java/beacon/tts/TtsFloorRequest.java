/*
 * Handles the floor lookup result for one beacon scan and, if it passes every gate, asks a TTS
 * server for station and announcement data. The gates are: the lookup succeeded, the floor is
 * non-empty, skipCheck is off, the platform notification check passes, and the same beacon was not
 * seen within 30 seconds. A call that passes them writes the beacon into rolling previous-scan and
 * previous-floor preference records. It then posts a two-entry JSON array of current and previous
 * beacon, and reports the reply to the callback. Those preference records are shared across calls,
 * so each call's writes decide what a later call sends as its previous beacon.
 */
package beacon.tts;

import android.content.Context;
import android.text.TextUtils;

import com.fennovik.lib.common.data.model.BeaconInfoVO;

import app.beacon.ServiceUtils;

import util.Logger2;

import app.beacon.BeaconStore;

import beacon.model.BeaconInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 비콘의 구간(층) 응답을 받아 현재/이전 비콘 정보로 서버에 TTS 정보를 요청하고,
 * 결과를 콜백으로 전달함
 */
public class TtsFloorRequest implements FloorResponseListener 
{
	/**
	 * Every notification is guarded by a null check, so a null listener silently drops both
	 * success and failure.
	 */
	public final TtsCallback   listener;
	/**
	 * When true, even a successful, non-empty floor response is reported as failure and no server
	 * request is made.
	 */
	public final boolean       skipCheck;
	
	public final Context       context;
	/**
	 * Not only read: its floor and weblog are overwritten with the response values before being
	 * stored and sent.
	 */
	public final BeaconInfo    currentBeacon;

    public TtsFloorRequest(TtsCallback listener, boolean skipCheck, Context context, BeaconInfo beacon)
    {
        this.listener = listener; 
        this.skipCheck = skipCheck;
        this.context = context;
        this.currentBeacon = beacon;
    }
    
	@Override
	public void onFloorResponse(boolean isSuccessed, String jsonFloor, String jsonWeblog)
	{
		Logger2.info("[[ TTS NET ]] onFloorResponse() : " + isSuccessed + ", floor : " + jsonFloor);
		
		// 실패하는 경우
		if(!isSuccessed)
		{
			if(null != listener)
            {
                listener.onFailure();
            }
			return;
		}
		else if(TextUtils.isEmpty(jsonFloor))
        {
            if(null != listener)
            {
                listener.onFailure();
            }
            return;
        }
		
		if(this.skipCheck)
		{
			if(null != listener)
            {
                listener.onFailure();
            }
			return;
		}
		
		boolean exitTrian = false;
		
		try 
		{
			// Any exception while reading this flag leaves it false, which makes the platform
			// check below mandatory.
			exitTrian = ServiceUtils.getBooleanOr(this.context, "com.fennovik.beacon", "yap.beacon.first.exit.train", false);
		}
		catch(Exception ignored) {}
		
		// With the flag false the platform check always applies; with it true the check applies
		// only when the store reports a positive empty count, and is skipped at zero.
		if(!exitTrian)
        {
            if(!ServiceUtils.shouldNotifyPlatform(this.context, this.currentBeacon, jsonWeblog))
            {
                if(null != listener)
                {
                    listener.onFailure();
                }
                return;
            }
        }
		else 
		{
            int hanabeeCount = BeaconStore.getEmptyHanabeeCount(context);
            if(hanabeeCount > 0)
            {
                if(!ServiceUtils.shouldNotifyPlatform(this.context, this.currentBeacon, jsonWeblog))
                {
                    if(null != listener)
                    {
                        listener.onFailure();
                    }
                    return;
                }
            }
        }
		
		// 30초 이내에 같은 비콘이 다시 들어온 경우 요청하지 않음
		BeaconInfo prevBeacon = BeaconStore.getPrev2ScanData(context);
		// Example: if the stored beacon is 100_5 scanned 20000 ms ago and the current one is also
		// 100_5, the request is dropped as failure; at 30000 ms or more it proceeds.
		if(null != prevBeacon && null != currentBeacon 
				&& prevBeacon.major == currentBeacon.major 
				&& prevBeacon.minor == currentBeacon.minor
				&& System.currentTimeMillis() - prevBeacon.scanTime < 30000) 
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Logger2.error("[[ TTS NET ]] prev beacon irregular time : " + prevBeacon.major + "_"+prevBeacon.minor + ", " + sdf.format(prevBeacon.scanTime));
			if(null != listener)
            {
                listener.onFailure();
            }
			return;
			
		}
		
		// Set before the records below are written, so the stored entries carry this response's
		// floor and weblog.
		this.currentBeacon.floor = jsonFloor;
		this.currentBeacon.weblog = jsonWeblog;
		
		// 이전 스캔 데이터 저장
		if(currentBeacon.major != 0 && currentBeacon.minor != 0) 
		{
			// 이전 이전 데이터
			BeaconInfo prevBeacon2 = null;
			// Only reached when both major and minor are nonzero. The record is
			// major,minor,floor,uuid,weblog; a value that does not split into exactly five parts
			// (for example a field containing a comma) or fails integer parsing is treated as
			// absent.
			try
			{
				String data = ServiceUtils.getStringOrNull(this.context, "com.fennovik.beacon", "yap.beacon.scan.prev.data");
				
				if(!TextUtils.isEmpty(data))
				{
					String[] dataArray = data.split(",");
					if(null != dataArray && dataArray.length == 5)
					{
						prevBeacon2 = new BeaconInfo();
						prevBeacon2.major = Integer.parseInt(dataArray[0]);
						prevBeacon2.minor = Integer.parseInt(dataArray[1]);
						prevBeacon2.floor = dataArray[2];
						prevBeacon2.uuid = dataArray[3];
						prevBeacon2.weblog = dataArray[4];
					}
				}
				
			} 
			catch(Exception e) 
			{
				Logger2.error("getPrev1ScanData() error : " + e.getMessage());
				prevBeacon2 = null;
			}
			
			Logger2.trace("savePrevScanData() prevBeacon : " + (null != prevBeacon2 ? prevBeacon2.major+"_"+prevBeacon2.minor + ", " + prevBeacon2.floor : "null") 
					+ ", currBeacon : " + currentBeacon.major + "_" + currentBeacon.minor + ", " + currentBeacon.floor);
			// Rotates only when the beacon changed: the current beacon becomes the previous record
			// and the old previous goes to the second slot. The second slot holds six fields, uuid
			// before floor, plus the current time. A repeat of the same beacon writes nothing.
			if(null == prevBeacon2 || prevBeacon2.major != currentBeacon.major || prevBeacon2.minor != currentBeacon.minor)
			{
				// 이전 데이터 저장
				try 
				{
					ServiceUtils.putPref(this.context, "com.fennovik.beacon", "yap.beacon.scan.prev.data", currentBeacon.major + "," 
							+ currentBeacon.minor  + "," + currentBeacon.floor + "," + currentBeacon.uuid + "," + currentBeacon.weblog);
				} 
				catch(Exception e) 
				{
					Logger2.error("setPrev1ScanData() error : " + e.getMessage());
				}
				
				// 이전 데이터에 이전 데이터 저장
				if(null != prevBeacon2) 
				{
					try 
					{
						ServiceUtils.putPref(this.context, "com.fennovik.beacon", "yap.beacon.scan.prev2.data", prevBeacon2.major + "," 
								+ prevBeacon2.minor  + "," + prevBeacon2.uuid + "," + prevBeacon2.floor + "," + prevBeacon2.weblog + "," + System.currentTimeMillis());
					} 
					catch(Exception e) 
					{
						Logger2.error("setPrev2ScanData() error : " + e.getMessage());
					}
				}
			}
			
			// 이전 구분 이전의 정보 저장하기
			
			BeaconInfo prev1FloorBeacon = null;
			// 이전 이전 데이터
			try
			{
				// This floor record uses the field order major,minor,uuid,floor,weblog, unlike the
				// scan record read above.
				String data = ServiceUtils.getStringOrNull(this.context, "com.fennovik.beacon", "yap.beacon.scan.prev.floor.data");
				if(!TextUtils.isEmpty(data))
				{
					String[] dataArray = data.split(",");
					if(null != dataArray && dataArray.length == 5)
					{
						prev1FloorBeacon = new BeaconInfo();
						prev1FloorBeacon.major = Integer.parseInt(dataArray[0]);
						prev1FloorBeacon.minor = Integer.parseInt(dataArray[1]);
						prev1FloorBeacon.uuid = dataArray[2];
						prev1FloorBeacon.floor = dataArray[3];
						prev1FloorBeacon.weblog = dataArray[4];
					}
				}
				
			} 
			catch(Exception e) 
			{
				Logger2.error("getPrev1FloorScanData() error : " + e.getMessage());
				prev1FloorBeacon = null;
			}
			
			String logPrevBeacon1Floor = (null != prev1FloorBeacon 
					? prev1FloorBeacon.major + "_" + prev1FloorBeacon.minor 
					: "null");
			
			Logger2.trace("savePrevScanData() prev1FloorBeacon : " + logPrevBeacon1Floor + ", currBeacon : " + currentBeacon.major + "_" + currentBeacon.minor);
			// Floor slots rotate only when there is no record, or when both the beacon and the
			// floor differ. Example: stored 100_1 on "B1" and current 100_2 on "B1" writes
			// nothing; current 100_2 on "B2" rotates. The same beacon on a new floor also writes
			// nothing.
			if(null == prev1FloorBeacon 
					|| ((prev1FloorBeacon.major != currentBeacon.major || prev1FloorBeacon.minor != currentBeacon.minor)
							&& (!prev1FloorBeacon.floor.equals(currentBeacon.floor))))
			{
				// 이전 데이터 저장
				try 
				{
					ServiceUtils.putPref(this.context, "com.fennovik.beacon", "yap.beacon.scan.prev.floor.data", currentBeacon.major + "," 
							+ currentBeacon.minor + "," + currentBeacon.uuid + "," + currentBeacon.floor + "," + currentBeacon.weblog);
				} 
				catch(Exception e) 
				{
					Logger2.error("setPrev1FloorScanData() error : " + e.getMessage());
				}
				
				// 이전 데이터에 이전 데이터 저장
				if(null != prev1FloorBeacon) 
				{
					try 
					{
						ServiceUtils.putPref(this.context, "com.fennovik.beacon", "yap.beacon.scan.prev2.floor.data", prev1FloorBeacon.major + "," 
								+ prev1FloorBeacon.minor+ "," + prev1FloorBeacon.uuid + "," + prev1FloorBeacon.floor + "," + prev1FloorBeacon.weblog);
					} 
					catch(Exception e) 
					{
						Logger2.error("setPrev2FloorScanData() error : " + e.getMessage());
					}
				}
			}
			
		}
		else {
			Logger2.trace("savePrevScanData() currBeacon is null");
		}
		
		BeaconInfo prevBeacon2 = null;
		// weblog에 GA가 포함된 경우 이전 층 스캔 데이터를 사용
		if(null != this.currentBeacon.weblog && this.currentBeacon.weblog.contains("GA")) 
		{
			Logger2.error("loadPrevFloorScanData()");
			// 이전 구분 이전의 데이터를 반환
			try
			{
				String data = ServiceUtils.getStringOrNull(this.context, "com.fennovik.beacon", "yap.beacon.scan.prev2.floor.data");
				if(!TextUtils.isEmpty(data))
				{
					String[] dataArray = data.split(",");
					if(null != dataArray && dataArray.length == 5)
					{
						prevBeacon2 = new BeaconInfo();
						prevBeacon2.major = Integer.parseInt(dataArray[0]);
						prevBeacon2.minor  = Integer.parseInt(dataArray[1]);
						prevBeacon2.uuid = dataArray[2];
						prevBeacon2.floor = dataArray[3];
						prevBeacon2.weblog = dataArray[4];
					}
				}
				
			} 
			catch(Exception e) 
			{
				Logger2.error("getPrev2FloorScanData() error : " + e.getMessage());
				prevBeacon2 = null;
			}
		}
		else 
		{
			Logger2.info("loadPrevScanData()");
			prevBeacon2 = BeaconStore.getPrev2ScanData(context);
		}
		
		BeaconInfo currBeacon = this.currentBeacon;
		// From here prevBeacon is the beacon sent as previous, no longer the one used for the
		// 30-second comparison.
		prevBeacon = prevBeacon2;
		
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		JSONObject json2 = new JSONObject();
		
		
		// User id lookup order is the first key, then the second key, then a generated value.
		String userId = ServiceUtils.getString(this.context, "com.fennovik.beacon", "yap.beacon.user.value.ddota", "");
		if(TextUtils.isEmpty(userId)) 
		{
			userId = ServiceUtils.getString(this.context, "com.fennovik.beacon", "yap.beacon.user.value", "");
			if(TextUtils.isEmpty(userId)) 
			{
				// The generated id is saved under the second key so later requests reuse the same
				// id instead of creating a new one.
				userId = String.valueOf(System.nanoTime());
				ServiceUtils.putPref(this.context, "com.fennovik.beacon", "yap.beacon.user.value", userId);
			}
		}
		
		try 
		{
			json.put("maj", currBeacon.major);
			json.put("min", currBeacon.minor);
			json.put("uuid", currBeacon.uuid);
			json.put("userId", userId);
			jsonArray.put(json);
				
			// A previous beacon whose major or minor is zero counts as absent.
			if(null != prevBeacon 
					&& prevBeacon.major != 0 && prevBeacon.minor != 0) 
			{ // 이전 데이터가 있는 경우
				json2.put("maj", prevBeacon.major);
				json2.put("min", prevBeacon.minor);
				json2.put("uuid", prevBeacon.uuid);
				json2.put("userId", userId);
				jsonArray.put(json2);
			} 
			else 
			{ // 이전 데이터가 없는 경우
				
				// 첫 진입 오류는 현재 데이터로 2번을 하도록
				json.put("maj", currBeacon.major);
				json.put("min", currBeacon.minor);
				json.put("uuid", currBeacon.uuid);
				json.put("userId", userId);
				// The same JSONObject is appended a second time, so without a previous beacon the
				// array still normally holds two identical entries.
				jsonArray.put(json);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		String requestString = jsonArray.toString();
		Logger2.debug("[[ TTS NET ]] createRequestBody() request : " + requestString);
		
		Logger2.debug("[[ TTS NET ]] createRequestBody() request floor : {" + currBeacon.major + "_" + currBeacon.minor + (TextUtils.isEmpty(currBeacon.floor) ? "" : ", " + currBeacon.floor)
				+ (TextUtils.isEmpty(currBeacon.weblog) ? "" : ", " + currBeacon.weblog)
				+ (null != prevBeacon 
							? ("}, {" + prevBeacon.major + "_" + prevBeacon.minor
												+ (TextUtils.isEmpty(prevBeacon.floor) ? "" : ", " + prevBeacon.floor)
												+ (TextUtils.isEmpty(prevBeacon.weblog) ? "" : ", " + prevBeacon.weblog) + "}") 
									: "}"));
		
		// request body가 만들어지지 않은 경우 콜백으로 실패 처리
		if(TextUtils.isEmpty(requestString))
		{
			if(null != listener)
            {
                listener.onFailure();
            }
			return;
		}
		
		HttpRequester httpRequester = new HttpRequester();
		// Only a reply carrying a non-empty station code reaches onSuccess; an empty reply, a
		// missing station code or any parse exception reports failure.
		HttpRequester.ResponseCallback callback = new HttpRequester.ResponseCallback() 
		{
			
			@Override
			public void onResponse(String responseStr) 
			{
				Logger2.info("[[ TTS NET ]] requestTtsByFloor() response : " + responseStr);
				if(TextUtils.isEmpty(responseStr)) 
				{
					if(null != TtsFloorRequest.this.listener) 
					{
						TtsFloorRequest.this.listener.onFailure();
					}
					return;
				}
				
				// TTS response 데이터의 처리
				BeaconInfoVO infoVO = new BeaconInfoVO();
				try
				{
					infoVO.importFromJson(new JSONObject(responseStr));
					if(TextUtils.isEmpty(infoVO.getStationCode())
							&& null != TtsFloorRequest.this.listener) 
					{
						TtsFloorRequest.this.listener.onFailure();
					}
					else if(null != TtsFloorRequest.this.listener) 
					{
						TtsFloorRequest.this.listener.onSuccess(infoVO.getStationCode(), infoVO.getSerialNum(), infoVO.getLocationCode(), 
								infoVO.getTts(), infoVO.getTts1(), infoVO.getTts2(),  infoVO.getUrlList());
					}
					
				} 
				catch(Exception e) 
				{
					Logger2.error("[[ TTS NET ]] requestTtsByFloor() response error : " + e.getMessage());
					if(null != TtsFloorRequest.this.listener) 
					{
						TtsFloorRequest.this.listener.onFailure();
					}
				}
				
			}
		};
		
		try 
		{
			URL url;
			
			// The stage endpoint is used while the store's test flag is set; otherwise the
			// production endpoint is used.
			if(BeaconStore.isTestUse(context)) 
			{
				url = new URL("https://stage.transit.example/beacon/tts");
			}
			else 
			{
				url = new URL("https://api.transit.example/beacon/tts.do");
			}
			
			// The server reply is delivered to the callback defined above, which alone decides
			// success or failure from here on.
			httpRequester.new RequestTask().send(this.context, url, requestString, callback);
		} 
		catch(MalformedURLException e) 
		{
			// Only a malformed URL is caught here; the request body has already been built and
			// logged.
			if(null != TtsFloorRequest.this.listener) 
			{
				TtsFloorRequest.this.listener.onFailure();
			}
		}
	}
}
