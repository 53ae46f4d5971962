/*
 * Callers get the notifier from getInstance, build one of six intent kinds with a create method
 * and pass it to dispatch, which broadcasts it within this process through the stored
 * LocalBroadcastManager. Every kind uses the same action and carries a request code and an event
 * number. The category tells the kinds apart, and the database and web-service kinds also carry a
 * pass type id and a serial number. Receivers therefore filter on the action plus a category.
 */
package app.resources;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Process-wide singleton that builds the service's event intents and hands them to a
 * LocalBroadcastManager.
 */
public class PassbookNotifier {
    /**
     * volatile so that a thread skipping the lock in getInstance sees a fully constructed
     * instance.
     */
    private static volatile PassbookNotifier instance = null;
    private LocalBroadcastManager manager;

    private PassbookNotifier() {
    }

    /**
     * Double-checked locking: the outer check skips synchronization once the instance exists, and
     * the inner check stops two threads that both saw null from each creating one. Only the first
     * caller's context is used; later contexts are ignored.
     */
    public static PassbookNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (PassbookNotifier.class) {
                if (instance == null) {
                    instance = new PassbookNotifier(context);
                }
            }
        }

        return instance;
    }

    private PassbookNotifier(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public DatabaseIntent createDatabaseIntent(int requestCode, int event, String passTypeIdentifier, String serialNumber) {
        // The intent classes are inner, not static, so they need an outer instance; these
        // factories supply this notifier as that instance.
        return new DatabaseIntent(requestCode, event, passTypeIdentifier, serialNumber);
    }

    public NotifyIntent createNotifyIntent(int requestCode, int event) {
        return new NotifyIntent(requestCode, event);
    }

    public DownloadIntent createDownloadIntent(int requestCode, int event) {
        return new DownloadIntent(requestCode, event);
    }

    public WebServiceIntent createWebServiceIntent(int requestCode, int event, String passTypeIdentifier, String serialNumber) {
        return new WebServiceIntent(requestCode, event, passTypeIdentifier, serialNumber);
    }

    public PassesLoadedIntent createPassesLoadedIntent(int requestCode, int event) {
        return new PassesLoadedIntent(requestCode, event);
    }

    public PushIntent createPushIntent(int requestCode, int event) {
        return new PushIntent(requestCode, event);
    }

    public void dispatch(Intent intent) {
        // sendBroadcast returns without delivering when no registered receiver matches; matching
        // receivers are called later on the main thread.
        manager.sendBroadcast(intent);
    }

    /**
     * Represents an Intent for Push Notifications
     */
    public class PushIntent extends Intent {
        public PushIntent(int requestCode, int event) {
            // The action is shared by all kinds, so push notifications are told apart only by this
            // category.
            this.setAction("eu.norvitix.wallet.PassbookService_Action_Notify");
            this.addCategory("eu.norvitix.wallet.PassbookService_Push_Notifications");
            this.putExtra("eu.norvitix.wallet.Extra_RequestCode", requestCode);
            this.putExtra("eu.norvitix.wallet.PassbookService_Event", event);
        }
    }

    /**
     * Represents an Intent for Pass Web Service Operations
     */
    public class WebServiceIntent extends Intent {
        public WebServiceIntent(int requestCode, int event, String passTypeId, String serialNumber) {

            this.setAction("eu.norvitix.wallet.PassbookService_Action_Notify");
            this.addCategory("eu.norvitix.wallet.PassbookService_Pass_WebService");
            this.putExtra("eu.norvitix.wallet.Extra_RequestCode", requestCode);
            this.putExtra("eu.norvitix.wallet.PassbookService_Event", event);
            // Pass type id and serial number identify the pass the web-service event concerns;
            // either may be null and is stored as given.
            this.putExtra("eu.norvitix.wallet.Extra_PassTypeId", passTypeId);
            this.putExtra("eu.norvitix.wallet.Extra_SerialNumber", serialNumber);
        }
    }

    /**
     * Represents an Intent for Pass Download Operations
     */
    public class DownloadIntent extends Intent {
        public DownloadIntent(int requestCode, int event) {
            this.setAction("eu.norvitix.wallet.PassbookService_Action_Notify");
            this.addCategory("eu.norvitix.wallet.PassbookService_Pass_Download");
            this.putExtra("eu.norvitix.wallet.Extra_RequestCode", requestCode);
            this.putExtra("eu.norvitix.wallet.PassbookService_Event", event);
        }
    }

    /**
     * Represents an Intent for Passes Loaded Event
     */
    public class PassesLoadedIntent extends Intent {
        public PassesLoadedIntent(int requestCode, int event) {
            this.setAction("eu.norvitix.wallet.PassbookService_Action_Notify");
            this.addCategory("eu.norvitix.wallet.PassbookService_Cat_Passes_Loaded");
            this.putExtra("eu.norvitix.wallet.Extra_RequestCode", requestCode);
            this.putExtra("eu.norvitix.wallet.PassbookService_Event", event);
        }
    }

    /**
     * Represents an Intent for Database Operations
     */
    public class DatabaseIntent extends Intent {
        public DatabaseIntent(int requestCode, int event, String passTypeId, String serialNumber) {
            this.setAction("eu.norvitix.wallet.PassbookService_Action_Notify");
            this.addCategory("eu.norvitix.wallet.PassbookService_Cat_Database");
            // Extra keys are the same across kinds, so a receiver can read the request code and
            // event without knowing which category matched.
            this.putExtra("eu.norvitix.wallet.Extra_RequestCode", requestCode);
            this.putExtra("eu.norvitix.wallet.PassbookService_Event", event);
            this.putExtra("eu.norvitix.wallet.Extra_PassTypeId", passTypeId);
            this.putExtra("eu.norvitix.wallet.Extra_SerialNumber", serialNumber);
        }
    }

    /**
     * Represents an Intent for general notifications
     */
    public class NotifyIntent extends Intent {
        public NotifyIntent(int requestCode, int event) {
            this.setAction("eu.norvitix.wallet.PassbookService_Action_Notify");
            this.addCategory("eu.norvitix.wallet.PassbookService_Cat_Notify");
            this.putExtra("eu.norvitix.wallet.Extra_RequestCode", requestCode);
            this.putExtra("eu.norvitix.wallet.PassbookService_Event", event);
        }
    }
}
