/*
 * Implements AppStateStore by forwarding pass selection to the injected PassSelector. The
 * cards-reregistration flag is read and written through AppPreferences with the stored context.
 */
package app.passdb

import android.content.Context

import eu.norvitix.wallet.AppPreferences

import domain.AppStateStore
import model.PassIdentifier

class RunTimeStore(private val appContext: Context, private val runTimePreferencesDataSource: PassSelector) : AppStateStore {

    override fun getSelectedPass(): PassIdentifier? {
        return runTimePreferencesDataSource.getSelectedPass()
    }

    override fun clearSelection() {
        runTimePreferencesDataSource.clearSelection()
    }

    override fun selectPass(passTypeId: String, serialNumber: String) {
        runTimePreferencesDataSource.selectPass(passTypeId, serialNumber)
    }

    /**
     * Unlike the selection, this flag is stored through AppPreferences rather than the selector.
     */
    override fun getCardsReregistrationNeeded(): Boolean {
        return AppPreferences.getCardsReregistrationNeeded(appContext)
    }

    override fun setCardsReregistrationNeeded(value: Boolean) {
        AppPreferences.setCardsReregistrationNeeded(appContext, value)
    }


}
