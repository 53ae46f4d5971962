package app.di

import app.consent.viewmodel.DataPrivacyConsentViewModel
import app.digitizer.CardDigitizer
import app.digitizer.ProgramsProvider
import app.viewmodel.DigitizationViewModel
import eu.norvitix.wallet.services.CardDigitizationRepository
import eu.norvitix.wallet.services.CardDigitizationRepositoryImpl
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The view models that screens resolve through Koin, with what only they use.
 */
private val defaultModule: Module = module {
    single { CardDigitizer(androidContext()) }
    single<CardDigitizationRepository> { CardDigitizationRepositoryImpl(get()) }
    single { ProgramsProvider(androidContext()) }
    viewModel { DigitizationViewModel(androidApplication(), get(), get(), get()) }
    viewModel { DataPrivacyConsentViewModel(androidApplication(), get()) }
}

/**
 * Always returns the same module; di.AppModule starts Koin with it.
 */
fun getModule(): Module {
    return defaultModule
}
