// Stands in for youtube-dl for Android's FFmpeg: nothing to convert, the served audio is MP3.
package com.yausername.ffmpeg;

import android.content.Context;

public class FFmpeg {
    private static final FFmpeg INSTANCE = new FFmpeg();

    public static FFmpeg getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
