/*
 * Stand-in for Firebase Cloud Messaging, which cannot register with Google's servers without a
 * Google project's keys. getToken hands out a registration token made on this machine (one per
 * process) through a completed play-services Task, as the real library would once registered.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * A new token at each process start; the library's token survives restarts.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
