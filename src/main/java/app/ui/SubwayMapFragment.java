/*
 * Shows a pannable, zoomable subway map in a WebView inside a GestureFrameLayout and lets the user
 * pick departure, via and arrival stations to get a route. Station taps arrive from the page as
 * bridge message 100, which stores the payload in selectionJson, computes pinX/pinY, centres the
 * map and shows the pick controls. A pick button then parses that payload, looks up the station
 * and hands it to setDepartureStation, setIntermediateStation or setArrivalStation, which fill the
 * shared routeQuery. Once both ends are set, requestRoute sends them through SubwayApi.
 * handleRouteResult either draws the route with a MapJsBridge script or alerts and calls
 * resetSearch. mapController, routeQuery, the three station/marker pairs and the pin coordinates
 * are shared by every handler, and each WebView change is posted to the UI thread.
 */
package app.ui;

import app.base.BaseFragment;
import compat.ColorCompat;
import app.download.SubwayApi;
import androidx.core.graphics.drawable.DrawableCompat;
import app.helper.AccessibilityUtil;
import app.helper.StationUtils;
import app.location.AppLauncher;
import app.map.js.MapJsBridge;
import app.model.SubwayStation;
import app.model.TransferInfo;
import app.route.RouteApiClient;
import app.schedule.ScheduleManager;
import app.train.model.DisplayConfig;
import app.train.model.IndexedName;
import app.train.model.MarkerOptions2;
import app.train.model.StationInfo;
import app.transit.AppState;
import app.transit.LoadingDialog;
import app.transit.MessageDialog;
import app.transit.RouteLabels;
import com.alexvasilkov.gestures.utils.GravityUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.fenrorex.safety_keeper.en.R;
import com.fenrorex.safety_keeper.en.activity.CustomWebActivity;
import com.fenrorex.safety_keeper.en.component.SubwayWebViewEn;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

/**
 * Every button wired in setupView uses this fragment as its click listener, and onClick dispatches
 * on the view id.
 */
public class SubwayMapFragment extends BaseFragment implements View.OnClickListener {

    public final float fullDistance = 1_000f;
    public final float zoomLimit = 1.5f;

    /** 로그 출력용 TAG */
    public final String logTag = getClass().getSimpleName();

    public SubwayMapFragment() {
        super(R.layout.subway_map_fragment);
    }

    /**
     * Receives each bridge message type and payload after onBridgeMessage has run its own case for
     * it.
     */
    public interface SubwayMapListener {
        public void onEvent(int what, Object obj);
    }

    /** WebView 이밴트 리스너 */
    public SubwayMapListener listener;

    /**
     * Holds the departure (prev), via (transfer) and arrival (next) stations. It also holds the
     * line name, station name and station code that requestRoute sends as startStationCd,
     * endStationCd and viaStationCd. onInit and resetSearch replace it with an empty instance.
     */
    public TransferInfo routeQuery;
    public ArrayList routeStops;
    /**
     * Last station payload from bridge message 100 or 800, shaped as {node, position:{left, top}}.
     * The pick buttons and the pick flags in onPageLoaded parse it again later.
     */
    public JSONObject selectionJson;

    /** 해당 지하철 역 마커를 나타내는 전역변수 */
    public IndexedName startMarker;
    /**
     * Each marker keeps node as name, position.left as startIndex and position.top as endIndex.
     * Tapping a node that matches one of them removes that marker.
     */
    public IndexedName viaMarker;
    public IndexedName endMarker;

    /**
     * Written only by the success callback of searchRoute; requestRoute stores its result in
     * AppState.statusJson alone.
     */
    public JSONObject routeJson = null;
    public GestureFrameLayout gestureLayout;
    /**
     * showLoadingDialog(true) sets this to false and the dialog's cancel listener sets it to true,
     * so handleRouteResult can drop a response that arrives after the user cancelled.
     */
    public boolean routeCancelled = false;
    public SubwayStation pendingStation = null;
    /**
     * Created once in onInit and reused for route errors and missing-route alerts; showNotice
     * makes a separate dialog instead.
     */
    public MessageDialog alertHelper;
    /**
     * Resolved from the "CA" line list. Picks look up by node name with mode 1 and searchRoute
     * looks up by code with mode 2. clearStations and clearWebView null all three.
     */
    public SubwayStation startStation;
    public SubwayStation viaStation;
    public SubwayStation endStation;
    public Hashtable stationParams;

    /**
     * Visible only when RouteLabels.fallbackCode is "CA"; see setCanadaButtonVisible.
     */
    public ImageButton metroInfoButton = null;

    /**
     * 마커 표시위치에 대한 변수
     */
    public int pinX, pinY;
    /**
     * Added to the raw page coordinates before scaling by screenInfo.scale. For example, left 100
     * with scale 2 gives (100 − 3) × 2 = 194 for pinX.
     */
    public int offsetX = -3, offsetY = 0;

    /**
     * Treated as a line code: onPageLoaded hands it to loadLineMap whenever a URL containing
     * "expressmap" finishes loading.
     */
    public String mapUrl = "";

    /**
     * "출발역 선택" 버튼 이벤트 플래그
     */
    public boolean awaitingStart = false;

    /**
     * "경유역 선택" 버튼 이벤트 플래그
     */
    public boolean awaitingVia = false;

    /**
     * "도착역 선택" 버튼 이벤트 플래그
     */
    public boolean awaitingEnd = false;

    /**
     * 열차방향 선택시 이벤트 플래그
     */
    public boolean awaitingBound = false;

    /**
     * 전체 해상도와 디바이스별 해상도를 보기위한 margin
     */
    public int panelMargin = 10;

    /**
     * 전체 해상도와 디바이스별 해상도를 보기 위한 디스플레이 설정 변수
     */
    public DisplayConfig screenInfo;

    /**
     * Wired to zoomMap(true) and zoomMap(false), which step the zoom by 0.3.
     */
    public ImageButton zoomInButton, zoomOutButton;
    /**
     * Each press moves the map translation by 200 units along one axis through panMap.
     */
    public ImageButton panUpButton, panDownButton, panLeftButton, panRightButton;

    public SubwayWebViewEn webView; // 지도 WebView
    /**
     * setupView sizes this frame to screenInfo.width × screenInfo.height.
     */
    public FrameLayout mapFrame;
    /**
     * Overlay that holds the primary pick buttons. The bridge handler moves it to the pin,
     * updateMapScale scales it, and applyMapVisibility shows it or hides and re-homes it.
     */
    public RelativeLayout mapContainer;

    // 사이드바
    public SlidingUpPanelLayout slidingPanel;

    /**
     * Primary pick buttons inside mapContainer; setAccessibilityMode toggles whether accessibility
     * services see them.
     */
    public ImageButton startPickButton;
    public ImageButton viaPickButton;
    public ImageButton endPickButton;
    public ImageButton mapNavButton;

    /**
     * Alternate buttons in markerLayer, used when TalkBack is on. onClick treats each like its
     * primary twin.
     */
    public ImageButton startPickButtonAlt;
    public ImageButton viaPickButtonAlt;
    public ImageButton endPickButtonAlt;
    public ImageButton mapNavButtonAlt;

