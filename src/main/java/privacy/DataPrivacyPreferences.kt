/*
 * Stores three privacy flags (analytics, crash reporting, whether to show the consent prompt) in a
 * private SharedPreferences file. Each flag reads as true when it was never written, and each
 * write is saved asynchronously with apply().
 */
package privacy

import android.app.Application
import android.content.Context

class DataPrivacyPreferences (private val application: Application){

    companion object

    private fun getPreferences() =
        application.getSharedPreferences("dataPrivacyPreferences", Context.MODE_PRIVATE)

    /**
     * If the preferences lookup yields null, the getters report false and the setters do nothing.
     */
    var isAnalyticsEnabled: Boolean
        get() = getPreferences()?.getBoolean("prefAnalytics", true) ?: false
        set(value) = getPreferences()?.edit()?.putBoolean("prefAnalytics", value)?.apply() ?: run { }

    var isCrashlyticsEnabled: Boolean
        get() = getPreferences()?.getBoolean("prefCrashlytics", true) ?: false
        set(value) = getPreferences()?.edit()?.putBoolean("prefCrashlytics", value)?.apply() ?: run { }

    var shouldShowPrivacyConsent: Boolean
        get() = getPreferences()?.getBoolean("prefShouldShowPrivacyConsent", true) ?: false
        set(value) = getPreferences()?.edit()?.putBoolean("prefShouldShowPrivacyConsent", value)?.apply() ?: run { }

}
