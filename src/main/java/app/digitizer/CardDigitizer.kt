/*
 * Turns a ProgramInfo, with an optional ProgramItem, into a .pkpass store-card file in the app
 * cache. digitize drives every step in a fixed order. It checks the input with canDigitize and
 * fills in colours and barcode type with createPassInfo. It then unpacks the bundled template into
 * the template cache directory, swaps in downloaded strip and logo images for program cards, and
 * rewrites pass.json. Last, it packs the template directory into the result directory. All steps
 * share the same fixed cacheDir subdirectories, so each depends on the files the previous one
 * left, and overlapping digitize calls would work on the same files.
 */
package app.digitizer

import android.content.Context
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonSyntaxException
import eu.norvitix.wallet.App
import eu.norvitix.wallet.AppPreferences
import eu.norvitix.wallet.utils.DebugLog
import eu.norvitix.wallet.utils.FileUtils
import eu.norvitix.wallet.utils.Sha1Utils
import eu.norvitix.wallet.utils.ZipPacker
import eu.norvitix.wallet.utils.ZipUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pass.BarcodeFormat
import pass.PassJson
import pass.PassJson.PassJsonData
import pass.ProgramInfo
import pass.ProgramItem
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.UUID

/**
 * Keeps only the context and a Crashlytics handle as fields; all working state lives in files
 * under context.cacheDir.
 */
class CardDigitizer(appContext: Context) {

    private val context: Context = appContext

    /**
     * Assigned in the init block at the end of the class and used only when AppPreferences reports
     * Crashlytics as enabled.
     */
    private val crashlytics: FirebaseCrashlytics

    // region helpers
    companion object {
        /**
         * Code128 ordinal, the barcode type createPassInfo falls back to when neither the item nor
         * the info has a known format.
         */
        private val defaultBarcodeFormat: Int = BarcodeFormat.PKBarcodeFormatCode128.ordinal
        /**
         * Colour trio createPassInfo applies when the chosen colour source has no background
         * colour.
         */
        val backgroundColor: String = "#ffffff"
        val labelColor: String = "#666666"
        val textColor: String = "#000000"

        /**
         * Custom card names longer than this are rejected, and notes longer than this go to the
         * secondary field instead of the header.
         */
        private val maxFieldLength: Int = 20

        /**
         * The template is unpacked into TEMPLATE_DIR under cacheDir, edited there, then packed
         * into a file under RESULT_DIR.
         */
        private val TEMPLATE_DIR = "digitizationTemplate"
        private val RESULT_DIR = "digitizationResult"
        private val TEMPLATE_NAME = "template.pkpass"
        /**
         * Entry names inside the unpacked template that the image and json steps overwrite or
         * read.
         */
        private val LOGO_NAME = "logo@2x.png"
        private val STRIP_NAME = "strip@2x.png"
        private val PASS_JSON_NAME = "pass.json"

        /**
         * Written verbatim as header field labels in pass.json.
         */
        private val PROGRAM_LABEL_KEY = "program_label"
        private val NOTE_LABEL_KEY = "note_label"
    }

    /**
     * A barcode value is always required. Program id 0 marks a custom card, which also needs a
     * name of 1 to 20 characters and a known barcode format. Any other id, negative included,
     * needs a non-null item instead. For example, id 0 with name "Gym" and format UNKNOWN gives
     * false.
     */
    private fun canDigitize(info: ProgramInfo, item: ProgramItem?) : Boolean  {
        if (info.getBarcodeValue().isEmpty()) {
            return false
        }
        if (info.getProgramId() == 0L) {
            if (info.getName().isNullOrEmpty() || info.getName()!!.length > maxFieldLength) {
                return false
            }

            if (info.getBarcodeFormat() === BarcodeFormat.UNKNOWN) {
                return false
            }
        }
        else {
            if (item == null) {
                return false
            }
        }
        return true
    }

