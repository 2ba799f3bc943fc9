package com.leo618.zip;

/**
 * Stands in for the leo618 zip helper's IZipCallback: start, progress in percent, finish.
 */
public interface IZipCallback {
    void onStart();

    void onProgress(int percentDone);

    void onFinish(boolean success);
}
