/*
 * Context extensions that report whether the device has NFC, whether it is switched on and whether
 * it supports host card emulation, and that open the system NFC settings screen.
 */
@file:JvmName("NfcUtils")

package eu.norvitix.wallet.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter

// Null from getDefaultAdapter means the device has no NFC adapter.
fun Context.isNfcAvailable(): Boolean = NfcAdapter.getDefaultAdapter(this) != null


fun Context.isNfcEnabled(): Boolean {
    val manager = NfcAdapter.getDefaultAdapter(this)
    return if (manager != null)
        try {
            // If reading isEnabled throws, it is read once more, and a second exception makes the
            // result false.
            manager.isEnabled
        } catch (e: Exception) {
            // retry once before giving up
            try {
                manager.isEnabled
            } catch (e2: Exception) {
                false
            }
        } else false
}


fun Context.openNfcSettings() {
    val intent = Intent(android.provider.Settings.ACTION_NFC_SETTINGS)
    // Starts the settings activity through this context; no intent flags are added.
    startActivity(intent)
}


fun Context.hasHceSupport(): Boolean {
    return packageManager.hasSystemFeature(
        PackageManager.FEATURE_NFC_HOST_CARD_EMULATION
    )
}
