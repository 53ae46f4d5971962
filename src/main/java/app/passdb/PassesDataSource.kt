/*
 * Contract for reading stored pass records, filtered by type and by validity.
 */
package app.passdb

import eu.norvitix.wallet.services.PassRecord

interface PassesDataSource {

    suspend fun queryPasses(passTypeId: String?, lite: Boolean, validOnly: Boolean): List<PassRecord>

}
