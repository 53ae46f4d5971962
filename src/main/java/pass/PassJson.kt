/*
 * Models a pass JSON document as Gson-mapped classes and parses it through the companion. parse
 * builds a Gson with createGson and maps the whole text onto PassJsonData. PassJsonData holds the
 * top-level pass properties, one nullable FieldGroups subtype per pass style, barcodes, NFC info
 * and user info. Every field-group subtype uses one inherited layout of lists made of FieldItem
 * entries. Setters on the nested types let callers fill in or change a parsed object's values
 * afterward.
 */
package pass

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PassJson : Serializable {

    companion object Factory {
        fun createGson(): Gson {
            return GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setPrettyPrinting()
                .create()
        }

        /**
         * Maps the whole string onto PassJsonData in one pass; keys with no matching field are
         * ignored, and malformed JSON makes Gson throw JsonSyntaxException.
         */
        fun parse(jsonString: String): PassJsonData {
            return createGson().fromJson(jsonString, PassJsonData::class.java)
        }
    }

    /**
     * Shared layout for every pass style: the subclasses below add no fields, so Gson fills the
     * same inherited members for each of them. The list fields start empty, so a parsed group
     * whose JSON omits a list still holds an empty list rather than null.
     */
    open class FieldGroups {
        @SerializedName("transitType") private var transitType: String? = null
        @SerializedName("auxiliaryFields") private var auxiliaryFields: List<FieldItem> = ArrayList()
        @SerializedName("backFields") private var backFields: List<FieldItem> = ArrayList()
        @SerializedName("headerFields") private var headerFields: List<FieldItem> = ArrayList()
        @SerializedName("primaryFields") private var primaryFields: List<FieldItem> = ArrayList()
        @SerializedName("secondaryFields") private var secondaryFields: List<FieldItem> = ArrayList()

        fun getHeaderFields(): List<FieldItem> {
            return headerFields
        }

        fun getSecondaryFields(): List<FieldItem> {
            return secondaryFields
        }

        fun setAuxiliaryFields(aux: List<FieldItem>) {
            auxiliaryFields = aux
        }

        fun setHeaderFields(flds: List<FieldItem>) {
            headerFields = flds
        }

        fun setPrimaryFields(flds: List<FieldItem>) {
            primaryFields = flds
        }

        fun setSecondaryFields(flds: List<FieldItem>) {
            secondaryFields = flds
        }
    }

    /**
     * Adds nothing to FieldGroups; PassJsonData gives each pass-style key its own such subtype,
     * and all of them are parsed with the inherited layout.
     */
    class BoardingPassFields : FieldGroups() {

    }

    class CouponFields : FieldGroups() {

    }

    class EventTicketFields : FieldGroups() {

    }

    class GenericFields : FieldGroups() {

    }

    class StoreCardFields : FieldGroups()

    /**
     * One labeled entry inside a field list. Only label and value can be set in code; the other
     * properties come from parsing, with the two flags left false and dataDetectorTypes left empty
     * when their keys are absent.
     */
    class FieldItem {
        @SerializedName("key") private var key: String? = null
        @SerializedName("label") private var label: String? = null
        @SerializedName("value") private var value: String? = null
        @SerializedName("textAlignment") private var textAlignment: String? = null
        @SerializedName("attributedValue") private var attributedValue: String? = null
        @SerializedName("changeMessage") private var changeMessage: String? = null
        @SerializedName("dateStyle") private var dateStyle: String? = null
        @SerializedName("timeStyle") private var timeStyle: String? = null
        @SerializedName("ignoresTimeZone") private var ignoresTimeZone: Boolean = false
        @SerializedName("isRelative") private var isRelative: Boolean = false
        @SerializedName("currencyCode") private var currencyCode: String? = null
        @SerializedName("numberStyle") private var numberStyle: String? = null
        @SerializedName("dataDetectorTypes") private var dataDetectorTypes: List<String> =
            ArrayList()

        fun setLabel(lbl: String?) {
            label = lbl
        }

        fun setValue(str: String?) {
            value = str
        }

    }

    /**
     * NFC payload; its two strings are filled only by parsing.
     */
    class NfcInfo {
        @SerializedName("message") private var message: String? = null
        @SerializedName("encryptionPublicKey") private var encryptionPublicKey: String? = null
    }

    /**
     * Has no fields, so Gson creates an empty instance for a userInfo object and drops whatever
     * keys it holds.
     */
    class UserInfo {

    }

    /**
     * A barcode entry; format, message and altText are plain strings here, not BarcodeFormat
     * values.
     */
    class Barcode {
        @SerializedName("altText")
        private var altText: String? = null // Text displayed near the barcode

        @SerializedName("format")
        private var format: String? = null // Barcode format

        @SerializedName("message")
        private var message: String? = null // Message encoded by the barcode

        /**
         * Has no setter, so this default stays unless the parsed JSON supplies messageEncoding.
         */
        @SerializedName("messageEncoding")
        private var messageEncoding: String? = "iso-8859-1" // encoding used for message

        fun setAltText(alt: String?) {
            altText = alt
        }

        fun setFormat(fmt: String?) {
            format = fmt
        }

        fun setMessage(msg: String?) {
            message = msg
        }
    }

    /**
     * Root of a parsed pass. As an inner class each instance belongs to an enclosing PassJson, so
     * Kotlin code outside must create it through one, as in PassJson().PassJsonData().
     */
    inner class PassJsonData : Serializable {

        /**
         * The barcodes list and the single barcode object are read from separate keys; this
         * returns only the list, or null when the JSON has no barcodes key.
         */
        fun getBarcodes(): List<Barcode>? {
            return barcodes
        }

        fun getStoreCard(): StoreCardFields? {
            return storeCard
        }

        fun setAuthenticationToken(token: String?) {
            authenticationToken = token
        }

        fun setBackgroundColor(h: String?) {
            backgroundColor = h
        }

        fun setDescription(d: String?) {
            description = d
        }

        fun setForegroundColor(h: String?) {
            foregroundColor = h
        }

        fun setLabelColor(h: String?) {
            labelColor = h
        }

        fun setLogoText(t: String?) {
            logoText = t
        }

        fun setOrganizationName(n: String?) {
            organizationName = n
        }

        fun setPassTypeIdentifier(n: String?) {
            passTypeIdentifier = n
        }

        fun setSerialNumber(n: String?) {
            serialNumber = n
        }

        @SerializedName("description") private var description: String? = null
        @SerializedName("organizationName") private var organizationName: String? = null
        @SerializedName("passTypeIdentifier") private var passTypeIdentifier: String? = null
        @SerializedName("serialNumber") private var serialNumber: String? = null
        @SerializedName("teamIdentifier") private var teamIdentifier: String? = null
        /**
         * Flags and numbers in this class read as false or 0 when their keys are missing.
         */
        @SerializedName("sharingProhibited") private var sharingProhibited: Boolean = false
        @SerializedName("associatedStoreIdentifiers") private var associatedStoreIdentifiers: List<Int>? =
            null
        @SerializedName("appLaunchURL") private var appLaunchURL: String? = null
        @SerializedName("userInfo") private var userInfo: UserInfo? = null
        @SerializedName("expirationDate") private var expirationDate: String? = null
        @SerializedName("voided") private var voided: Boolean = false
        @SerializedName("beacons") private var beacons:  List<Any>? = null
        @SerializedName("locations") private var locations: List<Any>? = null
        @SerializedName("maxDistance") private var maxDistance: Int = 0
        @SerializedName("relevantDate") private var relevantDate: String? = null
        @SerializedName("boardingPass") private var boardingPass: BoardingPassFields? = null
        @SerializedName("coupon") private var coupon: CouponFields? = null
        @SerializedName("eventTicket") private var eventTicket: EventTicketFields? = null
        @SerializedName("generic") private var generic: GenericFields? = null
        @SerializedName("storeCard") private var storeCard: StoreCardFields? = null
        @SerializedName("barcode") private var barcode: Barcode? = null
        @SerializedName("barcodes") private var barcodes: List<Barcode>? = null
        @SerializedName("backgroundColor") private var backgroundColor: String? = null
        @SerializedName("foregroundColor") private var foregroundColor: String? = null
        @SerializedName("groupingIdentifier") private var groupingIdentifier: String? = null
        @SerializedName("labelColor") private var labelColor: String? = null
        @SerializedName("logoText") private var logoText: String? = null
        @SerializedName("suppressStripShine") private var suppressStripShine: String? = null
        @SerializedName("authenticationToken") private var authenticationToken: String? = null
        @SerializedName("webServiceURL") private var webServiceURL: String? = null
        @SerializedName("nfc") private var nfc: NfcInfo? = null
        @SerializedName("formatVersion") private var formatVersion: Int = 0
    }

}
