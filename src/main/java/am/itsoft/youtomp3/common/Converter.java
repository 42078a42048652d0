/*
 * Runs youtube-dl audio extraction for a video id on a background thread, in two modes. Listen
 * mode writes the audio under the app data folder with no progress shown and can be cancelled;
 * download mode converts to mp3 in a temporary folder while updating a download notification. Each
 * run ends by posting a Done message through context.scheduleTask on success and on failure alike,
 * with a numbered toast request added on failure; only a cancelled listen run that throws posts
 * nothing. The extraction call blocks, which is why it runs off the calling thread.
 */
package am.itsoft.youtomp3.common;

import am.itsoft.youtomp3.CreateDownloadNotification;
import am.itsoft.youtomp3.EcoApplication;
import am.itsoft.youtomp3.PrepareActivity;
import am.itsoft.youtomp3.model.Enums;

import android.app.Application;

import com.yausername.youtubedl_android.DownloadProgressCallback;
import com.yausername.youtubedl_android.YoutubeDL;
import com.yausername.youtubedl_android.YoutubeDLRequest;

import java.io.File;

public class Converter extends Application {

    /**
     * Activity that receives every result message and, for downloads, holds the shared
     * notification.
     */
    private PrepareActivity context;
    /**
     * Only the latest listen thread is kept; starting another does not stop the previous one, so
     * cancelConvertForListen reaches only the newest.
     */
    private Thread listenThread;
    private Thread downloadThread;
    /**
     * Set by cancelConvertForListen so that the interrupted thread's exception is swallowed
     * without a report. It is cleared once consumed, or by the next conversion once that thread
     * has ended.
     */
    private boolean isConvertForListenCanceled = false;

    public Converter(PrepareActivity context) {
        this.context = context;
    }

    public void convertForListen(final String id) {
        try {
            // A flag left by a cancelled run that ended without an exception is dropped. A run
            // still ending keeps it for its catch.
            if (listenThread == null || !listenThread.isAlive()) isConvertForListenCanceled = false;
            String youtubeUrl = "https://www.youtube.com/watch?v=" + id;
            String root = context.getApplicationInfo().dataDir;
            // A leading slash in the child name still resolves inside root with this File
            // constructor.
            File youtubeDLDir = new File(root, "/downloadedListenSongs");
            if (!youtubeDLDir.exists()) {
                youtubeDLDir.mkdirs();
            }

            listenThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        YoutubeDLRequest request = new YoutubeDLRequest(youtubeUrl);
                        request.addOption("-x");
                        // The %(ext)s template keeps the extracted audio's own extension, so the
                        // file is named by the id plus whatever format was extracted.
                        request.addOption("-o", youtubeDLDir.getAbsolutePath() + "/" + id + ".%(ext)s");
                        // execute blocks until the extractor exits; the error output it returns is
                        // not examined, so only a thrown exception counts as failure.
                        YoutubeDL.getInstance().execute(request, new DownloadProgressCallback() {
                            @Override
                            public void onProgressUpdate(float progress, long etaSeconds) {
                            }
                        }).getErr();

                        context.scheduleTask(Enums.LiveDataMsg.ConvertForListenDone, id);

                    } catch (Exception e) {
                        // A cancelled run ends here with no message and no report, clearing the
                        // flag for the next run.
                        if (isConvertForListenCanceled) {
                            isConvertForListenCanceled = false;
                            return;
                        }

                        EcoApplication.firebaseCrashlytics.recordException(e);

                        // Failure posts the same Done message as success, followed by a toast
                        // request.
                        context.scheduleTask(Enums.LiveDataMsg.ConvertForListenDone, id);
                        context.scheduleTask(Enums.LiveDataMsg.ShowToast, "335");
                    }
                }
            });
            listenThread.start();

        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ConvertForListenDone, id);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "336");
        }
    }

    public void cancelConvertForListen() {
        try {
            if (listenThread != null && listenThread.isAlive()) {
                // The flag is raised before interrupting so the thread's catch already sees it
                // when the interrupt surfaces as an exception.
                isConvertForListenCanceled = true;
                listenThread.interrupt();
            }
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "337");
        }
    }

    public void convertForDownload(final String trackId, final String trackName) {

        // Created outside the try, so a failure here reaches the caller; the notification is
        // stored on the activity and each later call replaces it.
        context.createDownloadNotification = new CreateDownloadNotification(context, trackName);
        context.createDownloadNotification.createNotification();

        try {
            String youtubeUrl = "https://www.youtube.com/watch?v=" + trackId;
            String root = context.getApplicationInfo().dataDir;
            File youtubeDLDir = new File(root, "/tmpDownloadedSongs");
            if (!youtubeDLDir.exists()) {
                youtubeDLDir.mkdirs();
            }

            downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        YoutubeDLRequest request = new YoutubeDLRequest(youtubeUrl);
                        request.addOption("-x");
                        // The extracted audio is converted to mp3, and the extractor names it
                        // trackId.mp3 in the temporary folder.
                        request.addOption("--audio-format", "mp3");
                        request.addOption("-o", youtubeDLDir.getAbsolutePath() + "/" + trackId + ".%(ext)s");
                        YoutubeDL.getInstance().execute(request, new DownloadProgressCallback() {
                            @Override
                            public void onProgressUpdate(float progress, long etaSeconds) {
                                // The notification is read from the activity field at each update,
                                // so progress drives whichever notification is stored there at
                                // that moment; the float is truncated, for example 42.7 becomes
                                // 42.
                                context.createDownloadNotification.updateNotification((int) progress);
                            }
                        }).getErr();

                        context.createDownloadNotification.dismissNotification();
                        // The Done payload is a two-element array: index 0 holds the track id,
                        // index 1 the track name.
                        Object[] messageObj = new Object[2];
                        messageObj[0] = trackId;
                        messageObj[1] = trackName;
                        context.scheduleTask(Enums.LiveDataMsg.ConvertForDownloadDone, messageObj);

                    } catch (Exception e) {

                        context.createDownloadNotification.dismissNotification();
                        EcoApplication.firebaseCrashlytics.recordException(e);

                        Object[] messageObj = new Object[2];
                        messageObj[0] = trackId;
                        messageObj[1] = trackName;
                        context.scheduleTask(Enums.LiveDataMsg.ConvertForDownloadDone, messageObj);
                        context.scheduleTask(Enums.LiveDataMsg.ShowToast, "338");
                    }
                }
            });
            downloadThread.start();

        } catch (Exception e) {

            EcoApplication.firebaseCrashlytics.recordException(e);
            context.createDownloadNotification.dismissNotification();

            Object[] messageObj = new Object[2];
            messageObj[0] = trackId;
            messageObj[1] = trackName;
            context.scheduleTask(Enums.LiveDataMsg.ConvertForDownloadDone, messageObj);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "339");
        }
    }
}
