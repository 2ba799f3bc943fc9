/*
 * Shows tourist information near the user in a web view. setupView registers a tour event
 * listener, then requests the location. The first fix with state 0 builds a list URL from it,
 * loads it, and stops updates. Tour events with status 500 open the chosen item in a separate web
 * activity. release stops location updates if tracking was started.
 */
package app.route.detail;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrorex.safety_keeper.en.activity.CustomWebActivity;
import com.fenrorex.safety_keeper.en.component.BaseFragment;
import com.fenrorex.safety_keeper.en.component.CustomWebViewEn;

import app.location.AppLauncher;
import app.location.LocationTracker;
import app.route.RouteApiClient;
import app.resources.IdRes;
import app.resources.LayoutRes;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public class TourFragment extends BaseFragment {
    public final String tag6 = getClass().getSimpleName();
    /**
     * Created in setupView and read in release so that location updates can be stopped when the
     * fragment is released.
     */
    public LocationTracker locationHelper;

    public TourFragment() {
        super(LayoutRes.X);
    }

    @Override
    public void onAttachContext(Context context) {
    }

    @Override
    public void initFragment(Bundle savedInstanceState) {
    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomWebViewEn webView = view.findViewById(IdRes.G8);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setTourReceive(tourReceiveListener);
        webView.resume();

        // 사용자 위치 요청
        locationHelper = new LocationTracker(getContext());
        locationHelper.setCallback(new LocationTracker.LocationCallback() {
            @Override
            public void onLocation(int stateCode, Location location) {
                // Non-zero state codes are ignored, so tracking continues until a fix with code 0
                // arrives or release runs.
                if (stateCode == 0) {
                    String longitude = String.valueOf(location.getLongitude());
                    String latitude = String.valueOf(location.getLatitude());

                    // Longitude goes into mapX and latitude into mapY. For example, longitude 10.5
                    // and latitude 20.25 give "...list.do?mapX=10.5&mapY=20.25".
                    String tourUrl = RouteApiClient.getBaseHost() + "/mobile/web/en/tourInfo/list.do?mapX=" + longitude + "&mapY=" + latitude;
                    webView.setUrl(tourUrl);

                    // Stopping after the first usable fix means the page is loaded only once per
                    // setupView.
                    locationHelper.stopLocationUpdates();
                    webView.pause();
                }
            }
        });
        locationHelper.requestLocation();
    }

    @Override
    public void release() {
        // The null check covers release running before setupView has created the tracker.
        if(locationHelper != null) locationHelper.stopLocationUpdates();
    }

    /**
     * Initialized with the instance, so it already exists when setupView hands it to the web view.
     */
    public CustomWebViewEn.TourReceiver tourReceiveListener = new CustomWebViewEn.TourReceiver() {
        @Override
        public void onTourEvent(int status, Object object) {
            CSLog.d(tag6, "onWebReceive:TourFragment "  + status + " ,, " + object);
            // Only status 500 is handled. Its payload is parsed as JSON carrying "uri" and
            // "title". A missing key throws JSONException, which is logged, and nothing opens.
            if (status == 500) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    String uri = jsonObject.getString("uri");
                    String title = jsonObject.getString("title");

                    Intent intent = AppLauncher.getInstance().createClassIntent(getContext(), CustomWebActivity.class);
                    // The uri is appended to the base host, so it is expected to be a path on that
                    // host.
                    intent.putExtra("url", RouteApiClient.getBaseHost() + uri);
                    intent.putExtra("title", title);
                    // The request is started on the activity, so the activity's onActivityResult
                    // receives request code 111, not this fragment.
                    getActivity().startActivityForResult(intent, 111);
                } catch (JSONException je) {
                    CSLog.e(tag6, "exception error log");
                }
            }
        }
    };

}
