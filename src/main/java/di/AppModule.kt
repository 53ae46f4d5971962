package di

import org.koin.core.module.Module
import org.koin.dsl.module

object AppModule {
    /**
     * Declares no definitions, so nothing can be resolved through this module.
     */
    val module: Module = module {
    }
}
