package beacon.tts;

import android.text.TextUtils;

import beacon.BatteryResponseListener;

/**
 * 배터리 정보 전송 응답. Any answer counts as received; none is a failure.
 */
public class BatteryResponseHandler implements HttpRequester.ResponseCallback {

    public final BatteryResponseListener listener;

    public BatteryResponseHandler(BatteryResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String result) {
        listener.onBatteryResponse(!TextUtils.isEmpty(result));
    }
}
