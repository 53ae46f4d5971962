/*
 * Listens on the app-local broadcast bus for pass service events and hands each received intent to
 * handleEvent along with its request code. registerReceiver and unregisterReceiver must be called
 * in pairs. onReceive is final, so handling changes only by overriding handleEvent.
 */
package eu.norvitix.wallet.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.norvitix.wallet.utils.DebugLog;

public class PassbookEventReceiver extends BroadcastReceiver {

    public void registerReceiver(Context context) {
        DebugLog.logDebug(this, "registerReceiver", "");

        // An intent matches when its action is one of the two listed and every category it carries
        // is in this list; an intent with no categories passes the category test.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("eu.norvitix.wallet.PassbookService_Action_Update");
        intentFilter.addAction("eu.norvitix.wallet.PassbookService_Action_Notify");
        intentFilter.addCategory("eu.norvitix.wallet.PassbookService_Cat_Notify");
        intentFilter.addCategory("eu.norvitix.wallet.PassbookService_Cat_Database");
        intentFilter.addCategory("eu.norvitix.wallet.PassbookService_Cat_Passes_Loaded");
        intentFilter.addCategory("eu.norvitix.wallet.PassbookService_Pass_Download");
        intentFilter.addCategory("eu.norvitix.wallet.PassbookService_Pass_WebService");
        intentFilter.addCategory("eu.norvitix.wallet.PassbookService_Push_Notifications");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    public void unregisterReceiver(Context context) {
        DebugLog.logDebug(this, "unregisterReceiver", "");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    /**
     * The base version throws a NullPointerException through throw null, so handling needs an
     * override.
     */
    public void handleEvent(Context context, Intent intent, int requestCode) {
        throw null;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        DebugLog.logDebugByName("PassbookServiceEventReceiver", "onReceive", "");
        // request code
        int requestCode = intent.getIntExtra("eu.norvitix.wallet.Extra_RequestCode", 0);
        handleEvent(context, intent, requestCode);
    }
}
