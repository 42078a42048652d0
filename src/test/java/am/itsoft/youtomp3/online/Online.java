/*
 * Helpers shared by the online tests: submitting a search, reading the visible rows of a
 * RecyclerView, opening a row's menu, and rerouting the app's HTTP. rows lays the list out at a
 * fixed 480x800 so that its children exist without a real window, and menu calls it with id 0 only
 * for that layout. network replaces the JVM-wide default ProxySelector. networkBack must run
 * afterwards to put back the selector captured at class load and to stop the local server.
 */
package am.itsoft.youtomp3.online;

import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import am.itsoft.youtomp3.Device;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.Ui;

/** What a user does and sees in the online parts, for the online tests. */
class Online {
    /** Types the query in the Online tab and submits it; waits for the rows. */
    static List<String> search(PrepareActivity a, String query) {
        Ui.tab(a, 0);
        ((SearchView) a.findViewById(R.id.tabOnlineSearchView)).setQuery(query, true);
        // Waits up to 5 s for the progress layout to be hidden. The results are read whether or
        // not that happened in time.
        Device.runUntil(() -> a.findViewById(R.id.onlineProgressLyt).getVisibility() == View.GONE, 5000);
        return results(a);
    }

    static RecyclerView resultList(PrepareActivity a) {
        return a.findViewById(R.id.tabOnlineRecyclerView);
    }

    static List<String> results(PrepareActivity a) {
        return rows(resultList(a), R.id.searchCellName);
    }

    static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // The exact 480x800 spec makes the list bind only the rows that fit in 800 px. Rows below
        // that are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // A textId of 0 skips reading entirely and leaves the list empty.
        for (int i = 0; textId != 0 && i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    /** Opens the row's menu (its option button) and picks the item. */
    static void menu(RecyclerView list, int row, int optionId, String item) {
        rows(list, 0);
        list.getChildAt(row).findViewById(optionId).performClick();
        Device.run(300);
        Ui.menu(item);
    }

    /**
     * Captured once when the class loads, before any test has replaced the default selector.
     */
    private static final ProxySelector NETWORK = ProxySelector.getDefault();
    /**
     * Holds the server started by the last network call, so that networkBack can stop it.
     */
    private static HttpServer fake;

    /** Sends the app's HTTP through a server answering with handler, or nowhere when handler is null. */
    static void network(HttpHandler handler) throws IOException {
        int port;
        if (handler == null) {
            // With no handler, a free port is taken and closed at once. The proxy then points at a
            // port with nothing listening, so every connection is refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        } else {
            // Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length
            // to the system.
            fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            fake.createContext("/", handler);
            fake.start();
            port = fake.getAddress().getPort();
        }
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        ProxySelector.setDefault(new ProxySelector() {
            // Every URI is sent through the single proxy, whatever its host.
            @Override public List<Proxy> select(URI uri) { return List.of(proxy); }
            // Failures are ignored, so no other route is tried and the app sees the error
            // directly.
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
    }

    static void networkBack() {
        ProxySelector.setDefault(NETWORK);
        // The null check covers the case where the last network call had no handler, or
        // networkBack has already run.
        if (fake != null) fake.stop(0);
        fake = null;
    }
}
