/*
 * Wraps a result as either a Success holding a value or an Error holding an ErrorStatus, each
 * tagged with initiator info.
 */
package app.viewmodel

import app.error.ErrorStatus

sealed class ResultWrapper<out T, out I>(val value: T? = null, val errorStatus: ErrorStatus? = null, private val info: I? = null) {
    class Success<T, I>(value: T, info: I) : ResultWrapper<T, I>(value, info = info)
    class Error<I>(errorStatus: ErrorStatus, info: I? = null) : ResultWrapper<Nothing, I>(errorStatus = errorStatus, info = info)
}
