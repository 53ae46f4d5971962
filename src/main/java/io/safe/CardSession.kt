package io.safe

import card.CardConnection

/**
 * Pairs a card connection with a way to end the session.
 */
interface CardSession {
    val connection: CardConnection
    fun disconnect()
}
