/*
 * Stand-in for Play Services Awareness' FenceState (Awareness is not served on Maven Central).
 * FenceRegistry puts the key and current state into the fence's PendingIntent as extras;
 * extract reads them back (an intent without them gives a null key and UNKNOWN).
 */
package com.google.android.gms.awareness.fence;

import android.content.Intent;

/**
 * Unlike the library's FenceState, there is no getPreviousState or getLastFenceUpdateTimeMillis.
 */
public class FenceState {

    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    static final String EXTRA_FENCE_KEY = "com.google.android.gms.awareness.fence.KEY";
    static final String EXTRA_CURRENT_STATE = "com.google.android.gms.awareness.fence.CURRENT_STATE";

    private final String fenceKey;
    private final int currentState;

    FenceState(String fenceKey, int currentState) {
        this.fenceKey = fenceKey;
        this.currentState = currentState;
    }

    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getStringExtra(EXTRA_FENCE_KEY),
                intent.getIntExtra(EXTRA_CURRENT_STATE, UNKNOWN));
    }

    public String getFenceKey() {
        return fenceKey;
    }

    public int getCurrentState() {
        return currentState;
    }
}
