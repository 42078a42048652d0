/*
 * Robolectric tests that work the library's track, album and artist menus through the Ui helpers
 * and check what each action does to the files, the tags, the playing queue and the player. Every
 * test starts from the three songs that setUp makes and a freshly started activity. Two of the
 * songs share an artist and an album, so the counts that the tests expect follow from that.
 * Renames are checked twice: once in the visible list and once by reading the tag back from the
 * file. Screens opened on the way are closed with onBackPressed and then a 300 ms Device.run
 * before the next menu action.
 */
package am.itsoft.youtomp3.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import am.itsoft.youtomp3.Device;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.Ui;

/** The track menu, renames, Most played and History. */
@RunWith(RobolectricTestRunner.class)
public class TrackMenuTest {
    private PrepareActivity activity;
    /**
     * Only these two files are kept, so tests can check whether they still exist and read their
     * tags. Sun is checked only by its title.
     */
    private File rain, snow;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Rain and Snow share artist Ann and album Clouds, so renaming either group has to rewrite
        // both files. Sun is the only track by Bob on Sky.
        rain = Device.song("Rain", "Ann", "Clouds", "Jazz", 3);
        snow = Device.song("Snow", "Ann", "Clouds", "Jazz", 3);
        Device.song("Sun", "Bob", "Sky", "Rock", 3);
        activity = Device.start(true);
    }

    /**
     * Reads the first value of the field straight from the file on disk, so the assertions see
     * what was actually written rather than what the UI shows.
     */
    private static String tag(File f, FieldKey key) throws Exception {
        return AudioFileIO.read(f).getTag().getFirst(key);
    }

    @Test
    public void trackMenuActsOnTheTrack() {
        // Tab index 1 is the songs list. The tests read track titles from it.
        View songs = Ui.tab(activity, 1);
        Ui.option(songs, "Snow", "Add to playing queue");
        // Adding to an empty queue makes that track the one shown as playing.
        assertEquals("Snow", Ui.title(activity));
        Ui.option(songs, "Sun", "Add to playing queue");
        // A second add goes behind the first, so the queue keeps the order in which tracks were
        // added.
        assertEquals(List.of("Snow", "Sun"), Ui.queue(activity));
        Ui.option(songs, "Rain", "Add to playlist");
        assertTrue(activity.choosePlaylistFrg.isAdded());
        // The chooser is dismissed so it doesn't sit over the list when the next menu opens.
        activity.choosePlaylistFrg.dismiss();
        Ui.option(songs, "Rain", "Share");
        // Share starts a chooser, and the real ACTION_SEND intent is wrapped in its EXTRA_INTENT,
        // so it has to be unwrapped before checking.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        Ui.option(songs, "Rain", "Details");
        // containsAll lets the details dialog show other rows besides these three.
        assertTrue(Ui.texts(Ui.dialog()).containsAll(List.of("File name: Rain.mp3", "Format: audio/mpeg", "Bitrate: 128 kb/s")));
        Ui.tap(Ui.dialog(), "Edit");
        assertNotNull(Ui.screen(activity, "tag_editor_track"));
        activity.onBackPressed();
        // Gives the back navigation 300 ms to settle before the list's next menu is opened.
        Device.run(300);
        Ui.option(songs, "Rain", "Go to album");
        assertTrue(Ui.texts(Ui.screen(activity, "album_tracks")).containsAll(List.of("Clouds", "Rain")));
        activity.onBackPressed();
        Device.run(300);
        Ui.option(songs, "Sun", "Go to artist");
        assertTrue(Ui.texts(Ui.screen(activity, "artist_tracks")).containsAll(List.of("Bob", "Sun")));
        activity.onBackPressed();
        Device.run(300);
        // the user has let the app change system settings
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Ui.option(songs, "Rain", "Set as ringtone");
        assertTrue(ShadowToast.showedToast("Rain set as ringtone"));
        assertNotNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
        // a copy under the file's own name rings; the song stays where it was
        assertTrue(new File(Environment.getExternalStorageDirectory(), "media/ringtone/Rain.mp3").exists());
        assertTrue(rain.exists());
        // The menu's Delete only opens a confirmation dialog. Its own Delete button is what
        // removes both the file and the row.
        Ui.option(songs, "Rain", "Delete");
        Ui.tap(Ui.dialog(), "Delete");
        assertFalse(rain.exists());
        assertFalse(Ui.texts(songs).contains("Rain"));
    }

    @Test
    public void deletingThePlayingTrackMovesThePlayerOn() {
        View songs = Ui.tab(activity, 1);
        // Rain is started first, so the deletion hits the track that is playing.
        Ui.tap(songs, "Rain");
        Ui.option(songs, "Rain", "Delete");
        Ui.tap(Ui.dialog(), "Delete");
        assertFalse(rain.exists());
        // The two remaining tracks stay queued in their order, and the next assertion checks that
        // the player now shows one of them.
        assertEquals(List.of("Snow", "Sun"), Ui.queue(activity));
        assertTrue(Ui.queue(activity).contains(Ui.title(activity)));
        assertFalse(Ui.texts(songs).contains("Rain"));
    }

    @Test
    public void renamingATrackRewritesItsTags() throws Exception {
        // Tapping Rain plays it. The small player is then expanded and its overflow opened, which
        // is where Rename lives.
        Ui.tap(Ui.tab(activity, 1), "Rain");
        activity.findViewById(R.id.playerSmall).performClick();
        activity.findViewById(R.id.bigOverflowLyt).performClick();
        Device.run(300);
        Ui.menu("Rename");
        Ui.type(Ui.dialog(), "Drizzle");
        Ui.tap(Ui.dialog(), "Rename");
        // The rename finishes asynchronously, so the test polls for up to 5000 ms until the songs
        // tab shows the new title.
        Device.runUntil(() -> Ui.texts(Ui.tab(activity, 1)).contains("Drizzle"), 5000);
        assertEquals("Drizzle", tag(rain, FieldKey.TITLE));
        // The genre is unchanged, which shows the rename rewrites only the title field and keeps
        // the other tags.
        assertEquals("Jazz", tag(rain, FieldKey.GENRE));
        assertEquals("Drizzle", Ui.title(activity));
        // The old title must be gone from the list, not just shown next to the new one.
        assertFalse(Ui.texts(Ui.tab(activity, 1)).contains("Rain"));
    }

    @Test
    public void renamingAnArtistRetagsAllItsTracks() throws Exception {
        // Tab index 3 lists artists.
        View artists = Ui.tab(activity, 3);
        Ui.option(artists, "Ann", "Rename");
        Ui.type(Ui.dialog(), "Anna");
        Ui.tap(Ui.dialog(), "Rename");
        Device.runUntil(() -> Ui.texts(artists).contains("Anna"), 5000);
        // List.contains compares whole strings, so "Anna" does not count as "Ann". This line
        // proves the old name is gone.
        assertFalse(Ui.texts(artists).contains("Ann"));
        assertEquals("Anna", tag(rain, FieldKey.ARTIST));
        assertEquals("Anna", tag(snow, FieldKey.ARTIST));
    }

    @Test
    public void renamingAnAlbumRetagsAllItsTracks() throws Exception {
        View albums = Ui.tab(activity, 2);
        Ui.option(albums, "Clouds", "Rename");
        Ui.type(Ui.dialog(), "Mist");
        Ui.tap(Ui.dialog(), "Rename");
        Device.runUntil(() -> Ui.texts(albums).contains("Mist"), 5000);
        assertFalse(Ui.texts(albums).contains("Clouds"));
        assertEquals("Mist", tag(rain, FieldKey.ALBUM));
        assertEquals("Mist", tag(snow, FieldKey.ALBUM));
        // Both Clouds tracks move to Mist, so the renamed album still counts 2 songs.
        assertTrue(Ui.texts(albums).contains("2 songs"));
    }

    @Test
    public void mostPlayedAndHistoryFillAsTracksPlay() {
        View songs = Ui.tab(activity, 1);
        // Rain is played twice and Snow once. Sun is never played.
        Ui.tap(songs, "Rain");
        Ui.tap(songs, "Snow");
        Ui.tap(songs, "Rain");
        View tab = Ui.tab(activity, 4);
        Ui.tap(tab, "Most played");
        // Each played track is listed once however often it played, so the count is 2 tracks, not
        // 3 plays.
        assertTrue(Ui.texts(Ui.screen(activity, "playlist_tracks")).containsAll(List.of("Rain", "Snow", "2 tracks")));
        activity.onBackPressed();
        Device.run(300);
        Ui.tap(tab, "History");
        List<String> history = Ui.texts(Ui.screen(activity, "playlist_tracks"));
        assertTrue(history.containsAll(List.of("Rain", "Snow", "2 tracks")));
        // A track that was never played stays out of History.
        assertFalse(history.contains("Sun"));
    }
}
