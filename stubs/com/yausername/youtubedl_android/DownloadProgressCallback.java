// Stands in for youtube-dl for Android's DownloadProgressCallback.
package com.yausername.youtubedl_android;

public interface DownloadProgressCallback {
    void onProgressUpdate(float progress, long etaInSeconds);
}
