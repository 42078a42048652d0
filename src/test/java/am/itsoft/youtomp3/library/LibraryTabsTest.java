/*
 * Robolectric tests of the Songs, Albums, Artists and Genres tabs and the screens they open. setUp
 * stores three songs through Device.song: Rain and Snow by Ann on the album Clouds in Jazz, and
 * Sun by Bob on Sky in Rock, keeping Sun's file for the scan and delete tests. Tests start the
 * activity, pick a tab with Ui.tab and act through Ui's taps and row menus, then check the visible
 * texts, the playing title and the playing queue. The last test binds adapters directly to check
 * that a row reused for an item without art shows no image.
 */
package am.itsoft.youtomp3.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import am.itsoft.youtomp3.Device;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.Ui;
import am.itsoft.youtomp3.album_tracks.AlbumTracksRva;
import am.itsoft.youtomp3.artist_tracks.ArtistAlbumsRva;
import am.itsoft.youtomp3.model.AlbumInfo;
import am.itsoft.youtomp3.model.SongInfo;

/** The Songs, Albums, Artists and Genres tabs and their screens; the library scan. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {
    private PrepareActivity activity;
    /**
     * Kept so a test can check that Delete removes the file, and so the Rain file's path can be
     * built from it.
     */
    private File sun;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Device.song("Rain", "Ann", "Clouds", "Jazz", 3);
        Device.song("Snow", "Ann", "Clouds", "Jazz", 3);
        sun = Device.song("Sun", "Bob", "Sky", "Rock", 3);
    }

    @Test
    public void scannedFilesShowInTheTabs() {
        // the files are on the card, not yet in the library: the app's own scanner enters them
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        activity = Device.start(true);
        // With the media table emptied, Sun does not show on the songs tab until the app's scanner
        // is called.
        assertFalse(Ui.texts(Ui.tab(activity, 1)).contains("Sun"));
        activity.mediaScanner.scan(sun.getPath(), false);
        // runUntil's result is not asserted; the containsAll checks below fail if a scanned song
        // never showed.
        Device.runUntil(() -> Ui.texts(Ui.tab(activity, 1)).contains("Sun"), 3000);
        // The Rain file's path is built from Sun's by replacing "Sun" with "Rain".
        activity.mediaScanner.scan(sun.getPath().replace("Sun", "Rain"), false);
        Device.runUntil(() -> Ui.texts(Ui.tab(activity, 1)).contains("Rain"), 3000);
        // Only Sun and Rain were scanned, and each tab groups them: albums by Clouds and Sky,
        // artists by Ann and Bob, genres by Jazz and Rock.
        assertTrue(Ui.texts(Ui.tab(activity, 1)).containsAll(List.of("Rain", "Ann", "Sun", "Bob")));
        assertTrue(Ui.texts(Ui.tab(activity, 2)).containsAll(List.of("Clouds", "Sky")));
        assertTrue(Ui.texts(Ui.tab(activity, 3)).containsAll(List.of("Ann", "Bob")));
        assertTrue(Ui.texts(Ui.tab(activity, 5)).containsAll(List.of("Jazz", "Rock")));
    }

    @Test
    public void songsTabPlaysTheSongsAsQueueAndShufflesAll() {
        activity = Device.start(true);
        View songs = Ui.tab(activity, 1);
        // Shuffle all loads the songs in title order as the queue and plays one of them, so the
        // queue's order stays fixed while the playing title can be any of the three.
        Ui.tap(songs, "Shuffle all");
        assertEquals(List.of("Rain", "Snow", "Sun"), Ui.queue(activity));
        assertTrue(Ui.queue(activity).contains(Ui.title(activity)));
        // Tapping a song plays it with the whole list as the queue.
        Ui.tap(songs, "Snow");
        assertEquals("Snow", Ui.title(activity));
        assertEquals(List.of("Rain", "Snow", "Sun"), Ui.queue(activity));
    }

    @Test
    public void albumScreenShowsItsTracksAndPlaysThem() {
        activity = Device.start(true);
        Ui.tap(Ui.tab(activity, 2), "Clouds");
        View album = Ui.screen(activity, "album_tracks");
        // "2 songs" counts Rain and Snow; Sun is on another album and must not show.
        assertTrue(Ui.texts(album).containsAll(List.of("Clouds", "Ann", "2 songs", "Rain", "Snow")));
        assertFalse(Ui.texts(album).contains("Sun"));
        Ui.tap(album, "Snow");
        assertEquals("Snow", Ui.title(activity));
        // Playing from the album makes its two tracks the queue.
        assertEquals(List.of("Rain", "Snow"), Ui.queue(activity));
        Ui.tap(album, "Shuffle");
        // Shuffle keeps the queue in album order, as Shuffle all does.
        assertEquals(List.of("Rain", "Snow"), Ui.queue(activity));
    }

    @Test
    public void albumMenuActsOnTheAlbum() {
        activity = Device.start(true);
        View albums = Ui.tab(activity, 2);
        Ui.option(albums, "Clouds", "Play");
        assertEquals("Rain", Ui.title(activity));
        // Adding Sky appends its only track, Sun, after the Clouds tracks that Play queued.
        Ui.option(albums, "Sky", "Add to playing queue");
        assertEquals(List.of("Rain", "Snow", "Sun"), Ui.queue(activity));
        Ui.option(albums, "Clouds", "Share");
        // The started activity is a chooser; the share intent is its EXTRA_INTENT, with one stream
        // URI for each of the album's two songs.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        Ui.option(albums, "Clouds", "Tag editor");
        assertNotNull(Ui.screen(activity, "tag_editor_album"));
        // Back closes the pushed screen, and the run lets the pop finish before the next row menu.
        activity.onBackPressed();
        Device.run(300);
        Ui.option(albums, "Clouds", "Go to artist");
        assertTrue(Ui.texts(Ui.screen(activity, "artist_tracks")).containsAll(List.of("Ann", "Rain", "Snow")));
        activity.onBackPressed();
        Device.run(300);
        Ui.option(albums, "Sky", "Delete");
        // The confirmation dialog has its own Delete button; tapping it must delete Sun's file and
        // drop the Sky row.
        Ui.tap(Ui.dialog(), "Delete");
        assertFalse(sun.exists());
        assertFalse(Ui.texts(albums).contains("Sky"));
    }

    @Test
    public void artistScreenShowsAlbumsRowAndTracks() {
        activity = Device.start(true);
        View artists = Ui.tab(activity, 3);
        Ui.option(artists, "Bob", "Play");
        // Play from the artist's menu queues Bob's only song.
        assertEquals(List.of("Sun"), Ui.queue(activity));
        Ui.tap(artists, "Ann");
        View artist = Ui.screen(activity, "artist_tracks");
        // "1 album" and "2 songs" sum up Ann: the Clouds album holding Rain and Snow.
        assertTrue(Ui.texts(artist).containsAll(List.of("Ann", "1 album", "2 songs", "Clouds", "Rain", "Snow")));
        Ui.tap(artist, "Snow");
        assertEquals("Snow", Ui.title(activity));
        assertEquals(List.of("Rain", "Snow"), Ui.queue(activity));
        Ui.tap(artists, "Bob");
        // Tapping Bob opens a new artist_tracks screen, so the screen is looked up again before
        // each tap.
        Ui.tap(Ui.screen(activity, "artist_tracks"), "Shuffle");
        assertEquals(List.of("Sun"), Ui.queue(activity));
        Ui.tap(Ui.screen(activity, "artist_tracks"), "⋮");
        // The screen's own "⋮" menu, not a row's, offers the artist image, which opens the photo
        // chooser.
        Ui.menu("Set artist image");
        assertTrue(activity.choosePhotoFrg.isAdded());
    }

    @Test
    public void genreScreenShowsItsTracksAndShuffles() {
        activity = Device.start(true);
        View genres = Ui.tab(activity, 5);
        assertTrue(Ui.texts(genres).containsAll(List.of("Jazz", "Rock")));
        Ui.tap(genres, "Jazz");
        View genre = Ui.screen(activity, "genre_tracks");
        assertTrue(Ui.texts(genre).containsAll(List.of("Jazz", "2 songs", "Rain", "Snow")));
        assertFalse(Ui.texts(genre).contains("Sun"));
        Ui.tap(genre, "Shuffle");
        assertEquals(List.of("Rain", "Snow"), Ui.queue(activity));
        Ui.tap(genre, "⋮");
        Ui.menu("Add to playing queue");
        // The two shuffled Jazz tracks plus the same two added again make four entries; duplicates
        // are kept.
        assertEquals(4, activity.playingQueue.size());
        // Go to album from a track's row menu opens that track's album screen.
        Ui.option(genre, "Rain", "Go to album");
        assertTrue(Ui.texts(Ui.screen(activity, "album_tracks")).contains("Clouds"));
    }

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 8 by 8 blank PNG in the cache directory, enough for the image loader to decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Binds one row to the first item and at once, as a fast scroll does, to the second; then lets loads end. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Drawable rebound(RecyclerView.Adapter adapter, int photo) throws InterruptedException {
        // The holder gets a throwaway FrameLayout parent and view type 0.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        // Binding position 1 right after position 0 reuses the row while the first item's image
        // load is still pending.
        adapter.bindViewHolder(holder, 1);
        // Ten rounds of 100 ms real time, each followed by Device.run, let decodes on other
        // threads finish and post their results.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100); // the image loader decodes on its own threads
            Device.run(300);
        }
        // Null means no image reached the row.
        return ((ImageView) holder.itemView.findViewById(photo)).getDrawable();
    }

    @Test
    public void aRowReboundToAnAlbumWithoutArtKeepsNoEarlierArt() throws Exception {
        activity = Device.start(true);
        // Only clouds gets an art path; sky has none.
        AlbumInfo clouds = new AlbumInfo(), sky = new AlbumInfo();
        clouds.albumArt = picture("clouds.png").getPath();
        ArtistAlbumsRva albums = new ArtistAlbumsRva(activity);
        albums.addAll(new ArrayList<>(List.of(clouds, sky)));
        // The row goes from Clouds to Sky, so the late Clouds art must not land on the Sky row.
        assertNull(rebound(albums, R.id.artistTracksAlbumCellAlbumArt));

        ArrayList<SongInfo> tracks = activity.modifiers.getDeviceTracks();
        tracks.sort((a, b) -> a.title.compareTo(b.title)); // Rain (Clouds), Snow, Sun (Sky)
        ContentValues art = new ContentValues();
        art.put("album_id", tracks.get(0).albumId);
        art.put("_data", picture("rain.png").getPath());
        // Rain's album gets art through the media albumart table, keyed by its album id.
        activity.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), art);
        // Index 1 is Snow after the sort, leaving Rain then Sun, so the row is bound first to
        // Rain, which has art, then to Sun, which has none.
        tracks.remove(1);
        AlbumTracksRva albumTracks = new AlbumTracksRva(activity);
        albumTracks.addAll(tracks);
        assertNull(rebound(albumTracks, R.id.albumTrackCellAlbumArt));
    }
}
