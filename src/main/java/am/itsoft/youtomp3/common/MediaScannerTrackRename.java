/*
 * Refreshes the media store entry for a retagged audio file, then tells the activity to reload its
 * track list and that the track was renamed. Methods.renameTrack calls scan after it writes the
 * new title tag. scan stores the path and track id and connects, onMediaScannerConnected scans the
 * path as audio, and onScanCompleted disconnects and posts the two tasks. Failures here are
 * recorded and shown as a toast, but unlike the other scanner clients this one does not hide a
 * progress dialog.
 */
package am.itsoft.youtomp3.common;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.model.Enums;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScannerTrackRename implements MediaScannerConnection.MediaScannerConnectionClient {

    private PrepareActivity context;

    private MediaScannerConnection mMs;
    private String data;
    private boolean type;

    private int trackId;

    public MediaScannerTrackRename(PrepareActivity context) {
        try {
            this.context = context;
            mMs = new MediaScannerConnection(context, this);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "340");
        }
    }

    public void scan(String data, int trackId) {
        try {
            this.data = data;

            this.trackId = trackId;

            mMs.connect();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "341");
        }
    }

    public void onMediaScannerConnected() {
        try {
            mMs.scanFile(data, "audio/*");
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "342");
        }
    }

    public void onScanCompleted(String path, Uri uri) {
        try {
            mMs.disconnect();
            // Update device track list
            context.scheduleTask(Enums.LiveDataMsg.UpdateDeviceTrackList, null);
            context.scheduleTask(Enums.LiveDataMsg.TrackRenamed, trackId);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "343");
        }
    }
}
