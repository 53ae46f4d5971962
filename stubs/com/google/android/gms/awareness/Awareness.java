/*
 * Stand-in for Play Services Awareness, which is not served on Maven Central. Only the entry
 * point the app calls: the fence client.
 */
package com.google.android.gms.awareness;

import android.content.Context;

public final class Awareness {

    private Awareness() {
    }

    public static FenceClient getFenceClient(Context context) {
        return new FenceClient(context);
    }
}
