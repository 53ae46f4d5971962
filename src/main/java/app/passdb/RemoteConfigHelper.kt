/*
 * Wraps Firebase Remote Config for the rate dialog, NFC and loyalty digitization settings.
 * Construction sets a one-hour minimum fetch interval and loads defaults from an XML resource, so
 * the getters return those defaults until fetchConfig has fetched and activated newer values. Each
 * getter reads one key named in the private RemoteConfigKey enum.
 */
package app.passdb

import android.app.Activity

import app.remoteconfig.buildConfig
import app.remoteconfig.remoteConfig
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import eu.norvitix.wallet.R

class RemoteConfigHelper {

    private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig

    init {
        remoteConfig.setConfigSettingsAsync(
            buildConfig {
                // With 3600 seconds, a fetch made within an hour of the last successful one can be
                // served from cache instead of the server.
                setMinimumFetchIntervalInSeconds(3600L)
            }
        )

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    /**
     * The listener is scoped to the activity, so it is dropped when the activity stops. Its
     * Boolean result is true only when newly fetched values were activated.
     */
    fun fetchConfig(activity: Activity, onCompleteListener: OnCompleteListener<Boolean>) {
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, onCompleteListener)
    }

    fun isRateDialogEnabled(): Boolean {
        return remoteConfig.getBoolean(RemoteConfigKey.IsRateDialogEnabled.parameterName)
    }

    fun getRateDialogFirstViewInDays(): Long {
        return remoteConfig.getLong(RemoteConfigKey.RateDialogFirstViewInDays.parameterName)
    }

    fun getRateDialogNextViewInDays(): Long {
        return remoteConfig.getLong(RemoteConfigKey.RateDialogNextViewInDays.parameterName)
    }

    fun getNfcConfig(): String {
        return remoteConfig.getString(RemoteConfigKey.NfcConfiguration.parameterName)
    }

    fun getLoyaltyDigitizationConfig(): String {
        return remoteConfig.getString(RemoteConfigKey.LoyaltyDigitization.parameterName)
    }

    private enum class RemoteConfigKey(val parameterName: String) {
        IsRateDialogEnabled(parameterName = "is_rate_dialog_enabled"),
        RateDialogFirstViewInDays(parameterName = "rate_dialog_first_view_in_days"),
        RateDialogNextViewInDays(parameterName = "rate_dialog_next_view_in_days"),
        LoyaltyDigitizationVersion(parameterName = "loyalty_digitization_version"),
        LoyaltyDigitization(parameterName = "loyalty_digitization"),
        NfcConfiguration(parameterName = "nfc_config");

    }
}
