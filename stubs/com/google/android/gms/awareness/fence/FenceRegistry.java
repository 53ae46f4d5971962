/*
 * Part of the stand-in for Play Services Awareness (not served on Maven Central); the real
 * library keeps fences in the Play Services app, which this class replaces. It keeps the fences
 * registered by this app process and evaluates them against Android's last known location
 * (LocationManager.getLastKnownLocation, newest of the enabled providers) on every update and
 * query, or when evaluate is called. A fence whose state changed gets its PendingIntent fired
 * with the extras that FenceState.extract reads. The fences belong to one application object (on a
 * device, the one process of the app; under Robolectric each test has its own), as Play Services
 * keeps them per device.
 */
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FenceRegistry {

    private static final class Registered {
        final AwarenessFence fence;
        final PendingIntent pendingIntent;
        int state = FenceState.UNKNOWN;

        Registered(AwarenessFence fence, PendingIntent pendingIntent) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
        }
    }

    private static final Map<String, Registered> FENCES = new LinkedHashMap<>();
    private static Context owner;

    private FenceRegistry() {
    }

    /**
     * Takes the place of the library's FenceClient.updateFences, which needs no context argument
     * because the client already holds one.
     */
    public static Task<Void> update(Context context, FenceUpdateRequest request) {
        synchronized (FENCES) {
            own(context);
            for (int i = 0; i < request.keys.size(); i++) {
                if (request.fences.get(i) == null) {
                    FENCES.remove(request.keys.get(i));
                } else {
                    FENCES.put(request.keys.get(i), new Registered(request.fences.get(i), request.intents.get(i)));
                }
            }
        }
        evaluate(context);
        // The task is already complete on return, where the library's completes only after Play
        // Services has applied the request.
        return Tasks.forResult(null);
    }

    public static Task<FenceQueryResponse> query(Context context, FenceQueryRequest request) {
        evaluate(context);
        Map<String, FenceState> states = new LinkedHashMap<>();
        synchronized (FENCES) {
            own(context);
            for (Map.Entry<String, Registered> entry : FENCES.entrySet()) {
                if (request.fenceKeys == null || request.fenceKeys.contains(entry.getKey())) {
                    states.put(entry.getKey(), new FenceState(entry.getKey(), entry.getValue().state));
                }
            }
        }
        return Tasks.forResult(new FenceQueryResponse(new FenceStateMap(states)));
    }

    /** Evaluates every registered fence now and fires the PendingIntent of each that changed. */
    public static void evaluate(Context context) {
        Location location = lastKnownLocation(context);
        synchronized (FENCES) {
            own(context);
            for (Map.Entry<String, Registered> entry : FENCES.entrySet()) {
                Registered registered = entry.getValue();
                int state = registered.fence.stateAt(location);
                if (state == registered.state) {
                    continue;
                }
                registered.state = state;
                Intent extras = new Intent()
                        .putExtra(FenceState.EXTRA_FENCE_KEY, entry.getKey())
                        .putExtra(FenceState.EXTRA_CURRENT_STATE, state);
                try {
                    registered.pendingIntent.send(context, 0, extras);
                } catch (PendingIntent.CanceledException e) {
                    // The app cancelled the intent: the fence stays, nobody is told.
                }
            }
        }
    }

    /** Fences of another application object are dropped. Called holding the FENCES lock. */
    private static void own(Context context) {
        if (owner != context.getApplicationContext()) {
            FENCES.clear();
            owner = context.getApplicationContext();
        }
    }

    private static Location lastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (locationManager == null) {
            return null;
        }
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // No location permission: the provider gives nothing.
            }
        }
        return newest;
    }
}
