/*
 * Callable that reads a V from a receiver T, also usable as a function.
 */
package nb

interface e_2<T, V> : f_2<V>, (T) -> V {
    fun get(receiver: T): V
    fun j(): a_2<T, V>

    interface a_2<T, V> : kotlin.reflect.KProperty.Getter<V>, (T) -> V
}
