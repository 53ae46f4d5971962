/*
 * One suspending query, callable only from a coroutine or another suspend function; passTypeId is
 * nullable.
 */
package domain

import eu.norvitix.wallet.services.PassRecord

/**
 * Queries the stored passes (app.passdb.PassesRepository).
 */
interface PassesProvider {
    suspend fun queryPasses(passTypeId: String?, lite: Boolean, validOnly: Boolean): List<PassRecord>
}
