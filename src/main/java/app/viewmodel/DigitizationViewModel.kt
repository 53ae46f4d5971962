/*
 * Drives a card digitization wizard by building one shared ProgramInfo card across its steps and
 * exposing progress through LiveData. selectProgram fills the card's program fields and navigates
 * to the scanner section. onBarcodeScanned stores the barcode and navigates to the card info
 * section. digitizeNewCard trims the barcode fields, submits the card with its program through the
 * repository, and publishes a ResultWrapper. Every step also logs an analytics event, and the UI
 * reads the state through the observe methods.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.analytics.WalletAnalytics
import app.digitizer.CardDigitizer
import app.digitizer.ProgramsProvider
import app.error.ErrorStatus
import app.outcome.Outcome
import com.google.zxing.BarcodeFormat
import eu.norvitix.wallet.App
import eu.norvitix.wallet.R
import eu.norvitix.wallet.services.CardDigitizationRepository
import java.text.Normalizer
import kotlinx.coroutines.launch
import pass.BarcodeFormat as PassBarcodeFormat
import pass.ProgramIndexItem
import pass.ProgramInfo

class DigitizationViewModel(
        application: Application,
        private val cardDigitizationRepository: CardDigitizationRepository,
        private val programsTableProvider: ProgramsProvider,
        private val analytics: WalletAnalytics
) : AndroidViewModel(application) {

    /**
     * Starts at the selection section with singleTop true, so the first observer to attach
     * receives that destination.
     */
    private val navCommandLiveData = MutableLiveData(NavCommand(R.id.cardSelectionSection, true))
    private val cardLiveData = MutableLiveData<ProgramInfo>()
    private val programsLiveData = MutableLiveData<List<ProgramIndexItem>>()
    /**
     * Holds wildcard types because a success carries the repository result with null info, while
     * an error carries an ErrorStatus.
     */
    private val resultLiveData = MutableLiveData<ResultWrapper<*, *>>()

    /**
     * The single card that every step mutates; cardLiveData publishes this same reference rather
     * than a copy.
     */
    private val card = ProgramInfo()
    private var barcodeValue: String = ""
    // Name of the scanned barcode format, reported with the digitization event.
    private var barcodeFormat: String = "UNKNOWN"

    /**
     * Posts a Success holding outcome.first, or an Error whose message is the localized failure
     * text, a blank line, then the cause; any other outcome type posts nothing.
     */
    fun digitizeNewCard() {
        // Caps both barcode fields at 128 characters, so a 200-character value keeps its first 128
        // and a value of 128 or fewer is unchanged.
        if (card.getBarcodeValue().length > 128) card.setBarcodeValue(card.getBarcodeValue().substring(0, 128))
        if (card.getBarcodeAlt().length > 128) card.setBarcodeAlt(card.getBarcodeAlt().substring(0, 128))

        // Looks up the program before launching, using whatever id selectProgram last stored.
        val program = programsTableProvider.getProgramById(card.getProgramId())

        viewModelScope.launch {
            val outcome = cardDigitizationRepository.digitize(card, program)
            if (outcome is Outcome.Success<*>) {
                // A null name is reported as an empty name.
                val cardName = card.getName() ?: ""
                analytics.logCardDigitized(
                        merchantId = card.getProgramId(),
                        merchantName = cardName,
                        notePresent = !card.getNote().isNullOrEmpty(),
                        barcodeFormat = card.getBarcodeFormat().toString(),
                        originalBarcodeFormat = barcodeFormat
                )
                resultLiveData.value = ResultWrapper.Success(outcome.first, null)
            } else if (outcome is Outcome.Failure<*>) {
                analytics.logDigitizeFailure(outcome.causeMessage)
                resultLiveData.value = ResultWrapper.Error<Nothing>(ErrorStatus(ErrorStatus.Code.DIGITIZATION_FAILED,
                        getApplication<App>().getString(R.string.digitization_failure) + "\n\n" +
                                outcome.causeMessage))
            }
        }
    }

    /**
     * Keeps the provider's order and preserves every program whose title matches the filter
     * case-insensitively; an empty filter matches all, since every string contains "".
     */
    fun filterPrograms(filter: String) {
        val filteredPrograms = mutableListOf<ProgramIndexItem>()

        for (program in programsTableProvider.getPrograms()) {
            // Strips diacritics so that accented titles match plain-letter filters.
            val programTitle = Normalizer
                    .normalize(program.getTitle(), Normalizer.Form.NFD)
                    .replace("[\\p{InCombiningDiacriticalMarks}]".toRegex(), "")
            // After stripping, "Café" becomes "Cafe", so the filter "cafe" matches.
            if (programTitle.contains(filter, ignoreCase = true)) {
                filteredPrograms.add(program)
            } else if (program.getTitle().contains(filter, ignoreCase = true)) {
                filteredPrograms.add(
                        program
                )
            }
        }

        val label = getApplication<App>().getString(R.string.digitization_wizard_custom_program)
        // The custom-program entry with id 0 is always placed first, even when nothing else
        // matches.
        filteredPrograms.add(0,
                ProgramIndexItem(0, label, null, CardDigitizer.backgroundColor, CardDigitizer.textColor)
        )

        programsLiveData.value = filteredPrograms
    }

    /**
     * A positive id copies the title, logo URL and background colour of the first program with
     * that id; an id with no match sets all three to null.
     */
    fun selectProgram(programId: Long) {
        card.setProgramId(programId)
        card.setNote("")
        // Ids of zero or below, including the custom entry's 0, describe a custom card with an
        // empty name and the default colours.
        if (programId > 0) {
            // Each of these lines calls getPrograms and searches the list again.
            card.setName(programsTableProvider.getPrograms().find { it.getProgramId() == programId }?.getTitle())
            card.setLocalLabel(programsTableProvider.getPrograms().find { it.getProgramId() == programId }?.getLogoUrl())
            card.setBackgroundColor(programsTableProvider.getPrograms().find { it.getProgramId() == programId }?.getBgColor())
        } else {
            card.setName("")
            // Label and value colours are set only for custom cards, so the program branch leaves
            // whatever values they already had.
            card.setLabelColor(CardDigitizer.labelColor)
            card.setValueColor(CardDigitizer.textColor)
            card.setBackgroundColor(CardDigitizer.backgroundColor)
        }

        val cardName = card.getName() ?: ""
        analytics.logSelectMerchant(
                programId,
                name = cardName
        )

        cardLiveData.value = card

        navigate(R.id.action_cardSelectionSection_to_barcodeScannerSection)
    }

    /**
     * An empty value counts as manual entry: the barcode fields are cleared, Code 128 is chosen
     * and the format is recorded as "MANUAL".
     */
    fun onBarcodeScanned(barcodeFormat: BarcodeFormat, barcodeValue: String) {
        if (barcodeValue.isEmpty()) {
            card.setBarcodeType(PassBarcodeFormat.PKBarcodeFormatCode128.ordinal)
            card.setBarcodeValue("")
            card.setBarcodeAlt("")

            this.barcodeValue = ""
            this.barcodeFormat = "MANUAL"

            analytics.logBarcodeScanned(
                    barcodeScanned = false
            )
        } else {
            card.setBarcodeValue(barcodeValue)
            card.setBarcodeAlt(barcodeValue)

            // The card stores the ordinal of the matching pass format, and only four scanner
            // formats have a direct match.
            card.setBarcodeType(when (barcodeFormat) {
                BarcodeFormat.AZTEC -> PassBarcodeFormat.PKBarcodeFormatAztec.ordinal
                BarcodeFormat.CODE_128 -> PassBarcodeFormat.PKBarcodeFormatCode128.ordinal
                BarcodeFormat.PDF_417 -> PassBarcodeFormat.PKBarcodeFormatPDF417.ordinal
                BarcodeFormat.QR_CODE -> PassBarcodeFormat.PKBarcodeFormatQR.ordinal
                else -> {
                    // A null or empty name is reported as "CUSTOM".
                    val cardName = card.getName()?.takeIf { it.isNotEmpty() }
                    analytics.logUnsupportedBarcode(
                            card.getProgramId(),
                            merchantName = cardName ?: "CUSTOM",
                            barcodeFormat = barcodeFormat.toString()
                    )
                    PassBarcodeFormat.PKBarcodeFormatCode128.ordinal // Other formats fall back to Code 128.
                }
            })

            this.barcodeValue = barcodeValue
            this.barcodeFormat = barcodeFormat.toString()

            analytics.logBarcodeScanned(
                    barcodeScanned = true
            )
        }

        navigate(R.id.action_barcodeScannerSection_to_cardInfoSection)
    }

    data class NavCommand(val navAction: Int, val singleTop: Boolean = false, val args: Bundle? = null)
    /**
     * An observer that is active receives the real command and then NavCommand(0); an observer
     * that attaches later sees only the 0 command, so a past navigation is not replayed.
     */
    private fun navigate(navAction: Int, singleTop: Boolean = false, args: Bundle? = null) {
        navCommandLiveData.value = NavCommand(navAction, singleTop, args)
        navCommandLiveData.value = NavCommand(0)
    }

    fun observeCard(owner: LifecycleOwner, observer: Observer<ProgramInfo>) {
        cardLiveData.observe(owner, observer)
    }

    fun observeResult(owner: LifecycleOwner, observer: Observer<ResultWrapper<*, *>>) {
        resultLiveData.observe(owner, observer)
    }

    fun observePrograms(owner: LifecycleOwner, observer: Observer<List<ProgramIndexItem>>) {
        programsLiveData.observe(owner, observer)
    }

    fun observeNavCommand(owner: LifecycleOwner, observer: Observer<NavCommand>) {
        navCommandLiveData.observe(owner, observer)
    }
}
