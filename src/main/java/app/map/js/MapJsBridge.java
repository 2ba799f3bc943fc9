/*
 * Connects a map page in a WebView with native code in both directions. Page scripts call the
 * @JavascriptInterface methods. Most of them turn the call into an ACTION_* code plus a
 * JSONObject, a raw string or null, and pass it to the JsEventListener given at construction.
 * callPhone instead opens a call dialog with the stored Context. The static methods build
 * javascript: URLs that call page functions, escaping quoted arguments through escapeJs.
 */
package app.map.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.PhoneCallUtil;
import utils.CSLog;

public class MapJsBridge {

    public final String tag = this.getClass().getSimpleName();

    public Context context;
    /**
     * Receives the events forwarded from the page. It is invoked on the WebView's JavaBridge
     * background thread, not the UI thread, so implementations must post UI work themselves.
     */
    public JsEventListener callback;
    public boolean enabled = false;

    public MapJsBridge(Context context, JsEventListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /******************************************************************************
     * JS -> Android
     *******************************************************************************/

    @JavascriptInterface
    public void testMsg(String msg) {

        new StringBuilder().append("서버에서 호출함 testMsg:========================= ")
                .append(msg);
    }

    /**
     * 뷰업시 현재의 상태를 알려줌.
     */
    @JavascriptInterface
    public void openView(String options) {
        // A malformed options string raises JSONException and is only logged, so no ACTION_OPEN
        // event is sent. The broader catch keeps exceptions thrown inside the callback from
        // leaving this method.
        try {

            JSONObject opt = new JSONObject(options);
            callback.onEvent(ACTION_OPEN, opt);

        } catch (JSONException e) {
            CSLog.e(tag, "json parse error [japp 60]");

        } catch (Exception e) {
            CSLog.e(tag, "error [launcher 63]");
        }
    }

    /**
     * 닫기
     */
    @JavascriptInterface
    public void closeView() {

        // ACTION_CLOSE, like ACTION_DONE, carries no payload, so listeners receive null as
        // parameters.
        callback.onEvent(ACTION_CLOSE, null);
    }

    /**
     * 페이지 load 가 완료됨.
     */
    @JavascriptInterface
    public void isDone() {
        callback.onEvent(ACTION_DONE, null);
    }

    /**
     * 랜드마크 선택시 호출
     */
    @JavascriptInterface
    public void landmarkView(String landmarkMessage) {

        // Forwarded unparsed as a String, unlike openView, viewTitle and moveStation, which
        // deliver a JSONObject. Listeners must cast according to the event code.
        callback.onEvent(ACTION_LANDMARK, landmarkMessage);
    }

    @JavascriptInterface
    public void routeTransferMarker(String msg) {
        callback.onEvent(ACTION_ROUTE_MARKER, msg);
    }

    /**
     * 지도가 열릴때 타이틀 정보 표시
     */
    @JavascriptInterface
    public void viewTitle(String mapInfos) {

        try {
            JSONObject opt = new JSONObject(mapInfos);
            callback.onEvent(ACTION_TITLE, opt);

        } catch (JSONException e) {
            CSLog.e(tag, "json parse error [japp 126]");

        } catch (Exception e) {
            CSLog.e(tag, "error [japp 129]");
        }

    }

    /**
     * 지도를 이동한다.
     */
    @JavascriptInterface
    public void moveStation(String pos) {

        try {
            JSONObject opt = new JSONObject(pos);
            callback.onEvent(ACTION_MOVE_STATION, opt);

        } catch (JSONException e) {
            CSLog.e(tag, "json parse error [japp 77]");

        } catch (Exception e) {
            CSLog.e(tag, "error [japp 80]");
        }
    }

    @JavascriptInterface
    public void callPhone(String phoneNum) {
        // Uses the Context supplied at construction and passes the number through as received.
        PhoneCallUtil.showCallDialog(context, phoneNum);
    }

    /**
     * parameters is a JSONObject for ACTION_OPEN, ACTION_TITLE and ACTION_MOVE_STATION, a String
     * for ACTION_LANDMARK and ACTION_ROUTE_MARKER, and null for ACTION_CLOSE and ACTION_DONE.
     */
    public interface JsEventListener {
        void onEvent(int event, Object parameters);
    }

    /******************************************************************************
     * Android -> JS
     *******************************************************************************/

    /**
     * 작은따옴표 JS 문자열 안에 넣을 수 있도록 특수문자를 이스케이프한다.
     */
    private static String escapeJs(String value) {
        // Callers wrap the result in quotes, so the page receives the string 'null' rather than
        // JavaScript null.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first. Example: it's becomes it\'s. If quotes were escaped
        // first, the result would be it\\'s, which ends the JS string after the backslash.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Route 뷰 닫기
     */
    public static String closeRouteScript() {
        // Returns a javascript: URL, the form WebView.loadUrl evaluates as script.
        return "javascript:closeRouteView()";
    }

    /**
     * express 상태값을 보낸다.
     * @param expressParam param:"RESTAURANT@@0@@true;@@1@@true;@@3@@false"
     */
    public static String expressViewScript(String expressParam) {
        return "javascript:expressView('" + escapeJs(expressParam) + "')";
    }

    /**
     * 지정된 역으로 지도를 이동한다.
     */
    public static String moveStationScript(String station) {
        return "javascript:moveStation('" + escapeJs(station) + "')";
    }

    /**
     * 지정된 scId의 landmark를 검색한다.
     */
    public static String searchStationScript(String category, String scId) {
        return "javascript:searchStation('" + escapeJs(category) + "' , '" + escapeJs(scId) + "')";
    }

    /**
     * 카테고리를 on/off 한다.
     * @param isOn on/off 여부
     */
    public static String categoryFilterScript(String category, String isOn) {
        // isOn is sent quoted, so the page receives a string such as 'true', not a boolean.
        return "javascript:categoryFilter('" + escapeJs(category) + "' , '" + escapeJs(isOn) + "')";
    }

    /**
     * 경로정보를 전달
     */
    public static String routeResultScript(String type, String routeInfo) {
        // Only type is escaped. routeInfo goes in without quotes, so it must already be a valid
        // JavaScript expression. Example: type walk with {"a":1} gives
        // javascript:routeResult('walk' , {"a":1}).
        return "javascript:routeResult('" + escapeJs(type) + "' , " + routeInfo + ")";
    }

    /**
     * Event codes for JsEventListener.onEvent. ACTION_ROUTE is dispatched only by
     * RouteJsBridge.findRoute.
     */
    public static final int ACTION_OPEN = 100;
    public static final int ACTION_CLOSE = 200;
    public static final int ACTION_ROUTE_MARKER = 300;
    public static final int ACTION_DONE = 400;
    public static final int ACTION_LANDMARK = 500;
    public static final int ACTION_ROUTE = 600;
    public static final int ACTION_TITLE = 700;
    public static final int ACTION_MOVE_STATION = 800;
}
