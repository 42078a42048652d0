// Stands in for youtube-dl for Android's YoutubeDLRequest: a URL and its command-line options.
package com.yausername.youtubedl_android;

import java.util.ArrayList;
import java.util.List;

public class YoutubeDLRequest {
    final String url;
    final List<String> options = new ArrayList<>();

    public YoutubeDLRequest(String url) {
        this.url = url;
    }

    public YoutubeDLRequest addOption(String option) {
        options.add(option);
        return this;
    }

    public YoutubeDLRequest addOption(String option, String argument) {
        options.add(option);
        options.add(argument);
        return this;
    }

    String getOption(String option) {
        int i = options.indexOf(option);
        return i >= 0 && i + 1 < options.size() ? options.get(i + 1) : null;
    }
}
