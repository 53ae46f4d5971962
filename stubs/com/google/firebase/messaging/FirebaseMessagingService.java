/*
 * Stand-in for Firebase Cloud Messaging's service base class: no push reaches this machine from
 * Google's servers. A push or a new token arrives as the intent the service is started with, as the
 * messaging library would hand it on: the action com.google.firebase.messaging.NEW_TOKEN with the
 * extra "token" becomes onNewToken; any other intent is a message whose extras are its data, handed
 * to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The library also calls onDeletedMessages, onMessageSent and onSendError; none of them exist
 * here.
 */
public class FirebaseMessagingService extends Service {

    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
