/*
 * Turns each intent this receiver gets into a new app broadcast with the action "Tracks_Tracks".
 * The original intent's action is copied into the "action_name" extra, so a receiver for that one
 * action can tell the requests apart. Any failure is recorded in Crashlytics instead of crashing.
 */
package am.itsoft.youtomp3.receiver;

import am.itsoft.youtomp3.EcoApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.sendBroadcast(new Intent("Tracks_Tracks")
                    .putExtra("action_name", intent.getAction()));
        } catch (Exception e) {
            EcoApplication.firebaseCrashlytics.recordException(e);
        }
    }
}
