/*
 * Checks that setting up the wallet screen leaves job 0 pending for PeriodicJob. It then checks
 * that each onStartJob run stores the current Bluetooth and location provider states in
 * AppPreferences and puts job 0 back in the scheduler. The job service is built directly, and
 * onStartJob is called with null parameters, so no real scheduler callback is involved.
 */
package eu.norvitix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothManager;
import android.location.LocationManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.norvitix.wallet.screens.MainActivity;
import eu.norvitix.wallet.services.PeriodicJob;

/** The wallet screen schedules the periodic job, and each run records the Bluetooth and location state and schedules the next. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicJobTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void scheduledByTheWalletAndWatchesBluetoothAndLocation() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The passbook service is bound before MainActivity is built, the same order the other
        // wallet-screen tests use.
        TestWallet.bindPassbookService(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        // getPendingJob returns null when no job has that id, so a missing schedule fails as a
        // NullPointerException on the next line rather than as an assertion.
        JobInfo job = scheduler.getPendingJob(0);
        assertEquals(PeriodicJob.class.getName(), job.getService().getClassName());
        assertEquals(55_000, job.getMinLatencyMillis());

        // Cancelling every job first means the later pending-job check proves that onStartJob
        // itself rescheduled, not that the screen's job was left over.
        scheduler.cancelAll();
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        LocationManager location = app.getSystemService(LocationManager.class);
        // GPS is off but the network provider is on, and the stored location status is still
        // expected to be true, so any one enabled provider counts.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A false return tells the scheduler that no work goes on in the background after this
        // call.
        assertFalse(Robolectric.buildService(PeriodicJob.class).create().get().onStartJob(null));
        assertTrue(AppPreferences.getLastBluetoothProviderStatus(app));
        assertTrue(AppPreferences.getLastLocationProviderStatus(app));
        assertEquals(PeriodicJob.class.getName(), scheduler.getPendingJob(0).getService().getClassName());

        // In a second run, Bluetooth and both providers are off, so both stored flags must flip to
        // false, showing that each run overwrites the previous values.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.buildService(PeriodicJob.class).create().get().onStartJob(null);
        assertFalse(AppPreferences.getLastBluetoothProviderStatus(app));
        assertFalse(AppPreferences.getLastLocationProviderStatus(app));
    }
}
