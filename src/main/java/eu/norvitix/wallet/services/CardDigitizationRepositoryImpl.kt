/*
 * Converts CardDigitizer's PassResult into the Outcome type returned by the repository interface.
 */
package eu.norvitix.wallet.services

import app.digitizer.CardDigitizer
import app.digitizer.ErrorStatus
import app.digitizer.PassResult
import app.outcome.Outcome
import pass.ProgramInfo
import pass.ProgramItem
import java.io.File

class CardDigitizationRepositoryImpl(private val digitizer: CardDigitizer) : CardDigitizationRepository{

    override suspend fun digitize(
        programInfo: ProgramInfo,
        selectedProgram: ProgramItem?
    ): Outcome<File?, ErrorStatus?> {
        // A file result maps to Success, which may hold null; an error maps to Failure with a code
        // built from the status ordinal, for example "#3", or "#null" when there is no status.
        return when (val result = digitizer.digitize(programInfo, selectedProgram)) {
                is PassResult.FileResult -> Outcome.Success(result.file)
                is PassResult.ErrorResult
                -> Outcome.Failure(result.status, "#${result.status?.ordinal}")
        }
    }

   }
