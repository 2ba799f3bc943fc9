/*
 * Decides once, while the object is constructed, whether the device looks rooted, and only when
 * AppState.enabled is set; otherwise isRooted reports false. It first tries to start an su process
 * and, if that fails, checks whether any of suPaths exists as a regular file.
 */
package app.helper;

import app.transit.AppState;

import android.os.Environment;

import java.io.File;

public class RootDetector {
    public final static String externalDir = Environment.getExternalStorageDirectory() + "";
    public final String tag = this.getClass().getSimpleName();
    public String[] suPaths = {
            externalDir + "/system/bin/su",
            externalDir + "/system/xbin/su",
            externalDir + "/system/app/SuperUser.apk",
            externalDir + "/data/data/com.noshufou.android.su"
    };
    public boolean rooted = false;

    public RootDetector() {
        //only do root check if enabled
        if (AppState.enabled) {
            //Case 1: su shell allocated => rooted
            try {
                // Any exception from exec, such as an IOException when no su can be started,
                // counts as not rooted; a process that did start is destroyed at once.
                Process process = Runtime.getRuntime().exec("su");
                rooted = true;
                process.destroy();
            } catch (Exception e) {
                rooted = false;
            }
            //Case 2: su file exists => rooted
            if (!rooted) {
                rooted = anyFileExists(toFiles(suPaths));
            }
        }
    }

    public boolean isRooted() {
        return rooted;
    }

    public final File[] toFiles(String[] paths) {
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = new File(paths[i]);
        }
        return files;
    }

    /**
     * Null entries and directories do not count, an empty array gives false, and the scan stops at
     * the first regular file found.
     */
    public final boolean anyFileExists(File... files) {
        boolean exists = false;
        for (File file : files) {
            if (file != null && file.exists() && file.isFile()) {
                exists = true;
                break;
            }
        }
        return exists;
    }

}
