/*
 * Holds a two-sided result: Success fills first, and Failure fills second and adds a message.
 */
package app.outcome

sealed class Outcome<out T, out S>(
    val first: T? = null,
    val second: S? = null
) {
    class Success<T>(o: T?) : Outcome<T?, Nothing?>(o, null)
    class Failure<S>(o: S?, val causeMessage: String) : Outcome<Nothing?, S?>(second = o)
}
