/*
 * Manages the app's stored audio data for the host PrepareActivity. It moves downloaded files
 * between the app's private folders and the public Music folder, and keeps listen-later entries,
 * download names, durations, photos, lyrics and cover choices as Gson JSON strings in the
 * activity's configSettings. It also reads and edits tracks, albums, artists, genres and playlists
 * through the MediaStore content provider. Nearly every method reaches state owned by that
 * activity (settings, the shared download, lyrics and cover maps, the play queue, the scanners),
 * so those must exist before any call. Almost every method catches its own exceptions, records
 * them with Crashlytics, usually schedules a ShowToast message with a fixed code, and returns a
 * default value instead of throwing. Changes are announced through scheduleTask messages, and
 * album retagging advances one file per call, with the public position field carrying progress
 * between calls.
 */
package am.itsoft.youtomp3.common;

import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.AlbumInfo;
import am.itsoft.youtomp3.model.ArtistInfo;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.GenreInfo;
import am.itsoft.youtomp3.model.ListenLaterInfo;
import am.itsoft.youtomp3.model.PlaylistInfo;
import am.itsoft.youtomp3.model.SongInfo;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

import static am.itsoft.youtomp3.EcoApplication.firebaseCrashlytics;

/**
 * One instance serves one PrepareActivity. Apart from the position counter and the Gson instance,
 * it keeps no state of its own: every list, map and setting it reads or writes belongs to that
 * activity.
 */
public class Modifiers extends Application {

    /**
     * Progress index for the same-name branch of changeAlbumInfo: the number of album tracks
     * already retagged in the current job. Nothing in this class sets it back to 0, so a later
     * same-name album edit on this instance starts from the current value unless the field is
     * reset from outside.
     */
    public int position = 0;
    /**
     * Source of the ContentResolver, resources, application data directory, settings store, shared
     * maps and the scheduleTask message channel used by every method. It is also the Context for
     * the Toasts shown here.
     */
    private PrepareActivity context;
    /**
     * A single Gson instance handles all JSON in this class. Each method builds its own anonymous
     * TypeToken so that generic element types (Integer keys, ListenLaterInfo items) survive
     * deserialization instead of arriving as default map and number types.
     */
    private Gson gson;

    public Modifiers(PrepareActivity context) {
        this.context = context;
        gson = new Gson();
    }

