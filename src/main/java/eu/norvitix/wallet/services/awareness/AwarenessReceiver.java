/*
 * Reacts to Google Awareness location fence broadcasts by showing or hiding a pass's relevance
 * notification. onReceive keeps only the custom action and fence keys starting with LOC, then maps
 * the fence state TRUE or FALSE onto handleFenceEvent; any other state is only logged.
 * handleFenceEvent splits the key on "::", loads the pass from PassDatabase by type id and serial
 * number, and shows the notification on entry or hides it on exit. notifyPassUpdate is a separate
 * entry point that only hides the notification for the pass key carried in the fence key.
 */
package eu.norvitix.wallet.services.awareness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;

import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.PassParser;
import eu.norvitix.wallet.services.NotificationHelper;
import eu.norvitix.wallet.utils.DebugLog;

import wallet.awareness.AwarenessHelpers;

import com.google.android.gms.awareness.fence.FenceState;

import app.passdb.PassDatabase;

public class AwarenessReceiver extends BroadcastReceiver
{
    /**
     * Clears the relevance notification tied to fenceKey. Keys that do not split into exactly five
     * "::" parts are ignored, and the second part must parse as a long or parseLong throws.
     */
    public static void notifyPassUpdate(Context context, String fenceKey)
    {
        String[] fenceParts = fenceKey.split("::");
        if (fenceParts.length != 5)
            return;

        long passKey = Long.parseLong(fenceParts[1]);
        // remove relevant notifications
        NotificationHelper.getInstance(context).hideRelevantPassNotification((int)passKey, fenceKey);
    }

    public static void handleFenceEvent(Context context, String fenceKey, boolean fenceState)
    {
        // Needs at least five parts: part 2 is the pass type id and part 3 the serial number used
        // for the database lookup.
        String[] fenceParts = fenceKey.split("::");
        if (fenceParts.length < 5)
            return;

        String passTypeId = fenceParts[2];
        String serialNumber = fenceParts[3];

        // check location settings
        if (fenceParts[0].equals("LOC"))
        {
            // For LOC keys the event is dropped when neither the GPS nor the network provider is
            // enabled. If no LocationManager is returned, the check is skipped and processing
            // continues.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null)
            {
                boolean locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!locationEnabled)
                {
                    return;
                }
            }
        }

        // A null cursor ends the call here; any non-null cursor is closed at the end, whether or
        // not a row or pass was found.
        Cursor cursor = PassDatabase.getInstance(context).queryPass(passTypeId, serialNumber);
        if (cursor == null)
            return;

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            Pass pass = Pass.deserialize(cursor.getBlob(cursor.getColumnIndex("newPassObject")));
            if (pass != null)
            {
                // Only the first row is used. Bit value 2 of the flags column must be set for an
                // entry event to show anything, while exit events hide the notification whatever
                // the flags are.
                int flags = cursor.getInt(cursor.getColumnIndex("flags"));
                long passKey = cursor.getLong(cursor.getColumnIndex("_id"));
                boolean relevantDateEnabled = (flags & 2) != 0;
                if (fenceState)
                {
                    if (relevantDateEnabled)
                    {
                        String organizationName = pass.getOrganizationName();
                        Bitmap iconDrawable = pass.getIconDrawable();

                        String relevantText = null;
                        // Rebuilds the fence key for each location of the pass and takes the text
                        // of the first one equal to the incoming key. If none matches, or the
                        // match has no relevant text, no notification is shown.
                        for (PassParser.Location location : pass.getLocations())
                        {
                            String lKey = AwarenessHelpers.buildFenceKey(
                                    passKey, passTypeId, serialNumber,
                                    location.latitude, location.longitude);
                            if (lKey.equals(fenceKey))
                            {
                                relevantText = location.relevantText;
                                break;
                            }
                        }

                        if (null != relevantText)
                        {
                            // The row id is narrowed to int as the notification id, and fenceKey
                            // goes along with it, the same pair hideRelevantPassNotification
                            // receives on exit.
                            NotificationHelper.getInstance(context).showRelevantPassNotification(
                                    (int)passKey,
                                    passTypeId,
                                    serialNumber,
                                    organizationName,
                                    relevantText,
                                    iconDrawable,
                                    fenceKey);
                        }
                    }
                }
                else
                {
                    // remove relevant notifications
                    NotificationHelper.getInstance(context).hideRelevantPassNotification((int)passKey, fenceKey);
                }
            }
        }

        cursor.close();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        DebugLog.logDebugByName("AwarenessReceiver", "onReceive", "");

        String action = intent.getAction();
        if (action.equals("eu.norvitix.wallet.AwarenessAction"))
        {
            DebugLog.logDebugByName("AwarenessReceiver", "onReceive", "action");

            // FenceState.extract reads the fence result that the Awareness API placed in the
            // intent.
            FenceState fenceEvent = FenceState.extract(intent);
            String fenceKey = fenceEvent.getFenceKey();
            int fenceState = fenceEvent.getCurrentState();
            // Null keys and keys of any other fence type are ignored.
            if ((fenceKey != null) && (fenceKey.startsWith("LOC")))
            {
                DebugLog.logDebugByName("AwarenessReceiver", "onReceive", "Location Fence - " + fenceKey);

                switch (fenceState)
                {
                    case FenceState.TRUE:
                        DebugLog.logDebugByName("AwarenessReceiver", "onReceive", "Fence state TRUE");
                        AwarenessReceiver.handleFenceEvent(context, fenceKey, true);
                        break;
                    case FenceState.FALSE:
                        DebugLog.logDebugByName("AwarenessReceiver", "onReceive", "Fence state FALSE");
                        AwarenessReceiver.handleFenceEvent(context, fenceKey, false);
                        break;
                    default:
                        DebugLog.logDebugByName("AwarenessReceiver", "onReceive", "Fence state UNKNOWN");
                        break;
                }
            }
        }
    }
}
