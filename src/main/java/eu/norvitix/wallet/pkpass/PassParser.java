/*
 * Turns pass.json text into a tree of plain Java objects with Gson. parse builds a fresh Gson from
 * createGson on each call and maps the JSON onto Pass2, whose nested template classes take their
 * JSON keys from SerializedName. Custom deserializers turn color strings, timestamps, the
 * free-form userInfo object and labelled style values into their Java types. A key that is absent
 * from the JSON leaves its object field null and its numeric or boolean field at 0 or false.
 */
package eu.norvitix.wallet.pkpass;

import android.graphics.Color;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.List;

public final class PassParser implements Serializable {

    public PassParser() {
    }

    public Gson createGson() {
        GsonBuilder builder = new GsonBuilder();

        // Every template field has SerializedName, which overrides this policy, so the policy only
        // affects fields added later without that annotation.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        // Each adapter is bound to its exact type, so every JSON value of that type, wherever it
        // sits in the tree, goes through the matching deserializer below.
        builder.registerTypeAdapter(PassColor.class, new PassColorAdapter());
        builder.registerTypeAdapter(PassDate.class, new ExpirationDateAdapter());
        builder.registerTypeAdapter(DateStyle.class, new DateStyleAdapter());
        builder.registerTypeAdapter(UserInfo.class, new UserInfoAdapter());
        builder.registerTypeAdapter(TextAlignment.class, new TextAlignmentAdapter());
        builder.registerTypeAdapter(BarcodeFormat.class, new BarcodeFormatAdapter());
        builder.registerTypeAdapter(DataDetectorType.class, new DataDetectorTypeAdapter());
        builder.registerTypeAdapter(NumberStyle.class, new NumberStyleAdapter());
        builder.registerTypeAdapter(TransitType.class, new TransitTypeAdapter());

        return builder.create();
    }

    /**
     * Malformed JSON surfaces as a Gson JsonSyntaxException, not as a null result.
     */
    public Pass2 parse(String jsonString) {
        Gson gson = createGson();
        Pass2 pass = gson.fromJson(jsonString, Pass2.class);

        return pass;
    }

    //-----------------------------
    // JSON Adapters
    //-----------------------------

