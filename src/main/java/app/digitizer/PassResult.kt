/*
 * Carries either a created pkpass file or an error status, never both.
 */
package app.digitizer

import java.io.File

sealed class PassResult(
    val file: File?,
    val status: ErrorStatus?
) {
    class FileResult(pkpassFile: File) : PassResult(pkpassFile, null)

    class ErrorResult(errorStatus: ErrorStatus) : PassResult(null, errorStatus)
}
