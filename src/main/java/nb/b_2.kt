package nb

/**
 * The type parameter T appears in none of the members declared here.
 */
interface b_2<T> : c_2 {
    fun a(value: Any?): Boolean
    override fun hashCode(): Int
}
