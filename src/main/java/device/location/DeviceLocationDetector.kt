/*
 * Decides whether the device appears to be in a fixed set of countries by resolving an uppercase
 * two-letter country code from several sources in priority order. isInEEA calls detectCountry,
 * which tries the SIM country first, but only when the SIM is ready. It then tries the network
 * country, then the configured locale, and returns the first non-blank result or the supplied
 * default. Each detector catches its own exceptions and returns null, so a failing source simply
 * falls through to the next one.
 */
package device.location

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import eu.norvitix.wallet.utils.DebugLog
import java.util.Locale

object DeviceLocationDetector {
    /**
     * On API 24 and later this reads the first locale in the configuration's list. Earlier
     * versions use the single deprecated locale field.
     */
    private fun detectLocaleCountry(context: Context): String? {
        return try {
            val country = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.resources.configuration.locales[0].country
            } else {
                @Suppress("DEPRECATION")
                context.resources.configuration.locale.country
            }
            DebugLog.logDebugByName("DeviceLocationDetector", "detectLocaleCountry", country)
            country.uppercase(Locale.getDefault())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * TelephonyManager returns an empty string when no network country is known. The isNullOrBlank
     * checks in detectCountry treat that the same as null.
     */
    private fun detectNetworkCountry(context: Context): String? {
        return try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val countryCode = telephonyManager.networkCountryIso
            DebugLog.logDebugByName(
                "DeviceLocationDetector", "detectNetworkCountry", "'"
                        + telephonyManager.networkCountryIso + "'"
            )
            countryCode.uppercase(Locale.ROOT)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun detectSimCountry(context: Context): String? {
        return try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            DebugLog.logDebugByName(
                "DeviceLocationDetector", "detectSIMCountry", "'"
                        + telephonyManager.simCountryIso + "'"
            )
            telephonyManager.simCountryIso.uppercase(Locale.ROOT)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * For example, with a ready SIM whose simCountryIso is empty and a network ISO of "fr", the
     * SIM step is skipped as blank and the result is "FR".
     */
    private fun detectCountry(context: Context, defaultCountry: String): String {
        if (isSimPresent(context)) {
            val country = detectSimCountry(context)
            if (!country.isNullOrBlank()) {
                return country
            }
        }

        // try to fetch country via the mobile network
        var country = detectNetworkCountry(context)
        if (!country.isNullOrBlank()) {
            return country
        }

        // fall back to the device locale
        country = detectLocaleCountry(context)
        if (!country.isNullOrBlank()) {
            return country
        }
        return defaultCountry
    }

    @JvmStatic
    fun isInEEA(context: Context): Boolean {
        val eeaCountries = listOf(
            "AT",
            "AX",
            "BE",
            "BL",
            "BG",
            "CY",
            "CZ",
            "DE",
            "DK",
            "EE",
            "ES",
            "FI",
            "FR",
            "GB",
            "GF",
            "GG",
            "GI",
            "GP",
            "GR",
            "HR",
            "HU",
            "IE",
            "IM",
            "IS",
            "IT",
            "JE",
            "LV",
            "LI",
            "LT",
            "LU",
            "MC",
            "MF",
            "MQ",
            "MT",
            "NL",
            "NO",
            "PL",
            "PM",
            "PT",
            "RE",
            "RO",
            "SE",
            "SI",
            "SK",
            "SM",
            "YT"
        )
        // "UNKNOWN" is not in the list, so when every source fails the method returns false.
        val country = detectCountry(context, "UNKNOWN")
        DebugLog.logDebugByName("DeviceLocationDetector", "isInEEA", "country: $country")
        // The match is exact and case-sensitive, which is why each detector uppercases its
        // lowercase ISO value first.
        val isInEEA = eeaCountries.contains(country)
        DebugLog.logDebugByName("DeviceLocationDetector", "isInEEA", "is in EEA: $isInEEA")
        return isInEEA
    }

    /**
     * Only SIM_STATE_READY counts as present, so an absent, locked or not-yet-loaded SIM skips the
     * SIM lookup.
     */
    private fun isSimPresent(context: Context): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val isPresent = tm.simState == TelephonyManager.SIM_STATE_READY
        DebugLog.logDebugByName(
            "DeviceLocationDetector",
            "isSIMPresent",
            "${isPresent} (simState=${tm.simState})"
        )
        return isPresent
    }
}
