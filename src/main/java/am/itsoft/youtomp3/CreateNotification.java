/*
 * Builds and posts the media-style player notification for the current track. Its Favorite,
 * Previous, Play, Next and Close buttons broadcast to NotificationReceiver, each under its own
 * action. Callers store track data with setNotificationInfo and then call createNotification,
 * which reads only those fields and reposts under one fixed id, so each call replaces what is
 * shown. One MediaSessionCompat is created on first use and kept across posts, and
 * dismissNotification cancels the same id. Failures are recorded in Crashlytics and sent to the
 * activity as a ShowToast task with a fixed code string.
 */
package am.itsoft.youtomp3;

import am.itsoft.youtomp3.common.Const;
import am.itsoft.youtomp3.model.Enums;
import am.itsoft.youtomp3.receiver.NotificationReceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat;

public class CreateNotification {
    private PrepareActivity context;
    private NotificationManagerCompat notificationManager;
    private MediaSessionCompat mediaSessionCompat;
    private Bitmap photoBitmap;
    private boolean isFavorite;
    private String contentName;
    private String contentTitle;
    private int playDrawable;
    private int pos;
    private int size;

    public CreateNotification(PrepareActivity context) {
        this.context = context;
    }

    /**
     * Only stores values; nothing is shown until createNotification runs. contentTitle must be
     * non-null because createNotification takes its length, and playDrawable is the caller-chosen
     * icon for the middle button.
     */
    public void setNotificationInfo(Bitmap photoBitmap, boolean isFavorite, String contentName, String contentTitle, int playDrawable, int pos, int size) {
        this.photoBitmap = photoBitmap;
        this.isFavorite = isFavorite;
        this.contentName = contentName;
        this.contentTitle = contentTitle;
        this.playDrawable = playDrawable;
        this.pos = pos;
        this.size = size;
    }

    public void createNotification() {
        try {
            notificationManager = NotificationManagerCompat.from(context);
            // One media session serves every post of the notification.
            if (mediaSessionCompat == null) mediaSessionCompat = new MediaSessionCompat(context, "tag");
            // Falls back to the bundled note image when the track has no artwork bitmap.
            Bitmap icon = photoBitmap != null ? photoBitmap : BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_note);
            Intent favoriteIntent = new Intent(context, NotificationReceiver.class).setAction(Const.actionFavorite);
            // All five PendingIntents share request code 0 but differ by action, so each stays a
            // separate intent; FLAG_UPDATE_CURRENT refreshes an existing one instead of making a
            // duplicate.
            PendingIntent favoritePendingIntent = PendingIntent.getBroadcast(context, 0, favoriteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            int favoriteIcon = isFavorite ? R.drawable.notification_heart_fill : R.drawable.notification_heart_line;
            Intent previousIntent = new Intent(context, NotificationReceiver.class).setAction(Const.actionPrevious);
            PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent playIntent = new Intent(context, NotificationReceiver.class).setAction(Const.actionPlay);
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent nextIntent = new Intent(context, NotificationReceiver.class).setAction(Const.actionNext);
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent closeIntent = new Intent(context, NotificationReceiver.class).setAction(Const.actionClose);
            PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Spannable title = new SpannableString(contentTitle);
            // The bold span covers the whole title, from index 0 to its length.
            title.setSpan(new StyleSpan(Typeface.BOLD), 0, contentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Below Android O the builder ignores the channel id, so the same string is passed
            // there without creating a channel.
            String CHANNEL_ID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getNotificationChannel(notificationManager) : "eco_player_channel";
            // Actions are indexed in the order added (0 Favorite, 1 Previous, 2 Play, 3 Next, 4
            // Close), so setShowActionsInCompactView(2, 3, 4) keeps Play, Next and Close in the
            // collapsed view. setOnlyAlertOnce stops reposts from alerting again. The subtext
            // shows the position, so pos 3 and size 10 give "3/10".
            Notification notification = new androidx.core.app.NotificationCompat.Builder(context, CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.app_icon)
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(contentName)
                    .setSubText(pos + "/" + size)
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .addAction(favoriteIcon, "Favorite", favoritePendingIntent)
                    .addAction(R.drawable.notification_previous, "Previous", previousPendingIntent)
                    .addAction(playDrawable, "Play", playPendingIntent)
                    .addAction(R.drawable.notification_next, "Next", nextPendingIntent)
                    .addAction(R.drawable.notification_close, "Close", closePendingIntent)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(2, 3, 4)
                            .setMediaSession(mediaSessionCompat.getSessionToken())
                    )
                    .setPriority(androidx.core.app.NotificationCompat.PRIORITY_LOW)
                    .build();
            // Id 12 is the one dismissNotification cancels; reposting under it replaces the
            // previous player notification.
            notificationManager.notify(12, notification);
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "270");
        }
    }

    public void dismissNotification() {
        try {
            // Stays null until createNotification has run, so dismissing earlier does nothing.
            if (notificationManager != null) {
                notificationManager.cancel(12);
            }
        }
        catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
            context.scheduleTask(Enums.LiveDataMsg.ShowToast, "271");
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @NonNull
    private String getNotificationChannel(NotificationManagerCompat notificationManager) {
        String channelId = "eco_player_channel";
        String channelName = context.getResources().getString(R.string.app_name);
        // Low importance keeps the player silent. The id matches the literal used below Android O,
        // and recreating it on every post leaves one channel.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }
}
