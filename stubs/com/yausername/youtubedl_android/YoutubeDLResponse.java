// Stands in for youtube-dl for Android's YoutubeDLResponse.
package com.yausername.youtubedl_android;

public class YoutubeDLResponse {
    private final String err;

    public YoutubeDLResponse(String err) {
        this.err = err;
    }

    public String getErr() {
        return err;
    }
}
