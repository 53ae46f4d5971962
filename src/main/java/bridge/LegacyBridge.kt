/*
 * Declares a Java-static convert extension on LegacyBridge typed to return an okio Source.
 */
package bridge

import okio.Source

class LegacyBridge {
    companion object {
        @JvmStatic
        fun LegacyBridge.convert(): Source = throw NullPointerException()
    }
}
