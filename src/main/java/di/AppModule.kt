package di

import android.app.Application
import app.analytics.PassTracker
import app.analytics.WalletAnalytics
import app.di.getModule
import app.passdb.PassSelector
import app.passdb.PassSelectorImpl
import app.passdb.PassesDataSource
import app.passdb.PassesDataSourceImpl
import app.passdb.PassesRepository
import app.passdb.RemoteConfigHelper
import app.passdb.RunTimeStore
import app.repository.AppInfoRepository
import appinfo.AppInfoDataSource
import appinfo.google.GooglePlayAppInfoDataSourceImpl
import eu.norvitix.wallet.utils.RateReminder
import nfc.config.NfcConfigProvider
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import privacy.DataPrivacyPreferences

object AppModule {
    /**
     * The app's services and data layer, one instance each.
     */
    val module: Module = module {
        single { DataPrivacyPreferences(androidApplication()) }
        single { WalletAnalytics(androidContext(), get()) }
        single { RemoteConfigHelper() }
        single { RateReminder(androidContext()) }
        single { PassTracker(get()) }
        single { NfcConfigProvider(androidContext()) }
        single<PassSelector> { PassSelectorImpl() }
        single { RunTimeStore(androidContext(), get()) }
        single<PassesDataSource> { PassesDataSourceImpl(androidContext()) }
        single { PassesRepository(get()) }
        single { OkHttpClient() }
        single<AppInfoDataSource> { GooglePlayAppInfoDataSourceImpl(androidApplication(), get()) }
        single { AppInfoRepository(get()) }
    }

    /**
     * Called from App.onCreate. A process has one App; a new one (as in tests) replaces the
     * graph of the one before.
     */
    @JvmStatic
    fun start(application: Application) {
        stopKoin()
        startKoin {
            androidContext(application)
            modules(module, getModule())
        }
    }

    /**
     * Hands out the definition of the given class to Java callers (NfcConfigSourceFactory).
     */
    @JvmStatic
    fun <T : Any> get(clazz: Class<T>): T = GlobalContext.get().get(clazz.kotlin)
}
