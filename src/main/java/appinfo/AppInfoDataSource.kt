/*
 * Two suspend lookups of app info by id, from the web or from the installed package.
 */
package appinfo

import app.model.RelevantAppInfo

interface AppInfoDataSource {
    suspend fun getWebAppInfo(appId: String): RelevantAppInfo?
    suspend fun getInstalledAppInfo(appId: String): RelevantAppInfo?
}
