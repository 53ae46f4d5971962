/*
 * Declaration order sets comparison order, so NONE ranks above ERROR.
 */
package ne

enum class b_2 {
    DEBUG,
    INFO,
    ERROR,
    NONE,
}
