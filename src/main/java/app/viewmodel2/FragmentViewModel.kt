package app.viewmodel2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Resolves a view model for this fragment, owned by the fragment's activity.
 */
@OptIn(KoinInternalApi::class)
fun <T : ViewModel> Fragment.fragmentViewModelImpl(
    qualifier: Qualifier?,
    clazz: KClass<T>,
    parameters: (() -> ParametersHolder)?
): T =

resolveViewModel(
    clazz,
    requireActivity().viewModelStore,
    null,
    requireActivity().defaultViewModelCreationExtras,
    qualifier,
    getKoinScope(),
    parameters
)
