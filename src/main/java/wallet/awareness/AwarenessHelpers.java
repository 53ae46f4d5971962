/*
 * Manages Google Play Services Awareness location fences for wallet passes: each pass location
 * becomes a circular LocationFence, registered under a key of the form
 * LOC::passId::typeId::serial::coordinates, and that key later lets the code find, re-check or
 * remove one pass's fences. Registration runs registerPassLocations, then registerLocationFences,
 * createLocationFence and buildFenceKey, then registerFence, whose default success listener
 * queries the new fence so AwarenessReceiver.handleFenceEvent sees its current state at once.
 * Removal and re-registration first query every registered fence through queryAllFences with a
 * replacement success listener, then act on the keys in the returned FenceStateMap. Every call is
 * an asynchronous Task chain, so no method here returns a fence result to its caller.
 */
package wallet.awareness;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceQueryResponse;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceStateMap;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.awareness.fence.LocationFence;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.PassParser;
import eu.norvitix.wallet.services.awareness.AwarenessReceiver;
import eu.norvitix.wallet.services.PassRecord;
import eu.norvitix.wallet.utils.Sha1Utils;
import eu.norvitix.wallet.utils.DebugLog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.permissions.LocationPermissions;

public final class AwarenessHelpers {

    /**
     * Returns null instead of a fence when neither fine nor coarse background location permission
     * is granted; registerLocationFences checks for that null and skips registration. The fourth
     * argument to LocationFence.in is the dwell time in milliseconds, so the device must stay
     * inside the circle for 10 seconds before the fence reports TRUE.
     */
    public static AwarenessFence createLocationFence(Context context, float lat, float lon, int radius) {
        final String TAG = "AwarenessHelpers";

        DebugLog.logDebugByName(TAG, "createLocationFence", String.format(Locale.getDefault(),"lon:%f, lat:%f, radius:%d", lon, lat, radius));

        // Either accuracy is enough; the method gives up only when both background checks fail.
        if (!LocationPermissions.hasPermission(context, LocationPermissions.PermissionScope.Background, LocationPermissions.PermissionAccuracy.Fine)
        &&!LocationPermissions.hasPermission(context, LocationPermissions.PermissionScope.Background, LocationPermissions.PermissionAccuracy.Coarse)) {
            return null;
        }

        return LocationFence.in(lat, lon, radius, 10000L);
    }

    /**
     * Builds the five-part key that isFenceForPass later splits on "::". Coordinates are formatted
     * with Locale.ENGLISH and %f, which gives six decimals, so 52.5 and 13.4 always become
     * "52.500000-13.400000" whatever the device locale. The same location of the same pass
     * therefore always yields the same key.
     */
    public static String buildFenceKey(long passId, String passTypeId, String passSerialNumber, Float latitude, Float longitude) {
        String fenceKey = "";
        try {
            fenceKey = "LOC::" + Long.toString(passId) + "::" + passTypeId + "::" + passSerialNumber + "::" + Sha1Utils.sha1OfString(String.format(Locale.ENGLISH,"%f-%f", latitude, longitude));
        } catch (Exception e) {
            e.printStackTrace();

            fenceKey = "LOC::" + Long.toString(passId) + "::" + passTypeId + "::" + passSerialNumber + "::" + String.format(Locale.ENGLISH,"%f-%f", latitude, longitude);
        }

        return fenceKey;
    }

