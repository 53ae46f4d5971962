/*
 * Declares an exception type built from one message string that extends Throwable directly.
 */
package app.exception

class AppException(s: String) : Throwable(s)
