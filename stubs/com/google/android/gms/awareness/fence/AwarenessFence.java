/*
 * Stand-in for Play Services Awareness' AwarenessFence (Awareness is not served on Maven
 * Central). The only fence the app builds is a location circle (LocationFence.in).
 */
package com.google.android.gms.awareness.fence;

import android.location.Location;

/**
 * Unlike the library's AwarenessFence, there are no and, or or not combinators here; a fence is
 * only a circle.
 */
public class AwarenessFence {

    private final double latitude;
    private final double longitude;
    private final double radius;

    AwarenessFence(double latitude, double longitude, double radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    /** TRUE inside the circle, FALSE outside, UNKNOWN without a location. */
    int stateAt(Location location) {
        if (location == null) {
            return FenceState.UNKNOWN;
        }
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, distance);
        return distance[0] <= radius ? FenceState.TRUE : FenceState.FALSE;
    }
}
