/*
 * Abstracts a card connection that exposes an okio Sink for writing and a disconnect call.
 */
package io.safe

import okio.Sink

interface CardSession {
    val connection: Sink
    fun disconnect()
}
