package bridge

import source.SourceHandle

class LegacyBridge {
    companion object {
        /**
         * Java sees this extension as a static method that takes the receiver as its argument.
         */
        @JvmStatic
        fun LegacyBridge.convert(): SourceHandle = throw NullPointerException()
    }
}
