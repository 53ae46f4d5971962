/*
 * Generic classifier type adding a one-argument Boolean test and requiring hashCode.
 */
package nb

interface b_2<T> : kotlin.reflect.KClassifier {
    fun a(value: Any?): Boolean
    override fun hashCode(): Int
}
