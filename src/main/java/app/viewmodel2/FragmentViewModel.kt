package app.viewmodel2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import app.names.Qualifier
import di2.getScope
import owner.ViewModelScope
import parameters.ParametersHolder
import resolver.resolveViewModel
import kotlin.reflect.KClass

/**
 * Resolves a view model for this fragment, owned by the fragment's activity.
 */
fun <T : ViewModel> Fragment.fragmentViewModelImpl(
    qualifier: Qualifier?,
    clazz: KClass<T>,
    parameters: (() -> ParametersHolder)?
): T =

resolveViewModel(
    getScope(this),
    qualifier,
    null,
    {ViewModelScope.of(requireActivity())},
    clazz,
    parameters
)
