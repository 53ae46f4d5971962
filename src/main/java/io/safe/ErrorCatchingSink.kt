package io.safe

import java.io.IOException

import jc.f_2
import jc.j_2
import jc.x_2

/**
 * Forwarding sink that reports the first I/O failure to [onException] and afterwards
 * ignores further operations, discarding any bytes written to it.
 */
internal open class ErrorCatchingSink(delegate: x_2, private val onException: (IOException) -> Unit) :
    j_2(delegate) {
    /**
     * Set on the first IOException and never cleared, so onException runs at most once per
     * instance.
     */
    private var failed = false

    override fun B0(source: f_2, byteCount: Long) {
        if (!failed) {
            try {
                super.B0(source, byteCount)
            } catch (e: IOException) {
                failed = true
                onException(e)
            }
        } else {
            // After a failure the delegate is no longer used.
            source.h(byteCount)
        }
    }

    /**
     * After a failure, close does not reach the delegate.
     */
    override fun close() {
        if (!failed) {
            try {
                super.close()
            } catch (e: IOException) {
                failed = true
                onException(e)
            }
        }
    }

    override fun flush() {
        if (!failed) {
            try {
                super.flush()
            } catch (e: IOException) {
                failed = true
                onException(e)
            }
        }
    }
}
