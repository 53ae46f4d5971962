/*
 * Stand-in for Firebase Analytics, which cannot start without a Google project's keys and
 * Google's servers. It keeps the members that the app calls and writes each event to the device
 * log instead of sending it, and only while collection is enabled.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /**
     * Held in memory only, so it is true again at each start; the library persists this setting.
     */
    private volatile boolean collectionEnabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) Log.i(TAG, name + " " + params);
    }
}
