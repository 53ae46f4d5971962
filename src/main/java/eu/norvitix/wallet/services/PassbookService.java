/*
 * Keeps each pass consistent across three places: the file in the app files directory, the
 * PassDatabase row, and the in-memory PassRecord list. It also talks to each pass's web service to
 * register and unregister push, list changed serial numbers and download updates. Most network
 * steps report through the job queue as an intent carrying a request id and a result code. The
 * receiver built in onCreate listens for those intents to show update notifications and to decide
 * when a push refresh round or a token renewal round has finished. Before any web call, the
 * service reads webServiceURL and authToken from the database by type id and serial number, so a
 * pass without a row, URL or token fails without touching the network.
 */
package eu.norvitix.wallet.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.loader.content.Loader;

import app.analytics.WalletAnalytics;
import wallet.awareness.AwarenessHelpers;
import app.passdb.PassDatabase;
import resources.DebugSettings;
import app.resources.NfcConfigSourceFactory;
import app.resources.PassbookNotifier;
import eu.norvitix.wallet.App;
import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.PassType;
import eu.norvitix.wallet.utils.DebugLog;
import eu.norvitix.wallet.utils.DeviceInfo;
import eu.norvitix.wallet.utils.FileUtils;
import eu.norvitix.wallet.utils.RandomCodeGenerator;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Bound service that owns the in-memory pass list, the pass database handle and the job queue that
 * reports results back by request id. Loader results arrive through onLoadComplete(). The three counters below
 * track outstanding network work, so that the push-triggered refresh and the token renewal can
 * each announce completion once.
 */
