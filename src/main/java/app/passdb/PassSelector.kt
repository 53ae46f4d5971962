/*
 * Contract for holding one selected pass, which can be read, cleared or replaced.
 */
package app.passdb

import model.PassIdentifier

interface PassSelector {
    fun getSelectedPass(): PassIdentifier?
    fun clearSelection()
    fun selectPass(forPassTypeId: String, forSerialNumber: String)
}
