/*
 * Robolectric tests that drive the player of a started PrepareActivity through its views, its
 * media notification and the playing-queue screen, then check the player's fields and what
 * app.configSettings and app.modifiers store. setUp adds three short device songs by one artist
 * and album before starting the app. Tracks are started by tapping a row of the songs tab.
 * Device.run lets pending work go on for a given time, and Device.runUntil polls a condition up to
 * a timeout for asynchronous results such as online search and related items.
 */
package am.itsoft.youtomp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import am.itsoft.youtomp3.Device;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.Ui;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.ListenLaterInfo;
import am.itsoft.youtomp3.model.OnlineInfo;
import me.tankery.lib.circularseekbar.CircularSeekBar;

/** The player, its media notification and the playing queue. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private PrepareActivity app;
    /**
     * Taken from app.playerFrg once per test; the helpers below read its view and its
     * playingSongInfo, onlineId, playType and mediaPlayer.
     */
    private PlayerFrg player;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Each song gets length 30, so the 31_000 steps in the play-order test are each a little
        // longer than one track.
        for (String title : new String[]{"One", "Two", "Three"}) Device.song(title, "Ann", "First", "Rock", 30);
        app = Device.start(true);
        player = app.playerFrg;
    }

    private void play(String title) {
        // Playing from the songs tab also fills the playing queue with the tab's rows, which is
        // why the queue test finds three rows after playing one track.
        Ui.tap(Ui.listRow(app.songsTabFrg.getView().findViewById(R.id.tabSongsRecyclerView), title));
    }

    private View view(int id) {
        return player.getView().findViewById(id);
    }

    private String playing() {
        // Reads playingSongInfo directly, so it throws NullPointerException unless a track has
        // been started.
        return player.playingSongInfo.title;
    }

    @Test
    public void playerControlsActOnThePlayingTrack() {
        play("One");
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("One", Ui.text(player.getView(), R.id.smallPlayerTrackName));

        // Tapping the small player opens the big one over the main content, which stays hidden
        // until the resize button is tapped at the end of the test.
        Ui.tap(view(R.id.playerSmall));
        assertEquals(View.VISIBLE, view(R.id.playerBig).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.mainContentLyt).getVisibility());
        // The state button toggles playback: the first tap pauses and the second resumes.
        Ui.tap(view(R.id.bigStateLyt));
        assertFalse(player.mediaPlayer.isPlaying());
        Ui.tap(view(R.id.bigStateLyt));
        assertTrue(player.mediaPlayer.isPlaying());
        Ui.tap(view(R.id.bigNextLyt));
        assertEquals("Two", playing());
        Ui.tap(view(R.id.bigPreviousLyt));
        assertEquals("One", playing());

        CircularSeekBar bar = (CircularSeekBar) view(R.id.bigSeekBar);
        // setProgress alone does not seek; the test calls onStopTrackingTouch as the bar would,
        // and only then is the position checked.
        bar.setProgress(20);
        player.onStopTrackingTouch(bar); // the finger leaves the bar
        Device.run(100);
        // The position is in milliseconds and integer division drops the rest: for example 20 400
        // ms gives 20.
        assertEquals(20, player.mediaPlayer.getCurrentPosition() / 1000);
        assertTrue(player.mediaPlayer.isPlaying());

        // From the default order, one tap of the repeat button gives "Repeat ON"; the play-order
        // test taps it again for "Repeat Current".
        Ui.tap(view(R.id.bigRepeatLyt));
        assertEquals("Repeat ON", app.configSettings.getPlayOrder());
        Ui.tap(view(R.id.bigShuffleLyt));
        assertTrue(app.configSettings.getShuffle());
        Ui.tap(view(R.id.bigAddFavoritesLyt));
        assertTrue(app.modifiers.isTrackFavorite(player.playingSongInfo.trackId));
        Ui.tap(view(R.id.bigOverflowLyt));
        Ui.menu("Volume");
        assertNotEquals("494", ShadowToast.getTextOfLatestToast());

        Ui.tap(view(R.id.bigResizeLyt));
        assertEquals(View.VISIBLE, app.findViewById(R.id.mainContentLyt).getVisibility());
    }

    private Notification notification() {
        // Notification id 12 is the player's; the shadow gives null when none is posted, which the
        // Close check below relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
    }

    private void press(String button) throws Exception {
        // Sends the PendingIntent of every action whose title matches exactly; a title that
        // matches nothing sends nothing, so the failure shows only in a later assertion.
        for (Notification.Action action : notification().actions) {
            if (action.title.toString().equals(button)) action.actionIntent.send();
        }
        Device.run(300);
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsDriveThePlayer() throws Exception {
        play("One");
        assertEquals("One", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Pressed while playing, the action titled "Play" pauses playback.
        press("Play");
        assertFalse(player.mediaPlayer.isPlaying());
        // Next starts the next track playing even from the paused state, and the notification
        // title follows it.
        press("Next");
        assertEquals("Two", playing());
        assertEquals("Two", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(player.mediaPlayer.isPlaying());
        press("Previous");
        assertEquals("One", playing());
        press("Favorite");
        assertTrue(app.modifiers.isTrackFavorite(player.playingSongInfo.trackId));
        // Close both stops playback and removes the notification.
        press("Close");
        assertFalse(player.mediaPlayer.isPlaying());
        assertNull(notification());
    }

    private View queue(int id) {
        // The queue screen must already be open, through smallPlayerQueueLyt or bigQueueLyt,
        // before this lookup.
        return Ui.screen(app, "playing_queue_frg").findViewById(id);
    }

    @Test
    public void queueScreenPlaysRemovesSavesSharesAndClears() {
        play("One");
        Ui.tap(view(R.id.smallPlayerQueueLyt));
        ViewGroup rows = (ViewGroup) queue(R.id.playingQueueRecyclerView);
        assertEquals(3, rows.getChildCount());
        Ui.tap(Ui.listRow(rows, "Three"));
        assertEquals("Three", playing());
        // Removing Two through its row's remove button leaves One and Three in the queue.
        Ui.tap(Ui.listRow(rows, "Two").findViewById(R.id.playingQueueCellRemoveLyt));
        assertEquals(2, app.playingQueue.size());

        Ui.tap(queue(R.id.playingQueueOptionsLyt));
        Ui.menu("Save as playlist");
        Ui.tap(Ui.listRow((ViewGroup) Ui.dialogView(app, "choose_playlist_frg", R.id.choosePlaylistRecyclerView), "Favorites"));
        // Each test starts from a fresh setUp, so the two saved queue tracks are all that
        // Favorites holds.
        assertEquals(2, app.modifiers.getPlaylistTracks(app.modifiers.getFavoritesId()).size());
        Ui.tap(queue(R.id.playingQueueOptionsLyt));
        Ui.menu("Share");
        // Sharing goes through a chooser: the started activity carries the real share intent in
        // EXTRA_INTENT, whose stream list holds one entry for each queued track.
        Intent shared = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        Ui.tap(queue(R.id.playingQueueOptionsLyt));
        Ui.menu("Clear queue");
        assertEquals(0, app.playingQueue.size());
        assertFalse(player.mediaPlayer.isPlaying());
    }

    @Test
    public void queueScreenMarksThePlayingTrackQueuedTwice() {
        // Three is played, One is queued a second time, and Next then lands on One, so the queue
        // holds One twice.
        play("Three");
        Ui.option(app.songsTabFrg.getView(), "One", "Add to playing queue");
        Ui.tap(view(R.id.bigNextLyt));
        assertEquals("One", playing());
        Ui.tap(view(R.id.smallPlayerQueueLyt));
        ViewGroup rows = (ViewGroup) queue(R.id.playingQueueRecyclerView);
        int marked = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows without the equalizer mark are skipped; exactly one row may be marked, so the
            // mark must follow the playing queue entry and not every row with the same track.
            if (rows.getChildAt(i).findViewById(R.id.playingQueueCellEqualizerLyt).getVisibility() != View.VISIBLE) continue;
            assertTrue(Ui.shows(rows.getChildAt(i), "One"));
            marked++;
        }
        assertEquals(1, marked);
    }

    private boolean plays(String onlineId) {
        // True only when the given online id is current and the media player is actually playing.
        return onlineId.equals(player.onlineId) && player.mediaPlayer.isPlaying();
    }

    @Test
    public void queueScreenListsRelatedTracksOrListenLaterItemsToPlay() {
        // Tab 0 holds the online search; the query is submitted and results arrive asynchronously,
        // hence the wait for more than one row.
        Ui.tab(app, 0);
        ((SearchView) app.findViewById(R.id.tabOnlineSearchView)).setQuery("nora vale", true);
        ViewGroup results = app.findViewById(R.id.tabOnlineRecyclerView);
        assertTrue(Device.runUntil(() -> results.getChildCount() > 1, 5000));
        for (int row = 0; row < 2; row++) {
            Ui.tap(results.getChildAt(row).findViewById(R.id.searchCellOptionLyt));
            Ui.menu("Add to listen later");
        }
        // Tapping the first result plays it online; the queue screen then lists related items,
        // tagged with OnlineInfo, that load asynchronously.
        Ui.tap(results.getChildAt(0));
        Ui.tap(view(R.id.smallPlayerQueueLyt));
        ViewGroup related = (ViewGroup) queue(R.id.playingQueueRecyclerView);
        assertTrue(Device.runUntil(() -> related.getChildCount() > 0, 10_000));
        OnlineInfo next = (OnlineInfo) related.getChildAt(0).getTag();
        Ui.tap(related.getChildAt(0));
        assertTrue(Device.runUntil(() -> plays(next.id), 10_000));
        // Back closes the queue screen before switching to the playlists tab.
        app.onBackPressed();

        Ui.tab(app, 4);
        Ui.tap(app.findViewById(R.id.playlistsListenLaterPlayLyt));
        Ui.tap(view(R.id.bigQueueLyt));
        ViewGroup later = (ViewGroup) queue(R.id.playingQueueRecyclerView);
        assertEquals(2, later.getChildCount());
        // Picks the listen-later row that is not already playing: row 1 if row 0's id equals
        // onlineId, otherwise row 0.
        View other = later.getChildAt(((ListenLaterInfo) later.getChildAt(0).getTag()).id.equals(player.onlineId) ? 1 : 0);
        Ui.tap(other);
        assertTrue(Device.runUntil(() -> plays(((ListenLaterInfo) other.getTag()).id), 10_000));
        assertEquals(Enums.PlayType.ListenLater, player.playType);
    }

    @Test
    public void orderStopsAfterTheLastTrackRepeatStartsOverRepeatCurrentReplays() {
        play("One");
        // Three runs of 31 s cover all three 30-s tracks; with the default order playback ends on
        // Three and stops.
        Device.run(3 * 31_000);
        assertEquals("Three", playing());
        assertFalse(player.mediaPlayer.isPlaying());

        // With repeat on, the state button resumes Three, and when it ends playback wraps round to
        // One.
        Ui.tap(view(R.id.bigRepeatLyt)); // Repeat ON
        Ui.tap(view(R.id.bigStateLyt));
        Device.run(31_000);
        assertEquals("One", playing());
        assertTrue(player.mediaPlayer.isPlaying());

        // The next tap sets repeat of the current track, so after 31 s One is playing again.
        Ui.tap(view(R.id.bigRepeatLyt)); // Repeat Current
        Device.run(31_000);
        assertEquals("One", playing());
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void shuffleRepeatsNoTrackBeforeTheRoundEnds() {
        // Shuffle and repeat are both set before playback starts.
        Ui.tap(view(R.id.bigShuffleLyt));
        Ui.tap(view(R.id.bigRepeatLyt));
        play("One");
        // Each round hears three tracks in a row, which must all differ; the third Next starts the
        // next round, and five rounds are checked.
        for (int round = 0; round < 5; round++) {
            Set<String> heard = new HashSet<>();
            heard.add(playing());
            Ui.tap(view(R.id.bigNextLyt));
            heard.add(playing());
            Ui.tap(view(R.id.bigNextLyt));
            heard.add(playing());
            assertEquals(3, heard.size());
            Ui.tap(view(R.id.bigNextLyt));
        }
    }

    @Test
    public void shuffleGoesOnWhenTheQueueHoldsATrackTwice() {
        Device.failEndlessShuffle(app);
        Ui.tap(view(R.id.bigShuffleLyt));
        Ui.tap(view(R.id.bigRepeatLyt));
        play("One");
        Ui.option(app.songsTabFrg.getView(), "Two", "Add to playing queue");
        // Three tracks from the songs tab plus the second copy of Two give 4.
        assertEquals(4, app.playingQueue.size());
        Set<String> heard = new HashSet<>();
        heard.add(playing());
        for (int i = 0; i < 6; i++) {
            Ui.tap(view(R.id.bigNextLyt));
            heard.add(playing());
        }
        // Seven tracks are heard over six Next taps; all three titles must come up and playback
        // must still be going, so the duplicate entry does not stall shuffling.
        assertEquals(3, heard.size());
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void notificationKeepsOneMediaSessionAcrossTracks() throws Exception {
        play("One");
        Object session = notification().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION);
        press("Next");
        press("Play");
        // The notification must carry an equal session token after a track change and a pause.
        assertEquals(session, notification().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
    }

    @Test
    public void previousAtTheStartKeepsTheFirstTrack() {
        play("One");
        // Previous on the first queue entry keeps One playing rather than stopping.
        Ui.tap(view(R.id.bigPreviousLyt));
        assertEquals("One", playing());
        assertTrue(player.mediaPlayer.isPlaying());
        Ui.tap(view(R.id.bigNextLyt));
        Ui.tap(view(R.id.bigPreviousLyt));
        // After Next and one Previous, a second Previous at the start still stays on One.
        Ui.tap(view(R.id.bigPreviousLyt));
        assertEquals("One", playing());
    }
}
