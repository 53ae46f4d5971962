package app.viewmodel2

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import app.names.Qualifier
import di2.getScope
import global.KoinGlobal
import globalresolver.resolveGlobalViewModel
import owner.ViewModelScope
import parameters.ParametersHolder
import resolver.resolveViewModel
import kotlin.reflect.KClass

fun <T : ViewModel> ViewModelStoreOwner.viewModelOf(
    qualifier: Qualifier?,
    clazz: KClass<T>,
    parameters: (() -> ParametersHolder)?
) : T {
    
    // Activities and fragments implement ComponentCallbacks and resolve from their own scope. Any
    // other owner resolves from the instance held by KoinGlobal.
    return if(this is ComponentCallbacks)
        resolveViewModel(
            getScope(this),
            qualifier, null, {ViewModelScope.of(this)}, clazz, parameters
        )
    else
        resolveGlobalViewModel(
            KoinGlobal.instance.get(),
            qualifier, null, {ViewModelScope.of(this)}, clazz, parameters
        )
}
