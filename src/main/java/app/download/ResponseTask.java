/*
 * Interprets a server JSON reply on the main thread and routes it to the owner's ResultListener.
 * When isValid is true, onSuccess gets the request code as its first argument and -1 as its
 * second; otherwise onError gets a message. Request 14200 also stores any popupMsg in shared
 * preferences, which requestApi blanks before sending.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrorex.safety_keeper.en.utils.App;

import org.json.JSONObject;

import utils.CSLog;

public class ResponseTask implements Runnable {
    public final ApiCallback callback;
    public final String body;

    public ResponseTask(ApiCallback callback, String body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    public void run() {

        CSLog.i(SubwayApi.getTag(callback.owner), "response [" + callback.requestCode + "] onResponse -->  " + body);
        // With no listener set, the reply is only logged. Every later branch calls the listener
        // without a null check.
        if (SubwayApi.getListener(callback.owner) == null) {
            CSLog.e(SubwayApi.getTag(callback.owner), "response [+" + callback.requestCode + "] not listener");
            return;
        }

        try {
            JSONObject json = new JSONObject(body);
            // The cast needs isValid to be a JSON boolean. A missing key or another type throws
            // and ends in the generic error below.
            if ((Boolean) json.get("isValid")) {
                if (callback.requestCode == 14200) {
                    if (!json.isNull("popupMsg")) {
                        Context context = App.getInstance();
                        String READ_KEY = "popupMsg";
                        String popupMsg = json.getString("popupMsg");
                        SharedPreferences pref = context.getSharedPreferences(READ_KEY,Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(READ_KEY, popupMsg);
                        editor.apply();
                    }

                    // The listener is skipped only when both codes are null or empty. For example,
                    // start "" with end null returns early, while a start code alone still reaches
                    // the listener.
                    String startStationCd = (String) callback.params.get("startStationCd");
                    String endStationCd = (String) callback.params.get("endStationCd");
                    // 출발/도착역 정보가 없으면 리스너에 전달하지 않음
                    if ((startStationCd == null || startStationCd.isEmpty())
                            && (endStationCd == null || endStationCd.isEmpty())) return;
                }
                SubwayApi.getListener(callback.owner).onSuccess(callback.requestCode, -1, json);

            } else {
                String errMsg = (String) json.get("invalidMsg");
                if (callback.requestCode == 11200) {
                    SubwayApi.getListener(callback.owner)
                            .onError(0, "해당 열차 정보를 찾을 수 없습니다.");
                } else {
                    SubwayApi.getListener(callback.owner).onError(0, errMsg);
                }
                CSLog.e(SubwayApi.getTag(callback.owner), "response error [+" + callback.requestCode + "] == > " + errMsg);
            }
        } catch (Exception e) {
            // Any exception in the try lands here, including one thrown by the listener's own
            // onSuccess. It is reported as a generic data error, and the request parameters are
            // logged.
            SubwayApi.getListener(callback.owner)
                    .onError(0, "데이터가 오류가 발생하였습니다.");
            CSLog.e(SubwayApi.getTag(callback.owner), "data >> " + callback.params);
        }
    }
}
