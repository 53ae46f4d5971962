/*
 * Checks that a stored pass with a location gets a fence, and that entering its area posts a
 * notification keyed by that fence while leaving removes it. Deleting a pass or switching off its
 * lock-screen suggestion must remove only that pass's fence. Before each test, setup grants all
 * location permissions, turns on location notifications and the location provider, and binds the
 * pass service. moveTo sets the last known GPS location and has the registry evaluate every fence,
 * and fences reads the keys registered so far.
 */
package eu.norvitix.wallet.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.PkPassFixture;
import eu.norvitix.wallet.TestWallet;
import eu.norvitix.wallet.services.PassbookService;

/** Location fences and the relevant-pass notification: a fence per pass location, entered, left and removed. */
@RunWith(RobolectricTestRunner.class)
public class PassFenceTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * size counts only the notifications currently showing, so removed ones drop out of it.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private PassbookService service;
    private PkPassFixture issuer;

    @Before
    public void locationNotificationsOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // All the conditions a fence needs are met here. A test that removes one, as the last test
        // does with background permission, gets no fence.
        AppPreferences.setLocationNotificationsEnabled(app, true);
        shadowOf(locationManager).setLocationEnabled(true);
        service = TestWallet.bindPassbookService(app);
        issuer = new PkPassFixture();
    }

    @Test
    public void passWithLocationGetsFenceAndEnteringItPostsRelevantPassNotification() throws Exception {
        TestWallet.addPass(service, issuer, "S1", null, 0);
        List<String> fences = fences();
        assertEquals(1, fences.size());
        // Keys start with LOC:: and carry the pass type id and the serial between '::' separators.
        assertTrue(fences.get(0), fences.get(0).startsWith("LOC::") && fences.get(0).contains("::" + PkPassFixture.PASS_TYPE_ID + "::S1::"));

        moveTo(50.0802, 14.4201); // the pass's place is 50.08, 14.42
        // Being inside the area posts exactly one notification.
        assertEquals(1, notifications.size());
        Notification notification = notificationOf(fences.get(0));
        assertEquals("Test Shop", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Shop nearby", notification.extras.getString(Notification.EXTRA_TEXT));

        moveTo(50.09, 14.42); // about 1 km away
        // Leaving the area removes the notification again.
        assertEquals(0, notifications.size());
    }

    @Test
    public void deletingPassRemovesOnlyItsFenceAndNotification() throws Exception {
        TestWallet.addPass(service, issuer, "S1", null, 0);
        TestWallet.addPass(service, issuer, "S2", null, 0);
        // Both passes share the fixture's place, so one point inside it enters both fences.
        moveTo(50.08, 14.42);
        assertEquals(2, notifications.size());

        service.deletePass(PkPassFixture.PASS_TYPE_ID, "S1", 0);
        // Idling runs the removal work that the deletion posted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> fences = fences();
        assertEquals(1, fences.size());
        assertTrue(fences.get(0), fences.get(0).contains("::S2::"));
        // Only S1's notification is gone, and S2's stays under its own fence key.
        assertEquals(1, notifications.size());
        assertNotNull(notificationOf(fences.get(0)));
    }

    @Test
    public void noFenceWithoutBackgroundPermissionOrWithTheCardSwitchOff() throws Exception {
        // Without background permission the pass is still stored but gets no fence.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        TestWallet.addPass(service, issuer, "S1", null, 0);
        assertEquals(0, fences().size());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        TestWallet.addPass(service, issuer, "S2", null, 0);
        assertEquals(1, fences().size());
        service.setSuggestOnLockScreen(PkPassFixture.PASS_TYPE_ID, "S2", false); // the card's lock-screen switch turned off
        shadowOf(Looper.getMainLooper()).idle();
        // Switching it off removes the existing fence, so entering the area afterwards posts
        // nothing.
        assertEquals(0, fences().size());
        moveTo(50.08, 14.42);
        assertEquals(0, notifications.size());
    }

    /** Android's last known location changes; Play services (here the stand-in) evaluates the fences. */
    private void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // The registry evaluates the fences against the location just set. Idling then runs what
        // the app posted in response, so notifications are in place when this returns.
        FenceRegistry.evaluate(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The relevant-pass notification is posted under the fence key, with the pass's row id (the key's second part). */
    private Notification notificationOf(String fenceKey) {
        // For a key LOC::12::…, the 12 is parsed as the notification id and the whole key is the
        // tag. A second part that is not a number throws NumberFormatException.
        return notifications.getNotification(fenceKey, Integer.parseInt(fenceKey.split("::")[1]));
    }

    private List<String> fences() {
        // Copies the registered keys into a list so tests can index them. A set has no fixed
        // order, so tests read position 0 only when there is a single fence.
        return new ArrayList<>(Awareness.getFenceClient(app).queryFences(FenceQueryRequest.all())
                .getResult().getFenceStateMap().getFenceKeys());
    }
}
