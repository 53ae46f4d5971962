/*
 * Builds RelevantAppInfo for an app id from one of two sources: the store web page or the locally
 * installed package. The web path runs on the IO dispatcher, fetches the page through OkHttp
 * wrapped in Firebase Performance, scrapes the icon URL, name and developer with Jsoup, and logs
 * one analytics event per outcome. The installed path asks PackageManager for the label and icon
 * and turns the icon into PNG bytes. Both return null when their source yields nothing usable.
 */
package appinfo.google

import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import app.analytics.WalletAnalytics
import app.model.RelevantAppInfo
import appinfo.AppInfoDataSource
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.jsoup.Jsoup
import org.koin.android.ext.android.inject
import util.packageInfo

class GooglePlayAppInfoDataSourceImpl(
    private val application: Application,
    private val okHttpClient: OkHttpClient,
) : AppInfoDataSource {
    /**
     * Resolved lazily from Koin on first use, so Koin must already be started with a
     * WalletAnalytics binding before either lookup logs.
     */
    private val tracker: WalletAnalytics by application.inject()
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    override suspend fun getWebAppInfo(appId: String): RelevantAppInfo? =
        withContext(Dispatchers.IO) {
            // Get from web

            // The store page's address is the system property "wallet.storePageUrl" when set
            // (e.g. a page server on this machine).
            val url =
                "${System.getProperty("wallet.storePageUrl", "https://play.google.com/store/apps/details")}?id=${appId}&hl=${Locale.getDefault()}"

            // Lets a cached copy up to one day old answer the request instead of the network.
            val request = Request.Builder()
                .cacheControl(
                    CacheControl.Builder()
                        .maxAge(1, TimeUnit.DAYS)
                        .build()
                )
                .url(url)
                .build()

            var response: Response? = null
            // Any failure to execute leaves response null, which later makes the method return
            // null after the network error event.
            try {
                val call = okHttpClient.newCall(request)
                response = FirebasePerfOkHttpClient.execute(call)
            } catch (e: Exception) {
                e.printStackTrace()
                tracker.logEvent(
                    event = "relevant_app_web_info_err_network",
                    appId = appId,
                )
            }

            // A failed body read falls through to close the response and yield null, the same as a
            // non-success status.
            val htmlBody = response?.let {
                // The body is read only from a successful response; any other counts as no body.
                if (it.isSuccessful) {
                    try {
                        return@let it.body?.string()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        tracker.logEvent(
                            event = "relevant_app_web_info_err_body",
                            appId = appId,
                        )
                    }
                }
                it.close()
                return@let null
            }
            // No page means no info at all, so no structure event is logged.
            if (htmlBody == null) {
                return@withContext null
            }

            val document = Jsoup.parse(htmlBody, "UTF-8")

            // Get app icon
            var appIconUrl: String? = null
            val iconElem = document.select("img[aria-hidden=true]")
            // Only the second matching image is taken; with fewer than two matches the icon URL
            // stays null.
            if (iconElem != null && iconElem.size > 1) {
                appIconUrl = iconElem.get(1).attr("src")
            }

            // Get app name, falling back to the page title
            val nameElem = document.select("meta[property=og:title]")
            // An absent or empty og:title content falls back to the page's title element.
            val appName: String? = nameElem.attr("content").ifEmpty { document.title() }

            // Get app developer
            var appDeveloperName: String? = null
            // The first link into a developer page supplies the developer name.
            val devElem = document.select("a[href^=/store/apps/developer]")
            if (devElem != null && !devElem.isEmpty()) {
                appDeveloperName = devElem.get(0).text()
            }

            // Missing fields only change the logged event; a partial result with empty strings is
            // still returned.
            if (!appIconUrl.isNullOrEmpty() && !appName.isNullOrEmpty() && !appDeveloperName.isNullOrEmpty()) {
                tracker.logEvent(
                    event = "relevant_app_web_info_ok",
                    appId = appId,
                )
            } else {
                tracker.logEvent(
                    event = "relevant_app_web_info_err_struc",
                    appId = appId,
                )
            }
            return@withContext RelevantAppInfo(
                packageName = appId,
                name = appName ?: "",
                developerName = appDeveloperName ?: "",
                iconUrl = appIconUrl ?: "",
                icon = null,
                isInstalledApp = false,
            )
        }

    /**
     * Runs on the caller's dispatcher, unlike the web lookup; a null PackageManager also yields
     * null.
     */
    override suspend fun getInstalledAppInfo(appId: String): RelevantAppInfo? {
        // Try to get app info when is installed
        val pkgMgr = application.packageManager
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
                    // The bytes are copied out before the bitmap is recycled, so the result does
                    // not depend on the bitmap.
                    iconByteArray = byteArrayOutputStream.toByteArray()
                    bitmap.recycle()
                }

                tracker.logEvent(
                    event = "relevant_app_installed",
                    appId = appId,
                )

                val appName = appInfo.loadLabel(pkgMgr).toString()

                return RelevantAppInfo(
                    packageName = appId,
                    name = appName,
                    developerName = appVersionName,
                    iconUrl = "",
                    icon = iconByteArray,
                    isInstalledApp = true,
                )
            } catch (e: PackageManager.NameNotFoundException) {
                // A package that is not installed yields null without any analytics event.
                e.printStackTrace()
                return null
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                // The app id is appended to the message so the report shows which package failed;
                // other exception types propagate.
                crashlytics.recordException(IllegalStateException("${e.message} - $appId"))
                return null
            }
        }
        return null
    }
}
