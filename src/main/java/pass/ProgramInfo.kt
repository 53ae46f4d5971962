/*
 * Holds one program's display settings as a Gson-mappable object with plain getters and setters.
 * Colors, name, note and barcode data travel through JSON under their @SerializedName keys, while
 * the transient fields stay local to the instance. The stored barcode type is an integer that
 * getBarcodeFormat turns into a BarcodeFormat entry.
 */
package pass

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

open class ProgramInfo {
    companion object {
        /**
         * Same mapping rules as the pass parser, but without pretty printing, so toJson output is
         * compact.
         */
        fun createGson() : Gson {
            return GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
        }
    }
    @SerializedName("programId") private var programId: Long = 0
    @SerializedName("name") private var name: String? = null
    @SerializedName("note") private var note: String? = null
    @SerializedName("backgroundColor") private var backgroundColor: String? = null
    @SerializedName("labelColor") private var labelColor: String? = null
    @SerializedName("valueColor") private var valueColor: String? = null
    /**
     * Gson skips transient fields by default, so a local label is neither written to nor read from
     * JSON.
     */
    @Transient private var localLabel: String? = null
    /**
     * Defaults to 0, the ordinal of UNKNOWN.
     */
    @SerializedName("barcodeType") private var barcodeType: Int = BarcodeFormat.UNKNOWN.ordinal
    @SerializedName("barcodeValue") private var barcodeValue: String = ""
    @SerializedName("barcodeAlt") private var barcodeAlt: String = ""

    @Transient private var barcodeFormat: BarcodeFormat = BarcodeFormat.PKBarcodeFormatCode128

    /**
     * Indexes the enum by the stored ordinal; any value outside 0 to 4, negative or too large,
     * falls back to UNKNOWN. For example 2 gives PKBarcodeFormatQR and 9 gives UNKNOWN.
     */
    fun getBarcodeFormat(): BarcodeFormat {
        return try {
            BarcodeFormat.values()[barcodeType]
        } catch (e: ArrayIndexOutOfBoundsException) {
            BarcodeFormat.UNKNOWN
        }
    }

    fun getBackgroundColor(): String? {
        return backgroundColor
    }

    fun getBarcodeAlt(): String {
        return barcodeAlt
    }

    fun getBarcodeType(): Int {
        return barcodeType
    }

    fun getBarcodeValue(): String {
        return barcodeValue
    }

    fun getLabelColor(): String? {
        return labelColor
    }

    fun getLocalLabel(): String? {
        return localLabel
    }

    fun getName(): String? {
        return name
    }

    fun getNote(): String? {
        return note
    }

    fun getProgramId(): Long {
        return programId
    }

    fun getValueColor(): String? {
        return valueColor
    }

    fun setBackgroundColor(clr: String?) {
        backgroundColor = clr
    }

    fun setBarcodeAlt(alt: String) {
        barcodeAlt = alt
    }

    fun setBarcodeType(type: Int) {
        barcodeType = type
    }

    fun setBarcodeValue(value: String) {
        barcodeValue = value
    }

    fun setLabelColor(clr: String?) {
        labelColor = clr
    }

    fun setLocalLabel(label: String?) {
        localLabel = label
    }

    fun setName(nm: String?) {
        name = nm
    }

    fun setNote(nt: String?) {
        note = nt
    }

    fun setProgramId(id: Long) {
        programId = id
    }

    fun setValueColor(clr: String?) {
        valueColor = clr
    }

}
