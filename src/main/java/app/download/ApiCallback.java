package app.download;

import android.os.Handler;
import android.os.Looper;

import b5.E_2;
import b5.f_2;

import java.io.IOException;
import java.util.Hashtable;

public class ApiCallback implements f_2 {

    public final SubwayApi owner;
    public final int requestCode;
    public final Hashtable params;

    public ApiCallback(SubwayApi owner, int requestCode, Hashtable params) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.params = params;
    }

    @Override
    public void onFailure(final b5.e_2 call, final IOException e) {
        e.printStackTrace();
        call.cancel();
        new Handler(Looper.getMainLooper()).post(new FailureTask(this, e));
    }

    @Override
    public void onResponse(b5.e_2 call, E_2 response) {
        final String body = response.a().o();
        new Handler(Looper.getMainLooper()).post(new ResponseTask(this, body));
    }
}
