// Stands in for Firebase Crashlytics: records by logging the throwable.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable t) {
        Log.e("FirebaseCrashlytics", "recordException", t);
        t.printStackTrace();
    }
}
