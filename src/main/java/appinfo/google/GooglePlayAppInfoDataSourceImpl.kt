package appinfo.google

import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import app.analytics.WalletAnalytics
import appinfo.AppInfoDataSource
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withContext
import model.RelevantAppInfo
import org.koin.android.ext.android.inject
import rb.n0_2
import util.packageInfo
import wb.a0_2
import wb.c0_2
import wb.y_2

class GooglePlayAppInfoDataSourceImpl(
    private val application: Application,
    private val okHttpClient: y_2,
) : AppInfoDataSource {
    /**
     * Resolved from Koin on first use, so WalletAnalytics must be registered before any tracker
     * call.
     */
    private val tracker: WalletAnalytics by application.inject()
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    override suspend fun getWebAppInfo(appId: String): RelevantAppInfo? =
        withContext(n0_2.b()) {
            // Get from web

            val url =
                "https://play.google.com/store/apps/details?id=${appId}&hl=${Locale.getDefault()}"

            // The hl parameter carries the device default locale, for example hl=en_US.
            val request = a0_2.a_2()
                .c(
                    wb.d_2.a_2()
                        .c(1, TimeUnit.DAYS)
                        .a()
                )
                .i(url)
                .b()

            var response: c0_2? = null
            // On a network failure, response stays null, and the lookup returns null below.
            try {
                val call = okHttpClient.a(request)
                response = pf.a_2.a(call)
            } catch (e: Exception) {
                e.printStackTrace()
                tracker.logRelevantAppInfo(
                    eventName = "relevant_app_web_info_err_network",
                    packageName = appId,
                )
            }

            val htmlBody = response?.let {
                // The body is read only when n() holds; any other response counts as no body.
                if (it.n()) {
                    try {
                        return@let it.a()?.g()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        tracker.logRelevantAppInfo(
                            eventName = "relevant_app_web_info_err_body",
                            packageName = appId,
                        )
                    }
                }
                return@let null
            }
            // Without a body there is nothing to parse, so no partial result is built.
            if (htmlBody == null) {
                return@withContext null
            }

            val document = rd.a_2.a(htmlBody, "UTF-8")

            // Get app icon
            var appIconUrl: String? = null
            val iconElem = document.L0("img[aria-hidden=true]")
            // Takes the second matching image; with fewer than two matches, appIconUrl stays null.
            if (iconElem != null && iconElem.size > 1) {
                appIconUrl = iconElem.get(1).e("src")
            }

            // Get app name, falling back to the page title
            val nameElem = document.L0("meta[property=og:title]")
            // Falls back to the page title when no og:title element is found.
            val appName: String? = nameElem?.h("content") ?: document.Y0()

            // Get app developer
            var appDeveloperName: String? = null
            val devElem = document.L0("a[href^=/store/apps/developer]")
            if (devElem != null && !devElem.isEmpty()) {
                appDeveloperName = devElem.get(0).Q0()
            }

            // A result is returned even with missing fields; only the analytics event differs.
            if (!appIconUrl.isNullOrEmpty() && !appName.isNullOrEmpty() && !appDeveloperName.isNullOrEmpty()) {
                tracker.logRelevantAppInfo(
                    eventName = "relevant_app_web_info_ok",
                    packageName = appId,
                )
            } else {
                tracker.logRelevantAppInfo(
                    eventName = "relevant_app_web_info_err_struc",
                    packageName = appId,
                )
            }
            // Missing fields become empty strings; web results carry an icon URL but never icon
            // bytes.
            return@withContext RelevantAppInfo(
                packageName = appId,
                appName = appName ?: "",
                appDeveloperName = appDeveloperName ?: "",
                appIconUrl = appIconUrl ?: "",
                appIcon = null,
                isInstalledApp = false,
            )
        }

    override suspend fun getInstalledAppInfo(appId: String): RelevantAppInfo? {
        // Try to get app info when is installed
        val pkgMgr = application.packageManager
        // Without a PackageManager, the lookup returns null.
        if (pkgMgr != null) {
            try {
                val appInfo = pkgMgr.packageInfo(appId).applicationInfo
                val appVersionName = pkgMgr.packageInfo(appId).versionName ?: ""

                // Get app icon
                val appIcon = appInfo.loadIcon(pkgMgr)

                // Convert Drawable to Bitmap
                var iconByteArray: ByteArray? = null
                if (appIcon != null) {
                    val bitmap = appIcon.toBitmap()
                    val byteArrayOutputStream = ByteArrayOutputStream()

                    // Save Bitmap PNG to bytes array
                    bitmap.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        byteArrayOutputStream
                    )
                    iconByteArray = byteArrayOutputStream.toByteArray()
                    bitmap.recycle()
                }

                tracker.logRelevantAppInfo(
                    eventName = "relevant_app_installed",
                    packageName = appId,
                )

                val appName = appInfo.loadLabel(pkgMgr).toString()

                // For installed apps the developer field holds the version name, or "" when
                // absent.
                return RelevantAppInfo(
                    packageName = appId,
                    appName = appName,
                    appDeveloperName = appVersionName,
                    appIconUrl = "",
                    appIcon = iconByteArray,
                    isInstalledApp = true,
                )
            } catch (e: PackageManager.NameNotFoundException) {
                // Unknown packages yield null, with only a printed stack trace.
                e.printStackTrace()
                return null
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                // Reported with the package id appended, so the failing app shows in Crashlytics.
                crashlytics.recordException(IllegalStateException("${e.message} - $appId"))
                return null
            }
        }
        return null
    }
}
