/*
 * Sends tracking actions to a collector endpoint from one daemon worker thread fed by a shared
 * static queue. init must run first: it stores the endpoint, site id and context, checks the
 * INTERNET permission, builds one shared TrackingInfo and starts the worker. Before init, enqueue
 * and send discard actions. Callers on any thread add actions through offer, which caps the queue
 * at 1000. The worker waits on the queue monitor, takes one action, and issues an HTTP GET of
 * endpoint?payload with 3-second timeouts. Network failures drop the action without retry.
 */
package tracking;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TrackingService implements Runnable {
	public static Queue<TrackingAction> queue = new LinkedBlockingQueue<TrackingAction>();
	public static TrackingService instance = null;
	public static String endpoint = null;
	public static String siteId = null;
	public static String host = null;
	public static Context appContext = null;
	
	public static TrackingInfo trackingInfo;
	/**
	 * Checked by the worker loop and after each wakeup; init sets it true.
	 */
	public static boolean running = true;
	/**
	 * Name/value pairs that TrackingInfo reads only in its constructor, so they must be set before
	 * init creates it.
	 */
	public static ArrayList<String[]> extraCookies = null;
	
	public static boolean isPermissionMissing(String permission, PackageManager packageManager, String packageName) {
		if (packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}
	
	public static void checkInternetPermission(PackageManager packageManager, String packageName) {
		// Rethrows the checked TrackingException unchecked, so init and its callers receive it
		// without a throws clause.
		if(isPermissionMissing(Manifest.permission.INTERNET,packageManager, packageName)) throw sneakyThrow(new TrackingException("CANNOT ACCESS INTERNET, Check Permission INTERNET"));
	}
	
	public static ArrayList<String[]> getExtraCookies() {
		return extraCookies;
	}
	
	public static String extractHost(String _endpoint) {
		String _host = _endpoint;
		
		if(_host.startsWith("http://")) {
			_host = _host.substring(7);
		} else if(_host.startsWith("https://")) {
			_host = _host.substring(8);
		} else if(_host.startsWith("/")) {
			_host = _host.substring(1);
		}
		
		int firstSlashIdx = _host.indexOf('/');
		if(firstSlashIdx != -1) {
			_host = _host.substring(0, firstSlashIdx);
		}
				
		int firstProtIdx = _host.indexOf(':');
		if(firstProtIdx == -1) return _host;
		
		return _host.substring(0,firstProtIdx);		
	}
		
	public static void send(Context context, String actionUrl) throws UnsupportedEncodingException, TrackingException  {
		enqueue(context, actionUrl, null, null);
	}
	
	public static void enqueue(Context context, String actionUrl, String uid, String sessionId) throws TrackingException {
		
		// Before init, actions are dropped without checking the URL. After init, an invalid URL
		// throws TrackingException from the TrackingAction constructor.
		if(instance == null) return;

		TrackingAction action = new TrackingAction(context, actionUrl, uid, sessionId);
		offer(action);
	}
	
	public static void offer(TrackingAction action) {
		synchronized(queue) {
			// Once 1000 actions are pending, new ones are dropped. notifyAll wakes the worker
			// waiting in run.
			if (queue.size() < 1000) {
				queue.add(action);
				queue.notifyAll();
			}
		}
	}
	
	public synchronized static void init(Context context, String _siteId, String _endPoint) {
		// Only the first call sets state and starts the worker; later calls do nothing, even with
		// different arguments.
		if(instance == null)  {
			instance = new TrackingService();
			appContext = context;
			endpoint = _endPoint;
			host = extractHost(endpoint);
			siteId =_siteId;
			PackageManager packageManager = appContext.getPackageManager();
			ApplicationInfo applicationInfo = appContext.getApplicationInfo();
			try {
				checkInternetPermission(packageManager,applicationInfo.packageName );
			} catch (Exception e) {
				throw e;
			}
			
			if(trackingInfo == null)
				trackingInfo = new TrackingInfo(appContext, siteId);
			
			running = true;
			// A daemon thread, so the worker does not keep the process alive.
			Thread thread = new Thread(instance);
			thread.setDaemon(true);
			thread.start();
		}
	}

  @Override
  //send to collector
	public void run() {
		while (running) {

			TrackingAction action;
			synchronized (queue) {
				// Waits in a loop because wait can return with the queue still empty. Interrupts
				// are ignored, so the worker exits only when woken with running false and an empty
				// queue.
				while (queue.isEmpty()) {
					try {
						queue.wait();
						if (queue.isEmpty()) {
							if (!running) {
								return;
							} else {
								continue;
							}
						}
					} catch (InterruptedException e) {
						// keep waiting
					}
				}
			}
			
			action = (TrackingAction) queue.poll();
			if (action == null)
				continue;

			try {
        HttpParams params = new BasicHttpParams();
        int timeoutConnection = 3000;  //ms
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        int timeoutSocket = 3000;    //ms
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
        HttpClient client = new DefaultHttpClient(params);
        try {
        // The payload is built at send time from the shared TrackingInfo. A null payload or
        // endpoint skips the request, but the client is still shut down.
        String httpPayload = action.buildPayload(trackingInfo);
        if(httpPayload != null && endpoint != null)
    			client.execute(new HttpGet(endpoint+ "?" + httpPayload));
        } finally {
          // Closes the connection and releases the unread response.
          client.getConnectionManager().shutdown();
        }
			} catch (MalformedURLException e) {
			  // the action is dropped
			} catch (SocketTimeoutException e) {
			  // the action is dropped
			} catch (IOException e) {
			  // the action is dropped
			} catch (Throwable e) {
				throw e;
			}
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
