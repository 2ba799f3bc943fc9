/*
 * Gathers device, locale, location and visit data once at construction and keeps visitor and
 * session ids and visit counters in the default shared preferences. It then renders that data as
 * the user-agent, cookie and encoded URL fields of a tracking payload. The constructor runs
 * collectDeviceInfo, which calls updateSession before getOrCreatePcid, so the session fields are
 * set before any build method reads them. buildRequest combines buildUrl, buildUserAgent and
 * either buildCookie or buildCookieWithUid into one string whose fields are separated by %7C. When
 * the context is null nothing is collected, and the string fields stay null.
 */
package tracking;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;


public class TrackingInfo {
	public Context context;
	public String siteId;

	public String screenSize;
	
	//device
	public String manufacturer;
	public String deviceModel;
	public String osVersion;
	public String ipAddress;
	public String country;
	public String language;
	/**
	 * Stays 0.0 unless a location permission is granted and a last known location exists.
	 */
	public Double longitude = 0.0;
	public Double latitude = 0.0;
	public String appName;
	
	//visit
	public String visitorId;	//pcid, visitor cookie
	public String sessionId;	//session id
	public Integer visitInterval = 0;	//1 on the first visit, else 0
	public Integer visitCount = 0;		//visit count
	/**
	 * Whole days since wl_starttime was last written, capped at 1095; set in updateSession.
	 */
	public Integer daysSinceStart = 0;

	//UID
	public String pcidKey = "WL_PCID";
	public String uidKey = "WL_UID";
	/**
	 * Cookie suffix made of ";name=value" pairs from the TrackingService extra cookies, or null
	 * when none were set before construction.
	 */
	public String extraCookie = null;
	
	public TrackingInfo (Context context, String siteId) {
		this.context = context;
		this.siteId = siteId; 
		collectDeviceInfo();
	}
	
