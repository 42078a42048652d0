/*
 * Robolectric tests of the Playlists tab, position 4: its built-in cards, creating playlists, the
 * chooser that adds tracks to a playlist, the playlist screen and its menu, and the rules for
 * duplicate tracks and blank names. setUp stores Rain and Snow (Ann, Clouds) and Sun (Bob, Sky)
 * and starts the activity on the tabs. create and playlist wrap steps several tests repeat: making
 * a playlist through the "+ New" dialog, and opening one to read its texts before going back.
 * Checks read visible texts, the playing queue and the latest toast.
 */
package am.itsoft.youtomp3.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import am.itsoft.youtomp3.Device;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.Ui;

/** The Playlists tab, its cards and user playlists. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    private PrepareActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Device.song("Rain", "Ann", "Clouds", "Jazz", 3);
        Device.song("Snow", "Ann", "Clouds", "Jazz", 3);
        Device.song("Sun", "Bob", "Sky", "Rock", 3);
        activity = Device.start(true);
    }

    /**
     * Returns the playlists page so callers can check it after the dialog closes.
     */
    private View create(String name) {
        View tab = Ui.tab(activity, 4);
        Ui.tap(tab, "+ New");
        // Ui.dialog is the latest dialog, here the name prompt opened by "+ New".
        Ui.type(Ui.dialog(), name);
        Ui.tap(Ui.dialog(), "Create");
        return tab;
    }

    private List<String> playlist(String name) {
        Ui.tap(Ui.tab(activity, 4), name);
        // Texts are copied before back closes the screen; the run after it finishes the pop, so
        // the next tab tap finds the tab again.
        List<String> shown = Ui.texts(Ui.screen(activity, "playlist_tracks"));
        activity.onBackPressed();
        Device.run(300);
        return shown;
    }

    @Test
    public void playlistsTabShowsTheCardsOpensAndPlays() {
        View tab = Ui.tab(activity, 4);
        // At start the tab shows the four built-in cards and the empty-list text.
        assertTrue(Ui.texts(tab).containsAll(List.of("Most played", "History", "Favorites", "Listen later", "No playlists yet")));
        Ui.tap(Ui.tab(activity, 1), "Sun");
        // Playing Sun adds it to History, whose card then counts "1 track".
        assertTrue(Ui.texts(tab).contains("1 track"));
        Ui.tap(tab, "History");
        assertTrue(Ui.texts(Ui.screen(activity, "playlist_tracks")).containsAll(List.of("History", "Sun")));
        activity.onBackPressed();
        Device.run(300);
        create("Road");
        Ui.option(Ui.tab(activity, 2), "Clouds", "Add to playlist");
        Ui.tap(Ui.dialog(), "Road");
        // Play from the playlist's row menu queues its two tracks in album order.
        Ui.option(tab, "Road", "Play");
        assertEquals(List.of("Rain", "Snow"), Ui.queue(activity));
        // The Most played card's play button queues Sun then Rain, the songs played so far.
        activity.findViewById(R.id.playlistsMostPlayedPlayLyt).performClick();
        Device.run(300);
        assertEquals(List.of("Sun", "Rain"), Ui.queue(activity));
    }

    @Test
    public void tracksGoIntoAnExistingOrANewPlaylistThroughTheChooser() {
        View tab = create("Road");
        // "1" is the playlist count shown on the tab.
        assertTrue(Ui.texts(tab).containsAll(List.of("Road", "1")));
        Ui.option(Ui.tab(activity, 2), "Clouds", "Add to playlist");
        assertTrue(Ui.texts(Ui.dialog()).containsAll(List.of("Favorites", "Road")));
        Ui.tap(Ui.dialog(), "Road");
        // Picking an existing playlist adds the whole album and confirms with a toast naming it.
        assertEquals("Added to playlist Road", ShadowToast.getTextOfLatestToast());
        Ui.option(Ui.tab(activity, 1), "Sun", "Add to playlist");
        // "+ New playlist" opens a name prompt; creating there puts the pending track into the new
        // playlist.
        Ui.tap(Ui.dialog(), "+ New playlist");
        Ui.type(Ui.dialog(), "Night");
        Ui.tap(Ui.dialog(), "Create");
        // "2" is the count after Night is created.
        assertTrue(Ui.texts(Ui.tab(activity, 4)).containsAll(List.of("Road", "Night", "2")));
        assertTrue(playlist("Road").containsAll(List.of("Rain", "Snow", "2 tracks")));
        assertTrue(playlist("Night").containsAll(List.of("Sun", "1 track")));
    }

    @Test
    public void chooseTracksScreenAddsTheSelectedAndRemoveTakesOneOut() {
        create("Road");
        Ui.tap(Ui.tab(activity, 4), "Road");
        Ui.tap(Ui.screen(activity, "playlist_tracks"), "+ Add songs");
        View choose = Ui.screen(activity, "choose_tracks");
        Ui.tap(choose, "Snow");
        // The add button's label counts the selected tracks.
        assertTrue(Ui.texts(choose).contains("Add 1 selected"));
        Ui.tap(choose, "Add 1 selected");
        View screen = Ui.screen(activity, "playlist_tracks");
        assertTrue(Ui.texts(screen).containsAll(List.of("Snow", "1 track")));
        Ui.tap(screen, "+ Add songs");
        choose = Ui.screen(activity, "choose_tracks");
        // Tracks already in the playlist are left out of the chooser.
        assertFalse(Ui.texts(choose).contains("Snow"));
        // All selects the two remaining songs, Rain and Sun.
        Ui.tap(choose, "All");
        Ui.tap(choose, "Add 2 selected");
        assertTrue(Ui.texts(screen).containsAll(List.of("Rain", "Snow", "Sun", "3 tracks")));
        Ui.option(screen, "Snow", "Remove from playlist");
        assertFalse(Ui.texts(screen).contains("Snow"));
        // Removing one track drops the count from 3 to 2.
        assertTrue(Ui.texts(screen).contains("2 tracks"));
    }

    @Test
    public void playlistScreenRenamesQueuesChangesCoverAndDeletes() {
        create("Road");
        Ui.option(Ui.tab(activity, 1), "Rain", "Add to playlist");
        Ui.tap(Ui.dialog(), "Road");
        Ui.tap(Ui.tab(activity, 4), "Road");
        View screen = Ui.screen(activity, "playlist_tracks");
        // Add to queue from the screen makes Rain, its only track, the queue.
        Ui.tap(screen, "Add to queue");
        assertEquals(List.of("Rain"), Ui.queue(activity));
        Ui.tap(screen, "⋮");
        Ui.menu("Rename");
        Ui.type(Ui.dialog(), "Trip");
        Ui.tap(Ui.dialog(), "Rename");
        assertTrue(Ui.texts(screen).contains("Trip"));
        Ui.tap(screen, "⋮");
        Ui.menu("Change cover");
        assertTrue(activity.choosePhotoFrg.isAdded());
        // The chooser is dismissed directly, then run, so the "⋮" button can be tapped again.
        activity.choosePhotoFrg.dismiss();
        Device.run(300);
        Ui.tap(screen, "⋮");
        Ui.menu("Delete");
        Ui.tap(Ui.dialog(), "Delete");
        // Deleting closes the playlist screen, and the tab falls back to the empty-list text.
        assertNull(Ui.screen(activity, "playlist_tracks"));
        assertFalse(Ui.texts(Ui.tab(activity, 4)).contains("Trip"));
        assertTrue(Ui.texts(Ui.tab(activity, 4)).contains("No playlists yet"));
    }

    @Test
    public void tracksAlreadyInThePlaylistAreNotAddedAgain() {
        create("Road");
        Ui.option(Ui.tab(activity, 2), "Clouds", "Add to playlist");
        Ui.tap(Ui.dialog(), "Road");
        Ui.option(Ui.tab(activity, 1), "Rain", "Add to playlist");
        Ui.tap(Ui.dialog(), "Road");
        // Rain is already in Road through Clouds, so nothing is added, a toast says so and the
        // chooser stays open, hence the dismiss below.
        assertEquals("The tracks are already in Road playlist", ShadowToast.getTextOfLatestToast());
        assertTrue(Ui.texts(Ui.dialog()).contains("Road"));
        ShadowDialog.getLatestDialog().dismiss();
        Ui.option(Ui.tab(activity, 1), "Sun", "Add to playlist");
        Ui.tap(Ui.dialog(), "Road");
        // Sun is new and goes in, while Rain is not doubled, giving 3 tracks.
        assertTrue(playlist("Road").containsAll(List.of("Rain", "Snow", "Sun", "3 tracks")));
    }

    @Test
    public void aTrackTwiceInTheQueueIsSavedOnce() {
        create("Road");
        View songs = Ui.tab(activity, 1);
        Ui.tap(songs, "Rain");
        Ui.option(songs, "Rain", "Add to playing queue");
        // Tapping Rain queues all three songs, and the menu then adds Rain again at the end.
        assertEquals(List.of("Rain", "Snow", "Sun", "Rain"), Ui.queue(activity));
        // Opens the playing queue screen from the small player.
        activity.findViewById(R.id.smallPlayerQueueLyt).performClick();
        Device.run(500);
        Ui.tap(Ui.screen(activity, "playing_queue_frg"), "⋮");
        Ui.menu("Save as playlist");
        Ui.tap(Ui.dialog(), "Road");
        activity.onBackPressed();
        Device.run(300);
        // Two back presses return to the tabs before the playlist is read.
        activity.onBackPressed();
        Device.run(300);
        // Four queue entries with Rain twice are saved as three tracks.
        assertTrue(playlist("Road").contains("3 tracks"));
    }

    @Test
    public void aBlankPlaylistNameCreatesNothing() {
        View tab = Ui.tab(activity, 4);
        Ui.tap(tab, "+ New");
        Ui.type(Ui.dialog(), "   ");
        Ui.tap(Ui.dialog(), "Create");
        // With a name of only spaces the dialog stays open and the playlist count stays "0".
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Ui.texts(tab).containsAll(List.of("0", "No playlists yet")));
        Ui.type(Ui.dialog(), "");
        // With an empty name the Create button is disabled; Ui.row still finds it because it
        // remains clickable.
        assertFalse(Ui.row(Ui.dialog(), "Create").isEnabled());
    }
}
