/*
 * Shows an ongoing progress notification for one download, titled with the track name.
 * createNotification must run first, because it creates the notification manager and builder that
 * updateNotification reuses and dismissNotification cancels. All three post or cancel under the
 * same id, so each update replaces the shown notification instead of adding another. Every failure
 * is recorded in Crashlytics and sent to the owning activity as a ShowToast task carrying a fixed
 * code string.
 */
package am.itsoft.youtomp3;

import am.itsoft.youtomp3.model.Enums;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class CreateDownloadNotification {
    private PrepareActivity context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private String trackName;
    /**
     * Fixed id shared by create, update and dismiss; reposting under it replaces the existing
     * notification.
     */
    private int notifyId = 2;

    public CreateDownloadNotification(PrepareActivity context, String trackName) {
        try {
            this.context = context;
            this.trackName = trackName;
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "266");
        }
    }

    public void createNotification() {
        try {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String CHANNEL_ID = "";
            // Channels exist only from Android O; below it the builder ignores the empty channel
            // id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CHANNEL_ID = getNotificationChannel(notificationManager);
            }
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setSmallIcon(R.drawable.app_icon);
            builder.setContentTitle(trackName);
            builder.setOngoing(true);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // Starts indeterminate on a scale of 100, so the 5 is not drawn until the first real
            // progress value arrives.
            builder.setProgress(100, 5, true);
            notificationManager.notify(notifyId, builder.build());
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "267");
        }
    }

    public void dismissNotification() {
        try {
            // Null when createNotification was never called or failed before assignment, so there
            // is nothing to cancel.
            if (notificationManager != null) {
                notificationManager.cancel(notifyId);
            }
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "268");
        }
    }

    public void updateNotification(int progress) {
        try {
            // Switches to a determinate bar out of 100, so progress 40 draws the bar 40% full.
            // Needs the builder from createNotification; without it the call throws and the catch
            // reports it.
            builder.setProgress(100, progress, false);
            notificationManager.notify(notifyId, builder.build());
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "269");
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @NonNull
    private String getNotificationChannel(NotificationManager notificationManager) {
        String channelId = "channelid";
        String channelName = context.getResources().getString(R.string.app_name);
        // Low importance keeps the ongoing progress silent, and registering the same id on each
        // createNotification call keeps a single channel.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }
}
