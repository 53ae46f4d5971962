package app.di

import org.koin.core.module.Module
import org.koin.dsl.module

private val defaultModule: Module = module {}

/**
 * Always returns the same empty module, which declares no definitions.
 */
fun getModule(): Module {
    return defaultModule
}
