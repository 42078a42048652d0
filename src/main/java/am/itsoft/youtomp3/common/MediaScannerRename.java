/*
 * Refreshes the media store entry for one audio file, then continues an artist or album rename.
 * The activity builds it once, as the client of its own MediaScannerConnection. The steps run in
 * order: scan stores the request and connects, onMediaScannerConnected scans the stored path as
 * audio, and onScanCompleted disconnects and calls back into renameArtist or renameAlbum with the
 * stored id. Those methods start from the first remaining track on every call, so each completed
 * scan moves a rename one step on. The fields hold one pending request, and a later scan call
 * overwrites it.
 */
package am.itsoft.youtomp3.common;

import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.model.Enums;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScannerRename implements MediaScannerConnection.MediaScannerConnectionClient {

    private PrepareActivity context;

    private MediaScannerConnection mMs;

    private String data;
    private String newName;
    /**
     * Only album renames pass this on; artist renames ignore it.
     */
    private String photo;
    private int renameId;
    private Enums.RenameType renameType;

    public MediaScannerRename(PrepareActivity context) {
        try {
            this.context = context;
            mMs = new MediaScannerConnection(context, this);
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "348");
        }
    }

    public void scan(String data, String photo, Enums.RenameType renameType, int renameId, String newName) {
        try {
            this.data = data;
            this.photo = photo;
            this.renameType = renameType;
            this.renameId = renameId;
            this.newName = newName;

            mMs.connect();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.commonUtility.hideProgressDialog();
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "349");
        }
    }

    public void onMediaScannerConnected() {
        try {
            mMs.scanFile(data, "audio/*");
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.commonUtility.hideProgressDialog();
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "350");
        }
    }

    public void onScanCompleted(String path, Uri uri) {
        try {
            mMs.disconnect();

            // Any other rename type only disconnects and does nothing more.
            if (renameType.equals(Enums.RenameType.RenameArtist)) {
                context.methods.renameArtist(renameId, newName);
            } else if (renameType.equals(Enums.RenameType.RenameAlbum)) {
                context.methods.renameAlbum(renameId, photo, newName);
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.commonUtility.hideProgressDialog();
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "351");
        }
    }
}
