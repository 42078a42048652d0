// Stands in for youtube-dl for Android: fetches the audio of a watch URL, from the stand-in
// media server when the youtomp3.server system property is set. The served file is already
// audio, so -x needs no further step.
package com.yausername.youtubedl_android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class YoutubeDL {
    private static final YoutubeDL INSTANCE = new YoutubeDL();

    public static YoutubeDL getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /**
     * Does nothing here, while the library updates its youtube-dl copy.
     */
    public void updateYoutubeDL(Context context) {
    }

    /**
     * Only -o is read, with just %(ext)s replaced; other options such as -x are ignored, and the
     * response holds only an empty error string.
     */
    public YoutubeDLResponse execute(YoutubeDLRequest request, DownloadProgressCallback callback)
            throws IOException, InterruptedException {
        String url = request.url;
        String server = System.getProperty("youtomp3.server");
        if (server != null) {
            int v = url.indexOf("v=");
            String id = v < 0 ? "" : url.substring(v + 2).split("&")[0];
            url = server + "/watch?v=" + id;
        }
        String template = request.getOption("-o");
        if (template == null) throw new IOException("no -o option");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            String type = String.valueOf(conn.getContentType()).split(";")[0].trim();
            String ext = type.equals("audio/mpeg") ? "mp3" : type.substring(type.indexOf('/') + 1);
            File out = new File(template.replace("%(ext)s", ext));
            File part = new File(out.getPath() + ".part");
            long total = conn.getContentLengthLong(), read = 0, start = System.currentTimeMillis();
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    if (Thread.interrupted()) throw new InterruptedException("cancelled");
                    os.write(buf, 0, n);
                    read += n;
                    if (total > 0) {
                        long ms = Math.max(1, System.currentTimeMillis() - start);
                        callback.onProgressUpdate(read * 100f / total, (total - read) * ms / read / 1000);
                    }
                }
            } catch (IOException | InterruptedException e) {
                part.delete();
                throw e;
            }
            if (!part.renameTo(out)) {
                part.delete();
                throw new IOException("cannot write " + out);
            }
            return new YoutubeDLResponse("");
        } finally {
            conn.disconnect();
        }
    }
}