    /**
     * One-time migration of the private downloadedSongs folder from the old naming scheme. A
     * marked file such as "NameDavHovLusID7DavHovLus240.opus" is renamed to "ID7.opus", and "Name"
     * and "240" are stored under "ID7" in the download name and duration maps. Files without the
     * marker are left alone. The first-open flag is cleared only after a scan of a non-empty
     * folder finishes.
     */
    public void importDownloads() {
        try {
            int i;
            String appDataPath = context.getApplicationInfo().dataDir;
            // listFiles returns null when the folder does not exist or cannot be listed. That case
            // and the empty case both return before the first-open flag is touched.
            File[] files = new File(appDataPath + "/downloadedSongs").listFiles();
            if (files == null) {
                return;
            }
            if (files.length == 0) {
                return;
            } else {
                for (i = 0; i < files.length; i++) {
                    String fileName = files[i].getName();
                    // Old file names hold name, id and duration joined by "DavHovLus"; they are renamed to <id>.opus
                    if (fileName.contains("DavHovLus")) {
                        // Each split call cuts the whole name again. For
                        // "NameDavHovLusID7DavHovLus240.opus" the pieces are "Name", "ID7" and
                        // "240.opus". A name with the marker but fewer than three pieces throws at
                        // index 2, and the catch below then ends the whole import.
                        String trackName = fileName.split("DavHovLus")[0];
                        String trackId = fileName.split("DavHovLus")[1];
                        String trackDuration = fileName.split("DavHovLus")[2];
                        // The duration is cut at its first dot, so "240.opus" becomes "240" and
                        // "240.5.opus" also becomes "240". The stored duration is therefore a
                        // plain number string.
                        if (trackDuration.contains(".")) {
                            trackDuration = trackDuration.substring(0, trackDuration.indexOf("."));
                        }
                        // The new name keeps only the id, which is the key that
                        // moveDownloadsToMusic later recovers by splitting at the dot and uses to
                        // look up the stored track name.
                        File renamedFile = new File(appDataPath + "/downloadedSongs/" + trackId + ".opus");
                        files[i].renameTo(renamedFile);
                        // Both add calls are first-writer-wins. If two old files carry the same
                        // id, the name and duration of the first one processed are the ones kept.
                        addDownloadTrackName(trackId, trackName);
                        addDownloadTrackDuration(trackId, trackDuration);
                    }
                }
                // Reached only when the folder existed, held at least one file and no file threw,
                // even if no file carried the marker.
                context.configSettings.setFirstOpen(false);
            }
        } catch (Exception e) {
            // An exception stops the loop at the failing file. Files renamed before it keep their
            // new names and their stored entries, so running the import again only touches the
            // remaining marked files.
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "363");
        }
    }

    // Moves one downloaded file per call; files still in the old naming scheme are deleted
    public void moveDownloadsToMusic() {
        try {
            // The destination is the shared public Music directory, so moved tracks become visible
            // to other players once the media scanner indexes them.
            String publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
            String appDataPath = context.getApplicationInfo().dataDir;
            File[] files = new File(appDataPath + "/downloadedSongs").listFiles();
            if (files == null) {
                // Clearing moveTracks is the only signal that the migration is finished. That
                // happens only here and when the folder is empty, not after moving a file.
                context.configSettings.setMoveTracks(false);
                return;
            }
            if (files.length == 0) {
                context.configSettings.setMoveTracks(false);
            } else {
                // Only files[0] is handled. listFiles gives no guaranteed order, so which download
                // moves on a given call is not fixed. Each call shrinks the folder by one file.
                String fileName = files[0].getName();
                String filePath = files[0].getPath();

                if (fileName.contains("DavHovLus")) {
                    files[0].delete();
                } else {
                    // The dot is escaped because split takes a regular expression. An unescaped
                    // "." would match every character and leave no pieces. "ID7.opus" gives "ID7",
                    // the key filled in by importDownloads.
                    String trackID = fileName.split("\\.")[0];
                    String trackName = context.downloadTrackName.get(trackID);

                    File file = new File(filePath);
                    // The new file name is the stored display name plus ".mp3". The source file's
                    // own extension is not carried over.
                    File newFile = new File(publicDir, trackName + ".mp3");
                    context.methods.moveTrack(file, newFile);
                    // The source is deleted after moveTrack. This makes sure the next call sees a
                    // different files[0] and that the folder eventually empties, which ends the
                    // migration.
                    files[0].delete();
                    // Asking the media scanner to index the new path is what makes the moved track
                    // appear in MediaStore queries such as getDeviceTracks.
                    context.mediaScanner.scan(newFile.getAbsolutePath(), true);
                }
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "364");
        }
    }

    /**
     * Finishes a single temporary download: the file in tmpDownloadedSongs whose name before the
     * first dot equals trackID is moved to the public Music folder as trackName.mp3, deleted from
     * the temporary folder and scanned. The method stops at the first match, and nothing happens
     * when no file matches.
     */
    public void moveTmpDownloadToMusic(String trackID, String trackName) {
        try {
            String publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
            String appDataPath = context.getApplicationInfo().dataDir;
            File[] files = new File(appDataPath + "/tmpDownloadedSongs").listFiles();
            if (files == null) {
                return;
            }
            if (files.length == 0) {
                return;
            } else {
                for (int i = 0; i < files.length; i++) {
                    String fileName = files[i].getName();
                    String filePath = files[i].getPath();
                    String id = fileName.split("\\.")[0];

                    // A "/" in the title would make the File constructor treat part of the title
                    // as a subfolder of Music. Slashes are therefore removed, so "AC/DC - Song" is
                    // saved as "ACDC - Song.mp3".
                    if (trackName.contains("/")) {
                        trackName = trackName.replaceAll("/", "");
                    }

                    // Only an exact id match counts: "ID7" matches "ID7.m4a" but not "ID70.m4a",
                    // because the comparison uses the whole text before the first dot.
                    if (id.equals(trackID)) {
                        File file = new File(filePath);
                        File newFile = new File(publicDir, trackName + ".mp3");
                        context.methods.moveTrack(file, newFile);
                        files[i].delete();
                        context.mediaScanner.scan(newFile.getAbsolutePath(), true);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "365");
        }
    }

    /**
     * Toggles a track in the listen-later list stored as JSON in settings. If the id is already
     * present the entry is removed, otherwise the new entry is appended. For example, with stored
     * [a, b], toggling b saves [a] and sends ListenLaterDeleted with "b", while toggling c saves
     * [a, b, c], shows a toast and sends ListenLaterAdded.
     */
    public void changeListenLater(String trackId, String title, String duration, String photoPath) {
        // Remembers which branch ran, so the add or delete notification can be chosen after the
        // list has been saved.
        boolean isDeleteNeeded = false;
        try {
            ListenLaterInfo listenLaterInfo = new ListenLaterInfo();
            listenLaterInfo.id = trackId;
            listenLaterInfo.name = title;
            listenLaterInfo.duration = duration;
            listenLaterInfo.photoUrl = photoPath;

            Type type = new TypeToken<ArrayList<ListenLaterInfo>>() {
            }.getType();
            String listenLaterJson = context.configSettings.getListenLater();
            // Gson returns null for an empty stored string, which is why the null check follows.
            // That check lets the first add start from an empty list.
            ArrayList<ListenLaterInfo> list = gson.fromJson(listenLaterJson, type);
            if (list == null) {
                list = new ArrayList<>();
            }
            // checkListenLater parses the same stored JSON again, so the index it returns points
            // into the same order as list. That is what makes list.remove(index) drop the right
            // entry.
            int index = checkListenLater(trackId);
            if (index >= 0) {
                list.remove(index);
                isDeleteNeeded = true;
            } else {
                list.add(listenLaterInfo);
            }

            // The new list is saved before any message is sent, so listeners that re-read settings
            // when they receive ListenLaterChanged see the updated list.
            String json = gson.toJson(list);
            context.configSettings.setListenLater(json);
            context.scheduleTask(Enums.LiveDataMsg.ListenLaterChanged, null);

            if (!isDeleteNeeded) {
                Toast.makeText(context, title + " " + context.getResources().getString(R.string.toast_add_to_listen_later), Toast.LENGTH_SHORT).show();
                context.scheduleTask(Enums.LiveDataMsg.ListenLaterAdded, null);
            } else {
                context.scheduleTask(Enums.LiveDataMsg.ListenLaterDeleted, trackId);
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "366");
        }
    }

    /**
     * Returns the stored listen-later entries in saved order. The result is an empty list when
     * nothing is stored, and also when parsing throws, because list still holds the initial empty
     * list at that point.
     */
    public ArrayList<ListenLaterInfo> getListenLater() {
        ArrayList<ListenLaterInfo> list = new ArrayList<>();
        try {
            Type type = new TypeToken<ArrayList<ListenLaterInfo>>() {
            }.getType();
            String listenLaterJson = context.configSettings.getListenLater();
            list = gson.fromJson(listenLaterJson, type);
            if (list == null) {
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "367");
        }
        return list;
    }

    /**
     * Looks up one listen-later entry by id. The method returns the stored object itself when
     * found, or a freshly created blank ListenLaterInfo when no entry matches, so callers must
     * tell a miss apart by the blank fields rather than by null.
     */
    public ListenLaterInfo getListenLaterTrackInfo(String trackID) {
        ListenLaterInfo info = new ListenLaterInfo();
        try {
            Type type = new TypeToken<ArrayList<ListenLaterInfo>>() {
            }.getType();
            String listenLaterJson = context.configSettings.getListenLater();
            ArrayList<ListenLaterInfo> list = gson.fromJson(listenLaterJson, type);
            for (int i = 0; i < list.size(); i++) {
                ListenLaterInfo item = list.get(i);
                if (item.id.equals(trackID)) {
                    return item;
                }
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "368");
        }
        return info;
    }

    /**
     * Gives the position of the first listen-later entry with this id in stored order, or -1 when
     * the id is absent, the stored string is empty or parsing throws. changeListenLater uses this
     * position directly as a list index.
     */
    public int checkListenLater(String songId) {
        int index = -1;
        try {
            Type type = new TypeToken<ArrayList<ListenLaterInfo>>() {
            }.getType();
            String listenLaterJson = context.configSettings.getListenLater();
            ArrayList<ListenLaterInfo> listenLaterInfoArrayList = gson.fromJson(listenLaterJson, type);
            if (listenLaterInfoArrayList == null) {
                listenLaterInfoArrayList = new ArrayList<>();
            }
            for (int i = 0; i < listenLaterInfoArrayList.size(); i++) {
                ListenLaterInfo info = listenLaterInfoArrayList.get(i);
                if (info.id.equals(songId)) {
                    return i;
                }
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "369");
        }
        return index;
    }

    /**
     * Renames the first listen-later entry with the given id and saves the whole list back. The
     * save and both notifications also happen when no entry matches, in which case the stored list
     * is rewritten unchanged.
     */
    public void renameListenLater(String trackID, String newName) {
        try {
            Type type = new TypeToken<ArrayList<ListenLaterInfo>>() {
            }.getType();
            String listenLaterPack = context.configSettings.getListenLater();
            ArrayList<ListenLaterInfo> listNew = gson.fromJson(listenLaterPack, type);
            for (int i = 0; i < listNew.size(); i++) {
                ListenLaterInfo info = listNew.get(i);
                if (info.id.equals(trackID)) {
                    info.name = newName;
                    break;
                }
            }

            String listenLaterNewPack = gson.toJson(listNew);
            context.configSettings.setListenLater(listenLaterNewPack);
            context.scheduleTask(Enums.LiveDataMsg.ListenLaterChanged, null);
            // The ListenLaterRenamed payload is an Object array holding the id first and the new
            // name second. Receivers depend on that order.
            Object[] objects = new Object[]{trackID, newName};
            context.scheduleTask(Enums.LiveDataMsg.ListenLaterRenamed, objects);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "370");
        }
    }

    /**
     * Deletes the first file in downloadedListenSongs whose name before the first dot equals
     * trackId, then drops that id from the name, photo and duration maps. The map entries are
     * removed only when a matching file is found.
     */
    public void deleteDownload(String trackId) {
        try {
            String appDataPath = context.getApplicationInfo().dataDir;
            File[] files = new File(appDataPath + "/downloadedListenSongs").listFiles();
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                String songID = fileName.split("\\.")[0];
                if (songID.equals(trackId)) {
                    files[i].delete();
                    removeDownloadTrackName(trackId);
                    removeDownloadTrackPhoto(trackId);
                    removeDownloadTrackDuration(trackId);
                    return;
                }
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "371");
        }
    }

    /**
     * Returns the full path of the listen download whose base name equals songID, or "" when the
     * folder is missing, is empty, has no match or an error occurs. Callers test for the empty
     * string rather than null.
     */
    public String getListenDownloadTrackPath(String songID) {
        try {
            String appDataPath = context.getApplicationInfo().dataDir;
            File[] files = new File(appDataPath + "/downloadedListenSongs").listFiles();
            if (files == null) {
                return "";
            }
            if (files.length == 0) {
                return "";
            } else {
                String name, id;
                for (int i = 0; i < files.length; i++) {
                    name = files[i].getName();
                    // A name without a dot is kept whole by split, so "ID7" and "ID7.opus" both
                    // give the id "ID7".
                    id = name.split("\\.")[0];
                    if (songID.equals(id)) {
                        return files[i].getPath();
                    }
                }
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "372");
        }
        return "";
    }

    /**
     * Same lookup as getListenDownloadTrackPath, but over tmpDownloadedSongs: the path of the
     * first file whose base name equals songID, or "".
     */
    public String getTmpDownloadTrackPath(String songID) {
        try {
            String appDataPath = context.getApplicationInfo().dataDir;
            File[] files = new File(appDataPath + "/tmpDownloadedSongs").listFiles();
            if (files == null) {
                return "";
            }
            if (files.length == 0) {
                return "";
            } else {
                String name, id;
                for (int i = 0; i < files.length; i++) {
                    name = files[i].getName();
                    id = name.split("\\.")[0];
                    if (songID.equals(id)) {
                        return files[i].getPath();
                    }
                }
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "373");
        }
        return "";
    }

    /**
     * Deletes every entry in tmpDownloadedSongs. The returned "" carries no information: the same
     * value comes back on success, on an empty or missing folder and after an error. A subfolder
     * that is not empty is not removed, because File.delete does not delete non-empty directories.
     */
    public String removeTmpDownloads() {
        try {
            String appDataPath = context.getApplicationInfo().dataDir;
            File[] files = new File(appDataPath + "/tmpDownloadedSongs").listFiles();
            if (files == null) {
                return "";
            }
            if (files.length == 0) {
                return "";
            } else {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "374");
        }
        return "";
    }

    /**
     * Same sweep as removeTmpDownloads, applied to downloadedListenSongs. It removes only the
     * files; the name, photo and duration map entries for those ids stay in place.
     */
    public String removeListenDownloads() {
        try {
            String appDataPath = context.getApplicationInfo().dataDir;
            File[] files = new File(appDataPath + "/downloadedListenSongs").listFiles();
            if (files == null) {
                return "";
            }
            if (files.length == 0) {
                return "";
            } else {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "520");
        }
        return "";
    }

    /**
     * Reads the stored id-to-photo-path map and returns an empty map when nothing is stored or
     * parsing fails. The add and remove methods below serialize context.downloadTrackPhoto as a
     * whole, so whatever that in-memory map holds replaces this stored JSON on the next change.
     */
    public HashMap<String, String> getDownloadTrackPhoto() {
        HashMap<String, String> downloadPhoto = new HashMap<>();
        try {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            String json = context.configSettings.getDownloadTracksPhoto();
            downloadPhoto = gson.fromJson(json, type);
            if (downloadPhoto == null) {
                downloadPhoto = new HashMap<>();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "375");
        }
        return downloadPhoto;
    }

    /**
     * First-writer-wins: if the id already has a photo path, the call returns without changing the
     * map or the settings. A different photo for the same id can only be stored after
     * removeDownloadTrackPhoto.
     */
    public void addDownloadTrackPhoto(String trackId, String photoPath) {
        try {
            if (context.downloadTrackPhoto.containsKey(trackId)) {
                return;
            }
            context.downloadTrackPhoto.put(trackId, photoPath);
            String json = gson.toJson(context.downloadTrackPhoto);
            context.configSettings.setDownloadTracksPhoto(json);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "376");
        }
    }

    /**
     * Writes settings only when the id was present, so removing an unknown id costs no JSON
     * serialization or settings write.
     */
    public void removeDownloadTrackPhoto(String songID) {
        try {
            if (!context.downloadTrackPhoto.containsKey(songID)) {
                return;
            }
            context.downloadTrackPhoto.remove(songID);
            String json = gson.toJson(context.downloadTrackPhoto);
            context.configSettings.setDownloadTracksPhoto(json);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "377");
        }
    }

    /**
     * Reads the stored id-to-display-name map used to name files when they move to the Music
     * folder. The result is an empty map when nothing is stored or parsing throws.
     */
    public HashMap<String, String> getDownloadTrackName() {
        HashMap<String, String> downloadName = new HashMap<>();
        try {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            String json = context.configSettings.getDownloadTracksName();
            downloadName = gson.fromJson(json, type);
            if (downloadName == null) {
                downloadName = new HashMap<>();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "378");
        }
        return downloadName;
    }

    /**
     * As with photos, an id that already has a name keeps it and nothing is written. After a
     * change, the whole context.downloadTrackName map is serialized into settings.
     */
    public void addDownloadTrackName(String trackId, String trackName) {
        try {
            if (context.downloadTrackName.containsKey(trackId)) {
                return;
            }
            context.downloadTrackName.put(trackId, trackName);
            String json = gson.toJson(context.downloadTrackName);
            context.configSettings.setDownloadTracksName(json);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "379");
        }
    }

    /**
     * Removes the display name for one id and rewrites the whole stored map. Missing ids return
     * early without a write.
     */
    public void removeDownloadTrackName(String songID) {
        try {
            if (!context.downloadTrackName.containsKey(songID)) {
                return;
            }
            context.downloadTrackName.remove(songID);
            String json = gson.toJson(context.downloadTrackName);
            context.configSettings.setDownloadTracksName(json);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "380");
        }
    }

    /**
     * Reads the stored id-to-duration map. Values are strings, such as the "240" cut out of old
     * file names by importDownloads, not numbers.
     */
    public HashMap<String, String> getDownloadTrackDuration() {
        HashMap<String, String> downloadDuration = new HashMap<>();
        try {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            String json = context.configSettings.getDownloadTracksDuration();
            downloadDuration = gson.fromJson(json, type);
            if (downloadDuration == null) {
                downloadDuration = new HashMap<>();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "381");
        }
        return downloadDuration;
    }

    /**
     * First-writer-wins, like the name and photo maps. The duration text is stored exactly as
     * given.
     */
    public void addDownloadTrackDuration(String trackId, String trackDuration) {
        try {
            if (context.downloadTrackDuration.containsKey(trackId)) {
                return;
            }
            context.downloadTrackDuration.put(trackId, trackDuration);
            String json = gson.toJson(context.downloadTrackDuration);
            context.configSettings.setDownloadTracksDuration(json);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "382");
        }
    }

    /**
     * Drops one id from the in-memory duration map and persists the whole map. Absent ids cause no
     * write.
     */
    public void removeDownloadTrackDuration(String songID) {
        try {
            if (!context.downloadTrackDuration.containsKey(songID)) {
                return;
            }
            context.downloadTrackDuration.remove(songID);
            String json = gson.toJson(context.downloadTrackDuration);
            context.configSettings.setDownloadTracksDuration(json);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "383");
        }
    }

    /**
     * Lyrics of online tracks, keyed by string track id. The isEmpty test skips parsing when
     * nothing is stored. If the stored text cannot be parsed, the exception is caught and the
     * initial empty map is returned.
     */
    public HashMap<String, String> getLyrics() {
        HashMap<String, String> tracksLyrics = new HashMap<>();
        try {
            if (!context.configSettings.getLyrics().isEmpty()) {
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                tracksLyrics = gson.fromJson(context.configSettings.getLyrics(), type);
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "384");
        }
        return tracksLyrics;
    }

    /**
     * Replaces any earlier lyrics for the id (the remove followed by put ends in the same state as
     * a plain overwrite). The whole map is then serialized and saved on every call.
     */
    public void setTrackLyrics(String trackId, String lyrics) {
        try {
            if (context.tracksLyrics.containsKey(trackId)) {
                context.tracksLyrics.remove(trackId);
            }
            context.tracksLyrics.put(trackId, lyrics);
            context.configSettings.setLyrics(gson.toJson(context.tracksLyrics));
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "385");
        }
    }

    /**
     * Reads from the in-memory context.tracksLyrics map, not from settings, so it reflects
     * setTrackLyrics calls at once. The result is "" for unknown ids.
     */
    public String getTrackLyrics(String trackId) {
        String trackLyrics = "";
        try {
            if (context.tracksLyrics.containsKey(trackId)) {
                trackLyrics = context.tracksLyrics.get(trackId);
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "386");
        }
        return trackLyrics;
    }

    /**
     * Lyrics for device tracks, keyed by the integer MediaStore id. JSON object keys are strings,
     * and the TypeToken makes Gson turn a stored key such as "42" back into the Integer 42.
     */
    public HashMap<Integer, String> getLocalTracksLyrics() {
        HashMap<Integer, String> localTracksLyrics = new HashMap<>();
        try {
            if (!context.configSettings.getLocalTracksLyrics().isEmpty()) {
                Type type = new TypeToken<HashMap<Integer, String>>() {
                }.getType();
                localTracksLyrics = gson.fromJson(context.configSettings.getLocalTracksLyrics(), type);
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "490");
        }
        return localTracksLyrics;
    }

    /**
     * Overwrites the lyrics stored for this device track id and persists the whole in-memory map
     * as JSON.
     */
    public void setLocalTrackLyrics(int trackId, String lyrics) {
        try {
            if (context.localTracksLyrics.containsKey(trackId)) {
                context.localTracksLyrics.remove(trackId);
            }
            context.localTracksLyrics.put(trackId, lyrics);
            context.configSettings.setLocalTracksLyrics(gson.toJson(context.localTracksLyrics));
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "491");
        }
    }

    /**
     * Reads from context.localTracksLyrics by integer id and returns "" when the id has no entry.
     */
    public String getLocalTrackLyrics(int trackId) {
        String localTrackLyrics = "";
        try {
            if (context.localTracksLyrics.containsKey(trackId)) {
                localTrackLyrics = context.localTracksLyrics.get(trackId);
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "492");
        }
        return localTrackLyrics;
    }

    /**
     * Lists every MediaStore audio row whose IS_MUSIC flag is non-zero, with no sort order given.
     * Columns are read by position 0 to 11, so this mapping and the order of Const.projectionMedia
     * must change together. Position 9 becomes trackId, the id that playlist and delete operations
     * match on.
     */
    public ArrayList<SongInfo> getDeviceTracks() {
        ArrayList<SongInfo> list = new ArrayList<>();
        try {
            // A non-zero IS_MUSIC keeps rows flagged as music and drops ringtones, notifications
            // and other non-music audio.
            String cursorSelection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Const.projectionMedia, cursorSelection, null, null);
            while (cursor.moveToNext()) {
                SongInfo info = new SongInfo();
                info.artist = cursor.getString(0);
                info.title = cursor.getString(1);
                info.data = cursor.getString(2);
                info.displayName = cursor.getString(3);
                info.duration = cursor.getLong(4);
                info.album = cursor.getString(5);
                info.size = cursor.getLong(6);
                info.albumId = cursor.getInt(7);
                info.artistId = cursor.getInt(8);
                info.trackId = cursor.getInt(9);
                info.year = cursor.getInt(10);
                info.mimeType = cursor.getString(11);
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "387");
        }
        return list;
    }

    /**
     * Looks up one device track by MediaStore _ID with the same column mapping as getDeviceTracks.
     * When no row matches, a new SongInfo with untouched fields is returned.
     */
    public SongInfo getTrackInfo(int trackId) {
        SongInfo info = new SongInfo();
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Const.projectionMedia, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(trackId)}, null);
            if (cursor.moveToNext()) {
                info.artist = cursor.getString(0);
                info.title = cursor.getString(1);
                info.data = cursor.getString(2);
                info.displayName = cursor.getString(3);
                info.duration = cursor.getLong(4);
                info.album = cursor.getString(5);
                info.size = cursor.getLong(6);
                info.albumId = cursor.getInt(7);
                info.artistId = cursor.getInt(8);
                info.trackId = cursor.getInt(9);
                info.year = cursor.getInt(10);
                info.mimeType = cursor.getString(11);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "388");
        }
        return info;
    }

    /**
     * Reads the genre tag embedded in the file itself rather than asking MediaStore.
     * MediaMetadataRetriever returns null when the file has no genre tag, so the result can be
     * null as well as the "" returned after an error.
     */
    public String getTrackGenre(String path) {
        String genre = "";
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            retriever.release();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "389");
        }
        return genre;
    }

    /**
     * Lists all albums ordered by the artist key, so albums by the same artist sit next to each
     * other. Column positions follow the projection built here, not Const.projectionMedia.
     */
    public ArrayList<AlbumInfo> getAlbums() {
        ArrayList<AlbumInfo> list = new ArrayList<>();
        try {
            String order = MediaStore.Audio.Albums.ARTIST_KEY;
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.ARTIST_ID}, null, null, order);
            while (cursor.moveToNext()) {
                AlbumInfo info = new AlbumInfo();
                info.albumId = cursor.getInt(0);
                info.name = cursor.getString(1);
                info.artist = cursor.getString(2);
                info.albumArt = cursor.getString(3);
                info.trackCount = cursor.getInt(4);
                info.artistId = cursor.getInt(5);
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "390");
        }
        return list;
    }

    public int getAlbumId(String albumName) {
        int id = -1;
        try {
            // The first matching _ID is returned, or -1 if there is no match or an error.
            String[] projection = new String[]{MediaStore.Audio.Media._ID};
            // The Media column names used here ("album" and "_id") are the same names used by the
            // Albums table this query runs against, so the result is the album's own id.
            String selection = MediaStore.Audio.Media.ALBUM + "=?";
            String[] selectionArgs = new String[]{albumName};
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, selection,
                    selectionArgs, MediaStore.Audio.Media.ALBUM);
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves the position after the last row. The
                // isAfterLast test therefore detects no match without reading a column.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    id = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "391");
        }
        return id;
    }

    /**
     * Tracks of one album, ordered by track number and then by title key. For example, tracks
     * numbered 1, 2 and 2 list the two number-2 tracks alphabetically. changeAlbumInfo re-runs
     * this query on every step and indexes into the result, so the order must stay stable between
     * calls.
     */
    public ArrayList<SongInfo> getAlbumTracks(int albumId) {
        ArrayList<SongInfo> list = new ArrayList<>();
        try {
            // albumId is an int, so concatenating it into the selection can only add digits.
            String selection = MediaStore.Audio.Media.ALBUM_ID + "=" + albumId;
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Const.projectionMedia, MediaStore.Audio.Media.IS_MUSIC
                    + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''" + " AND " + selection, null, MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.TITLE_KEY);
            while (cursor.moveToNext()) {
                SongInfo info = new SongInfo();
                info.artist = cursor.getString(0);
                info.title = cursor.getString(1);
                info.data = cursor.getString(2);
                info.displayName = cursor.getString(3);
                info.duration = cursor.getLong(4);
                info.album = cursor.getString(5);
                info.size = cursor.getLong(6);
                info.albumId = cursor.getInt(7);
                info.artistId = cursor.getInt(8);
                info.trackId = cursor.getInt(9);
                info.year = cursor.getInt(10);
                info.mimeType = cursor.getString(11);
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "392");
        }
        return list;
    }

    /**
     * Returns one album's name, artist, art path, track count and artist id. The loop keeps the
     * last row, and because the album's own id is not in the projection, info.albumId is not
     * filled in here.
     */
    public AlbumInfo getAlbumInfo(int albumId) {
        AlbumInfo info = new AlbumInfo();
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                    MediaStore.Audio.Albums.ARTIST_ID}, MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumId)}, MediaStore.Audio.Albums.ALBUM_KEY);
            while (cursor.moveToNext()) {
                info.name = cursor.getString(0);
                info.artist = cursor.getString(1);
                info.albumArt = cursor.getString(2);
                info.trackCount = cursor.getInt(3);
                info.artistId = cursor.getInt(4);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "393");
        }
        return info;
    }

    /**
     * Lists all artists ordered by artist key, with the album and track counts MediaStore keeps
     * for each one.
     */
    public ArrayList<ArtistInfo> getArtists() {
        ArrayList<ArtistInfo> list = new ArrayList<>();
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                    MediaStore.Audio.Artists.NUMBER_OF_TRACKS}, null, null, MediaStore.Audio.Artists.ARTIST_KEY);
            while (cursor.moveToNext()) {
                ArtistInfo info = new ArtistInfo();
                info.artistId = cursor.getInt(0);
                info.name = cursor.getString(1);
                info.albumCount = cursor.getInt(2);
                info.trackCount = cursor.getInt(3);
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "394");
        }
        return list;
    }

    public int getArtistId(String artistName) {
        int id = -1;
        try {
            // The result is -1 when no artist matches.
            String[] projection = new String[]{MediaStore.Audio.Media._ID};
            // As in getAlbumId, the Media column names "artist" and "_id" match the Artists
            // table's columns, so the returned value is the artist id.
            String selection = MediaStore.Audio.Media.ARTIST + "=?";
            String[] selectionArgs = new String[]{artistName};
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                    MediaStore.Audio.Media.ARTIST);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    id = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "395");
        }
        return id;
    }

    /**
     * Music tracks of one artist with a non-empty title, ordered by title key. The columns map
     * exactly as in getDeviceTracks.
     */
    public ArrayList<SongInfo> getArtistTracks(int artistId) {
        ArrayList<SongInfo> list = new ArrayList<>();
        try {
            String selection = MediaStore.Audio.Media.ARTIST_ID + "=" + artistId;
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Const.projectionMedia, MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''" + " AND " + selection,
                    null, MediaStore.Audio.Media.TITLE_KEY);
            while (cursor.moveToNext()) {
                SongInfo info = new SongInfo();
                info.artist = cursor.getString(0);
                info.title = cursor.getString(1);
                info.data = cursor.getString(2);
                info.displayName = cursor.getString(3);
                info.duration = cursor.getLong(4);
                info.album = cursor.getString(5);
                info.size = cursor.getLong(6);
                info.albumId = cursor.getInt(7);
                info.artistId = cursor.getInt(8);
                info.trackId = cursor.getInt(9);
                info.year = cursor.getInt(10);
                info.mimeType = cursor.getString(11);
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "396");
        }
        return list;
    }

    /**
     * Albums of one artist through the artist-albums URI. The first projection asks for _ID; if
     * the provider rejects it, the query is retried with ALBUM_ID in its place. Either way column
     * 0 is read as the album id, and the other four columns keep the same positions.
     */
    public ArrayList<AlbumInfo> getArtistAlbums(int artistId) {
        ArrayList<AlbumInfo> list = new ArrayList<>();
        try {
            Cursor cursor;
            Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", artistId);
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS}, null, null, MediaStore.Audio.Albums.ALBUM_KEY);
            } catch (Exception e) {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Albums.ALBUM_ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS}, null, null, MediaStore.Audio.Albums.ALBUM_KEY);
            }
            while (cursor.moveToNext()) {
                AlbumInfo info = new AlbumInfo();
                info.albumId = cursor.getInt(0);
                info.name = cursor.getString(1);
                info.artist = cursor.getString(2);
                info.albumArt = cursor.getString(3);
                info.trackCount = cursor.getInt(4);
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "397");
        }
        return list;
    }

    /**
     * Same columns as getArtists, restricted to one _ID. When the id is unknown, the returned
     * ArtistInfo keeps its initial values.
     */
    public ArtistInfo getArtistInfo(int artistId) {
        ArtistInfo info = new ArtistInfo();
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                    MediaStore.Audio.Artists.NUMBER_OF_TRACKS}, MediaStore.Audio.Artists._ID + "=?", new String[]{String.valueOf(artistId)}, MediaStore.Audio.Artists.ARTIST_KEY);
            while (cursor.moveToNext()) {
                info.artistId = cursor.getInt(0);
                info.name = cursor.getString(1);
                info.albumCount = cursor.getInt(2);
                info.trackCount = cursor.getInt(3);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "398");
        }
        return info;
    }

    /**
     * Adds a MediaStore playlist unless one with exactly this name already exists. Every name
     * other than Favorites, History and Most played then gets the next cover slot and triggers
     * PlaylistCreated, even if the playlist already existed. The three built-in names are created
     * silently by getFavoritesId, getHistoryId and getMostPlayedId.
     */
    public void createPlaylist(String playlistName) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String[] projection = new String[]{MediaStore.Audio.Playlists.NAME};
            String selection = MediaStore.Audio.Playlists.NAME + " = ?";
            Cursor cursor = contentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    projection, selection, new String[]{playlistName}, null);
            if (cursor.getCount() <= 0) {
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.Playlists.NAME, playlistName);
                contentResolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            }
            cursor.close();
            if (!playlistName.equals("Favorites") && !playlistName.equals("History") && !playlistName.equals("Most played")) {
                int playlistId = getPlaylistId(playlistName);
                // Cover slots cycle through 0 to 9: after last position 3 the new playlist gets 4,
                // and after 9 it wraps to 0.
                int coverCount = context.configSettings.getPlaylistCoverPosition() + 1;
                if (coverCount > 9) {
                    coverCount = 0;
                }
                // The cover choice is written in three places that must agree: the id-to-slot JSON
                // map via setPlaylistCovers, the in-memory context.playlistCovers map, and the
                // last-used slot in settings.
                setPlaylistCovers(playlistId, coverCount);
                context.playlistCovers.put(playlistId, coverCount);
                context.configSettings.setPlaylistCoverPosition(coverCount);

                context.scheduleTask(Enums.LiveDataMsg.PlaylistCreated, null);
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "399");
        }
    }

    /**
     * Playlists sorted by name. With includeFavorites false, all three built-in lists are dropped.
     * With it true and exceptHistory true, only Favorites among them is kept. With both true,
     * every playlist is returned. Any returned playlist missing from context.playlistCovers, such
     * as one made by another app, is given the next cover slot as a side effect.
     */
    public ArrayList<PlaylistInfo> getPlaylists(boolean includeFavorites, boolean exceptHistory) {
        ArrayList<PlaylistInfo> list = new ArrayList<>();
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                    null, null, MediaStore.Audio.Playlists.NAME);
            while (cursor.moveToNext()) {
                PlaylistInfo info = new PlaylistInfo();
                info.id = cursor.getInt(0);
                info.name = cursor.getString(1);

                if (!includeFavorites) {
                    if (info.name.equals("Favorites") || info.name.equals("History") || info.name.equals("Most played")) {
                        continue;
                    }
                } else {
                    if (exceptHistory) {
                        if (info.name.equals("History") || info.name.equals("Most played")) {
                            continue;
                        }
                    }
                }

                if (!context.playlistCovers.containsKey(info.id)) {
                    int pos = context.configSettings.getPlaylistCoverPosition() + 1;
                    if (pos > 9) {
                        pos = 0;
                    }

                    setPlaylistCovers(info.id, pos);
                    context.playlistCovers.put(info.id, pos);
                    context.configSettings.setPlaylistCoverPosition(pos);
                }
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "400");
        }
        return list;
    }

    /**
     * Returns the name for a playlist id, or "" when there is no such row. The finally block
     * closes the cursor even when reading the column throws.
     */
    public String getPlaylistName(int playlistId) {
        String pl = "";
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Playlists.NAME}, MediaStore.Audio.Playlists._ID + "=?",
                    new String[]{String.valueOf(playlistId)}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        pl = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "401");
        }
        return pl;
    }

    /**
     * Used right after createPlaylist and by the built-in playlist getters to turn a name into the
     * id needed for member URIs. If several playlists share the name, one of them is returned.
     */
    public int getPlaylistId(String playlistName) {
        int id = -1;
        try {
            ContentResolver mContentResolver = context.getContentResolver();
            // The result is the first id ordered by name, or -1.
            String[] projection = new String[]{MediaStore.Audio.Playlists._ID};
            String selection = MediaStore.Audio.Playlists.NAME + "=?";
            String[] selectionArgs = new String[]{playlistName};
            Cursor cursor = mContentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                    MediaStore.Audio.Playlists.NAME);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    id = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "402");
        }
        return id;
    }

    /**
     * Counts member rows that pass the music and non-empty-title filter, so members whose audio
     * fails that filter are not counted. The PLAY_ORDER sort has no effect on the count.
     */
    public int getPlaylistTracksCount(int playlistId) {
        int count = 0;
        try {
            String selection = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.TITLE + " != ''";
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID},
                    selection, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "403");
        }
        return count;
    }

    /**
     * Changes only the name column of the row with this id. Cover maps are keyed by id, so a
     * renamed playlist keeps its cover.
     */
    public void renamePlaylist(int playlistId, String playlistName) {
        try {
            ContentResolver mContentResolver = context.getContentResolver();
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Playlists.NAME, playlistName);
            mContentResolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Playlists._ID + "=?",
                    new String[]{String.valueOf(playlistId)});

            context.scheduleTask(Enums.LiveDataMsg.PlaylistRenamed, null);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "404");
        }
    }

    /**
     * Removes the playlist row, shows a toast, sends PlaylistDeleted and then drops the id from
     * both cover maps. If that id is later reused, getPlaylists treats it as new and assigns a
     * fresh slot.
     */
    public void deletePlaylist(int playlistId, String playlistName) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String where = MediaStore.Audio.Playlists._ID + "=?";
            String[] whereVal = new String[]{String.valueOf(playlistId)};
            contentResolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal);
            Toast.makeText(context, playlistName + " " + context.getResources().getString(R.string.toast_playlist_deleted), Toast.LENGTH_SHORT).show();

            context.scheduleTask(Enums.LiveDataMsg.PlaylistDeleted, null);
            deletePlaylistCovers(playlistId);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "405");
        }
    }

    /**
     * Members of one playlist in play order. Const.projectionMediaPlaylist is read with the same 0
     * to 11 positions as the media projection, and position 9 is the audio id compared by the
     * membership checks below.
     */
    public ArrayList<SongInfo> getPlaylistTracks(int playlistId) {
        ArrayList<SongInfo> list = new ArrayList<>();
        try {
            String selection = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.TITLE + " != ''";
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), Const.projectionMediaPlaylist,
                    selection, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            while (cursor.moveToNext()) {
                SongInfo info = new SongInfo();
                info.artist = cursor.getString(0);
                info.title = cursor.getString(1);
                info.data = cursor.getString(2);
                info.displayName = cursor.getString(3);
                info.duration = cursor.getLong(4);
                info.album = cursor.getString(5);
                info.size = cursor.getLong(6);
                info.albumId = cursor.getInt(7);
                info.artistId = cursor.getInt(8);
                info.trackId = cursor.getInt(9);
                info.year = cursor.getInt(10);
                info.mimeType = cursor.getString(11);
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "406");
        }
        return list;
    }

    /**
     * History members sorted by the datetaken column descending and then reversed, so the list
     * ends in ascending datetaken order. For example, rows with datetaken 300, 200 and 100 come
     * back from the query in that order and leave this method as 100, 200 and 300.
     */
    public ArrayList<SongInfo> getHistoryTracks(int playlistId) {
        ArrayList<SongInfo> list = new ArrayList<>();
        try {
            String selection = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.TITLE + " != ''";
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), Const.projectionMediaPlaylist,
                    selection, null, "datetaken DESC");
            while (cursor.moveToNext()) {
                SongInfo info = new SongInfo();
                info.artist = cursor.getString(0);
                info.title = cursor.getString(1);
                info.data = cursor.getString(2);
                info.displayName = cursor.getString(3);
                info.duration = cursor.getLong(4);
                info.album = cursor.getString(5);
                info.size = cursor.getLong(6);
                info.albumId = cursor.getInt(7);
                info.artistId = cursor.getInt(8);
                info.trackId = cursor.getInt(9);
                info.year = cursor.getInt(10);
                info.mimeType = cursor.getString(11);
                list.add(info);
            }
            cursor.close();
            Collections.reverse(list);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "596");
        }
        return list;
    }

    /**
     * Appends tracks after the current highest play order. With a highest value of 5 and three
     * ids, the new rows get 6, 7 and 8, in the order of trackIds. Ids already in the list are not
     * checked here; filterTracksBeforeAddToPlaylist removes them beforehand.
     */
    public void addTracksToPlaylist(int[] trackIds, int playlistId, String playlistName) {
        try {
            String[] proj = {"max(" + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")"};
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            Cursor c = context.getContentResolver().query(uri, proj, null, null, null);
            c.moveToNext();
            // The single aggregate row holds the current highest play order, which is the base for
            // the numbering below.
            int base = c.getInt(0);
            c.close();

            for (int i = 0; i < trackIds.length; i++) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, trackIds[i]);
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i + 1);
                context.getContentResolver().insert(uri, values);
            }
            context.scheduleTask(Enums.LiveDataMsg.AddedToPlaylist, null);
            Toast.makeText(context, context.getResources().getString(R.string.toast_add_to_playlist) + " " + playlistName, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "407");
        }
    }

    /**
     * Inserts one member row into the given playlist and sends AddedToPlaylist, with no toast. The
     * playlist id is expected to come from getMostPlayedId.
     */
    public void addTrackToMostPlayed(int trackId, int playlistId) {
        try {
            String[] proj = {"max(" + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")"};
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            Cursor c = context.getContentResolver().query(uri, proj, null, null, null);
            c.moveToNext();
            int base = c.getInt(0);
            c.close();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, trackId);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + trackId);
            context.getContentResolver().insert(uri, values);

            context.scheduleTask(Enums.LiveDataMsg.AddedToPlaylist, null);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "590");
        }
    }

    /**
     * Inserts one member row into the playlist given by getHistoryId and sends AddedToPlaylist.
     * Membership is not checked first, so a track can appear in the history more than once.
     */
    public void addTrackToHistory(int trackId, int playlistId) {
        try {
            String[] proj = {"max(" + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")"};
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            Cursor c = context.getContentResolver().query(uri, proj, null, null, null);
            c.moveToNext();
            int base = c.getInt(0);
            c.close();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, trackId);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + trackId);
            context.getContentResolver().insert(uri, values);

            context.scheduleTask(Enums.LiveDataMsg.AddedToPlaylist, null);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "597");
        }
    }

    /**
     * Deletes every member row with this audio id from the playlist, so all copies of a repeated
     * track go at once, and then sends PlaylistTrackDeleted.
     */
    public void removeTrackFromPlaylist(int trackId, int playlistId) {
        try {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? ", new String[]{String.valueOf(trackId)});
            context.scheduleTask(Enums.LiveDataMsg.PlaylistTrackDeleted, null);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "408");
        }
    }

    /**
     * Same delete as removeTrackFromPlaylist, but no message is sent, so list observers are not
     * told about history removals.
     */
    public void removeTrackFromHistory(int trackId, int playlistId) {
        try {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? ", new String[]{String.valueOf(trackId)});
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "408");
        }
    }

    /**
     * Returns true when at least one playlist has exactly this name. It is false both when there
     * is no match and when the query fails.
     */
    public boolean checkPlaylist(String playlistName) {
        boolean status = false;
        try {
            ContentResolver mContentResolver = context.getContentResolver();
            String[] projection = new String[]{MediaStore.Audio.Playlists._ID};
            String selection = MediaStore.Audio.Playlists.NAME + "=?";
            String[] selectionArgs = new String[]{playlistName};
            Cursor cursor = mContentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                    MediaStore.Audio.Playlists.NAME);

            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    status = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "409");
        }
        return status;
    }

    /**
     * Removes from addTrackIds every id already in the playlist and returns that same list object,
     * so the caller's list is changed in place. For example, adding [4, 7, 7, 9] to a playlist
     * holding 7 and 12 leaves [4, 9]. If an exception occurs, the partly filtered list is
     * returned.
     */
    public ArrayList<Integer> filterTracksBeforeAddToPlaylist(int playlistId, ArrayList<Integer> addTrackIds) {
        try {
            String selection = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.TITLE + " != ''";
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), Const.projectionMediaPlaylist,
                    selection, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);

            while (cursor.moveToNext()) {
                int trackIdFromPlaylist = cursor.getInt(9);
                // The inner while removes every occurrence of the id, not just the first, which is
                // how the duplicate 7s in the example both disappear.
                while (addTrackIds.contains(trackIdFromPlaylist)) {
                    int index = addTrackIds.indexOf(trackIdFromPlaylist);
                    // index is a primitive int, so this calls remove-by-position. Passing the
                    // Integer id directly would instead remove by value.
                    addTrackIds.remove(index);
                    if (addTrackIds.size() == 0) {
                        break;
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "410");
        }
        return addTrackIds;
    }

    /**
     * Linear scan of the playlist's members comparing column 9, the audio id. A failure is only
     * recorded, with no toast, and the method returns false.
     */
    public boolean isTrackExistsInPlaylist(int trackId, int playlistId) {
        boolean status = false;
        try {
            String selection = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.TITLE + " != ''";
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), Const.projectionMediaPlaylist,
                    selection, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            while (cursor.moveToNext()) {
                if (cursor.getInt(9) == trackId) {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
        }
        return status;
    }

    /**
     * Returns the id of the playlist named "Most played", creating it first if it is missing.
     * Because createPlaylist skips covers and messages for this name, creation happens without any
     * notification. The result is -1 if the creation or the lookup fails.
     */
    public int getMostPlayedId() {
        int id = -1;
        try {
            String[] projection = new String[]{MediaStore.Audio.Playlists._ID};
            Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            Cursor mCursor = context.getContentResolver().query(uri, projection, "name='Most played'", null, null);
            if (mCursor.getCount() <= 0) {
                mCursor.close();
                createPlaylist("Most played");
                id = getPlaylistId("Most played");
            } else {
                mCursor.moveToFirst();
                id = mCursor.getInt(0);
                mCursor.close();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "411");
        }
        return id;
    }

    /**
     * Same find-or-create logic for the "History" playlist. getHistoryTracks, addTrackToHistory
     * and removeTrackFromHistory all need the id it returns.
     */
    public int getHistoryId() {
        int id = -1;
        try {
            String[] projection = new String[]{MediaStore.Audio.Playlists._ID};
            Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            Cursor mCursor = context.getContentResolver().query(uri, projection, "name='History'", null, null);
            if (mCursor.getCount() <= 0) {
                mCursor.close();
                createPlaylist("History");
                id = getPlaylistId("History");
            } else {
                mCursor.moveToFirst();
                id = mCursor.getInt(0);
                mCursor.close();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "412");
        }
        return id;
    }

    /**
     * Find-or-create for "Favorites". This is one of the three reserved names that createPlaylist
     * handles without a cover or a PlaylistCreated message.
     */
    public int getFavoritesId() {
        int id = -1;
        try {
            String[] projection = new String[]{MediaStore.Audio.Playlists._ID};
            Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            Cursor mCursor = context.getContentResolver().query(uri, projection, "name='Favorites'", null, null);
            if (mCursor.getCount() <= 0) {
                mCursor.close();
                createPlaylist("Favorites");
                id = getPlaylistId("Favorites");
            } else {
                mCursor.moveToFirst();
                id = mCursor.getInt(0);
                mCursor.close();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "413");
        }
        return id;
    }

    /**
     * getFavoritesId runs outside the try, so asking whether a track is a favourite can create the
     * Favorites playlist as a side effect. The check then scans member column 9 for the id.
     */
    public boolean isTrackFavorite(int trackId) {
        int favoritesId = getFavoritesId();
        boolean status = false;
        try {
            String selection = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.TITLE + " != ''";
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", favoritesId), Const.projectionMediaPlaylist,
                    selection, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            while (cursor.moveToNext()) {
                if (cursor.getInt(9) == trackId) {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "413");
        }
        return status;
    }

    /**
     * Lists genres that have at least one row in the provider's audio_genres_map table, sorted by
     * name. A second query per genre counts its members. That count has no music or title filter,
     * so it can differ from the size of getGenreTracks. Genres without a cover slot get the next
     * one from the same 0 to 9 cycle, which is separate from the playlist cycle.
     */
    public ArrayList<GenreInfo> getGenres() {
        ArrayList<GenreInfo> list = new ArrayList<>();
        try {
            String selection = MediaStore.Audio.Genres._ID + " IN (SELECT " + MediaStore.Audio.Genres.Members.GENRE_ID + " FROM audio_genres_map WHERE " +
                    MediaStore.Audio.Genres.Members.AUDIO_ID + ")";
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, Const.projectionMediaGenres, selection, null,
                    MediaStore.Audio.Genres.NAME);
            while (cursor.moveToNext()) {
                GenreInfo info = new GenreInfo();
                info.genreId = cursor.getInt(0);
                info.name = cursor.getString(1);
                Cursor genreTracks = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", info.genreId),
                        null, null, null, null);
                if (genreTracks != null) {
                    info.trackCount = genreTracks.getCount();
                    genreTracks.close();
                }
                if (!context.genresCovers.containsKey(info.genreId)) {
                    // The genre counter advances and wraps just like the playlist one: after 9 it
                    // returns to 0.
                    int coverCount = context.configSettings.getGenresCoverPosition() + 1;
                    if (coverCount > 9) {
                        coverCount = 0;
                    }
                    setGenresCovers(info.genreId, coverCount);
                    context.genresCovers.put(info.genreId, coverCount);
                    context.configSettings.setGenresCoverPosition(coverCount);
                }
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "466");
        }
        return list;
    }

    /**
     * Single-genre version of getGenres: it fills the id, name and unfiltered member count, and
     * does not assign a cover.
     */
    public GenreInfo getGenreInfo(int genreId) {
        GenreInfo info = new GenreInfo();
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, Const.projectionMediaGenres, MediaStore.Audio.Genres._ID + "=?",
                    new String[]{String.valueOf(genreId)}, MediaStore.Audio.Genres.NAME);
            while (cursor.moveToNext()) {
                info.genreId = cursor.getInt(0);
                info.name = cursor.getString(1);
                Cursor genreTracks = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", info.genreId),
                        null, null, null, null);
                if (genreTracks != null) {
                    info.trackCount = genreTracks.getCount();
                    genreTracks.close();
                }
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "478");
        }
        return info;
    }

    /**
     * Tracks of one genre, filtered to music with a non-empty title. No sort order is given, so
     * the order is whatever the provider returns.
     */
    public ArrayList<SongInfo> getGenreTracks(int genreId) {
        ArrayList<SongInfo> list = new ArrayList<>();
        try {
            String where = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.TITLE + "!=''";
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), Const.projectionMedia, where, null, null);
            while (cursor.moveToNext()) {
                SongInfo info = new SongInfo();
                info.artist = cursor.getString(0);
                info.title = cursor.getString(1);
                info.data = cursor.getString(2);
                info.displayName = cursor.getString(3);
                info.duration = cursor.getLong(4);
                info.album = cursor.getString(5);
                info.size = cursor.getLong(6);
                info.albumId = cursor.getInt(7);
                info.artistId = cursor.getInt(8);
                info.trackId = cursor.getInt(9);
                info.year = cursor.getInt(10);
                info.mimeType = cursor.getString(11);
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "484");
        }
        return list;
    }

    /**
     * Returns the stored album-art file path for an album, or "" when the album has no row. The
     * column itself can hold null when the album has no art.
     */
    public String getDeviceTrackAlbumArt(int albumId) {
        String albumArt = "";
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                    MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumId)}, null);
            while (cursor.moveToNext()) {
                albumArt = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "414");
        }
        return albumArt;
    }

    /**
     * Deletes the album-art row for this album id under the provider's albumart URI.
     * changeAlbumInfo calls this immediately before setAlbumArt so the new path replaces the old
     * one.
     */
    public void deleteAlbumArt(int albumId) {
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            context.getContentResolver().delete(ContentUris.withAppendedId(sArtworkUri, albumId), null, null);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "415");
        }
    }

    /**
     * Inserts an albumart row linking the album id to an image file path given in the _data
     * column.
     */
    public void setAlbumArt(int albumId, String path) {
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Albums.ALBUM_ID, albumId);
            values.put("_data", path);
            context.getContentResolver().insert(sArtworkUri, values);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "416");
        }
    }

    /**
     * Read-modify-write of the id-to-slot JSON map in settings. put replaces any earlier slot for
     * the id. The in-memory context.playlistCovers map is not touched here, so callers update it
     * themselves, as createPlaylist and getPlaylists do.
     */
    public void setPlaylistCovers(int id, int position) {
        try {
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            String playlistCovers = context.configSettings.getPlaylistCovers();
            HashMap<Integer, Integer> covers = gson.fromJson(playlistCovers, type);
            if (covers == null) {
                covers = new HashMap<>();
            }
            covers.put(id, position);
            playlistCovers = gson.toJson(covers);
            context.configSettings.setPlaylistCovers(playlistCovers);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "417");
        }
    }

    /**
     * Parses the stored id-to-slot map for playlist covers. The result is an empty map when
     * nothing is stored or the JSON fails to parse.
     */
    public HashMap<Integer, Integer> getPlaylistCovers() {
        HashMap<Integer, Integer> playlistCovers = new HashMap<>();
        try {
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            String covers = context.configSettings.getPlaylistCovers();
            playlistCovers = gson.fromJson(covers, type);
            if (playlistCovers == null) {
                playlistCovers = new HashMap<>();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "418");
        }
        return playlistCovers;
    }

    /**
     * Removes the id from both the stored JSON map and the in-memory context.playlistCovers. The
     * stored map is rewritten even if the id was absent.
     */
    public void deletePlaylistCovers(int playlistId) {
        try {
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            String playlistCovers = context.configSettings.getPlaylistCovers();
            HashMap<Integer, Integer> covers = gson.fromJson(playlistCovers, type);
            if (covers == null) {
                covers = new HashMap<>();
            }
            if (covers.containsKey(playlistId)) {
                covers.remove(playlistId);
            }
            if (context.playlistCovers.containsKey(playlistId)) {
                context.playlistCovers.remove(playlistId);
            }
            playlistCovers = gson.toJson(covers);
            context.configSettings.setPlaylistCovers(playlistCovers);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "419");
        }
    }

    /**
     * Genre version of setPlaylistCovers: it updates only the stored JSON map, and getGenres
     * updates context.genresCovers itself.
     */
    public void setGenresCovers(int id, int position) {
        try {
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            String genreCovers = context.configSettings.getGenresCovers();
            HashMap<Integer, Integer> covers = gson.fromJson(genreCovers, type);
            if (covers == null) {
                covers = new HashMap<>();
            }
            covers.put(id, position);
            genreCovers = gson.toJson(covers);
            context.configSettings.setGenresCovers(genreCovers);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "467");
        }
    }

    /**
     * Parses the stored genre id-to-slot map, falling back to an empty map.
     */
    public HashMap<Integer, Integer> getGenresCovers() {
        HashMap<Integer, Integer> genresCovers = new HashMap<>();
        try {
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            String covers = context.configSettings.getGenresCovers();
            genresCovers = gson.fromJson(covers, type);
            if (genresCovers == null) {
                genresCovers = new HashMap<>();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "525");
        }
        return genresCovers;
    }

    /**
     * Clears one genre's slot from settings and from context.genresCovers, so getGenres would
     * assign it a new slot.
     */
    public void deleteGenresCovers(int genreId) {
        try {
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            String genresCovers = context.configSettings.getGenresCovers();
            HashMap<Integer, Integer> covers = gson.fromJson(genresCovers, type);
            if (covers == null) {
                covers = new HashMap<>();
            }
            if (covers.containsKey(genreId)) {
                covers.remove(genreId);
            }
            if (context.genresCovers.containsKey(genreId)) {
                context.genresCovers.remove(genreId);
            }
            genresCovers = gson.toJson(covers);
            context.configSettings.setGenresCovers(genresCovers);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "469");
        }
    }

    /**
     * Stores a photo path for an artist id, replacing any earlier one, in a JSON map kept in
     * settings. No in-memory map is updated here.
     */
    public void setArtistPhoto(int id, String photoPath) {
        try {
            Type type = new TypeToken<HashMap<Integer, String>>() {
            }.getType();
            String artistCovers = context.configSettings.getArtistPhoto();
            HashMap<Integer, String> covers = gson.fromJson(artistCovers, type);
            if (covers == null) {
                covers = new HashMap<>();
            }
            if (covers.containsKey(id)) {
                covers.remove(id);
            }
            covers.put(id, photoPath);
            artistCovers = gson.toJson(covers);
            context.configSettings.setArtistPhoto(artistCovers);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "420");
        }
    }

    /**
     * Parses the stored artist id-to-photo-path map, or returns an empty map.
     */
    public HashMap<Integer, String> getArtistsPhoto() {
        HashMap<Integer, String> artistCovers = new HashMap<>();
        try {
            Type type = new TypeToken<HashMap<Integer, String>>() {
            }.getType();
            String covers = context.configSettings.getArtistPhoto();
            artistCovers = gson.fromJson(covers, type);
            if (artistCovers == null) {
                artistCovers = new HashMap<>();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "421");
        }
        return artistCovers;
    }

    /**
     * Removes one artist's photo path from the stored map and rewrites it, even when the id was
     * absent.
     */
    public void deleteArtistsPhoto(int id) {
        try {
            Type type = new TypeToken<HashMap<Integer, String>>() {
            }.getType();
            String artistCovers = context.configSettings.getArtistPhoto();
            HashMap<Integer, String> covers = gson.fromJson(artistCovers, type);
            if (covers == null) {
                covers = new HashMap<>();
            }
            if (covers.containsKey(id)) {
                covers.remove(id);
            }
            artistCovers = gson.toJson(covers);
            context.configSettings.setArtistPhoto(artistCovers);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "422");
        }
    }

    /**
     * Stores a user-chosen image path for a playlist, replacing any earlier one. This map is
     * separate from the numbered cover slots kept by setPlaylistCovers.
     */
    public void setPlaylistGalleryCover(int id, String path) {
        try {
            Type type = new TypeToken<HashMap<Integer, String>>() {
            }.getType();
            String covers = context.configSettings.getPlaylistGalleryCovers();
            HashMap<Integer, String> setGalleryCovers = gson.fromJson(covers, type);
            if (setGalleryCovers == null) {
                setGalleryCovers = new HashMap<>();
            }
            if (setGalleryCovers.containsKey(id)) {
                setGalleryCovers.remove(id);
            }
            setGalleryCovers.put(id, path);
            covers = gson.toJson(setGalleryCovers);
            context.configSettings.setPlaylistGalleryCovers(covers);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "456");
        }
    }

    /**
     * Parses the stored playlist id-to-image-path map, or returns an empty map.
     */
    public HashMap<Integer, String> getPlaylistGalleryCovers() {
        HashMap<Integer, String> covers = new HashMap<>();
        try {
            Type type = new TypeToken<HashMap<Integer, String>>() {
            }.getType();
            String covers_ = context.configSettings.getPlaylistGalleryCovers();
            covers = gson.fromJson(covers_, type);
            if (covers == null) {
                covers = new HashMap<>();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "457");
        }
        return covers;
    }

    /**
     * Drops one playlist's chosen image path from settings and rewrites the map.
     */
    public void deletePlaylistGalleryCover(int id) {
        try {
            Type type = new TypeToken<HashMap<Integer, String>>() {
            }.getType();
            String covers = context.configSettings.getPlaylistGalleryCovers();
            HashMap<Integer, String> setGalleryCovers = gson.fromJson(covers, type);
            if (setGalleryCovers == null) {
                setGalleryCovers = new HashMap<>();
            }
            if (setGalleryCovers.containsKey(id)) {
                setGalleryCovers.remove(id);
            }
            covers = gson.toJson(setGalleryCovers);
            context.configSettings.setPlaylistGalleryCovers(covers);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "458");
        }
    }

    /**
     * Deletes device tracks in a fixed order. The player first moves on if its current local track
     * is among those being deleted. Then each id's MediaStore row and file are removed, the ids
     * are purged from the queue and listening lists, and finally UpdateDeviceTrackList and
     * TrackDeleted (carrying the delete type) are sent.
     */
    public void deleteDeviceTracks(HashMap<Integer, String> trackIdsAndPaths, Enums.DeleteType type) {
        try {
            if (context.playerFrg != null && Enums.PlayType.Local.equals(context.playerFrg.playType)) {
                if (context.playerFrg.playingSongInfo != null) {
                    int deletedId = context.playerFrg.playingSongInfo.trackId;
                    if (context.methods.checkTheDeletedSongIsPlaying(deletedId, trackIdsAndPaths)) {
                        // Moving to the next track happens before any deletion, so the player is
                        // not left pointing at a file that is about to disappear.
                        context.playerFrg.prepareNextTrack(true);
                    }
                }
            }

            Iterator iterator = trackIdsAndPaths.keySet().iterator();
            while (iterator.hasNext()) {
                // The raw Iterator yields Objects; casting to int unboxes each Integer key.
                int id = (int) iterator.next();
                Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                context.getContentResolver().delete(trackUri, null, null);

                String path = trackIdsAndPaths.get(id);
                File file = new File(path);
                // The provider row and the file are removed separately. Deleting only the row
                // would leave the file on disk, and deleting only the file would leave a stale
                // entry in MediaStore.
                file.delete();
            }

            removeDeletedTracksFromQueue(trackIdsAndPaths);
            context.scheduleTask(Enums.LiveDataMsg.UpdateDeviceTrackList, null);
            context.scheduleTask(Enums.LiveDataMsg.TrackDeleted, type);
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "423");
        }
    }

    /**
     * Removes every occurrence of the deleted ids from the playing queue and from both
     * listened-track id lists. It returns early when all three lists are empty.
     */
    private void removeDeletedTracksFromQueue(HashMap<Integer, String> trackIdsAndPaths) {
        try {
            if (context.playingQueue.size() == 0 && context.listenedLocalTracks.size() == 0 && context.allListenedLocalTracks.size() == 0) {
                return;
            }
            Iterator iterator = trackIdsAndPaths.keySet().iterator();
            while (iterator.hasNext()) {
                int id = (int) iterator.next();
                for (int i = 0; i < context.playingQueue.size(); i++) {
                    SongInfo info = context.playingQueue.get(i);
                    if (info.trackId == id) {
                        context.playingQueue.remove(i);
                        // Stepping the index back rechecks the slot that the removal shifted into.
                        // For example, a queue [5, 3, 5] with id 5 deleted goes to [3, 5], index 0
                        // is checked again, and the loop ends with [3].
                        i -= 1;
                    }
                }

                for (int j = 0; j < context.listenedLocalTracks.size(); j++) {
                    int trackId = context.listenedLocalTracks.get(j);
                    if (trackId == id) {
                        // listenedLocalTracks holds ids, and j is a primitive int, so this removes
                        // by position, not by value.
                        context.listenedLocalTracks.remove(j);
                        j -= 1;
                    }
                }

                for (int k = 0; k < context.allListenedLocalTracks.size(); k++) {
                    int trackId = context.allListenedLocalTracks.get(k);
                    if (trackId == id) {
                        context.allListenedLocalTracks.remove(k);
                        k -= 1;
                    }
                }
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "497");
        }
    }

    /**
     * Rewrites one file's ID3 tags with MyID3. An empty title, artist or album becomes
     * "<unknown>", while genre and year are written exactly as given. After a successful write,
     * the path is rescanned so MediaStore shows the new tags. If the tags cannot be read (set is
     * null), nothing is written and an error toast appears.
     */
    public void changeTrackInfo(String path, String songName, String artist, String album, String genre, String year) {
        try {
            File file = new File(path);
            MyID3 id3 = new MyID3();
            MusicMetadataSet set = id3.read(file);

            if (songName.equals("")) {
                songName = "<unknown>";
            }
            if (artist.equals("")) {
                artist = "<unknown>";
            }
            if (album.equals("")) {
                album = "<unknown>";
            }
            if (set != null) {
                MusicMetadata metadata = new MusicMetadata("name");
                metadata.setSongTitle(songName);
                metadata.setArtist(artist);
                metadata.setAlbum(album);
                metadata.setGenre(genre);
                metadata.setYear(year);
                id3.update(file, set, metadata);
                // Without this rescan, MediaStore queries such as getDeviceTracks would keep
                // returning the old title, artist and album.
                context.mediaScanner.scan(path, false);
                Toast.makeText(context, context.getResources().getString(R.string.toast_changes_saved), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "424");
        }
    }

    /**
     * Retags an album one file per call. Each step writes a single file and passes every argument
     * to mediaScannerAlbumTag.scan, so finishing the job depends on this method being called
     * again. In the rename branch, position is not used: each call retags the first remaining
     * track.
     */
    public void changeAlbumInfo(int albumId, String oldAlbumName, String photoUrl, String newAlbumName, String genre, String year) {
        try {
            String newAlbum = newAlbumName;
            // The track list is queried again on every call. Both branches rely on that fresh
            // result: the same-name branch indexes into it with position, and the rename branch
            // watches it shrink as retagged files leave the old album.
            ArrayList<SongInfo> albumTracks = context.modifiers.getAlbumTracks(albumId);
            if (oldAlbumName.equals(newAlbumName)) {
                // In the same-name branch the field position is the index of the next album track
                // to retag, and only this branch increments it. Once every track is retagged, the
                // album art is replaced and the progress dialog closes instead of writing tags. If
                // the file cannot be read (set is null), the job stops there with an error.
                if (position == albumTracks.size()) {
                    context.modifiers.deleteAlbumArt(albumId);
                    context.modifiers.setAlbumArt(albumId, photoUrl);
                    context.commonUtility.hideProgressDialog();
                    context.scheduleTask(Enums.LiveDataMsg.UpdateDeviceTrackList, null);
                    context.scheduleTask(Enums.LiveDataMsg.ShowToast, context.getResources().getString(R.string.toast_changes_saved));
                } else {
                    SongInfo songInfo = albumTracks.get(position);
                    String path = songInfo.data;
                    String title = songInfo.title;
                    String artist = songInfo.artist;
                    File file = new File(path);
                    MyID3 id3 = new MyID3();
                    MusicMetadataSet set = id3.read(file);

                    if (title.equals("")) {
                        title = "<unknown>";
                    }
                    if (artist.equals("")) {
                        artist = "<unknown>";
                    }
                    // An empty new album name becomes "<unknown>" for this track's tag only.
                    // newAlbum itself is left unchanged in this branch.
                    String album = newAlbum.equals("") ? "<unknown>" : newAlbum;
                    if (set != null) {
                        MusicMetadata metadata = new MusicMetadata("name");
                        metadata.setSongTitle(title);
                        metadata.setArtist(artist);
                        metadata.setAlbum(album);
                        metadata.setGenre(genre);
                        metadata.setYear(year);
                        id3.update(file, set, metadata);
                        // position advances only after a successful write, so a failed read leaves
                        // it pointing at the same track.
                        position++;
                        context.mediaScannerAlbumTag.scan(path, albumId, oldAlbumName, photoUrl, album, genre, year);
                    } else {
                        context.commonUtility.hideProgressDialog();
                        context.scheduleTask(Enums.LiveDataMsg.ShowToast, context.getResources().getString(R.string.something_wrong));
                    }
                }
            } else {
                // In rename mode, a retagged and rescanned file no longer belongs to albumId. For
                // example, with tracks A, B and C, the calls see [A, B, C], then [B, C], then [C],
                // and finally an empty list. At that point the new album's id is looked up by name
                // and the art is moved to it.
                if (albumTracks.size() == 0) {
                    // The new album only gets an id in MediaStore after its tracks have been
                    // rescanned, which is why this lookup waits until the old album has no tracks
                    // left.
                    int newAlbumId = context.modifiers.getAlbumId(newAlbum);
                    context.modifiers.deleteAlbumArt(albumId);
                    context.modifiers.setAlbumArt(newAlbumId, photoUrl);
                    context.commonUtility.hideProgressDialog();
                    context.scheduleTask(Enums.LiveDataMsg.UpdateDeviceTrackList, null);
                    context.scheduleTask(Enums.LiveDataMsg.ShowToast, context.getResources().getString(R.string.toast_changes_saved));
                } else {
                    // Index 0 is always used here because the previously retagged track has
                    // already dropped out of this album's query result.
                    SongInfo songInfo = albumTracks.get(0);
                    String path = songInfo.data;
                    String title = songInfo.title;
                    String artist = songInfo.artist;
                    File file = new File(path);
                    MyID3 id3 = new MyID3();
                    MusicMetadataSet set = id3.read(file);

                    if (title.equals("")) {
                        title = "<unknown>";
                    }
                    if (artist.equals("")) {
                        artist = "<unknown>";
                    }
                    if (newAlbum.equals("")) {
                        newAlbum = "<unknown>";
                    }

                    if (set != null) {
                        MusicMetadata metadata = new MusicMetadata("name");
                        metadata.setSongTitle(title);
                        metadata.setArtist(artist);
                        metadata.setAlbum(newAlbum);
                        metadata.setGenre(genre);
                        metadata.setYear(year);
                        id3.update(file, set, metadata);
                        context.mediaScannerAlbumTag.scan(path, albumId, oldAlbumName, photoUrl, newAlbum, genre, year);
                    } else {
                        context.commonUtility.hideProgressDialog();
                        context.scheduleTask(Enums.LiveDataMsg.ShowToast, context.getResources().getString(R.string.something_wrong));
                    }
                }
            }
        } catch (Exception e) {
            // The progress dialog is hidden first in the catch, so a failure at any step does not
            // leave the UI blocked behind it.
            context.commonUtility.hideProgressDialog();
            firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "425");
        }
    }

    /**
     * Retags one file and hands the changed name to mediaScannerRename.scan: the album name when
     * type is RenameAlbum, the artist name when it is RenameArtist. For any other type the tags
     * are written but no scan is requested.
     */
    public void renameArtistOrAlbum(String path, String songName, String artist, String album, String genreName, String year,
                                    String oldName, Enums.RenameType type, int albumOrArtistId) {
        try {
            File file = new File(path);
            MyID3 id3 = new MyID3();
            MusicMetadataSet set = id3.read(file);

            if (songName.equals("")) {
                songName = "<unknown>";
            }
            if (artist.equals("")) {
                artist = "<unknown>";
            }
            // The album name is normalized to "<unknown>" when empty, as in changeTrackInfo. This
            // normalized value is also the name passed to the scanner for album renames.
            album = album.equals("") ? "<unknown>" : album;
            if (set != null) {
                MusicMetadata metadata = new MusicMetadata("name");
                metadata.setSongTitle(songName);
                metadata.setArtist(artist);
                metadata.setAlbum(album);
                metadata.setGenre(genreName);
                metadata.setYear(year);
                id3.update(file, set, metadata);

                if (type.equals(Enums.RenameType.RenameAlbum)) {
                    context.mediaScannerRename.scan(path, oldName, type, albumOrArtistId, album);
                } else if (type.equals(Enums.RenameType.RenameArtist)) {
                    context.mediaScannerRename.scan(path, oldName, type, albumOrArtistId, artist);
                }
            } else {
                // A null set means the tags could not be read. The user sees an error toast, and
                // the dialog is hidden because no scanner callback will follow.
                Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                context.commonUtility.hideProgressDialog();
            }
        } catch (Exception e) {
            firebaseCrashlytics.recordException(e);
            context.commonUtility.hideProgressDialog();
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "426");
        }
    }
}
