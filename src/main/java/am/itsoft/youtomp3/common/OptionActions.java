/*
 * Turns the options chosen on track, album, artist and playlist rows into actions on the host
 * PrepareActivity. Each public method gets a SongInfo, AlbumInfo, ArtistInfo or PlaylistInfo from
 * a clicked view's tag, or loads tracks by id through context.modifiers. It then opens a dialog or
 * fragment, starts sharing, or changes playlists, history, the playing queue, stored photos or the
 * default ringtone. All shared state lives on that one activity: its lazily created dialog
 * fragments, playingQueue, photo maps and helpers (modifiers, methods, commonUtility). Deletes run
 * only from the confirmation callback of commonUtility.actionDlg, and renames only from the
 * callback of renameDlg. Each method except the constructor wraps its work in try/catch, records
 * the exception with Firebase Crashlytics and schedules a ShowToast message carrying that method's
 * own numeric code string.
 */
package am.itsoft.youtomp3.common;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.choose_photo.ChoosePhotoFrg;
import am.itsoft.youtomp3.choose_playlist.ChoosePlaylistFrg;
import am.itsoft.youtomp3.interfaces.IBooleanCallback;
import am.itsoft.youtomp3.interfaces.IStringCallback;
import am.itsoft.youtomp3.model.AlbumInfo;
import am.itsoft.youtomp3.model.ArtistInfo;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.PlaylistInfo;
import am.itsoft.youtomp3.model.SongInfo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class OptionActions extends Application {
    /**
     * The only state this class keeps. Every action reaches the activity's public fields and
     * helper objects through it, so the activity passed to the constructor decides which screen,
     * queue and dialogs are affected.
     */
    private PrepareActivity context;

    public OptionActions(PrepareActivity context) {
        this.context = context;
    }

    /**
     * Single-track variant. The view's tag must be a SongInfo; any other tag type throws
     * ClassCastException, which the catch records. The track is wrapped in a one-element list so
     * ChoosePlaylistFrg gets the same list type as the bulk variants.
     */
    public void prepareAddToPlaylist(View view) {
        try {
            SongInfo trackInfo = (SongInfo) view.getTag();
            ArrayList<SongInfo> trackInfoList = new ArrayList<>();
            trackInfoList.add(trackInfo);
            // The chooser fragment is created once and stored on the activity, so later calls
            // reuse that instance. Each call replaces its track list through setTrackInfo before
            // show is called.
            if (context.choosePlaylistFrg == null) {
                context.choosePlaylistFrg = new ChoosePlaylistFrg();
            }
            context.choosePlaylistFrg.setTrackInfo(trackInfoList);
            context.choosePlaylistFrg.show(context.getSupportFragmentManager(), "choose_playlist_frg");
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "427");
        }
    }

    /**
     * Picks the loader by type: artist, album, playlist or genre tracks for the given id. For any
     * other TracksType, such as DeviceTrack, the list stays the empty one made here, so the empty
     * toast is shown and no dialog opens.
     */
    public void prepareAddToPlaylist(int id, Enums.TracksType tracksType) {
        try {
            ArrayList<SongInfo> trackInfoList = new ArrayList<>();
            if (tracksType.equals(Enums.TracksType.ArtistTracks)) {
                trackInfoList = context.modifiers.getArtistTracks(id);
            } else if (tracksType.equals(Enums.TracksType.AlbumTracks)) {
                trackInfoList = context.modifiers.getAlbumTracks(id);
            } else if (tracksType.equals(Enums.TracksType.PlaylistTracks)) {
                trackInfoList = context.modifiers.getPlaylistTracks(id);
            } else if (tracksType.equals(Enums.TracksType.GenreTracks)) {
                trackInfoList = context.modifiers.getGenreTracks(id);
            }
            // An id with no tracks ends here with the toast_empty message, so the playlist chooser
            // never opens with an empty selection from this method.
            if (trackInfoList.size() == 0) {
                Toast.makeText(context, context.getResources().getString(R.string.toast_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            if (context.choosePlaylistFrg == null) {
                context.choosePlaylistFrg = new ChoosePlaylistFrg();
            }
            context.choosePlaylistFrg.setTrackInfo(trackInfoList);
            context.choosePlaylistFrg.show(context.getSupportFragmentManager(), "choose_playlist_frg");
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "428");
        }
    }

    /**
     * The caller supplies the list directly. A null list throws NullPointerException at size(),
     * which is caught and reported with its own code.
     */
    public void prepareAddToPlaylist(ArrayList<SongInfo> trackInfoList) {
        try {
            if (trackInfoList.size() == 0) {
                Toast.makeText(context, context.getResources().getString(R.string.toast_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            if (context.choosePlaylistFrg == null) {
                context.choosePlaylistFrg = new ChoosePlaylistFrg();
            }
            context.choosePlaylistFrg.setTrackInfo(trackInfoList);
            context.choosePlaylistFrg.show(context.getSupportFragmentManager(), "choose_playlist_frg");
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "529");
        }
    }

    /**
     * The most-played playlist is looked up by its id and gets the track only if it is absent.
     * Playing the same track twice therefore adds it once through this method; nothing is counted
     * here.
     */
    public void prepareAddToMostPlayed(int trackId) {
        try {
            int mostPlayedId = context.modifiers.getMostPlayedId();
            if (!context.modifiers.isTrackExistsInPlaylist(trackId, mostPlayedId)) {
                context.modifiers.addTrackToMostPlayed(trackId, mostPlayedId);
            }
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "589");
        }
    }

    /**
     * Both branches end in addTrackToHistory. A track already in the history is first removed and
     * then added again, so a replayed track is re-inserted instead of appearing twice.
     */
    public void prepareAddToHistory(int trackId) {
        try {
            int historyId = context.modifiers.getHistoryId();
            if (context.modifiers.isTrackExistsInPlaylist(trackId, historyId)) {
                context.modifiers.removeTrackFromHistory(trackId, historyId);
                context.modifiers.addTrackToHistory(trackId, historyId);
            } else {
                context.modifiers.addTrackToHistory(trackId, historyId);
            }
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "595");
        }
    }

    /**
     * Opens the album screen for the tagged track, passing the key "album_tracks" and the track's
     * albumId to commitFragment.
     */
    public void goToAlbum(View view) {
        try {
            SongInfo trackInfo = (SongInfo) view.getTag();
            int albumId = trackInfo.albumId;
            context.commitFragment("album_tracks", albumId);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "429");
        }
    }

    /**
     * The tag type depends on tracksType. DeviceTrack expects a SongInfo and AlbumTracks an
     * AlbumInfo; a mismatch throws ClassCastException. Any other type leaves artistId at -1.
     */
    public void goToArtist(View view, Enums.TracksType tracksType) {
        try {
            int artistId = -1;
            if (tracksType.equals(Enums.TracksType.DeviceTrack)) {
                SongInfo trackInfo = (SongInfo) view.getTag();
                artistId = trackInfo.artistId;
            } else if (tracksType.equals(Enums.TracksType.AlbumTracks)) {
                AlbumInfo albumInfo = (AlbumInfo) view.getTag();
                artistId = albumInfo.artistId;
            }
            // -1 marks that no artist was resolved, so the method returns without changing
            // screens.
            if (artistId == -1) return;
            context.commitFragment("artist_tracks", artistId);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "430");
        }
    }

    /**
     * The int parameter is used as an album id. Only AlbumTracks resolves it, through
     * getAlbumInfo, to the album's artistId. Every other type keeps -1 and returns at the check
     * below.
     */
    public void goToArtist(int albumId, Enums.TracksType tracksType) {
        try {
            int artistId = -1;
            if (tracksType.equals(Enums.TracksType.ArtistTracks)) {

            } else if (tracksType.equals(Enums.TracksType.AlbumTracks)) {
                AlbumInfo albumInfo = context.modifiers.getAlbumInfo(albumId);
                artistId = albumInfo.artistId;
            }
            if (artistId == -1) return;
            context.commitFragment("artist_tracks", artistId);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "431");
        }
    }

    /**
     * Hands the tagged track itself to methods.shareOneTrack. Building the share request happens
     * there.
     */
    public void prepareTrackToShare(View view) {
        try {
            SongInfo trackInfo = (SongInfo) view.getTag();
            context.methods.shareOneTrack(trackInfo);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "432");
        }
    }

    /**
     * Uses the same type-to-loader choice as prepareAddToPlaylist(int, TracksType) and shares file
     * paths, not SongInfo objects. Example: an album of three tracks gives a list of their three
     * data paths in the loader's order, passed at once to shareMultipleTracks.
     */
    public void prepareTracksToShare(int id, Enums.TracksType tracksType) {
        try {
            ArrayList<String> sharingList = new ArrayList<>();
            ArrayList<SongInfo> songsList = new ArrayList<>();
            if (tracksType.equals(Enums.TracksType.ArtistTracks)) {
                songsList = context.modifiers.getArtistTracks(id);
            } else if (tracksType.equals(Enums.TracksType.AlbumTracks)) {
                songsList = context.modifiers.getAlbumTracks(id);
            } else if (tracksType.equals(Enums.TracksType.PlaylistTracks)) {
                songsList = context.modifiers.getPlaylistTracks(id);
            } else if (tracksType.equals(Enums.TracksType.GenreTracks)) {
                songsList = context.modifiers.getGenreTracks(id);
            }
            if (songsList.size() == 0) {
                Toast.makeText(context, context.getResources().getString(R.string.toast_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            // SongInfo.data holds the file path that is shared.
            for (int i = 0; i < songsList.size(); i++) {
                String path = songsList.get(i).data;
                sharingList.add(path);
            }
            context.methods.shareMultipleTracks(sharingList);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "433");
        }
    }

    /**
     * Shares everything in the current playing queue, reading each entry's data path in queue
     * order. An empty queue shows toast_empty instead.
     */
    public void prepareTracksToShare() {
        try {
            ArrayList<String> sharingList = new ArrayList<>();
            if (context.playingQueue.size() == 0) {
                Toast.makeText(context, context.getResources().getString(R.string.toast_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            for (int i = 0; i < context.playingQueue.size(); i++) {
                String path = context.playingQueue.get(i).data;
                sharingList.add(path);
            }
            context.methods.shareMultipleTracks(sharingList);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "514");
        }
    }

    /**
     * Opens the track tag editor by passing the key "tag_editor_track" and the tagged track's id
     * to commitFragment.
     */
    public void openTrackTagEditor(View view) {
        try {
            SongInfo trackInfo = (SongInfo) view.getTag();
            int trackId = trackInfo.trackId;
            context.commitFragment("tag_editor_track", trackId);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "434");
        }
    }

    /**
     * Album tag editor from a row whose tag is an AlbumInfo. The overload below reaches the same
     * "tag_editor_album" screen from a bare album id.
     */
    public void openAlbumTagEditor(View view) {
        try {
            AlbumInfo albumInfo = (AlbumInfo) view.getTag();
            int albumId = albumInfo.albumId;
            context.commitFragment("tag_editor_album", albumId);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "435");
        }
    }

    /**
     * Id-based variant for callers that already know the album id. It differs from the view
     * variant only in where the id comes from and in the error code it reports.
     */
    public void openAlbumTagEditor(int albumId) {
        try {
            context.commitFragment("tag_editor_album", albumId);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "436");
        }
    }

    /**
     * Copies the shown fields out of the tagged SongInfo into detailsDlg. The dialog gets
     * displayName rather than title, together with the path, size, duration and MIME type.
     */
    public void showTrackDetails(View view) {
        try {
            SongInfo songInfo = (SongInfo) view.getTag();
            int trackId = songInfo.trackId;
            String title = songInfo.displayName;
            String path = songInfo.data;
            long size = songInfo.size;
            long duration = songInfo.duration;
            String mimeType = songInfo.mimeType;
            context.commonUtility.detailsDlg(trackId, title, path, size, duration, mimeType);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "437");
        }
    }

    /**
     * Nothing is deleted unless the user confirms. trackId and path are effectively final locals
     * captured by the anonymous callback. deleteDeviceTracks takes a map from track id to file
     * path, which here has one entry, plus the caller's deleteType.
     */
    public void prepareToDeleteTrack(View view, Enums.DeleteType deleteType) {
        try {
            SongInfo songInfo = (SongInfo) view.getTag();
            String title = songInfo.title;
            int trackId = songInfo.trackId;
            String path = songInfo.data;
            String dialogTitle = context.getResources().getString(R.string.dialog_delete_song_title);
            String dialogMessage = context.getResources().getString(R.string.dialog_delete_song_text) + " " + title + "?";
            // The message ends with the track title and a question mark, for example
            // "<dialog_delete_song_text> Song A?".
            context.commonUtility.actionDlg(dialogTitle, dialogMessage, new IBooleanCallback() {
                @Override
                public void execute(boolean isOkClicked) {
                    if (isOkClicked) {
                        HashMap<Integer, String> trackInfoHashMap = new HashMap<>();
                        trackInfoHashMap.put(trackId, path);
                        context.modifiers.deleteDeviceTracks(trackInfoHashMap, deleteType);
                    }
                }
            });
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "438");
        }
    }

    /**
     * The artist's tracks are loaded before the dialog opens. The callback therefore deletes the
     * tracks as they were when the dialog was shown, not as they are at confirmation time.
     */
    public void prepareToDeleteArtist(View view, Enums.DeleteType deleteType) {
        try {
            ArtistInfo artistInfo = (ArtistInfo) view.getTag();
            int artistId = artistInfo.artistId;
            String artistName = artistInfo.name;
            ArrayList<SongInfo> songsInfo = context.modifiers.getArtistTracks(artistId);
            String dialogTitle = context.getResources().getString(R.string.dialog_delete_artist_title);
            String dialogMessage = context.getResources().getString(R.string.dialog_delete_artist_text) + " " + artistName + "?";
            context.commonUtility.actionDlg(dialogTitle, dialogMessage, new IBooleanCallback() {
                @Override
                public void execute(boolean isOkClicked) {
                    if (isOkClicked) {
                        // The map is keyed by trackId. If the list held the same id twice, the
                        // later entry's path would replace the earlier one and the track would be
                        // sent once.
                        HashMap<Integer, String> trackInfoHashMap = new HashMap<>();
                        for (int i = 0; i < songsInfo.size(); i++) {
                            SongInfo songInfo = songsInfo.get(i);
                            int trackId = songInfo.trackId;
                            String path = songInfo.data;
                            trackInfoHashMap.put(trackId, path);
                        }
                        context.modifiers.deleteDeviceTracks(trackInfoHashMap, deleteType);
                    }
                }
            });
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "439");
        }
    }

    /**
     * Same flow as the artist delete, but the album's tracks come from getAlbumTracks, and the
     * album name appears in the confirmation text.
     */
    public void prepareToDeleteAlbum(View view, Enums.DeleteType deleteType) {
        try {
            AlbumInfo albumInfo = (AlbumInfo) view.getTag();
            int albumId = albumInfo.albumId;
            String albumName = albumInfo.name;
            ArrayList<SongInfo> songsInfo = context.modifiers.getAlbumTracks(albumId);
            String dialogTitle = context.getResources().getString(R.string.dialog_delete_album_title);
            String dialogMessage = context.getResources().getString(R.string.dialog_delete_album_text) + " " + albumName + "?";
            context.commonUtility.actionDlg(dialogTitle, dialogMessage, new IBooleanCallback() {
                @Override
                public void execute(boolean isOkClicked) {
                    if (isOkClicked) {
                        HashMap<Integer, String> trackInfoHashMap = new HashMap<>();
                        for (int i = 0; i < songsInfo.size(); i++) {
                            SongInfo songInfo = songsInfo.get(i);
                            int trackId = songInfo.trackId;
                            String path = songInfo.data;
                            trackInfoHashMap.put(trackId, path);
                        }
                        context.modifiers.deleteDeviceTracks(trackInfoHashMap, deleteType);
                    }
                }
            });
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "440");
        }
    }

    /**
     * Deletes a playlist from a row tagged with PlaylistInfo. After confirmation it passes both
     * the id and the name to deletePlaylist and leaves navigation unchanged, unlike the id-based
     * overload further down.
     */
    public void prepareToDeletePlaylist(View view) {
        try {
            PlaylistInfo playListInfo = (PlaylistInfo) view.getTag();
            int id = playListInfo.id;
            String playlistName = playListInfo.name;
            String dialogTitle = context.getResources().getString(R.string.dialog_delete_playlist_title);
            String dialogMessage = context.getResources().getString(R.string.dialog_delete_playlist_text) + " " + playlistName + "?";
            context.commonUtility.actionDlg(dialogTitle, dialogMessage, new IBooleanCallback() {
                @Override
                public void execute(boolean isOkClicked) {
                    if (isOkClicked) {
                        context.modifiers.deletePlaylist(id, playlistName);
                    }
                }
            });
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "441");
        }
    }

    /**
     * Removes a single track from the given playlist right away, with no confirmation dialog. Only
     * the trackId is read from the tag.
     */
    public void prepareToRemoveTrackFromPlaylist(View view, int playlistId) {
        try {
            SongInfo songInfo = (SongInfo) view.getTag();
            int trackId = songInfo.trackId;
            context.modifiers.removeTrackFromPlaylist(trackId, playlistId);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "442");
        }
    }

    /**
     * songInfo is final because the rename callback captures it.
     */
    public void prepareToRenameTrack(View view) {
        try {
            final SongInfo songInfo = (SongInfo) view.getTag();
            String trackTitle = songInfo.title;
            context.commonUtility.renameDlg(trackTitle, Enums.RenameType.RenameTrack, new IStringCallback() {
                @Override
                public void execute(String title) {
                    // If the renamed track is the one loaded in the player fragment, the player's
                    // shown name is changed right away, before renameTrack runs. This compares
                    // trackId with playerFrg.playingSongInfo.
                    if (songInfo.trackId == context.playerFrg.playingSongInfo.trackId) {
                        context.playerFrg.updateTrackName(title);
                    }
                    // The progress dialog is opened before methods.renameTrack is called. This
                    // method does not close it.
                    context.commonUtility.showProgressDialog();
                    context.methods.renameTrack(songInfo, title);
                }
            });
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "495");
        }
    }

    /**
     * The artist's current name, read by id, fills the rename dialog. Confirming shows the
     * progress dialog and passes the id and new name to methods.renameArtist.
     */
    public void prepareToRenameArtist(final int artistId) {
        try {
            ArtistInfo artistInfo = context.modifiers.getArtistInfo(artistId);
            String artistName = artistInfo.name;
            context.commonUtility.renameDlg(artistName, Enums.RenameType.RenameArtist, new IStringCallback() {
                @Override
                public void execute(String name) {
                    context.commonUtility.showProgressDialog();
                    context.methods.renameArtist(artistId, name);
                }
            });
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "443");
        }
    }

    /**
     * The album's art path is read here and passed along with the new name, so renameAlbum gets
     * the id, the existing albumArt and the name in one call.
     */
    public void prepareToRenameAlbum(View view) {
        try {
            AlbumInfo albumInfo = (AlbumInfo) view.getTag();
            int albumId = albumInfo.albumId;
            String albumPhoto = albumInfo.albumArt;
            String albumName = albumInfo.name;
            context.commonUtility.renameDlg(albumName, Enums.RenameType.RenameAlbum, new IStringCallback() {
                @Override
                public void execute(String name) {
                    context.commonUtility.showProgressDialog();
                    context.methods.renameAlbum(albumId, albumPhoto, name);
                }
            });
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "444");
        }
    }

    /**
     * Playlist renames go straight to modifiers.renamePlaylist from the callback, with no progress
     * dialog, unlike the track, artist and album renames.
     */
    public void prepareToRenamePlaylist(final int playlistId) {
        try {
            String playlistName = context.modifiers.getPlaylistName(playlistId);
            context.commonUtility.renameDlg(playlistName, Enums.RenameType.RenamePlaylist, new IStringCallback() {
                @Override
                public void execute(String name) {
                    context.modifiers.renamePlaylist(playlistId, name);
                }
            });
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "445");
        }
    }

    /**
     * Id-based delete for a screen that shows a single playlist. The name is read before the
     * dialog so it can appear in the message and be passed to deletePlaylist.
     */
    public void prepareToDeletePlaylist(final int playlistId) {
        try {
            final String playlistName = context.modifiers.getPlaylistName(playlistId);
            String dialogTitle = context.getResources().getString(R.string.dialog_delete_playlist_title);
            String dialogMessage = context.getResources().getString(R.string.dialog_delete_playlist_text) + " " + playlistName + "?";
            context.commonUtility.actionDlg(dialogTitle, dialogMessage, new IBooleanCallback() {
                @Override
                public void execute(boolean isOkClicked) {
                    if (isOkClicked) {
                        context.modifiers.deletePlaylist(playlistId, playlistName);
                        // After the delete, the activity's back navigation runs. The row-based
                        // overload above does not do this.
                        context.onBackPressed();
                    }
                }
            });
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "446");
        }
    }

    /**
     * Appends songsList to the shared playingQueue. If the queue was empty, listenedLocalTracks is
     * cleared first and the player is prepared with the first new song, passing false, and the
     * small player is resized. A non-empty queue only grows, and the current song is not changed.
     */
    public void prepareToAddToQueue(ArrayList<SongInfo> songsList) {
        try {
            if (context.playingQueue.size() == 0) {
                context.listenedLocalTracks.clear();
                context.playingQueue.addAll(songsList);
                // QueueUpdated is scheduled right after the queue changes and before the player is
                // prepared.
                context.scheduleTask(Enums.LiveDataMsg.QueueUpdated, null);
                context.playerFrg.prepareSongTrack(songsList.get(0), false);
                context.resizeSmallPlayer();
            } else {
                context.playingQueue.addAll(songsList);
                context.scheduleTask(Enums.LiveDataMsg.QueueUpdated, null);
            }
            // The toast shows how many songs were passed in, for example "5
            // <toast_added_to_queue>" for five songs. It goes through scheduleTask, not
            // Toast.makeText.
            String toastMessage = songsList.size() + " " + context.getResources().getString(R.string.toast_added_to_queue);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, toastMessage);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "521");
        }
    }

    /**
     * Asks the system chooser for content of any image type. The pick comes back to the activity's
     * onActivityResult with the caller's requestCode, which tells the result apart from other
     * requests.
     */
    public void prepareToChooseImage(int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            context.startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "447");
        }
    }

    /**
     * The photo chooser fragment is created once and kept on the activity. It gets the photo type
     * and target id before each show, so one instance serves artists, albums and playlists.
     */
    public void prepareToSetPhoto(Enums.ChoosePhotoType type, int id) {
        try {
            if (context.choosePhotoFrg == null) {
                context.choosePhotoFrg = new ChoosePhotoFrg();
            }
            context.choosePhotoFrg.setChoosePhotoType(type, id);
            context.choosePhotoFrg.show(context.getSupportFragmentManager(), "choose_photo_frg");
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "448");
        }
    }

    /**
     * Artist: drops the cached entry in artistsPhoto, deletes the stored photo and signals
     * ArtistPhotoChanged. Album: deletes the album art and signals AlbumPhotoChanged. Playlist:
     * drops the cached gallery cover, deletes the stored one, signals and shows toast_updating.
     * Any other type only tells tagEditorAlbumFrg that its photo was deleted.
     */
    public void prepareToResetPhoto(Enums.ChoosePhotoType type, int id) {
        try {
            if (type.equals(Enums.ChoosePhotoType.Artist)) {
                // The in-memory entry is removed along with the stored one, so screens that read
                // artistsPhoto after the change message do not show the old picture.
                if (context.artistsPhoto.containsKey(id)) {
                    context.artistsPhoto.remove(id);
                }
                context.modifiers.deleteArtistsPhoto(id);
                context.scheduleTask(Enums.LiveDataMsg.ArtistPhotoChanged, null);
            } else if (type.equals(Enums.ChoosePhotoType.Album)) {
                context.modifiers.deleteAlbumArt(id);
                context.scheduleTask(Enums.LiveDataMsg.AlbumPhotoChanged, null);
            } else if (type.equals(Enums.ChoosePhotoType.Playlist)) {
                if (context.playlistGalleryCover.containsKey(id)) {
                    context.playlistGalleryCover.remove(id);
                }
                context.modifiers.deletePlaylistGalleryCover(id);
                context.scheduleTask(Enums.LiveDataMsg.PlaylistPhotoChanged, null);
                Toast.makeText(context, context.getResources().getString(R.string.toast_updating), Toast.LENGTH_SHORT).show();
            } else {
                context.tagEditorAlbumFrg.photoDeleted();
            }
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "449");
        }
    }

    /**
     * ADJUST_SAME leaves the volume level unchanged. With FLAG_SHOW_UI the call only brings
     * up the system volume panel for the music stream.
     */
    public void prepareToOpenVolume() {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "494");
        }
    }

    /**
     * Gets the SongInfo from the row's tag and passes it to setRingtone. Cast failures are
     * reported with this method's own code.
     */
    public void prepareToSetRingtone(View view) {
        try {
            SongInfo songInfo = (SongInfo) view.getTag();
            setRingtone(songInfo);
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "450");
        }
    }

    /**
     * Writing the default ringtone needs WRITE_SETTINGS. From API 23 this is a special permission
     * that only the system settings screen can grant, and Settings.System.canWrite reports it.
     * Below API 23 it is an ordinary permission.
     */
    public void setRingtone(SongInfo songInfo) {
        try {
            boolean permission;
            // permission holds the outcome of the check that fits the running API level. Only that
            // value is used below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permission = Settings.System.canWrite(context);
            } else {
                permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
            }
            // Without the permission, a request is started under request code 200 and the method
            // returns without setting a ringtone. Any retry after the grant depends on whatever
            // handles that result.
            if (!permission) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The "package:" URI opens the settings page for this app instead of the
                    // general list.
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivityForResult(intent, 200);
                } else {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS}, 200);
                }
                return;
            }
            // The track is copied through methods.moveTrack to a file of the same name in the
            // ringtone folder, made if missing. The MediaStore row below then points at newFile,
            // not at the old path.
            File currentFile = new File(songInfo.data);
            // Example: a track at /x/Music/a.mp3 is placed at <external
            // storage>/media/ringtone/a.mp3. Only the file name is kept.
            File newFile = new File(Environment.getExternalStorageDirectory() + "/media/ringtone", currentFile.getName());
            newFile.getParentFile().mkdirs();
            context.methods.moveTrack(currentFile, newFile);
            // The row flags mark the entry as a ringtone only, not a notification, alarm or music
            // item, so the MediaStore lists it with ringtones.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, songInfo.title);
            values.put(MediaStore.MediaColumns.SIZE, songInfo.size);
            values.put(MediaStore.MediaColumns.MIME_TYPE, songInfo.mimeType);
            values.put(MediaStore.Audio.Media.ARTIST, songInfo.artist);
            values.put(MediaStore.Audio.Media.DURATION, songInfo.duration);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            // getContentUriForPath picks the audio content URI for the storage volume that holds
            // newFile. insert returns the URI of the new row, which becomes the default ringtone.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
            Uri newUri = context.getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            // The toast is shown only after the default ringtone URI has been set. A failure
            // earlier in the copy or insert reaches the catch instead.
            Toast.makeText(context, songInfo.title + " " + context.getResources().getString(R.string.toast_set_ringtone), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            EcoApplication.firebaseCrashlytics.recordException(ex);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "451");
        }
    }
}