    /**
     * Builds a new ProgramInfo rather than editing the caller's object, copying id, barcode value
     * and alt, name and note.
     */
    private fun createPassInfo(info: ProgramInfo, item: ProgramItem?) : ProgramInfo  {
        val passInfo = ProgramInfo()
        passInfo.setProgramId(info.getProgramId())
        passInfo.setBarcodeValue(info.getBarcodeValue())
        passInfo.setBarcodeAlt(info.getBarcodeAlt())
        passInfo.setName(info.getName())
        passInfo.setNote(info.getNote())
        // Colours are taken as a set of three from the info for custom cards, or from the item
        // otherwise, but only when that source's background colour is non-empty. So a source with
        // a background but a null label colour passes the null through.
        if (info.getProgramId() == 0L) {
            if(!(info.getBackgroundColor().isNullOrEmpty())) {
                passInfo.setBackgroundColor(info.getBackgroundColor())
                passInfo.setLabelColor(info.getLabelColor())
                passInfo.setValueColor(info.getValueColor())
            } else {
                passInfo.setBackgroundColor(backgroundColor)
                passInfo.setLabelColor(labelColor)
                passInfo.setValueColor(textColor)
            }
        } else {
            // With a null item the safe call yields null, isNullOrEmpty is true and the defaults
            // apply.
            if(!(item?.getBackgroundColor().isNullOrEmpty())) {
                passInfo.setBackgroundColor(item?.getBackgroundColor())
                passInfo.setLabelColor(item?.getLabelColor())
                passInfo.setValueColor(item?.getValueColor())
            } else {
                passInfo.setBackgroundColor(backgroundColor)
                passInfo.setLabelColor(labelColor)
                passInfo.setValueColor(textColor)
            }
        }
        // Barcode type is settled by overwrite order: Code128 first, then the item's type if its
        // format is known, then the info's type if known, so the info wins. For example, an item
        // in QR with an info in UNKNOWN ends with the item's type.
        passInfo.setBarcodeType(defaultBarcodeFormat)
        if (item != null && item.getBarcodeFormat() !== BarcodeFormat.UNKNOWN) {
            passInfo.setBarcodeType(item.getBarcodeType())
        }
        if (info.getBarcodeFormat() !== BarcodeFormat.UNKNOWN) {
            passInfo.setBarcodeType(info.getBarcodeType())
        }
        return passInfo
    }
    // endregion


    /**
     * Extracts the pkpass template from the assets into the cache directory.
     *
     * @return true when the template was extracted
     */
    private fun extractTemplate(): Boolean {
        // prepare template directory
        var file = File(this.context.cacheDir, TEMPLATE_DIR)
        // The old template directory is deleted first so files from an earlier run are not packed
        // into this pass.
        if (file.exists()) {
            FileUtils.delete(file)
        }
        file.mkdir()

        // Extract the zip archive
        val assets = this.context.assets
        val inputStream: InputStream
        var destinationFile: File

        try {
            // ZipUtils.unzip takes file paths, so the asset archive is first copied to a real file
            // in cacheDir.
            inputStream = assets.open(TEMPLATE_NAME)
            destinationFile = File(this.context.cacheDir, TEMPLATE_NAME)
            FileUtils.copyStreamToFile(inputStream, destinationFile)
        } catch (e: IOException) {
            if (AppPreferences.isCrashlyticsEnabled(App.getContext())) {
                crashlytics.log("D/extractPKPassTemplate: copy to cache")
                crashlytics.recordException(e)
            }
            e.printStackTrace()
            return false
        }

        try {
            // Both IOException and IllegalArgumentException from unpacking are logged and end
            // extraction with false.
            ZipUtils.unzip(destinationFile.absolutePath, file.canonicalPath, null)
        } catch (e: IOException) {
            if (AppPreferences.isCrashlyticsEnabled(App.getContext())) {
                crashlytics.log("D/extractPKPassTemplate: ${destinationFile.absolutePath}")
                crashlytics.recordException(e)
            }
            e.printStackTrace()
            return false
        } catch (e: IllegalArgumentException) {
            if (AppPreferences.isCrashlyticsEnabled(App.getContext())) {
                crashlytics.log("D/extractPKPassTemplate: ${destinationFile.absolutePath}")
                crashlytics.recordException(e)
            }
            e.printStackTrace()
            return false
        }

        return true
    }