    /**
     * By default, calls AwarenessReceiver.notifyPassUpdate for every key starting with "LOC",
     * whatever its state. A non-null listener from the caller replaces the matching default
     * entirely rather than running alongside it.
     */
    public static void queryAllLocationFences(Context context, OnSuccessListener<FenceQueryResponse> onSuccessListener, OnFailureListener onFailureListener) {
        final String TAG = "AwarenessHelpers";

        OnSuccessListener<FenceQueryResponse> successListener = new OnSuccessListener<FenceQueryResponse>() {
            @Override
            public void onSuccess(FenceQueryResponse result) {
                //Fences were queried successfully
                DebugLog.logDebugByName(TAG, "queryAllLocationFences", "Successfully queried all fences");
                FenceStateMap fenceState = result.getFenceStateMap();

                DebugLog.logDebugByName(TAG, "queryAllLocationFences", "FenceStateMap size: " + fenceState.getFenceKeys().size());

                for (String fenceKey : fenceState.getFenceKeys()) {
                    // Keys without the "LOC" prefix that buildFenceKey writes are skipped.
                    if (fenceKey.startsWith("LOC")) {
                        DebugLog.logDebugByName(TAG, "queryAllLocationFences", fenceKey + " = " + Integer.toString(fenceState.getFenceState(fenceKey).getCurrentState()));
                        DebugLog.logDebugByName(TAG, "queryAllLocationFences", "hide notification");
                        AwarenessReceiver.notifyPassUpdate(context, fenceKey);
                    }
                }
            }
        };

        OnFailureListener failureListener = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                DebugLog.logDebugByName(TAG, "queryAllLocationFences", "Could not query all fences");
            }
        };

        Awareness.getFenceClient(context)
                .queryFences(FenceQueryRequest.all())
                .addOnSuccessListener((onSuccessListener != null)
                        ? onSuccessListener
                        : successListener
                )
                .addOnFailureListener(
                        (onFailureListener != null)
                                ? onFailureListener
                                : failureListener
                );
    }

    /**
     * Matches on parts 2 and 3 only, the type id and the serial, so every location fence of a pass
     * matches regardless of pass id or coordinates. For example, "LOC::7::pass.x::S1::ab12" splits
     * into five parts and matches type "pass.x" with serial "S1". A key with any other part count
     * returns false, including one whose type id or serial itself contains "::".
     */
    private static boolean isFenceForPass(String fenceKey, String passTypeId, String passSerialNumber) {
        String[] fenceSeedArray = fenceKey.split("::");
        if (fenceSeedArray.length != 5) {
            return false;
        }

        if (passTypeId.equals(fenceSeedArray[2]) && passSerialNumber.equals(fenceSeedArray[3])) {
            return true;
        }

        return false;
    }

    /**
     * Success path of queryFences. Each LOC key goes to AwarenessReceiver.handleFenceEvent with
     * true only when its state is FenceState.TRUE; FALSE and UNKNOWN both map to false.
     */
    private static void handleFenceQueryResult(Context context, FenceQueryResponse result) {
        final String TAG = "AwarenessHelpers";

        DebugLog.logDebugByName(TAG, "queryFence", "onSuccess");
        FenceStateMap fenceState = result.getFenceStateMap();

        DebugLog.logDebugByName(TAG, "queryFence", "FenceStateMap size: " + fenceState.getFenceKeys().size());

        for (String fenceKey : fenceState.getFenceKeys()) {
            FenceState state = fenceState.getFenceState(fenceKey);

            DebugLog.logDebugByName(TAG, "queryFence", fenceKey + " = " + Integer.toString(state.getCurrentState()));

            if (fenceKey.startsWith("LOC")) {
                AwarenessReceiver.handleFenceEvent(context, fenceKey, state.getCurrentState() == FenceState.TRUE);
            }
        }
    }

    /**
     * Failure path of queryFences. It only logs the keys, so after a failed query the receiver
     * gets no state update for them.
     */
    private static void onQueryFenceFailure(List<String> fenceKeyList, Exception e) {
        final String TAG = "AwarenessHelpers";

        DebugLog.logDebugByName(TAG, "queryFence", "Querying the fence failed: " + fenceKeyList);
    }

    /**
     * Removes every fence returned by the query, LOC or not, then registers fresh fences only for
     * records whose current pass is non-null and which report isPending(). The removal requests
     * are issued but not awaited before the new registrations are issued.
     */
    private static void reRegisterFencesForPasses(Context context, List<PassRecord> passRecordList, FenceQueryResponse result) {
        final String TAG = "AwarenessHelpers";

        FenceStateMap fenceState = result.getFenceStateMap();

        DebugLog.logDebugByName(TAG, "reRegisterAllFences", "FenceStateMap size: " + fenceState.getFenceKeys().size());

        for (String fenceKey : fenceState.getFenceKeys()) {
            unregisterFence(context, fenceKey);
        }

        for (PassRecord passRecord : passRecordList) {
            Pass pass = passRecord.getCurrentPass();

            if (pass != null) {
                // A record that is not pending is skipped here, so after the removal loop above it
                // keeps no fence.
                if (!passRecord.isPending()) {
                    continue;
                }

                registerPassLocations(context, passRecord.getId(), pass);
            }
        }
    }

    /**
     * Removes every fence in the query result, not only LOC ones. For LOC keys, unregisterFence
     * also triggers notifyPassUpdate.
     */
    private static void removeFencesFromState(Context context, FenceQueryResponse result) {
        final String TAG = "AwarenessHelpers";

        FenceStateMap fenceState = result.getFenceStateMap();

        DebugLog.logDebugByName(TAG, "unregisterAllFences", "FenceStateMap size: " + fenceState.getFenceKeys().size());

        for (String fenceKey : fenceState.getFenceKeys()) {
            unregisterFence(context, fenceKey);
        }
    }

    /**
     * Removes only the fences whose keys isFenceForPass ties to this type id and serial; fences of
     * other passes stay registered.
     */
    private static void unregisterMatchingFences(String passTypeIdentifier, String passSerialNumber, Context context, FenceQueryResponse result) {
        final String TAG = "AwarenessHelpers";

        FenceStateMap fenceState = result.getFenceStateMap();

        DebugLog.logDebugByName(TAG, "unregisterFence", "FenceStateMap size: " + fenceState.getFenceKeys().size());

        for (String fenceKey : fenceState.getFenceKeys()) {
            if (isFenceForPass(fenceKey, passTypeIdentifier, passSerialNumber)) {
                unregisterFence(context, fenceKey);
            }
        }
    }
    /**
     * Runs the same full query as queryAllLocationFences, but its default success listener reports
     * each LOC fence's state to handleFenceEvent instead of calling notifyPassUpdate.
     * reRegisterPassFences, unregisterAllFences and unregisterPassFences each pass their own
     * success listener and a null failure listener, so a failure there falls back to the logging
     * default.
     */
    public static void queryAllFences(Context context, OnSuccessListener<FenceQueryResponse> onSuccessListener, OnFailureListener onFailureListener) {
        final String TAG = "AwarenessHelpers";

        OnSuccessListener<FenceQueryResponse> successListener = new OnSuccessListener<FenceQueryResponse>() {
            @Override
            public void onSuccess(FenceQueryResponse result) {
                //Fences were queried successfully
                DebugLog.logDebugByName(TAG, "queryAllFence", "Successfully queried all fences");
                FenceStateMap fenceState = result.getFenceStateMap();

                DebugLog.logDebugByName(TAG, "queryAllFence", "FenceStateMap size: " + fenceState.getFenceKeys().size());

                for (String fenceKey : fenceState.getFenceKeys()) {
                    FenceState state = fenceState.getFenceState(fenceKey);
                    DebugLog.logDebugByName(TAG, "queryAllFence", fenceKey + " = " + Integer.toString(state.getCurrentState()));

                    if (fenceKey.startsWith("LOC")) {
                        DebugLog.logDebugByName(TAG, "queryAllFence", "show notification");
                        AwarenessReceiver.handleFenceEvent(context, fenceKey, state.getCurrentState() == FenceState.TRUE);
                    }
                }
            }
        };

        OnFailureListener failureListener = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                DebugLog.logDebugByName(TAG, "queryAllFence", "Could not query all fences");
            }
        };

        Awareness.getFenceClient(context)
                .queryFences(FenceQueryRequest.all())
                .addOnSuccessListener((onSuccessListener != null)
                        ? onSuccessListener
                        : successListener
                )
                .addOnFailureListener(
                        (onFailureListener != null)
                                ? onFailureListener
                                : failureListener
                );
    }

    /**
     * Returns without querying for a null or empty list. Otherwise it queries only the given keys
     * and passes the result to handleFenceQueryResult; registerFence's default success listener
     * calls it with the single new key.
     */
    public static void queryFences(Context context, List<String> fenceKeyList) {
        if (fenceKeyList == null || fenceKeyList.size() <= 0)
            return;

        Awareness
                .getFenceClient(context)
                .queryFences(FenceQueryRequest.forFences(fenceKeyList))
                .addOnSuccessListener(result -> handleFenceQueryResult(context, result))
                .addOnFailureListener(e -> onQueryFenceFailure(fenceKeyList, e));
    }

    /**
     * A null or empty list returns before any query, so existing fences stay in place. With at
     * least one record, all fences are cleared and rebuilt in reRegisterFencesForPasses.
     */
    public static void reRegisterPassFences(Context context, List<PassRecord> passRecordList) {
        final String TAG = "AwarenessHelpers";

        if (passRecordList == null || passRecordList.size() <= 0) {
            return;
        }

        DebugLog.logDebugByName(TAG, "reRegisterAllFences", "Passes number: " + passRecordList.size());
        AwarenessHelpers.queryAllFences(context, result -> reRegisterFencesForPasses(context, passRecordList, result), null);
    }

    private static void registerFence(Context context, String fenceKey, AwarenessFence fence, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener) {
        final String TAG = "AwarenessHelpers";

        DebugLog.logDebugByName(TAG, "registerFence", fenceKey);

        // The explicit component makes the broadcast reach only AwarenessReceiver.
        Intent intent = new Intent("eu.norvitix.wallet.AwarenessAction");
        intent.setComponent(new ComponentName(context, AwarenessReceiver.class));

        // Because the request code 0 and the intent are the same for every call, getBroadcast
        // returns the same PendingIntent for every fence, and only the fence key tells them apart.
        // FLAG_MUTABLE lets the sender add extras when it fires the intent.
        PendingIntent fencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);

        Awareness.getFenceClient(context)
                .updateFences(new FenceUpdateRequest.Builder().addFence(fenceKey, fence, fencePendingIntent).build())
                .addOnSuccessListener((onSuccessListener != null)
                    ? onSuccessListener
                    : new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        DebugLog.logDebugByName(TAG, "registerFence", "Successfully registered: " + fenceKey);

                        AwarenessHelpers.queryFences(context, Collections.singletonList(fenceKey));
                    }
                })
                .addOnFailureListener(
                     (onFailureListener != null)
                     ? onFailureListener
                     : new OnFailureListener() {
                         @Override
                         public void onFailure(Exception e) {
                             DebugLog.logErrorByName(TAG, "onFailure", "Fence registration failed.");
                             DebugLog.logErrorByName(TAG, "onFailure", e.getMessage());
                         }
                     }
                );
    }

    /**
     * The radius is chosen in order of precedence: the caller's maxDistance if positive, else the
     * pass's max distance if positive, else 100. For example, with maxDistance 0 as
     * registerPassLocations passes, a pass max of 250 gives 250 and a pass max of 0 gives 100;
     * maxDistance 50 gives 50 whatever the pass says.
     */
    private static void registerLocationFences(Context context, long passId, Pass pass, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener, int maxDistance) {
        final String TAG = "AwarenessHelpers";

        // A null pass or a null location list registers nothing and calls no listener.
        if (pass == null || pass.getLocations() == null) {
            return;
        }

        int locations = pass.getLocations().size();

        int distance = maxDistance;

        if (pass.getMaxDistance() > 0) {
            distance = pass.getMaxDistance();
        }

        if (maxDistance > 0) {
            distance = maxDistance;
        }

        if (distance <= 0) {
            distance = 100;
        }

        DebugLog.logDebugByName(TAG, "registerLocationFence", "locations count: " + Integer.toString(locations));
        for (int i = 0; i < locations; i++) {
            // Each location is in its own try, so a bad entry skips only that location.
            try {
                PassParser.Location location = pass.getLocations().get(i);

                if (location != null) {
                    // register location fence
                    AwarenessFence fence = AwarenessHelpers.createLocationFence(context, location.latitude, location.longitude, distance);
                    // The key is built even when the fence is null, but it is used only when a
                    // fence exists. Without background permission, nothing is registered and no
                    // error is logged.
                    String fenceKey = AwarenessHelpers.buildFenceKey(passId, pass.getPassTypeIdentifier(), pass.getSerialNumber(), location.latitude,location.longitude);

                    if (fence != null) {
                        AwarenessHelpers.registerFence(context, fenceKey, fence, onSuccessListener, onFailureListener);
                    }
                }
            } catch (Exception e) {
                DebugLog.logErrorByName(TAG, "registerLocationFence", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears every registered fence through a full query. If that query fails, nothing is removed
     * and only the default log line appears.
     */
    public static void unregisterAllFences(Context context) {
        AwarenessHelpers.queryAllFences(context, result -> removeFencesFromState(context, result), null);
    }

    /**
     * A null pass is ignored. The type id and serial are read before the asynchronous query, so
     * the lambda compares against these captured values.
     */
    public static void unregisterPassFences(Context context, Pass pass) {
        final String TAG = "AwarenessHelpers";

        if (pass == null) {
            return;
        }

        String passTypeIdentifier = pass.getPassTypeIdentifier();
        String passSerialNumber = pass.getSerialNumber();

        DebugLog.logDebugByName(TAG, "unregisterFence", "Pass: " + passTypeIdentifier + " - " + passSerialNumber);

        AwarenessHelpers.queryAllFences(context, result -> unregisterMatchingFences(passTypeIdentifier, passSerialNumber, context, result), null);
    }

    /**
     * Calls notifyPassUpdate for LOC keys right after issuing the removal, without waiting for it
     * to finish, so the receiver is told even if the removal later fails.
     */
    private static void unregisterFence(Context context, String fenceKey) {
        final String TAG = "AwarenessHelpers";

        DebugLog.logDebugByName(TAG, "unregisterFence", "fenceKey: " + fenceKey);
        Awareness
                .getFenceClient(context)
                .updateFences(
                        new FenceUpdateRequest.Builder().removeFence(fenceKey).build()
                )
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        DebugLog.logDebugByName(TAG, "unregisterFence", "fenceKey: " + fenceKey + " - successfully removed");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        DebugLog.logDebugByName(TAG, "unregisterFence", "fenceKey: " + fenceKey + " - removal failed");
                        DebugLog.logError(this, "onFailure", e.getMessage());
                    }
                });

        if (fenceKey.startsWith("LOC")) {
            DebugLog.logDebugByName(TAG, "unregisterFence", "hide notification");
            AwarenessReceiver.notifyPassUpdate(context, fenceKey);
        }
    }

    /**
     * Passes 0 as the max distance, so the radius is the pass's own max distance or 100. It also
     * passes null listeners, so the default listeners log and then query each new fence.
     */
    public static void registerPassLocations(Context context, long passId, Pass pass) {
        registerLocationFences(context, passId, pass, null, null, 0);
    }
}
