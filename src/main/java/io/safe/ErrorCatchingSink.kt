package io.safe

import java.io.IOException

import okio.Buffer
import okio.ForwardingSink
import okio.Sink

/**
 * Forwarding sink that reports the first I/O failure to [onException] and afterwards
 * ignores further writes and flushes, discarding any bytes written to it; close still reaches
 * the delegate.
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
     * Close always reaches the delegate, so it is released after a failure too; a failure already
     * reported is not reported again.
     */
    override fun close() {
        try {
            super.close()
        } catch (e: IOException) {
            if (!failed) {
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
