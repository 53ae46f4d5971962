package eu.norvitix.wallet.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import androidx.work.Configuration;

import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.utils.DebugLog;

import java.util.concurrent.TimeUnit;

import wallet.awareness.AwarenessHelpers;

/**
 * Periodic job that watches the Bluetooth and location provider state
 * and updates the fences when the location state changes.
 */
public final class PeriodicJob
    extends JobService
{
public PeriodicJob()
{
    // Builds a WorkManager configuration with a job id range; the builder is not used further
    new Configuration.Builder().setJobSchedulerJobIdRange(0, 1000);
}

/**
 * Schedules a one-shot job with id 0. Scheduling again under the same id replaces the pending job,
 * and onStartJob calls this each run to form a loop. Below Android 8 nothing is scheduled.
 */
public static void scheduleJob(Context context)
{
    DebugLog.logDebugByName("PeriodicJob", "scheduleJob", "");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
        ComponentName serviceName = new ComponentName(context, PeriodicJob.class);
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
        // 60000 ms, giving a minimum latency of 55000 ms and a deadline of 65000 ms.
        final long RUN_EVERY = TimeUnit.MINUTES.toMillis(1);
        /*
         * Run the job roughly once a minute, within a window of
         * five seconds before and after.
         */
        builder.setMinimumLatency(RUN_EVERY - 5000);
        builder.setOverrideDeadline(RUN_EVERY + 5000);
        JobScheduler tm = context.getSystemService(JobScheduler.class);
        if (tm != null)
            tm.schedule(builder.build());
    }
}

// JobService methods
// ------------------------------------------------------------------------
@Override
public boolean onStartJob(JobParameters params)
{
    DebugLog.logDebug(this, "onStartJob", "");

    // Re-schedule itself to run over and over again
    scheduleJob(getApplicationContext());

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
        // Check/Watch the BT state
        BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter ba = bm.getAdapter();
        if (ba != null)
        {
            boolean isEnabled = ba.isEnabled();
            // Comparing with the stored value means only transitions (off to on, on to off)
            // trigger the branches below.
            boolean wasEnabled = AppPreferences.getLastBluetoothProviderStatus(this);

            if (isEnabled && !wasEnabled)
            {
                DebugLog.logDebug(this, "onStartJob", "Bluetooth ON - starting beacons monitoring");
                AppPreferences.isLocationNotificationsEnabled(this);
            }
            if (!isEnabled && wasEnabled)
            {
                DebugLog.logDebug(this, "onStartJob", "Bluetooth OFF - stopping beacons monitoring");
                // Nothing to do
            }
            AppPreferences.setLastBluetoothProviderStatus(this, isEnabled);
        }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
        // Check/Watch the GPS state
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm != null)
        {
            // Either the GPS or the network provider counts as location enabled.
            boolean isEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // SettingsActivity resets this to false after the GPS prompt, so an enabled provider
            // then shows as a new ON transition and all fences are queried.
            boolean wasEnabled = AppPreferences.getLastLocationProviderStatus(this);
            if (isEnabled && !wasEnabled)
            {
                DebugLog.logDebug(this, "onStartJob", "Location provider state changed: ON");
                AwarenessHelpers.queryAllFences(this, null, null);
            }
            if (!isEnabled && wasEnabled)
            {
                DebugLog.logDebug(this, "onStartJob", "Location provider state changed: OFF");
                AwarenessHelpers.queryAllLocationFences(this, null, null);
            }
            // Saved on every run so the next run compares against this one.
            AppPreferences.setLastLocationProviderStatus(this, isEnabled);
        }
    }

    // No more work to do.
    return false;
}

@Override
public boolean onStopJob(JobParameters params)
{
    DebugLog.logDebug(this, "onStopJob", "");
    // false asks the system not to retry this run. Repetition comes only from scheduleJob in
    // onStartJob.
    return false;
}

}