    /**
     * The file name is the serial number, "_", the UUID and ".pkpass". An existing result
     * directory goes to FileUtils.deleteRecursive; otherwise it is created. The whole template
     * directory, with the edited pass.json and images, is then packed into that file.
     */
    private fun buildPkPassFile(serialNumber: String, UUID: String): File {
        val resultFileName = serialNumber + "_" + UUID + ".pkpass"
        var file = File(this.context.cacheDir, RESULT_DIR)
        // prepare .pkpass directory
        if (file.isDirectory) {
            FileUtils.deleteRecursive(file, true)
        } else {
            file.mkdir()
        }

        val pkPassFile = File(file, resultFileName)
        file = File(this.context.cacheDir, TEMPLATE_DIR)
        ZipPacker.packDirectory(file.absolutePath, pkPassFile.absolutePath)

        return pkPassFile
    }

    /**
     * Parse errors, IllegalStateException and read errors all map to null, which updatePassJson
     * treats as failure.
     */
    private fun readPassJson(): PassJson.PassJsonData? {
        val passJson: PassJsonData?
        val directory = File(this.context.cacheDir, TEMPLATE_DIR)
        val inputFile = File(directory, PASS_JSON_NAME)

        try {
            val inputString = FileUtils.readText(inputFile)
            passJson = PassJson.parse(inputString)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            return null
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        return passJson
    }

    /**
     * Both the Glide download and the copy run on Dispatchers.IO because submit().get() blocks
     * until the file is ready. Any exception is logged and returns false.
     */
    private suspend fun replaceImg(url: String, destinationFile: File) : Boolean {
        DebugLog.logDebugByName("REPLACE", url, destinationFile.absolutePath)
        try {
            val imgFile = withContext(Dispatchers.IO) { Glide.with(this@CardDigitizer.context).asFile().load(url).submit().get() }
            withContext(Dispatchers.IO) { FileUtils.copyFile(imgFile, destinationFile) }
        } catch (e: Exception) {
            e.printStackTrace()
            if (AppPreferences.isCrashlyticsEnabled(App.getContext())) {
                crashlytics.log("D/CardDigitizer::replaceImg: ${url} to ${destinationFile.absolutePath}")
                crashlytics.recordException(e)
            }
            return false
        }
        return true
    }

    /**
     * Returns true only when the item has a non-empty strip URL and the download and copy succeed;
     * digitize ignores this result.
     */
    private suspend fun replaceStrip(item: ProgramItem?) : Boolean {
        if(item != null) {
             val stripUrl = item.getStripImage()
            if (!stripUrl.isNullOrEmpty()) {
                val path = File(this.context.cacheDir, "$TEMPLATE_DIR/$STRIP_NAME")
                return replaceImg(stripUrl, path)
            }
        }
        return false
    }

    /**
     * Same as replaceStrip but for the logo. Its result tells updatePassJson whether the logo text
     * should be cleared.
     */
    private suspend fun replaceLogo(item: ProgramItem?) : Boolean {
        if(item != null) {
             val logoUrl = item.getLogoImage()
            if (!logoUrl.isNullOrEmpty()) {
                val path = File(this.context.cacheDir, "$TEMPLATE_DIR/$LOGO_NAME")
                return replaceImg(logoUrl, path)
            }
        }
        return false
    }

    /**
     * A program card whose item is null is refused before pass.json is read.
     */
    private fun updatePassJson(info: ProgramInfo, item: ProgramItem?, newUUID: String, serialNumber: String, replaceLogo: Boolean) : Boolean {
        if (info.getProgramId() > 0L && item == null) {
            return false
        }

        // Read pass.json
        val passJson: PassJsonData = this.readPassJson() ?: return false

        // Set data to pass.json
        passJson.setPassTypeIdentifier(newUUID)
        passJson.setSerialNumber(serialNumber)
        if (info.getProgramId() > 0L) {

            // For program cards the organisation name is the short name plus the upper-cased
            // content colour in parentheses. For example, short name "Acme" with content colour
            // "gold" gives "Acme (GOLD)". The description adds the item name between them.
            passJson.setOrganizationName("" + item?.getShortName() +
                    if (item?.getContentColor() != null) " (${item.getContentColor()!!.uppercase(Locale.getDefault())})" else "")

            // Logo text is dropped when a logo image replaced the template logo.
            passJson.setLogoText(if (replaceLogo || item == null) null else item.getShortName())
            val shortNameText = "" + item?.getShortName()
            passJson.setDescription(shortNameText +
                    (if (item?.getName() != null) (if (shortNameText.isEmpty()) item.getName() else " " + item.getName()) else "") +
                    if (item?.getContentColor() != null) " (${item.getContentColor()!!.uppercase(Locale.getDefault())})" else "")

            val backSide = passJson.getStoreCard()
            // Header field 0 shows the item name if present. Failing that, it shows a note of at
            // most 20 characters; otherwise the header list is emptied. A note not already in the
            // header goes to secondary field 0. For example, name "Gold Club" with note "Member
            // 12" puts the name in the header and the note in the secondary field.
            var header : PassJson.FieldItem? = backSide?.getHeaderFields()?.get(0)
            val name : String? = item?.getName()
            val note : String? = info.getNote()
            var usedHeader = false
            if (!name.isNullOrEmpty()) {
                header?.setLabel(PROGRAM_LABEL_KEY)
                header?.setValue(name)
            } else if (!note.isNullOrEmpty() && note.length <= maxFieldLength) {
                header?.setLabel(NOTE_LABEL_KEY)
                header?.setValue(note)
                usedHeader = true
            }
            else {
                backSide?.setHeaderFields(emptyList())
            }
            if(!usedHeader && !note.isNullOrEmpty()){
                var secondary : PassJson.FieldItem? = backSide?.getSecondaryFields()?.get(0)
                secondary?.setValue(note)
            } else {
                backSide?.setSecondaryFields(emptyList())
            }
        } else {
            // Custom cards use the info name for organisation, description and logo text. A note
            // of at most 20 characters fills the header and drops the secondary field. A longer
            // note does the reverse, and no note drops both.
            passJson.setOrganizationName(info.getName())
            passJson.setDescription(info.getName())
            passJson.setLogoText(info.getName())

            val note = info.getNote()
            val backSide = passJson.getStoreCard()
            var usedHeader = false
            if (!note.isNullOrEmpty()) {
                if (note.length <= maxFieldLength) {
                    backSide?.getHeaderFields()?.get(0)?.setValue(note)
                    backSide?.getHeaderFields()?.get(0)?.setLabel(NOTE_LABEL_KEY)
                    usedHeader = true
                }
                else {
                    backSide?.setHeaderFields(emptyList())
                }
                if(!usedHeader) {
                    backSide?.getSecondaryFields()?.get(0)?.setValue(note)
                }
                else {
                    backSide?.setSecondaryFields(emptyList())
                }
            }
            else{
                backSide?.setHeaderFields(emptyList())
                backSide?.setSecondaryFields(emptyList())
            }
        }

        // store ProgramInfo json in the authenticationToken field
        passJson.setAuthenticationToken(ProgramInfo.createGson().toJson(info))

        // These colours come from the info digitize built with createPassInfo, so defaults are
        // already applied.
        passJson.setBackgroundColor(info.getBackgroundColor())
        passJson.setLabelColor(info.getLabelColor())
        passJson.setForegroundColor(info.getValueColor())

        // The barcode type is used as an index into BarcodeFormat.values(). An out-of-range value
        // such as 99 or -1 throws, is ignored, and leaves Code128.
        var barcodeFormatString: String? = BarcodeFormat.PKBarcodeFormatCode128.toString()
        try {
            barcodeFormatString = BarcodeFormat.values()[info.getBarcodeType()].toString()
        } catch (e: ArrayIndexOutOfBoundsException) {
        }
        passJson.getBarcodes()!!.get(0).setFormat(barcodeFormatString)
        // The alt text falls back to the barcode value itself when no alt is set.
        passJson.getBarcodes()!!.get(0).setAltText(if (info.getBarcodeAlt().isEmpty()) info.getBarcodeValue() else info.getBarcodeAlt())
        passJson.getBarcodes()!!.get(0).setMessage(info.getBarcodeValue())

        // Primary and auxiliary fields are emptied for every card kind.
        val backSide = passJson.getStoreCard()
        backSide?.setPrimaryFields(emptyList())
        backSide?.setAuxiliaryFields(emptyList())

        // Write pass.json into cache directory
        val outputString = PassJson.createGson().toJson(passJson)
        // Overwrites pass.json inside the template directory, which buildPkPassFile packs next.
        val directory = File(this.context.cacheDir, TEMPLATE_DIR)
        val outputFile = File(directory, PASS_JSON_NAME)

        outputFile.writeText(outputString)

        return true
    }


    // region public
    suspend fun digitize(info: ProgramInfo, item: ProgramItem?): PassResult {
        // Validation runs on the caller's info and item before any file is touched.
        if (!this.canDigitize(info, item)) {
            return PassResult.ErrorResult(ErrorStatus.INVALID_PARAMETERS)
        }

        // Colours and barcode type come from usedInfo from here on, while the serial number reads
        // the original info, which carries the same id.
        val usedInfo : ProgramInfo = createPassInfo(info, item)


        // Extract template
        if (!this.extractTemplate()) {
            return PassResult.ErrorResult(ErrorStatus.UNABLE_TO_EXTRACT_PKPASS_TEMPLATE)
        }

        // The random UUID becomes both the passTypeIdentifier and part of the result file name.
        val uuid: String = UUID.randomUUID().toString()
        var serialNumber: String = ""

        // Program cards get a serial built from the id, for example id 42 ends in "42". Custom
        // cards use Sha1Utils.sha1OfString of the name, so the same name always yields the same
        // serial.
        if (info.getProgramId() > 0L) {
            serialNumber = "YourWalletDig-" + info.getProgramId()
        } else {
            serialNumber = "YourWalletDig-" + Sha1Utils.sha1OfString(info.getName())
        }
        val hasLogo : Boolean
        // Images are replaced only for program cards. Custom cards get hasLogo false, so their
        // logo text keeps the name.
        if(usedInfo.getProgramId() > 0L ) {
            replaceStrip(item)
            hasLogo = replaceLogo(item)
        }
        else{
            hasLogo = false
        }
        // Update pass.json
        if (!this.updatePassJson(usedInfo, item, uuid, serialNumber, hasLogo)) {
            return PassResult.ErrorResult(ErrorStatus.UNABLE_TO_UPDATE_PASS_JSON)
        }

        // Create result file (zip bundle)
        val pkPassFile: File = this.buildPkPassFile(serialNumber, uuid)
            ?: return PassResult.ErrorResult(ErrorStatus.PKPASS_CREATION_FAILED)

        // The file lives under cacheDir/digitizationResult and is replaced by the next digitize
        // call.
        return PassResult.FileResult(pkPassFile)
    }
    // endregion

    // region constructor
    init {
        // The Crashlytics instance is fetched once, when the digitizer is constructed.
        crashlytics = FirebaseCrashlytics.getInstance()
    }
    // endregion
}
