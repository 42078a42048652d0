/*
 * Stores and reads the app's user settings through the host activity's shared SharedPreferences
 * object and its editor, with one fixed key per setting. Each setter puts a single value and calls
 * apply(), which updates the in-memory store at once and writes to disk in the background. A
 * getter called right after a setter in the same process therefore already sees the new value.
 * Each getter supplies its own default for a key that has never been written, so callers always
 * get a usable value. Every key is written and read with only one type, which keeps the typed
 * SharedPreferences getters from failing with ClassCastException.
 */
package am.itsoft.youtomp3.preferences;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;

public class ConfigSettings {
    /**
     * The string literals, not the constant names, are what is saved on the device. Changing a
     * literal makes the matching getter fall back to its default for settings that were already
     * stored.
     */
    private final String SET_INTRO_SHOWN_KEY = "set_intro_shown";
    private final String SET_THEME_SHOWN_KEY = "set_theme_shown";
    /**
     * The listen-later value is stored under the literal "favorites_shown". Keep that literal so
     * values saved on existing installs are still found.
     */
    private final String LISTEN_LATER_SHOWN_KEY = "favorites_shown";
    private final String DOWNLOAD_TRACK_PHOTO_SHOWN_KEY = "download_track_shown";
    private final String DOWNLOAD_TRACK_NAME_SHOWN_KEY = "download_name_shown";
    private final String DOWNLOAD_TRACK_DURATION_SHOWN_KEY = "download_duration_shown";
    private final String PLAY_ORDER_SHOWN_KEY = "play_order_shown";
    private final String SHUFFLE_SHOWN_KEY = "shuffle_shown";
    private final String LYRICS_SHOWN_KEY = "lyrics_shown";
    private final String LOCAL_TRACKS_LYRICS_SHOWN_KEY = "local_tracks_lyrics_shown";
    private final String FIRST_OPEN_SHOWN_KEY = "first_open_shown";
    private final String MOVE_TRACKS_SHOWN_KEY = "move_tracks_shown";
    private final String PLAYLIST_COVER_POSITION_SHOWN_KEY = "playlist_cover_position_shown";
    private final String GENRE_COVER_POSITION_SHOWN_KEY = "genre_cover_position_shown";
    private final String PLAYLIST_COVER_SHOWN_KEY = "playlist_cover_shown";
    private final String GENRES_COVER_SHOWN_KEY = "genre_cover_shown";
    private final String PLAYLIST_GALLERY_COVER_SHOWN_KEY = "playlist_gallery_cover_shown";
    private final String ARTIST_PHOTO_SHOWN_KEY = "artist_photo_shown";
    /**
     * This activity must already have set up its SharedPrefs and SharedPrefsEditor fields before
     * any method here is called, because every method goes through them without a null check.
     */
    private PrepareActivity context;

    public ConfigSettings(PrepareActivity context) {
        this.context = context;
    }

    public void setIntro(boolean value) {
        // Every setter shares the activity's single editor and applies right after its put, so a
        // change never waits for a later call to be saved.
        this.context.SharedPrefsEditor.putBoolean(SET_INTRO_SHOWN_KEY, value).apply();
    }

    public void setTheme(int value) {
        this.context.SharedPrefsEditor.putInt(SET_THEME_SHOWN_KEY, value).apply();
    }

    public void setListenLater(String value) {
        this.context.SharedPrefsEditor.putString(LISTEN_LATER_SHOWN_KEY, value).apply();
    }

    public void setDownloadTracksPhoto(String value) {
        this.context.SharedPrefsEditor.putString(DOWNLOAD_TRACK_PHOTO_SHOWN_KEY, value).apply();
    }

    public void setDownloadTracksName(String value) {
        this.context.SharedPrefsEditor.putString(DOWNLOAD_TRACK_NAME_SHOWN_KEY, value).apply();
    }

    public void setDownloadTracksDuration(String value) {
        this.context.SharedPrefsEditor.putString(DOWNLOAD_TRACK_DURATION_SHOWN_KEY, value).apply();
    }

    public void setPlayOrder(String value) {
        this.context.SharedPrefsEditor.putString(PLAY_ORDER_SHOWN_KEY, value).apply();
    }

    public void setShuffle(boolean value) {
        this.context.SharedPrefsEditor.putBoolean(SHUFFLE_SHOWN_KEY, value).apply();
    }

    public void setLyrics(String value) {
        this.context.SharedPrefsEditor.putString(LYRICS_SHOWN_KEY, value).apply();
    }

    public void setLocalTracksLyrics(String value) {
        this.context.SharedPrefsEditor.putString(LOCAL_TRACKS_LYRICS_SHOWN_KEY, value).apply();
    }

