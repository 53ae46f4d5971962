/*
 * Stand-in for Play Services Awareness' LocationFence (Awareness is not served on Maven Central).
 * The dwell time is accepted but not waited for: a location inside the circle counts at once.
 */
package com.google.android.gms.awareness.fence;

public final class LocationFence {

    private LocationFence() {
    }

    /**
     * Only in exists here; the library also has entering and exiting.
     */
    public static AwarenessFence in(double latitude, double longitude, double radius, long dwellTimeMillis) {
        return new AwarenessFence(latitude, longitude, radius);
    }
}
