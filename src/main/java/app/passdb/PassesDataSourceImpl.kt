/*
 * Reads pass rows from PassDatabase and turns each into a PassRecord. queryPasses gets a cursor
 * for the given passTypeId, which may be null, and readPasses walks it row by row. For each row it
 * decodes the flag bits, may deserialize the stored pass objects, and may drop voided or expired
 * passes. Full reads can rebuild a pass blob through PassUtils when the stored one does not
 * deserialize, and they report pending passes to AppPreferences as a side effect.
 */
package app.passdb

import android.content.Context
import android.database.Cursor

import eu.norvitix.wallet.AppPreferences
import eu.norvitix.wallet.pkpass.Pass
import eu.norvitix.wallet.pkpass.PassType
import eu.norvitix.wallet.services.PassRecord
import eu.norvitix.wallet.services.PassUtils

class PassesDataSourceImpl(private val appContext: Context) : PassesDataSource {

    /**
     * Obtained once per instance, and also handed to PassUtils when a pass blob must be rebuilt.
     */
    private val database: PassDatabase = PassDatabase.getInstance(appContext)

    /**
     * With lite set, both pass objects stay null in each record. With validOnly set, only rows
     * whose current pass deserializes and is neither voided nor expired are kept. A null cursor
     * returns an empty list.
     */
    private fun readPasses(c: Cursor?, lite: Boolean, validOnly: Boolean): List<PassRecord> {
        val l = mutableListOf<PassRecord>()
        if (c == null) {
            return l
        }
        c.use {
            if (c.count > 0) {
                c.moveToFirst()
                while (!c.isAfterLast) {
                    val id = c.getLong(c.getColumnIndex("_id"))
                    val createTime = c.getLong(c.getColumnIndex("createTime"))
                    val updateTime = c.getLong(c.getColumnIndex("updateTime"))
                    val passStyle =
                        PassType.values()[c.getInt(c.getColumnIndex("passStyle"))]
                    // Declared as non-null String, so a null column value throws here rather than
                    // reaching PassRecord.
                    val passTypeId: String = c.getString(c.getColumnIndex("passTypeId"))
                    val serialNumber: String =
                        c.getString(c.getColumnIndex("serialNumber"))
                    val groupingId = c.getString(c.getColumnIndex("groupingId"))
                    val flags = c.getInt(c.getColumnIndex("flags"))

                    // flags is a bit set: 1 gives flagged, 2 gives pending, 4 gives visible.
                    // For example, flags = 6 gives pending and visible true and flagged
                    // false.
                    val flagged: Boolean = (flags and 1) != 0
                    val visible: Boolean = (flags and 4) != 0
                    val pending: Boolean = (flags and 2) != 0
                    val folderId = c.getLong(c.getColumnIndex("passFolder"))
                    val nfcMessage: String = c.getString(c.getColumnIndex("nfcMessage"))
                    var newPassObject: Pass? = null
                    var oldPassObject: Pass? = null

                    if (!lite) {
                        newPassObject =
                            Pass.deserialize(c.getBlob(c.getColumnIndex("newPassObject")))
                        // When the stored blob does not deserialize, the pass is reserialized from
                        // the database by type id and serial and then deserialized again, so the
                        // result can still be null.
                        if (newPassObject == null) {
                            val data = PassUtils.reserializePass(
                                appContext,
                                database,
                                passTypeId,
                                serialNumber
                            )
                            newPassObject = Pass.deserialize(data)
                        }
                        // Any exception here leaves oldPassObject null, while the newPassObject
                        // read above has no such guard.
                        oldPassObject = try {
                            Pass.deserialize(c.getBlob(c.getColumnIndex("oldPassObject")))
                        } catch (e: Exception) {
                            null
                        }
                    }

                    val passDatabaseItem = PassRecord(
                        id,
                        createTime,
                        updateTime,
                        passStyle,
                        passTypeId,
                        serialNumber,
                        groupingId,
                        flagged,
                        visible,
                        pending,
                        folderId,
                        nfcMessage,
                        newPassObject,
                        oldPassObject
                    )
                    // In valid-only mode, skip passes that cannot be read, are voided or have expired
                    var include = true
                    if (validOnly) {
                        // In lite mode newPassObject was never loaded, so it is read here; full
                        // reads reuse the pass loaded above, so the filter works in both modes.
                        val newPass = if (lite) {
                            Pass.deserialize(c.getBlob(c.getColumnIndex("newPassObject")))
                        } else {
                            newPassObject
                        }
                        if (newPass == null || newPass.isVoided() || newPass.expired()) {
                            include = false
                        }
                    }
                    if (include) l.add(passDatabaseItem)
                    // Pending passes are reported to AppPreferences only on full reads, and even
                    // when the filter excluded them.
                    if (!lite && pending) {
                        AppPreferences.markPendingPass(appContext)
                    }
                    c.moveToNext()
                }
                // Sorting uses PassRecord's own ordering and runs only when the cursor had rows.
                l.sort()
            }

        }
        return l
    }

    override suspend fun queryPasses(passTypeId: String?, lite: Boolean, validOnly: Boolean): List<PassRecord> {
        // Passes the cursor from getPassesByType straight to readPasses. The function is suspend,
        // but readPasses itself does not switch threads.
        return readPasses(database.getPassesByType(passTypeId), lite, validOnly)
    }
}
