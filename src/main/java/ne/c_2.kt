/*
 * Level-filtered logger: b, f and d log at DEBUG, INFO and ERROR, passing the message to the
 * subclass's i only when that level is enabled.
 */
package ne

abstract class c_2(level: b_2) {
    private var a: b_2 = level

    abstract fun i(level: b_2, msg: String)

    private fun c(level: b_2, msg: String) {
        if (a(level)) {
            i(level, msg)
        }
    }

    private fun a(level: b_2): Boolean {
        // Uses enum order: a threshold of INFO drops DEBUG but passes INFO and ERROR, while NONE
        // drops every DEBUG, INFO and ERROR message.
        return a <= level
    }

    fun b(msg: String) {
        c(b_2.DEBUG, msg)
    }

    fun d(msg: String) {
        c(b_2.ERROR, msg)
    }

    fun e(): b_2 {
        return a
    }

    fun f(msg: String) {
        c(b_2.INFO, msg)
    }

    fun g(lvl: b_2): Boolean {
        return a <= lvl
    }

    fun h(lvl: b_2, msg: () -> String) {
        if (g(lvl)) {
            c(lvl, msg())
        }
    }
}
