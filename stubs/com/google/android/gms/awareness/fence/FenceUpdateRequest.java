/*
 * Stand-in for Play Services Awareness' FenceUpdateRequest (Awareness is not served on Maven
 * Central): fences to add and keys to remove, applied in the order given.
 */
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

public final class FenceUpdateRequest {

    /** Per operation: the key, and the fence with its intent (both null for a removal). */
    final List<String> keys;
    final List<AwarenessFence> fences;
    final List<PendingIntent> intents;

    private FenceUpdateRequest(Builder builder) {
        keys = builder.keys;
        fences = builder.fences;
        intents = builder.intents;
    }

    public static class Builder {
        private final List<String> keys = new ArrayList<>();
        private final List<AwarenessFence> fences = new ArrayList<>();
        private final List<PendingIntent> intents = new ArrayList<>();

        public Builder addFence(String fenceKey, AwarenessFence fence, PendingIntent pendingIntent) {
            keys.add(fenceKey);
            fences.add(fence);
            intents.add(pendingIntent);
            return this;
        }

        /**
         * Only removal by key exists here; the library's builder can also remove by PendingIntent.
         */
        public Builder removeFence(String fenceKey) {
            return addFence(fenceKey, null, null);
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(this);
        }
    }
}
