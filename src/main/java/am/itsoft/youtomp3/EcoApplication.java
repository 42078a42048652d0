/*
 * Sets up process-wide state: crash reporting, the YoutubeDL and FFmpeg libraries, and a
 * visibility flag. onCreate stores the instance behind getContext and fetches the Crashlytics
 * handle that other classes use through the static field. It then wraps the default uncaught
 * exception handler, initialises both libraries and registers itself for activity lifecycle
 * callbacks. Those callbacks keep a single static flag that tells whether some activity is
 * currently resumed.
 */
package am.itsoft.youtomp3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yausername.ffmpeg.FFmpeg;
import com.yausername.youtubedl_android.YoutubeDL;

public class EcoApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    public static String SHOW_AD = "showAd";
    /**
     * Set in onCreate, so getContext returns null before that.
     */
    private static EcoApplication instance;
    public static FirebaseCrashlytics firebaseCrashlytics;
    /**
     * One shared flag, not a count per activity. When one activity replaces another, the old one
     * pauses before the new one resumes, so the flag ends true.
     */
    private static boolean isAnyActivityVisible;

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            instance = this;
            firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            // Wraps the default handler. Uncaught throwables are recorded, then handed on to the
            // previously installed handler, which ends the process as a crash.
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
                    firebaseCrashlytics.recordException(e);
                    if (previousHandler != null) previousHandler.uncaughtException(t, e);
                }
            });
            // Both libraries are initialised once per process here, before any activity is
            // created.
            YoutubeDL.getInstance().init(this);
            FFmpeg.getInstance().init(this);
            registerActivityLifecycleCallbacks(this);
        }
        catch (Exception e) {
            firebaseCrashlytics.recordException(e);
        }
    }

    public static Context getContext() {
        return instance;
    }

    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Pairs with onActivityPaused; the flag reflects whichever activity was last resumed or
        // paused.
        isAnyActivityVisible = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isAnyActivityVisible = false;
    }

    public static boolean isAnyActivityVisible() {
        return isAnyActivityVisible;
    }

    public void onActivityStopped(@NonNull Activity activity) {
    }

    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
