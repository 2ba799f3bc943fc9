package com.fenrorex.safety_keeper.en.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.fenrorex.safety_keeper.en.activity.CustomWebActivity;
import com.fenrorex.safety_keeper.en.activity.MainActivityEn;
import com.fenrorex.safety_keeper.en.activity.SearchHistoryActivityEn;
import com.fenrorex.safety_keeper.en.component.BaseFragment;
import com.fenrorex.safety_keeper.en.component.SubwayWebViewEn;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.location.AppLauncher;
import app.map.js.MapJsBridge;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.route.RouteApiClient;
import app.train.model.DisplayConfig;
import app.train.model.IndexedName;
import app.train.model.MarkerOptions2;
import app.train.model.SearchHistoryRecord;

import compat.ColorCompat;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

/**
 * English map tab of MainActivityEn. It loads subwaymap_en.html (mapMode 0) or expressmap_en.html
 * (mapMode 1) into SubwayWebViewEn, passes the page's station taps (100) and empty taps (200) to
 * listener, and searches routes over EN API 4200. Route results go to the host through the result
 * handler: 40 with the route JSON, then 5000 to open the route panel.
 */
public class SubwayFragmentEn extends BaseFragment implements View.OnClickListener {

    public final String logTag = getClass().getSimpleName();

    public interface WebEventListener {
        void onWebEvent(int result, Object data);
    }

    public WebEventListener listener;

    public MainActivityEn activity;
    public SlidingUpPanelLayout mainPanel;

    public SubwayWebViewEn webView;
    public GestureFrameLayout gestureLayout;

    public View menuButton, searchButton, zoomInButton, zoomOutButton, locationButton, legendButton;
    public View headerLayout, footerLayout, mapLayout, legendView;

    /**
     * 0 is the full map and 1 the express map, the same values as SubwayWebViewEn's map types.
     */
    public int mapMode = 0;

    /**
     * Start, via and end of the route last drawn. name is the node, startIndex and endIndex its left
     * and top position on the map page.
     */
    public IndexedName routeStartCode, routeWayCode, routeEndCode;

    public SearchHistoryRecord historyRecord;
    public JSONObject routeJson;

    /**
     * Express line code ("01" to "13") applied once the express map has loaded.
     */
    public String expressLine;

    public DisplayConfig screenInfo;
    public int pinX, pinY;
    public int offsetX = -3, offsetY = 0;

    public SubwayFragmentEn() {
        super(LayoutRes.fragment_subway_en);
    }

    @Override
    public void onAttachContext(Context context) {
    }

    @Override
    public void initFragment(Bundle savedInstanceState) {
        screenInfo = new DisplayConfig();
    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        headerLayout = view.findViewById(IdRes.ll_map_header);
        footerLayout = view.findViewById(IdRes.ll_map_footer);
        mapLayout = view.findViewById(IdRes.fl_map);
        legendView = view.findViewById(IdRes.iv_map_legend);

        menuButton = view.findViewById(IdRes.btn_map_menu);
        menuButton.setOnClickListener(this);
        searchButton = view.findViewById(IdRes.btn_map_search);
        searchButton.setOnClickListener(this);
        zoomInButton = view.findViewById(IdRes.btn_zoom_in);
        zoomInButton.setOnClickListener(this);
        zoomOutButton = view.findViewById(IdRes.btn_zoom_out);
        zoomOutButton.setOnClickListener(this);
        locationButton = view.findViewById(IdRes.btn_map_location);
        locationButton.setOnClickListener(this);
        legendButton = view.findViewById(IdRes.btn_map_legend);
        legendButton.setOnClickListener(this);

        gestureLayout = view.findViewById(IdRes.gesture_map);

        webView = view.findViewById(IdRes.web_subway_map);
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        webView.listener = pageListener;
        webView.loadMap(getActivity(), mapMode);
        webView.attachGestureLayout(gestureLayout);
        webView.setGestureController(gestureLayout.getController());
    }

    @Override
    public void release() {
        // the page bridge keeps calling listener, so only the host link is dropped
        activity = null;
    }

