/*
 * Compares nullable values with null ordered first, and exposes a shared natural-order comparator
 * cast to the caller's type.
 */
package util.comparison

fun <T : Comparable<*>> compareNullable(obj1:T?, obj2:T?) : Int{
    // The identity check makes two nulls compare as 0.
    return if (obj1 === obj2) {
        0
    } else if (obj1 == null) {
        -1
    } else if (obj2 == null) {
        1
    } else {
        (obj1 as Comparable<Any>).compareTo(obj2)
    }
}

fun <T : Comparable<T>> naturalOrder() : Comparator<T>{
    return NaturalOrderComparator as Comparator<T>
}
