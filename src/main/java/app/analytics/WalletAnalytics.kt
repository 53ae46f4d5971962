package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import privacy.DataPrivacyPreferences

/**
 * Entry point for firebase analytics collection and reporting.
 */
class WalletAnalytics(
    context: Context,
    private val dataPrivacyPreferences: DataPrivacyPreferences
) {

    //Reference to FirebaseAnalytics instance
    val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    //Global flag for enabling analytics collection: the user's consent in the privacy settings,
    //so no event is sent without it.
    private val enabled get() = dataPrivacyPreferences.isAnalyticsEnabled

    //Helper for running block if enabled locally. Temporarily enables collection
    //when requested, runs the block and then restores the privacy preference.
    private fun runIfEnabled(consent: Boolean, block: () -> Unit) = run {
        // With consent true, collection is forced on for the block and then reset from the privacy
        // preference. With consent false, the collection state is left untouched.
        if(enabled) {
            setCollectionEnabled(consent)
            block.invoke()
            // This runs only after block returns normally.
            applyPrivacyConsent(consent)
        }
    }

    //Restores collection state from the privacy preferences
    private fun applyPrivacyConsent(consent: Boolean) = run {
        // With consent false this does nothing, so whatever collection state is already set is
        // kept.
        if(consent) analytics.setAnalyticsCollectionEnabled(dataPrivacyPreferences.isAnalyticsEnabled)
    }

    //Sets local enable state of collection.
    private fun setCollectionEnabled(consent: Boolean) =
        if(consent) analytics.setAnalyticsCollectionEnabled(true) else Unit

    //Logs unsupported barcode and hence card not digitizable.
    fun logUnsupportedBarcode(
        merchantId: Long,
        merchantName: String,
        barcodeFormat: String,
        restoreConsent: Boolean = false
    ) = runIfEnabled(restoreConsent) {
        val bundle = Bundle().apply {
            putString("barcode_format", barcodeFormat)
            // For example, merchantId 42, name "Shop" and format "QR_CODE" give "42 - Shop -
            // QR_CODE".
            putString("merchant", "$merchantId - $merchantName - $barcodeFormat")
        }
        analytics.logEvent("digitize_scanned_unsupported_barcode", bundle)
    }

    //Logs web service url with the scheme removed.
    fun logWebServiceUrl(webServiceUrl: String, restoreConsent: Boolean) = runIfEnabled(restoreConsent) {
        //Remove scheme
        val url = webServiceUrl.removePrefix("https://").removePrefix("http://")
        val bundle = Bundle().apply {
            putString("url", url)
        }
        analytics.logEvent("web_service_url", bundle)
    }

    //Logs adding card with default consent value
    fun logDefault() = logAddCard()

    //Logs adding card to wallet
    fun logAddCard(restoreConsent: Boolean = false) = runIfEnabled(restoreConsent) {
        setCollectionEnabled(restoreConsent)
        // A null bundle logs the event with no parameters.
        analytics.logEvent("action_add_card", null)
        applyPrivacyConsent(restoreConsent)
    }

    //Logs scanned barcode vs typed-in code by the user.
    fun logBarcodeScanned(
        barcodeScanned: Boolean,
        restoreConsent: Boolean = false
    ) = runIfEnabled(restoreConsent) {
        val bundle = Bundle().apply {
            // The Boolean is reported as the label "scanned" or "manual", not as true/false.
            putString("barcode_input_method", if(barcodeScanned) "scanned" else "manual")
        }
        analytics.logEvent("digitize_barcode_scanned", bundle)
    }

    //Logs item click with default value for restoreConsent
    fun logItemClickWithDefault(itemName: String) = logItemClick(itemName)

    //Logs user click
    fun logItemClick(
        itemName: String,
        restoreConsent: Boolean = false
    ) = runIfEnabled(restoreConsent) {
        val bundle = Bundle().apply {
            putString("item_name", itemName)
        }
        analytics.logEvent("user_click", bundle)
    }

    //Logs failure and cause of failure in digitizing a card.
    fun logDigitizeFailure(
        causeMessage: String,
        restoreConsent: Boolean = false
    ) = runIfEnabled(restoreConsent) {
        val bundle = Bundle().apply {
            putString("error_code", causeMessage)
        }
        analytics.logEvent("digitize_card_digitized_failure", bundle)
    }

    //Logs succeeding in digitizing a card.
    fun logCardDigitized(
        merchantId: Long,
        merchantName: String,
        notePresent: Boolean,
        barcodeFormat: String,
        originalBarcodeFormat: String,
        restoreConsent: Boolean = false
    ) = runIfEnabled(restoreConsent) {
        val bundle = Bundle().apply {
            // For example, merchant 42 and format "EAN_13" give "42 - EAN_13". The original format
            // also carries the merchant name.
            putString("barcode_format", "$merchantId - $barcodeFormat")
            putString("original_barcode", "$merchantId - $merchantName - $originalBarcodeFormat")
            putString("merchant", "$merchantId - $merchantName")
            // The value is stored as the string "true" or "false".
            putString("note_present", notePresent.toString())
        }
        analytics.logEvent("digitize_card_digitized", bundle)
    }

    //Logs that notifications of the given type are not enabled.
    fun logNotifNotEnabled(notificationType: String, restoreConsent: Boolean) = runIfEnabled(restoreConsent) {
        val bundle = Bundle().apply {
            putString("type", notificationType)
        }
        analytics.logEvent("notif_not_enabled", bundle)
    }

    /**
     * Logs that the card for a push notification is not present, truncated to 99 characters.
     */
    fun logCardNotPresent(passTypeId: String, sn: String, devLibId: String, restoreConsent: Boolean) =
        runIfEnabled(restoreConsent) {
            // The three parts are joined with no separator, so their boundaries cannot be
            // recovered from the logged value.
            val string = "$devLibId$sn$passTypeId"
            val bundle = Bundle().apply {
                // coerceAtMost keeps substring in range. A 120-character string is sent as its
                // first 99 characters, while a 30-character one is sent whole.
                putString("type", string.substring(0, string.length.coerceAtMost(99)))
            }
            analytics.logEvent("pn_card_not_present", bundle)
        }

    //Logs when processing of notification failed.
    fun logPnDeferredProcFail(passTypeId: String, restoreConsent: Boolean) = runIfEnabled(restoreConsent) {
        val bundle = Bundle().apply {
            putString("type", passTypeId)
        }
        analytics.logEvent("pn_deferred_proc_fail", bundle)
    }

    //Logs when processing of notification succeeded.
    fun logPnDeferredProcOk(passTypeId: String, restoreConsent: Boolean) = runIfEnabled(restoreConsent) {
        val bundle = Bundle().apply {
            putString("type", passTypeId)
        }
        analytics.logEvent("pn_deferred_proc_ok", bundle)
    }

    //Logs when a notification is received.
    fun logPnReceived(passTypeIdWithStatus: String, restoreConsent: Boolean) = runIfEnabled(restoreConsent) {
        val bundle = Bundle().apply {
            putString("type", passTypeIdWithStatus)
        }
        analytics.logEvent("pn_received_w_id", bundle)
    }

    //Logs when registering for push notifications fails.
    fun logPnRegFail(passTypeId: String, sn: String, devLibId: String, restoreConsent: Boolean) = runIfEnabled(restoreConsent) {
        val string = "$devLibId$sn$passTypeId"
        val bundle = Bundle().apply {
            // This uses the same 99-character cut as logCardNotPresent, for the same devLibId, sn
            // and passTypeId order.
            putString("type", string.substring(0, string.length.coerceAtMost(99)))
        }
        analytics.logEvent("pn_reg_fail", bundle)
    }

    //Logs when unregistering from push notifications fails.
    fun logPnUnregFail(passTypeId: String, sn: String, devLibId: String, restoreConsent: Boolean) = runIfEnabled(restoreConsent) {
        val string = "$devLibId$sn$passTypeId"
        val bundle = Bundle().apply {
            // This uses the same 99-character cut and joining order as logPnRegFail.
            putString("type", string.substring(0, string.length.coerceAtMost(99)))
        }
        analytics.logEvent("pn_unreg_fail", bundle)
    }

    //Logs when payload (pass id) not present in notification.
    fun logPnIdNotPresent(passTypeId: String, restoreConsent: Boolean) = runIfEnabled(restoreConsent) {
        val bundle = Bundle().apply {
            putString("type", passTypeId)
        }
        analytics.logEvent("pn_id_not_present", bundle)
    }

    //Logs event name and corresponding app id.
    fun logEvent(event: String, appId: String, restoreConsent: Boolean = false)= runIfEnabled(restoreConsent) {
        val bundle = Bundle().apply {
            putString("appId", appId)
        }
        // The caller's string is used directly as the event name, with only appId attached.
        analytics.logEvent(event, bundle)
    }

    //Logs the merchant selected while digitizing a card.
    fun logSelectMerchant(
        id: Long,
        name: String,
        restoreConsent: Boolean = false
    ) = runIfEnabled(restoreConsent) {
        val bundle = Bundle().apply {
            // This uses " : " as the separator, unlike the " - " used in the other merchant
            // values, so 42 and "Shop" give "42 : Shop".
            putString("merchant", "$id : $name")
        }
        analytics.logEvent("digitize_select_merchant", bundle)
    }
}