    public SubwayWebViewEn.PageEventListener pageListener = new SubwayWebViewEn.PageEventListener() {
        @Override
        public void onPageStart(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageLoaded(WebView view, String url) {
            // An express line chosen before the express map finished loading is shown now.
            if (url.contains("expressmap") && expressLine != null) {
                webView.loadUrl(MapJsBridge.expressViewScript(expressLine));
                expressLine = null;
            }
        }

        /**
         * The bridge calls in on the page's thread, so the event is handled on the UI thread.
         */
        @Override
        public void onBridgeMessage(final int what, final Object obj) {
            Activity host = getActivity();
            if (host == null) {
                return;
            }
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleBridgeMessage(what, obj);
                }
            });
        }
    };

    public final void handleBridgeMessage(int what, Object obj) {
        switch (what) {
            case MapJsBridge.ACTION_OPEN:
                // The tapped station gets the red pin at its page position.
                IndexedName position = parseStation((JSONObject) obj);
                if (position != null) {
                    pinX = (int) ((position.startIndex + offsetX) * screenInfo.scale);
                    pinY = (int) ((position.endIndex + offsetY) * screenInfo.scale);
                    setMapTouchEnabled(true);
                }
                break;

            case MapJsBridge.ACTION_ROUTE_MARKER:
                // The drawn route reports its start and end nodes with their positions.
                try {
                    JSONObject json = new JSONObject(obj.toString());
                    if (!json.isNull("start")) {
                        routeStartCode = parseStation(json.getJSONObject("start"));
                    }
                    if (!json.isNull("end")) {
                        routeEndCode = parseStation(json.getJSONObject("end"));
                    }
                } catch (JSONException e) {
                    CSLog.e(logTag, "json parse error [subway en 300]");
                }
                break;

            case MapJsBridge.ACTION_DONE:
                getResultHandler().notifyResult(7000, null, null);
                break;

            case MapJsBridge.ACTION_LANDMARK:
                try {
                    JSONObject json = new JSONObject(obj.toString());

                    Intent landmarkIntent = AppLauncher.getInstance().createClassIntent(getContext(), CustomWebActivity.class);
                    landmarkIntent.putExtra("url", RouteApiClient.getBaseHost() + json.getString("uri"));
                    landmarkIntent.putExtra("title", json.getString("title"));

                    // The landmark screen answers 222 to the host's request 111.
                    getActivity().startActivityForResult(landmarkIntent, 111);
                } catch (JSONException e) {
                    CSLog.e(logTag, "JSON Parse Error (Land Mark View");
                }
                break;

            case MapJsBridge.ACTION_TITLE:
                getResultHandler().notifyResult(700, obj, null);
                break;

            case MapJsBridge.ACTION_MOVE_STATION:
                IndexedName target = parseStation((JSONObject) obj);
                if (target != null) {
                    panTo((int) ((target.startIndex + offsetX) * screenInfo.scale), (int) ((target.endIndex + offsetY) * screenInfo.scale));
                }
                break;
        }

        if (listener != null) {
            listener.onWebEvent(what, obj);
        }
    }

    /**
     * Maps "node" to name, "left" to startIndex and "top" to endIndex. Returns null when a key is
     * missing.
     */
    public final IndexedName parseStation(JSONObject payload) {
        try {
            JSONObject position = payload.getJSONObject("position");

            IndexedName indexedName = new IndexedName();
            indexedName.name = payload.getString("node");
            indexedName.startIndex = position.getInt("left");
            indexedName.endIndex = position.getInt("top");
            return indexedName;
        } catch (JSONException e) {
            CSLog.e(logTag, "json parse error [subway en parse]");
        } catch (Exception e) {
            CSLog.e(logTag, "error [subway en parse]");
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == menuButton.getId()) {
            // opens the realtime panel with the express line list
            getResultHandler().notifyResult(2000, null, null);
        } else if (id == searchButton.getId()) {
            Intent intent = AppLauncher.getInstance().createClassIntent(getContext(), SearchHistoryActivityEn.class);
            intent.putExtra("type", "main");
            getActivity().startActivityForResult(intent, 100);
        } else if (id == zoomInButton.getId()) {
            zoomMap(true);
        } else if (id == zoomOutButton.getId()) {
            zoomMap(false);
        } else if (id == locationButton.getId()) {
            activity.startInitialScan();
        } else if (id == legendButton.getId()) {
            legendView.setVisibility(legendView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Each step changes the zoom by 0.3 around the centre of the map view.
     */
    private void zoomMap(boolean zoomIn) {
        GestureController controller = gestureLayout.getController();
        State state = controller.getState().copy();

        float zoom = zoomIn ? state.getZoom() + 0.3f : state.getZoom() - 0.3f;
        state.zoomTo(zoom, gestureLayout.getWidth() / 2f, gestureLayout.getHeight() / 2f);
        controller.animateStateTo(state);
    }

    /**
     * Moves the map so that the page point (x, y), already in view pixels at zoom 1, sits in the
     * centre of the map view.
     */
    public final void panTo(int x, int y) {
        GestureController controller = gestureLayout.getController();
        State state = controller.getState().copy();

        state.translateTo(gestureLayout.getWidth() / 2f - x * state.getZoom(), gestureLayout.getHeight() / 2f - y * state.getZoom());
        controller.animateStateTo(state);
    }

    public void setCallback(MainActivityEn activity) {
        this.activity = activity;
        setResultHandler(activity);
    }

    public void setMainPanel(SlidingUpPanelLayout mainPanel) {
        this.mainPanel = mainPanel;
    }

    public void setHistoryRecord(SearchHistoryRecord historyRecord) {
        this.historyRecord = historyRecord;
    }

    /**
     * Loads the map of the mode (0 full, 1 express). Reloading the map already shown is skipped by
     * SubwayWebViewEn.
     */
    public void setMapMode(int mapMode) {
        this.mapMode = mapMode;
        webView.loadMap(getActivity(), mapMode);
    }

    /**
     * Shows (true) or removes (false) the red pin on the station last tapped. The host removes it
     * when the station panel closes.
     */
    public void setMapTouchEnabled(boolean enabled) {
        if (enabled) {
            MarkerOptions2 marker = new MarkerOptions2()
                    .setOffset(pinX, pinY)
                    .setAnchor(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                    .setPadding(0, Math.round(getResources().getDisplayMetrics().density * 2))
                    .setIcon(ColorCompat.getDrawable(getContext(), DrawableIds.ic_location_red_single))
                    .setScale(0.8f)
                    .setLabelRes(DrawableIds.ic_location_red_single);
            webView.addMarker(marker, false);
        } else {
            webView.removeMarkers(DrawableIds.ic_location_red_single);
        }
    }

    public void setMapVisibility(int visibility) {
        mapLayout.setVisibility(visibility);
    }

    /**
     * The station panel can be dragged only while no route panel is open.
     */
    public void setPanelInteractive(boolean interactive) {
        mainPanel.setTouchEnabled(interactive);
    }

    /**
     * Shows an express line ("01" to "13") on the express map, loading that map first when needed.
     */
    public void showAddressPhone(String lineCode) {
        if (mapMode == 1) {
            webView.loadUrl(MapJsBridge.expressViewScript(lineCode));
        } else {
            expressLine = lineCode;
            setMapMode(1);
        }
    }

    public void clearRouteLine() {
        webView.clearMarkers();
        webView.loadUrl(MapJsBridge.closeRouteScript());
    }

    /**
     * Requests a route (EN API 4200) from start to end, through way when not null, leaving at time
     * ("HHmm") when not null.
     */
    public void showRouteByCodes(String startCode, String wayCode, String endCode, String time) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("startStationCd", startCode);
        params.put("endStationCd", endCode);
        if (wayCode != null) {
            params.put("viaStationCd", wayCode);
        }
        if (time != null) {
            params.put("sTime", time);
        }

        routeWayCode = null;
        if (wayCode != null) {
            routeWayCode = new IndexedName();
            routeWayCode.name = wayCode;
        }

        loadingDialog.show();

        new RouteApiClient().requestApi(0, 4200, params, new RouteApiClient.ResultListener() {
            // RouteApiClient answers on the main thread.
            @Override
            public void onResult(int code, int flag, Object obj) {
                loadingDialog.hide();
                showRouteResult((JSONObject) obj);
            }

            @Override
            public void onError(int code, String msg) {
                loadingDialog.hide();
                dialog.showMessageDialog(msg);
            }
        });
    }

    /**
     * Draws the route ("01" for routeVO, "02" when only tRouteVO is there) and hands it to the host.
     */
    public void showRouteResult(JSONObject result) {
        if (result.isNull("routeVO") && result.isNull("tRouteVO")) {
            dialog.showMessageDialog("No route information.");
            return;
        }

        routeJson = result;
        String routeType = result.isNull("routeVO") ? "02" : "01";
        webView.loadUrl(MapJsBridge.routeResultScript(routeType, result.toString()));

        getResultHandler().notifyResult(40, result, null);
        getResultHandler().notifyResult(5000, null, null);
    }
}
