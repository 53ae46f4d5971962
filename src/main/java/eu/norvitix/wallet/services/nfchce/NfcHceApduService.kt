/*
 * Answers APDU commands from an NFC reader while the app emulates a card, returning a pass's NFC
 * message for a requested pass type identifier. A command equal to the configured AID gets 90 00
 * at once, and one whose class byte is not 0x80 gets 6E 00. A command with the header 80 B4 00 00
 * carries a pass type id; the passes for it are loaded on an IO coroutine and the answer is sent
 * later through sendResponseApdu. Any other 0x80 command gets 69 84. The chosen pass's message
 * goes back as UTF-8 bytes followed by 90 00.
 */
package eu.norvitix.wallet.services.nfchce

import android.graphics.Bitmap
import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import app.passdb.PassesRepository
import app.passdb.RunTimeStore
import eu.norvitix.wallet.R
import eu.norvitix.wallet.services.NotificationHelper
import eu.norvitix.wallet.services.PassRecord
import eu.norvitix.wallet.utils.DebugLog
import eu.norvitix.wallet.utils.HexUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nfc.config.NfcAidSelector
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Respond to all found NFC target requests in the format
 * <passTypeIdentifier>
 *  where each character is an ASCII code
 */
class NfcHceApduService : HostApduService(), KoinComponent {

    /**
     * Resolved lazily through Koin and queried again for every pass type command, so results are
     * never cached between commands.
     */
    private val passRepository: PassesRepository by inject()
    /**
     * Supplies the pass the user selected; it is read only when more than one pass of the
     * requested type has a non-blank message.
     */
    private val selectionStore: RunTimeStore by inject()
    /**
     * Reassigned on every command before the coroutine starts, so the async branch sees the helper
     * of the latest call.
     */
    private var notifier: NotificationHelper? = null

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray? {
        DebugLog.logDebug(this, "processCommandApdu", "commandApdu = " + HexUtils.toHex(commandApdu))
        DebugLog.logDebug(this, "processCommandApdu", "extras = $extras")

        notifier = NotificationHelper.getInstance(applicationContext)

        val configuredCommandLength = commandApdu.size

        // check if AID is selected
        if (commandApdu.contentEquals(NfcAidSelector.aid)) {
            DebugLog.logDebug(this, "processCommandApdu", "AID Selected")
            // Only an APDU equal byte for byte to NfcAidSelector.aid counts as the select; any
            // extra or missing byte falls through to the class check.
            return toStatusWord(STATUS_SUCCESS)
        }

        // ensure commandApdu is with class CLA for 80 B40000
        if (commandApdu[0] != ID_CLS) {
            // unsupported command class
            DebugLog.logDebug(this, "processCommandApdu", "Unsupported command class: ${HexUtils.toHex(commandApdu)}")
            // Example: an APDU starting 00 A4 is not the exact AID and its class is not 0x80, so
            // the reply is 6E 00.
            return toStatusWord(SW_CLA_NOT_SUPPORTED)
        }

        // PassTypeId selected
        if (commandApdu.startsWithBytes(HexUtils.fromHex("80B40000"))) {
            // Example: 80 B4 00 00 03 41 42 43 yields "ABC"; a malformed length gives "", which is
            // still queried.
            val passTypeId = extractPassTypeId(commandApdu)

            DebugLog.logDebug(this, "processCommandApdu", "PassTypeId Selected: '$passTypeId'")
            var passes: List<PassRecord>
            // the response is sent asynchronously once the passes are loaded
            CoroutineScope(Dispatchers.IO).launch {
                // Passes with a blank nfcMessage are dropped first, so they never count toward the
                // single or several match decision below.
                passes = passRepository.queryPasses(passTypeId, true, true)
                    .filter { !it.nfcMessage.isBlank() }
                val response: ByteArray = if (passes.isEmpty()) {
                    // not found
                    DebugLog.logDebugByName("NfcHceApduService", "processCommandApdu", "not found")
                    toStatusWord(SW_FILE_NOT_FOUND)
                } else {
                    var msg: String? = null
                    if (passes.size == 1) {
                        // A single match is answered directly; the current selection is not
                        // consulted.
                        msg = passes[0].nfcMessage
                    } else {
                        // With several passes, only the current selection decides, and only when
                        // it belongs to this pass type. A selected serial number that is not among
                        // the passes leaves msg null.
                        val currentSelection = selectionStore.getSelectedPass()
                        if (currentSelection != null && currentSelection.passTypeId == passTypeId) {
                            msg = passes.firstOrNull { pass ->
                                pass.serialNumber == currentSelection.serialNumber
                            }?.nfcMessage
                        } else {
                            // no pass is selected
                            val bitmap: Bitmap? = null

                            // The notification only asks the user to pick a pass; this command
                            // still ends with msg null and is answered 6A 82.
                            notifier?.showPassSelectionNotification(
                                0,
                                passTypeId,
                                null,
                                getString(R.string.notif_nfc_pass_selection_description),
                                bitmap
                            )
                        }
                    }
                    if (!msg.isNullOrEmpty()) {
                        DebugLog.logDebugByName("NfcHceApduService", "processCommandApdu", "found msg='$msg'")
                        // Example: msg "AB" is sent as 41 42 90 00.
                        msg.toByteArray(Charsets.UTF_8) + toStatusWord(STATUS_SUCCESS)
                    } else {
                        // send as not found - we cannot choose a pass
                        DebugLog.logDebugByName(
                            "NfcHceApduService",
                            "processCommandApdu",
                            "empty nfc message or more passes found"
                        )
                        toStatusWord(SW_FILE_NOT_FOUND)
                    }
                }

                DebugLog.logDebugByName("NfcHceApduService", "processCommandApdu", "response:${HexUtils.toHex(response)}")

                // Completes the deferred reply for the command that returned null below.
                sendResponseApdu(response)
            }
            DebugLog.logDebug(this, "processCommandApdu", "leaving with null")
        } else {
            DebugLog.logDebugByName("NfcHceApduService", "invalid data", "")
            // invalid data
            return toStatusWord(SW_DATA_INVALID)
        }
        // Returning null tells HostApduService that the reply will follow through
        // sendResponseApdu, which the coroutine calls.
        return null
    }

