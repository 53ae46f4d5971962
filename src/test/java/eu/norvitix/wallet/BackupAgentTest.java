/*
 * Robolectric tests of the backup agent's restore and quota callbacks, observed through the fence
 * registry, preferences and posted notifications. The restore test first empties the registry, so
 * only onRestoreFinished can add fences, and calls it twice to compare location notifications off
 * and on.
 */
package eu.norvitix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import eu.norvitix.wallet.services.PassbookService;
import eu.norvitix.wallet.services.backup.YourWalletBackupAgent;
import wallet.awareness.AwarenessHelpers;

/** The backup agent; after a restore the stored passes get their location fences again. */
@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    private Set<String> fences() {
        // Idles the main looper so pending fence work finishes before the registry is read.
        shadowOf(Looper.getMainLooper()).idle();
        return FenceRegistry.query(app, FenceQueryRequest.all()).getResult().getFenceStateMap().getFenceKeys();
    }

    @Test
    public void restoreRegistersTheFencesOfRestoredPassesWhileLocationNotificationsAreOn() throws Exception {
        PassbookService service = TestWallet.bindPassbookService(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        TestWallet.addPass(service, new PkPassFixture(), "restored-1", null, 0);
        // Adding a pass may register fences; clearing them leaves the restore as the only source.
        AwarenessHelpers.unregisterAllFences(app);
        assertTrue(fences().isEmpty());
        YourWalletBackupAgent agent = Robolectric.buildBackupAgent(YourWalletBackupAgent.class).create().get();

        agent.onRestoreFinished();
        // Location notifications are still off, so the restore adds no fence.
        assertTrue(fences().isEmpty());

        AppPreferences.setLocationNotificationsEnabled(app, true);
        agent.onRestoreFinished();
        // Fence keys are matched by containing both the pass type id and the serial.
        assertTrue(fences().stream().anyMatch(key -> key.contains(PkPassFixture.PASS_TYPE_ID) && key.contains("restored-1")));
    }

    @Test
    public void quotaExceededWarnsOnceUntilABackupSucceeds() {
        YourWalletBackupAgent agent = Robolectric.buildBackupAgent(YourWalletBackupAgent.class).create().get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Called twice with a backup size above the quota; only one notification may result.
        agent.onQuotaExceeded(2_000_000, 1_000_000);
        agent.onQuotaExceeded(2_000_000, 1_000_000);
        assertFalse(AppPreferences.getLastAutoBackupStatus(app));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