    private class PassColorAdapter implements JsonDeserializer<PassColor> {
        /**
         * The value must be a JSON primitive; an object or array makes getAsJsonPrimitive throw
         * IllegalStateException, which aborts the whole parse. The other label-based adapters
         * below behave the same way.
         */
        @Override
        public PassColor deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) {
            PassColor passColor = new PassColor(je.getAsJsonPrimitive().getAsString());

            return passColor;
        }
    }

    /**
     * It is registered for PassDate, so it serves relevantDate as well as expirationDate.
     */
    private class ExpirationDateAdapter implements JsonDeserializer<PassDate> {
        @Override
        public PassDate deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) {
            PassDate date = new PassDate(je.getAsJsonPrimitive().getAsString());

            return date;
        }
    }

    /**
     * Keeps userInfo as its raw JSON text, so an object of any shape survives without a matching
     * template.
     */
    private class UserInfoAdapter implements JsonDeserializer<UserInfo> {
        @Override
        public UserInfo deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) {
            UserInfo userInfo = new UserInfo(je.toString());

            return userInfo;
        }
    }

    /**
     * Serves both dateStyle and timeStyle, since both are typed DateStyle; the label string goes
     * to fromLabel unchanged.
     */
    private class DateStyleAdapter implements JsonDeserializer<DateStyle> {
        @Override
        public DateStyle deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) {
            DateStyle dateStyle = DateStyle.fromLabel(je.getAsJsonPrimitive().getAsString());

            return dateStyle;
        }
    }

    private class TextAlignmentAdapter implements JsonDeserializer<TextAlignment> {
        @Override
        public TextAlignment deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) {
            TextAlignment value = TextAlignment.fromLabel(je.getAsJsonPrimitive().getAsString());

            return value;
        }
    }

    /**
     * Applies to the single barcode and to every entry of barcodes, since both hold BarcodeFormat
     * values.
     */
    private class BarcodeFormatAdapter implements JsonDeserializer<BarcodeFormat> {
        @Override
        public BarcodeFormat deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) {
            BarcodeFormat value = BarcodeFormat.fromLabel(je.getAsJsonPrimitive().getAsString());

            return value;
        }
    }

    /**
     * Called once for each element of a dataDetectorTypes list.
     */
    private class DataDetectorTypeAdapter implements JsonDeserializer<DataDetectorType> {
        @Override
        public DataDetectorType deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) {
            DataDetectorType value = DataDetectorType.fromLabel(je.getAsJsonPrimitive().getAsString());

            return value;
        }
    }

    private class NumberStyleAdapter implements JsonDeserializer<NumberStyle> {
        @Override
        public NumberStyle deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) {
            NumberStyle value = NumberStyle.fromLabel(je.getAsJsonPrimitive().getAsString());

            return value;
        }
    }

    private class TransitTypeAdapter implements JsonDeserializer<TransitType> {
        @Override
        public TransitType deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) {
            TransitType value = TransitType.fromLabel(je.getAsJsonPrimitive().getAsString());

            return value;
        }
    }

    //-----------------------------
    // JSON Templates
    //-----------------------------

    public class Pass2 implements Serializable {

        /**
         * formatVersion stays 0 when the key is absent, because Gson leaves primitive fields at
         * their default.
         */
        @SerializedName("formatVersion")
        public int formatVersion;

        @SerializedName("passTypeIdentifier")
        public String passTypeIdentifier;

        @SerializedName("serialNumber")
        public String serialNumber;

        @SerializedName("teamIdentifier")
        public String teamIdentifier;

        /**
         * Store identifiers are JSON numbers read into Long values.
         */
        @SerializedName("associatedStoreIdentifiers")
        public List<Long> associatedStoreIdentifiers;

        @SerializedName("associatedPlayIdentifiers")
        public List<String> associatedPlayIdentifiers;

        /**
         * SerializedName maps the JSON key, spelled with upper-case URL, onto the camel-case Java
         * field; the same holds for webServiceURL.
         */
        @SerializedName("appLaunchURL")
        public String appLaunchUrl;

        @SerializedName("userInfo")
        public UserInfo userInfo;

        /**
         * An unparseable timestamp still yields a PassDate, and its getTimeMillis returns 0.
         */
        @SerializedName("expirationDate")
        public PassDate expirationDate;

        /**
         * Absent means false, and the same holds for sharingProhibited.
         */
        @SerializedName("voided")
        public boolean voided;

        @SerializedName("beacons")
        public List<Beacon> beacons;

        @SerializedName("locations")
        public List<Location> locations;

        @SerializedName("maxDistance")
        public int maxDistance;

        @SerializedName("description")
        public String description;

        @SerializedName("organizationName")
        public String organizationName;

        @SerializedName("relevantDate")
        public PassDate relevantDate;

        /**
         * Only the style key present in the JSON is filled; the rest of boardingPass, coupon,
         * eventTicket, generic and storeCard stay null.
         */
        @SerializedName("boardingPass")
        public BoardingPass boardingPass;

        @SerializedName("coupon")
        public Coupon coupon;

        @SerializedName("eventTicket")
        public EventTicket eventTicket;

        @SerializedName("generic")
        public Generic generic;

        @SerializedName("storeCard")
        public StoreCard storeCard;

        /**
         * The single barcode and the barcodes list are read independently, so either, both or
         * neither may be set.
         */
        @SerializedName("barcode")
        public Barcode barcode;

        @SerializedName("barcodes")
        public List<Barcode> barcodes;

        /**
         * All three colors go through PassColorAdapter; a string it does not understand leaves
         * getRgb at 0.
         */
        @SerializedName("backgroundColor")
        public PassColor backgroundColor;

        @SerializedName("foregroundColor")
        public PassColor foregroundColor;

        @SerializedName("groupingIdentifier")
        public String groupingIdentifier;

        @SerializedName("labelColor")
        public PassColor labelColor;

        @SerializedName("logoText")
        public String logoText;

        /**
         * Typed as String, so a JSON boolean here arrives as the text true or false.
         */
        @SerializedName("suppressStripShine")
        public String suppressStripShine;

        @SerializedName("sharingProhibited")
        public boolean sharingProhibited;

        @SerializedName("authenticationToken")
        public String authenticationToken;

        @SerializedName("webServiceURL")
        public String webServiceUrl;

        @SerializedName("nfc")
        public Nfc nfc;
    }

    public class Nfc implements Serializable {
        @SerializedName("message")
        public String message;

        @SerializedName("encryptionPublicKey")
        public String encryptionPublicKey;
    }

    public class Barcode implements Serializable {
        @SerializedName("format")
        public BarcodeFormat format;

        @SerializedName("message")
        public String message;

        @SerializedName("altText")
        public String altText;

        @SerializedName("messageEncoding")
        public String messageEncoding;
    }

    public class PassField implements Serializable {
        @SerializedName("attributedValue")
        public String attributedValue;

        @SerializedName("changeMessage")
        public String changeMessage;

        @SerializedName("dataDetectorTypes")
        public List<DataDetectorType> dataDetectorTypes;

        @SerializedName("label")
        public String label;

        @SerializedName("key")
        public String key;

        /**
         * Typed as String, so Gson's string reading turns a numeric JSON value into its text form.
         */
        @SerializedName("value")
        public String value;

        @SerializedName("textAlignment")
        public TextAlignment textAlignment;

        @SerializedName("dateStyle")
        public DateStyle dateStyle;

        @SerializedName("timeStyle")
        public DateStyle timeStyle;

        @SerializedName("currencyCode")
        public String currencyCode;

        @SerializedName("ignoresTimeZone")
        public boolean ignoresTimeZone;

        @SerializedName("isRelative")
        public boolean isRelative;

        @SerializedName("numberStyle")
        public NumberStyle numberStyle;
    }

    /**
     * Package-private base holding the field groups shared by every pass style.
     */
    class PassStructure implements Serializable {
        @SerializedName("transitType")
        public TransitType transitType;

        @SerializedName("headerFields")
        public List<PassField> headerFields;

        @SerializedName("primaryFields")
        public List<PassField> primaryFields;

        @SerializedName("secondaryFields")
        public List<PassField> secondaryFields;

        @SerializedName("auxiliaryFields")
        public List<PassField> auxiliaryFields;

        @SerializedName("backFields")
        public List<PassField> backFields;
    }

    /**
     * The five subclasses add nothing; they give each style key its own declared type.
     */
    public class BoardingPass extends PassStructure {

    }

    public class Coupon extends PassStructure {

    }

    public class EventTicket extends PassStructure {

    }

    public class Generic extends PassStructure {

    }

    public class StoreCard extends PassStructure {

    }

    public class Location implements Serializable {
        /**
         * Coordinates are read as float and stay 0 when absent.
         */
        @SerializedName("longitude")
        public float longitude;

        @SerializedName("latitude")
        public float latitude;

        @SerializedName("altitude")
        public float altitude;

        @SerializedName("relevantText")
        public String relevantText;
    }

    public class Beacon implements Serializable {
        /**
         * major and minor stay 0 when absent.
         */
        @SerializedName("major")
        public int major;

        @SerializedName("minor")
        public int minor;

        @SerializedName("proximityUUID")
        public String proximityUuid;

        @SerializedName("relevantText")
        public String relevantText;
    }


    //-----------------------------
    // Mixed types
    //-----------------------------

    public class UserInfo implements Serializable {

        /**
         * Raw JSON text of the userInfo value, as produced by JsonElement.toString.
         */
        public String json;

        UserInfo(String json) {
            this.json = json;
        }
    }

    class PassDate implements Serializable {
        private long timeMillis;
        private String rawValue;

        PassDate(String rawValue) {
            // All whitespace is removed first, including any inside the timestamp, so the value
            // parses only if it is valid ISO 8601 once compacted.
            this.rawValue = rawValue.replaceAll("\\s", "");

            try {
                // A ParseException is caught and only logged, so timeMillis keeps its default of 0
                // while rawValue still holds the stripped text.
                ParsePosition parsePosition = new ParsePosition(0);
                Date date = ISO8601Utils.parse(this.rawValue, parsePosition);
                this.timeMillis = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        public long getTimeMillis() {
            return timeMillis;
        }
    }

    class PassColor implements Serializable {
        /**
         * Packed ARGB value; it stays 0 when the source string is not understood.
         */
        private int rgb = 0;
        private int red;
        private int green;
        private int blue;

        private String source;

        /**
         * Constructs a PassColor.
         *
         * @param source Source string in one of the formats: rgb(255, 0, 123) or #FF0000.
         */
        PassColor(String source) {
            this.source = source;

            // A leading # goes to Color.parseColor, which accepts #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException otherwise; that exception propagates out of the
            // constructor.
            if (source.substring(0, 1).equals("#")) {
                this.rgb = Color.parseColor(this.source);
                // For #FF0000, parseColor gives 0xFFFF0000. Masking with 0xff0000 and shifting by
                // 16 yields red 255, while green and blue come out 0; the alpha byte is ignored.
                this.red = (this.rgb & 0xff0000) >> 16;
                this.green = (this.rgb & 0x00ff00) >> 8;
                this.blue = this.rgb & 0x0000ff;
            } else {
                // Stripping letters, whitespace and parentheses turns rgb(255, 0, 123) into
                // 255,0,123, which splits into three tokens.
                String rawStripped = source.replaceAll("[a-zA-Z\\s()]", "");
                String[] tokens = rawStripped.split(",");
                // Any other token count leaves every channel and rgb at 0. An rgba() string with
                // four values is one example.
                if (tokens.length == 3) {
                    this.red = Integer.parseInt(tokens[0]);
                    this.green = Integer.parseInt(tokens[1]);
                    this.blue = Integer.parseInt(tokens[2]);
                    // Alpha is forced to 0xff, so this form is always opaque: 255, 0, 123 packs to
                    // 0xFFFF007B.
                    this.rgb = 0xff000000 | (this.red << 16) | (this.green << 8) | this.blue;
                }
            }
        }

        public int getRgb() {
            return this.rgb;
        }
    }
}
