/*
 * Drives LocationPermissionActivity and RequestLocationServiceActivationActivity through each
 * answer a user can give. answer plays Android's side of a pending permission request by granting
 * or denying every named permission and delivering the result. clickLatestDialog presses a button
 * on the newest alert, such as a rationale. Permissions granted in one step stay granted for the
 * rest of the test, so the branches of deniedPermissionReturnsFalseInEachBranch depend on their
 * order. Every finished activity must return RESULT_OK with a boolean extra saying whether
 * permission or location is on.
 */
package eu.norvitix.wallet.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.permissions.LocationPermissions;
import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.TestWallet;
import eu.norvitix.wallet.permissions.ui.LocationPermissionActivity;
import eu.norvitix.wallet.permissions.ui.RequestLocationServiceActivationActivity;
import eu.norvitix.wallet.permissions.ui.RequestLocationServiceActivationActivity.ServiceRequest;
import eu.norvitix.wallet.screens.settings.SettingsActivity;

/** The settings' location switch, the permission activity and the location activation activity. */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionTest {
    /**
     * Extra keys of the system permission request. The request holds the names asked for, and the
     * result holds their grant codes at matching positions.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void settingsSwitchAcceptedAndPermissionGrantedAsksToTurnLocationOn() {
        TestWallet.bindPassbookService(app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.pref_location_notifications_switch).performClick();
        idle();
        DisclosureTest.click(settings, R.string.location_disclosure_accept);
        // Accepting starts the permission activity for a result, and its intent is reused to build
        // that activity.
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();

        LocationPermissionActivity permission = Robolectric.buildActivity(LocationPermissionActivity.class, asked.intent).setup().get();
        answer(permission, true); // fine and coarse
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE); // the background rationale
        answer(permission, true); // background
        // Granting background is the last step, so the activity finishes with true.
        assertTrue(permission.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());
        assertTrue(shadowOf(permission).getResultIntent().getBooleanExtra(LocationPermissionActivity.ParamPermissionGranted, false));

        // Delivering the result makes settings enable notifications, check the switch and ask for
        // GPS activation.
        shadowOf(settings).receiveResult(asked.intent, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        assertTrue(AppPreferences.isLocationNotificationsEnabled(settings));
        assertTrue(settings.<android.widget.CompoundButton>findViewById(R.id.pref_location_notifications_switch).isChecked());
        Intent activation = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RequestLocationServiceActivationActivity.class.getName(), activation.getComponent().getClassName());
        assertEquals(ServiceRequest.Gps, activation.getSerializableExtra(RequestLocationServiceActivationActivity.ParamRequest));
    }

    @Test
    public void deniedPermissionReturnsFalseInEachBranch() {
        // Fine and coarse denied: the denial is explained, then false.
        LocationPermissionActivity denied = start();
        answer(denied, false);
        // The positive button only acknowledges the explanation, and the result is still false.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertGranted(denied, false);

        // Foreground granted, the background rationale declined.
        LocationPermissionActivity declined = start();
        answer(declined, true);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertGranted(declined, false);
        // The declined rationale never reached Android, so background is still not held.
        assertFalse(LocationPermissions.PermissionDialogs.isScopeGranted(app, LocationPermissions.PermissionScope.Background));

        // Foreground held from above, background denied after the rationale.
        LocationPermissionActivity backgroundDenied = start();
        // Fine and coarse were granted in the previous branch, so the rationale appears at once
        // without a foreground request, and agreeing leads to the background request answered
        // below.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        answer(backgroundDenied, false);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertGranted(backgroundDenied, false);

        // Everything already held: true at once, nothing asked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationPermissionActivity held = start();
        // peek leaves the queue as it is, and null means no permission request was started.
        assertNull(shadowOf(held).peekNextStartedActivityForResult());
        assertGranted(held, true);
    }

    @Test
    public void activationReturnsWhenLocationIsOnAndOff() throws InterruptedException {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location already on, the activation activity finishes with true without showing a
        // dialog.
        shadowOf(locationManager).setLocationEnabled(true);
        RequestLocationServiceActivationActivity on = activation();
        assertEnabled(on, true);

        // Off, the user agrees: Play services answers the settings check; with no Play services app it fails.
        shadowOf(locationManager).setLocationEnabled(false);
        RequestLocationServiceActivationActivity off = activation();
        // Agreeing starts the settings check, and the loop below waits for its answer.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Polls up to 500 times at 20 ms, about ten seconds, idling the main looper each time so
        // the posted callback can run. The loop stops as soon as the activity finishes.
        for (int i = 0; i < 500 && !off.isFinishing(); i++) { // Play services answers from its own thread
            Thread.sleep(20);
            idle();
        }
        // The failed check still finishes with RESULT_OK, with false in the extra.
        assertEnabled(off, false);

        RequestLocationServiceActivationActivity refused = activation();
        // Refusing finishes at once with false.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEnabled(refused, false);
    }

    /**
     * Each call builds a fresh activity asking for background scope at fine accuracy. What it asks
     * first depends on which permissions the app already holds.
     */
    private LocationPermissionActivity start() {
        Intent intent = new Intent(app, LocationPermissionActivity.class)
                .putExtra(LocationPermissionActivity.ParamPermissionType, LocationPermissions.PermissionScope.Background)
                .putExtra(LocationPermissionActivity.ParamPrecision, LocationPermissions.PermissionAccuracy.Fine);
        return Robolectric.buildActivity(LocationPermissionActivity.class, intent).setup().get();
    }

    private RequestLocationServiceActivationActivity activation() {
        Intent intent = new Intent(app, RequestLocationServiceActivationActivity.class)
                .putExtra(RequestLocationServiceActivationActivity.ParamRequest, ServiceRequest.Gps);
        return Robolectric.buildActivity(RequestLocationServiceActivationActivity.class, intent).setup().get();
    }

    /** Android's answer to the activity's pending permission request: the user allows or denies all. */
    private void answer(Activity activity, boolean granted) {
        // getNextStartedActivityForResult removes the pending request, so each request is answered
        // once. If none is pending, reading its intent throws.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        // Every name gets the same code, so only all-granted or all-denied answers are played.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The shadow's permission state changes too, so later checks and later activities in the
        // same test see this answer.
        if (granted) shadowOf(app).grantPermissions(names);
        else shadowOf(app).denyPermissions(names);
        // The answer comes back as RESULT_OK carrying the names and results arrays, which is where
        // the activity reads it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
        idle();
    }

    private static void clickLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static void assertGranted(Activity activity, boolean granted) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default is the opposite of the expected value, so a missing extra fails the
        // assertion rather than passing.
        assertEquals(granted, shadowOf(activity).getResultIntent().getBooleanExtra(LocationPermissionActivity.ParamPermissionGranted, !granted));
    }

    private static void assertEnabled(Activity activity, boolean enabled) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // As in assertGranted, the default is the opposite of the expected value, so a missing
        // extra fails.
        assertEquals(enabled, shadowOf(activity).getResultIntent().getBooleanExtra(RequestLocationServiceActivationActivity.ParamServiceEnabled, !enabled));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
