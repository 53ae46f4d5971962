/*
 * Declares file operations that callers use through one interface: opening a FileSource, opening a
 * CardConnection that writes or appends, checking existence, renaming, reading size, and deleting
 * a file or its contents. SYSTEM is the shared default implementation.
 */
package app.filesystem

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import stream.CardConnection
import stream.FileSource

interface FileSystem {
    /**
     * The three opening methods declare FileNotFoundException, and deleteContents declares the
     * broader IOException.
     */
    @Throws(FileNotFoundException::class)
    fun source(file: File): FileSource

    @Throws(FileNotFoundException::class)
    fun sink(file: File): CardConnection

    fun delete(file: File)

    @Throws(FileNotFoundException::class)
    fun appendingSink(file: File): CardConnection

    fun exists(file: File): Boolean
    fun rename(from: File, to: File)
    fun size(file: File): Long

    @Throws(IOException::class)
    fun deleteContents(file: File)

    companion object {
        @JvmField
        val SYSTEM: FileSystem = SystemFileSystem()
    }
}
