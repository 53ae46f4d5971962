package di2

import android.content.ComponentCallbacks

/**
 * Prefers a scope the component supplies itself; otherwise asks getKoin() for one.
 */
internal fun ComponentCallbacks.getScope(): se.a_2 = when (this) {
    is be.a_2 -> this.a()
    is je.b_2 -> this.a()
    else -> getKoin().d().b()
}

internal fun ComponentCallbacks.getKoin(): ie.a_2 =
    if (this is je.a_2) b() else ke.b_2.a.get()