    override fun onDeactivated(reason: Int) {
        DebugLog.logDebug(this, "onDeactivated", reason.toString())
    }

    private fun extractPassTypeId(apdu: ByteArray): String {
        if (apdu.startsWithBytes(HexUtils.fromHex("80B40000"))) {
            // The length is a signed Byte, so a length byte of 0x80 or above is negative and fails
            // the check below, giving "".
            val len = apdu[4]
            if (len > 0) {
                var ret = byteArrayOf()
                try {
                    var i = 5
                    // Copies len bytes starting at index 5; if the APDU holds fewer, the out of
                    // bounds read ends in the catch and "" is returned.
                    while (i - 5 < len) {
                        ret = ret + apdu[i]
                        i++
                    }
                } catch (e: ArrayIndexOutOfBoundsException) {
                    return ""
                }
                return String(ret, Charsets.UTF_8)
            }
        }

        return ""
    }

    /**
     * True when this array begins with prefix; an empty prefix always matches and a longer prefix
     * never does.
     */
    private fun ByteArray.startsWithBytes(prefix: ByteArray): Boolean {
        if (prefix.size > size) {
            return false
        }
        for (i in prefix.indices) {
            if (this[i] != prefix[i]) {
                return false
            }
        }
        return true
    }

    /**
     * Splits a status into its high and low byte; 0x9000.toShort() is negative, so toInt()
     * sign-extends it, and masking with 0xFF00 before the shift still yields 0x90, then 0x00.
     */
    private fun toStatusWord(status: Short): ByteArray {
        val status1 = ((status.toInt() and 0xFF00) shr 8).toByte()
        val status2 = (status.toInt() and 0xFF).toByte()
        return byteArrayOf(status1, status2)
    }

    companion object {
        private const val SW_CLA_NOT_SUPPORTED: Short = 0x6E00
        private const val STATUS_SUCCESS: Short = 0x9000.toShort()
        private const val SW_FILE_NOT_FOUND: Short = 0x6A82
        private const val SW_DATA_INVALID: Short = 0x6984

        /**
         * The class byte every supported command must start with.
         */
        private const val ID_CLS = 0x80.toByte()
    }
}