    /**
     * The bottom_bar layout, shown by showMarkerLayer(true) in pick mode while TalkBack is
     * enabled.
     */
    public LinearLayout markerLayer;
    /**
     * Shown only when TalkBack is already enabled at setupView time; setBottomVisibility can
     * change it later.
     */
    public LinearLayout bottomPanel;

    public GestureController mapController; // 맵 컨트롤

    /**
     * Works on a copy of the state as the animation target and shifts its translation by (dx, dy).
     * For example, pan_up calls panMap(0, −200), which moves y from 50 to −150.
     */
    private void panMap(float dx, float dy) {
        GestureController controller = mapController;

        State state = mapController.getState().copy();

        float newX = state.getX() + dx;
        float newY = state.getY() + dy;

        state.translateTo(newX, newY);
        controller.animateStateTo(state);
    }

    /**
     * Steps zoom by ±0.3 from the current value around the default pivot. For example, zooming in
     * from 1.0 targets 1.3 and zooming out from 1.0 targets 0.7.
     */
    private void zoomMap(boolean zoomIn) {
        GestureController controller = mapController;

        // 현재 확대/축소 상태 가져오기
        State state = mapController.getState().copy();

        // 새로운 확대/축소 레벨 계산
        float zoomFactor = 0.3f;
        float newZoom;
        if (zoomIn) {
            newZoom = state.getZoom() + zoomFactor;
            state.zoomTo(newZoom, computeMapCenter().x, computeMapCenter().y);
            controller.animateStateTo(state);
        } else {
            newZoom = state.getZoom() - zoomFactor;
            state.zoomTo(newZoom, computeMapCenter().x, computeMapCenter().y);
            controller.animateStateTo(state);
        }
    }


    /**
     * GravityUtils.getDefaultPivot fills the point from the controller settings; zoomMap,
     * applyZoom and the page-load zoom all use it as the zoom pivot.
     */
    private Point computeMapCenter() {
        Point centerPoint = new Point();
        GravityUtils.getDefaultPivot(mapController.getSettings(), centerPoint);
        return centerPoint;
    }

    /**
     * updateMapScale uses this as pivotY, so the overlay scales around its bottom edge.
     */
    public final strictfp int getContainerHeight() {
        return mapContainer.getHeight();
    }

    /**
     * Ratio of getMinZoom() plus 0.2 to the current zoom. For example, (0.6 + 0.2) / 1.6 = 0.5.
     */
    public final strictfp float computeScale() {
        return (mapController.getSettings().getMinZoom() + 0.2f) / mapController.getState().getZoom();
    }

    /**
     * Returns null after logging if either key is missing or the payload is null, because every
     * exception is caught here.
     */
    public final IndexedName parseStation(JSONObject payload) {
        try {
            String recentNode = payload.getString("node");
            JSONObject subPosition = payload.getJSONObject("position");

            IndexedName indexedName  = new IndexedName();

            indexedName.name = recentNode;
            indexedName.startIndex = subPosition.getInt("left");
            indexedName.endIndex = subPosition.getInt("top");

            return indexedName;
        } catch (JSONException e) {
            CSLog.e(logTag, "json parse error [subway 956]");

        } catch (Exception e) {
            CSLog.e(logTag, "error [subway 959]");
        }
        return null;
    }

    public final strictfp int getTopPadding() {
        int padding = 0;
        return padding;
    }

    /**
     * The two layoutHeight terms cancel, so the result is getViewportW()/2 − rawLongitude × zoom,
     * truncated to int. For example, a viewport width of 1080, zoom 2 and raw 300 give 540 − 600 = −60.
     */
    public final strictfp int computeCenteredX(int rawLongitude) {
        int derivedLayoutHeight = (int)(mapController.getSettings().getImageW() * mapController.getState().getZoom());
        int spaceWidth = mapController.getSettings().getViewportW() / 2;
        int layoutHeight = derivedLayoutHeight / 2;
        return (int) (spaceWidth - layoutHeight + (layoutHeight - rawLongitude * mapController.getState().getZoom()));
    }

    /**
     * Same formula as computeCenteredX on the other axis, using getViewportH() and getImageH().
     * getTopPadding() currently adds 0.
     */
    public final strictfp int computeCenteredY(int rawLatitude) {
        int topPadding = getTopPadding();
        int adjustedLatitude = rawLatitude + topPadding;
        int derivedLayoutHeight = (int)(mapController.getSettings().getImageH() * mapController.getState().getZoom());
        int spaceWidth = mapController.getSettings().getViewportH() / 2;
        int layoutHeight = derivedLayoutHeight / 2;
        return (int) (spaceWidth - layoutHeight + (layoutHeight - adjustedLatitude * mapController.getState().getZoom()));
    }

    /**
     * Clears only the three station references and leaves routeQuery and the marker fields as they
     * are; handleRouteResult calls it after drawing a route.
     */
    public final void clearStations() {
        startStation = viaStation = endStation = null;
    }

    /**
     * True when any set station among prev, transfer and next lists "XA" in getCodes().
     * handleRouteResult uses it to choose which no-route alert to show.
     */
    public final boolean hasGtxRoute() {
        if (routeQuery == null) return false;

        // prev
        if (routeQuery.getPrev() != null) {
            String[] codes = routeQuery.getPrev().getCodes();
            for (int i = 0; i < codes.length; i++) if (codes[i].equals("XA")) return true;
        }
        // transfer
        if (routeQuery.getTransfer() != null) {
            String[] codes = routeQuery.getTransfer().getCodes();
            for (int i = 0; i < codes.length; i++) if (codes[i].equals("XA")) return true;
        }
        // next
        if (routeQuery.getNext() != null) {
            String[] codes = routeQuery.getNext().getCodes();
            for (int i = 0; i < codes.length; i++) if (codes[i].equals("XA")) return true;
        }
        return false;
    }

    /**
     * Builds a new MessageDialog on each call, unlike alertHelper. handleRouteResult uses it for
     * popupMsg.
     */
    public final void showNotice(String message) {
        new MessageDialog(getContext()).showAlert("알림", message, 0);
    }

