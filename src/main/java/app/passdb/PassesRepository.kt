/*
 * Implements PassesProvider by forwarding each query unchanged to the injected PassesDataSource,
 * with no caching or filtering of its own.
 */
package app.passdb

import domain.PassesProvider
import eu.norvitix.wallet.services.PassRecord

class PassesRepository(private val passesStorageDataSource: PassesDataSource) : PassesProvider {

    override suspend fun queryPasses(passTypeId: String?, lite: Boolean, validOnly: Boolean): List<PassRecord> {
        return passesStorageDataSource.queryPasses(passTypeId, lite, validOnly)
    }
}
