/*
 * Sends a form-encoded POST asking the server to delete the data tied to a phone number, and
 * reports the outcome asynchronously through DeleteCallback. deleteUserData builds a client with
 * 5-second timeouts, encodes the phone with encodeFormValue and enqueues the call. OkHttp then
 * runs onFailure or onResponse on its own thread, not the caller's. A successful HTTP response is
 * parsed as JSON, and the isValid field decides between onSuccess and onError.
 */
package app.download;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** @noinspection deprecation*/
public abstract class UserDataDeleter {
    public static final MediaType FORM_MEDIA_TYPE =
            MediaType.get("application/x-www-form-urlencoded");

    public interface DeleteCallback {
        void onSuccess(String message);
        void onError(String error);
    }

    /** 사용자 데이터 삭제 요청 */
    @SuppressWarnings("ConstantConditions")
    public static void deleteUserData(String userPhone, final DeleteCallback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();

        // Only userPhone is encoded; the other fields are fixed literals. A null userPhone makes
        // URLEncoder.encode throw before anything is enqueued.
        String body = "userPhone=" + encodeFormValue(userPhone)
                + "&osType=I"
                + "&osVer=1"
                + "&appVer=1"
                + "&apdbVer=1";

        // With no charset in the media type, OkHttp writes the string as UTF-8.
        RequestBody requestBody = RequestBody.create(FORM_MEDIA_TYPE, body);

        Request request = new Request.Builder()
                .url("http://api.example/api/1999.do?")
                .post(requestBody)
                .build();

        // enqueue returns at once, so deleteUserData finishes before any callback runs.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError("네트워크 요청 실패: " + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Reads the whole body. An IOException here is thrown out of onResponse, and
                    // neither callback method is called.
                    String responseBody = response.body().string();
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        // A missing isValid counts as failure, and a missing invalidMsg falls back
                        // to a default message.
                        boolean isValid = json.optBoolean("isValid", false);
                        String invalidMsg = json.optString("invalidMsg", "알 수 없는 오류 발생");

                        if (isValid) {
                            if (callback != null) callback.onSuccess("요청 성공: 사용자 데이터 삭제 완료");
                        } else {
                            if (callback != null) callback.onError("요청 실패: " + invalidMsg);
                        }
                    } catch (Exception e) {
                        // A body that is not a JSON object is reported as a parse error.
                        if (callback != null) callback.onError("JSON 파싱 오류: " + e.getMessage());
                    }
                } else {
                    // The status code is still readable after close, so the error message can
                    // include it.
                    response.close();
                    if (callback != null) callback.onError("서버 응답 오류: " + response.code());
                }
            }
        });
    }

    /**
     * Java guarantees that UTF-8 is available, so the checked exception is rethrown unchecked
     * rather than declared.
     */
    private static String encodeFormValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
