/*
 * Describes one program entry from the programs table, with JSON keys shortened to codes such as
 * bg, lc and bt. Most values come only from parsing; in code only the logo and strip image strings
 * can be replaced.
 */
package pass

import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

class ProgramItem {
    @SerializedName("id") private var id: Long = 0
    @SerializedName("name") private var name: String? = null

    @SerializedName("bg") private var backgroundColor: String? = null
    @SerializedName("lc") private var labelColor: String? = null
    @SerializedName("vc") private var valueColor: String? = null
    @SerializedName("cc") private var contentColor: String? = null

    @SerializedName("logo") private var logoImage: String? = null
    @SerializedName("strip") private var stripImage: String? = null

    /**
     * Empty string, not null, when the key is absent, since Gson builds the object through its
     * no-argument constructor and this initializer runs.
     */
    @SerializedName("mn") private var shortName: String = ""
    /**
     * Defaults to 1, the ordinal of PKBarcodeFormatCode128, whereas ProgramInfo defaults to
     * UNKNOWN.
     */
    @SerializedName("bt") private var barcodeType: Int = BarcodeFormat.PKBarcodeFormatCode128.ordinal

    @Transient private var barcodeFormat: BarcodeFormat = BarcodeFormat.PKBarcodeFormatCode128

    /**
     * Same lookup as in ProgramInfo: an in-range ordinal picks its entry, so 4 gives
     * PKBarcodeFormatAztec, and anything else yields UNKNOWN.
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

    fun getBarcodeType(): Int {
        return barcodeType
    }

    fun getContentColor(): String? {
        return contentColor
    }

    fun getId(): Long {
        return id
    }

    fun getLabelColor(): String? {
        return labelColor
    }

    fun getLogoImage(): String? {
        return logoImage
    }

    fun getShortName(): String {
        return shortName
    }

    fun getName(): String? {
        return name
    }

    fun getStripImage(): String? {
        return stripImage
    }

    fun getValueColor(): String? {
        return valueColor
    }

    fun setLogoImage(img: String?) {
        logoImage = img
    }

    fun setStripImage(img: String?) {
        stripImage = img
    }

}
