/*
 * Stores wallet passes in a version-5 SQLite database with four tables and one view. PassIndex
 * holds one row per passTypeId and serialNumber pair, with serialized pass blobs and an integer
 * flags bitmask; PassesUpdatedSince keeps one tag per passTypeId and webServiceURL; iBeacons lists
 * beacons per pass id; PassFolders names the folders, and PassFoldersView adds a pass count to
 * each. getInstance builds a single helper whose constructor opens the writable database into a
 * static field that every query and update uses, so closeDatabase leaves all methods without a
 * usable handle until openDatabase runs again. Schema changes are applied one version step at a
 * time by onUpgrade and onDowngrade.
 */
package app.passdb;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import eu.norvitix.wallet.App;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.PassType;
import eu.norvitix.wallet.utils.DebugLog;

public final class PassDatabase extends SQLiteOpenHelper implements BaseColumns {
    /**
     * Shared handle for every query in the class; openDatabase assigns it and closeDatabase closes
     * it.
     */
    private static SQLiteDatabase database;

    /**
     * Built lazily on the first getInstance call and then reused.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PassDatabase instance;

    private PassDatabase(Context context) {
        // Raising the version number here makes the helper run onUpgrade with the old and new
        // numbers on the next open.
        super(context, "Passes.db", null, 5);
        // Opening in the constructor means the static handle is set before getInstance returns, so
        // public methods can query at once.
        openDatabase();
    }

    /**
     * Reads the current flags of the matching row, changes one bit with computeFlags and writes
     * the whole value back; with no matching row nothing is written.
     */
    private void updateFlags(String pass, String serialNumber, int flag, boolean set) {
        Cursor cursor = queryPass(pass, serialNumber);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int flags = computeFlags(cursor.getInt(cursor.getColumnIndex("flags")), flag, set);
                // The cursor is closed before updatePass because its values are already copied
                // out.
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("flags", flags);
                updatePass(pass, serialNumber, values);
            } else {
                cursor.close();
            }
        }
    }

    /**
     * One ContentValues object is reused; each insert replaces only the name, so on an empty table
     * the four folders get _id 1 to 4.
     */
    private void insertDefaultFolders(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("name", App.getContext().getString(R.string.passFolder_Tickets));
        db.insert("PassFolders", null, values);
        values.put("name", App.getContext().getString(R.string.passFolder_LoyaltyCards));
        db.insert("PassFolders", null, values);
        values.put("name", App.getContext().getString(R.string.passFolder_BoardingPasses));
        db.insert("PassFolders", null, values);
        values.put("name", App.getContext().getString(R.string.passFolder_Insurance));
        db.insert("PassFolders", null, values);
    }

    /**
     * The application context is stored instead of the caller's, so the static instance does not
     * hold on to a shorter-lived context.
     */
    public static PassDatabase getInstance(Context ctx) {
        if (instance == null) {
            instance = new PassDatabase(ctx.getApplicationContext());
        }

        return instance;
    }

    public Cursor getVisiblePasses() {
        // Matches rows whose bit 1 is set: flags 5 gives 5&1=1 and is returned, flags 4 gives 0
        // and is not.
        return database.query("PassIndex", new String[]{"*"}, "(flags&" + Integer.toString(1) + ")=" + Integer.toString(1), null, null, null, null);
    }

    public Cursor getWebServiceUrls(String passTypeId) {
        // The distinct query returns each passTypeId and webServiceURL pair once, and only for
        // rows with bit 1 set.
        return database.query(true, "PassIndex", new String[]{"passTypeId", "webServiceURL"}, "passTypeId=? AND (flags&" + Integer.toString(1) + ")=" + Integer.toString(1), new String[]{passTypeId}, null, null, null, null);
    }

    /**
     * Acts as an insert or update keyed on passTypeId and serialNumber; the caller gets the row's
     * _id in both cases, or the value SQLiteDatabase.insert reports when adding a new row fails.
     */
    public synchronized long insertPass(PassType passStyle, String passTypeId, String groupingId, String serialNumber, String webServiceURL, String authToken, String nfcMessage, int flags, long folderId, byte[] newPassObject) {
        long rowId;
        long currentTime = System.currentTimeMillis();
        Cursor cursor = queryPass(passTypeId, serialNumber);
        if (cursor != null && cursor.getCount() > 0) {
            DebugLog.logDebug(this, "insertPass", String.format("pass with passTypeId=%s and serialNumber=%s already exists", passTypeId, serialNumber));
            cursor.moveToFirst();
            // An existing row keeps its createTime, flags, folder, authToken, groupingId and
            // passStyle; only these timestamp, NFC, URL and object columns change.
            ContentValues values = new ContentValues();
            values.put("updateTime", currentTime);
            values.put("nfcMessage", nfcMessage != null ? nfcMessage : "");
            values.put("webServiceURL", webServiceURL == null ? "" : webServiceURL);
            values.put("newPassObject", newPassObject);

            // The previous newPassObject becomes oldPassObject; when it deserializes, its
            // drawables are removed before it is serialized again, otherwise the raw blob is
            // copied unchanged.
            Pass oldPass = Pass.deserialize(cursor.getBlob(cursor.getColumnIndex("newPassObject")));
            if (oldPass != null) {
                oldPass.removeDrawables();
                byte[] oldPassData = Pass.serialize(oldPass);
                values.put("oldPassObject", oldPassData);
            } else {
                values.put("oldPassObject", cursor.getBlob(cursor.getColumnIndex("newPassObject")));
            }
            updatePass(passTypeId, serialNumber, values);
            // The cursor still sits on the row read before the update, so _id comes from that
            // read.
            rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        } else {
            DebugLog.logDebug(this, "insertPass", String.format("new pass passTypeId=%s and serialNumber=%s", passTypeId, serialNumber));
            ContentValues values = new ContentValues();
            values.put("createTime", currentTime);
            values.put("updateTime", currentTime);
            values.put("passStyle", passStyle.ordinal());
            values.put("passTypeId", passTypeId);
            values.put("groupingId", groupingId);
            values.put("serialNumber", serialNumber);
            values.put("webServiceURL", webServiceURL);
            values.put("authToken", authToken);
            values.put("nfcMessage", nfcMessage != null ? nfcMessage : "");
            values.put("flags", flags);
            values.put("newPassObject", newPassObject);

            // A folder id is kept only if PassFolders has that row; for example folderId 7 with no
            // such folder stores 0.
            String folderName = getFolderName(folderId);
            values.put("passFolder", folderName == null ? 0L : folderId);

            rowId = database.insert("PassIndex", null, values);
        }
        if (cursor != null) {
            cursor.close();
        }

        return rowId;
    }

    /**
     * Inserts or updates the tag for a passTypeId and webServiceURL pair; null or empty keys make
     * the call do nothing.
     */
    public void saveUpdatedSinceTag(String passTypeId, String webServiceURL, String tag) {
        if (passTypeId != null && webServiceURL != null && !passTypeId.isEmpty() && !webServiceURL.isEmpty()) {
            // Existence is judged by a non-null tag from getUpdatedSinceTag.
            if (getUpdatedSinceTag(passTypeId, webServiceURL) != null) {
                ContentValues values = new ContentValues();
                values.put("tag", tag);
                database.update("PassesUpdatedSince", values, "passTypeId=? AND webServiceURL=?", new String[]{passTypeId, webServiceURL});
            } else {
                ContentValues values = new ContentValues();
                values.put("passTypeId", passTypeId);
                values.put("webServiceURL", webServiceURL);
                values.put("tag", tag);
                database.insert("PassesUpdatedSince", null, values);
            }
        }
    }

    /**
     * Unlike getWebServiceUrls this check ignores flags, so any matching row counts.
     */
    public boolean hasPassWithWebService(String passTypeId, String webServiceURL) {
        boolean res = false;
        if (passTypeId != null && webServiceURL != null && !passTypeId.isEmpty() && !webServiceURL.isEmpty()) {
            Cursor cursor = database.query("PassIndex", new String[]{"_id"}, "passTypeId=? AND webServiceURL=?", new String[]{passTypeId, webServiceURL}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) res = true;
                cursor.close();
            }
        }
        return res;
    }

    public void deleteBeacon(long passId, String proximityUUID, int major, int minor) {
        // The UUID is lowercased before matching, so only lowercase stored values are deleted; the
        // numeric ids are appended to the SQL directly.
        database.execSQL("delete from iBeacons WHERE passId=" + Long.toString(passId) + " AND proximityUUID=? AND major=" + Integer.toString(major) + " AND minor=" + Integer.toString(minor), new Object[]{proximityUUID.toLowerCase()});
    }

    public void clearOldPassObject(String passTypeId, String serialNumber) {
        ContentValues values = new ContentValues();
        // The integer 0 is written into the blob column in place of the old object.
        values.put("oldPassObject", 0);
        updatePass(passTypeId, serialNumber, values);
    }

    /**
     * Null or empty names return -1 without inserting; longer names are cut to 20 characters, so a
     * 25-character name keeps its first 20.
     */
    public long insertFolder(String name) {
        if (name == null || name.isEmpty()) return -1L;
        String fixedName = name.length() > 20 ? name.substring(0, 20) : name;

        ContentValues values = new ContentValues();
        values.put("name", fixedName);
        return database.insert("PassFolders", null, values);
    }

    /**
     * Deletes the folder and then moves its passes to folder 0; both statements reuse the same
     * parameter array because each compares against the folder id.
     */
    public void deleteFolder(long id) {
        String[] params = {Long.toString(id)};
        String where = "_id=?";
        database.delete("PassFolders", where, params);
        ContentValues values = new ContentValues();
        values.put("passFolder", 0);
        where = "passFolder=?";
        database.update("PassIndex", values, where, params);
    }

    /**
     * The webServiceURL is read before the delete so the matching update tag can be removed once
     * no other pass uses that pair.
     */
    public void deletePass(String passTypeId, String serialNumber) {
        Cursor cursor = queryPass(passTypeId, serialNumber);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String webServiceURL = cursor.getString(cursor.getColumnIndex("webServiceURL"));
                cursor.close();
                // The keys are quoted with DatabaseUtils.sqlEscapeString because this statement is
                // built as a string.
                database.execSQL("DELETE FROM PassIndex WHERE passTypeId=" + DatabaseUtils.sqlEscapeString(passTypeId) + " AND serialNumber=" + DatabaseUtils.sqlEscapeString(serialNumber));
                // Runs after the delete so the removed row is not counted.
                if (!hasPassWithWebService(passTypeId, webServiceURL)) {
                    deleteUpdatedSince(passTypeId, webServiceURL);
                }
            } else {
                cursor.close();
            }
        }
    }

    /**
     * Closes the shared static handle when this instance is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        closeDatabase();
        super.finalize();
    }

    /**
     * Returns every column of the matching rows; the caller must close the cursor.
     */
    public Cursor queryPass(String passTypeId, String serialNumber) {
        return database.query("PassIndex", new String[]{"*"}, "passTypeId=? AND serialNumber=?", new String[]{passTypeId, serialNumber}, null, null, null);
    }

    /**
     * Returns null when no folder has this id, which is how callers test that a folder exists.
     */
    public String getFolderName(long id) {
        String name = null;
        String[] params = {Long.toString(id), };
        Cursor cursor = database.query("PassFolders", new String[]{"*"}, "_id=?", params, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Truncates like insertFolder and returns true for any non-empty name, even when no row has
     * this id.
     */
    public boolean renameFolder(long id, String newName) {
        if (newName == null || newName.isEmpty()) return false;
        String fixedName = newName.length() > 20 ? newName.substring(0, 20) : newName;

        String[] params = {Long.toString(id)};
        String where = "_id=?";
        ContentValues value = new ContentValues();
        value.put("name", fixedName);
        database.update("PassFolders", value, where, params);
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the full version-5 schema on a new database, so onUpgrade is not run for it.
        db.execSQL("CREATE TABLE PassIndex (_id INTEGER PRIMARY KEY,createTime INTEGER,updateTime INTEGER,passStyle INTEGER,passTypeId TEXT,groupingId TEXT,serialNumber TEXT,webServiceURL TEXT,authToken TEXT,nfcMessage TEXT,flags INTEGER,passFolder INTEGER,newPassObject BLOB,oldPassObject BLOB )");
        db.execSQL("CREATE TABLE PassesUpdatedSince (passTypeId TEXT,webServiceURL TEXT,tag TEXT )");
        db.execSQL("CREATE TABLE iBeacons (passId INTEGER,major INTEGER,minor INTEGER,proximityUUID TEXT )");
        db.execSQL("CREATE TABLE PassFolders (_id INTEGER PRIMARY KEY,name TEXT )");
        // The LEFT JOIN keeps folders with no passes, whose count column is then null.
        db.execSQL("CREATE VIEW PassFoldersView AS SELECT folders._id, folders.name, cnt.count FROM PassFolders folders LEFT JOIN ( SELECT passFolder, COUNT(_id) count FROM PassIndex GROUP BY passFolder) cnt on folders._id = cnt.passFolder");
        insertDefaultFolders(db);
    }

    // Reverts the schema one version step at a time
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps down one version at a time; going from 5 to 3 runs case 4 and then case 3, each
        // undoing the step that led to the next version.
        for (int version = oldVersion - 1; version >= newVersion; version--) {
            switch (version) {
                case 1:
                    db.execSQL("DROP TABLE IF EXISTS iBeacons");
                    break;
                case 2:
                    db.execSQL("DROP VIEW IF EXISTS PassFoldersView");
                    db.execSQL("DROP TABLE IF EXISTS PassFolders");

                    // PassIndex is rebuilt through a temporary table, and only the listed columns
                    // are copied, so passFolder and nfcMessage are dropped.
                    db.execSQL("ALTER TABLE PassIndex RENAME TO TempTable");
                    db.execSQL("CREATE TABLE PassIndex (_id INTEGER PRIMARY KEY,createTime INTEGER,updateTime INTEGER,passStyle INTEGER,passTypeId TEXT,groupingId TEXT,serialNumber TEXT,webServiceURL TEXT,authToken TEXT,flags INTEGER,newPassObject BLOB,oldPassObject BLOB )");
                    db.execSQL("INSERT INTO PassIndex (_id,createTime,updateTime,passStyle,passTypeId,groupingId,serialNumber,webServiceURL,authToken,flags,newPassObject,oldPassObject) SELECT _id,createTime,updateTime,passStyle,passTypeId,groupingId,serialNumber,webServiceURL,authToken,flags,newPassObject,oldPassObject FROM TempTable");
                    db.execSQL("DROP TABLE IF EXISTS TempTable");
                    break;
                case 3:
                    // This expression flips bit 4 rather than only clearing it: flags 5 gives
                    // 5-4=1, while flags 1 gives 5-0=5.
                    db.execSQL("UPDATE PassIndex SET flags=(flags | 4) - (flags & 4)");
                    break;
                case 4:
                    // The rebuild keeps passFolder but leaves out nfcMessage, which version 5
                    // added.
                    db.execSQL("ALTER TABLE PassIndex RENAME TO TempTable");
                    db.execSQL("CREATE TABLE PassIndex (_id INTEGER PRIMARY KEY,createTime INTEGER,updateTime INTEGER,passStyle INTEGER,passTypeId TEXT,groupingId TEXT,serialNumber TEXT,webServiceURL TEXT,authToken TEXT,flags INTEGER,passFolder INTEGER,newPassObject BLOB,oldPassObject BLOB )");
                    db.execSQL("INSERT INTO PassIndex (_id,createTime,updateTime,passStyle,passTypeId,groupingId,serialNumber,webServiceURL,authToken,flags,passFolder,newPassObject,oldPassObject) SELECT _id,createTime,updateTime,passStyle,passTypeId,groupingId,serialNumber,webServiceURL,authToken,flags,passFolder,newPassObject,oldPassObject FROM TempTable");
                    db.execSQL("DROP TABLE IF EXISTS TempTable");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps up one version at a time; going from 2 to 5 runs cases 3, 4 and 5 in that order.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            switch (version) {
                case 2:
                    db.execSQL("CREATE TABLE iBeacons (passId INTEGER,major INTEGER,minor INTEGER,proximityUUID TEXT )");
                    break;
                case 3:
                    // Existing passes get folder 0, the same value used for passes outside any
                    // folder.
                    db.execSQL("ALTER TABLE PassIndex ADD passFolder  INTEGER DEFAULT 0");
                    db.execSQL("CREATE TABLE PassFolders (_id INTEGER PRIMARY KEY,name TEXT )");
                    db.execSQL("CREATE VIEW PassFoldersView AS SELECT folders._id, folders.name, cnt.count FROM PassFolders folders LEFT JOIN ( SELECT passFolder, COUNT(_id) count FROM PassIndex GROUP BY passFolder) cnt on folders._id = cnt.passFolder");
                    insertDefaultFolders(db);
                    break;
                case 4:
                    // Sets bit 4 on every existing row.
                    db.execSQL("UPDATE PassIndex SET flags=(flags | 4)");
                    break;
                case 5:
                    // Existing rows get an empty string, matching what insertPass stores for a
                    // null message.
                    db.execSQL("ALTER TABLE PassIndex ADD nfcMessage  TEXT DEFAULT ''");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the new object and writes the integer 0 into oldPassObject, as clearOldPassObject
     * does.
     */
    public void setNewPassObject(String passTypeId, String serialNumber, byte[] newPassObjData) {
        ContentValues values = new ContentValues();
        values.put("newPassObject", newPassObjData);
        values.put("oldPassObject", 0);
        updatePass(passTypeId, serialNumber, values);
    }

    public Cursor getPassFolders() {
        // Sorts folders by name without regard to letter case.
        return database.query("PassFoldersView", new String[]{"*"}, null, null, null, null, "name COLLATE NOCASE ASC");
    }

    /**
     * Returns null if either key is null, no row matches or the stored tag is null.
     */
    public String getUpdatedSinceTag(String passTypeId, String webServiceURL) {
        String tag = null;
        Cursor cursor;
        if (webServiceURL != null && passTypeId != null) {
            cursor = database.query("PassesUpdatedSince", new String[]{"tag"}, "passTypeId=? AND webServiceURL=?", new String[]{passTypeId, webServiceURL}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    tag = cursor.getString(cursor.getColumnIndex("tag"));
                }
                cursor.close();
            }
        }

        return tag;
    }

    public Cursor getPassesByUpdateTime() {
        return database.query("PassIndex", new String[]{"*"}, null, null, null, null, "updateTime DESC");
    }

    /**
     * Assigns the pass only to an existing folder or to 0; any other id is ignored.
     */
    public void setPassFolder(String pass, String serialNumber, long id) {
        String name = getFolderName(id);
        if (name != null || id == 0L) {
            ContentValues values = new ContentValues();
            values.put("passFolder", id);
            updatePass(pass, serialNumber, values);
        }
    }

    public Cursor getPassesByType(String passTypeId) {
        return database.query("PassIndex", new String[]{"*"}, "passTypeId=?", new String[]{passTypeId}, null, null, "updateTime DESC");
    }

    private int updatePass(String passTypeId, String serialNumber, ContentValues values) {
        // Returns the number of rows changed, which is 0 when no pass matches.
        return database.update("PassIndex", values, "passTypeId=? AND serialNumber=?", new String[]{passTypeId, serialNumber});
    }

    private int computeFlags(int oldValues, int flag, boolean set) {
        // For example old 5 with flag 4 gives 5|4=5 when setting and 5&~4=1 when clearing.
        return set ? oldValues | flag : oldValues & ~flag;
    }

    public void deleteBeacons(long passId) {
        // The pass id is appended as a number, removing every beacon row for that pass.
        database.execSQL("delete from iBeacons WHERE passId=" + Long.toString(passId));
    }

    public void closeDatabase() {
        // Later calls fail on this handle until openDatabase runs again.
        database.close();
    }

    public void openDatabase() {
        // Reassigns the shared static handle used by every method.
        database = getWritableDatabase();
    }

    public void clearFlag(String passTypeId, String serialNumber, int flag) {
        // Clears one bit of the pass's flags through updateFlags.
        updateFlags(passTypeId, serialNumber, flag, false);
    }

    public void deleteUpdatedSince(String passTypeId, String webServiceURL) {
        if (webServiceURL != null && passTypeId != null) {
            // Both keys are escaped with sqlEscapeString because the statement is built as a
            // string; null keys skip the delete.
            database.execSQL("delete from PassesUpdatedSince WHERE passTypeId=" + DatabaseUtils.sqlEscapeString(passTypeId) + " AND webServiceURL=" + DatabaseUtils.sqlEscapeString(webServiceURL));
        }
    }

    public int countPasses() {
        // Counts every pass row regardless of flags or folder.
        return (int) DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM PassIndex", null);
    }

    public void setFlag(String passTypeId, String serialNumber, int flag) {
        // Sets one bit of the pass's flags through updateFlags.
        updateFlags(passTypeId, serialNumber, flag, true);
    }
}
