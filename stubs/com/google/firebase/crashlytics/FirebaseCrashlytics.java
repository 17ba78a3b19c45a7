/*
 * Stand-in for crash reporting (com.google.firebase:firebase-crashlytics), a remote service that is
 * not rebuilt here: a recorded exception is written to the log. Only what the app calls.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /**
     * Unlike the library, this needs no initialized FirebaseApp first.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "Recorded exception", throwable);
    }
}
