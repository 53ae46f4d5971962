/*
 * Holds the selected pass in memory only. selectPass wraps the two strings in a PassIdentifier and
 * clearSelection passes null, and both go through setPass, which logs the change before storing
 * it.
 */
package app.passdb

import eu.norvitix.wallet.utils.DebugLog

import model.PassIdentifier

class PassSelectorImpl : PassSelector {
    private var selectedPass: PassIdentifier? = null

    /**
     * Logs the type id and serial joined by " - ", or the text null, then overwrites any previous
     * selection.
     */
    private fun setPass(newSelectedPass: PassIdentifier?) {
        if (newSelectedPass != null) {
            DebugLog.logDebug(
                this,
                "passIdentifier",
                newSelectedPass.passTypeId + " - " + newSelectedPass.serialNumber
            )
        } else {
            DebugLog.logDebug(
                this,
                "passIdentifier",
                "null"
            )
        }
        selectedPass = newSelectedPass
    }

    override fun getSelectedPass(): PassIdentifier? {
        return selectedPass
    }

    override fun clearSelection() {
        setPass(null)
    }

    override fun selectPass(passTypeId: String, serialNumber: String) {
        setPass(PassIdentifier(passTypeId, serialNumber))
    }
}
