// Stands in for the device's media library (the MediaStore provider, authority "media") over SQLite.
// Not declared in the app's manifest: tests and the start command register it with Robolectric.
package am.itsoft.youtomp3.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] SCHEMA = {
            "CREATE TABLE audio(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, artist TEXT, artist_id INTEGER,"
                    + " album TEXT, album_id INTEGER, duration INTEGER, _size INTEGER, year INTEGER, track INTEGER, mime_type TEXT,"
                    + " is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)",
            "CREATE TABLE artists(_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)",
            "CREATE TABLE albums(_id INTEGER PRIMARY KEY, album TEXT UNIQUE)",
            "CREATE TABLE genres(_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE audio_genres_map(audio_id INTEGER, genre_id INTEGER)",
            "CREATE TABLE playlists(_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE audio_playlists_map(_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER, datetaken INTEGER)",
            "CREATE TABLE album_art(_id INTEGER PRIMARY KEY, album_id INTEGER, _data TEXT)",
            "CREATE TABLE images(_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, description TEXT)",
            "CREATE VIEW audio_media AS SELECT *, lower(title) title_key FROM audio",
            "CREATE VIEW album_info AS SELECT a._id, a.album, lower(a.album) album_key, m.artist, lower(m.artist) artist_key, m.artist_id,"
                    + " count(*) numsongs, (SELECT max(_data) FROM album_art WHERE album_id=a._id) album_art"
                    + " FROM albums a JOIN audio m ON m.album_id=a._id GROUP BY a._id",
            "CREATE VIEW artist_info AS SELECT a._id, a.artist, lower(a.artist) artist_key, count(DISTINCT m.album_id) number_of_albums,"
                    + " count(*) number_of_tracks FROM artists a JOIN audio m ON m.artist_id=a._id GROUP BY a._id",
            "CREATE VIEW genre_members AS SELECT m.*, g.genre_id, g.audio_id FROM audio_genres_map g JOIN audio_media m ON m._id=g.audio_id",
            "CREATE VIEW playlist_members AS SELECT m.*, p.playlist_id, p.audio_id, p.play_order, p.datetaken"
                    + " FROM audio_playlists_map p JOIN audio_media m ON m._id=p.audio_id",
            "CREATE TRIGGER audio_gone AFTER DELETE ON audio BEGIN DELETE FROM audio_genres_map WHERE audio_id=old._id;"
                    + " DELETE FROM audio_playlists_map WHERE audio_id=old._id; END",
            "CREATE TRIGGER playlist_gone AFTER DELETE ON playlists BEGIN DELETE FROM audio_playlists_map WHERE playlist_id=old._id; END"};
    // Per URI code: the table or view read, the table written, the condition on the URI's id.
    private static final String[][] ROUTES = {
            {"audio/media", "audio_media", "audio", null},
            {"audio/media/#", "audio_media", "audio", "_id=?"},
            {"audio/albums", "album_info", null, null},
            {"audio/artists", "artist_info", null, null},
            {"audio/artists/#/albums", "album_info", null, "_id IN (SELECT album_id FROM audio WHERE artist_id=?)"},
            {"audio/genres", "genres", "genres", null},
            {"audio/genres/#/members", "genre_members", null, "genre_id=?"},
            {"audio/playlists", "playlists", "playlists", null},
            {"audio/playlists/#/members", "playlist_members", "audio_playlists_map", "playlist_id=?"},
            {"audio/albumart", "album_art", "album_art", null},
            {"audio/albumart/#", "album_art", "album_art", "album_id=?"},
            {"images/media", "images", "images", null},
            {"images/media/#", "images", "images", "_id=?"}};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Any volume name in the first path segment, such as internal or external, matches the
        // same routes, so every volume reads and writes the one external.db; the platform provider
        // keeps the internal and external volumes apart.
        for (int i = 0; i < ROUTES.length; i++) MATCHER.addURI("media", "*/" + ROUTES[i][0], i);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
            public void onCreate(SQLiteDatabase d) {
                for (String s : SCHEMA) d.execSQL(s);
            }

            public void onUpgrade(SQLiteDatabase d, int o, int n) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String[] route(Uri u) {
        int c = MATCHER.match(u);
        if (c < 0) throw new IllegalArgumentException("Unknown URI " + u);
        return ROUTES[c];
    }

    private static String key(Uri u) {
        for (String s : u.getPathSegments()) if (TextUtils.isDigitsOnly(s)) return s;
        return null;
    }

    private static String where(String[] r, String sel) {
        return r[3] == null ? sel : TextUtils.isEmpty(sel) ? r[3] : r[3] + " AND (" + sel + ")";
    }

    private static String[] args(String[] r, Uri u, String[] a) {
        String[] k = {key(u)};
        return r[3] == null ? a : a == null ? k : DatabaseUtils.appendSelectionArgs(k, a);
    }

    @Override
    public Cursor query(Uri u, String[] p, String sel, String[] a, String sort) {
        String[] r = route(u);
        return db.query(r[1], p, where(r, sel), args(r, u, a), null, null, sort);
    }

    @Override
    public Uri insert(Uri u, ContentValues v) {
        String[] r = route(u);
        if (r[2].equals("audio")) ids(v);
        if (r[2].equals("audio_playlists_map")) {
            v.put("playlist_id", key(u));
            v.put("datetaken", System.currentTimeMillis());
        }
        if (r[2].equals("images") && !v.containsKey("_data")) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            v.put("_data", new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getPath());
        }
        long id = db.insert(r[2], null, v);
        getContext().getContentResolver().notifyChange(u, null);
        return ContentUris.withAppendedId(u, id);
    }

    @Override
    public int update(Uri u, ContentValues v, String sel, String[] a) {
        String[] r = route(u);
        int n = db.update(r[2], v, where(r, sel), args(r, u, a));
        getContext().getContentResolver().notifyChange(u, null);
        return n;
    }

    @Override
    public int delete(Uri u, String sel, String[] a) {
        String[] r = route(u);
        int n = db.delete(r[2], where(r, sel), args(r, u, a));
        getContext().getContentResolver().notifyChange(u, null);
        return n;
    }

    // RingtoneManager sets a tone only when the item's type is audio.
    @Override
    public String getType(Uri u) {
        String[] r = route(u);
        // Only an audio item gets a type here, its stored mime_type. The platform provider also
        // answers for list URIs, for example vnd.android.cursor.dir/audio for audio/media, and for
        // items of other kinds such as images.
        if (r[3] == null || !r[2].equals("audio")) return null;
        try (Cursor c = query(u, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    // An item's content Uri opens its file (a gallery pick read by the crop screen).
    @Override
    public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
        try (Cursor c = query(u, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(u.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    // MediaScannerConnection (Android 10+) calls "scan_file" with the path and reads the item's Uri under EXTRA_STREAM.
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        return MediaStore.SCAN_FILE_CALL.equals(method) ? scan(path) : null;
    }

    private synchronized Bundle scan(String path) {
        Bundle b = new Bundle();
        File f = new File(path);
        String[] at = {path};
        if (!f.isFile()) {
            db.delete("audio", "_data=?", at);
            getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
            return b;
        }
        String name = f.getName(), mime = URLConnection.guessContentTypeFromName(name);
        String title = null, artist = null, album = null, genre = null, year = null, track = null;
        long duration = 0;
        try {
            AudioFile af = AudioFileIO.read(f);
            duration = Math.round(af.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag t = af.getTag();
            if (t != null) {
                title = t.getFirst(FieldKey.TITLE);
                artist = t.getFirst(FieldKey.ARTIST);
                album = t.getFirst(FieldKey.ALBUM);
                genre = t.getFirst(FieldKey.GENRE);
                year = t.getFirst(FieldKey.YEAR);
                track = t.getFirst(FieldKey.TRACK);
            }
        } catch (Exception e) {
            // Unreadable tags: the row keeps the file's own facts.
        }
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_display_name", name);
        v.put("_size", f.length());
        v.put("mime_type", mime);
        v.put("is_music", mime != null && mime.startsWith("audio/") ? 1 : 0);
        v.put("title", TextUtils.isEmpty(title) ? name.replaceFirst("\\.[^.]*$", "") : title);
        v.put("artist", TextUtils.isEmpty(artist) ? MediaStore.UNKNOWN_STRING : artist);
        v.put("album", TextUtils.isEmpty(album) ? f.getParentFile().getName() : album);
        v.put("duration", duration);
        v.put("year", number(year));
        // The track is only the tag's leading digits: "3/12" gives 3, and a missing or non-numeric
        // tag gives 0. The platform's disc encoding, which stores track 3 of disc 2 as 2003, is
        // not applied.
        v.put("track", number(track));
        ids(v);
        long id;
        try (Cursor c = db.query("audio", new String[]{"_id"}, "_data=?", at, null, null, null)) {
            id = c.moveToFirst() ? c.getLong(0) : -1;
        }
        if (id < 0) id = db.insert("audio", null, v);
        else db.update("audio", v, "_id=?", new String[]{String.valueOf(id)});
        db.delete("audio_genres_map", "audio_id=?", new String[]{String.valueOf(id)});
        if (!TextUtils.isEmpty(genre)) {
            ContentValues g = new ContentValues();
            g.put("audio_id", id);
            g.put("genre_id", id("genres", "name", genre));
            db.insert("audio_genres_map", null, g);
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(uri, null);
        b.putParcelable(Intent.EXTRA_STREAM, uri);
        return b;
    }

    private static int number(String s) {
        String d = s == null ? "" : s.trim().replaceFirst("^(\\d*).*$", "$1");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private void ids(ContentValues v) {
        if (v.containsKey("artist")) v.put("artist_id", id("artists", "artist", v.getAsString("artist")));
        if (v.containsKey("album")) v.put("album_id", id("albums", "album", v.getAsString("album")));
    }

    private long id(String table, String column, String name) {
        db.execSQL("INSERT OR IGNORE INTO " + table + "(" + column + ") VALUES(?)", new Object[]{name});
        return DatabaseUtils.longForQuery(db, "SELECT _id FROM " + table + " WHERE " + column + "=?", new String[]{name});
    }
}
