/*
 * Downloads each URL in a map to the directory the map pairs with it, off the main thread, and
 * reports per-chunk progress, per-file completion, errors and a final completion to an optional
 * listener. doInBackground loops over the entries and streams each one in 4096-byte chunks to a
 * file that resolveInDirectory places inside its directory. A failure on one file goes to onError
 * and the loop moves on to the next entry. onPostExecute hands the result to finishTask, which
 * signals onComplete only while the Context is still reachable.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import app.helper.TimeUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import utils.CSLog;

@SuppressWarnings("deprecation")
public class FileDownloadTask
        extends AsyncTask
{
    public final String tag = getClass().getSimpleName();
    /**
     * Held weakly, so the task does not keep the Context alive; finishTask checks it before
     * calling onComplete.
     */
    public final WeakReference<Context> contextRef;

    /**
     * Read on the background thread at every chunk and may be null, so each callback call is
     * guarded.
     */
    public ProgressListener listener;

    public FileDownloadTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Boolean doInBackground(Object... params) {
        // params[0] must be a HashMap from URL string to target directory; any other type throws
        // ClassCastException before the loop starts.
        HashMap<String, String> urlMap = (HashMap<String, String>) params[0];
        // Counts only files that finished, so the currentFile value passed to the listener is
        // fileCount + 1. If the first file fails, the second also reports currentFile 1.
        int fileCount = 0;
        int totalFiles = urlMap.size();

        for (String urlString : urlMap.keySet()) {
            FileOutputStream fos = null;
            InputStream in = null;
            HttpURLConnection conn = null;

            try {
                String downloadDirectory = urlMap.get(urlString);
                String fileName = TimeUtils.afterEquals(urlString);
                // Throws IOException if the name resolves outside the directory; the catch then
                // reports it and skips this entry.
                File outFile = resolveInDirectory(downloadDirectory, fileName);
                URL url = new URL(urlString);

                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getContentLength returns -1 when the length is unknown; no onProgress calls are
                // made in that case.
                int fileLength = conn.getContentLength();

                in = new BufferedInputStream(url.openStream());
                fos = new FileOutputStream(outFile);

                byte[] data = new byte[4096];
                long total = 0;
                int count;
                while ((count = in.read(data)) != -1) {
                    total += count;

                    fos.write(data, 0, count);

                    if (fileLength > 0) {
                        // The multiplication is done in long before dividing, so 2048 of 8192
                        // bytes gives 25 without overflow on large files.
                        int progress = (int) (total * 100 / fileLength);
                        if (listener != null) {
                            listener.onProgress(progress, fileCount + 1, totalFiles, fileLength, fileName);
                        }
                    }
                }
                fos.flush();
                fos.close();
                in.close();

                if (listener != null) {
                    listener.onFileComplete(fileCount + 1, totalFiles, fileName);
                }
                // Reached only when the whole file was written without an exception.
                fileCount++;

            } catch (Exception e) {
                // A failure is handled per file, so the remaining entries are still downloaded.
                e.printStackTrace();
                if (listener != null) {
                    listener.onError("에러", e.toString());
                }
            } finally {
                try {
                    if (fos != null) fos.close();
                    if (in != null) in.close();
                    if (conn != null) conn.disconnect();
                } catch (IOException e) {
                    CSLog.e(tag, "IO 예외: " + e.toString());
                }
            }
        }
        // Returned once the loop ends, even if some files failed.
        return true;
    }

    /**
     * Canonicalizes the directory and the target, then requires the target path to start with the
     * directory plus a separator. For directory /data/dl, fileName ../a resolves to /data/a and
     * throws; a sibling such as /data/dl2 is also rejected because of the added separator.
     */
    private static File resolveInDirectory(String directory, String fileName) throws IOException {
        String basePath = new File(directory + "/").getCanonicalPath();
        // getCanonicalPath drops a trailing slash, so the separator is added back before the
        // prefix test.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        File target = new File(directory + "/" + fileName).getCanonicalFile();
        if (!target.getPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target;
    }

    /**
     * onComplete fires only when both the Context and the listener are still present.
     * cancel(false) then marks the task cancelled without interrupting its thread.
     */
    public void finishTask(Boolean result) {
        Context context = contextRef.get();
        if (context != null && listener != null) {
            listener.onComplete();
        }
        cancel(false);
    }

    /**
     * Sets the listener for download progress updates.
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Listener interface for progress updates.
     */
    public interface ProgressListener {
        /**
         * Called to update the progress of the download.
         */
        void onProgress(int progress, int currentFile, int totalFiles, int contentLength, String fileName);

        /**
         * Called when the download is complete.
         */
        void onComplete();

        /**
         * Called when a file download is complete.
         */
        void onFileComplete(int currentFile, int totalFiles, String fileName);

        /**
         * Called when an error occurs during the download.
         */
        void onError(String title, String errorMessage);
    }

    @Override
    public void onPostExecute(Object result) {
        // Runs on the main thread with the Boolean that doInBackground returned.
        finishTask((Boolean) result);
    }
}
