/*
 * Defines a contract for types that supply pass data as an okio Source.
 */
package app.contract

import okio.Source

interface PassProvider {
    fun getSource(): Source
}
