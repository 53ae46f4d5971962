package app.passdb

import android.app.Activity

import eu.norvitix.wallet.R

class RemoteConfigHelper {

    private val remoteConfig: com.google.firebase.remoteconfig.a_2 = a7.a_2.a(v6.a_2.a)

    init {
        remoteConfig.v(
            a7.a_2.b {
                d(3600L)
            }
        )

        remoteConfig.w(R.xml.remote_config_defaults)
    }

    fun fetchConfig(activity: Activity, onCompleteListener: c5.c_2<Boolean>) {
        remoteConfig.i().b(activity, onCompleteListener)
    }

    fun isRateDialogEnabled(): Boolean {
        return remoteConfig.j(RemoteConfigKey.IsRateDialogEnabled.parameterName)
    }

    fun getRateDialogFirstViewInDays(): Long {
        return remoteConfig.m(RemoteConfigKey.RateDialogFirstViewInDays.parameterName)
    }

    fun getRateDialogNextViewInDays(): Long {
        return remoteConfig.m(RemoteConfigKey.RateDialogNextViewInDays.parameterName)
    }

    /**
     * Returned as a raw string; parsing is left to callers.
     */
    fun getNfcConfig(): String {
        return remoteConfig.n(RemoteConfigKey.NfcConfiguration.parameterName)
    }

    fun getLoyaltyDigitizationConfig(): String {
        return remoteConfig.n(RemoteConfigKey.LoyaltyDigitization.parameterName)
    }

    /**
     * Each parameterName is the remote key read by the getters above; renaming one changes which
     * value is read.
     */
    private enum class RemoteConfigKey(val parameterName: String) {
        IsRateDialogEnabled(parameterName = "is_rate_dialog_enabled"),
        RateDialogFirstViewInDays(parameterName = "rate_dialog_first_view_in_days"),
        RateDialogNextViewInDays(parameterName = "rate_dialog_next_view_in_days"),
        LoyaltyDigitizationVersion(parameterName = "loyalty_digitization_version"),
        LoyaltyDigitization(parameterName = "loyalty_digitization"),
        NfcConfiguration(parameterName = "nfc_config");

    }
}
