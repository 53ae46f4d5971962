/*
 * Declares the suspending digitization call, which returns either a generated pass file or an
 * error status.
 */
package eu.norvitix.wallet.services

import app.digitizer.ErrorStatus
import app.outcome.Outcome
import pass.ProgramInfo
import pass.ProgramItem
import java.io.File

interface CardDigitizationRepository {
    suspend fun digitize(programInfo: ProgramInfo, selectedProgram: ProgramItem?): Outcome<File?, ErrorStatus?>
}
