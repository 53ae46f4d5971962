/*
 * Stand-in for Firebase Cloud Messaging's received message (see FirebaseMessagingService): its data
 * are the string extras of the intent that delivered it.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Keeps every string extra; the library leaves its reserved google. keys out of
                // the data.
                if (extras.get(key) instanceof String) {
                    data.put(key, extras.getString(key));
                }
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
