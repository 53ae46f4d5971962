/*
 * Callable returning V, built on Kotlin reflection's KCallable.
 */
package nb

interface f_2<V> : kotlin.reflect.KCallable<V>
