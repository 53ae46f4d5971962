package eu.norvitix.wallet.pkpass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;

import eu.norvitix.wallet.App;
import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.utils.FileUtils;
import eu.norvitix.wallet.utils.RandomCodeGenerator;
import eu.norvitix.wallet.utils.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class represents whole .pkpass file and provides access to all of its content such as fields,
 * images, translations and other.
 */
public final class Pass implements Closeable, Serializable {

    private static final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;
    private static final int DEFAULT_FOREGROUND_COLOR = Color.BLACK;
    private static final int DEFAULT_LABEL_COLOR = 0xFFED1A53;

    private static final String FILE_MANIFEST = "manifest.json";
    private static final String FILE_PASS_JSON = "pass.json";
    private static final String FILE_PASS_STRINGS = "pass.strings";
    private static final String FILE_PNG1x_BACKGROUND = "background.png";
    private static final String FILE_PNG2x_BACKGROUND = "background@2x.png";
    private static final String FILE_PNG3x_BACKGROUND = "background@3x.png";
    private static final String FILE_PNG1x_ICON = "icon.png";
    private static final String FILE_PNG2x_ICON = "icon@2x.png";
    private static final String FILE_PNG3x_ICON = "icon@3x.png";
    private static final String FILE_PNG1x_LOGO = "logo.png";
    private static final String FILE_PNG2x_LOGO = "logo@2x.png";
    private static final String FILE_PNG3x_LOGO = "logo@3x.png";
    private static final String FILE_PNG1x_STRIP = "strip.png";
    private static final String FILE_PNG2x_STRIP = "strip@2x.png";
    private static final String FILE_PNG3x_STRIP = "strip@3x.png";
    private static final String FILE_PNG1x_THUMBNAIL = "thumbnail.png";
    private static final String FILE_PNG2x_THUMBNAIL = "thumbnail@2x.png";
    private static final String FILE_PNG3x_THUMBNAIL = "thumbnail@3x.png";
    private static final String FILE_PNG1x_FOOTER = "footer.png";
    private static final String FILE_PNG2x_FOOTER = "footer@2x.png";
    private static final String FILE_PNG3x_FOOTER = "footer@3x.png";
    private static final String FILE_SIGNATURE = "signature";

    private File mPkPassFile = null; // input file
    private File mCacheDir = null;   // place to store extracted file until it is closed
    /**
     * Set by extractPass before unzipping; close() uses it to find the directory to delete.
     */
    private String mTempName;  // name of the directory with the pass inside the cache directory
    private File mTempPassDir; // directory with the pass inside the cache directory

    private PassParser.Pass2 mPassJson; // parsed pass.json file
    private PassType mPassStyle = PassType.UNKNOWN;
    private PassArchive mManifest;  // parsed manifest.json file

    private String mPassLocale = "en"; // ISO 639-1 code of locale

    /**
     * Stays "" unless checkSignature succeeds and fills it from the certificate.
     */
    private String mPassTypeId = "";

    private HashMap<String, StringsFile> mPassStringsPerLocale; // contains string names and values per locale
    /**
     * In these maps, several locales may point to the same shared default drawable instance.
     */
    private HashMap<String, PassDrawable> mPassBackgroundDrawablePerLocale;
    private HashMap<String, PassDrawable> mPassFooterDrawablePerLocale;
    private HashMap<String, PassDrawable> mPassIconDrawablePerLocale;
    private HashMap<String, PassDrawable> mPassLogoDrawablePerLocale;
    private HashMap<String, PassDrawable> mPassStripDrawablePerLocale;
    private HashMap<String, PassDrawable> mPassThumbnailDrawablePerLocale;

    private PassDrawable mDefaultBackgroundDrawable;
    private PassDrawable mDefaultFooterDrawable;
    private PassDrawable mDefaultIconDrawable;
    private PassDrawable mDefaultLogoDrawable;
    private PassDrawable mDefaultStripDrawable;
    private PassDrawable mDefaultThumbnailDrawable;

    /**
     * Constructor
     *
     * @param context  context providing the cache directory
     * @param file     pkpass file
     */
    public Pass(Context context, File file) {
        // A null or missing file leaves mPkPassFile, mCacheDir and all maps null. open() then
        // returns NotInitialized.
        if (file == null || !file.exists()) return;

        mPkPassFile = file;
        mCacheDir = context.getCacheDir();

        mPassStringsPerLocale = new HashMap<>();

        mPassBackgroundDrawablePerLocale = new HashMap<>();
        mPassFooterDrawablePerLocale = new HashMap<>();
        mPassIconDrawablePerLocale = new HashMap<>();
        mPassLogoDrawablePerLocale = new HashMap<>();
        mPassStripDrawablePerLocale = new HashMap<>();
        mPassThumbnailDrawablePerLocale = new HashMap<>();

        // Default value of locale
        setLocale("en");
    }

    /**
     * Checks if passTypeID taken from the signing certificate matches the passTypeIdentifier
     * specified in pass.json
     */
    private ValidationResult checkPassTypeId() {
        // mPassJson must already be parsed. A null on either side counts as a mismatch, and
        // mPassTypeId is "" unless checkSignature succeeded.
        if (mPassTypeId != null && mPassJson.passTypeIdentifier != null) {
            if (mPassTypeId.equals(mPassJson.passTypeIdentifier)) {
                return ValidationResult.OK;
            }
        }
        return ValidationResult.PassTypeIdMismatch;
    }

