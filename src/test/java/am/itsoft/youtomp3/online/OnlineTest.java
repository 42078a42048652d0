/*
 * Tests the Online tab end to end. They cover suggestions, search results with durations and
 * photos, the no-result and error states, retry, playing a result and stepping through related
 * tracks, and a conversion that fails. Some tests register an observeForever observer on the
 * activity's task LiveData and keep the data of one message type. Others use Online.network to
 * replace the server with one that refuses, one that sends JSON the app cannot use, or no server
 * at all. The @After hook runs networkBack after every test. Running it a second time only sets
 * the same selector again.
 */
package am.itsoft.youtomp3.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import am.itsoft.youtomp3.Device;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.Ui;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.TaskInfo;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    private PrepareActivity activity;

    @Before
    public void start() {
        Device.setUp();
        activity = Device.start(true);
        Ui.tab(activity, 0);
    }

    @After
    public void networkBack() {
        Online.networkBack();
    }

    @Test
    public void typingSuggestsAndPickingOneSearches() {
        ((SearchView) activity.findViewById(R.id.tabOnlineSearchView)).setQuery("paper", false);
        RecyclerView suggestions = activity.findViewById(R.id.tabOnlineSuggestionRecyclerView);
        // Waits until exactly two suggestion words are shown.
        assertTrue(Device.runUntil(() -> Online.rows(suggestions, R.id.suggestionCellWord).size() == 2, 5000));
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // Tapping the second suggestion runs a search for it, which matches a single title.
        suggestions.getChildAt(1).performClick();
        assertTrue(Device.runUntil(() -> !Online.results(activity).isEmpty(), 5000));
        assertEquals(List.of("Nora Vale - Paper Moon & Stars"), Online.results(activity));
    }

    @Test
    public void suggestionRequestTheServerRefusesEndsWithNoSuggestions() throws Exception {
        List<Object> done = new ArrayList<>();
        // Only GetSuggestionDone messages are kept, each as its data payload.
        activity.getTaskInfoForObserve().observeForever((TaskInfo t) -> {
            if (t.liveDataMsg == Enums.LiveDataMsg.GetSuggestionDone) done.add(t.data);
        });
        AtomicInteger asked = new AtomicInteger();
        // The handler counts requests and answers each with 403 and a short body.
        Online.network(ex -> {
            asked.incrementAndGet();
            byte[] body = "refused".getBytes();
            ex.sendResponseHeaders(403, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        ((SearchView) activity.findViewById(R.id.tabOnlineSearchView)).setQuery("paper", false);
        assertTrue(Device.runUntil(() -> !done.isEmpty(), 5000));
        // Exactly one done message arrives, carrying an empty list, and the single request shows
        // the refusal was not retried.
        assertEquals(List.of(List.of()), done);
        assertEquals(1, asked.get());
    }

    @Test
    public void searchShowsTitlesPhotosAndDurations() {
        assertEquals(List.of("Nora Vale - Paper Boats"), Online.search(activity, "paper boats"));
        View row = Online.resultList(activity).getChildAt(0);
        // The duration is shown as minutes and two-digit seconds.
        assertEquals("3:41", ((TextView) row.findViewById(R.id.searchCellDuration)).getText().toString());
        // The photo loads later than the row, so the test polls for a drawable.
        assertTrue(Device.runUntil(() -> ((ImageView) row.findViewById(R.id.searchCellPhoto)).getDrawable() != null, 5000));
    }

    @Test
    public void searchWithoutMatchShowsNoResult() {
        assertEquals(List.of(), Online.search(activity, "nothing like this"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.onlineNoResult).getVisibility());
    }

    @Test
    public void serverDownShowsErrorAndRetryRepeatsTheQuery() throws Exception {
        // With a null handler, connections are refused, so the search ends with no rows.
        Online.network(null);
        assertEquals(List.of(), Online.search(activity, "harbor lights"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.onlineErrorLyt).getVisibility());
        assertEquals(activity.getString(R.string.no_connection), ((TextView) activity.findViewById(R.id.searchErrorText)).getText().toString());
        // The network is restored before the retry tap, so the repeated query can succeed.
        Online.networkBack();
        activity.findViewById(R.id.searchRetryLyt).performClick();
        assertTrue(Device.runUntil(() -> !Online.results(activity).isEmpty(), 5000));
        assertEquals(List.of("Nora Vale - Harbor Lights"), Online.results(activity));
    }

    @Test
    public void answerTheCodeCannotParseShowsSomethingWrong() throws Exception {
        Online.network(ex -> {
            // This is valid JSON, but the search code cannot parse it. It leads to the
            // something_wrong text, not no_connection.
            byte[] body = "{\"response\":{\"items\":[]}}".getBytes();
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        Online.search(activity, "golden hour");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.onlineErrorLyt).getVisibility());
        assertEquals(activity.getString(R.string.something_wrong), ((TextView) activity.findViewById(R.id.searchErrorText)).getText().toString());
    }

    @Test
    public void tappingResultPlaysItAndWalksRelatedTracks() {
        Online.search(activity, "nora vale");
        Online.resultList(activity).getChildAt(0).performClick();
        assertTrue(Device.runUntil(() -> activity.playerFrg.mediaPlayer.isPlaying(), 10000));
        // The listening copy is saved under the app's data dir as downloadedListenSongs/<id>.mp3.
        assertTrue(new File(activity.getApplicationInfo().dataDir, "downloadedListenSongs/kX3vT9qLm2A.mp3").length() > 0);
        assertTrue(Device.runUntil(() -> !activity.playerFrg.onlineRelatedInfo.isEmpty(), 5000));
        // opened after the listen download, so only its own refresh fills the related list
        activity.findViewById(R.id.bigQueueLyt).performClick();
        Device.run(500);
        RecyclerView queue = Ui.screen(activity, "playing_queue_frg").findViewById(R.id.playingQueueRecyclerView);
        // The queue screen lists the related tracks, not the one playing.
        assertEquals(List.of("Nora Vale - Harbor Lights", "Nora Vale - Paper Moon & Stars"), Online.rows(queue, R.id.searchCellName));

        activity.findViewById(R.id.bigNextLyt).performClick();
        // Next sets the new onlineId at once, before its playback starts.
        assertEquals("Qw8zR1bYc0D", activity.playerFrg.onlineId);
        assertTrue(Device.runUntil(() -> activity.playerFrg.mediaPlayer.isPlaying() && !activity.playerFrg.onlineRelatedInfo.isEmpty(), 10000));
        Device.run(300);
        activity.findViewById(R.id.bigPreviousLyt).performClick();
        // Previous goes back to the first result's id, and the test waits for it to play and to
        // get related tracks again.
        assertEquals("kX3vT9qLm2A", activity.playerFrg.onlineId);
        assertTrue(Device.runUntil(() -> activity.playerFrg.mediaPlayer.isPlaying() && !activity.playerFrg.onlineRelatedInfo.isEmpty(), 10000));
    }

    @Test
    public void failedConversionStillReachesConvertForListenDone() throws Exception {
        // The search runs while the network works, and the network is cut only afterwards, so the
        // tap reaches the conversion step.
        Online.search(activity, "ocean blue");
        List<Object> done = new ArrayList<>();
        activity.getTaskInfoForObserve().observeForever((TaskInfo t) -> {
            if (t.liveDataMsg == Enums.LiveDataMsg.ConvertForListenDone) done.add(t.data);
        });
        Online.network(null);
        Online.resultList(activity).getChildAt(0).performClick();
        assertTrue(Device.runUntil(() -> !done.isEmpty(), 10000));
        // The done message still arrives with the item's id even though conversion failed.
        assertEquals(List.of("Ua1oC3iVx8P"), done);
        assertFalse(activity.playerFrg.mediaPlayer.isPlaying());
        // A failed conversion leaves the player stopped and removes the id from downloadTrackName.
        assertFalse(activity.downloadTrackName.containsKey("Ua1oC3iVx8P"));
    }
}
