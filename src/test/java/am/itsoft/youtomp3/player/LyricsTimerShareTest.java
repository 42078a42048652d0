/*
 * Tests lyrics editing, the sleep timer and social sharing, all started from the big player. setUp
 * creates one song titled One, plays it from the songs tab and expands the small player, so each
 * test begins on the big player with One loaded. Dialog views are looked up by their fragment tag
 * through Ui.dialogView, and the timer tests move time forward with Device.run.
 */
package am.itsoft.youtomp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import am.itsoft.youtomp3.Device;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.Ui;

/** Lyrics, sleep timer and social share, from the big player. */
@RunWith(RobolectricTestRunner.class)
public class LyricsTimerShareTest {
    private PrepareActivity app;
    private PlayerFrg player;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Device.song("One", "Ann", "First", "Rock", 30);
        app = Device.start(true);
        player = app.playerFrg;
        Ui.tap(Ui.listRow(app.songsTabFrg.getView().findViewById(R.id.tabSongsRecyclerView), "One"));
        Ui.tap(view(R.id.playerSmall));
    }

    private View view(int id) {
        // Looks only inside the player fragment's view, not the whole activity.
        return player.getView().findViewById(id);
    }

    private View dialog(String tag, int id) {
        return Ui.dialogView(app, tag, id);
    }

    /**
     * Opens the lyrics editor and types the text without saving, so callers decide whether to tap
     * OK or Search.
     */
    private void writeLyrics(String text) {
        Ui.tap(view(R.id.bigAddLyricsLyt));
        Ui.type(dialog("edit_lyrics_frg", R.id.editLyricsEditText), R.id.editLyricsEditText, text);
    }

    @Test
    public void lyricsAreShownEditedSavedAndSearched() {
        Ui.tap(view(R.id.bigTrackInfoLyt));
        assertEquals(View.VISIBLE, view(R.id.bigLyricsLyt).getVisibility());
        assertEquals(app.getString(R.string.player_no_lyrics), Ui.text(player.getView(), R.id.bigLyricsTxt));
        writeLyrics("la la\nla");
        Ui.tap(dialog("edit_lyrics_frg", R.id.editLyricsSearch));
        // The web search query is the artist, the title and the word lyrics, joined by spaces.
        assertEquals("Ann One lyrics", shadowOf(app).getNextStartedActivity().getData().getQueryParameter("q"));
        Ui.tap(dialog("edit_lyrics_frg", R.id.editLyricsOk));
        // Saved lyrics are stored against the playing track's trackId and shown in the player at
        // once.
        assertEquals("la la\nla", app.modifiers.getLocalTrackLyrics(player.playingSongInfo.trackId));
        assertEquals("la la\nla", Ui.text(player.getView(), R.id.bigLyricsTxt));
        // Once lyrics exist, the action label changes to the edit text.
        assertEquals(app.getString(R.string.player_edit), Ui.text(player.getView(), R.id.bigLyricsActionTxt));
    }

    @Test
    public void anEmptyLyricsFieldCannotBeSavedAndBlankTextClearsTheLyrics() {
        writeLyrics("words");
        Ui.tap(dialog("edit_lyrics_frg", R.id.editLyricsOk));
        writeLyrics("");
        // An empty field keeps OK disabled, so nothing can be saved.
        assertFalse(dialog("edit_lyrics_frg", R.id.editLyricsOk).isEnabled());
        // Whitespace-only text enables OK, but saving it stores "" and brings back the no-lyrics
        // text.
        Ui.type(dialog("edit_lyrics_frg", R.id.editLyricsEditText), R.id.editLyricsEditText, " \n ");
        Ui.tap(dialog("edit_lyrics_frg", R.id.editLyricsOk));
        assertEquals("", app.modifiers.getLocalTrackLyrics(player.playingSongInfo.trackId));
        assertEquals(app.getString(R.string.player_no_lyrics), Ui.text(player.getView(), R.id.bigLyricsTxt));
    }

    private void sleepTimer(int progress, int button) {
        Ui.tap(view(R.id.bigOverflowLyt));
        Ui.menu("Sleep timer");
        ((SeekBar) dialog("sleep_timer_frg", R.id.sleepTimerSeekBar)).setProgress(progress);
        Ui.tap(dialog("sleep_timer_frg", button));
    }

    @Test
    public void sleepTimerClosesTheAppUnlessCancelled() {
        sleepTimer(0, R.id.sleepTimerSet);
        sleepTimer(0, R.id.sleepTimerCancelTimer);
        // 70 s pass after the cancel without the app finishing, which shows the cancelled timer no
        // longer fires.
        Device.run(70_000);
        assertFalse(app.isFinishing());
        sleepTimer(0, R.id.sleepTimerSet);
        // With progress 0, the timer closes the app within 61 s.
        Device.run(61_000);
        assertTrue(app.isFinishing());
    }

    private int restSeconds() {
        String rest = Ui.text(dialog("sleep_timer_frg", R.id.sleepTimerRestTime), R.id.sleepTimerRestTime);
        // Reads minutes from characters 1–2 and seconds from characters 4–5. For example, if those
        // read "01" and "58", the result is 60 + 58 = 118.
        return Integer.parseInt(rest.substring(1, 3)) * 60 + Integer.parseInt(rest.substring(4, 6));
    }

    @Test
    public void sleepTimerCountsDownTheChosenMinutes() {
        sleepTimer(1, R.id.sleepTimerSet);
        Ui.tap(view(R.id.bigOverflowLyt));
        Ui.menu("Sleep timer");
        int rest = restSeconds();
        // Progress 1 leaves just under two minutes, between 116 and 119 seconds, when the dialog
        // is reopened.
        assertTrue(rest > 115 && rest < 120);
        Device.run(10_000);
        // Exactly 10 seconds come off after 10 s of run time.
        assertEquals(rest - 10, restSeconds());
        // rest - 10 seconds remain, so running rest - 12 more leaves about 2 s and the app must
        // still be open. The next 3 s pass the end.
        Device.run((rest - 12) * 1000L);
        assertFalse(app.isFinishing());
        Device.run(3_000);
        assertTrue(app.isFinishing());
    }

    private void share(int button) {
        Ui.tap(view(R.id.bigOverflowLyt));
        Ui.menu("Share to social apps");
        // The share dialog names the playing track before any button is tapped.
        assertTrue(Ui.text(dialog("social_share_frg", R.id.socialShareTrackInfo), R.id.socialShareTrackInfo).contains("One"));
        Ui.tap(dialog("social_share_frg", button));
    }

    @Test
    public void socialShareSendsThePlayersScreenshotNamingTheTrack() {
        share(R.id.socialShareTwitterLyt);
        Intent twitter = shadowOf(app).getNextStartedActivity();
        // The first button sends directly to one fixed package instead of going through a chooser.
        assertEquals("com.twitter.android", twitter.getPackage());
        assertTrue(twitter.getStringExtra(Intent.EXTRA_TEXT).contains(" One "));
        Uri screenshot = twitter.getParcelableExtra(Intent.EXTRA_STREAM);
        // The screenshot is passed as a content URI under the app's FileProvider authority.
        assertEquals("am.itsoft.youtomp3.fileprovider", screenshot.getAuthority());

        share(R.id.socialShareOthersLyt);
        // The others button goes through a chooser, so the send intent is taken from its
        // EXTRA_INTENT.
        Intent others = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(others.getStringExtra(Intent.EXTRA_TEXT).contains(" One "));
        File shot = new File(Environment.getExternalStorageDirectory(), "eco_player/eco_player.jpg");
        assertEquals(FileProvider.getUriForFile(app, "am.itsoft.youtomp3.fileprovider", shot), others.getParcelableExtra(Intent.EXTRA_STREAM));
        // Both routes share the same eco_player.jpg under external storage, and its non-zero
        // length shows the screenshot was written.
        assertTrue(shot.length() > 0);
    }
}
