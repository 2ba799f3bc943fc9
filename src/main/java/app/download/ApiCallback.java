/*
 * Hands an OkHttp result back to the main thread, carrying the request code and form parameters
 * along. A failure goes to a posted FailureTask and a reply goes to a posted ResponseTask.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;

import java.io.IOException;
import java.util.Hashtable;

public class ApiCallback implements Callback {

    public final SubwayApi owner;
    public final int requestCode;
    public final Hashtable params;

    public ApiCallback(SubwayApi owner, int requestCode, Hashtable params) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.params = params;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        e.printStackTrace();
        call.cancel();
        new Handler(Looper.getMainLooper()).post(new FailureTask(this, e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here on the OkHttp thread, and only the resulting string is passed to
        // the main thread. The HTTP status code is not checked.
        final String body = response.body().string();
        new Handler(Looper.getMainLooper()).post(new ResponseTask(this, body));
    }
}
