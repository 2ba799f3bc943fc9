package com.leo618.zip;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stands in for the leo618 zip helper's ZipManager, handing on to java.util.zip: unzip runs on
 * a worker thread and calls back on the main thread.
 */
public class ZipManager {

    public static void unzip(final String targetZipFilePath, final String destinationFolderPath, final IZipCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
                boolean success = true;
                try {
                    ZipFile zip = new ZipFile(targetZipFilePath);
                    try {
                        File dest = new File(destinationFolderPath);
                        dest.mkdirs();
                        int total = zip.size();
                        int done = 0;
                        byte[] buffer = new byte[8192];
                        Enumeration<? extends ZipEntry> entries = zip.entries();
                        while (entries.hasMoreElements()) {
                            ZipEntry entry = entries.nextElement();
                            File out = new File(dest, entry.getName());
                            if (entry.isDirectory()) {
                                out.mkdirs();
                            } else {
                                out.getParentFile().mkdirs();
                                InputStream in = zip.getInputStream(entry);
                                OutputStream os = new FileOutputStream(out);
                                int n;
                                while ((n = in.read(buffer)) > 0) {
                                    os.write(buffer, 0, n);
                                }
                                os.close();
                                in.close();
                            }
                            done++;
                            final int percent = done * 100 / total;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(percent);
                                }
                            });
                        }
                    } finally {
                        zip.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                final boolean result = success;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(result);
                    }
                });
            }
        }).start();
    }
}
