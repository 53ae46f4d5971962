/*
 * Tracking calls from any thread add an (event, pass type) pair to a lock-guarded set, so repeats
 * of a pair collapse into one. Example: opened A, shown A, opened A logs two events.
 */
package app.analytics

/**
 * Collects the passes opened and shown on screen and hands them to analytics on flush(), each
 * pass type once per event and flush.
 */
class PassTracker(private val analytics: WalletAnalytics) {

    private val pending = LinkedHashSet<Pair<String, String>>()

    fun trackPassOpened(passTypeId: String, serialNumber: String) = track("pass_opened", passTypeId)

    fun trackPassShown(passTypeId: String, serialNumber: String) = track("pass_shown", passTypeId)

    private fun track(event: String, passTypeId: String) {
        synchronized(pending) { pending.add(event to passTypeId) }
    }

    fun flush() {
        // Copying and clearing under the lock, then logging outside it, keeps logEvent from
        // blocking tracking; pairs added meanwhile wait for the next flush.
        val events = synchronized(pending) { pending.toList().also { pending.clear() } }
        events.forEach { (event, passTypeId) -> analytics.logEvent(event, passTypeId) }
    }
}
