/*
 * Lets a route page in a WebView send route searches and landmark picks to a RouteEventListener.
 * It reuses MapJsBridge's ACTION_ROUTE and ACTION_LANDMARK codes, so one handler can serve both
 * bridges.
 */
package app.map.js;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import utils.CSLog;

public class RouteJsBridge {

    public final String tag = this.getClass().getSimpleName();
    public RouteJsBridge.RouteEventListener listener;

    public RouteJsBridge(RouteJsBridge.RouteEventListener listener) {
        this.listener = listener;
    }

    //길찾기
    @JavascriptInterface
    public void findRoute(String param) {

        // A JSONException from a malformed param falls to the generic catch and is only logged, so
        // no ACTION_ROUTE event is sent.
        try {
            JSONObject opt = new JSONObject(param);
            listener.onEvent(MapJsBridge.ACTION_ROUTE, opt);
        } catch (NullPointerException e) {
            CSLog.e(tag, "data null error " + 47 + "  " + param);

        } catch (Exception e) {
            CSLog.e(tag, "exception error log");
        }
    }

    /**
     * 랜드마크 선택시 호출
     */
    @JavascriptInterface
    public void landmarkView(String landmarkMessage) {

        listener.onEvent(MapJsBridge.ACTION_LANDMARK, landmarkMessage);
    }

    public interface RouteEventListener {
        void onEvent(int event, Object parameters);
    }
}
