/*
 * Static helpers for the app's private subway directory, database file paths, alternate
 * station-name spellings, and the index of the smallest distance in a list.
 */
package app.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import utils.CSLog;

public abstract class FileUtil {
	public static File getSubwayDir(Context context) {
		// getDir creates "app_subway" under the app's data folder if it is missing; mkdirs covers
		// the case where it is later absent.
		File path = new ContextWrapper(context).getDir("subway", Context.MODE_PRIVATE);
		if(!path.exists()) {
			path.mkdirs();
		}
		return path;
	}

	/**
	 * Maps a few alternate station names to a single stored spelling, for example "이수" to
	 * "총신대입구(이수)". Other names pass through unchanged, and a null name throws.
	 */
	public static String normalizeStationName(String curStationName) {

		// korean
		if(curStationName.equals("서울"))
			curStationName = "서울역";
		else if(curStationName.equals("이수") || curStationName.equals("총신대입구"))
			curStationName = "총신대입구(이수)";
		else if(curStationName.equals("숙대입구"))
			curStationName = "숙대입구(갈월)";
		else if(curStationName.equals("4.19 민주묘지"))
			curStationName = "4.19민주묘지";

		return curStationName;
	}

	public static File getDatabaseFile(Context context, String filename) {
		return context.getDatabasePath(filename);
	}


	public static String getDatabaseDirPath(Context context) {
		// Builds /data/data/<package>/databases/ by hand, ending with a slash.
		return
				Environment.getDataDirectory()
						+ String.format("/data/%s/databases/", context.getPackageName());
	}


	/**
	 * Returns the index of the first smallest value, so [3.0, 1.5, 1.5] gives 1. Elements must be
	 * Float. An empty or null list, or any other element type, is caught and yields 0.
	 */
	public static int indexOfMin(ArrayList dists) {
		int idx = 0, minIdx = 0;
		float[] arr = null;
		double max_val, min_val;

		try {
			arr = new float[dists.size()];
			for (int i = 0; i < dists.size(); i++) {
				arr[i] = (float) dists.get(i);
			}

			max_val = min_val = arr[minIdx];
			for (idx = 0; idx < arr.length; idx++) {

				if (max_val < arr[idx])  max_val = arr[idx];
				if (min_val > arr[idx]) {
					min_val = arr[idx];
					minIdx = idx;
				}
			}
		} catch (NullPointerException e) {
			CSLog.e("TAG", "data null error 90");
		} catch (Exception e) {
			CSLog.e("TAG", "exception error 93");
		}

		return minIdx;
	}
}