    /**
     * This is the method, that validates digest of the manifest.json file, verifies the signature
     * of the manifest and checks if the certificate of the issuer was not expired.
     *
     * @return Validation result that can be printed out. The ValidationResult.OK constant is the
     *         only one indicating success.
     */
    private ValidationResult checkSignature() {
        SignatureVerifier verifier = new SignatureVerifier(
            new File(mTempPassDir, FILE_SIGNATURE),
            new File(mTempPassDir, FILE_MANIFEST)
        );

        // Signature
        ValidationResult result = verifier.loadCertificate();
        // The digest, validity and issuer checks all need the loaded certificate, so a load
        // failure returns its own result first.
        if (result != ValidationResult.OK) return result;

        // Checks stop at the first failure, so this order decides which result is reported when
        // several would fail. mPassTypeId is assigned only after all of them pass.
        if (!verifier.verifyManifestDigest()) return ValidationResult.BadManifestDigest;
        if (!verifier.isCertificateValid()) return ValidationResult.IssuerCertificateExpired;
        if (!verifier.verifyIssuer()) return ValidationResult.SignatureNotVerified;

        // Get the pass type id from certificate
        mPassTypeId = verifier.getUid();

        // All OK
        return ValidationResult.OK;
    }

    /**
     * Deserializes object from byte array
     *
     * @param data Array of bytes with serialized object
     *
     * @return Deserialized instance of object
     */
    public static Pass deserialize(byte[] data) {
        Pass object = null;

        // Null or empty input, or any stream or class error, gives null. Errors are only printed.
        if (data != null && data.length > 0) {
            ByteArrayInputStream byteArrayIS = new ByteArrayInputStream(data);
            ObjectInputStream objectIS = null;
            try {
                objectIS = new ObjectInputStream(byteArrayIS);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (objectIS != null) {
                try {
                    object = (Pass)objectIS.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return object;
    }

    /**
     * Checks if the given contains style fields
     *
     * @return Pass style
     */
    private PassType determinePassStyle() {
        // If pass.json holds several style objects, the first in this order wins: boarding pass,
        // coupon, event ticket, generic, store card.
        if (mPassJson.boardingPass != null) {
            return PassType.BOARDING_PASS;
        } else if (mPassJson.coupon != null) {
            return PassType.COUPON;
        } else if (mPassJson.eventTicket != null) {
            return PassType.EVENT_TICKET;
        } else if (mPassJson.generic != null) {
            return PassType.GENERIC;
        } else if (mPassJson.storeCard != null) {
            return PassType.STORE_CARD;
        }
        return PassType.UNKNOWN;
    }

    /**
     * Unzips the passed pass file to the cache directory
     *
     * @return Validation result that can be printed out. The ValidationResult.Ok constant is the
     *         only one indicating success.
     */
    private ValidationResult extractPass() {
        String name = RandomCodeGenerator.generateCode();
        mTempName = name;

        mTempPassDir = new File(mCacheDir, name);
        // A leftover directory with the same name is removed first, so files from an earlier
        // extraction cannot mix into this one.
        if (mTempPassDir.exists()) {
            FileUtils.delete(mTempPassDir);
        }
        mTempPassDir.mkdir();

        try {
            ZipUtils.unzip(
                mPkPassFile.getAbsolutePath(),
                mTempPassDir.getCanonicalPath(),
                null
            );
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            // The failure goes to Crashlytics only when the user preference allows it. The stack
            // trace is printed either way.
            if (AppPreferences.isCrashlyticsEnabled(App.getContext())) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("D/extractPass: " + mPkPassFile.getAbsolutePath());
                crashlytics.recordException(e);
            }

            e.printStackTrace();
            return ValidationResult.UnableToExtractPassArchive;
        }
        return ValidationResult.OK;
    }

    /**
     * Check if the file has related lproj version and returns its path.
     * Example:
     * If as parameter is provided 'logo@2x.png' and passed locale is 'en',
     * this method retrieves all possible paths for 'logo@2x.png' filename
     * from pass manifest and tests if there is path like 'en.lproj/logo@2x.png'.
     *
     * @param filename file name for which we want to get localized version
     * @param locale   ISO 639-1 code of locale
     *
     * @return relative path of the localized file, or null if the manifest contains no file
     *         with this name
     */
    private String findLocalizedPath(String filename, String locale) {
        // Precondition: mManifest is set, so this only works after readAndCheckManifest has run in
        // open().
        Set<String> paths = mManifest.findFiles(filename);
        // An empty set yields null. A non-empty set always yields some path, even one from an
        // unrelated locale folder, chosen by the set's iteration order.
        if (paths.size() > 0) {
            // Find files in suitable folder (language locale specified by 'locale' parameter)
            for (String path : paths) {
                // Search order is the requested locale, then en, then the archive root, then any
                // match.
                if (path.equals(locale + ".lproj/" + filename)) {
                    return path;
                }
            }

            // Find the English version
            for (String path : paths) {
                if (path.equals("en.lproj/" + filename)) {
                    return path;
                }
            }

            // Find files in root directory
            for (String path : paths) {
                if (path.equals(filename)) {
                    return path;
                }
            }

            // Return the first one
            return paths.iterator().next();
        }
        return null;
    }

    /**
     * This method looks for bitmap either for specified locale or for the default one (if specified
     * locale does not exists).
     *
     * @param drawables Hash table of localized bitmaps
     * @param locale    ISO 639-1 code of locale
     *
     * @return Matching drawable or null
     */
    private Bitmap getDrawable(HashMap<String, PassDrawable> drawables, String locale) {
        // An empty map, before open() or after removeDrawables(), gives null.
        if (drawables.size() > 0) {
            // Look for language specific version
            PassDrawable pd = drawables.get(locale);
            if (pd != null) {
                return pd.getDrawable();
            }
            // Return the default one
            pd = drawables.get("en");
            // Only "en" is tried as a fallback. After open(), loadLocalizedDrawables always stores
            // an "en" entry, so this lookup finds one.
            if (pd != null) {
                return pd.getDrawable();
            }
        }

        return null;
    }

    /**
     * Extracts data about the pass style out of the pass.json file
     *
     * @return PassStructure object presenting properties of one specific pass style
     */
    private PassParser.PassStructure getPassStyleFields() {
        // Null for UNKNOWN, so every field-list getter returns null for a pass without a style
        // object.
        switch (mPassStyle) {
            case BOARDING_PASS:
                return mPassJson.boardingPass;
            case COUPON:
                return mPassJson.coupon;
            case EVENT_TICKET:
                return mPassJson.eventTicket;
            case GENERIC:
                return mPassJson.generic;
            case STORE_CARD:
                return mPassJson.storeCard;
            case UNKNOWN:
                return null;
            default:
                return null;
        }
    }

    /**
     * This method loads image drawables for paths specified by parameters. It loads them as 1x, 2x and
     * 3x (if they exists).
     *
     * @param passDrawable  drawable to load into
     * @param filename1x    filename of 1x drawable
     * @param filename2x    filename of 2x drawable
     * @param filename3x    filename of 3x drawable
     */
    private void loadLocalizedDrawable(PassDrawable passDrawable, String filename1x, String filename2x, String filename3x) {
        if (filename1x != null) {
            File file = new File(mTempPassDir, filename1x);
            passDrawable.loadDrawable(PassDrawable.ImageScale.X1, file);
        }

        if (filename2x != null) {
            File file = new File(mTempPassDir, filename2x);
            passDrawable.loadDrawable(PassDrawable.ImageScale.X2, file);
        }

        if (filename3x != null) {
            File file = new File(mTempPassDir, filename3x);
            passDrawable.loadDrawable(PassDrawable.ImageScale.X3, file);
        }
    }

    /**
     * This method loads all possible image drawables for all languages specified in manifest and
     * default one either.
     */
    private void loadLocalizedDrawables() {
        boolean hasEn = false;
        if (mManifest.getLocales().size() > 0) {
            for (String locale : mManifest.getLocales()) {
                loadLocalizedDrawables(locale);
                if (locale.equals("en")) {
                    hasEn = true;
                }
            }
        }
        // An "en" entry is always added, even when the manifest lists no locales, because
        // getDrawable falls back only to "en". With no locales, it is the only entry.
        if (!hasEn) {
            loadLocalizedDrawables("en");
        }
    }

    /**
     * This method loads all localized strings for languages specified in manifest
     */
    private void loadLocalizedStrings() {
        if (mManifest.getLocales().size() > 0) {
            for (String locale : mManifest.getLocales()) {
                // Because findLocalizedPath falls back, a locale without its own pass.strings is
                // stored with the en, root or some other strings file.
                String path = findLocalizedPath(FILE_PASS_STRINGS, locale);
                if (path != null) {
                    StringsFile sf = new StringsFile();
                    sf.parse(new File(mTempPassDir, path));
                    // Only locales listed in the manifest get entries. Unlike the drawables, no
                    // "en" entry is forced here.
                    mPassStringsPerLocale.put(locale, sf);
                }
            }
        }
    }

    /**
     * This method reads the manifest.json file of the extracted pass and verifies it.
     *
     * @param verifyContent passed to the manifest verification
     *
     * @return Validation result of the manifest. ValidationResult.OK indicates success.
     */
    private ValidationResult readAndCheckManifest(boolean verifyContent) {
        mManifest = new PassArchive(mTempPassDir);
        return mManifest.verify(verifyContent);
    }

    /**
     * Reads the contents of the pass.json file and parses it.
     *
     * @return ValidationResult.OK if everything is OK. Otherwise the reason of the failure.
     */
    private ValidationResult readAndCheckPassJson() {
        File passJson = new File(mTempPassDir, FILE_PASS_JSON);

        String data;
        try {
            data = FileUtils.readText(passJson);
        } catch (IOException e) {
            e.printStackTrace();
            return ValidationResult.UnableToReadPassJson;
        }

        // Parse exceptions are only printed here; the null check below is what reports the
        // failure.
        try {
            mPassJson = new PassParser().parse(data);
        } catch (IllegalStateException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (mPassJson == null) {
            return ValidationResult.PassJsonParseError;
        }

        return ValidationResult.OK;
    }

    /**
     * Serializes object into byte array
     *
     * @param object object we want to serialize
     *
     * @return Serialized object in byte array
     */
    public static byte[] serialize(Pass object) {
        byte[] bytes = null;

        if (object != null) {
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            ObjectOutputStream objectOS = null;
            try {
                objectOS = new ObjectOutputStream(byteArrayOS);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (objectOS != null) {
                try {
                    objectOS.writeObject(object);
                    objectOS.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // This runs even after a failed write, so the result then holds whatever was written
            // before the error. For a non-null object it is never null.
            bytes = byteArrayOS.toByteArray();
        }

        return bytes;
    }

    @Override
    public void close() {
        // Does nothing before open(), since mTempName is still null. Loaded drawables and parsed
        // data stay in memory after this.
        if (mCacheDir != null && mTempName != null) {
            // Remove extracted content
            File dir = new File(mCacheDir, mTempName);
            FileUtils.delete(dir);
        }
    }

    /**
     * Checks if pass expired and should not be presented anymore.
     *
     * @return true if the expiration date is set and already passed, false otherwise
     */
    public boolean expired() {
        long millis;
        millis = getExpirationDateInMillis();
        // An unset date gives 0, so it never counts as expired. A date exactly equal to the
        // current time is not expired yet.
        return millis > 0 && millis < System.currentTimeMillis();
    }

    /**
     * Gets auxiliary data fields of pass.
     *
     * @return List of data fields or null if no auxiliary fields has been defined.
     */
    public List<PassParser.PassField> getAuxiliaryFields() {
        PassParser.PassStructure passStyle = getPassStyleFields();
        if (passStyle != null) {
            return passStyle.auxiliaryFields;
        }
        return null;
    }

    /**
     * Gets back side data fields of pass.
     *
     * @return List of data fields or null if no back fields has been defined.
     */
    public List<PassParser.PassField> getBackFields() {
        PassParser.PassStructure passStyle = getPassStyleFields();
        if (passStyle != null) {
            return passStyle.backFields;
        }
        return null;
    }

    /**
     * Background color of this pass.
     *
     * @return Color of background (0xFFFFFFFF if not specified in pass)
     */
    public int getBackgroundColor() {
        PassParser.PassColor color = mPassJson.backgroundColor;
        return (color != null) ? color.getRgb() : DEFAULT_BACKGROUND_COLOR;
    }

    /**
     * Returns barcodes key:value pairs
     *
     * @return List of all barcodes specified in the pass
     */
    public List<PassParser.Barcode> getBarcodes() {
        return mPassJson.barcodes;
    }

    /**
     * Returns the description of the pass.
     *
     * @return String with pass description, localized for the current pass locale
     */
    public String getDescription() {
        return getLocalizedString(mPassJson.description);
    }

    /**
     * Computes number of milliseconds between 1.1.1970 and the time when the pass expires.
     *
     * @return The time specified in pass as UNIX timestamp or 0 if it is not defined.
     */
    public long getExpirationDateInMillis() {
        return (mPassJson.expirationDate != null) ? mPassJson.expirationDate.getTimeMillis() : 0;
    }

    /**
     * Foreground color of the pass. This is color for the text.
     *
     * @return Color of foreground (0xFF000000 if not specified in pass)
     */
    public int getForegroundColor() {
        PassParser.PassColor color = mPassJson.foregroundColor;
        return (color != null) ? color.getRgb() : DEFAULT_FOREGROUND_COLOR;
    }


    /**
     * Header fields are tiny fields located at the top of card.
     *
     * @return List of header data fields
     */
    public List<PassParser.PassField> getHeaderFields() {
        PassParser.PassStructure passStyle = getPassStyleFields();
        if (passStyle != null) {
            return passStyle.headerFields;
        }
        return null;
    }

    /**
     * Label color of the pass. This is color for the text above value in the data fields.
     *
     * @return Color of labels. If not specified in pass, this color is derived from the
     * background and foreground colors.
     */
    public int getLabelColor() {
        PassParser.PassColor color = mPassJson.labelColor;
        if (color != null) return color.getRgb();

        int bcolor = getBackgroundColor();
        int fcolor = getForegroundColor();

        // Each byte becomes ((foreground byte + 0xFF) mod 256) AND background byte, then halved.
        // Adding to one byte never changes the lower bytes the mask keeps, and any carry above is
        // masked off. The top byte is shifted with sign, so it comes out in -128..-1 when its high
        // bit is set.
        int r = (((fcolor + 0xFF000000) & bcolor) & 0xFF000000) >> 24;
        int g = (((fcolor + 0x00FF0000) & bcolor) & 0x00FF0000) >> 16;
        int b = (((fcolor + 0x0000FF00) & bcolor) & 0x0000FF00) >> 8;
        int a = (((fcolor + 0x000000FF) & bcolor) & 0x000000FF);

        // Halving keeps a negative top byte negative. With the default white background and black
        // foreground, the top byte is 0xFE, read as -2. It is halved to -1 and shifted back as
        // 0xFF. The other three bytes are 0xFF, halved to 0x7F.
        r /= 2;
        g /= 2;
        b /= 2;
        a /= 2;

        // Worked example: a white background 0xFFFFFFFF and a black foreground 0xFF000000 give
        // 0xFF7F7F7F.
        return (r << 24) + (g << 16) + (b << 8) + a;
    }

    /**
     * Returns a localized key value for specified key in current locale
     *
     * @param key key value which we want to translate
     *
     * @return Translated key or the same value if no translation is provided
     */
    public String getLocalizedString(String key) {
        return getLocalizedString(key, mPassLocale);
    }

    /**
     * Returns a localized key value for specified key in the given locale
     *
     * @param key    key value which we want to translate
     * @param locale ISO 639-1 of locale (eg. en, fr, es)
     *
     * @return Translated key or the same value if no translation is provided
     */
    public String getLocalizedString(String key, String locale) {
        StringsFile strings;

        // With no strings files loaded, the key itself is returned unchanged.
        if (mPassStringsPerLocale.size() > 0) {
            strings = mPassStringsPerLocale.get(locale);
            if (strings != null) {
                return strings.getString(key);
            }

            // The fallback order is the requested locale, then en, then the first key of the
            // HashMap. That map's iteration order is unspecified, so the locale used in that last
            // step can vary.
            strings = mPassStringsPerLocale.get("en");
            if (strings != null) {
                return strings.getString(key);
            }
            // Return localized string, who is first
            Iterator it = mPassStringsPerLocale.keySet().iterator();
            if (it.hasNext()) {
                locale = (String)it.next();
                strings = mPassStringsPerLocale.get(locale);
                if (strings != null) {
                    return strings.getString(key);
                }
            }
        }

        return key;
    }

    /**
     * Returns the primary barcode
     *
     * @return Primary barcode or null if none has been specified in pass.json file
     */
    public PassParser.Barcode getPrimaryBarcode() {
        // The first element of the barcodes list wins over the single barcode field. An empty list
        // falls through to that field.
        if (mPassJson.barcodes != null && mPassJson.barcodes.size() > 0) {
            return mPassJson.barcodes.get(0);
        }

        if (mPassJson.barcode != null) {
            return mPassJson.barcode;
        }

        return null;
    }

    /**
     * Primary fields are the most important data fields located on front of card. For boarding
     * passes they hold the starting and ending station.
     *
     * @return List of data fields
     */
    public List<PassParser.PassField> getPrimaryFields() {
        PassParser.PassStructure passStyle = getPassStyleFields();
        if (passStyle != null) {
            return passStyle.primaryFields;
        }
        return null;
    }

    /**
     * Secondary fields are similar to primary ones, but less important.
     *
     * @return List of data fields
     */
    public List<PassParser.PassField> getSecondaryFields() {
        PassParser.PassStructure passStyle = getPassStyleFields();
        if (passStyle != null) {
            return passStyle.secondaryFields;
        }
        return null;
    }

    /**
     * Returns source compound key.
     *
     * @return Source compound key
     */
    public String getTransitFromKey() {
        List<PassParser.PassField> fields = getPrimaryFields();
        // Index 0 of the primary fields is the origin and index 1 the destination. Missing fields
        // yield "" rather than null.
        if (fields != null && fields.size() >= 1) {
            return getLocalizedString(fields.get(0).key);
        }
        return "";
    }

    /**
     * Returns source compound label.
     *
     * @return Source compound label
     */
    public String getTransitFromLabel() {
        List<PassParser.PassField> fields = getPrimaryFields();
        if (fields != null && fields.size() >= 1) {
            return getLocalizedString(fields.get(0).label);
        }
        return "";
    }

    /**
     * Returns source compound value.
     *
     * @return Source compound value
     */
    public String getTransitFromValue() {
        List<PassParser.PassField> fields = getPrimaryFields();
        if (fields != null && fields.size() >= 1) {
            return getLocalizedString(fields.get(0).value);
        }
        return "";
    }

    /**
     * Returns destination compound key.
     *
     * @return Destination compound key
     */
    public String getTransitToKey() {
        List<PassParser.PassField> fields = getPrimaryFields();
        if (fields != null && fields.size() >= 2) {
            return getLocalizedString(fields.get(1).key);
        }
        return "";
    }

    /**
     * Returns destination compound label.
     *
     * @return Destination compound label
     */
    public String getTransitToLabel() {
        List<PassParser.PassField> fields = getPrimaryFields();
        if (fields != null && fields.size() >= 2) {
            return getLocalizedString(fields.get(1).label);
        }
        return "";
    }

    /**
     * Returns destination compound value.
     *
     * @return Destination compound value
     */
    public String getTransitToValue() {
        List<PassParser.PassField> fields = getPrimaryFields();
        if (fields != null && fields.size() >= 2) {
            return getLocalizedString(fields.get(1).value);
        }
        return "";
    }

    /**
     * This method returns the relevant date of the pass.
     *
     * @return The time specified in pass as UNIX timestamp or 0 if it is not defined.
     */
    public long getRelevantDate() {
        return (mPassJson.relevantDate != null) ? mPassJson.relevantDate.getTimeMillis() : 0;
    }

    /**
     * Transit type describes means of the transport this boarding pass is intended.
     *
     * @return Transit type
     */
    public TransitType getTransitType() {
        TransitType transitType = TransitType.Unknown;
        // Only boarding passes carry a transit type; every other style reports Unknown.
        if (mPassStyle == PassType.BOARDING_PASS) {
            PassParser.PassStructure passStyle = getPassStyleFields();
            if (passStyle != null) {
                transitType = passStyle.transitType;
            }
        }
        return transitType;
    }

	/**
	 * This method opens pk file, extracts its content and performs all checks.
	 *
	 * @return ValidationResult.OK if checks were successful, otherwise the reason of unsuccessful validation.
	 */
	public ValidationResult open() {
		return open(true);
	}

    /**
     * This method opens pk file, extracts its content and perform check - computing digest of files
     * and matching it with hashes in manifest file, and check certificates and its registration.
     *
     * @param verifyContent if set to true, the signature, the pass type identifier and the pass.json
     *                      content will be verified as well.
     * @return ValidationResult.OK if checks were successful, otherwise the reason of unsuccessful validation.
     */
    public ValidationResult open(boolean verifyContent) {
        // Validation of init params
        if (mPkPassFile == null || mCacheDir == null) return ValidationResult.NotInitialized;

        // Extract pk file
        ValidationResult validationResult;
        // Extraction comes first because every later check reads files from mTempPassDir.
        // mTempName is set before unzipping, so on any failure below the extracted directory stays
        // in the cache until close() is called.
        validationResult = extractPass();
        if (validationResult != ValidationResult.OK) return validationResult;

        // Signature check
        if (verifyContent) {
            // This must run before checkPassTypeId, since it is the only place that sets
            // mPassTypeId from the certificate.
            validationResult = checkSignature();
            if (validationResult != ValidationResult.OK) return validationResult;
        }

        // Manifest check
        validationResult = readAndCheckManifest(verifyContent);
        // The manifest must be read before strings and drawables are loaded, because they resolve
        // their paths through mManifest.
        if (validationResult != ValidationResult.OK) return validationResult;

        // Read and parse pass.json
        validationResult = readAndCheckPassJson();
        // pass.json must be parsed before checkPassTypeId, determinePassStyle and every getter,
        // all of which dereference mPassJson.
        if (validationResult != ValidationResult.OK) return validationResult;

        // Without verifyContent, mPassTypeId stays "" and the signature, pass type identifier and
        // field checks are all skipped.
        if (verifyContent) {
            // Check if passTypeIdentifier matches the one from the signing certificate
            validationResult = checkPassTypeId();
            if (validationResult != ValidationResult.OK) return validationResult;
        }

        // Get pass style based on parsed pass.json file
        mPassStyle = determinePassStyle();

        // The validator takes mPassStyle, so determinePassStyle has to run first.
        if (verifyContent) {
            // Check basic data fields in pass.json
            PassValidator validator = new PassValidator(mPassJson);
            if (validator.isVersionOne() &&
                validator.isWebServiceReady() &&
                validator.isValidForPassType(mPassStyle) &&
                validator.isWebServiceUrlValid() &&
                validator.isNfcMessageValid()
            ) {
                // Everything is OK
            } else {
                return ValidationResult.InvalidPassJson;
            }
        }

        // Parse and load pass strings
        loadLocalizedStrings();
        // Drawables
        loadLocalizedDrawables();

        // Calling open() again extracts into a new random directory and replaces mTempName.
        // close() then removes only the latest directory.
        return ValidationResult.OK;
    }

    /**
     * This method loads images for the specified locale, scale and other. It loads names of files from the
     * manifest and then it loads them into the existing hash table.
     *
     * @param locale    ISO 639-1 code of locale
     */
    private void loadLocalizedDrawables(String locale) {
        // Background
        PassDrawable passDrawable;
        // Each scale is looked up on its own, so a locale may mix a localized 1x with a root 2x.
        // Any single localized hit makes the whole set non-shared.
        String filename1x = findLocalizedPath(FILE_PNG1x_BACKGROUND, locale);
        String filename2x = findLocalizedPath(FILE_PNG2x_BACKGROUND, locale);
        String filename3x = findLocalizedPath(FILE_PNG3x_BACKGROUND, locale);
        // A path other than the bare root name means this image comes from a locale folder, so
        // this locale gets its own drawable. Through the last fallback of findLocalizedPath, that
        // folder may be another locale's.
        if ((filename1x != null && !filename1x.equals(FILE_PNG1x_BACKGROUND)) ||
            (filename2x != null && !filename2x.equals(FILE_PNG2x_BACKGROUND)) ||
            (filename3x != null && !filename3x.equals(FILE_PNG3x_BACKGROUND))
        ) {
            // Non-default specialized bitmap
            passDrawable = new PassDrawable();
            loadLocalizedDrawable(passDrawable, filename1x, filename2x, filename3x);
        } else {
            // Default bitmap that can be shared
            if (mDefaultBackgroundDrawable == null) {
                // Created once and reused for every locale whose paths are all root files or
                // absent. Those paths are the same for every locale, so loading them on first use
                // serves all later locales too.
                mDefaultBackgroundDrawable = new PassDrawable();
                loadLocalizedDrawable(mDefaultBackgroundDrawable, filename1x, filename2x, filename3x);
            }
            passDrawable = mDefaultBackgroundDrawable;
        }
        // An entry is always stored, even when the archive has no such image at all. That entry is
        // then a drawable loaded with three null paths.
        mPassBackgroundDrawablePerLocale.put(locale, passDrawable);

        // Footer
        filename1x = findLocalizedPath(FILE_PNG1x_FOOTER, locale);
        filename2x = findLocalizedPath(FILE_PNG2x_FOOTER, locale);
        filename3x = findLocalizedPath(FILE_PNG3x_FOOTER, locale);
        if ((filename1x != null && !filename1x.equals(FILE_PNG1x_FOOTER)) ||
            (filename2x != null && !filename2x.equals(FILE_PNG2x_FOOTER)) ||
            (filename3x != null && !filename3x.equals(FILE_PNG3x_FOOTER))
        ) {
            // Specialized
            passDrawable = new PassDrawable();
            loadLocalizedDrawable(passDrawable, filename1x, filename2x, filename3x);
        } else {
            // Default
            if (mDefaultFooterDrawable == null) {
                mDefaultFooterDrawable = new PassDrawable();
                loadLocalizedDrawable(mDefaultFooterDrawable, filename1x, filename2x, filename3x);
            }
            passDrawable = mDefaultFooterDrawable;
        }
        mPassFooterDrawablePerLocale.put(locale, passDrawable);

        // Icon
        filename1x = findLocalizedPath(FILE_PNG1x_ICON, locale);
        filename2x = findLocalizedPath(FILE_PNG2x_ICON, locale);
        filename3x = findLocalizedPath(FILE_PNG3x_ICON, locale);
        if ((filename1x != null && !filename1x.equals(FILE_PNG1x_ICON)) ||
            (filename2x != null && !filename2x.equals(FILE_PNG2x_ICON)) ||
            (filename3x != null && !filename3x.equals(FILE_PNG3x_ICON))
        ) {
            // Specialized
            passDrawable = new PassDrawable();
            loadLocalizedDrawable(passDrawable, filename1x, filename2x, filename3x);
        } else {
            // Default
            if (mDefaultIconDrawable == null) {
                mDefaultIconDrawable = new PassDrawable();
                loadLocalizedDrawable(mDefaultIconDrawable, filename1x, filename2x, filename3x);
            }
            passDrawable = mDefaultIconDrawable;
        }
        mPassIconDrawablePerLocale.put(locale, passDrawable);

        // Logo
        filename1x = findLocalizedPath(FILE_PNG1x_LOGO, locale);
        filename2x = findLocalizedPath(FILE_PNG2x_LOGO, locale);
        filename3x = findLocalizedPath(FILE_PNG3x_LOGO, locale);
        if ((filename1x != null && !filename1x.equals(FILE_PNG1x_LOGO)) ||
            (filename2x != null && !filename2x.equals(FILE_PNG2x_LOGO)) ||
            (filename3x != null && !filename3x.equals(FILE_PNG3x_LOGO))
        ) {
            // Specialized
            passDrawable = new PassDrawable();
            loadLocalizedDrawable(passDrawable, filename1x, filename2x, filename3x);
        } else {
            // Default
            if (mDefaultLogoDrawable == null) {
                mDefaultLogoDrawable = new PassDrawable();
                loadLocalizedDrawable(mDefaultLogoDrawable, filename1x, filename2x, filename3x);
            }
            passDrawable = mDefaultLogoDrawable;
        }
        mPassLogoDrawablePerLocale.put(locale, passDrawable);

        // Strip
        filename1x = findLocalizedPath(FILE_PNG1x_STRIP, locale);
        filename2x = findLocalizedPath(FILE_PNG2x_STRIP, locale);
        filename3x = findLocalizedPath(FILE_PNG3x_STRIP, locale);
        if ((filename1x != null && !filename1x.equals(FILE_PNG1x_STRIP)) ||
            (filename2x != null && !filename2x.equals(FILE_PNG2x_STRIP)) ||
            (filename3x != null && !filename3x.equals(FILE_PNG3x_STRIP))
        ) {
            // Specialized
            passDrawable = new PassDrawable();
            loadLocalizedDrawable(passDrawable, filename1x, filename2x, filename3x);
        } else {
            // Default
            if (mDefaultStripDrawable == null) {
                mDefaultStripDrawable = new PassDrawable();
                loadLocalizedDrawable(mDefaultStripDrawable, filename1x, filename2x, filename3x);
            }
            passDrawable = mDefaultStripDrawable;
        }
        mPassStripDrawablePerLocale.put(locale, passDrawable);

        // Thumbnail
        filename1x = findLocalizedPath(FILE_PNG1x_THUMBNAIL, locale);
        filename2x = findLocalizedPath(FILE_PNG2x_THUMBNAIL, locale);
        filename3x = findLocalizedPath(FILE_PNG3x_THUMBNAIL, locale);
        if ((filename1x != null && !filename1x.equals(FILE_PNG1x_THUMBNAIL)) ||
            (filename2x != null && !filename2x.equals(FILE_PNG2x_THUMBNAIL)) ||
            (filename3x != null && !filename3x.equals(FILE_PNG3x_THUMBNAIL))
        ) {
            // Specialized
            passDrawable = new PassDrawable();
            loadLocalizedDrawable(passDrawable, filename1x, filename2x, filename3x);
        } else {
            // Default
            if (mDefaultThumbnailDrawable == null) {
                mDefaultThumbnailDrawable = new PassDrawable();
                loadLocalizedDrawable(mDefaultThumbnailDrawable, filename1x, filename2x, filename3x);
            }
            passDrawable = mDefaultThumbnailDrawable;
        }
        mPassThumbnailDrawablePerLocale.put(locale, passDrawable);
    }

    /**
     * Gets URL used to launch the associated application.
     */
    public String getAppLaunchURL() {
        return mPassJson.appLaunchUrl;
    }

    /**
     * Gets list of Play Store application identifiers associated with the pass.
     *
     * @return List of Play Store application identifiers, to which pass can be associated.
     */
    public List<String> getAssociatedPlayIdentifiers() {
        return mPassJson.associatedPlayIdentifiers;
    }

    /**
     * Gets list of store application identifiers associated with the pass.
     *
     * @return List of store application identifiers, to which pass can be associated.
     */
    public List<Long> getAssociatedStoreIdentifiers() {
        return mPassJson.associatedStoreIdentifiers;
    }

    /**
     * Gets authentication token to use with the web service.
     *
     * @return Token to use with the web service.
     */
    public String getAuthenticationToken() {
        return mPassJson.authenticationToken;
    }

    /**
     * Gets background bitmap of this pass.
     *
     * @return Bitmap object ready to be presented to user
     */
    public Bitmap getBackgroundDrawable() {
        return getDrawable(mPassBackgroundDrawablePerLocale, mPassLocale);
    }

    /**
     * Gets list of beacons.
     *
     * @return Array of Beacons defined for this pass.
     */
    public List<PassParser.Beacon> getBeacons() {
        return mPassJson.beacons;
    }

    /**
     * Gets footer bitmap of the pass.
     *
     * @return Bitmap object ready to be presented to user
     */
    public Bitmap getFooterDrawable() {
        return getDrawable(mPassFooterDrawablePerLocale, mPassLocale);
    }

    /**
     * Gets grouping identifier.
     *
     * @return A string that identifies this pass as related to other passes in the group.
     */
    public String getGroupingIdentifier() {
        return mPassJson.groupingIdentifier;
    }

    /**
     * Gets icon bitmap for this pass.
     *
     * @return Bitmap object ready to be presented to user
     */
    public Bitmap getIconDrawable() {
        return getDrawable(mPassIconDrawablePerLocale, mPassLocale);
    }

    /**
     * Gets locations list, where the pass is relevant.
     *
     * @return Array of relevant locations.
     */
    public List<PassParser.Location> getLocations() {
        return mPassJson.locations;
    }

    /**
     * Gets logo bitmap of the small horizontal image shown at the top of a pass, in card display.
     *
     * @return Bitmap object ready to be presented to user
     */
    public Bitmap getLogoDrawable() {
        return getDrawable(mPassLogoDrawablePerLocale, mPassLocale);
    }

    /**
     * Gets text shown next to the logo of the pass.
     *
     * @return String with logo text or null
     */
    public String getLogoText() {
        return getLocalizedString(mPassJson.logoText);
    }

    /**
     * Gets maximal distance to the location in order for the pass to be relevant.
     *
     * @return Maximal distance (in meters).
     */
    public int getMaxDistance() {
        return mPassJson.maxDistance;
    }

    /**
     * Gets NFC public encryption key.
     *
     * @return Public encryption key
     */
    public String getNFCEncryptionPublicKey() {
        PassParser.Nfc nfc = mPassJson.nfc;
        return nfc != null ? nfc.encryptionPublicKey : null;
    }

    /**
     * Gets NFC pass content
     *
     * @return Message to be encoded by NFC device
     */
    public String getNFCMessage() {
        PassParser.Nfc nfc = mPassJson.nfc;
        return nfc != null ? nfc.message : null;
    }

    /**
     * Gets name of the organization that issued the pass.
     *
     * @return String with organization name or null
     */
    public String getOrganizationName() {
        return getLocalizedString(mPassJson.organizationName);
    }

    /**
     * Gets pass style
     *
     * @return Style type of the pass
     */
    public PassType getPassStyle() {
        return mPassStyle;
    }

    /**
     * Gets the pass type identifier specified in pass.json.
     *
     * @return Pass type identifier
     */
    public String getPassTypeIdentifier() {
        return mPassJson.passTypeIdentifier;
    }

    /**
     * Gets thumbnail bitmap of the pass.
     *
     * @return Bitmap object ready to be presented to user
     */
    public Bitmap getThumbnailDrawable() {
        return getDrawable(mPassThumbnailDrawablePerLocale, mPassLocale);
    }
    /**
     * Gets a serial number which is used as unique identification of the pass
     *
     * @return String with serial number of pass.
     */
    public String getSerialNumber() {
        return mPassJson.serialNumber;
    }

    /**
     * Gets strip bitmap for this pass.
     *
     * @return Bitmap object ready to be presented to user
     */
    public Bitmap getStripDrawable() {
        return getDrawable(mPassStripDrawablePerLocale, mPassLocale);
    }

    /**
     * Gets team identifier
     *
     * @return Team identifier
     */
    public String getTeamIdentifier() {
        return mPassJson.teamIdentifier;
    }

    /**
     * User text provided within the pass
     *
     * @return String with JSON format containing specific user info.
     */
    public String getUserInfo() {
        PassParser.UserInfo uinfo = mPassJson.userInfo;
        return uinfo != null ? uinfo.json : null;
    }

    /**
     * Gets string with URL of the web service
     *
     * @return URL pointing to the server, where updates of the pass can be obtained from.
     */
    public String getWebServiceURL() {
        return mPassJson.webServiceUrl;
    }

    /**
     * Indicates weather sharing of this pass is prohibited for users.
     *
     * @return true if this pass should not be shared
     */
    public boolean isSharingProhibited() {
        return mPassJson.sharingProhibited;
    }

    /**
     * Indicates weather pass strip has a shine effect applied or not
     *
     * @return false if this pass has shining applied
     */
    public boolean isStripShineSuppresed() {
        // Any value other than "0" or a case-insensitive "false" counts as suppressed, for example
        // "1", "true" or "yes".
        return !mPassJson.suppressStripShine.equals("0") && !mPassJson.suppressStripShine.equalsIgnoreCase("false");
    }

    /**
     * Indication of whether the pass is voided
     *
     * @return true if this pass should be marked as void
     */
    public boolean isVoided() {
        return mPassJson.voided;
    }

    /**
     * Sets currently used locale for strings and drawables
     *
     * @param locale ISO 639-1 locale code
     */
    public void setLocale(String locale) {
        // The locale is not checked against the manifest. An unknown locale falls back to en for
        // both strings and images.
        mPassLocale = locale;
    }

    /**
     * Releases all loaded drawables.
     */
    public void removeDrawables() {
        mPassBackgroundDrawablePerLocale.clear();
        mPassFooterDrawablePerLocale.clear();
        mPassIconDrawablePerLocale.clear();
        mPassLogoDrawablePerLocale.clear();
        mPassStripDrawablePerLocale.clear();
        mPassThumbnailDrawablePerLocale.clear();

        // The defaults are cleared too, so the next load creates fresh shared instances instead of
        // reusing the released ones. Drawable getters return null until images are loaded again.
        mDefaultBackgroundDrawable = null;
        mDefaultFooterDrawable = null;
        mDefaultIconDrawable = null;
        mDefaultLogoDrawable = null;
        mDefaultStripDrawable = null;
        mDefaultThumbnailDrawable = null;
    }
}
