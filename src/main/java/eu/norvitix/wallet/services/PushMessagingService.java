/*
 * Turns each incoming push into an intent for PushNotificationService and each new token into
 * stored state. Neither callback does the refresh itself: it runs in the started service, and
 * re-registration waits until the flag is read.
 */
package eu.norvitix.wallet.services;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.resources.NfcConfigSourceFactory;
import eu.norvitix.wallet.AppPreferences;

/**
 * Connects the app to the push service. A push names a pass type (pass.json's passTypeIdentifier)
 * and goes to the PushNotificationService queue as command 2, which refreshes the passes of that
 * type. A new token is stored and marks every pass for re-registration, which the next start runs.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent startServiceIntent = new Intent(this, PushNotificationService.class);
        startServiceIntent.putExtra("eu.norvitix.wallet.passbookservice.start_command", 2);
        // A push without passTypeIdentifier in its data puts a null extra.
        startServiceIntent.putExtra("eu.norvitix.wallet.passbookservice.extra_pass_type_id", message.getData().get("passTypeIdentifier"));
        // A foreground start from Android O on, as StartActivity starts the queue.
        ContextCompat.startForegroundService(this, startServiceIntent);
    }

    @Override
    public void onNewToken(String token) {
        // Both writes happen on every new token; no comparison with the stored token is made.
        AppPreferences.setInstanceIdToken(this, token);
        new NfcConfigSourceFactory().getRunTimeStore().setCardsReregistrationNeeded(true);
    }
}
