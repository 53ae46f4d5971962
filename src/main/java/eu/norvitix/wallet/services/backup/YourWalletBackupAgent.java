/*
 * Backup agent that records the time and outcome of automatic backups in AppPreferences, and after
 * a restore registers the location fences of the stored passes again. Key/value backups, full
 * backups and restores all delegate to BackupAgentHelper while holding one static lock, so they
 * run one at a time. Starting a backup sets the status flag to true. onQuotaExceeded sets it to
 * false and shows a reminder only on the first failure after a success.
 */
package eu.norvitix.wallet.services.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.services.NotificationHelper;
import eu.norvitix.wallet.utils.DebugLog;

import java.io.IOException;

import wallet.awareness.AwarenessHelpers;

import app.passdb.PassDatabase;

public class YourWalletBackupAgent extends BackupAgentHelper {
    // Object for intrinsic lock
    static final Object backupLock = new Object();

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        // Hold the lock during the backup
        synchronized (backupLock) {
            DebugLog.logDebug(this, "onBackup", "");

            // Timestamp and success flag are written before the helper runs. They record that a
            // backup started, not that it finished.
            AppPreferences.setLastAutoBackupTimestamp(this, System.currentTimeMillis());
            AppPreferences.setLastAutoBackupStatus(this, true);

            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.logDebug(this, "onCreate", "");
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        // Hold the lock during the backup
        synchronized (backupLock) {
            DebugLog.logDebug(this, "onFullBackup", "");

            // Same bookkeeping as onBackup, so key/value and full backups both update the
            // last-backup time and status.
            AppPreferences.setLastAutoBackupTimestamp(this, System.currentTimeMillis());
            AppPreferences.setLastAutoBackupStatus(this, true);

            super.onFullBackup(data);
        }
    }

    @Override
    public void onQuotaExceeded(long backupDataBytes, long quotaBytes) {
        DebugLog.logDebug(this, "onQuotaExceeded",
            "backupDataBytes:" + String.valueOf(backupDataBytes) + " - quotaBytes:" + String.valueOf(quotaBytes));
        super.onQuotaExceeded(backupDataBytes, quotaBytes);

        // Notify only when the previous status was success. Consecutive quota failures then
        // produce a single reminder until a later backup sets the status back to true.
        if (AppPreferences.getLastAutoBackupStatus(this)) {
            NotificationHelper.getInstance(this).showReminderNotification(
                2,
                getString(R.string.autoBackup_err_title),
                getString(R.string.autoBackup_err_quotaExceeded));
        }
        AppPreferences.setLastAutoBackupStatus(this, false);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        // Hold the lock during the restore
        synchronized (backupLock) {
            DebugLog.logDebug(this, "onRestore", "");
            super.onRestore(data, appVersionCode, newState);
        }
    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();
        DebugLog.logDebug(this, "onRestoreFinished", "");

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {
            DebugLog.logDebug(this, "onRestoreFinished", "starting the beacons monitoring");
            AppPreferences.isLocationNotificationsEnabled(this);
        }

        // resume location based (awareness) notifications
        PassDatabase database = PassDatabase.getInstance(this);
        // Walks every pass returned by getPassesByUpdateTime and registers its locations through
        // AwarenessHelpers. Rows whose blob does not deserialize to a Pass are skipped.
        Cursor cursor = database.getPassesByUpdateTime();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                DebugLog.logDebug(this, "onRestoreFinished", "Registering fencesPasses");
                DebugLog.logDebug(this, "onRestoreFinished", "Passes count: " + Integer.toString(cursor.getCount()));

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Pass pass = Pass.deserialize(cursor.getBlob(cursor.getColumnIndex("newPassObject")));
                    long passKey = cursor.getLong(cursor.getColumnIndex("_id"));
                    if (pass != null) {
                        // The preference is read again for each pass. When location notifications
                        // are off, no fences are registered, but the cursor is still walked to the
                        // end and closed.
                        boolean locationsDisabled = !AppPreferences.isLocationNotificationsEnabled(this);
                        if (!locationsDisabled) {
                            AwarenessHelpers.registerPassLocations(getApplicationContext(), passKey, pass);
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }
}
