package ne

/**
 * With threshold NONE only NONE passes, and i discards even that.
 */
class a_2 : c_2(b_2.NONE) {

    override fun i(level: b_2, msg: String) {
        // Discards every message.
    }
}
