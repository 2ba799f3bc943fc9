package beacon.tts;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 비콘 구간(층) 조회 응답을 해석하여 listener 에 전달함.
 * The answer's "floor" and "weblog" are passed on; an empty or unreadable answer is a failure.
 */
public class FloorResponseHandler implements HttpRequester.ResponseCallback {

    public final FloorResponseListener listener;

    public FloorResponseHandler(FloorResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String result) {
        if (TextUtils.isEmpty(result)) {
            listener.onFloorResponse(false, null, null);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            listener.onFloorResponse(true, json.optString("floor"), json.optString("weblog"));
        } catch (Exception e) {
            listener.onFloorResponse(false, null, null);
        }
    }
}
