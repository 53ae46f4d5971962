package eu.norvitix.wallet.utils

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import eu.norvitix.wallet.R
import app.resources.IntentHelper

/**
 * State lives in two preferences. lastShownAt is 0 before markFirstLaunch, 1 once the user rated
 * or dismissed, and otherwise a time in ms. reminderCount counts dialogs requested.
 */
class RateReminder(private val appContext: Context) {
    /**
     * Shows a dialog which offers user to rate the app or dismiss.
     * It does it repeatedly, waiting the given number of days between dialogs.
     *
     * @param dayDelayFromFirstLaunch number of days to wait before first "rate dialog show"
     * @param dayDelayAfterDismiss    number of days to wait between repeated dialogs
     */
    fun remindIfDue(
        context: Context,
        dayDelayFromFirstLaunch: Long,
        dayDelayAfterDismiss: Long,
    ) {
        val timeOfLastDialog = lastShownAt
        val now = System.currentTimeMillis()

        // Both 0 and 1 fail this test, so nothing is shown before first launch is marked or after
        // Rate or Cancel.
        if (timeOfLastDialog > 1) {
            // dialog was already shown at least once before
            if (reminderCount > 0) {
                // it was dismissed, offer dialog again
                if (timeOfLastDialog + dayDelayAfterDismiss * DAY_IN_MILLIS < now) {
                    // Example with delays 7 and 3: the first dialog comes 7 days after first
                    // launch, and after Later it returns 3 days after that click.
                    remindUser(context)
                }
            } else {
                // this is first "late" dialog offer, after dayDelayFromFirstLaunch
                if (timeOfLastDialog + dayDelayFromFirstLaunch * DAY_IN_MILLIS < now) {
                    remindUser(context)
                }
            }
        }
    }

    /**
     * You should call this during app start up. It will keep the date and time when the first start occurred.
     */
    fun markFirstLaunch() {
        // Only the first call sets the start time; later launches leave it unchanged.
        if (lastShownAt == 0L) {
            // app is just freshly launched for the first time
            lastShownAt = System.currentTimeMillis()
            reminderCount = 0
        }
    }

    /**
     * Show rate dialog
     * @param positiveClickListener listener for positive button
     * @param neutralClickListener listener for neutral button
     * @param negativeClickListener listener for negative button
     */
    fun showRateDialog(
        context: Context,
        positiveClickListener: DialogInterface.OnClickListener?,
        neutralClickListener: DialogInterface.OnClickListener?,
        negativeClickListener: DialogInterface.OnClickListener?,
    ) {
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.rate_reminder_title)
            .setMessage(R.string.rate_reminder_msg)

            .setPositiveButton(R.string.rate_reminder_positive_btn, positiveClickListener)
            .setNeutralButton(R.string.rate_reminder_neutral_btn, neutralClickListener)
            .setNegativeButton(R.string.rate_reminder_negative_btn, negativeClickListener)
            .setCancelable(false)
        val alert = builder.create()
        try {
            alert.show()
        } catch (ignored: WindowManager.BadTokenException) {
            // throws exception when trying to show dialog after activity was destroyed
            return
        }

        val positiveButton: Button = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.clearFocus()
    }


    fun remindUser(context: Context) {
        // Counted before showing, so even a dialog that fails with BadTokenException moves later
        // checks onto dayDelayAfterDismiss, timed from the unchanged timestamp.
        reminderCount += 1

        showRateDialog(
            context,
            { _, _ ->
                // Rate button
                // reset to 1 so it never shows again
                lastShownAt = 1
                IntentHelper.openPlayStore(context)
            },
            { _, _ ->
                // Later button
                lastShownAt = System.currentTimeMillis()
            },
            { _, _ ->
                // Cancel / dismiss button
                // reset to 1 so it never shows again
                lastShownAt = 1
            }
        )
    }

    private var lastShownAt: Long
        /**
         * @return Time when the last dialog was shown.
         */
        get() = prefs.getLong(PREF_KEY_LAST_SHOW_AT, 0)
        /**
         * apply() updates the in-memory value at once and writes to disk in the background, so a
         * read right after sees the new value.
         */
        private set(time) {
            val editor = prefs.edit()
            editor.putLong(PREF_KEY_LAST_SHOW_AT, time)
            editor.apply()
        }

    private var reminderCount: Int
        /**
         * @return Number of reminders already shown.
         */
        get() = prefs.getInt(PREF_KEY_REMINDERS_COUNT, 0)
        private set(count) {
            val editor = prefs.edit()
            editor.putInt(PREF_KEY_REMINDERS_COUNT, count)
            editor.apply()
        }

    private val prefs: SharedPreferences
        get() = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREF_NAME = "rateDialogPreferences"
        private const val PREF_KEY_REMINDERS_COUNT = "remindersCount"
        private const val PREF_KEY_LAST_SHOW_AT = "lastShowAt"
        // 86,400,000 ms.
        private const val DAY_IN_MILLIS = (24 * 60 * 60 * 1000).toLong()
    }
}
