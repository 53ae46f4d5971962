package app.navigation

import eu.norvitix.wallet.R

/**
 * Destinations of the consent navigation graph (res/xml/data_privacy_consent_nav.xml).
 */
object NavigationIds {
    /** The preferences page that follows the main consent page. */
    val nextDestination: Int get() = R.id.dataPrivacyConsentPreferencesFragment
}
