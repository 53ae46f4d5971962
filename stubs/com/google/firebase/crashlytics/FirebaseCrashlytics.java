/*
 * Stand-in for Firebase Crashlytics, which cannot start without a Google project's keys and
 * Google's servers. It keeps the members that the app calls and writes to the device log
 * instead of sending reports, and only while collection is enabled. Like the library, it keeps
 * the collection setting across starts, in a preferences file of its own.
 */
package com.google.firebase.crashlytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final String COLLECTION_ENABLED = "collection_enabled";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** The settings of the running application, which the library finds through its own provider. */
    private static SharedPreferences settings() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application.getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean collectionEnabled() {
        return settings().getBoolean(COLLECTION_ENABLED, true);
    }

    public void log(String message) {
        if (collectionEnabled()) Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled()) Log.w(TAG, "non-fatal", throwable);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        settings().edit().putBoolean(COLLECTION_ENABLED, enabled).apply();
    }
}
