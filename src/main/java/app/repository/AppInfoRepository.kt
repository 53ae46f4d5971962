/*
 * The data source's two lookups are chained by the Elvis operator, so the store lookup runs only
 * when the device lookup yields null.
 */
package app.repository

import app.model.RelevantAppInfo
import app.outcome.Outcome
import appinfo.AppInfoDataSource

/**
 * Looks up a relevant app on the device first, then on its store page.
 */
class AppInfoRepository(private val dataSource: AppInfoDataSource) {

    /**
     * A failure carries the app id as its message: the key under which MainActivity waits.
     */
    suspend fun loadAppInfo(appId: String): Outcome<RelevantAppInfo?, *> {
        val info = dataSource.getInstalledAppInfo(appId) ?: dataSource.getWebAppInfo(appId)
        // A found app is wrapped in Success; the Failure is returned only when both lookups give
        // null.
        return if (info != null) Outcome.Success(info) else Outcome.Failure(null, appId)
    }
}