	public boolean hasPermission(String permission, PackageManager packageManager, String packageName) {
		if (packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
	 * IPv6. Returns null when no such address exists or a SocketException is thrown.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
						return inetAddress.getHostAddress().toString();
				}
			}
		} catch (SocketException ex) {
			Log.e("TrackingLog", ex.getMessage() == null ? "So/E":ex.getMessage());
		}
		return null;
	}
	
	public String getPreference(SharedPreferences settings, String key) {
		return settings.getString(key, null);
	}
	
	public void collectDeviceInfo() {
		if(context == null)
			return;
		
		this.osVersion = sanitize(Build.VERSION.RELEASE);
		this.deviceModel = sanitize(android.os.Build.MODEL);
		this.manufacturer = sanitize(android.os.Build.MANUFACTURER);
		this.ipAddress = getLocalIpAddress(); 
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// updateSession must run here so that sessionId and the visit counters are set before any
		// cookie is built.
		this.updateSession(settings);
		
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		this.visitorId = getOrCreatePcid(settings);

		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		this.appName =  packageManager.getApplicationLabel(applicationInfo).toString();
		// screenSize is width then height in pixels, for example "1080x2400".
		Integer screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		Integer screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		this.screenSize = screenWidth + "x" + screenHeight;
		
		Locale locale = context.getResources().getConfiguration().locale;
		this.country = sanitize(locale.getCountry());
		this.language = sanitize(locale.getLanguage());
		
		// Check Permission 
		if( (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, packageManager, applicationInfo.packageName) 
				|| hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageManager, applicationInfo.packageName))) {
			
			// Either location permission is enough. With enabledOnly true and no accuracy or power
			// requirement, getBestProvider picks any enabled provider, and only that provider's
			// cached last fix is read.
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.NO_REQUIREMENT);
			criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
			String provider = locationManager.getBestProvider(criteria, true);
			Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
			if (location != null) {
				this.longitude = location.getLongitude();
				this.latitude = location.getLatitude();
			}
		}
		
		// Extra cookies are read only here, so pairs set on TrackingService after this object is
		// built are not included. Each pair adds ";name=value", for example {"a","1"} gives
		// ";a=1".
		if(TrackingService.getExtraCookies() != null) {
			ArrayList<String[]> extraCookies = TrackingService.getExtraCookies();
			StringBuffer cookieString = new StringBuffer();
			if(extraCookies != null) {
				for (String[] extraCookie : extraCookies) {
					cookieString.append(";").append(extraCookie[0]).append("=").append(extraCookie[1]);
				}
			}
			this.extraCookie = cookieString.toString();
		}
	}
	
	//The user-agent carries manufacturer, model, os version and screen resolution
	public String buildUserAgent() {
		// Each device field goes through Base64.encode before joining. Every space in the result,
		// including those in the fixed prefix, becomes %20.
		StringBuffer userAgent = new StringBuffer();
		userAgent.append("Mozilla/5.0 (WiseLog; ")
				.append(Base64.encode(manufacturer))
				.append("; ")
				.append(Base64.encode(deviceModel))
				.append("; ")
				.append("Android ")
				.append(Base64.encode(osVersion))
				.append("; ")
				.append(Base64.encode(screenSize))
				.append(")");
		
		return userAgent.toString().replaceAll(" ", "%20");
	}
	
	/**
	 * Joins visitor id, session id, visit count and days since start as "key=value; " pairs, then
	 * appends extraCookie as is, since its pairs already start with ';'. Every space then becomes
	 * %20.
	 */
	public String buildCookie() {
		StringBuffer cookie = new StringBuffer();
		cookie.append(pcidKey)
				.append("=")
				.append(visitorId)
				.append("; WL_SESSION=")
				.append(sessionId)
				.append("; WL_VC=")
				.append(visitCount)
				.append("; WL_VI=")
				.append(daysSinceStart);	
		if(extraCookie != null) {
			cookie.append(extraCookie);
		}
		
		return cookie.toString().replaceAll(" ", "%20");
	}
	
	/**
	 * Same layout as buildCookie, but inserts the uid under uidKey, passed through Base64.encode,
	 * right after the session id.
	 */
	public String buildCookieWithUid(String uid) {
		StringBuffer cookie = new StringBuffer();
		cookie.append(pcidKey)
				.append("=")
				.append(visitorId)
				.append("; WL_SESSION=")
				.append(sessionId)
				.append("; ")
				.append(uidKey)
				.append("=")
				.append(Base64.encode(uid))
				.append("; WL_VC=")
				.append(visitCount)
				.append("; WL_VI=")
				.append(daysSinceStart);	
		if(extraCookie != null) {
			cookie.append(extraCookie);
		}
		
		return cookie.toString().replaceAll(" ", "%20");
	}
	
  //"[d=001|%0B]ver={osversion}|sid={session id or site id}|r={url}|c={cookie}|a={user agent}", with | written as %7C
	public StringBuffer buildRequest(String actionUrl, String uid, String sessionId) {
		// sessionId here is the action's own value. It fills the sid field and falls back to
		// siteId when null or empty, while the cookie still carries this object's sessionId field.
		String payLoadId = "001";
		String encodedActionUrl = buildUrl(actionUrl);
		String userAgent = buildUserAgent();
		
		String cookie = null;
		if(uid == null) cookie = buildCookie();
		else cookie = buildCookieWithUid(uid);
		
		String operator = "%7C";
		String newLine = "%0B";
		
		StringBuffer payLoad = new StringBuffer();
		
		// When Base64.isValid accepts the three fields, the payload gets a leading d=001 field and
		// every separator becomes %7C%0B, giving "d=001%7C%0Bver=13%7C%0Bsid=...". Otherwise it
		// starts "ver=13%7Csid=...".
		if(Base64.isValid(encodedActionUrl, cookie, userAgent)) {
			// in this form every field is also followed by the new line
			operator = operator + newLine;
			payLoad.append("d="+payLoadId).append(operator).append("ver=").append(this.osVersion);   
		} else {
			payLoad.append("ver="+this.osVersion);
		}
		
		payLoad.append(operator).append("sid=");

		if(sessionId != null && !sessionId.equals("")) payLoad.append(sessionId);
		else payLoad.append(this.siteId);
		
		payLoad.append(operator).append("r=").append(encodedActionUrl)
		.append(operator).append("c=").append(cookie)
		.append(operator).append("a=").append(userAgent);
			
		return payLoad;
	}
	
	/**
	 * The id is the current epoch milliseconds followed by the absolute value of a random int,
	 * zero-padded to ten digits. For example, a random value of -42 appends "0000000042".
	 */
	public String generateId() {
		Long timestamp = Calendar.getInstance().getTimeInMillis();
		SecureRandom r = new SecureRandom();
		Integer randomInt = r.nextInt();
		if(randomInt.intValue() < 0 )
			randomInt = randomInt * -1;
		
		return String.valueOf(timestamp) + String.format("%010d", randomInt);
	}
	
	/**
	 * Appends device fields as query parameters, using '&' when the URL already has a '?' and '?'
	 * otherwise. So "shop/cart" becomes "shop/cart?wl_mo=..." and "shop?id=1" becomes
	 * "shop?id=1&wl_mo=...". The whole string is returned after Base64.encode.
	 */
	public String buildUrl(String actionUrl) {
		StringBuffer urlWithQueryString = new StringBuffer();
		urlWithQueryString.append(actionUrl);
		if(actionUrl.indexOf('?') == -1)
			urlWithQueryString.append("?");
		else
			urlWithQueryString.append("&");
		
		urlWithQueryString.append("wl_mo=").append(this.deviceModel)
		.append("&wl_ma=").append(this.manufacturer)
		.append("&wl_sn=").append("Android")
		.append("&wl_v=").append(this.osVersion)
		.append("&wl_r=").append(this.screenSize)
		.append("&wl_l=").append(this.language)
		.append("&wl_c=").append(this.country);
		
		String result = Base64.encode(urlWithQueryString.toString());
		
		return result; 
	}
	
	/**
	 * Replaces each '+' and each space with '_', so "Model X+" becomes "Model_X_". A null input
	 * throws NullPointerException.
	 */
	public final String sanitize(String str) {
		return str.replaceAll("\\+", "_")
				.replaceAll(" ", "_");
	}
	
	/**
	 * The visitor id is created only when wl_pcid is absent and is then committed, so later
	 * TrackingInfo instances reuse the same id.
	 */
	public String getOrCreatePcid(SharedPreferences settings) {
		String _pcid = getPreference(settings, "wl_pcid");
		
		if(_pcid == null) {
			_pcid = generateId();
			SharedPreferences.Editor prefsPrivateEditor = settings.edit();
			prefsPrivateEditor.putString("wl_pcid", _pcid);
			prefsPrivateEditor.commit();
		}

		return _pcid;
	}

	/**
	 * A missing wl_sessionid marks a first visit with count 1 and interval 1. Otherwise the stored
	 * count is incremented, up to a cap of 100000.
	 */
	public void updateSession(SharedPreferences settings) {
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		Calendar calendar =  Calendar.getInstance();

		String _sessionId = getPreference(settings, "wl_sessionid");

		if(_sessionId == null) {
			this.visitInterval = 1;
			prefsPrivateEditor.putInt("wl_visitinterval", this.visitInterval);
			prefsPrivateEditor.putInt("wl_visitcount", 1);

			this.visitCount = 1;
			this.daysSinceStart = 0;
		} else {
			this.visitCount = settings.getInt("wl_visitcount", 0) + 1;

			this.visitCount = Math.min(this.visitCount, 100000);
			prefsPrivateEditor.putInt("wl_visitcount", this.visitCount);
			long startTime = settings.getLong("wl_starttime", 0);
			// wl_starttime is rewritten on every call, so this counts whole days since the
			// previous session update. For example, 3.5 elapsed days gives 3. A missing start time
			// reads as 0 and hits the 1095 cap.
			this.daysSinceStart = (int) ((calendar.getTimeInMillis() - startTime) / 1000 / 60 / 60 / 24);
			this.daysSinceStart = Math.min(this.daysSinceStart, 1095);
			this.visitInterval = 0;
		}

		// A fresh session id is generated on every call and committed together with the new start
		// time and counters.
		_sessionId = generateId();
		this.sessionId = _sessionId;

		prefsPrivateEditor.putLong("wl_starttime", calendar.getTimeInMillis());
		prefsPrivateEditor.putString("wl_sessionid", _sessionId);

		prefsPrivateEditor.commit();
	}
}
