/*
 * Downloads a batch of files one after another on a background thread. It reports per-chunk
 * progress, each finished file, and the end of the batch to a listener. The single parameter maps
 * each source URL to the directory where the file is saved, and the local file name is cut from
 * the URL. A file that fails is logged and skipped, and the rest still download. Each callback
 * calls the listener directly, so setListener must be called before execute.
 */
package app.common;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import app.helper.TimeUtils;

import utils.CSLog;

public class FileDownloadTask extends AsyncTask<Object, Void, Boolean> {

	public DownloadListener listener;

	/**
	 * onProgress and onFileComplete run on the background thread. The index is 1-based and counts
	 * only successful files plus one, so the file after a failure reports the same index as the
	 * one that failed.
	 */
	public interface DownloadListener {
		void onProgress(int downloadprogress, int downloadindex, int downloadtotal, int downloadlength, String filename);
		void onFinished();
		void onFileComplete(int filecompleteindex, int downloadtotal, String filename);
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public Boolean doInBackground(Object... params) {
		int downloadIndex = 0;

		// params[0] must be a HashMap from URL to directory. Files are fetched in the map's
		// iteration order, not insertion order.
		final HashMap<String, String> hashTable = (HashMap<String, String>) params[0];

		int downloadTotal = 0;
		downloadTotal = hashTable.size();
		boolean allDone = true;

		for(final String path : hashTable.keySet()){

			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			int connectionlength = 0;

			try {

				String filename = null;
				String fileDirPath = hashTable.get(path);

				// A ".db" name is the text after the last "=", a ".zip" name the text after "dfn=", and
				// an ".apk" name from the last path segment. A path matching none of these leaves
				// filename null.
				if(path.contains(".db")){
					filename = TimeUtils.afterEquals(path);
				}else if(path.contains(".zip")){
					String[] ms = path.split("\\/");
					String ms2 = path.split("dfn=")[1];
					filename = ms2;
				}else if(path.contains(".apk")){
					String[] ms = path.split("\\/");
					filename = ms[ms.length-1];
				}

				CSLog.i("downFile", "mFileName :: "+filename+" , "+path+" , "+fileDirPath);

				URL url = new URL(path);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// getContentLength returns -1 when the server does not report a length.
				connectionlength = connection.getContentLength();

				// download the file
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(fileDirPath + "/" + filename);

				// A fixed buffer, whatever the reported length (-1 when unknown, or a whole installer).
				byte data[] = new byte[4096];
				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
					// Gives the percentage of bytes so far. With an unknown length of -1 the value
					// is negative, and with a length of 0 the division throws ArithmeticException,
					// which marks the file as failed.
					int downloadprogress = percent(total, connectionlength);
					listener.onProgress(downloadprogress, downloadIndex + 1, downloadTotal, connectionlength, filename);
				}

				output.flush();
				output.close();
				input.close();
				listener.onFileComplete(downloadIndex + 1, downloadTotal, filename);

				downloadIndex++;

			} catch (NullPointerException e) {
				CSLog.e("DownloadMultiFileAsync", "data null error log " + e.toString());
				allDone = false;
			} catch (Exception e) {
				CSLog.e("DownloadMultiFileAsync", "exception error log " + e.toString());
				allDone = false;
			} finally {
				try { if (output != null) output.close(); } catch (IOException e) { CSLog.e("DownloadMultiFileAsync", "io err :: " + e.toString()); }
				try { if (input != null) input.close(); } catch (IOException e) { CSLog.e("DownloadMultiFileAsync", "io err :: " + e.toString()); }
				if (connection != null) connection.disconnect();
			}
		}

		// False when any file failed.
		return allDone;
	}

    /**
     * Multiplies before dividing so the integer result keeps its precision: 2048 of 8192 gives
     * 204800 / 8192 = 25.
     */
    public final strictfp int percent(long fullsize, int totalsize) {
    	return (int) ((fullsize * 100) / totalsize);
	}

  @Override
  public void onPostExecute(Boolean pResult) {
    finish(pResult);
  }

 /**
  * Runs on the main thread by way of onPostExecute and tells the listener the batch has ended,
  * whether or not every file succeeded.
  */
 public void finish(Boolean pResult){
   listener.onFinished();
   cancel(false);
 }


	public void setListener(DownloadListener listener) {
	this.listener = listener;
  }


}
