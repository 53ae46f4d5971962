package app.error

/**
 * An error handed to the UI in a ResultWrapper: what failed, and the text to show for it.
 */
class ErrorStatus(val code: Code, val message: String?) {
    enum class Code {
        DIGITIZATION_FAILED
    }
}
