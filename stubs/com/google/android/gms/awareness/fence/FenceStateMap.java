/*
 * Stand-in for Play Services Awareness' FenceStateMap (Awareness is not served on Maven
 * Central): the states of the queried fences by key.
 */
package com.google.android.gms.awareness.fence;

import java.util.Map;
import java.util.Set;

public final class FenceStateMap {

    private final Map<String, FenceState> states;

    FenceStateMap(Map<String, FenceState> states) {
        this.states = states;
    }

    public Set<String> getFenceKeys() {
        return states.keySet();
    }

    public FenceState getFenceState(String fenceKey) {
        return states.get(fenceKey);
    }
}
