/*
 * Reads stored passes from PassDatabase into PassRecord lists, either once through the static
 * loadPasses or step by step through an AsyncTaskLoader. Given a database, each path first
 * upgrades stored pass objects when the saved pass object version is below 23. It then walks a
 * cursor from getPassesByUpdateTime, turns each row into a PassRecord and sorts the list by
 * createTime. The loader keeps its list in records between runs and remembers the last processed
 * cursor position, so a later loadInBackground only appends rows past that position. onForceLoad
 * skips a run when the row count and the position show nothing new, and deliverResult stores the
 * list and passes a copy on.
 */
package eu.norvitix.wallet.services;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import wallet.awareness.AwarenessHelpers;
import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.PassType;
import eu.norvitix.wallet.utils.DebugLog;
import app.passdb.PassDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class PassLoader extends AsyncTaskLoader<ArrayList<PassRecord>> {

    private PassDatabase passDatabase;
    private Context context;
    /**
     * Held only during loadInBackground: it is queried when null, then closed and cleared at the
     * end of each run, with finalize as a fallback close.
     */
    private Cursor cursor;
    private PassType passStyleFilter;       // type of pass filtered for

    private int taskId = 0;                 // task id set as parameter
    /**
     * Cached list shared across runs: loadInBackground appends to it and returns it, and
     * deliverResult and deliverRecords replace it. A null value makes onStartLoading and
     * onForceLoad start a load.
     */
    private ArrayList<PassRecord> records = null;
    /**
     * Row count from countPasses at the last forced load; onForceLoad compares the next count
     * against it.
     */
    private int lastRecordCount = 0;
    /**
     * Cursor position of the last row turned into a record; -1 means no row has been read yet, so
     * the next load starts at the first row.
     */
    private int lastCursorPosition = -1;
    /**
     * True only while loadInBackground is running; isLoading reports it.
     */
    private boolean loading = false;

    /**
     * Load Records from the Database into the provided ArrayList.
     */
    public static void loadPasses(Context context, ArrayList<PassRecord> passRecords) {
        DebugLog.logDebugByName("PassLoader", "loadData", "");
        // The caller's list is emptied first, so it ends up holding only the rows read here; if no
        // database instance is returned, the list stays empty.
        passRecords.clear();
        PassDatabase passDatabase = PassDatabase.getInstance(context);
        Cursor cursor;

        if (passDatabase != null) {

            //update all passes to new serialized format
            if (AppPreferences.getPassObjectVersion(context) < 23) {
                // The version is saved as 23 only after reserializeAllPasses returns, and later
                // calls then skip this step.
                PassUtils.reserializeAllPasses(context, passDatabase);
                AppPreferences.setPassObjectVersion(context, 23);
            }

            // get cursor by update time
            cursor = passDatabase.getPassesByUpdateTime();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // A new cursor starts before its first row, so moveToFirst is needed before
                    // the loop reads rows until isAfterLast.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long passId = cursor.getLong(cursor.getColumnIndex("_id"));
                        long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                        long updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                        // The stored int is used as an index into PassType.values(), so it must
                        // lie between 0 and the enum size minus one, or the array lookup throws.
                        PassType passStyle = PassType.values()[cursor.getInt(cursor.getColumnIndex("passStyle"))];
                        String passTypeId = cursor.getString(cursor.getColumnIndex("passTypeId"));
                        String serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"));
                        String groupingId = cursor.getString(cursor.getColumnIndex("groupingId"));
                        // One flags column packs three bits: 1 is flagged, 2 is pending and 4 is
                        // visible. For example, flags 5 gives flagged and visible but not pending.
                        boolean flagged = (cursor.getInt(cursor.getColumnIndex("flags")) & 1) != 0;
                        boolean visible = (cursor.getInt(cursor.getColumnIndex("flags")) & 4) != 0;
                        boolean pending = (cursor.getInt(cursor.getColumnIndex("flags")) & 2) != 0;
                        long passFolder = cursor.getLong(cursor.getColumnIndex("passFolder"));
                        String nfcMessage = cursor.getString(cursor.getColumnIndex("nfcMessage"));
                        Pass currentPass = Pass.deserialize(cursor.getBlob(cursor.getColumnIndex("newPassObject")));
                        // When the new-format blob can't be deserialized, the pass is rebuilt
                        // through PassUtils.reserializePass from passTypeId and serialNumber, and
                        // that result is deserialized instead.
                        if (currentPass == null) {
                            currentPass = Pass.deserialize(PassUtils.reserializePass(context, passDatabase, passTypeId, serialNumber));
                        }
                        byte[] oldPassBytes = null;
                        // Any exception while reading the old blob is swallowed and leaves
                        // oldPassBytes null, so previousPass stays null; an empty blob is treated
                        // the same way.
                        try {
                            oldPassBytes = cursor.getBlob(cursor.getColumnIndex("oldPassObject"));
                        } catch (Exception e) {
                        }
                        Pass previousPass = null;
                        if (oldPassBytes != null && oldPassBytes.length > 0) {
                            previousPass = Pass.deserialize(cursor.getBlob(cursor.getColumnIndex("oldPassObject")));
                        }

                        PassRecord record = new PassRecord(passId, createTime, updateTime, passStyle,
                                passTypeId, serialNumber, groupingId, flagged, visible, pending, passFolder, nfcMessage, currentPass, previousPass);
                        // Records are appended in cursor order and reordered by
                        // PassRecord.compareTo, which uses createTime, once all rows are read.
                        passRecords.add(record);
                        cursor.moveToNext();
                    }
                    // sort by createTime
                    Collections.sort(passRecords);
                }
                // The cursor is closed only on this path; an empty cursor is closed without any
                // row being read.
                cursor.close();
            }
        }
        DebugLog.logDebugByName("PassLoader", "loadData", "loaded - " + Integer.toString(passRecords.size()));
    }

    /**
     * Reads the pass style filter and the task id from the bundle; getInt gives 0 when the task id
     * key is absent.
     */
    public PassLoader(Context context, Bundle bundle) {
        super(context);
        this.context = context;
        this.passDatabase = PassDatabase.getInstance(context);
        passStyleFilter = (PassType) bundle.getSerializable("LOADER_BUNDLE_PASS_STYLE_FILTER");
        taskId = bundle.getInt("LOADER_TASK_ID");
    }

    @Override
    public void deliverResult(ArrayList<PassRecord> passRecords) {
        // The loader keeps the given list but hands the consumer a shallow clone. Later appends by
        // loadInBackground don't change the list the consumer holds, while the PassRecord objects
        // themselves are shared.
        DebugLog.logDebug(this, "deliverResult", "");
        this.records = passRecords;

        // Called with the loader's context on every delivery through this method, before the
        // result is passed on.
        AwarenessHelpers.queryAllFences(this.context, null, null);

        super.deliverResult((ArrayList<PassRecord>) passRecords.clone());
    }

    /**
     * With initLoad the list goes through deliverResult above (stored, fences queried, copied). Otherwise it
     * is stored and passed on as the same list, with no copy.
     */
    public void deliverRecords(ArrayList<PassRecord> passRecords, boolean initLoad) {
        DebugLog.logDebug(this, "deliver-onLoadFinished", "callOnLoadFinished:" + Boolean.toString(initLoad));
        if (initLoad) {
            this.deliverResult(passRecords);
        } else {
            this.records = passRecords;
            super.deliverResult(passRecords);
        }
    }

    /**
     * Appends only rows past lastCursorPosition to the cached records and returns that same list.
     * Example: a first run over 3 rows reads positions 0 to 2 and leaves lastCursorPosition at 2.
     * With 5 rows next time, 4 > 2, so the cursor moves to position 2, steps to 3 and reads rows 3
     * and 4. With still 3 rows, 2 > 2 fails and records comes back unchanged.
     */
    @Override
    public ArrayList<PassRecord> loadInBackground() {
        DebugLog.logDebug(this, "loadInBackground", "LOAD START");
        loading = true;
        if (records == null) {
            records = new ArrayList<>();
        }

        //update all passes to new serialized format
        if (AppPreferences.getPassObjectVersion(this.getContext()) < 23) {
            PassUtils.reserializeAllPasses(this.getContext(), passDatabase);
            AppPreferences.setPassObjectVersion(this.getContext(), 23);
        }

        // get cursor by update time
        if (cursor == null) {
            DebugLog.logDebug(this, "loadInBackground", "query Actions;");
            cursor = passDatabase.getPassesByUpdateTime();
        }

        if (cursor != null) {
            int cursorCount = cursor.getCount();

            // This position test makes loading step by step: rows at or before lastCursorPosition
            // are skipped, even if their content changed since the last run.
            if ((cursorCount > 0) && (cursorCount - 1 > lastCursorPosition)) {
                if (lastCursorPosition == -1) {
                    cursor.moveToFirst();
                } else {
                    // moveToPosition lands on the last row already read, and moveToNext steps to
                    // the first unread one.
                    cursor.moveToPosition(lastCursorPosition);
                    cursor.moveToNext();
                }

                while (!cursor.isAfterLast()) {
                    // Saved on each row, so the next run resumes after the last row visited here.
                    lastCursorPosition = cursor.getPosition();
                    DebugLog.logDebug(this, "position", Integer.toString(lastCursorPosition));

                    long passId = cursor.getLong(cursor.getColumnIndex("_id"));
                    long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                    long updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                    PassType passStyle = PassType.values()[cursor.getInt(cursor.getColumnIndex("passStyle"))];
                    String passTypeId = cursor.getString(cursor.getColumnIndex("passTypeId"));
                    String serialNumber = cursor.getString(cursor.getColumnIndex("serialNumber"));
                    String groupingId = cursor.getString(cursor.getColumnIndex("groupingId"));
                    boolean flagged = (cursor.getInt(cursor.getColumnIndex("flags")) & 1) != 0;
                    boolean visible = (cursor.getInt(cursor.getColumnIndex("flags")) & 4) != 0;
                    boolean pending = (cursor.getInt(cursor.getColumnIndex("flags")) & 2) != 0;
                    long passFolder = cursor.getLong(cursor.getColumnIndex("passFolder"));
                    String nfcMessage = cursor.getString(cursor.getColumnIndex("nfcMessage"));
                    Pass currentPass = Pass.deserialize(cursor.getBlob(cursor.getColumnIndex("newPassObject")));

                    if (currentPass == null) {
                        currentPass = Pass.deserialize(PassUtils.reserializePass(getContext(), passDatabase, passTypeId, serialNumber));
                    }

                    byte[] oldPassBytes = null;
                    try {
                        oldPassBytes = cursor.getBlob(cursor.getColumnIndex("oldPassObject"));
                    } catch (Exception e) {
                    }
                    Pass previousPass = null;
                    if (oldPassBytes != null && oldPassBytes.length > 0) {
                        previousPass = Pass.deserialize(cursor.getBlob(cursor.getColumnIndex("oldPassObject")));
                    }

                    PassRecord record = new PassRecord(passId, createTime, updateTime, passStyle,
                            passTypeId, serialNumber, groupingId, flagged, visible, pending, passFolder, nfcMessage, currentPass, previousPass);

                    records.add(record);
                    // Each newly read pending row calls AppPreferences.markPendingPass; rows read
                    // in earlier runs are not revisited, so they don't call it again.
                    if (pending) {
                        AppPreferences.markPendingPass(context);
                    }

                    cursor.moveToNext();
                }

                // sort by createTime
                Collections.sort(records);
            }

            // Closing and clearing the cursor makes the next run query afresh and see rows added
            // since; only lastCursorPosition carries over.
            cursor.close();
            cursor = null;
        }
        DebugLog.logDebug(this, "loadInBackground", "LOAD STOP");
        loading = false;
        // The returned list is records itself; deliverResult is what turns it into a separate copy
        // for consumers.
        return records;
    }

    /**
     * Closes a cursor left open by a run that ended before its close step, then always runs the
     * superclass finalizer.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * A load starts when there is no cache, when countPasses differs from the count at the last
     * forced load, or when fewer rows have been read than countPasses reports. Example: with
     * records set, 5 rows counted, lastRecordCount 5 and lastCursorPosition 4, nothing runs. With
     * lastCursorPosition 2 the load starts, because 2 < 4.
     */
    @Override
    protected void onForceLoad() {
        DebugLog.logDebug(this, "onForceLoad", "");
        int numRecords = this.passDatabase.countPasses();

        DebugLog.logDebug(this, "onForceLoad", String.format(Locale.ENGLISH, "numRec %d - lastProcNumRec %d - lastDbRecPos - %d", numRecords, lastRecordCount, lastCursorPosition));

        if ((records == null) ||
                (numRecords != lastRecordCount) ||
                (lastCursorPosition < numRecords - 1)) {
            DebugLog.logDebug(this, "onForceLoad", "force load");
            // Recorded before super.onForceLoad() so the next check compares against this count.
            lastRecordCount = numRecords;
            super.onForceLoad();
        } else {
            DebugLog.logDebug(this, "onForceLoad", "stop loading");
        }
    }

    /**
     * Cached records are delivered at once; forceLoad() then runs only when there are none or
     * takeContentChanged() is true.
     */
    @Override
    protected void onStartLoading() {
        DebugLog.logDebug(this, "onStartLoading", "taskId:" + Integer.toString(taskId));
        if (records != null) {
            deliverRecords(records, true);
        }
        if (records == null || takeContentChanged()) {
            forceLoad();
        }
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * Reflects only the flag set inside loadInBackground; it doesn't cover onForceLoad's decision
     * or delivery.
     */
    public boolean isLoading() {
        return loading;
    }
}
