/*
 * Wraps a string as a Koin StringQualifier, callable statically from Java.
 */
package app.names

import org.koin.core.qualifier.StringQualifier

object NameFactory {
    @JvmStatic
    fun create(name: String) = StringQualifier(name)
}
