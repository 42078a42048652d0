/*
 * Collects helpers the activity calls through its methods field: hash and duration conversions,
 * share intents, ID3 retagging, the artist and album rename loop, file copying, photo cropping and
 * assignment, queue filtering and drawable lookups. Most methods work through the PrepareActivity
 * given to the constructor. They read and change its shared maps and lists and push results back
 * as scheduleTask messages. Most failures are caught inside the method, recorded to Crashlytics
 * and shown as a toast with a method-specific code, and the method then returns its default value.
 * Renames run in steps together with the MediaScanner client classes, which call back into
 * renameArtist and renameAlbum after each scan.
 */
package am.itsoft.youtomp3.common;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.R;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.model.PhotoInfo;
import am.itsoft.youtomp3.model.SongInfo;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

// Various methods used all over in the app
public class Methods extends Application {

    /**
     * Activity whose fields, resources and task queue most methods use; set once in the
     * constructor.
     */
    private PrepareActivity context;

    public Methods(PrepareActivity context) {
        this.context = context;
    }

    /**
     * Returns the MD5 digest of the string's bytes in the default charset as 32 lowercase hex
     * characters, or an empty string if hashing fails.
     */
    public String md5Hash(String password) {
        String hash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(password.getBytes());
            byte byteData[] = md.digest();

            StringBuilder sb = new StringBuilder();
            for (byte aByteData : byteData)
                sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));

            hash = sb.toString();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "352");
        }
        return hash;
    }

    /**
     * Returns the default display's width, then height, in pixels. Unlike most methods here it
     * does not catch exceptions.
     */
    public int[] getScreenSize() {
        int[] screenInfo = new int[2];
        DisplayMetrics outMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        screenInfo[0] = outMetrics.widthPixels;
        screenInfo[1] = outMetrics.heightPixels;

        return screenInfo;
    }

    /**
     * Parses h:mm:ss or m:ss into total seconds. Any other number of parts gives 0, and a part
     * that is not an integer lands in the catch and also returns 0 after a toast.
     */
    public long convertStringTimeToSeconds(String input) {
        int hours;
        int minutes;
        int seconds;

        int timeDuration = 0;
        try {
            String[] splittedTime = input.split(":");
            switch (splittedTime.length) {
                case 3: {
                    hours = Integer.parseInt(splittedTime[0]);
                    minutes = Integer.parseInt(splittedTime[1]);
                    seconds = Integer.parseInt(splittedTime[2]);
                }
                break;

                case 2: {
                    hours = 0;
                    minutes = Integer.parseInt(splittedTime[0]);
                    seconds = Integer.parseInt(splittedTime[1]);
                }
                break;

                default: {
                    hours = 0;
                    minutes = 0;
                    seconds = 0;
                }
                break;
            }

            // For example, 1:02:03 gives 3600 + 120 + 3 = 3723 and 4:05 gives 245; the int sum is
            // widened to long on return.
            timeDuration = 3600 * hours + 60 * minutes + seconds;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "354");
        }
        return timeDuration;
    }

    /**
     * Formats a count of seconds as mm:ss, or as hh:mm:ss when there is at least one hour, padding
     * parts below 10 with a zero.
     */
    public String convertSecondsToHours(long input) {
        String converted = "";
        try {
            int hours = (int) (input / 3600);
            // 3725 seconds gives hours 1, minutes 125 / 60 = 2 and seconds 5, which formats as
            // 01:02:05.
            int minutes = (int) (input - (hours * 3600)) / 60;
            int seconds = (int) (input - (hours * 3600) - (minutes * 60));

            // Hours are left out when zero, so 125 seconds gives 02:05 rather than 00:02:05; 100
            // hours or more print in full.
            if (hours > 0) {
                if (hours >= 10) converted = hours + ":";
                else converted = "0" + hours + ":";
            }

            if (minutes >= 10) converted = converted + minutes + ":";
            else converted = converted + "0" + minutes + ":";

            if (seconds >= 10) converted = converted + seconds;
            else converted = converted + "0" + seconds;
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "355");
        }
        return converted;
    }

    // Prepare data for downloading and schedule the conversion
    public void prepareToCovertForDownload(String url, String videoId, String videoAuthor, String videoTitle) {
        try {
            // isDownloadInProcess works as a single-download lock. It is set here before the task
            // is queued, a second request while it is true only shows a dialog, and this method
            // never clears it.
            if (!context.isDownloadInProcess) {
                context.isDownloadInProcess = true;

                // The ConvertForDownload payload is a two-element array with url at index 0 and
                // videoId at index 1; the author and title arguments are not included.
                Object[] downloadData = new Object[2];
                downloadData[0] = url;
                downloadData[1] = videoId;

                context.scheduleTask(Enums.LiveDataMsg.ConvertForDownload, downloadData);

                Toast.makeText(context, context.getResources().getString(R.string.toast_download_started), Toast.LENGTH_SHORT).show();
            } else {
                context.commonUtility.messageDlg(context.getResources().getString(R.string.dialog_another_download));
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "356");
        }
    }

    /**
     * Shares one audio file through a chooser, with a text line naming the artist and title.
     */
    public void shareOneTrack(SongInfo song) {
        try {
            // Share it
            File file = new File(song.data);
            // The file is exposed as a content URI under the app's FileProvider authority.
            // getUriForFile throws if the path is outside the provider's configured roots, which
            // ends in the catch and the toast.
            Uri uri = FileProvider.getUriForFile(context, "am.itsoft.youtomp3.fileprovider", file);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            // Gives the receiving app temporary read access to the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.frg_social_share_listening) + " " + song.artist + " -  " + song.title + " " + context.getResources().getString(R.string.frg_social_share_with) + " #ecoplayer\nhttps://play.google.com/store/apps/details?id=am.itsoft.youtomp3");

            context.startActivity(Intent.createChooser(intent, "Share Track"));
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "357");
        }
    }

    /**
     * Works like shareOneTrack for many paths, using ACTION_SEND_MULTIPLE and no text. One path
     * the provider cannot map stops the whole share.
     */
    public void shareMultipleTracks(ArrayList<String> allPaths) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("audio/*");
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : allPaths) {
                File file = new File(path);
                Uri uri = FileProvider.getUriForFile(context, "am.itsoft.youtomp3.fileprovider", file);
                uris.add(uri);
            }

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(Intent.createChooser(shareIntent, "Share Tracks"));
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "358");
        }
    }

    // Rename track
    public void renameTrack(SongInfo trackInfo, String newName) {
        // Changes only the title tag. Artist, album and year come from trackInfo and genre is read
        // from the file, so those tags are rewritten with their current values. An empty new name
        // is stored as <unknown>.
        try {
            String trackGenre = context.modifiers.getTrackGenre(trackInfo.data);
            String trackPath = trackInfo.data;
            String newArtist = trackInfo.artist;
            String newAlbum = trackInfo.album;
            String newYear = String.valueOf(trackInfo.year);
            String newGenre = trackGenre;

            File mp3Retag = new File(trackPath);
            MusicMetadataSet metadataSet = new MyID3().read(mp3Retag);

            if (newName.equals("")) newName = "<unknown>";
            // When read returns null, no tag is written, no rescan starts and an error toast is
            // shown.
            if (metadataSet != null) {
                MusicMetadata metadata = new MusicMetadata("name");
                metadata.setSongTitle(newName);
                metadata.setArtist(newArtist);
                metadata.setAlbum(newAlbum);
                metadata.setGenre(newGenre);
                metadata.setYear(newYear);

                new MyID3().update(mp3Retag, metadataSet, metadata);
                // The rescan makes the media store pick up the new title; when it completes it
                // queues a track-list reload and TrackRenamed for this id.
                context.mediaScannerTrackRename.scan(trackPath, trackInfo.trackId);
                Toast.makeText(context, context.getResources().getString(R.string.toast_changes_saved), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
            // The stored track info is updated in both branches, including when the tag could not
            // be written.
            context.modifiers.changeTrackInfo(trackPath, newName, newArtist, newAlbum, newGenre, newYear);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "496");
        }
    }

    /**
     * Works one track at a time: each call takes the first track still listed under artistId and
     * passes it to renameArtistOrAlbum with the new artist name. After its scan completes,
     * MediaScannerRename calls this method again with the same id, and the empty-list branch ends
     * the chain.
     */
    public void renameArtist(int artistId, String newName) {
        try {
            ArrayList<SongInfo> artistTracks = context.modifiers.getArtistTracks(artistId);
            if (artistTracks.size() == 0) {
                // No tracks left for the old artist: move its photo to the new artist id
                Object[] passData = new Object[2];
                // ArtistRenamed payload holds the old id at index 0 and the new name at index 1.
                passData[0] = artistId;
                passData[1] = newName;

                if (context.artistsPhoto.containsKey(artistId)) {
                    String photoPath = context.artistsPhoto.get(artistId);
                    // The new id is looked up by name, so the photo follows the renamed tracks.
                    // The map entry and the stored photo are both moved so they stay in step.
                    int newArtistId = context.modifiers.getArtistId(newName);

                    context.artistsPhoto.remove(artistId);
                    context.artistsPhoto.put(newArtistId, photoPath);

                    context.modifiers.deleteArtistsPhoto(artistId);
                    context.modifiers.setArtistPhoto(newArtistId, photoPath);
                }
                // Updating UI
                context.scheduleTask(Enums.LiveDataMsg.ArtistRenamed, passData);
                context.commonUtility.hideProgressDialog();
                return;
            }
            SongInfo track = artistTracks.get(0);
            String trackPath = track.data;
            String newTitle = track.title;
            String newAlbum = track.album;
            String newGenre = context.modifiers.getTrackGenre(trackPath);
            String newYear = String.valueOf(track.year);
            // Artist renames pass an empty photo, and title, album, genre and year carry over
            // unchanged, so only the artist tag differs.
            String newPhoto = "";
            context.modifiers.renameArtistOrAlbum(
                    trackPath,
                    newTitle,
                    newName,
                    newAlbum,
                    newGenre,
                    newYear,
                    newPhoto,
                    Enums.RenameType.RenameArtist,
                    artistId
            );
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.commonUtility.hideProgressDialog();
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "359");
        }
    }

    /**
     * Runs the same one-track-per-call loop as renameArtist, driven by MediaScannerRename. The
     * album name and the new photo path replace those of the first remaining track.
     */
    public void renameAlbum(int albumId, String newPhotoPath, String newAlbumName) {
        try {
            ArrayList<SongInfo> albumTracks = context.modifiers.getAlbumTracks(albumId);
            if (albumTracks.size() == 0) {
                // No tracks left for the old album: move its art to the new album id
                int newAlbumId = context.modifiers.getAlbumId(newAlbumName);

                // The old id's art is deleted before the new id's art is set. The finishing signal
                // here is a full track-list reload rather than a dedicated rename message.
                context.modifiers.deleteAlbumArt(albumId);
                context.modifiers.setAlbumArt(newAlbumId, newPhotoPath);

                context.scheduleTask(Enums.LiveDataMsg.UpdateDeviceTrackList, null);
                context.commonUtility.hideProgressDialog();
                return;
            }
            SongInfo track = albumTracks.get(0);
            String trackPath = track.data;
            String newTitle = track.title;
            String newArtist = track.artist;
            String newAlbum = newAlbumName;
            String newGenre = context.modifiers.getTrackGenre(trackPath);
            String newYear = String.valueOf(track.year);
            String newPhoto = newPhotoPath;
            context.modifiers.renameArtistOrAlbum(
                    trackPath,
                    newTitle,
                    newArtist,
                    newAlbum,
                    newGenre,
                    newYear,
                    newPhoto,
                    Enums.RenameType.RenameAlbum,
                    albumId
            );
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.commonUtility.hideProgressDialog();
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "360");
        }
    }

    /**
     * Copies the source file's bytes into the target, creating the target first if it is absent;
     * the source is not removed here.
     */
    public void moveTrack(File sourceLocation, File targetLocation) {
        try {
            if (!targetLocation.exists()) targetLocation.createNewFile();

            FileChannel inChannel = new FileInputStream(sourceLocation).getChannel();
            FileChannel outChannel = new FileOutputStream(targetLocation).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            inChannel.close();
            outChannel.close();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "361");
        }
    }

    /**
     * Copies the chosen image into a thumbnail folder for its type under the app's data directory,
     * then opens the crop screen with that copy as output, so the cropped result replaces the
     * copy.
     */
    public void cropPhoto(Enums.ChoosePhotoType photoType, Uri sourceUri, PhotoInfo photoInfo, int organizedId, boolean galleryPick) {
        try {
            // Prepare path for cropping intent
            String packageName = context.getApplicationInfo().dataDir;

            File thumbPath;
            // Artist and Album have their own folders; every other type, Playlist included, goes
            // to playlistThumbs.
            if (photoType.equals(Enums.ChoosePhotoType.Artist))
                thumbPath = new File(packageName + "/artistThumbs");
            else if (photoType.equals(Enums.ChoosePhotoType.Album))
                thumbPath = new File(packageName + "/albumThumbs");
            else
                thumbPath = new File(packageName + "/playlistThumbs");
            if (!thumbPath.exists()) thumbPath.mkdirs();

            File source = new File(photoInfo.photoPath);
            // The file name is the photo name with the id appended: name cover and id 12 give
            // cover12.
            File dest = new File(thumbPath, photoInfo.photoName + organizedId);

            // Any earlier thumbnail with the same name is removed before the copy.
            if (dest.exists()) {
                dest.delete();
            }

            FileChannel inChannel = new FileInputStream(source).getChannel();
            FileChannel outChannel = new FileOutputStream(dest).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            inChannel.close();
            outChannel.close();

            // For a gallery pick the crop reads from the copy, so input and output are the same
            // file, and the file at photoPath is deleted. Otherwise the caller's sourceUri is
            // cropped and the source file is kept.
            if (galleryPick) {
                sourceUri = Uri.fromFile(dest);
                source.delete();
            }

            // Start cropping
            startCrop(sourceUri, dest);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "362");
        }
    }

    /**
     * Sets up UCrop for a square crop capped at 450 by 450 pixels that writes to dest, and
     * launches it from the activity, which receives the result.
     */
    private void startCrop(Uri sourceUri, File dest) {
        try {
            UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(dest));
            uCrop.withAspectRatio(1, 1);
            uCrop.withMaxResultSize(450, 450);
            uCrop.withOptions(getCropOptions());
            uCrop.start(context);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "533");
        }
    }

    // Edit photo crop color
    private UCrop.Options getCropOptions() {
        // The options are created before the try, so a failure while loading resources still
        // returns them with whatever was set before the failure.
        UCrop.Options options = new UCrop.Options();
        try {
            options.setToolbarTitle(context.getResources().getString(R.string.frg_crop_edit_photo));
            options.setStatusBarColor(context.getResources().getColor(R.color.photo_crop_status));
            options.setToolbarColor(context.getResources().getColor(R.color.photo_crop_action));
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "534");
        }
        return options;
    }

    /**
     * Stores a new photo path for an artist, album or playlist and posts the matching PhotoChanged
     * message. Artists and playlists are kept both in an activity map and in storage. Albums are
     * kept only in storage, where the old art is deleted before the new art is set. Any other type
     * does nothing.
     */
    public void changePhoto(Enums.ChoosePhotoType organizedById, int photoId, String newPhotoPath) {
        try {
            if (organizedById.equals(Enums.ChoosePhotoType.Artist)) {
                if (context.artistsPhoto.containsKey(photoId)) context.artistsPhoto.remove(photoId);
                context.artistsPhoto.put(photoId, newPhotoPath);

                context.modifiers.setArtistPhoto(photoId, newPhotoPath);

                context.scheduleTask(Enums.LiveDataMsg.ArtistPhotoChanged, null);
            } else if (organizedById.equals(Enums.ChoosePhotoType.Album)) {
                context.modifiers.deleteAlbumArt(photoId);
                context.modifiers.setAlbumArt(photoId, newPhotoPath);

                context.scheduleTask(Enums.LiveDataMsg.AlbumPhotoChanged, null);
            } else if (organizedById.equals(Enums.ChoosePhotoType.Playlist)) {
                if (context.playlistGalleryCover.containsKey(photoId))
                    context.playlistGalleryCover.remove(photoId);
                context.playlistGalleryCover.put(photoId, newPhotoPath);

                context.modifiers.setPlaylistGalleryCover(photoId, newPhotoPath);

                context.scheduleTask(Enums.LiveDataMsg.PlaylistPhotoChanged, null);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "535");
        }
    }

    /**
     * Returns the ids in the playing queue that also appear in allListenedLocalTracks, in queue
     * order; an id queued twice is listed twice. On failure, the ids gathered so far are returned.
     */
    public ArrayList<Integer> getListenedTracksList() {
        ArrayList<Integer> listenedTracks = new ArrayList<>();
        try {
            for (int i = 0; i < context.playingQueue.size(); i++) {
                int trackId = context.playingQueue.get(i).trackId;
                if ((context.allListenedLocalTracks.contains(trackId))) {
                    listenedTracks.add(trackId);
                }
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "522");
        }
        return listenedTracks;
    }

    /**
     * Trims the given list in place and returns the same list. Everything after the first
     * occurrence of currentTrackId is removed, and a list without that id comes back unchanged.
     */
    public ArrayList<Integer> filterListenedTracks(int currentTrackId, ArrayList<Integer> listenedTracks) {
        try {
            // contains and indexOf box the id, so they compare by value.
            if (listenedTracks.contains(currentTrackId)) {
                int currentIndex;
                int newIndex;
                currentIndex = listenedTracks.indexOf(currentTrackId);
                // Because i is an int, remove(i--) removes by index, and the decrement holds i at
                // newIndex while the list shrinks. For [5, 8, 3, 9] with current 3, index 2 gives
                // newIndex 3, 9 is removed, and the loop ends at size 3 with [5, 8, 3].
                newIndex = currentIndex + 1;

                // Drop every track after the current one
                for (int i = newIndex; i < listenedTracks.size(); i++)
                    listenedTracks.remove(i--);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "531");
        }
        return listenedTracks;
    }

    /**
     * Returns true when deletedSongId is one of the cart's keys; the values are not read, and an
     * empty cart gives false.
     */
    public boolean checkTheDeletedSongIsPlaying(int deletedSongId, HashMap<Integer, String> cart) {
        boolean isPlayingDeletedSong = false;
        try {
            Iterator iterator = cart.keySet().iterator();
            while (iterator.hasNext()) {
                int trackId = (int) iterator.next();
                if (trackId == deletedSongId) {
                    isPlayingDeletedSong = true;
                    break;
                }
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "594");
        }
        return isPlayingDeletedSong;
    }

    /**
     * Maps positions 0 to 9 to the ten playlist cover drawables; any other position returns 0,
     * which is no resource id.
     */
    public int getCoverPhoto(int position) {
        int coverPhoto = 0;
        switch (position) {
            case 0:
                coverPhoto = R.drawable.playlist_cover_1;
                break;
            case 1:
                coverPhoto = R.drawable.playlist_cover_2;
                break;
            case 2:
                coverPhoto = R.drawable.playlist_cover_3;
                break;
            case 3:
                coverPhoto = R.drawable.playlist_cover_4;
                break;
            case 4:
                coverPhoto = R.drawable.playlist_cover_5;
                break;
            case 5:
                coverPhoto = R.drawable.playlist_cover_6;
                break;
            case 6:
                coverPhoto = R.drawable.playlist_cover_7;
                break;
            case 7:
                coverPhoto = R.drawable.playlist_cover_8;
                break;
            case 8:
                coverPhoto = R.drawable.playlist_cover_9;
                break;
            case 9:
                coverPhoto = R.drawable.playlist_cover_10;
                break;
        }
        return coverPhoto;
    }

    /**
     * Maps positions the same way as getCoverPhoto, but to the ten genre icons, and returns 0
     * outside 0 to 9.
     */
    public int getIcon(int position) {
        int icon = 0;
        switch (position) {
            case 0:
                icon = R.drawable.genre_icon_1;
                break;
            case 1:
                icon = R.drawable.genre_icon_2;
                break;
            case 2:
                icon = R.drawable.genre_icon_3;
                break;
            case 3:
                icon = R.drawable.genre_icon_4;
                break;
            case 4:
                icon = R.drawable.genre_icon_5;
                break;
            case 5:
                icon = R.drawable.genre_icon_6;
                break;
            case 6:
                icon = R.drawable.genre_icon_7;
                break;
            case 7:
                icon = R.drawable.genre_icon_8;
                break;
            case 8:
                icon = R.drawable.genre_icon_9;
                break;
            case 9:
                icon = R.drawable.genre_icon_10;
                break;
        }
        return icon;
    }
}
