/*
 * Builds and fires Intents for opening URLs, rating the app, enabling Bluetooth, reaching an
 * activity class, and launching or installing the locker app. openWithFallback first tries a plain
 * ACTION_VIEW from createViewIntent and falls back to the in-app web screen from createWebIntent.
 * createLockerIntent uses hasInstalledPackageWithPrefix to choose between a launch intent and a
 * market page. A shared instance lives in a public static field returned by getInstance.
 */
package app.location;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenrorex.safety_keeper.en.activity.CustomWebActivity;

import java.util.List;

import utils.CSLog;

/**
 * 앱 런처
 */
public class AppLauncher {
	public final String tag = getClass().getSimpleName();
	public String ownPackage = "com.fenrorex.safety_keeper";
	public String lockerPackage = "io.mobinity.locker";

	/**
	 * Scans the installed packages, logs each name it visits, and stops at the first name that
	 * starts with pakName. Any exception during the scan is swallowed, and the result is whatever
	 * was found before it.
	 */
	public final boolean hasInstalledPackageWithPrefix(Context ctx, String pakName) {
		PackageManager pm = ctx.getPackageManager();
		List<PackageInfo> apps = pm.getInstalledPackages(0);

		boolean isFound = false;
		try {
			for (int i = 0; i < apps.size(); i++) {
				PackageInfo pi = apps.get(i);
				CSLog.i(tag, "setup app pakName : "+pi.packageName);

				if (pi.packageName.startsWith(pakName)) {
					isFound = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		
		CSLog.i(tag, "또타라커 설치 : "+isFound);
		return isFound;
	}
	
	public void openWithFallback(Context ctx, String title, String url) {
		try {
			ctx.startActivity(createViewIntent(url));
		} catch (ActivityNotFoundException e) {
			// Reached when no installed activity handles the ACTION_VIEW URL; the title travels in
			// the "title" extra.
			Intent i = createWebIntent(ctx, url);
			i.putExtra("title", title);
			
			ctx.startActivity(i);
		} catch (SecurityException e) {
			// Same web fallback when the launch is refused, but here the title is stored in the
			// "category" extra.
			Intent i = createWebIntent(ctx, url);
			i.putExtra("category", title);
			
			ctx.startActivity(i);
		}		
	}
	
	public Intent createBluetoothEnableIntent() {
		Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		return i;
	}
	public Intent createClassIntent(Context ctx, Class cls) {
		Intent i = new Intent(ctx, cls);
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of cls on the back stack instead
		// of stacking a new copy.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		return i;
	}
	
	public Intent createRateIntent(Context ctx, String market, String webMarketURL) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		String ctxPackageName = ctx.getPackageName();
		
		// Only the exact code "G" yields a market link for the calling app's package. Any other
		// value, lowercase "g" included, gets the fixed web URL, and a null market throws.
		if (market.equals("G"))
			i.setData(Uri.parse("market://details?id=" + ctxPackageName));
		else
			i.setData(Uri.parse("http://tsto.re/0000681747"));		
		return i;
	}
	
	public Intent createLockerIntent(Context ctx) {
		// Launches the locker app when a package with its prefix is installed and the locker package
		// has a launch intent, otherwise opens its store page.
		boolean isInstall = hasInstalledPackageWithPrefix(ctx,lockerPackage);
		
		Intent i = null;
		if (isInstall) {			
			i = ctx.getPackageManager().getLaunchIntentForPackage(lockerPackage);
		}
		// i can still be null after the install check, because the prefix match may hit a package
		// other than lockerPackage, or that package may have no launcher activity.
		if (i != null) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			String url = "market://details?id="+lockerPackage;
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));			
		}
		
		return i;
	}

	public static AppLauncher instance = new AppLauncher();

	public AppLauncher() {

	}

	public static AppLauncher getInstance() {
		// instance is public and assignable, so this rebuilds it if the field was set to null.
		if(instance == null) {
			instance = new AppLauncher();
		}
		return instance;
	}
	
	public Intent createViewIntent(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		
		return i;
	}
	
	public Intent createWebIntent(Context ctx, String url) {
		Intent i = new Intent(ctx, CustomWebActivity.class);
		i.putExtra("url", url);
		// NEW_TASK lets this start from a Context that is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return i;
	}
}