    /**
     * Always runs the express-view script for the line first. Only codes "01" through "13" then
     * get a second script that moves to a fixed station id, and any other code gets just the first
     * script.
     */
    public final void loadLineMap(String lineCode) {
        webView.loadUrl(MapJsBridge.expressViewScript(lineCode));

        if (lineCode.equals("01")) {
            webView.loadUrl(MapJsBridge.moveStationScript("274"));

        } else if (lineCode.equals("02")) {
            webView.loadUrl(MapJsBridge.moveStationScript("158"));

        } else if (lineCode.equals("03")) {
            webView.loadUrl(MapJsBridge.moveStationScript("184"));

        } else if (lineCode.equals("04")) {
            webView.loadUrl(MapJsBridge.moveStationScript("161"));

        } else if (lineCode.equals("05")) {
            webView.loadUrl(MapJsBridge.moveStationScript("158"));

        } else if (lineCode.equals("06")) {
            webView.loadUrl(MapJsBridge.moveStationScript("199"));

        } else if (lineCode.equals("07")) {
            webView.loadUrl(MapJsBridge.moveStationScript("420"));

        } else if (lineCode.equals("08")) {
            webView.loadUrl(MapJsBridge.moveStationScript("110"));

        } else if (lineCode.equals("09")) {
            webView.loadUrl(MapJsBridge.moveStationScript("418"));

        } else if (lineCode.equals("10")) {
            webView.loadUrl(MapJsBridge.moveStationScript("187"));

        } else if (lineCode.equals("11")) {
            webView.loadUrl(MapJsBridge.moveStationScript("11"));

        } else if (lineCode.equals("12")) {
            webView.loadUrl(MapJsBridge.moveStationScript("378"));

        } else if (lineCode.equals("13")) {
            webView.loadUrl(MapJsBridge.moveStationScript("193"));

        }
    }

