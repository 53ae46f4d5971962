/*
 * Stand-in for Play Services Awareness' FenceQueryRequest (Awareness is not served on Maven
 * Central): all fences, or the fences of the given keys.
 */
package com.google.android.gms.awareness.fence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FenceQueryRequest {

    /** null: every registered fence. */
    final List<String> fenceKeys;

    private FenceQueryRequest(List<String> fenceKeys) {
        this.fenceKeys = fenceKeys;
    }

    public static FenceQueryRequest all() {
        return new FenceQueryRequest(null);
    }

    /**
     * Only the Collection form exists here; the library also takes the keys as varargs.
     */
    public static FenceQueryRequest forFences(Collection<String> fenceKeys) {
        return new FenceQueryRequest(new ArrayList<>(fenceKeys));
    }
}
