package beacon.tts;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 비콘 서버 요청.
 * RequestTask sends body (JSON text, or nothing) to url and hands the response text to handler on
 * the main thread; a failed request or an error status hands null.
 */
public class HttpRequester {

    public interface ResponseCallback {
        void onResponse(String result);
    }

    public class RequestTask extends AsyncTask<String, Void, String> {

        public Context context;
        public URL url;
        public String body;
        public String method = "POST";
        public ResponseCallback handler;

        public void send(Context context, URL url, String body, ResponseCallback handler) {
            this.context = context;
            this.url = url;
            this.body = body;
            this.handler = handler;
            this.method = "POST";
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(method);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (body != null) {
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                }
                if (conn.getResponseCode() / 100 != 2) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buffer.write(b, 0, n);
                }
                in.close();
                return buffer.toString("UTF-8");
            } catch (Exception e) {
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (handler != null) {
                handler.onResponse(result);
            }
        }
    }
}