    /**
     * The new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. The work runs 50 ms later. It reads the state at that time and does nothing if
     * controller.isAnimating() returns true then.
     */
    public final void panMapDelayed(final boolean animated, final int x, final int y) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override public void run() {
                final GestureController controller = mapController;
                if (controller.isAnimating()) return;

                // The target translation comes from computeCenteredX/Y using the zoom read at run
                // time, 50 ms after the call.
                State state = controller.getState().copy();
                int computedX = computeCenteredX(x);
                int computedY = computeCenteredY(y);

                state.translateTo(computedX, computedY);

                if (animated) {
                    controller.animateStateTo(state);
                } else {
                    // The non-animated path sets the state through getState().set() and then posts
                    // controller.updateState() to the main looper.
                    controller.getState().set(state);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            controller.updateState();
                        }
                    });
                }
            }
        }, 50L);
    }

    /** 클릭시 상태에 따라 마커표시/맵이동하는 함수 */
    public void updateNetworkState(boolean isPickMode) {

        // Runs on the UI thread because bridge callbacks call it. In pick mode it shows
        // mapContainer when TalkBack is off and the marker layer when TalkBack is on. Outside pick
        // mode it hides both.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isPickMode) {
                    if (!AccessibilityUtil.isTalkBackEnabled(getContext())) {
                        applyMapVisibility(true);
                        showMarkerLayer(false);
                    } else {
                        showMarkerLayer(true);
                        applyMapVisibility(false);
                    }
                } else {
                    showMarkerLayer(false);
                    applyMapVisibility(false);
                }
            }
        });

    }

    /** 초기화 함수 */
    public void resetAll() {
        // Clears route, markers and query, then hides both pick overlays.
        resetSearch();
        updateNetworkState(false);
    }

    /** 해당 View에 부착 된 마커삭제 */
    public final void removeMarker(final int markerIcon) {
        // The WebView change is posted to the UI thread so bridge handlers can call this from
        // their own thread; markers are matched by drawable id.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                webView.removeMarkers(markerIcon);
            }
        });
    }

    /** 해당 View에 부착 된 이전 마커들을 삭제 */
    public final void clearWebView() {
        // Removes every marker and runs the close-route script; routeQuery is left for resetSearch
        // to replace.
        webView.clearMarkers();
        startStation = viaStation = endStation = null;

        webView.loadUrl(MapJsBridge.closeRouteScript());
    }

    /**
     * Restores min zoom to 0.6 because bridge message 300 lowers it to 0.3 to fit a route.
     * updateState then re-applies the settings to the current state. Event 140 tells the key
     * listener that the search was reset.
     */
    public void resetSearch() {
        clearWebView();

        routeQuery = new TransferInfo();
        AppState.statusJson = null;

        mapController.getSettings().setMinZoom(0.6f);
        mapController.updateState();

        getKeyListener().onEvent(140, null, null);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setBottomVisibility(int visible) {
        bottomPanel.setVisibility(visible);
    }

    /** 맵의 도착역 설정 함수 */
    public void setArrivalStation() {
        // 쿼리정보 초기화
        if(routeQuery == null) {
            // Lazily creates the query so the checks below can read its slots.
            routeQuery = new TransferInfo();
        }

        // Compares display names, so endStation must already be resolved. An arrival equal to the
        // departure, the via station or the current arrival is rejected with a toast and changes
        // nothing.
        if(routeQuery.getPrev() != null && routeQuery.getPrev().getDisplayName().equals(endStation.getDisplayName())) {
            Toast.makeText(getContext(), "출발역과 도착역이 서로 같아 길찾기 안내를 할 수 없습니다", Toast.LENGTH_SHORT).show();
            return;
        }

        if(routeQuery.getTransfer() != null && routeQuery.getTransfer().getDisplayName().equals(endStation.getDisplayName())) {
            Toast.makeText(getContext(), "이미 도착역으로 지정되었습니다. 다른역을 지정해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(routeQuery.getNext() != null && routeQuery.getNext().getDisplayName().equals(endStation.getDisplayName())) {
            Toast.makeText(getContext(), "이미 도착역으로 지정되었습니다. 다른역을 지정해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The padded code at the station's own index becomes the station name, which requestRoute
        // sends as endStationCd.
        routeQuery.setNext(endStation);
        routeQuery.setStationName(endStation.getPaddedCodes()[endStation.getIndex()]);
        Toast.makeText(getContext(), "도착역 : "+endStation.getDisplayName(), Toast.LENGTH_SHORT).show();

        // A route is requested only once both ends are set; the via station is optional.
        if(routeQuery.getPrev() != null && routeQuery.getNext() != null) {
            requestRoute(routeQuery);
        }
    }

    /**
     * Only mapContainer and the four primary buttons change; the alternate buttons and the WebView
     * keep their settings.
     */
    public void setAccessibilityMode(boolean enabled) {
        CSLog.i(logTag, "[접근성] 접근 가능 (역팝업) : " + enabled);

        if (enabled) {
            mapContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            startPickButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            viaPickButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            endPickButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mapNavButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            mapContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            startPickButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            viaPickButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            endPickButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mapNavButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /** 맵의 확대/축소 스케일 업데이트 */
    public final void updateMapScale() {
        // Posted to the UI thread and scaled inversely to zoom around the bottom-centre of the
        // container. For example, min zoom 0.6 at zoom 0.8 gives (0.6 + 0.2) / 0.8 = 1.0.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                float scaleValue = computeScale();
                mapContainer.setScaleX(scaleValue);
                mapContainer.setScaleY(scaleValue);

                mapContainer.setPivotX(computeHalfWidth());
                mapContainer.setPivotY(getContainerHeight());
            }
        });
    }

    /** 사이드바 설정 함수 */
    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        // Must be set before any pick button is pressed, since onClick collapses this panel
        // without a null check.
        this.slidingPanel = slidingPanel;
    }

    /** 맵의 출발역 설정 함수 */
    public void setDepartureStation() {

        // 쿼리정보 초기화
        if(routeQuery == null)
            routeQuery = new TransferInfo();

        // A departure equal to the arrival, the via station or the current departure is rejected
        // with a toast and leaves routeQuery unchanged.
        if(routeQuery.getNext() != null && routeQuery.getNext().getDisplayName().equals(startStation.getDisplayName())){
            Toast.makeText(getContext(), "출발역과 도착역이 서로 같아 길찾기 안내를 할 수 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(routeQuery.getTransfer() != null && routeQuery.getTransfer().getDisplayName().equals(startStation.getDisplayName())){
            Toast.makeText(getActivity(), "이미 출발역으로 지정되었습니다. 다른역을 지정해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(routeQuery.getPrev() != null && routeQuery.getPrev().getDisplayName().equals(startStation.getDisplayName())){
            Toast.makeText(getActivity(), "이미 출발역으로 지정되었습니다. 다른역을 지정해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The padded code at the station's own index becomes the line name, sent as
        // startStationCd.
        routeQuery.setPrev(startStation);
        routeQuery.setLineName(startStation.getPaddedCodes()[startStation.getIndex()]);
        Toast.makeText(getContext(), "출발역 : "+startStation.getDisplayName(), Toast.LENGTH_SHORT).show();

        if(routeQuery.getPrev() != null && routeQuery.getNext() != null)
            requestRoute(routeQuery);
    }

    /**
     * Never requests a route itself. The via station is only sent when a later departure or
     * arrival pick completes the pair and calls requestRoute.
     */
    public void setIntermediateStation() {
        if(routeQuery == null) {
            routeQuery = new TransferInfo();
        }

        // Rejects a via equal to the departure, the arrival or the current via, each with its own
        // toast.
        if(routeQuery.getPrev() != null && routeQuery.getPrev().getDisplayName().equals(viaStation.getDisplayName())){
            Toast.makeText(getContext(), "이미 출발역으로 지정되었습니다. 다른역을 지정해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(routeQuery.getNext() != null && routeQuery.getNext().getDisplayName().equals(viaStation.getDisplayName())) {
            Toast.makeText(getContext(), "이미 도착역으로 지정되었습니다. 다른역을 지정해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(routeQuery.getTransfer() != null && routeQuery.getTransfer().getDisplayName().equals(viaStation.getDisplayName())) {
            Toast.makeText(getContext(), "다른역을 지정해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        routeQuery.setTransfer(viaStation);
        // Stored as the station code, which requestRoute adds as viaStationCd when non-null.
        routeQuery.setStationCode(viaStation.getPaddedCodes()[viaStation.getIndex()]);

        Toast.makeText(getContext(), "경유역 지정 : "+viaStation.getDisplayName(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Hiding uses INVISIBLE, which keeps the layout space, and moves the container back to (0, 0),
     * undoing the pin offset set by bridge message 100.
     */
    public final void applyMapVisibility(boolean visible) {
        if (visible) {
            mapContainer.setVisibility(View.VISIBLE);
        } else {
            mapContainer.setVisibility(View.INVISIBLE);
            mapContainer.setX(0f);
            mapContainer.setY(0f);
        }
    }

    /**
     * When shown, a single-pin marker goes to the last pin position and accessibility focus moves
     * to the alternate start button. When hidden, markers with that icon are removed.
     */
    public final void showMarkerLayer(boolean visible) {
        if (visible) {
            MarkerOptions2 marker = buildMarkerView(pinX, pinY, R.drawable.ic_location_red_single, null);
            webView.addMarker(marker, false);

            markerLayer.setVisibility(View.VISIBLE);
            AccessibilityUtil.accessibilityFocus(startPickButtonAlt);
        } else {
            markerLayer.setVisibility(View.GONE);
            webView.removeMarkers(R.drawable.ic_location_red_single);
        }
    }

    /**
     * Does nothing if AppState.loadingDialog was never created; searchRoute and requestRoute
     * create a new one right before calling this. Cancelling the dialog marks the search cancelled
     * and resets it.
     */
    public final void showLoadingDialog(boolean visible) {
        LoadingDialog dialog = AppState.loadingDialog;
        if (dialog == null) return;
        if (visible) {
            routeCancelled = false;
            dialog.showProgress("이동 경로탐색중 입니다.", true);
            AppState.loadingDialog.setCancelListener(new MessageDialog.CancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    routeCancelled = true;
                    resetSearch();
                }
            });
        } else {
            dialog.dismiss();
        }
    }

    /**
     * With true, the button is shown only while fallbackCode is "CA" and otherwise keeps its
     * current visibility. With false, it is always hidden.
     */
    public void setCanadaButtonVisible(boolean visible) {
        if (visible) {
            if (RouteLabels.fallbackCode.equals("CA"))
                metroInfoButton.setVisibility(View.VISIBLE);
        } else {
            metroInfoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up both stations by id with mode 0 in the "CA" list and fills the query directly,
     * without the duplicate checks of the pick setters.
     */
    public void searchStations(String startId, String arrivalId) {
        if(routeQuery == null)
            routeQuery = new TransferInfo();

        SubwayStation startStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 0, startId);
        SubwayStation endStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 0, arrivalId);

        routeQuery.setPrev(startStation);
        routeQuery.setNext(endStation);

        routeQuery.setLineName(startStation.getPaddedCodes()[startStation.getIndex()]);
        routeQuery.setStationName(endStation.getPaddedCodes()[endStation.getIndex()]);

        if(routeQuery.getPrev() != null && routeQuery.getNext() != null) {
            requestRoute(routeQuery);
        }
    }

    public void searchWithStops(String startId, String arrivalId) {
        ArrayList routeStops = new ArrayList<>();
        filterStationsByCode(routeStops);

        searchStations(startId, arrivalId);
    }

    /**
     * Each listed locale searches its own region's line list with mode 0. The script gets the
     * station description and a direction code derived from how many codes the station has.
     */
    public void loadStationMap(String stationCode, String locale) {
        SubwayStation target = null;

        if (locale.equals("CA")) {
            target = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 0, stationCode);
        } else if (locale.equals("BS")) {
            target = StationUtils.findStation(StationUtils.getLinesForRegion("BS"), 0, stationCode);
        } else if (locale.equals("DG")) {
            target = StationUtils.findStation(StationUtils.getLinesForRegion("DG"), 0, stationCode);
        } else if (locale.equals("DJ")) {
            target = StationUtils.findStation(StationUtils.getLinesForRegion("DJ"), 0, stationCode);
        } else if (locale.equals("GJ")) {
            target = StationUtils.findStation(StationUtils.getLinesForRegion("GJ"), 0, stationCode);
        }

        String script = MapJsBridge.searchStationScript(target.getDescription(), StationInfo.toDirectionCode(target.getCodes().length));

        webView.loadUrl(script);
    }

    /**
     * setupView calls this once, after metroInfoButton has been found.
     */
    public final void updateCanadaButton() {
        if (RouteLabels.fallbackCode.equals("CA"))
            setCanadaButtonVisible(true);
        else
            setCanadaButtonVisible(false);
    }

    /**
     * Animates to an absolute zoom around the default pivot; the route bounds fit in bridge
     * message 300 uses it.
     */
    public final void applyZoom(float zoom) {
        State state = mapController.getState().copy();
        state.zoomTo(zoom, computeMapCenter().x, computeMapCenter().y);
        mapController.animateStateTo(state);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // setupView reads screenInfo.width, height and scale, and the bridge handlers use
        // routeQuery and alertHelper, so these must exist before either runs.
        screenInfo = new DisplayConfig();
        routeQuery = new TransferInfo();
        alertHelper = new MessageDialog(getContext());
        stationParams = new Hashtable();
        routeStops = new ArrayList<>();
    }

    @Override
    public void setupView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Found first because the WebView attaches to this layout and its controller below.
        gestureLayout = rootView.findViewById(R.id.gestureLayout);

        bottomPanel = rootView.findViewById(R.id.bottom_panel);

        // Decided once at setup: the bottom panel is visible only if TalkBack is already on.
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            bottomPanel.setVisibility(View.VISIBLE);
        } else {
            bottomPanel.setVisibility(View.GONE);
        }

        // 지도 이동 및 확대/축소 버튼 초기화
        zoomInButton = rootView.findViewById(R.id.button_zoom_in);
        zoomInButton.setOnClickListener(this);

        zoomOutButton = rootView.findViewById(R.id.button_zoom_out);
        zoomOutButton.setOnClickListener(this);

        panUpButton = rootView.findViewById(R.id.pan_up);
        panUpButton.setOnClickListener(this);

        panDownButton = rootView.findViewById(R.id.pan_down);
        panDownButton.setOnClickListener(this);

        panLeftButton = rootView.findViewById(R.id.pan_left);
        panLeftButton.setOnClickListener(this);

        panRightButton = rootView.findViewById(R.id.pan_right);
        panRightButton.setOnClickListener(this);

        metroInfoButton = rootView.findViewById(R.id.main_action_metro_en_canada);
        metroInfoButton.setOnClickListener(this);

        // Needs metroInfoButton, assigned just above.
        updateCanadaButton();

        // 맵 WebView Container에 대한 초기화
        mapFrame = rootView.findViewById(R.id.map_frame);
        mapContainer = rootView.findViewById(R.id.map_image_container);

        startPickButton = rootView.findViewById(R.id.mark_start);
        startPickButton.setOnClickListener(this);

        viaPickButton = rootView.findViewById(R.id.mark_via);
        viaPickButton.setOnClickListener(this);

        endPickButton = rootView.findViewById(R.id.mark_end);
        endPickButton.setOnClickListener(this);

        mapNavButton = rootView.findViewById(R.id.location_map_picker_button);
        mapNavButton.setOnClickListener(this);

        // marker Layer에 대한 초기화
        markerLayer = rootView.findViewById(R.id.bottom_bar);

        startPickButtonAlt = rootView.findViewById(R.id.mark_start_alt);
        startPickButtonAlt.setOnClickListener(this);

        viaPickButtonAlt = rootView.findViewById(R.id.mark_via_alt);
        viaPickButtonAlt.setOnClickListener(this);

        endPickButtonAlt = rootView.findViewById(R.id.mark_end_acc);
        endPickButtonAlt.setOnClickListener(this);

        mapNavButtonAlt = rootView.findViewById(R.id.location_map_picker_exit_button);
        mapNavButtonAlt.setOnClickListener(this);

        webView = rootView.findViewById(R.id.map_web_view);
        // Hidden from accessibility; TalkBack users work through markerLayer and the alternate
        // buttons instead.
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The WebView is given panelMargin plus the same gesture layout and controller that
        // mapController uses, so map gestures and page content stay in step.
        webView.loadMap(getActivity(), panelMargin);
        webView.attachGestureLayout(gestureLayout);
        webView.setGestureController(gestureLayout.getController());
        webView.listener = new SubwayWebViewEn.PageEventListener() {
            @Override
            public void onPageStart(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageLoaded(WebView view, String url) {

                /** 지하철 역 위치 패치를 통한 마커 값 전달 */
                if (url.contains("expressmap")) { /** 지도 위치 이동 */
                    // Express pages get the line view and the start station of mapUrl, and skip
                    // the pick and zoom steps below.
                    loadLineMap(mapUrl);

                } else {
                    // (출발역)
                    if (awaitingStart) {
                        // Each pending pick is completed once per load. The flag is cleared first
                        // so a later load does not repeat it. Then a marker goes to the last pin,
                        // the station is resolved by node name from selectionJson, and the
                        // matching setter validates it.
                        awaitingStart = false;
                        addMarkerOnUi(pinX, pinY, R.drawable.location_departure_red, null, false);

                        // 출발역 위치 저장
                        startMarker = parseStation(selectionJson);
                        startStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 1, startMarker.name);
                        setDepartureStation();
                    }

                    // (경유역)
                    if (awaitingVia) {
                        awaitingVia = false;
                        addMarkerOnUi(pinX, pinY, R.drawable.ic_location_red_double, null, false);

                        // 경유역 위치 저장
                        viaMarker = parseStation(selectionJson);
                        viaStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 1, viaMarker.name);
                        setIntermediateStation();
                    }

                    // (도착역)
                    if (awaitingEnd) {
                        awaitingEnd = false;
                        addMarkerOnUi(pinX, pinY, R.drawable.location_arrival_red, null, false);

                        endMarker = parseStation(selectionJson);
                        endStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 1, endMarker.name);
                        setArrivalStation();

                    }

                    if (awaitingBound) {
                        awaitingBound = false;
                    }

                    // 서울지하철 지도 확대
                    if(url.contains("subwaymap_ko.html") ||
                            url.contains("subwaymap_en.html") ||
                            url.contains("expressmap_en.html") ||
                            url.contains("tourmap_en.html") ||
                            url.contains("expressmap.html") ||
                            url.contains("tourmap.html") )  {
                        // Applies a fixed 0.8 zoom around the default pivot on the listed map
                        // pages.
                        State state = mapController.getState().copy();
                        state.zoomTo(0.8f, computeMapCenter().x, computeMapCenter().y);
                        mapController.animateStateTo(state);
                    }

                    // Event 570 passes the view and URL of every non-express load to the key
                    // listener.
                    getKeyListener().onEvent(570, view, url);
                }
            }

            @Override
            public void onBridgeMessage(int type, Object data) {
                switch (type) {
                    case 100: /** 역 마커 선택 */
                        try {
                            // Kept so a later pick button or pick flag can parse the same
                            // selection.
                            selectionJson = (JSONObject) data;

                            IndexedName position = parseStation(selectionJson);

                            // Tapping a station that already holds a start, via or end marker
                            // removes that marker and clears its station. The return also skips
                            // the listener forward after the switch.
                            if (startMarker != null && position.name.equals(startMarker.name)) {
                                removeMarker(R.drawable.location_departure_red);
                                startMarker = null;
                                startStation = null;

                                return;
                            }

                            if (viaMarker != null && position.name.equals(viaMarker.name)) {
                                removeMarker(R.drawable.ic_location_red_double);
                                viaMarker = null;
                                viaStation = null;

                                return;
                            }

                            if (endMarker != null && position.name.equals(endMarker.name)) {
                                removeMarker(R.drawable.location_arrival_red);
                                endMarker = null;
                                endStation = null;

                                return;
                            }

                            // Example: left 200, top 100 and scale 1.5 give pinX = (200 − 3) × 1.5
                            // = 295 after truncation and pinY = 100 × 1.5 = 150.
                            pinX = (int) ((position.startIndex + offsetX) * screenInfo.scale);
                            pinY = (int) ((position.endIndex + offsetY) * screenInfo.scale);

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // Centres the overlay horizontally on the pin, using
                                    // computeLeftOffset and computeTopOffset.
                                    mapContainer.setX(computeLeftOffset());
                                    mapContainer.setY(computeTopOffset());
                                }
                            });

                            // On Android 10 (Q) and above the pan goes through animateStateTo
                            // (animated). Below that, the state is applied through getState().set() with
                            // animated false.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                panMapDelayed(true, pinX, pinY);
                            } else  {
                                panMapDelayed(false, pinX, pinY);
                            }

                            // Rescales the overlay for the current zoom and enters pick mode.
                            updateMapScale();
                            updateNetworkState(true);

                        } catch (NullPointerException e) {
                            // Exceptions are only logged, so the message still reaches listener
                            // after the switch.
                            CSLog.e(logTag, "data null error [subway 283]");

                        } catch (Exception e) {
                            CSLog.e(logTag, "null error [subway 286])");
                            e.printStackTrace();
                        }
                        break;

                    case 300: /** 지하철 역목록 선택시 출입문 마커 표출 */
                        try {
                            // Parsing data.toString() accepts either a JSON string or a JSONObject
                            // payload.
                            JSONObject json = new JSONObject(data.toString());

                            if (!json.isNull("start")) {
                                JSONObject startPoint = json.getJSONObject("start");
                                startMarker = parseStation(startPoint);

                                JSONObject startPosition = startPoint.getJSONObject("position");

                                // The names are swapped: endX holds top + offsetY and endY holds
                                // left + offsetX. The marker x is therefore still taken from left
                                // and y from top. For example, left 100, top 50 and scale 2 give
                                // (194, 100).
                                int endX = Math.round(startPosition.getInt("top")) + offsetY;
                                int endY = Math.round(startPosition.getInt("left")) + offsetX;

                                int myEndX = (int) (endY * screenInfo.scale);
                                int myEndY = (int) (endX * screenInfo.scale);

                                // The old departure marker is removed first so only one stays on
                                // the map.
                                removeMarker(R.drawable.location_departure_red);
                                addMarkerOnUi(myEndX, myEndY, R.drawable.location_departure_red, null, false);
                            }

                            if (!json.isNull("end")) {
                                JSONObject endPoint = json.getJSONObject("end");
                                endMarker = parseStation(endPoint);

                                JSONObject endPosition = endPoint.getJSONObject("position");

                                int endX = Math.round(endPosition.getInt("top")) + offsetY;
                                int endY = Math.round(endPosition.getInt("left")) + offsetX;

                                int myEndX = (int) (endY * screenInfo.scale);
                                int myEndY = (int) (endX * screenInfo.scale);

                                removeMarker(R.drawable.location_arrival_red);
                                addMarkerOnUi(myEndX, myEndY,  R.drawable.location_arrival_red, null, false);
                            }

                            if (!json.isNull("bound")) {
                                // 경로 영역 중심으로 줌/패닝
                                mapController.getSettings().setMinZoom(0.3f);

                                JSONObject boundPoint = json.getJSONObject("bound");

                                int top = boundPoint.getInt("top");
                                int left = boundPoint.getInt("left");
                                int bottom = boundPoint.getInt("bottom");
                                int right = boundPoint.getInt("right");

                                float scaleToFitWidth;
                                float scaleToFitHeight;
                                int x;
                                int y;

                                Rect rect = new Rect(left, top, right, bottom);

                                float viewportWidth = mapController.getSettings().getViewportW();
                                float viewportHeight = mapController.getSettings().getViewportH();

                                float boundWidth = rect.width();
                                float boundHeight = rect.height();

                                // Width is fitted to 2.2 times the bound and height to 4 times it.
                                // For example, a 1080×1920 viewport and a 400×300 bound give
                                // 1080/880 ≈ 1.23 and 1920/1200 = 1.6.
                                scaleToFitWidth = viewportWidth / (boundWidth * 2.2f);
                                scaleToFitHeight = viewportHeight / (boundHeight * 4.0f);

                                // Use the smaller scale factor to maintain aspect ratio
                                final float Tscale = scaleToFitWidth;
                                final float scale = scaleToFitHeight;

                                Handler handler = new Handler();

                                // The fit zoom runs at 200 ms, after the pan below fires at 50 ms,
                                // so the centring is computed with the zoom in effect before the
                                // fit.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        float scaleFactor;

                                        if (scale < Tscale) {
                                            scaleFactor = scale;
                                        } else {
                                            scaleFactor = Tscale;
                                        }

                                        applyZoom(scaleFactor);
                                    }
                                }, 200); // 200 milliseconds

                                // The bound centre is scaled without offsetX/offsetY, unlike
                                // station pins.
                                x = (int) (rect.centerX() * screenInfo.scale);
                                y = (int) (rect.centerY() * screenInfo.scale);

                                panMapDelayed(false, x, y);

                            }

                            if (!json.isNull("transfer")) {
                                // Each transfer door becomes an info marker titled with its door
                                // text at unshifted, scaled coordinates. Only these markers pass
                                // true as addMarker's second argument.
                                JSONArray t_doors = json.getJSONArray("transfer");

                                for (int i = 0; i < t_doors.length(); i++) {

                                    JSONObject t_door = t_doors.getJSONObject(i);

                                    String door = t_door.getString("door");
                                    JSONObject position = t_door.getJSONObject("position");

                                    int endX = position.getInt("left");
                                    int endY = position.getInt("top");

                                    int myEndX = (int) (endX * screenInfo.scale);
                                    int myEndY = (int) (endY * screenInfo.scale);

                                    addMarkerOnUi(myEndX, myEndY, R.drawable.ic_information, door, true);
                                }
                            }

                        } catch (JSONException e) {
                            CSLog.e(logTag, "json parse error [subway 385]");

                        } catch (Exception e) {
                            CSLog.e(logTag, "data null error [subway 388]");
                            e.printStackTrace();
                        }

                        break;

                    case 500: /** 랜드마크 웹페이지 표출 */
                        try {
                            JSONObject json = new JSONObject(data.toString());

                            String tabUri = json.getString("uri");
                            String title = json.getString("title");

                            // The page URL is the route API base host plus the given uri. Because
                            // the activity starts it, request code 111 reports to the activity
                            // rather than to this fragment.
                            Intent landmarkIntent = AppLauncher.getInstance().createClassIntent(getContext(), CustomWebActivity.class);
                            landmarkIntent.putExtra("url", RouteApiClient.getBaseHost() + tabUri);
                            landmarkIntent.putExtra("title", title);

                            getActivity().startActivityForResult(landmarkIntent, 111);

                        } catch (JSONException e) {
                            CSLog.e(logTag, "JSON Parse Error (Land Mark View");
                        }
                        break;

                    case 600: { /** 출발/도착역 코드로 경로 탐색 */
                        Hashtable codes = (Hashtable) data;

                        // String.valueOf turns a missing key into the string "null" instead of a
                        // null reference.
                        String startCode = String.valueOf(codes.get("startCode"));
                        String endCode = String.valueOf(codes.get("endCode"));

                        // Searches with no via station and no start time.
                        searchRoute(startCode, null, endCode, null);
                        break;
                    }

                    case 700: {
                        JSONObject json = (JSONObject) data;
                        // Event 700 forwards the JSON to the key listener as it is.
                        getKeyListener().onEvent(700, json, null);
                        break;
                    }

                    case 800: { /** 선택한 역으로 지도 이동 */
                        // Unlike message 100, this only pans, without animation: no marker,
                        // overlay move or pick mode.
                        selectionJson = (JSONObject) data;

                        IndexedName position = parseStation(selectionJson);

                        int x = (int) ((position.startIndex + offsetX) * screenInfo.scale);
                        int y = (int) ((position.endIndex + offsetY) * screenInfo.scale);

                        panMapDelayed(false, x, y);
                        break;
                    }

                }

                // Runs after every case that completes normally, including failures that cases
                // 100, 300 and 500 catch and log.
                if(listener != null)
                    listener.onEvent(type, data);
            }
        };

        // The same controller was given to the WebView above; the listener callbacks use it only
        // when later events arrive.
        mapController = gestureLayout.getController();

        // Min zoom 0.6 here matches the value resetSearch restores, and 200 ms matches the fit
        // delay in message 300.
        mapController.getSettings()
                .setOverzoomFactor(1.5f)
                .setMaxZoom(1.8f)
                .setMinZoom(0.6f)
                .setFillViewport(true)
                .setAnimationsDuration(200L);

        // 화면 확대/축소
        mapController.addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
                // Rescales only while the container is visible and the zoom lies strictly between
                // getMinZoom() and getMaxZoom(). At either bound the last scale stays as it was.
                if (mapContainer.getVisibility() == View.VISIBLE &&
                        state.getZoom() < mapController.getSettings().getMaxZoom() &&
                        state.getZoom() > mapController.getSettings().getMinZoom()
                ) {

                    updateMapScale();
                }
            }

            @Override
            public void onStateReset(State oldState, State newState) {

            }
        });

        // Sizes the map frame to the display size held in screenInfo.
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) mapFrame.getLayoutParams();
        frameParams.width  = screenInfo.width;
        frameParams.height = screenInfo.height;
        mapFrame.setLayoutParams(frameParams);
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void initWithContext(Context context) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == R.id.mark_start || id == R.id.mark_start_alt) { /** 출발역 선택 */
            // The marker goes to the last pin, both overlays are hidden and the panel is collapsed
            // before the station is resolved from selectionJson and validated.
            addMarkerOnUi(pinX, pinY, R.drawable.location_departure_red, null, false);

            updateNetworkState(false);

            // 열린 패널 접기
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            // 마커 표출 위치 get
            startMarker = parseStation(selectionJson);
            startStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 1, startMarker.name);

            setDepartureStation();

        } else if(id == R.id.mark_via || id == R.id.mark_via_alt) { /** 경유역 선택 */
            addMarkerOnUi(pinX, pinY, R.drawable.ic_location_red_double, null, false);

            updateNetworkState(false);

            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            viaMarker = parseStation(selectionJson);
            viaStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 1, viaMarker.name);

            setIntermediateStation();

        } else if (id == R.id.mark_end || id == R.id.mark_end_acc) { /** 도착역 선택 */
            addMarkerOnUi(pinX, pinY, R.drawable.location_arrival_red, null, false);

            updateNetworkState(false);

            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            endMarker = parseStation(selectionJson);
            endStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 1, endMarker.name);
            setArrivalStation();

        } else if (id == R.id.location_map_picker_button || id == R.id.location_map_picker_exit_button) {
            // Both the picker and its exit button send event 90 to the key listener.
            getKeyListener().onEvent(90, null, null);

        } else if(id == R.id.button_zoom_in) {
            zoomMap(true);

        } else if(id == R.id.button_zoom_out) {
            zoomMap(false);

        } else if(id == R.id.pan_up) {
            panMap(0, -200);

        } else if(id == R.id.pan_down) {
            panMap(0, 200);

        } else if(id == R.id.pan_left) {
            panMap(-200, 0);

        } else if(id == R.id.pan_right) {
            panMap(200, 0);

        } else if (id == R.id.main_action_metro_en_canada) {
            // Event 150 is sent to the key listener when the metroInfoButton is pressed.
            getKeyListener().onEvent(150, null, null);

        }
    }

    /**
     * Builds and adds the marker on the UI thread; function is the drawable id and data is the
     * optional title.
     */
    public final void addMarkerOnUi(final int x, final int y, final int function, final String data, final boolean _more) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.addMarker(buildMarkerView(x, y, function, data), _more);
            }
        });
    }

    public void searchRoute(String startStation, String viaStation, String endStation, String startTime) {
        // (요청 파라미터 세팅)
        Hashtable params = new Hashtable();
        params.put("startStationCd", startStation);
        params.put("endStationCd", endStation);

        this.startStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, startStation);
        this.endStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, endStation);

        if(viaStation != null) {
            params.put("viaStationCd", viaStation);
            this.viaStation = StationUtils.findStation(StationUtils.getLinesForRegion("CA"), 2, viaStation);
        }

        // (로딩창 표출)
        AppState.loadingDialog = new LoadingDialog(getContext());
        showLoadingDialog(true);

        SubwayApi api = new SubwayApi();
        api.setListener(new SubwayApi.ResultListener() {
            @Override
            public void onSuccess(int tag, int requestId, Object data) {
                try {
                    routeJson = (JSONObject) data;
                    AppState.statusJson = routeJson;
                    // function 0 lets handleRouteResult fall back from routeVO to tRouteVO.
                    handleRouteResult(routeJson, 0, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int tag, String message) {

                try {
                    showLoadingDialog(false);
                    alertHelper.showAlert("알림", message, 1);
                    // The reset waits until the alert is answered, whereas requestRoute resets
                    // right after showing its alert.
                    alertHelper.setResultListener(new MessageDialog.ResultListener() {
                        @Override
                        public void onResult(DialogInterface dialog, int requestId, int resultCode, Object data) {
                            resetSearch();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        api.requestApi(0, 14200, params);
    }

    public void filterStationsByCode(ArrayList routeWaypoint) {
        ArrayList updatedList = new ArrayList();

        ArrayList sourceList = StationUtils.getLinesForRegion("CA");

        for(int i = 0; i < sourceList.size(); i++) {
            SubwayStation station = (SubwayStation) sourceList.get(i);
            for(int j = 0; j < station.getPaddedCodes().length; j++) {
                if(routeWaypoint.contains(station.getPaddedCodes()[j]))
                    updatedList.add(station);
            }
        }
    }

    public void requestRoute(TransferInfo _query) {
        // (로딩창 표출)
        AppState.loadingDialog = new LoadingDialog(getContext());
        showLoadingDialog(true);

        Hashtable params = new Hashtable();

        // (요청 파라미터 지정)
        params.put("startStationCd", _query.getLineName());
        params.put("endStationCd", _query.getStationName());

        if(_query.getStationCode() != null)
            params.put("viaStationCd", _query.getStationCode());

        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();

        // The start time is the local clock as "HHmm". For example, 9:40 gives "0940".
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        String kDate = sdf.format(date);

        if (kDate != null) {
            if (kDate.length() == 3)
                kDate = "0" + kDate; // 0940

            params.put("sTime", kDate);
        }

        CSLog.i(logTag, "today : " + kDate);

        CSLog.d(logTag, "길찾기 : " + params);
        CSLog.d(logTag, "길찾기URL : " + "http://www.route-search.example/kr/getRouteSearchResult.do?departureId=" + _query.getLineName() + "&stopId=" + _query.getStationCode() + "&arrivalId=" + _query.getStationName() + "&sKind=1&sTime=&weekTag=");

        // (통신 모듈 생성)
        SubwayApi networkApi = new SubwayApi();

        networkApi.setListener(new SubwayApi.ResultListener() {
            public void onSuccess(int tag, int requestId, Object data) {
                try {
                    // The response is stored in AppState.statusJson before being handled.
                    JSONObject result = AppState.statusJson = (JSONObject) data;

                    handleRouteResult(result, 0, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onError(int tag, String message) {
                try {
                    showLoadingDialog(false);

                    alertHelper.showAlert("알림", message, 1);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even if showing the alert throws, so the search is always reset on error.
                resetSearch();
            }
        });

        // (통신 요청)
        networkApi.requestApi(0, 14200, params);
    }

    /**
     * function 1 looks for tRouteVO. function 0 looks for routeVO and falls back to tRouteVO,
     * switching to function 1. The chosen key sets the line group code: "01" for routeVO and "02"
     * for tRouteVO. If neither key is present, an alert is shown and the search is reset.
     */
    public void handleRouteResult(JSONObject response, int function, boolean isFinalDest) {

        try {
            new StringBuilder().append("findRouting: ").append(routeQuery.getPrev());

            // 로딩창 강제종료 flag
            if (routeCancelled) {
                return;
            }

            boolean isAlternative = false;
            String lineGroupCode = null;

            // Example: a response with only tRouteVO and function 0 gives isAlternative false and
            // function 1, so lineGroupCode becomes "02".
            if (function == 1) {
                isAlternative = response.isNull("tRouteVO");
            } else if (function == 0) {
                isAlternative = response.isNull("routeVO");
                if (isAlternative) {
                    // routeVO가 없으면 tRouteVO로 대체
                    isAlternative = response.isNull("tRouteVO");
                    function = 1;
                }
            }

            if (!isAlternative) {
                JSONObject routeVO;

                if (function == 1) {
                    routeVO = response.getJSONObject("tRouteVO");
                    lineGroupCode = "02";
                } else {
                    routeVO = response.getJSONObject("routeVO");
                    lineGroupCode = "01";
                }

                if (!routeVO.isNull("sPath")) {
                    // 스케쥴러 리셋
                    if (!isFinalDest) {
                        ScheduleManager.getInstance().reset();
                        AppState.userProfile = routeQuery;

                        getKeyListener().onEvent(130, response, routeQuery);
                        webView.loadUrl(MapJsBridge.routeResultScript(lineGroupCode, response.toString()));

                        clearStations();
                    }

                    JSONArray stations = routeVO.getJSONObject("sPath").getJSONArray("pathList");

                    for (int i = 0; i < stations.length(); i++) {
                        JSONObject station = (JSONObject) stations.get(i);

                        station.getString("endStationCode");
                        String type = station.getString("pathType");

                        if (i != 0)
                            stations.length();

                        type.equals("vpath");
                    }
                } else {

                    // The alert text depends on whether any selected station has code "XA"; both
                    // paths then close the dialog and reset.
                    if (hasGtxRoute())
                        alertHelper.showAlert("알림", "GTX-A 노선은 지하철 간 환승체계 미적용으로 경로 검색을 제공하지 않습니다.", 2);
                    else
                        alertHelper.showAlert("알림", "경로정보가 없습니다.", 2);

                    showLoadingDialog(false);
                    resetSearch();
                }

            } else {
                if (hasGtxRoute())
                    alertHelper.showAlert("알림", "GTX-A 노선은 지하철 간 환승체계 미적용으로 경로 검색을 제공하지 않습니다.", 2);
                else
                    alertHelper.showAlert("알림", "경로정보가 없습니다.", 2);

                showLoadingDialog(false);
                resetSearch();
            }
        } catch (Exception e) {
            // Any exception while handling closes the loading dialog.
            e.printStackTrace();
            showLoadingDialog(false);
        }

        if (!response.isNull("popupMsg")) {
            try {
                final String message = response.getString("popupMsg");

                // (메시지 팝업)
                if (message.length() > 3) {
                    // Messages of four or more characters are shown after 500 ms on the main
                    // looper. A JSONException while reading the message is rethrown as a
                    // RuntimeException.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> showNotice(message), 500);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Example: pinX 295 and a container width of 200 give 295 − 100 = 195.
     */
    public final strictfp int computeLeftOffset() {
        final int left = pinX - (mapContainer.getWidth() / 2);
        return left;
    }

    /**
     * Half the height is subtracted twice. For example, pinY 150 and height 100 give 150 − 50 − 50
     * = 50.
     */
    public final strictfp int computeTopOffset() {
        final int top = pinY - (mapContainer.getHeight() / 2) - (mapContainer.getHeight() / 2);
        return top;
    }

    public final Drawable loadMarkerDrawable(final int resId) {
        Drawable drawable = ColorCompat.getDrawable(getContext(), resId);

        // DrawableCompat.wrap returns a drawable that supports tinting on every API level.
        drawable = DrawableCompat.wrap(drawable);

        return drawable;
    }

    /**
     * Used as pivotX in updateMapScale, so the overlay scales about its horizontal centre.
     */
    public final strictfp int computeHalfWidth() {
        return mapContainer.getWidth() / 2;
    }

    /** 마커 생성 함수 */
    public final MarkerOptions2 buildMarkerView(int x, int y, int image, String title) {

        // The padding is 2 dp in pixels. For example, density 3 gives 6.
        int spaceHeight = Math.round(getResources().getDisplayMetrics().density * 2);

        // Create and return the MarkerOptions2
        return new MarkerOptions2()
                .setOffset(x, y)
                .setAnchor(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                .setPadding(0, spaceHeight)
                .setIcon(loadMarkerDrawable(image))
                .setScale(0.8f)
                .setTitle(title)
                .setLabelRes(image);
    }
}