    public void setFirstOpen(boolean value) {
        this.context.SharedPrefsEditor.putBoolean(FIRST_OPEN_SHOWN_KEY, value).apply();
    }

    public void setMoveTracks(boolean value) {
        this.context.SharedPrefsEditor.putBoolean(MOVE_TRACKS_SHOWN_KEY, value).apply();
    }

    public void setPlaylistCoverPosition(int value) {
        this.context.SharedPrefsEditor.putInt(PLAYLIST_COVER_POSITION_SHOWN_KEY, value).apply();
    }

    public void setPlaylistCovers(String value) {
        this.context.SharedPrefsEditor.putString(PLAYLIST_COVER_SHOWN_KEY, value).apply();
    }

    public void setGenresCoverPosition(int value) {
        this.context.SharedPrefsEditor.putInt(GENRE_COVER_POSITION_SHOWN_KEY, value).apply();
    }

    public void setGenresCovers(String value) {
        this.context.SharedPrefsEditor.putString(GENRES_COVER_SHOWN_KEY, value).apply();
    }

    public void setPlaylistGalleryCovers(String value) {
        this.context.SharedPrefsEditor.putString(PLAYLIST_GALLERY_COVER_SHOWN_KEY, value).apply();
    }

    public void setArtistPhoto(String value) {
        this.context.SharedPrefsEditor.putString(ARTIST_PHOTO_SHOWN_KEY, value).apply();
    }


    /**
     * The getters pass their defaults straight to SharedPreferences, so a default is returned only
     * when the key is missing, never when a stored value is empty.
     */
    public boolean getIntro() {
        return this.context.SharedPrefs.getBoolean(SET_INTRO_SHOWN_KEY, false);
    }

    public int getTheme() {
        // The theme is kept as the raw int of a drawable resource ID, and box_theme_1 is the
        // fallback before any theme is chosen.
        return this.context.SharedPrefs.getInt(SET_THEME_SHOWN_KEY, R.drawable.box_theme_1);
    }

    public String getListenLater() {
        return this.context.SharedPrefs.getString(LISTEN_LATER_SHOWN_KEY, "");
    }

    public String getDownloadTracksPhoto() {
        return this.context.SharedPrefs.getString(DOWNLOAD_TRACK_PHOTO_SHOWN_KEY, "");
    }

    public String getDownloadTracksName() {
        return this.context.SharedPrefs.getString(DOWNLOAD_TRACK_NAME_SHOWN_KEY, "");
    }

    public String getDownloadTracksDuration() {
        return this.context.SharedPrefs.getString(DOWNLOAD_TRACK_DURATION_SHOWN_KEY, "");
    }

    public String getPlayOrder() {
        // Unlike the other string settings, play order defaults to the literal "Order" rather than
        // an empty string.
        return this.context.SharedPrefs.getString(PLAY_ORDER_SHOWN_KEY, "Order");
    }

    public boolean getShuffle() {
        return this.context.SharedPrefs.getBoolean(SHUFFLE_SHOWN_KEY, false);
    }

    public String getLyrics() {
        return this.context.SharedPrefs.getString(LYRICS_SHOWN_KEY, "");
    }

    public String getLocalTracksLyrics() {
        return this.context.SharedPrefs.getString(LOCAL_TRACKS_LYRICS_SHOWN_KEY, "");
    }

    public boolean getFirstOpen() {
        // Both first-open and move-tracks default to true, so their checks pass until false is
        // saved with setFirstOpen or setMoveTracks.
        return this.context.SharedPrefs.getBoolean(FIRST_OPEN_SHOWN_KEY, true);
    }

    public boolean getMoveTracks() {
        return this.context.SharedPrefs.getBoolean(MOVE_TRACKS_SHOWN_KEY, true);
    }

    public int getPlaylistCoverPosition() {
        // The playlist cover position defaults to 3, while the genre cover position defaults to
        // -1.
        return this.context.SharedPrefs.getInt(PLAYLIST_COVER_POSITION_SHOWN_KEY, 3);
    }

    public String getPlaylistCovers() {
        return this.context.SharedPrefs.getString(PLAYLIST_COVER_SHOWN_KEY, "");
    }

    public int getGenresCoverPosition() {
        return this.context.SharedPrefs.getInt(GENRE_COVER_POSITION_SHOWN_KEY, -1);
    }

    public String getGenresCovers() {
        return this.context.SharedPrefs.getString(GENRES_COVER_SHOWN_KEY, "");
    }

    public String getPlaylistGalleryCovers() {
        return this.context.SharedPrefs.getString(PLAYLIST_GALLERY_COVER_SHOWN_KEY, "");
    }

    public String getArtistPhoto() {
        return this.context.SharedPrefs.getString(ARTIST_PHOTO_SHOWN_KEY, "");
    }


}
