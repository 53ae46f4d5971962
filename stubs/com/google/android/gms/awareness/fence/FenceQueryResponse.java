/*
 * Stand-in for Play Services Awareness' FenceQueryResponse (Awareness is not served on Maven
 * Central).
 */
package com.google.android.gms.awareness.fence;

public final class FenceQueryResponse {

    private final FenceStateMap fenceStateMap;

    FenceQueryResponse(FenceStateMap fenceStateMap) {
        this.fenceStateMap = fenceStateMap;
    }

    public FenceStateMap getFenceStateMap() {
        return fenceStateMap;
    }
}
