/*
 * Refreshes the media store entry for an audio file, then rewrites the album info for all of an
 * album's tracks. The activity builds it once, and it binds its own MediaScannerConnection with
 * itself as client. The calls run in a fixed order: scan stores the request in fields and
 * connects, onMediaScannerConnected scans the stored path as audio, and onScanCompleted
 * disconnects and passes the stored album values to changeAlbumInfo. The fields hold one pending
 * request, so a second scan call before completion overwrites the first. A failure at any step is
 * recorded to Crashlytics and shown as a toast with that step's own code.
 */
package am.itsoft.youtomp3.common;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.model.Enums;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScannerAlbumTag implements MediaScannerConnection.MediaScannerConnectionClient {

    private PrepareActivity context;

    private MediaScannerConnection mMs;
    private String data;

    private int albumId;
    private String oldAlbumName;
    private String albumPhoto;
    private String newAlbum;
    private String newGenre;
    private String newYear;

    public MediaScannerAlbumTag(PrepareActivity context) {
        try {
            this.context = context;
            mMs = new MediaScannerConnection(context, this);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "344");
        }
    }

    public void scan(
            String data,
            int albumId,
            String oldAlbumName,
            String albumPhoto,
            String newAlbum,
            String newGenre,
            String newYear
    ) {
        try {
            this.data = data;

            this.albumId = albumId;

            this.oldAlbumName = oldAlbumName;
            this.albumPhoto = albumPhoto;
            this.newAlbum = newAlbum;
            this.newGenre = newGenre;
            this.newYear = newYear;

            // connect returns before the connection is up, and the scan itself starts from
            // onMediaScannerConnected, so every field must be set before this call.
            mMs.connect();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.commonUtility.hideProgressDialog();
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "345");
        }
    }

    public void onMediaScannerConnected() {
        try {
            mMs.scanFile(data, "audio/*");
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.commonUtility.hideProgressDialog();
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "346");
        }
    }

    public void onScanCompleted(String path, Uri uri) {
        try {
            // The connection is closed before the album update, so it is released even if
            // changeAlbumInfo throws.
            mMs.disconnect();
            // Update all album tracks with new data
            context.modifiers.changeAlbumInfo(albumId, oldAlbumName, albumPhoto, newAlbum, newGenre, newYear);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.commonUtility.hideProgressDialog();
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "347");
        }
    }
}
