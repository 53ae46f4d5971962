/*
 * Finds the Koin scope for an Android component, using the component's own scope when it has one
 * and the root scope otherwise. getKoin prefers the component's own Koin over GlobalContext.
 */
package di2

import android.content.ComponentCallbacks
import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

@OptIn(KoinInternalApi::class)
internal fun ComponentCallbacks.getScope(): Scope = when (this) {
    is AndroidScopeComponent -> this.scope
    is KoinScopeComponent -> this.scope
    else -> getKoin().scopeRegistry.rootScope
}

internal fun ComponentCallbacks.getKoin(): Koin =
    if (this is KoinComponent) getKoin() else GlobalContext.get()
