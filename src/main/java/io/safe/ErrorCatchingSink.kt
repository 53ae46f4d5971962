package io.safe

import java.io.IOException

import okio.Buffer
import okio.ForwardingSink
import okio.Sink

/**
 * Forwarding sink that reports the first I/O failure to [onException] and afterwards
 * ignores further operations, discarding any bytes written to it.
 */
internal open class ErrorCatchingSink(delegate: Sink, private val onException: (IOException) -> Unit) :
    ForwardingSink(delegate) {
    /**
     * Set on the first IOException and never cleared, so onException runs at most once per
     * instance.
     */
    private var failed = false

    override fun write(source: Buffer, byteCount: Long) {
        if (!failed) {
            try {
                super.write(source, byteCount)
            } catch (e: IOException) {
                failed = true
                onException(e)
            }
        } else {
            // After a failure the delegate is no longer used.
            source.skip(byteCount)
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
