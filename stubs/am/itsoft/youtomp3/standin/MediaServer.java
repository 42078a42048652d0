// Stand-in for the app's online servers (search, related, build number), the suggestion service,
// the video thumbnails and the watch pages youtube-dl fetches: a local HTTP server over catalogue.tsv.
package am.itsoft.youtomp3.standin;

import am.itsoft.youtomp3.common.server.EcoServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class MediaServer {
    private static final int FRAME = 417; // MPEG-1 Layer III, 128 kbps, 44.1 kHz, no padding
    private final List<String[]> catalogue = new ArrayList<>(); // id, title, artist, m:ss
    private volatile int buildNumber;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "media-server");
        t.setDaemon(true);
        return t;
    });

    private MediaServer(int buildNumber) throws IOException {
        this.buildNumber = buildNumber;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MediaServer.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; )
                if (!line.isEmpty() && !line.startsWith("#")) catalogue.add(line.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static MediaServer start() throws IOException {
        return start(39);
    }

    public static MediaServer start(int buildNumber) throws IOException {
        return new MediaServer(buildNumber);
    }

    public void setBuildNumber(int buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
            Map<String, String> q = new HashMap<>();
            if (raw != null) for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
            String[] entry = find(path.startsWith("/photo/") ? path.substring(7).replace(".png", "") : q.get(path.equals("/watch") ? "v" : "videoId"));
            switch (path) {
                case "/api/YouTubeToMp3/GetSearchResult":
                case "/api/YouTubeToMp3/GetRelatedItems":
                    boolean search = path.endsWith("GetSearchResult");
                    String value = q.get(search ? "searchWord" : "videoId");
                    if (value == null || !md5(value + EcoServer.AppSecretKey).equals(q.get("sign"))) {
                        send(ex, 403, "text/plain", "wrong sign".getBytes());
                    } else {
                        items(ex, search ? search(value) : related(entry));
                    }
                    return;
                case "/api/YouTubeToMp3/GetBuildNumber":
                    send(ex, 200, "application/json; charset=UTF-8", ("{\"version\":\"" + buildNumber + "\"}").getBytes());
                    return;
                case "/complete/search":
                    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
                    String typed = q.getOrDefault("q", "").toLowerCase();
                    for (String[] e : catalogue)
                        if (e[1].toLowerCase().contains(typed))
                            xml.append("<CompleteSuggestion><suggestion data=\"").append(esc(e[1])).append("\"/></CompleteSuggestion>");
                    send(ex, 200, "text/xml; charset=UTF-8", xml.append("</toplevel>").toString().getBytes(StandardCharsets.UTF_8));
                    return;
                // Unlike a real watch page, which answers with HTML, this path streams audio/mpeg
                // bytes directly, built from repeated copies of one fixed frame; the frame count
                // is the m:ss length in seconds times 44100 / 1152, rounded, so 3:00 gives 6891
                // frames.
                case "/watch":
                    if (entry == null) break;
                    String[] ms = entry[3].split(":");
                    long frames = Math.round((Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1])) * 44100 / 1152.0);
                    ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    ex.sendResponseHeaders(200, frames * FRAME);
                    byte[] frame = new byte[FRAME];
                    frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = 0x64;
                    OutputStream out = ex.getResponseBody();
                    for (long i = 0; i < frames; i++) out.write(frame);
                    return;
                default:
                    if (entry == null || !path.endsWith(".png")) break;
                    BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                    for (int i = 0; i < 32 * 32; i++) img.setRGB(i % 32, i / 32, entry[0].hashCode() & 0xFFFFFF);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(img, "png", png);
                    send(ex, 200, "image/png", png.toByteArray());
                    return;
            }
            send(ex, 404, "text/plain", "not found".getBytes());
        } finally {
            ex.close();
        }
    }

    private String[] find(String id) {
        for (String[] e : catalogue) if (e[0].equals(id)) return e;
        return null;
    }

    private List<String[]> search(String query) {
        List<String[]> found = new ArrayList<>();
        for (String[] e : catalogue)
            if (Arrays.stream(query.toLowerCase().trim().split("\\s+")).allMatch(e[1].toLowerCase()::contains)) found.add(e);
        return found;
    }

    private List<String[]> related(String[] of) {
        List<String[]> found = new ArrayList<>();
        if (of == null) return found;
        for (String[] e : catalogue) if (e != of && e[2].equals(of[2])) found.add(e);
        List<String> words = words(of[1]);
        for (String[] e : catalogue)
            if (e != of && !found.contains(e) && words(e[1]).stream().anyMatch(words::contains)) found.add(e);
        return found;
    }

    private static List<String> words(String title) {
        List<String> words = new ArrayList<>();
        for (String w : title.toLowerCase().split("[^\\p{L}\\p{N}]+")) if (w.length() > 3) words.add(w);
        return words;
    }

    private void items(HttpExchange ex, List<String[]> list) throws IOException {
        StringJoiner data = new StringJoiner(",", "{\"response\":{\"data\":[", "]}}");
        for (String[] e : list)
            data.add("{\"VideoId\":\"" + e[0] + "\",\"VideoTitle\":\"" + esc(e[1]).replace("\\", "\\\\")
                    + "\",\"VideoPhoto\":\"" + getUrl() + "/photo/" + e[0] + ".png\",\"VideoDuration\":\"" + e[3] + "\"}");
        send(ex, 200, "application/json; charset=UTF-8", data.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    // Same digest as Methods.md5Hash, over the same default-charset bytes.
    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
