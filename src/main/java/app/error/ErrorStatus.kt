/*
 * Code tells the UI which of two operations failed. fromOutcome always yields LOADING_FAILED,
 * whatever kind of outcome it is given.
 */
package app.error

import android.content.Context
import app.outcome.Outcome

/**
 * An error handed to the UI in a ResultWrapper: what failed, and the text to show for it.
 */
class ErrorStatus(val code: Code, val message: String?) {
    enum class Code {
        DIGITIZATION_FAILED,
        LOADING_FAILED
    }

    companion object {
        /** A failed load: its message is the failure's cause, which the callers key on. */
        @Suppress("UNUSED_PARAMETER")
        fun fromOutcome(context: Context, outcome: Outcome<*, *>): ErrorStatus =
            ErrorStatus(Code.LOADING_FAILED, (outcome as? Outcome.Failure<*>)?.causeMessage)
    }
}
