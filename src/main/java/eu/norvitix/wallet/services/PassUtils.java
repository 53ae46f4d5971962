/*
 * Compares two parsed passes, opens and validates pass files, and rebuilds the serialized pass
 * objects in the pass database from files in the app's files directory. Both reserialize methods
 * name each file with buildPassFileName and parse it with openPass. They write back only when the
 * parsed ids match the row, and they delete the row and its beacons when the file fails to parse.
 * getChangedFields compares field values as rendered for the device language.
 */
package eu.norvitix.wallet.services;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.passdb.PassDatabase;
import app.cardstack.CardDecorateHelper;

import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.PassParser.PassField;
import eu.norvitix.wallet.pkpass.ValidationResult;
import eu.norvitix.wallet.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class PassUtils {

    /*
        Find changes between two pkpass objects.
     */
    public static HashMap<String, String> getChangedFields(Pass oldPass, Pass newPass) {

        // Maps a field key to its change message for each field that has a usable message and
        // whose value is new or changed. A null pass gives an empty map.
        final HashMap<String, String> changes = new HashMap<>();
        // Holds each new-pass key's formatted message, or an empty string when it has none.
        final HashMap<String, String> listOfChanges = new HashMap<>();
        final HashMap<String, String> oldFieldValues = new HashMap<>();
        final HashMap<String, String> newFieldValues = new HashMap<>();

        if (oldPass == null || newPass == null) {
            return changes;
        }

        //sets the locale
        oldPass.setLocale(Locale.getDefault().getLanguage());
        // Both passes are set to the device language so each side is rendered in the same
        // language; this changes the locale of the passes passed in.
        newPass.setLocale(Locale.getDefault().getLanguage());

        //First we populate the oldFieldValues hashmap
        ArrayList<PassField> allFields = new ArrayList<>();

        // Sections are gathered in the order header, primary, secondary, auxiliary, back, and null
        // sections are skipped. A later field with a key already seen overwrites the earlier
        // value.
        if (oldPass.getHeaderFields() != null) {
            allFields.addAll(oldPass.getHeaderFields());
        }

        if (oldPass.getPrimaryFields() != null) {
            allFields.addAll(oldPass.getPrimaryFields());
        }

        if (oldPass.getSecondaryFields() != null) {
            allFields.addAll(oldPass.getSecondaryFields());
        }

        if (oldPass.getAuxiliaryFields() != null) {
            allFields.addAll(oldPass.getAuxiliaryFields());
        }

        if (oldPass.getBackFields() != null) {
            allFields.addAll(oldPass.getBackFields());
        }

        for (PassField field : allFields) {
            // Values are compared as text rendered by CardDecorateHelper.fieldValueText, not as
            // raw values.
            final String fieldValueText = CardDecorateHelper.fieldValueText(oldPass, field, false);
            oldFieldValues.put(field.key, fieldValueText);
        }

        //Then we populate the newFieldValues hashmap and the change messages
        allFields = new ArrayList<>();

        if (newPass.getHeaderFields() != null) {
            allFields.addAll(newPass.getHeaderFields());
        }

        if (newPass.getPrimaryFields() != null) {
            allFields.addAll(newPass.getPrimaryFields());
        }

        if (newPass.getSecondaryFields() != null) {
            allFields.addAll(newPass.getSecondaryFields());
        }

        if (newPass.getAuxiliaryFields() != null) {
            allFields.addAll(newPass.getAuxiliaryFields());
        }

        if (newPass.getBackFields() != null) {
            allFields.addAll(newPass.getBackFields());
        }

        for (PassField field : allFields) {

            final String fieldValueText = CardDecorateHelper.fieldValueText(newPass, field, false);

            newFieldValues.put(field.key, fieldValueText);

            String changeMessage = "";

            // A message localized as "Gate changed to %@" with value B2 gives "Gate changed to
            // B2". A message without %@ is dropped.
            if (field.changeMessage != null) {

                final String localizedMessage = newPass.getLocalizedString(field.changeMessage);

                // only messages with a "%@" placeholder are used
                if (localizedMessage.contains("%@")) {

                    changeMessage = localizedMessage.replace("%@", fieldValueText);
                }
            }

            listOfChanges.put(field.key, changeMessage);
        }

        for (String k : listOfChanges.keySet()) {
            // A field with an empty or dropped message is never reported, even if its value
            // changed.
            if (listOfChanges.get(k).isEmpty()) {
                continue;
            }

            final String newValue = newFieldValues.get(k);
            final String oldValue = oldFieldValues.get(k);

            // A key absent from the old pass is always reported. Otherwise it is reported only
            // when the new value is non-null and differs from the old one.
            if (oldValue != null && (newValue == null || newValue.equals(oldValue))) {
                continue;
            }

            changes.put(k, listOfChanges.get(k));
        }

        DebugLog.logDebugByName("PassHelpers",
                "getListOfChanges",
                Integer.toString(changes.size()));

        return changes;
    }

    /**
     * Returns the pass only when open(false) gives ValidationResult.OK, otherwise null, including
     * for a null file. The pass is closed right after opening either way, so the returned object
     * is already closed.
     */
    public static Pass openPass(@NonNull final Context context, final File file) {

        Pass parsedPass = null;

        if (file == null) {
            return parsedPass;
        }

        Pass tmpPass = new Pass(context, file);
        ValidationResult r = tmpPass.open(false);

        tmpPass.close();

        if (r == ValidationResult.OK) {
            parsedPass = tmpPass;
        }

        return parsedPass;
    }

    /**
     * Walks every row in the order getPassesByUpdateTime returns and stores a fresh serialization
     * from each row's file. A row whose file parses but names other ids is left untouched. The
     * finally block closes the cursor even if a step throws.
     */
    public static void reserializeAllPasses(@NonNull final Context context,
                                            final PassDatabase db) {

        DebugLog.logDebugByName("PassHelpers", "reserializeAllPassesInWallet", "start");

        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        Cursor cursor = db.getPassesByUpdateTime();

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {

                        final String passTypeId = cursor.getString(cursor.getColumnIndex("passTypeId"));
                        final String serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"));

                        DebugLog.logDebugByName("PassHelpers",
                                "reserializeAllPassesInWallet",
                                String.format("pass: %s - %s", passTypeId, serialNumber));

                        String fileName = PassUtils.buildPassFileName(passTypeId, serialNumber);

                        final File file = new File(context.getFilesDir(), fileName);

                        // Breadcrumbs and the recorded exception go to Crashlytics only when the
                        // user's setting allows it.
                        if (AppPreferences.isCrashlyticsEnabled(context)) {
                            crashlytics.log("D/reserializeAllPassesInWallet: " +
                                    String.format("pass: %s - %s", passTypeId, serialNumber));

                            crashlytics.log("D/reserializeAllPassesInWallet: " +
                                    String.format("fileName: %s", fileName));
                        }

                        final Pass passToParse = PassUtils.openPass(context, file);

                        if (passToParse != null) {

                            // Storing only on matching ids keeps a row from being overwritten with
                            // another pass's contents.
                            if (passTypeId.equals(passToParse.getPassTypeIdentifier()) &&
                                    serialNumber.equals(passToParse.getSerialNumber())) {
                                //pkpass is valid and matches this database entry
                                db.setNewPassObject(passTypeId, serialNumber,
                                        Pass.serialize(passToParse));
                            }
                        } else {
                            if (AppPreferences.isCrashlyticsEnabled(context)) {
                                crashlytics.recordException(new NullPointerException(
                                        "when reserializeAllPassesInWallet processing: " + fileName));
                            }

                            //delete the card from the database
                            db.deletePass(passTypeId, serialNumber);
                            // Beacons are deleted by the row's _id, read before the cursor moves
                            // on.
                            db.deleteBeacons(cursor.getLong(cursor.
                                    getColumnIndex("_id")));
                        }

                        // Each branch reaches this advance, so the loop ends after the last row.
                        cursor.moveToNext();
                    }
                }

            } finally {
                cursor.close();
            }
        }

        DebugLog.logDebugByName("PassHelpers", "reserializeAllPassesInWallet", "end");
    }

    /*
        Re-reads the stored pkpass file and updates the serialized pass object in the database
     */
    public static byte[] reserializePass(@NonNull final Context context, final PassDatabase db,
                                       @NonNull final String passTypeId,
                                       @NonNull final String serialNumber) {

        // Does the same per-row steps as reserializeAllPasses for the row matching both ids. It
        // returns the new serialization whenever the file parses, even when mismatched ids leave
        // the database unchanged. It returns null when no row matches or the file fails to parse;
        // in that case the row and its beacons have been deleted.
        DebugLog.logDebugByName("PassHelpers",
                "reserializePassInWallet",
                "start");

        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        Cursor cursor = db.queryPass(passTypeId, serialNumber);

        byte[] passData_revised = null;

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    DebugLog.logDebugByName("PassHelpers",
                            "reserializePassInWallet",
                            String.format("pass: %s - %s", passTypeId, serialNumber));

                    String fileName = PassUtils.buildPassFileName(passTypeId, serialNumber);

                    final File file = new File(context.getFilesDir(), fileName);

                    if (AppPreferences.isCrashlyticsEnabled(context)) {
                        crashlytics.log("D/reserializePassInWallet: " +
                                String.format("pass: %s - %s", passTypeId, serialNumber));

                        crashlytics.log("D/reserializePassInWallet: " +
                                String.format("fileName: %s", fileName));
                    }

                    final Pass passToParse = PassUtils.openPass(context, file);

                    if (passToParse != null) {
                        // Serialized before the id check, which is why the return value can differ
                        // from what the database holds.
                        passData_revised = Pass.serialize(passToParse);

                        if (passTypeId.equals(passToParse.getPassTypeIdentifier()) &&
                                serialNumber.equals(passToParse.getSerialNumber())) {
                            //pkpass is valid and matches this database entry
                            db.setNewPassObject(passTypeId, serialNumber, passData_revised);
                        }
                    } else {
                        if (AppPreferences.isCrashlyticsEnabled(context)) {
                            crashlytics.recordException(new NullPointerException(
                                    "when reserializePassInWallet processing: " + fileName));
                        }

                        //delete the card from the database
                        db.deletePass(passTypeId, serialNumber);
                        db.deleteBeacons(cursor.getLong(cursor.
                                getColumnIndex("_id")));
                    }
                }

            } finally {
                cursor.close();
            }
        }

        DebugLog.logDebugByName("PassHelpers", "reserializePassInWallet", "end");

        return passData_revised;
    }

    /**
     * Joins the ids with an underscore and appends .pkpass; for example, pass.demo and 42 give
     * pass.demo_42.pkpass. Neither id is escaped.
     */
    public static String buildPassFileName(final String passTypeId,
                                           final String serialNumber) {

        String fileName = passTypeId + "_" + serialNumber + ".pkpass";

        return fileName;
    }
}
