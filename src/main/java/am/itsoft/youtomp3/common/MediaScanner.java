/*
 * Adds one audio file to the media store per scan call: scan stores the path and flag and
 * connects, the connection callback scans the file as audio, and completion disconnects and posts
 * UpdateDeviceTrackList, plus PrepareToMoveNextTrack when the flag is true. The path and flag are
 * fields shared between these callbacks, so a second scan before the first completes overwrites
 * them.
 */
package am.itsoft.youtomp3.common;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.model.Enums;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private PrepareActivity context;
    private String data;
    private boolean type;
    private MediaScannerConnection mMs;

    public MediaScanner(PrepareActivity context) {
        try {

            this.context = context;
            mMs = new MediaScannerConnection(context, this);

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "340");
        }
    }

    /**
     * Only one path is held; it is read later in onMediaScannerConnected, not during this call.
     */
    public void scan(String data, boolean type) {
        try {
            this.data = data;
            this.type = type;
            mMs.connect();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "341");
        }
    }

    @Override
    public void onMediaScannerConnected() {
        try {
            mMs.scanFile(data, "audio/*");
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "342");
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            mMs.disconnect();

            context.scheduleTask(Enums.LiveDataMsg.UpdateDeviceTrackList, null);
            if (type)
                context.scheduleTask(Enums.LiveDataMsg.PrepareToMoveNextTrack, null);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "343");
        }
    }
}
