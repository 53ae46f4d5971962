/*
 * Only declares the contract: getSelectedPass is nullable for no selection, and selectPass takes
 * the two key parts separately.
 */
package domain

import model.PassIdentifier

/**
 * The app's run-time state (app.passdb.RunTimeStore): the selected pass and the cards
 * re-registration flag.
 */
interface AppStateStore {
    fun getSelectedPass(): PassIdentifier?
    fun clearSelection()
    fun selectPass(passTypeId: String, serialNumber: String)
    fun getCardsReregistrationNeeded(): Boolean
    fun setCardsReregistrationNeeded(value: Boolean)
}
