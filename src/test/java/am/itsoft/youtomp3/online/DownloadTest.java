/*
 * Tests that the first result of a "golden hour" search can be downloaded from three places: the
 * result menu, the player's menu and the listen later menu. Each path must end with a non-empty
 * file in the public Music folder. Every test searches first, and the @After hook puts the default
 * proxy back and stops any local server. The first test also checks two more things: the first
 * Download request only brings up an updating dialog and no toast, and a slowed network lets
 * notification 2 show progress and then disappear when the download is done.
 */
package am.itsoft.youtomp3.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;

import am.itsoft.youtomp3.Device;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.Ui;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private PrepareActivity activity;

    @Before
    public void start() {
        Device.setUp();
        activity = Device.start(true);
        Online.search(activity, "golden hour");
    }

    @After
    public void networkBack() {
        // Runs after every test, so a rerouted network never carries over into the next test.
        Online.networkBack();
    }

    @Test
    public void downloadFromResultMenuEndsInSongs() throws Exception {
        Online.menu(Online.resultList(activity), 0, R.id.searchCellOptionLyt, "Download");
        // The first Download brings up an updating dialog rather than a started-download toast.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(Ui.shows(update.getWindow().getDecorView(), activity.getString(R.string.toast_updating)));
        assertTrue(Device.runUntil(() -> !update.isShowing(), 5000));
        // No toast at all shows the first tap started no download.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Throttling the transfer keeps the download running long enough for its progress
        // notification to be seen.
        slowNetwork();
        Online.menu(Online.resultList(activity), 0, R.id.searchCellOptionLyt, "Download");
        assertEquals(activity.getString(R.string.toast_download_started), ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to 20 s until notification id 2 exists and reports progress above zero.
        assertTrue(Device.runUntil(() -> {
            Notification n = shadowOf(notifications).getNotification(2);
            return n != null && n.extras.getInt(Notification.EXTRA_PROGRESS) > 0;
        }, 20000));

        File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Sol Rivera - Golden Hour.mp3");
        // The download counts as finished only once the file is non-empty and the activity's
        // isDownloadInProcess flag has gone false.
        assertTrue(Device.runUntil(() -> music.length() > 0 && !activity.isDownloadInProcess, 20000));
        // Once the download is finished, its progress notification is removed.
        assertNull(shadowOf(notifications).getNotification(2));
        Ui.tab(activity, 1);
        // The songs tab lists the file by its name without the .mp3 extension.
        assertTrue(Device.runUntil(() -> Online.rows(activity.findViewById(R.id.tabSongsRecyclerView), R.id.songCellName)
                .contains("Sol Rivera - Golden Hour"), 5000));
    }

    @Test
    public void downloadFromPlayersMenu() {
        Online.resultList(activity).getChildAt(0).performClick();
        // Tapping the result opens it in the player. The 500 ms wait lets the player's views come
        // up before its overflow is used.
        Device.run(500);
        activity.findViewById(R.id.bigOverflowLyt).performClick();
        Device.run(300);
        Ui.menu("Download");
        assertMovedToMusic();
    }

    @Test
    public void downloadFromListenLaterMenu() {
        // The flag is set directly on the activity before the listen later route is taken.
        activity.isYouTubeDlUpdated = true;
        Online.menu(Online.resultList(activity), 0, R.id.searchCellOptionLyt, "Add to listen later");
        Ui.tab(activity, 4);
        activity.findViewById(R.id.playlistsListenLaterLyt).performClick();
        Device.run(500);
        Online.menu(activity.findViewById(R.id.listenLaterRecyclerView), 0, R.id.listenLaterCellOptionLyt, "Download");
        assertMovedToMusic();
    }

    /**
     * This is the end check shared by the menu routes: it waits up to 20 s for the same file and
     * for the in-process flag to clear.
     */
    private void assertMovedToMusic() {
        File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Sol Rivera - Golden Hour.mp3");
        assertTrue(Device.runUntil(() -> music.length() > 0 && !activity.isDownloadInProcess, 20000));
    }

    /** Hands the stand-in's answers on in small steps, so a download takes a while. */
    private void slowNetwork() throws Exception {
        Online.network(ex -> {
            // Proxy.NO_PROXY sends this request straight to its target. Without it, the request
            // would go back through the rerouted default selector to this same server.
            HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
            ex.getResponseHeaders().set("Content-Type", c.getContentType());
            // The upstream status code and length are copied, so the app sees the same answer as
            // before, only more slowly.
            ex.sendResponseHeaders(c.getResponseCode(), c.getContentLengthLong());
            try (InputStream in = c.getInputStream(); OutputStream out = ex.getResponseBody()) {
                byte[] buf = new byte[64 * 1024];
                // Copies up to 64 KiB per read and sleeps 100 ms after each write. For example, a
                // 1 MiB body takes 16 writes and about 1.6 s. The loop ends once read returns -1.
                for (int n; (n = in.read(buf)) > 0; Thread.sleep(100)) out.write(buf, 0, n);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, so the server thread can still tell it was
                // interrupted.
                Thread.currentThread().interrupt();
            }
        });
    }
}
