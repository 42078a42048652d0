package am.itsoft.youtomp3.services;

import am.itsoft.youtomp3.EcoApplication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

/**
 * Started by the player; when the app is swiped away from recents it removes the player's
 * notification (id 12, see CreateNotification) and stops.
 */
public class OnClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            NotificationManagerCompat.from(this).cancel(12);
            stopSelf();
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
    }
}
