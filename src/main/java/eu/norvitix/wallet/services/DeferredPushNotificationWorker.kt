/*
 * Defers push-notification processing for a pass type until the device has a network connection.
 * The static defer call enqueues a one-time WorkManager job that carries the pass type identifier.
 * When the job runs, doWork puts that identifier into an intent for PushNotificationService and
 * starts the service. Diagnostics go to Crashlytics only when the user preference allows it.
 */
package eu.norvitix.wallet.services

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import eu.norvitix.wallet.App
import eu.norvitix.wallet.AppPreferences
import eu.norvitix.wallet.utils.DebugLog
import app.resources.NfcConfigSourceFactory

private const val TAG = "DeferredPushNotificationWorker"

class DeferredPushNotificationWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    companion object {
        const val PARAM_PASS_TYPE_ID = "eu.norvitix.wallet.deferredPushNotificationWorker.param_pass_type_id"

        /**
         * Each call enqueues a separate unnamed request, so repeated calls for the same pass type
         * start the service once per call.
         */
        @JvmStatic
        fun defer(passTypeIdentifier: String) {
            DebugLog.logDebugByName(TAG, "deferPushNotificationProcessing", "passTypeId='${passTypeIdentifier}'")

            val constraintsBuilder = Constraints.Builder()
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED)
            val constraints = constraintsBuilder.build()

            val workRequestBuilder = OneTimeWorkRequest.Builder(DeferredPushNotificationWorker::class.java)
            workRequestBuilder.setConstraints(constraints)

            val dataBuilder = Data.Builder()
            dataBuilder.put(PARAM_PASS_TYPE_ID, passTypeIdentifier)


            val data = dataBuilder.build()
            workRequestBuilder.setInputData(data)

            val workRequest = workRequestBuilder.build()
            WorkManager.getInstance(App.getContext()).enqueue(workRequest)
        }
    }

    private fun log(priority: Int, tag: String, message: String) {
        if (AppPreferences.isCrashlyticsEnabled(App.getContext())) {
            // WARN, VERBOSE and other priorities fall back to "D", so a warning with tag T is
            // logged as "D/T: text".
            val priorityChar = when (priority) {
                Log.DEBUG -> "D"
                Log.INFO -> "I"
                Log.ERROR -> "E"
                else -> "D"
            }
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("$priorityChar/$tag: $message")
        }
    }

    private fun logException(e: Exception) {
        if (AppPreferences.isCrashlyticsEnabled(App.getContext())) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun logDeferredOutcome(passTypeIdentifier: String, success: Boolean) {
        val analytics = NfcConfigSourceFactory().getWalletAnalytics()
        if (success) {
            analytics.logPnDeferredProcOk(passTypeIdentifier, true)
        } else {
            analytics.logPnDeferredProcFail(passTypeIdentifier, true)
        }
    }

    override fun doWork(): Result {
        // Without the identifier the job fails at once, and WorkManager does not retry a failed
        // result.
        val passTypeIdentifier = inputData.getString(PARAM_PASS_TYPE_ID) ?: return Result.failure()
        DebugLog.logDebugByName(TAG, "doWork", "passTypeId='${passTypeIdentifier}'")
        log(Log.DEBUG, TAG, "doWork w/ passTypeId='${passTypeIdentifier}'")
        val context = App.getContext()
        val notificationServiceIntent = Intent(context, PushNotificationService::class.java)
        notificationServiceIntent.putExtra("eu.norvitix.wallet.passbookservice.start_command", 2)
        notificationServiceIntent.putExtra("eu.norvitix.wallet.passbookservice.extra_pass_type_id", passTypeIdentifier)
        // From Android O on, background apps cannot use startService, so the foreground variant is
        // used here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The success outcome is logged before the start attempt. If starting throws, a
                // failure outcome is logged after it, and a new IllegalStateException with the
                // original message goes to Crashlytics.
                logDeferredOutcome(passTypeIdentifier, true)
                App.getContext().startForegroundService(notificationServiceIntent)
            } catch (e: Exception) {
                logDeferredOutcome(passTypeIdentifier, false)
                logException(IllegalStateException("$TAG - processing $passTypeIdentifier failed due to '${e.message}'"))
            }
        } else {
            App.getContext().startService(notificationServiceIntent)
        }
        // Success is returned even when starting the service failed, so WorkManager does not run
        // the job again.
        return Result.success()
    }
}
