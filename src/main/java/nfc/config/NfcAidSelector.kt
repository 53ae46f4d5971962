/*
 * Builds an ISO 7816 SELECT-by-name APDU once, when the object initializes: header 00A4 0400, then
 * a length byte, then the identifier.
 */
package nfc.config

import eu.norvitix.wallet.utils.HexUtils

object NfcAidSelector {
    val aid = buildSelectCommand("F06162736F6C6F6B")

    private fun buildSelectCommand(serviceId: String) : ByteArray {
        // The length is half the hex character count, so 16 characters give "08".
        val size = String.format("%02X", serviceId.length / 2)
        return HexUtils.fromHex("00A4" + "0400" + size + serviceId)
    }
}
