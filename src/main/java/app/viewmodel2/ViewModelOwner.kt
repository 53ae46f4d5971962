/*
 * Resolves a Koin view model into the owner's own ViewModelStore. The owner's type decides which
 * Koin scope supplies it, and default creation extras are passed when the owner offers them.
 */
package app.viewmodel2

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Owners that are not ComponentCallbacks read GlobalContext.get(), so Koin must already be started
 * before this is called for them.
 */
@OptIn(KoinInternalApi::class)
fun <T : ViewModel> ViewModelStoreOwner.viewModelOf(
    qualifier: Qualifier?,
    clazz: KClass<T>,
    parameters: (() -> ParametersHolder)?
) : T {
    
    // Activities and fragments implement ComponentCallbacks and resolve from their own scope. Any
    // other owner resolves from the instance held by GlobalContext.
    val extras = (this as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    // An owner without a default factory gets CreationExtras.Empty. Both branches pass the same
    // store, null key and extras, and differ only in the scope.
    return if(this is ComponentCallbacks)
        resolveViewModel(
            clazz, viewModelStore, null, extras, qualifier, getKoinScope(), parameters
        )
    else
        resolveViewModel(
            clazz, viewModelStore, null, extras, qualifier,
            GlobalContext.get().scopeRegistry.rootScope, parameters
        )
}
