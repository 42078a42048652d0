/*
 * Holds shared constants: server endpoint prefixes whose base comes from the "youtomp3.server"
 * system property, status and action strings, permission and photo-picker request codes, and the
 * column lists used for MediaStore audio, playlist-member and genre queries.
 */
package am.itsoft.youtomp3.common;

import android.provider.MediaStore;

public class Const {

    /**
     * Each endpoint reads the property once at class load, and the suggestion endpoint has its own
     * default host; the search, related and suggestion URLs end with a parameter name and "=" so a
     * value is appended directly.
     */
    public static final String searchUrl = System.getProperty("youtomp3.server", "http://api.example") + "/api/YouTubeToMp3/GetSearchResult?searchWord=";
    public static final String relatedUrl = System.getProperty("youtomp3.server", "http://api.example") + "/api/YouTubeToMp3/GetRelatedItems?videoId=";
    public static final String googleSuggestion = System.getProperty("youtomp3.server", "https://suggestqueries.google.com") + "/complete/search?output=toolbar&hl=en&ds=yt&q=";
    public static final String buildNumberUrl = System.getProperty("youtomp3.server", "http://api.example") + "/api/YouTubeToMp3/GetBuildNumber";
    public static final long TIMER_REQUEST_DELAY = 100;
    public static final String successFull = "success_full";
    public static final String connectionError = "connection_error";
    public static final String unknownError = "unknown_error";

    // Permission request codes
    public final static int writeExternalStorageRequestCode = 999;
    public final static int cameraRequestCode = 998;
    // Request codes for choosing a photo
    public final static int chooseArtistPhoto = 1;
    public final static int chooseAlbumPhoto = 2;
    public final static int choosePlaylistPhoto = 3;
    public final static int chooseAlbumTagPhoto = 4;

    /**
     * Column order is fixed: a cursor built from this projection has ARTIST at index 0 through
     * MIME_TYPE at index 11.
     */
    public static final String[] projectionMedia = {
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.MIME_TYPE,
    };
    /**
     * Matches projectionMedia column for column except index 9, which holds the playlist member's
     * AUDIO_ID in place of _ID.
     */
    public static final String[] projectionMediaPlaylist = {
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.MIME_TYPE
    };
    public static final String[] projectionMediaGenres = {
            MediaStore.Audio.Genres._ID,
            MediaStore.Audio.Genres.NAME,
    };
    public static final String actionNext = "action_next";
    public static final String actionPrevious = "action_previous";
    public static final String actionPlay = "action_play";
    public static final String actionFavorite = "action_favorite";
    public static final String actionClose = "action_close";
}
