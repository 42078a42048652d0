/*
 * Robolectric tests of the track and album tag editors and of album photos. Results are checked in
 * the audio files' tags, read back with jaudiotagger, and in the app's library through
 * app.modifiers. Photos come from a simulated camera app and crop screen in shootAndCrop, whose
 * results are handed back to the activity as activity results. editAlbum runs the whole
 * album-editor flow and waits for its progress dialog to close.
 */
package am.itsoft.youtomp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import am.itsoft.youtomp3.Device;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.Ui;
import am.itsoft.youtomp3.model.SongInfo;

/** Tag editors and photos. */
@RunWith(RobolectricTestRunner.class)
public class TagsPhotosTest {
    private PrepareActivity app;
    /**
     * The song files are kept so tests can read their tags back and overwrite one of them.
     */
    private File one, two, three;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // One and Two share album First by Ann; Three is alone in album Second with genre Jazz.
        one = Device.song("One", "Ann", "First", "Rock", 5);
        two = Device.song("Two", "Ann", "First", "Rock", 5);
        three = Device.song("Three", "Bob", "Second", "Jazz", 5);
        app = Device.start(true);
    }

    private View albumRow(String name) {
        return Ui.listRow(app.albumsTabFrg.getView().findViewById(R.id.tabAlbumsRecyclerView), name);
    }

    private SongInfo track(String title) {
        // Linear scan of the device tracks by exact title, giving null when none matches, which
        // makes it usable as a polling condition.
        for (SongInfo song : app.modifiers.getDeviceTracks()) if (song.title.equals(title)) return song;
        return null;
    }

    private static Tag tags(File file) throws Exception {
        return AudioFileIO.read(file).getTag();
    }

    @Test
    public void trackTagEditorWritesTheFileTheLibraryAndTheLyrics() throws Exception {
        Ui.tap(Ui.listRow(app.songsTabFrg.getView().findViewById(R.id.tabSongsRecyclerView), "One").findViewById(R.id.songCellOptionLyt));
        Ui.menu("Tag editor");
        View editor = Ui.screen(app, "tag_editor_track");
        assertEquals("Ann", Ui.text(editor, R.id.tagEditorTrackArtistName));
        Ui.type(editor, R.id.tagEditorTrackName, "Uno");
        Ui.type(editor, R.id.tagEditorTrackArtistName, "Ana");
        Ui.type(editor, R.id.tagEditorTrackAlbumName, "Primero");
        Ui.type(editor, R.id.tagEditorTrackGenre, "Pop");
        Ui.type(editor, R.id.tagEditorTrackYear, "1999");
        Ui.type(editor, R.id.tagEditorTrackLyrics, "la la");
        // Saving runs asynchronously, so the test polls until the library holds a track titled
        // "Uno" before reading the file.
        Ui.tap(editor.findViewById(R.id.tagEditorTrackSave));

        assertTrue(Device.runUntil(() -> track("Uno") != null, 5000));
        Tag tag = tags(one);
        assertEquals("Ana", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Primero", tag.getFirst(FieldKey.ALBUM));
        assertEquals("1999", tag.getFirst(FieldKey.YEAR));
        assertEquals("Pop", tag.getFirst(FieldKey.GENRE));
        SongInfo uno = track("Uno");
        assertEquals("Primero", uno.album);
        // The year typed as text is stored in the library as the number 1999.
        assertEquals(1999, uno.year);
        // The lyrics are read back from the library by trackId, not from the file's tag.
        assertEquals("la la", app.modifiers.getLocalTrackLyrics(uno.trackId));
    }

    /** The camera app writes a picture where it was asked to; then the crop screen runs and answers. */
    private void shootAndCrop(int width, int height) throws Exception {
        Ui.tap(Ui.dialogView(app, "choose_photo_frg", R.id.choosePhotoCameraLyt));
        // The camera is started for a result, and its EXTRA_OUTPUT uri tells where the picture has
        // to go.
        Intent camera = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The uri is resolved to a file path through the _data column; if the query finds no row
        // the path is empty and FileOutputStream throws, failing the test.
        try (Cursor row = app.getContentResolver().query(target, new String[]{"_data"}, null, null, null);
             FileOutputStream out = new FileOutputStream(row.moveToFirst() ? row.getString(0) : "")) {
            // A blank bitmap of the requested size stands for the photo, written as JPEG at
            // quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera answers RESULT_OK with no data, so the app must read the picture from the
        // target it chose.
        shadowOf(app).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(app).getNextStartedActivityForResult().intent;
        // The crop intent is run as a real activity, and its result code and result intent are
        // passed back to the app.
        Activity cropper = Device.launch(crop);
        shadowOf(app).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Device.run(300);
    }

    private void editAlbum(String name, String genre, int photoWidth) throws Exception {
        Ui.tap(albumRow(name).findViewById(R.id.albumCellOptionLyt));
        Ui.menu("Tag editor");
        View editor = Ui.screen(app, "tag_editor_album");
        Ui.tap(editor.findViewById(R.id.tagEditorAlbumChoosePhotoLyt));
        shootAndCrop(photoWidth, photoWidth);
        Ui.type(editor, R.id.tagEditorAlbumGenre, genre);
        Ui.type(editor, R.id.tagEditorAlbumYear, "2001");
        Ui.tap(editor.findViewById(R.id.tagEditorAlbumSave));
        // Waits up to 5 s for the latest dialog, the save progress dialog, to close.
        assertTrue(Device.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000)); // the progress dialog
        app.onBackPressed();
        Device.run(300);
    }

    @Test
    public void albumTagEditorRetagsEveryTrackAndKeepsEachAlbumsPhoto() throws Exception {
        // Distinct photo widths, 120 and 80, let the test tell the two albums' photos apart.
        editAlbum("First", "Blues", 120);
        editAlbum("Second", "Soul", 80);
        assertEquals("Blues", tags(one).getFirst(FieldKey.GENRE));
        assertEquals("Blues", tags(two).getFirst(FieldKey.GENRE));
        assertEquals("2001", tags(two).getFirst(FieldKey.YEAR));
        assertEquals("Soul", tags(three).getFirst(FieldKey.GENRE)); // the only track of its album
        String first = app.modifiers.getDeviceTrackAlbumArt(app.modifiers.getAlbumId("First"));
        String second = app.modifiers.getDeviceTrackAlbumArt(app.modifiers.getAlbumId("Second"));
        // Different art paths, with First still 120 wide, show that editing Second did not replace
        // First's photo.
        assertNotEquals(first, second);
        assertEquals(120, BitmapFactory.decodeFile(first).getWidth());
    }

    @Test
    public void albumTagEditorStopsWithAnErrorAtATrackItCannotRead() throws Exception {
        // Overwriting Two with 1000 zero bytes leaves a file the tag reader cannot parse.
        try (FileOutputStream out = new FileOutputStream(two)) {
            out.write(new byte[1000]);
        }
        editAlbum("First", "Blues", 120); // the progress dialog closes
        assertTrue(ShadowToast.showedToast("Something went wrong"));
        // One is changed before the failure and keeps its new genre, so tags written before the
        // error are not undone.
        assertEquals("Blues", tags(one).getFirst(FieldKey.GENRE));
    }

    @Test
    public void albumPhotoFromTheCameraIsCroppedSquareThenResetAndSearchedOnTheWeb() throws Exception {
        int albumId = app.modifiers.getAlbumId("First");
        Ui.tap(albumRow("First").findViewById(R.id.albumCellMainLyt));
        View choose = Ui.screen(app, "album_tracks").findViewById(R.id.albumTracksChoosePhotoLyt);
        Ui.tap(choose);
        // A 300 by 200 picture is cropped to a 200 by 200 square.
        shootAndCrop(300, 200);
        Bitmap photo = BitmapFactory.decodeFile(app.modifiers.getDeviceTrackAlbumArt(albumId));
        assertEquals(200, photo.getWidth());
        assertEquals(200, photo.getHeight());

        Ui.tap(choose);
        Ui.tap(Ui.dialogView(app, "choose_photo_frg", R.id.choosePhotoDeleteLyt));
        // Deleting the photo leaves the album with no art path.
        assertTrue(TextUtils.isEmpty(app.modifiers.getDeviceTrackAlbumArt(albumId)));

        Ui.tap(choose);
        Ui.tap(Ui.dialogView(app, "choose_photo_frg", R.id.choosePhotoWebSearchLyt));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web search opens an ACTION_VIEW link whose q parameter is the album name.
        assertEquals("First", web.getData().getQueryParameter("q"));
    }
}