public final class PassbookService extends Service
        implements Loader.OnLoadCompleteListener<ArrayList<PassRecord>> {
    /**
     * Returned by every onBind; LocalBinder hands bound callers this service object directly.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Created and registered in onCreate and unregistered in onDestroy. Its handler shows update
     * notifications and runs the completion checks for request ids 4103 and 4104.
     */
    private PassbookEventReceiver pushReceiver;
    /**
     * The loader currently or last run by loadPasses; a new one is created only when none exists
     * or this one has stopped loading.
     */
    private PassLoader passLoader;
    /**
     * Set in onCreate after the list is filled there; the first loadPasses call clears it and
     * answers from that list.
     */
    private boolean needsInitialLoad;
    /**
     * The shared in-memory pass list, also reached by PassUpdateTask through getPassList.
     * onLoadComplete replaces it with non-null loader results, and the PassRecord static helpers
     * edit it in place.
     */
    private ArrayList<PassRecord> passes;
    /**
     * Database handle from PassDatabase.getInstance. Nearly every method reads the URL, token,
     * flags or serialized pass objects from it.
     */
    private PassDatabase passStore;
    /**
     * Dispatches the result intents; each one carries a request id and a result code that callers
     * and pushReceiver match on.
     */
    private PassbookNotifier jobQueue;
    /**
     * Shows and cancels the pass update notifications, keyed by the database row id cast to int,
     * and the debug reminder notices.
     */
    private NotificationHelper notifier;

    /**
     * Downloads started by the serial-number fetches of a refresh round and not yet reported.
     * Reset to 0 when a round starts and raised once per returned serial.
     */
    private final AtomicInteger pendingPassUpdates = new AtomicInteger();
    /**
     * Serial-number fetches still outstanding in a refresh round, one per distinct web service
     * URL. Set to -1 once the round has been announced.
     */
    private final AtomicInteger pendingWebServiceCalls = new AtomicInteger();
    /**
     * Unregister-then-register sequences still outstanding in a token renewal, one per visible
     * pass row. Set to -1 once completion has been announced.
     */
    private final AtomicInteger pendingTokenCalls = new AtomicInteger();

    /**
     * Folder summaries. reloadSummaries clears and refills this same list object and posts it each
     * time.
     */
    private ArrayList<SelectableCard> passSummaries = new ArrayList<>();
    /**
     * Observed through observeCategories; it receives each rebuilt summary list.
     */
    private MutableLiveData<ArrayList<SelectableCard>> passSummariesLiveData = new MutableLiveData<>();

    /**
     * Set in onCreate. Every callback checks it for null before logging registration failures, but
     * ensurePass and ensurePassType call it directly.
     */
    private WalletAnalytics analytics;

    /**
     * Uses the active network from ConnectivityManager; when no network is active it returns null,
     * which reads as offline. Only the connected state is checked, not whether a web service can
     * be reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Second attempt after the 30 second delay in refreshPassesOfType. When the device is still
     * offline, the work goes to the deferred worker and the call counts as finished with result 2,
     * so the round can still complete.
     */
    private void updateWhenConnected(final String passTypeId,
                                     final String webServiceURL)
    {
        if(isNetworkAvailable()) {
            // Retries with request id 4103, like the first attempt, so its result lands in the
            // same refresh-round bookkeeping.
            fetchUpdatedSerials(passTypeId,
                                webServiceURL,
                                4103);
        } else {
            DeferredPushNotificationWorker.defer(passTypeId);
            pendingWebServiceCalls.decrementAndGet();
            // The decrement comes before the dispatch so the counter is already lowered when
            // pushReceiver checks both counters for this 4103 intent. Result 2 leaves
            // pendingPassUpdates unchanged.
            jobQueue.dispatch(jobQueue.createWebServiceIntent(4103, 2, passTypeId, ""));
        }
    }

    /**
     * Rebuilds the folder summaries from getPassFolders, using its _id, name and count columns.
     * Each entry starts unselected.
     */
    private void reloadSummaries()
    {
        final Cursor cursor = passStore.getPassFolders();
        passSummaries.clear();
        if(cursor != null){
            final int count = cursor.getCount();
            if(count > 0)
            {
                cursor.moveToFirst();

                while(!cursor.isAfterLast())
                {
                    final long id = cursor.getLong(
                            cursor.getColumnIndex("_id"));
                    final String name = cursor.getString(
                            cursor.getColumnIndex("name"));
                    final int cardCount = cursor.getInt(
                            cursor.getColumnIndex("count"));
                    passSummaries.add(new SelectableCard(id, name, cardCount, false));

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        // Posted even when the cursor was null or empty, which publishes an empty list. postValue
        // lets this run from any thread.
        passSummariesLiveData.postValue(passSummaries);
    }

    public class LocalBinder extends Binder {
        /**
         * Gives in-process clients the outer service instance.
         */
        public PassbookService getService()
        {
            return PassbookService.this;
        }
    }

    /**
     * Shows a notification when a pass update succeeded and the stored pass has fields that
     * changed. It acts only on the notify action with the web-service category and event 1, and
     * only for rows with flag bit 4 set. It compares the old and new serialized passes kept in the
     * database row. pushReceiver calls it for request ids 4097 and 4103.
     */
    private void handleWebServiceEvent(Context context, Intent intent) {
        DebugLog.logDebug(this, "onPassbookServiceEvent", "");

        String action = intent.getAction();
        if(action != null) {
            // Any other action or category is ignored.
            if(action.equals("eu.norvitix.wallet.PassbookService_Action_Notify") &&
                    intent.hasCategory("eu.norvitix.wallet.PassbookService_Pass_WebService"))
            {
                final String passTypeId = intent.getStringExtra(
                        "eu.norvitix.wallet.Extra_PassTypeId");
                final String serialNumber = intent.getStringExtra(
                        "eu.norvitix.wallet.Extra_SerialNumber");
                final int eventType = intent.getIntExtra(
                        "eu.norvitix.wallet.PassbookService_Event",
                        0);

                // Any event other than 1 is only logged as an unsuccessful update.
                if(eventType == 1)
                {
                    DebugLog.logDebug(this,
                            "onPassbookServiceEvent",
                            String.format("Pass successfully updated: %s - %s",
                                    passTypeId, serialNumber));

                    final Cursor passCursor
                            = passStore.queryPass(passTypeId, serialNumber);
                    if(passCursor != null) {
                        final int passCount = passCursor.getCount();
                        if (passCount > 0) {
                            passCursor.moveToFirst();
                            final int flags =
                                    passCursor.getInt(passCursor.getColumnIndex("flags"));
                            // Bit 4 is the visible flag that setPassVisible sets, so hidden passes
                            // get no update notification.
                            if ((flags & 4) != 0) {
                                final byte[] newPassBytes = passCursor.getBlob(
                                        passCursor.getColumnIndex("newPassObject")
                                );
                                final Pass newPass = Pass.deserialize(newPassBytes);
                                final byte[] oldPassBytes = passCursor.getBlob(
                                        passCursor.getColumnIndex("oldPassObject")
                                );
                                // oldPassObject holds the previous version, which updatePassStatus
                                // later clears. If either blob deserializes to null, nothing is
                                // shown.
                                final Pass oldPass = Pass.deserialize(oldPassBytes);
                                final long id = passCursor.getLong(
                                        passCursor.getColumnIndex("_id")
                                );

                                if (newPass != null && oldPass != null) {
                                    // Maps a field key to a message text. Entries with an empty
                                    // text count in changes.size() but not in the detail count
                                    // below.
                                    final HashMap<String, String> changes
                                            = PassUtils.getChangedFields(oldPass, newPass);
                                    if (changes.size() > 0) {
                                        final String message;
                                        final String organizationName = newPass.getOrganizationName();
                                        final Bitmap largeIcon = newPass.getIconDrawable();

                                        String detail = "";
                                        int count = 0;
                                        // Counts the changes whose text is not empty and keeps the
                                        // last such text. For example, two such entries give count
                                        // 2 and the generic card-changed string, while one gives
                                        // that entry's own text. If every text is empty, detail
                                        // stays empty and no notification appears.
                                        for (String item : changes.keySet()) {
                                            if (!changes.get(item).isEmpty()) {
                                                count++;
                                                detail = changes.get(item);
                                            }
                                        }
                                        if (count > 1) {
                                            detail = getString(R.string.notif_pass_card_changed);
                                        }

                                        if (!detail.isEmpty()) {
                                            message = detail;

                                            // The database row id, cast to int, is the
                                            // notification id that updatePassStatus,
                                            // setPassVisible and setPassRegistered cancel.
                                            notifier.showPassUpdateNotification((int) id, passTypeId,
                                                    serialNumber, organizationName, message, largeIcon);
                                        }
                                    }
                                }
                            }
                        }
                        passCursor.close();
                    }
                } else {
                    DebugLog.logDebug(this,
                            "onPassbookServiceEvent",
                            String.format("Unable to update pass: %s - %s",
                                    passTypeId, serialNumber));
                }
            }
        }
    }

    /**
     * First half of a token renewal for one pass: unregisters the device at the pass's web service
     * and, on success, calls registerPushToken with the new token and the same request id. Every
     * failure path here decrements pendingTokenCalls once and dispatches result 4. A pass started
     * by onPushTokenRenewed is therefore counted off once, either here or in registerPushToken.
     */
    private void unregisterPushToken(final String passTypeId,
                                     final String serialNumber,
                                     final String token,
                                     final int requestId)
    {
        final Cursor cursor = passStore.queryPass(passTypeId, serialNumber);

        String baseUrl = null;
        String authToken = null;

        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                baseUrl = cursor.getString(
                        cursor.getColumnIndex("webServiceURL"));
                authToken = cursor.getString(
                        cursor.getColumnIndex("authToken"));
            }

            cursor.close();
        }

        if(baseUrl != null && !baseUrl.isEmpty() &&
           authToken != null && !authToken.isEmpty())
        {
            // Parsed only for the analytics store code. A malformed URL gives null, which only
            // skips the analytics call in the callbacks.
            final URL urlForLog = toUrl(baseUrl);

            PassWebService service =
                    PassWebService.create(baseUrl,
                                          AppPreferences.getUniqueDeviceId(App.getContext()),
                                          DeviceInfo.getVersionName(getApplicationContext()),
                                          new PassWebService.PassWebServiceCallback() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Decremented before the dispatch, so the count is already lowered when
                    // pushReceiver checks it for this 4104 intent.
                    pendingTokenCalls.decrementAndGet();
                    DebugLog.logDebug(this,
                            "PUSH-TOKEN-PASSES-COUNT",
                            "decrement to " + pendingTokenCalls.get());
                    final PassbookNotifier.WebServiceIntent serviceIntent
                            = jobQueue.createWebServiceIntent(requestId,
                            4,
                            passTypeId,
                            serialNumber);
                    jobQueue.dispatch(serviceIntent);

                    if(urlForLog != null && analytics != null) {
                        // The store code is the device id hashed together with the web service
                        // URL, the same value fetchUpdatedSerials passes to ensurePass.
                        final String storeCode = PassWebService.hashWithUrl(
                                AppPreferences.getUniqueDeviceId(App.getContext()),
                                urlForLog
                        );
                        analytics.logPnUnregFail(
                                passTypeId, serialNumber, storeCode, true
                        );
                    }
                }

                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    DebugLog.logDebug(this,
                            "Successful Unregistration:",
                            String.format("%s - %s",
                                    passTypeId, serialNumber));
                    // No counter change here; registerPushToken decrements and dispatches when the
                    // registration finishes.
                    registerPushToken(passTypeId,
                            serialNumber,
                            token,
                            requestId);
                }

                @Override
                public void onError(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pendingTokenCalls.decrementAndGet();
                    DebugLog.logDebug(this,
                            "PUSH-TOKEN-PASSES-COUNT",
                            "decrement to " + pendingTokenCalls.get());
                    final PassbookNotifier.WebServiceIntent serviceIntent
                            = jobQueue.createWebServiceIntent(requestId,
                            4,
                            passTypeId,
                            serialNumber);
                    jobQueue.dispatch(serviceIntent);

                    if(urlForLog != null && analytics != null) {
                        final String storeCode = PassWebService.hashWithUrl(
                                AppPreferences.getUniqueDeviceId(App.getContext()),
                                urlForLog
                        );
                        analytics.logPnUnregFail(
                                passTypeId, serialNumber, storeCode, true
                        );
                    }
                }
            });
            // When create returns no client, the pass is counted off as a failure, like in the
            // callback paths.
            if(service == null) {
                DebugLog.logError(this,
                        "Unregistering push notification",
                        "Unable to instantiate web service client.");
                pendingTokenCalls.decrementAndGet();
                DebugLog.logDebug(this,
                        "PUSH-TOKEN-PASSES-COUNT",
                        "decrement to " + pendingTokenCalls.get());
                final PassbookNotifier.WebServiceIntent serviceIntent
                        = jobQueue.createWebServiceIntent(requestId,
                        4,
                        passTypeId,
                        serialNumber);
                jobQueue.dispatch(serviceIntent);
            } else {
                service.unregisterDevice(passTypeId, serialNumber, authToken);
            }
        } else {
            // A pass with no stored URL or auth token cannot take part, but it must still be
            // counted off, or the renewal round would never reach 0.
            DebugLog.logError(this,
                    "Unregistering push notification",
                    String.format("Failed to retrieve data for: %s - %s",
                            passTypeId, serialNumber));
            pendingTokenCalls.decrementAndGet();
            DebugLog.logDebug(this,
                    "PUSH-TOKEN-PASSES-COUNT",
                    "decrement to " + pendingTokenCalls.get());
            final PassbookNotifier.WebServiceIntent serviceIntent
                    = jobQueue.createWebServiceIntent(requestId,
                    4,
                    passTypeId,
                    serialNumber);
            jobQueue.dispatch(serviceIntent);
        }
    }

    /**
     * Registers the device for push at the pass's web service with the given token, outside any
     * counted round. It neither touches pendingTokenCalls nor dispatches a result, and failures
     * only reach the log or analytics. setPassRegistered calls it when a pass becomes registered.
     */
    private void registerPassPushToken(final String passTypeId,
                                       final String serialNumber,
                                       final String token)
    {
        final Cursor cursor = passStore.queryPass(passTypeId, serialNumber);

        String baseUrl = null;
        String authToken = null;

        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                baseUrl = cursor.getString(
                        cursor.getColumnIndex("webServiceURL"));
                authToken = cursor.getString(
                        cursor.getColumnIndex("authToken"));
            }

            cursor.close();
        }

        if(baseUrl != null && !baseUrl.isEmpty() &&
           authToken != null && !authToken.isEmpty())
        {
            // Clears the updated-since state for this type id and URL, the key under which
            // fetchUpdatedSerials saves and reads its tag, before the device registers there.
            passStore.deleteUpdatedSince(passTypeId, baseUrl);


            final URL urlForLog = toUrl(baseUrl);

            PassWebService service =
                    PassWebService.create(baseUrl,
                                          AppPreferences.getUniqueDeviceId(App.getContext()),
                                          DeviceInfo.getVersionName(getApplicationContext()),
                                          new PassWebService.PassWebServiceCallback() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(urlForLog != null && analytics != null) {
                        final String storeCode = PassWebService.hashWithUrl(
                                AppPreferences.getUniqueDeviceId(App.getContext()),
                                urlForLog
                        );
                        analytics.logPnRegFail(
                                passTypeId, serialNumber, storeCode, true
                        );
                    }
                }

                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    DebugLog.logDebug(this,
                            "Successful registration:",
                            String.format("%s - %s",
                                    passTypeId, serialNumber));
                }

                @Override
                public void onError(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(urlForLog != null && analytics != null) {
                        final String storeCode = PassWebService.hashWithUrl(
                                AppPreferences.getUniqueDeviceId(App.getContext()),
                                urlForLog
                        );
                        analytics.logPnRegFail(
                                passTypeId, serialNumber, storeCode, true
                        );
                    }
                }
            });
            if(service == null) {
                DebugLog.logError(this,
                        "Registering push notification",
                        "Unable to instantiate web service client.");
            } else {
                // Runs after deleteUpdatedSince, so a later fetch for this type and URL does not
                // start from the state removed above.
                service.registerDevice(passTypeId, serialNumber, authToken, token);
            }
        } else {
            DebugLog.logError(this,
                    "Registering push notification",
                    String.format("Failed to retrieve data for: %s - %s",
                            passTypeId, serialNumber));
        }
    }

    /**
     * Second half of a token renewal: registers the new token at the pass's web service. It then
     * decrements pendingTokenCalls and dispatches result 5 on success or 6 on any failure, under
     * the caller's request id, which is 4104 when the call comes through onPushTokenRenewed.
     */
    private void registerPushToken(final String passTypeId,
                                   final String serialNumber,
                                   final String token,
                                   final int requestId)
    {
        final Cursor cursor = passStore.queryPass(passTypeId, serialNumber);

        String baseUrl = null;
        String authToken = null;

        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                baseUrl = cursor.getString(
                        cursor.getColumnIndex("webServiceURL"));
                authToken = cursor.getString(
                        cursor.getColumnIndex("authToken"));
            }

            cursor.close();
        }

        if(baseUrl != null && !baseUrl.isEmpty() &&
           authToken != null && !authToken.isEmpty())
        {
            final URL urlForLog = toUrl(baseUrl);

            PassWebService service =
                    PassWebService.create(baseUrl,
                                          AppPreferences.getUniqueDeviceId(App.getContext()),
                                          DeviceInfo.getVersionName(getApplicationContext()),
                                          new PassWebService.PassWebServiceCallback() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pendingTokenCalls.decrementAndGet();
                    DebugLog.logDebug(this,
                            "PUSH-TOKEN-PASSES-COUNT",
                            "decrement to " + pendingTokenCalls.get());
                    final PassbookNotifier.WebServiceIntent serviceIntent
                            = jobQueue.createWebServiceIntent(requestId,
                            6,
                            passTypeId,
                            serialNumber);
                    jobQueue.dispatch(serviceIntent);

                    if(urlForLog != null && analytics != null) {
                        final String storeCode = PassWebService.hashWithUrl(
                                AppPreferences.getUniqueDeviceId(App.getContext()),
                                urlForLog
                        );
                        analytics.logPnRegFail(
                                passTypeId, serialNumber, storeCode, true
                        );
                    }
                }

                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    DebugLog.logDebug(this,
                            "Successful registration:",
                            String.format("%s - %s",
                                    passTypeId, serialNumber));
                    // The success path counts the pass off too, so a renewal round completes
                    // whatever mix of results its passes produce.
                    pendingTokenCalls.decrementAndGet();
                    DebugLog.logDebug(this,
                            "PUSH-TOKEN-PASSES-COUNT",
                            "decrement to " + pendingTokenCalls.get());
                    final PassbookNotifier.WebServiceIntent serviceIntent
                            = jobQueue.createWebServiceIntent(requestId,
                            5,
                            passTypeId,
                            serialNumber);
                    jobQueue.dispatch(serviceIntent);
                }

                @Override
                public void onError(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pendingTokenCalls.decrementAndGet();
                    DebugLog.logDebug(this,
                            "PUSH-TOKEN-PASSES-COUNT",
                            "decrement to " + pendingTokenCalls.get());
                    // The same count-off and result 6 as onFailure, for an HTTP error answer
                    // instead of a transport failure.
                    final PassbookNotifier.WebServiceIntent serviceIntent
                            = jobQueue.createWebServiceIntent(requestId,
                            6,
                            passTypeId,
                            serialNumber);
                    jobQueue.dispatch(serviceIntent);

                    if(urlForLog != null && analytics != null) {
                        final String storeCode = PassWebService.hashWithUrl(
                                AppPreferences.getUniqueDeviceId(App.getContext()),
                                urlForLog
                        );
                        analytics.logPnRegFail(
                                passTypeId, serialNumber, storeCode, true
                        );
                    }
                }
            });
            if(service == null) {
                DebugLog.logError(this,
                        "Registering push notification",
                        "Unable to instantiate web service client.");
                // With no client, the pass is counted off with result 6 as well.
                pendingTokenCalls.decrementAndGet();
                DebugLog.logDebug(this,
                        "PUSH-TOKEN-PASSES-COUNT",
                        "decrement to " + pendingTokenCalls.get());
                final PassbookNotifier.WebServiceIntent serviceIntent
                        = jobQueue.createWebServiceIntent(requestId,
                        6,
                        passTypeId,
                        serialNumber);
                jobQueue.dispatch(serviceIntent);
            } else {
                service.registerDevice(passTypeId, serialNumber, authToken, token);
            }
        } else {
            DebugLog.logError(this,
                    "Registering push notification",
                    String.format("Failed to retrieve data for: %s - %s",
                            passTypeId, serialNumber));
            // Reached when the row vanished between the unregister and this lookup, or lacks a URL
            // or token; the pass is still counted off.
            pendingTokenCalls.decrementAndGet();
            DebugLog.logDebug(this,
                    "PUSH-TOKEN-PASSES-COUNT",
                    "decrement to " + pendingTokenCalls.get());
            final PassbookNotifier.WebServiceIntent serviceIntent
                    = jobQueue.createWebServiceIntent(requestId,
                    6,
                    passTypeId,
                    serialNumber);
            jobQueue.dispatch(serviceIntent);
        }
    }

    /**
     * Asks one web service for the serial numbers of a pass type that changed since the stored
     * tag, saves the new tag, and starts a download for each returned serial under the same
     * request id. The callback decrements pendingWebServiceCalls once in every outcome, as does
     * the missing-client path. Failures also dispatch result 2, while a parsed list instead raises
     * pendingPassUpdates once per serial before starting each download.
     */
    private void fetchUpdatedSerials(final String passTypeId,
                                     final String webServiceUrl,
                                     final int requestId)
    {
        PassWebService service =
                PassWebService.create(webServiceUrl,
                                      AppPreferences.getUniqueDeviceId(App.getContext()),
                                      DeviceInfo.getVersionName(getApplicationContext()),
                                      new PassWebService.PassWebServiceCallback() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(DebugSettings.enabled) {
                    final long time = System.currentTimeMillis();
                    // The debug notification id is the second of the day plus an offset. For
                    // example, 3600 seconds after midnight UTC gives 3602 here. The offsets keep
                    // the no-network notice (+1) and the transport-failure notice (+2) apart from
                    // the others (+3) raised in the same second.
                    final int time_id = (int)(((time / 1000) % 86400) + 2);
                    notifier.showReminderNotification(time_id, "getSerials", "Error: " + t.toString());
                }
                DebugLog.logDebugByName("updatePassesByPassTypeId",
                        "error",
                        "");
                // Counted off before the result is dispatched, so pushReceiver sees the lowered
                // count for this 4103 intent.
                pendingWebServiceCalls.decrementAndGet();
                DebugLog.logDebug(this,
                        "PUSH-WEB-SERVICE",
                        "decrement to " + pendingWebServiceCalls.get());
                final PassbookNotifier.WebServiceIntent serviceIntent
                        = jobQueue.createWebServiceIntent(requestId,
                                                          2,
                                                          passTypeId,
                                                          "");
                jobQueue.dispatch(serviceIntent);
            }

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(DebugSettings.enabled) {
                    final long time = System.currentTimeMillis();
                    final int time_id = (int)(((time / 1000) % 86400) + 3);
                    notifier.showReminderNotification(time_id, "getSerials", "Success");
                }
                DebugLog.logDebugByName("updatePassesByPassTypeId",
                        "Successful list of passes retrieval:",
                        String.format("%s - %s", passTypeId, webServiceUrl));
                pendingWebServiceCalls.decrementAndGet();
                DebugLog.logDebug(this,
                        "PUSH-WEB-SERVICE",
                        "decrement to " + pendingWebServiceCalls.get());
                PassWebService.SerialNumbersResponse serialsResponse =
                        PassWebService.parseSerialNumbersResponse(response);
                if(serialsResponse != null) {
                    DebugLog.logDebugByName("updatePassesByPassTypeId",
                            "new since last tag: ",
                            serialsResponse.lastUpdated);
                    // When the response has no lastUpdated tag, the previous tag stays, so the
                    // next fetch sends the same one again.
                    if(serialsResponse.lastUpdated != null) {
                        passStore.saveUpdatedSinceTag(passTypeId,
                                                                webServiceUrl,
                                                                serialsResponse.lastUpdated);
                    }
                    for(String serialNumber : serialsResponse.serialNumbers) {
                        DebugLog.logDebugByName("updatePassesByPassTypeId",
                                                "processing pass of sn: ",
                                                serialNumber);
                        // Raised before downloadPass starts, so the download's own 4103 result,
                        // which pushReceiver counts off, finds it already counted.
                        pendingPassUpdates.incrementAndGet();
                        DebugLog.logDebug(this,
                                "PUSH-PASS-UPDATE",
                                "increment to " + pendingPassUpdates.get());
                        // Reports under this request id, which is 4103 in a refresh round;
                        // pushReceiver counts results 0, 1 and 3 off pendingPassUpdates.
                        downloadPass(passTypeId, serialNumber, requestId);
                        // For a serial with no database row, analytics logs the card as missing,
                        // while downloadPass finds no URL or token there and reports result 0.
                        ensurePass(passTypeId,
                                   serialNumber,
                                   PassWebService.hashWithUrl(
                                           AppPreferences.getUniqueDeviceId(App.getContext()),
                                           toUrl(webServiceUrl)));
                    }
                } else {
                    // A body that could not be parsed into a serial list is reported as result 2,
                    // like a failed call.
                    final PassbookNotifier.WebServiceIntent serviceIntent
                            = jobQueue.createWebServiceIntent(requestId,
                                                              2,
                                                              passTypeId,
                                                              "");
                    jobQueue.dispatch(serviceIntent);
                }
            }

            @Override
            public void onError(Call<ResponseBody> call, Response<ResponseBody> response) {

                if(DebugSettings.enabled) {
                    final long time = System.currentTimeMillis();
                    final int time_id = (int)(((time / 1000) % 86400) + 3);
                    notifier.showReminderNotification(time_id, "getSerials", "Failure");
                }

                DebugLog.logDebugByName("updatePassesByPassTypeId",
                        "failed",
                        "");
                pendingWebServiceCalls.decrementAndGet();
                DebugLog.logDebug(this,
                        "PUSH-WEB-SERVICE",
                        "decrement to " + pendingWebServiceCalls.get());
                final PassbookNotifier.WebServiceIntent serviceIntent
                        = jobQueue.createWebServiceIntent(requestId,
                        2,
                        passTypeId,
                        "");
                jobQueue.dispatch(serviceIntent);
            }
        });
        // No client means no callback will ever run, so the fetch is counted off and reported as
        // result 2 here.
        if(service == null) {
            DebugLog.logError(this,
                    "Passes update",
                    "Unable to instantiate web service client.");
            pendingWebServiceCalls.decrementAndGet();
            DebugLog.logDebug(this,
                    "PUSH-WEB-SERVICE",
                    "decrement to " + pendingWebServiceCalls.get());
            final PassbookNotifier.WebServiceIntent serviceIntent
                    = jobQueue.createWebServiceIntent(requestId,
                    2,
                    passTypeId,
                    "");
            jobQueue.dispatch(serviceIntent);
        } else {
            // The tag saved by the last successful fetch for this type and URL is sent along with
            // the request.
            final String updatedSinceTag =
                    passStore.getUpdatedSinceTag(passTypeId, webServiceUrl);
            if(DebugSettings.enabled) {
                final long time = System.currentTimeMillis();
                // Notification id derived from the current second of the day
                final int time_id = (int)(((time / 1000) % 86400) + 3);
                notifier.showReminderNotification(time_id, "getSerials", "updatedSinceTag: " + updatedSinceTag);
            }
            service.fetchSerialNumbers(passTypeId, updatedSinceTag);
        }
    }

    /**
     * Reports to analytics when a push names a pass type with no stored pass. It relies on
     * analytics, which onCreate sets.
     */
    private void ensurePassType(String passTypeId) {
        final Cursor cursor = passStore.getPassesByType(passTypeId);
        if(cursor != null) {
            if(cursor.getCount() == 0) {
                analytics.logPnIdNotPresent(passTypeId, true);
            }

            cursor.close();
        }
    }

    /**
     * Only logs to analytics when a serial returned by a web service has no database row, passing
     * the hashed device and URL code given by the caller. A null cursor logs nothing.
     */
    private void ensurePass(String passTypeId,
                            String serialNumber,
                            String deviceLibraryId)
    {
        final Cursor passCursor = passStore.queryPass(passTypeId, serialNumber);
        if(passCursor != null) {
            if(passCursor.getCount() == 0) {
                analytics.logCardNotPresent(
                        passTypeId, serialNumber, deviceLibraryId, true
                );
            }

            passCursor.close();
        }
    }

    /**
     * Returns the database _id of the pass, or 0 when no row exists or the cursor is null. Callers
     * cast it to int as the notification id, so for a missing pass they cancel id 0.
     */
    private long getPassId(final String passTypeId,
                           final String serialNumber)
    {
        long id = 0;

        final Cursor passCursor = passStore.queryPass(passTypeId, serialNumber);
        if(passCursor != null) {
            final int passCount = passCursor.getCount();
            if(passCount > 0) {
                passCursor.moveToFirst();
                id = passCursor.getLong(
                        passCursor.getColumnIndex("_id")
                );
            }
            passCursor.close();
        }

        return id;
    }

    /**
     * Returns null instead of throwing for a malformed URL. Callers use the result only as input
     * to analytics hashing.
     */
    private URL toUrl(final String url) {
        URL newUrl = null;

        try {
            newUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return newUrl;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * The first call after onCreate reports the list already loaded there instead of starting a
     * loader; later calls read the database again. Results come back to onLoadComplete() with the request id
     * stored under "LOADER_TASK_ID".
     */
    public void loadPasses(int requestId)
    {
        DebugLog.logDebug(this, "loadPasses", "");

        // needsInitialLoad is set only in onCreate, so this shortcut fires at most once per
        // service instance.
        if(needsInitialLoad && this.passes != null) {
            needsInitialLoad = false;
            final PassbookNotifier.PassesLoadedIntent loadIntent
                    = jobQueue.createPassesLoadedIntent(requestId, 1);
            jobQueue.dispatch(loadIntent);
        } else {
            final Bundle args = new Bundle();
            args.putInt("LOADER_TASK_ID", requestId);
            args.putSerializable("LOADER_BUNDLE_PASS_STYLE_FILTER", PassType.UNKNOWN);
            // A request that arrives while a loader is still running starts nothing, and its
            // request id gets no passes-loaded intent of its own; only the running loader's id is
            // answered.
            if(this.passLoader == null || !this.passLoader.isLoading()) {
                this.passLoader = new PassLoader(this, args);
                // Listener id 0 is the only one used; onLoadComplete reads the request id back
                // from the loader through getTaskId.
                passLoader.registerListener(0, this);
                passLoader.startLoading();
            }
        }
    }

    /**
     * Lets a caller close a job under its own request id with a plain notify intent and the given
     * result; the service keeps no state for it.
     */
    public void finishJob(int requestId, int result)
    {
        final PassbookNotifier.NotifyIntent notifyIntent =
                jobQueue.createNotifyIntent(requestId, result);
        jobQueue.dispatch(notifyIntent);
    }

    /**
     * Reloads the summaries before attaching the observer, so the list it receives reflects the
     * database at the time of the call.
     */
    public void observeCategories(LifecycleOwner owner,
                              Observer<ArrayList<SelectableCard>> observer)
    {
        reloadSummaries();
        passSummariesLiveData.observe(owner, observer);
    }

    /**
     * Starts a token renewal round over the visible passes. It sets pendingTokenCalls to the row
     * count and runs unregister-then-register for each row under request id 4104. It returns true
     * when at least one row had both a type id and a serial. It returns false for a null or empty
     * token or when no visible passes exist, and then no 4104 intent follows.
     */
    public boolean onPushTokenRenewed(final String token)
    {
        boolean result = false;

        DebugLog.logDebug(this, "onInstanceIdTokenRenewal", token);
        if(token != null && !token.isEmpty()) {

            final Cursor cursor = passStore.getVisiblePasses();
            if(cursor != null) {
                final int count = cursor.getCount();
                if(count > 0) {
                    cursor.moveToFirst();
                    // Set to the row count before the first call, so early completions cannot
                    // reach 0 while later rows are still to start. For example, three rows start
                    // at 3, and the round is announced after the third pass is counted off.
                    pendingTokenCalls.set(cursor.getCount());
                    DebugLog.logDebug(this,
                            "PUSH-TOKEN-PASSES-COUNT",
                            "set to " + pendingTokenCalls.get());
                    while(!cursor.isAfterLast()) {
                        final String passTypeId = cursor.getString(
                                cursor.getColumnIndex("passTypeId")
                        );
                        final String serialNumber = cursor.getString(
                                cursor.getColumnIndex("serialNumber")
                        );
                        if (passTypeId != null && serialNumber != null) {
                            result = true;
                            unregisterPushToken(passTypeId,
                                                serialNumber,
                                                token,
                                                4104);
                        }
                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        }

        return result;
    }

    /**
     * A null result keeps the current list, but a passes-loaded intent with result 1 is still
     * dispatched for the loader's request id.
     */
    @Override
    public void onLoadComplete(Loader<ArrayList<PassRecord>> loader,
                                ArrayList<PassRecord> data)
    {
        DebugLog.logDebug(this, "onLoadComplete", "");
        if(data != null) {
            this.passes = data;
        }

        final PassbookNotifier.PassesLoadedIntent loadIntent =
                jobQueue.createPassesLoadedIntent(((PassLoader) loader).getTaskId(),
                                                  1);
        jobQueue.dispatch(loadIntent);
    }

    /**
     * Starts a refresh round for a pass type after a push. It collects the distinct web service
     * URLs stored for the type, resets both counters, and fetches changed serials from each URL
     * under request id 4103. It returns false and starts nothing for a null type id or a type with
     * no stored URL; ensurePassType still runs for any non-null id.
     */
    public boolean refreshPassesOfType(final String passTypeId)
    {
        boolean result = false;

        if(passTypeId != null) {
            ensurePassType(passTypeId);
            final Cursor cursor = passStore.getWebServiceUrls(passTypeId);
            // A HashSet, so several passes sharing one web service cause one fetch. For example,
            // three passes on two URLs set pendingWebServiceCalls to 2.
            final HashSet<String> webServiceUrls = new HashSet<>();
            if(cursor != null) {
                final int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        final String webServiceUrl = cursor.getString(
                                cursor.getColumnIndex("webServiceURL")
                        );
                        if (webServiceUrl != null) {
                            webServiceUrls.add(webServiceUrl);
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }

            if(webServiceUrls.size() > 0) {
                result = true;
                // Reset before any fetch can report; each successful fetch then raises it once per
                // serial it returns.
                pendingPassUpdates.set(0);
                DebugLog.logDebug(this,
                            "PUSH-PASS-UPDATE",
                            "set to 0");
                pendingWebServiceCalls.set(webServiceUrls.size());
                DebugLog.logDebug(this,
                            "PUSH-WEB-SERVICE",
                            "set to " + pendingWebServiceCalls.get());
                for (String url : webServiceUrls) {
                    DebugLog.logDebug(this, "Using web service ", url);
                    // Network state is checked per URL. An offline URL stays counted in
                    // pendingWebServiceCalls until the delayed retry fetches it or the deferral
                    // counts it off.
                    if(isNetworkAvailable()) {
                        fetchUpdatedSerials(passTypeId, url, 4103);
                    } else {
                        if(DebugSettings.enabled) {
                            long time = System.currentTimeMillis();
                            int time_id = (int)(((time / 1000) % 86400) + 1);
                            notifier.showReminderNotification(time_id, "No network", "waiting 30 sec");
                        }
                        // Try again later, deferring to a worker if still offline
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main looper 30 000 ms later, so the retry's fetch or
                                // deferral starts from the main thread.
                                updateWhenConnected(passTypeId, url);
                            }
                        },30000);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Marks a pass's update as seen. It clears the stored previous version in the database and in
     * the list, then cancels the update notification keyed by the row id. Null arguments do
     * nothing.
     */
    public void updatePassStatus(final String passTypeId, final String serialNumber)
    {
        if (passTypeId != null && serialNumber != null) {

            passStore.clearOldPassObject(passTypeId, serialNumber);
            PassRecord.clearPreviousPass(passes, passTypeId, serialNumber);

            final long id = getPassId(passTypeId, serialNumber);
            notifier.cancelPassUpdateNotification((int) id);
        }
    }

    /**
     * Deletes the folder row, republishes the summaries, and then moves in-memory records that
     * pointed at this folder to folder id 0.
     */
    public void removeCategory(long id)
    {
        passStore.deleteFolder(id);
        reloadSummaries();
        PassRecord.updatePassFolderById(passes, id, 0L);
    }

    /**
     * Summaries are reloaded only when the rename succeeded; the result is returned unchanged.
     */
    public boolean renameCategory(long id, String name)
    {
        boolean updateSuccessful = passStore.renameFolder(id, name);
        if(updateSuccessful) {
            reloadSummaries();
        }
        return updateSuccessful;
    }

    /**
     * Updates the list's registered state and flag bit 1 together. Registering also registers the
     * stored push token at the pass's web service and makes the pass visible. Unregistering
     * unregisters at the web service URL currently in the database and cancels the update
     * notification.
     */
    public void setPassRegistered(final String passTypeId,
                                  final String serialNumber,
                                  final boolean registered)
    {
        PassRecord.updateFlagged(passes, passTypeId, serialNumber, registered);
        if(registered) {
            passStore.setFlag(passTypeId, serialNumber, 1);
            // Reads the URL and auth token from the database, so the row must already hold the
            // values to register against. PassUpdateTask and savePass call this only after
            // insertPass.
            registerPassPushToken(passTypeId,
                    serialNumber,
                    AppPreferences.getInstanceIdToken(this));

            // visibility
            setPassVisible(passTypeId, serialNumber, true);
        } else {
            passStore.clearFlag(passTypeId,
                                serialNumber,
                                1);
            unregisterPass(passTypeId, serialNumber);

            final long id = getPassId(passTypeId, serialNumber);
            notifier.cancelPassUpdateNotification((int) id);
        }
    }

    public void refreshBeaconMonitoring(final String passTypeId,
            final String serialNumber, final boolean pendingState)
    {
        final PassRecord passRecord = PassRecord.findRecord(passes, passTypeId, serialNumber);
        if (passRecord != null && passRecord.getCurrentPass() != null &&
            passRecord.getCurrentPass().getBeacons() != null &&
            passRecord.getCurrentPass().getBeacons().size() > 0 &&
            pendingState)
        {
            AppPreferences.isLocationNotificationsEnabled(this);
        }
    }

    /**
     * Keeps the list's visibility and flag bit 4 in step. Hiding also cancels the pass's update
     * notification, and handleWebServiceEvent shows none while bit 4 is clear.
     */
    public void setPassVisible(final String passTypeId,
                               final String serialNumber,
                               final boolean visible)
    {
        PassRecord.updateVisibility(passes, passTypeId, serialNumber, visible);
        if(visible) {
            passStore.setFlag(passTypeId,
                    serialNumber,
                    4);

        } else {
            passStore.clearFlag(passTypeId,
                                serialNumber,
                                4);

            final long id = getPassId(passTypeId, serialNumber);
            notifier.cancelPassUpdateNotification((int) id);
        }
    }

    /**
     * Stores the folder id on the row and on the record, then reloads the summaries so folder
     * counts follow.
     */
    public void setPassCategory(final String passTypeId,
                              final String serialNumber,
                              final long id)
    {
        passStore.setPassFolder(passTypeId, serialNumber, id);
        PassRecord.updatePassFolder(passes, passTypeId, serialNumber, id);

        reloadSummaries();
    }

    /**
     * Sets the pending state in the list and flag bit 2, and registers or removes the pass's
     * location fences. Fences come from the newPassObject blob in the database, not from the
     * in-memory record. They are registered only when pending and location notifications are both
     * on; every other case unregisters them.
     */
    public void setSuggestOnLockScreen(final String passTypeId,
                             final String serialNumber,
                             final boolean pendingState)
    {
        PassRecord.updatePending(passes, passTypeId, serialNumber, pendingState);
        refreshBeaconMonitoring(passTypeId, serialNumber, pendingState);
        final Cursor passCursor = passStore.queryPass(passTypeId, serialNumber);
        if(passCursor != null) {
            // moveToFirst returns false for an empty cursor, so a pass without a row changes no
            // fences, but the flag call below still runs.
            if (passCursor.moveToFirst()) {
                final byte[] passBytes = passCursor.getBlob(
                        passCursor.getColumnIndex("newPassObject"));
                final Pass passObject = Pass.deserialize(passBytes);
                final long id = passCursor.getLong(
                        passCursor.getColumnIndex("_id"));
                if(passObject != null) {
                    if(pendingState && AppPreferences
                            .isLocationNotificationsEnabled(PassbookService.this))
                    {
                        AwarenessHelpers.registerPassLocations(getApplicationContext(),
                                id,
                                passObject);
                    } else {
                        AwarenessHelpers.unregisterPassFences(getApplicationContext(),
                                                                   passObject);
                    }
                }
            }
            passCursor.close();
        }
        if(pendingState) {
            passStore.setFlag(passTypeId, serialNumber, 2);
        } else {
            passStore.clearFlag(passTypeId, serialNumber, 2);
        }
    }

    /**
     * Tells the pass's web service to stop pushes for this device, using the URL and auth token
     * from the database row. Like registerPassPushToken, it keeps no counter and dispatches
     * nothing, and failures only reach the log or analytics. A caller that deletes the row has to
     * call this first, as deletePass does.
     */
    public void unregisterPass(final String passTypeId,
                               final String serialNumber)
    {
        final Cursor expiredPassCursor =
                passStore.queryPass(passTypeId, serialNumber);

        String baseUrl = null;
        String authToken = null;

        if (expiredPassCursor != null) {
            int count = expiredPassCursor.getCount();
            if (count > 0) {
                expiredPassCursor.moveToFirst();
                baseUrl = expiredPassCursor.getString(
                        expiredPassCursor.getColumnIndex("webServiceURL"));
                authToken = expiredPassCursor.getString(
                        expiredPassCursor.getColumnIndex("authToken"));
            }

            expiredPassCursor.close();
        }

        if(baseUrl != null && !baseUrl.isEmpty() &&
           authToken != null && !authToken.isEmpty())
        {
             // Parsed only for the analytics store code; null skips the analytics calls.
             final URL urlForLog = toUrl(baseUrl);

            final PassWebService service =
                    PassWebService.create(baseUrl,
                                          AppPreferences.getUniqueDeviceId(App.getContext()),
                                          DeviceInfo.getVersionName(getApplicationContext()),
                                          new PassWebService.PassWebServiceCallback() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(urlForLog != null && analytics != null) {
                        final String storeCode = PassWebService.hashWithUrl(
                                AppPreferences.getUniqueDeviceId(App.getContext()),
                                urlForLog
                        );
                        analytics.logPnUnregFail(
                                passTypeId, serialNumber, storeCode, true
                        );
                    }
                }

                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    DebugLog.logDebug(this,
                            "Successful Unregistration:",
                            String.format("%s - %s",
                                    passTypeId, serialNumber));
                }

                @Override
                public void onError(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(urlForLog != null && analytics != null) {
                        final String storeCode = PassWebService.hashWithUrl(
                                AppPreferences.getUniqueDeviceId(App.getContext()),
                                urlForLog
                        );
                        analytics.logPnUnregFail(
                                passTypeId, serialNumber, storeCode, true
                        );
                    }
                }
            });
            if(service == null) {
                DebugLog.logError(this,
                        "Unregistering push notification",
                        "Unable to instantiate web service client.");
            } else {
                // Fire-and-forget: the outcome arrives in the callbacks above, and the caller has
                // already moved on.
                service.unregisterDevice(passTypeId, serialNumber, authToken);
            }
        } else {
            DebugLog.logError(this,
                    "Unregistering push notification",
                    String.format("Failed to retrieve data for: %s - %s",
                            passTypeId, serialNumber));
        }

    }

    /**
     * Downloads the current version of a pass into a randomly named cache file and hands the
     * response to PassUpdateCallback, which reports under requestId. Without a stored URL or token
     * it reports result 0, and result 3 when no web service client could be created. For request
     * 4103, pushReceiver counts results 0, 1 and 3 off pendingPassUpdates, so each download
     * started by a refresh is counted once.
     */
    public void downloadPass(final String passTypeId,
                             final String serialNumber,
                             final int requestId)
    {
        // A random name keeps downloads that run at the same time from sharing a scratch file.
        final String fileName = RandomCodeGenerator.generateCode();
        final File file = new File(getCacheDir(), fileName);

        final Cursor passCursor = passStore.queryPass(passTypeId, serialNumber);
        String baseUrl = null;
        String authToken = null;

        if (passCursor != null) {
            int count = passCursor.getCount();
            if (count > 0) {
                passCursor.moveToFirst();
                baseUrl = passCursor.getString(
                        passCursor.getColumnIndex("webServiceURL"));
                authToken = passCursor.getString(
                        passCursor.getColumnIndex("authToken"));
            }

            passCursor.close();
        }

        if(baseUrl != null && !baseUrl.isEmpty() &&
           authToken != null && !authToken.isEmpty())
        {

            PassWebService service =
                    PassWebService.create(baseUrl,
                                          AppPreferences.getUniqueDeviceId(App.getContext()),
                                          DeviceInfo.getVersionName(getApplicationContext()),
                                          new PassUpdateCallback(PassbookService.this,
                                                                 file,
                                                                 passTypeId,
                                                                 serialNumber,
                                                                 requestId));
            // No client means PassUpdateCallback will never run, so result 3 is reported here
            // instead.
            if(service == null) {
                final PassbookNotifier.WebServiceIntent serviceIntent
                        = jobQueue.createWebServiceIntent(requestId,
                                                          3,
                                                          passTypeId,
                                                          serialNumber);
                jobQueue.dispatch(serviceIntent);
            } else {
                service.downloadPass(passTypeId, serialNumber, authToken, file);
            }
        } else {
            // Result 0 matches what PassUpdateCallback reports for a failed download, so a refresh
            // round counts both the same way.
            final PassbookNotifier.WebServiceIntent serviceIntent
                    = jobQueue.createWebServiceIntent(requestId,
                                                      0,
                                                      passTypeId,
                                                      serialNumber);
            jobQueue.dispatch(serviceIntent);
        }
    }

    /**
     * Imports a pass bundle. It copies the bundle to the pass file named from the type id and
     * serial number, inserts the database row, and adds or replaces the in-memory record. It then
     * registers push, makes the pass visible, sets it pending and registers location fences. It
     * reports a database intent with result 3 on copy or insert failure, otherwise 2 when
     * flaggedPass is set and 1 when it is not.
     */
    public void savePass(final Pass pass,
                         final File bundlePassFile,
                         final long id,
                         final int requestId,
                         final boolean flaggedPass)
    {
        final String passTypeId = pass.getPassTypeIdentifier();
        final String serialNumber = pass.getSerialNumber();

        final String fileName = PassUtils.buildPassFileName(passTypeId, serialNumber);
        final File passFile = new File(getApplicationContext().getFilesDir(), fileName);

        try {
            // The copy comes first, so a failed copy leaves no row behind; the partly written
            // target is deleted.
            FileUtils.copyFile(bundlePassFile, passFile);
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.delete(passFile);
            final PassbookNotifier.DatabaseIntent databaseIntent
                    = jobQueue.createDatabaseIntent(requestId,
                                                    3,
                                                            passTypeId,
                                                            serialNumber);
            jobQueue.dispatch(databaseIntent);
            return;
        }

        // Flags 7 = 1 + 2 + 4, the registered, pending and visible bits that setPassRegistered,
        // setSuggestOnLockScreen and setPassVisible toggle. A return of -1 means the insert failed, and the
        // copied file is removed again.
        final long newId = passStore.insertPass(pass.getPassStyle(),
                pass.getPassTypeIdentifier(),
                pass.getGroupingIdentifier(),
                pass.getSerialNumber(),
                pass.getWebServiceURL(),
                pass.getAuthenticationToken(),
                pass.getNFCMessage(),
                7,
                id,
                Pass.serialize(pass));

        // Rolls back the copied file, so no pass file exists without its row.
        if(newId == -1) {
            FileUtils.delete(passFile);
            final PassbookNotifier.DatabaseIntent databaseIntent
                    = jobQueue.createDatabaseIntent(requestId,
                                                    3,
                                                    passTypeId,
                                                    serialNumber);
            jobQueue.dispatch(databaseIntent);
        } else {
            final long now = System.currentTimeMillis();
            // A null NFC message is kept in the record as an empty string.
            PassRecord newRecord = new PassRecord(newId,
                    now, now,
                    pass.getPassStyle(),
                    pass.getPassTypeIdentifier(),
                    pass.getSerialNumber(),
                    pass.getGroupingIdentifier(),
                    true, true, true, 0L,
                            pass.getNFCMessage() != null ? pass.getNFCMessage() : "",
                            pass, null);
            PassRecord.upsertRecord(passes, newRecord);
            // Sorted after the upsert so the list keeps the order given by PassRecord's compareTo
            // with the new record included.
            Collections.sort(passes);

            // setPassRegistered needs the inserted row, because it reads the URL and auth token
            // from it to register push.
            setPassRegistered(passTypeId, serialNumber, true);
            setPassVisible(passTypeId, serialNumber, true);
            setSuggestOnLockScreen(passTypeId, serialNumber, true);

            AppPreferences.isLocationNotificationsEnabled(PassbookService.this);
            if(AppPreferences.isLocationNotificationsEnabled(PassbookService.this)) {
                AwarenessHelpers.registerPassLocations(getApplicationContext(), newId, pass);
            }

            final PassbookNotifier.DatabaseIntent databaseIntent
                    = jobQueue.createDatabaseIntent(requestId,
                            flaggedPass ? 2 : 1,
                    passTypeId,
                    serialNumber);
            jobQueue.dispatch(databaseIntent);

            // Summaries are reloaded because the new pass can change a folder's count.
            reloadSummaries();
        }
    }

    /**
     * Sets up the database, job queue, notification helper and analytics before registering the
     * receiver, whose handler uses them. It then fills the pass list and sets needsInitialLoad so
     * the first loadPasses answers from that list.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        DebugLog.logDebug(this, "onCreate", "");

        this.passStore = PassDatabase.getInstance(this);
        this.jobQueue = PassbookNotifier.getInstance(this);
        this.notifier = NotificationHelper.getInstance(this);
        this.analytics = new NfcConfigSourceFactory().getWalletAnalytics();

        pushReceiver = new PassbookEventReceiver() {
            @Override
            public void handleEvent(Context c, Intent intent, int requestCode) {
                // Events for 4097 only feed the update notification.
                if (requestCode == 4097) {
                    handleWebServiceEvent(c, intent);
                }

                // fetchUpdatedSerials and the downloads it starts all use 4103.
                // handleWebServiceEvent runs for every such event. Only download outcomes 0, 1 and
                // 3 (no client) reduce pendingPassUpdates; a serial-fetch failure (2) does not.
                if (requestCode == 4103) {
                    DebugLog.logDebug(this, "PUSH", "received");
                    final int event = intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event",
                                                         0);
                    handleWebServiceEvent(c, intent);
                    if (event == 1 || event == 0 || event == 3)
                    {
                        pendingPassUpdates.decrementAndGet();
                        DebugLog.logDebug(this,
                                "PUSH-PASS-UPDATE",
                                "decrement to " + pendingPassUpdates.get());
                    }
                    DebugLog.logDebug(this,
                            "PUSH-WEB-SERVICE",
                            "is " + pendingWebServiceCalls.get());
                    // A round is announced once both counters are 0. For example, with one URL
                    // returning two serials, the fetch takes pendingWebServiceCalls to 0 and the
                    // two downloads raise pendingPassUpdates to 2. The first download result then
                    // leaves 1, and the second reaches 0 and sends the push intent.
                    if (pendingPassUpdates.get() == 0 &&
                        pendingWebServiceCalls.get() == 0)
                    {
                        DebugLog.logDebug(this, "PUSH", "STOP SELF");
                        // Setting -1 keeps later 4103 events from passing the zero test again
                        // until refreshPassesOfType resets the counter; further decrements only
                        // move it lower.
                        pendingWebServiceCalls.set(-1);
                        PassbookNotifier.PushIntent pushIntent =
                                jobQueue.createPushIntent(4101,
                                                          1);
                        jobQueue.dispatch(pushIntent);
                    }
                }

                if(requestCode == 4104) {
                    DebugLog.logDebug(this,
                            "PUSH-TOKEN-PASSES-COUNT",
                            "is " + pendingTokenCalls.get());
                    // Each pass dispatches one 4104 result after counting itself off, so the last
                    // one sees 0. The counter then goes to -1 so the push intent is sent once.
                    if (pendingTokenCalls.get() == 0) {
                        pendingTokenCalls.set(-1);
                        PassbookNotifier.PushIntent pushIntent =
                                jobQueue.createPushIntent(4102,
                                                          3);
                        jobQueue.dispatch(pushIntent);
                    }
                }
            }
        };
        pushReceiver.registerReceiver(this);

        passes = new ArrayList<>();
        // The new list is passed to PassLoader.loadPasses before needsInitialLoad is set, so
        // getPasses never sees a null list after onCreate.
        PassLoader.loadPasses(this, passes);
        needsInitialLoad = true;
    }

    /**
     * Only the receiver is released. The database, job queue and notification helper come from
     * getInstance calls and are not closed here.
     */
    @Override
    public void onDestroy() {
        DebugLog.logDebug(this, "onDestroy", "");
        super.onDestroy();
        this.pushReceiver.unregisterReceiver(this);
    }

    /**
     * Returns the id from insertFolder. Summaries reload only for an id above 0; any other value
     * skips the reload and is returned as it is.
     */
    public long addCategory(final String name) {
        final long id = passStore.insertFolder(name);

        if(id > 0) {
            reloadSummaries();
        }

        return id;
    }

    /**
     * Removes a pass everywhere: the stored file, the push registration, location fences, the
     * database row and the in-memory record. It then reports result 4 and reloads the summaries.
     * unregisterPass runs before passStore.deletePass because it reads the URL and auth token from
     * that row. Null arguments do nothing.
     */
    public void deletePass(final String passTypeId,
                           final String serialNumber,
                           final int requestId)
    {
        if(passTypeId != null && serialNumber != null) {
            final String fileName = PassUtils.buildPassFileName(passTypeId, serialNumber);
            if (fileName.length() > 0) {
                final File file = new File(getApplicationContext().getFilesDir(), fileName);
                FileUtils.delete(file);
            }

            getPassId(passTypeId, serialNumber);

            unregisterPass(passTypeId, serialNumber);
            refreshBeaconMonitoring(passTypeId, serialNumber, false);

            PassRecord passRecord =
                    PassRecord.findRecord(passes, passTypeId, serialNumber);
            if(passRecord != null) {
                // Fences are removed using the in-memory record's pass, before the record itself
                // is dropped from the list below.
                AwarenessHelpers.unregisterPassFences(getApplicationContext(),
                        passRecord.getCurrentPass());
            }

            passStore.deletePass(passTypeId, serialNumber);
            PassRecord.removeRecords(passes, passTypeId, serialNumber);

            final PassbookNotifier.DatabaseIntent notifyIntent
                    = jobQueue.createDatabaseIntent(requestId,
                    4,
                    passTypeId,
                    serialNumber);
            jobQueue.dispatch(notifyIntent);

            reloadSummaries();
        }
    }

    /**
     * Downloads a pass file from the given URL into the given file and reports a download intent.
     * The result is 1 or 0 from the downloader's result, or 2 when PassDownloader.create returns
     * null.
     */
    public void downloadPassFile(final String fileUrl, final File file, final int requestId)
    {
        PassDownloader downloader =
                PassDownloader.create(fileUrl, new PassDownloader.DownloadCallback() {
            @Override
            public void onDownloadComplete(boolean result) {
             PassbookNotifier.DownloadIntent downloadIntent = result ?
                     jobQueue.createDownloadIntent(requestId, 1) :
                     jobQueue.createDownloadIntent(requestId, 0);
             jobQueue.dispatch(downloadIntent);
            }
        });
        if(downloader == null) {
            PassbookNotifier.DownloadIntent downloadIntent
                    = jobQueue.createDownloadIntent(requestId,
                    2);
            jobQueue.dispatch(downloadIntent);
        } else {
            downloader.downloadFile(file);
        }
    }

    /**
     * Uses the same name rule as savePass and PassUpdateTask when they write, so the File points
     * at the stored pass whether or not it exists yet.
     */
    public File getPassFile(final String passTypeId, final String serialNumber)
    {
        final String fileName = PassUtils.buildPassFileName(passTypeId, serialNumber);
        return new File(getFilesDir(), fileName);
    }

    /**
     * The loader only starts when the list is null. Its result arrives later through
     * onLoadComplete, so this call can still return null.
     */
    public ArrayList<PassRecord> getPasses()
    {
        if(passes == null) {
            loadPasses(4097);
        }
        return passes;
    }

    /**
     * True when the database has a row for this type id and serial number; the in-memory list is
     * not consulted.
     */
    public boolean hasPass(final String passTypeId, final String serialNumber) {
        boolean hasPass = false;
        final Cursor cursor = passStore.queryPass(passTypeId, serialNumber);
        if(cursor != null) {
            final int count = cursor.getCount();
            if(count > 0) {
                hasPass = true;
            }
            cursor.close();
        }
        return hasPass;
    }

    /**
     * Package-level accessors for PassUpdateCallback and PassUpdateTask, which run outside the
     * service object and reach its job queue, pass list and database through these.
     */
    static PassbookNotifier getJobQueue(PassbookService service) {
        return service.jobQueue;
    }

    static ArrayList<PassRecord> getPassList(PassbookService service) {
        return service.passes;
    }

    static PassDatabase getPassStore(PassbookService service) {
        return service.passStore;
    }

}
