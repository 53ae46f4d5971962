/*
 * Exercises the location disclosure dialog from two entry points: the lock-screen switch on a
 * card's back and the location notifications switch in settings. Declining must start nothing.
 * Accepting on the card starts the permission activity with the pass in an appendix, and feeding
 * that activity's result back enables notifications, registers one fence for the pass and opens
 * the location activation activity. click finds the dialog by its fragment tag and its button by
 * label, and idle runs the main looper after each step so fragment transactions finish before
 * assertions.
 */
package eu.norvitix.wallet.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.FenceQueryRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.permissions.LocationPermissions;
import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.PkPassFixture;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.TestWallet;
import eu.norvitix.wallet.permissions.ui.LocationPermissionActivity;
import eu.norvitix.wallet.permissions.ui.RequestLocationServiceActivationActivity;
import eu.norvitix.wallet.screens.MainActivity;
import eu.norvitix.wallet.screens.settings.SettingsActivity;
import eu.norvitix.wallet.services.PassbookService;

/** The prominent disclosure dialog's two buttons, as the wallet's card and the settings' switch show it. */
@RunWith(RobolectricTestRunner.class)
public class DisclosureTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void walletCardSwitchThroughDisclosureAndPermissionRegistersTheFence() throws Exception {
        // Android already holds the location permissions; the wallet's location notifications are off.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        AppPreferences.setOnboardingCompleted(app, true);
        PassbookService service = TestWallet.bindPassbookService(app);
        // One pass with serial S1 gives the main screen a card to flip.
        TestWallet.addPass(service, new PkPassFixture(), "S1", null, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // One second of looper time lets the main screen load the stored pass before the card's
        // menu item is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(main).clickMenuItem(R.id.action_flip_card_item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Activities started while the screen opened are discarded, so later assertions see only
        // what the dialog starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.cardSettings).performClick(); // the card back's settings open
        assertTrue(main.findViewById(R.id.lockScreenSwitch).isShown());

        main.findViewById(R.id.lockScreenSwitch).performClick();
        idle();
        click(main, R.string.location_disclosure_decline);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.lockScreenSwitch).performClick(); // off: no dialog
        // The second click turns the switch on again, which shows the dialog once more.
        main.findViewById(R.id.lockScreenSwitch).performClick();
        idle();
        click(main, R.string.location_disclosure_accept);
        Intent asked = shadowOf(main).getNextStartedActivity();
        // The request asks for background scope at fine accuracy.
        assertEquals(LocationPermissions.PermissionScope.Background, asked.getSerializableExtra(LocationPermissionActivity.ParamPermissionType));
        assertEquals(LocationPermissions.PermissionAccuracy.Fine, asked.getSerializableExtra(LocationPermissionActivity.ParamPrecision));
        Bundle appendix = asked.getBundleExtra(LocationPermissionActivity.ParamAppendix);
        // The appendix names the pass by serial, so the result can be tied back to its card.
        assertEquals("S1", appendix.getString("serialNumber"));

        LocationPermissionActivity permission = Robolectric.buildActivity(LocationPermissionActivity.class, asked).setup().get();
        // The permission activity's result is handed back to the main screen by hand, since
        // Robolectric does not route results between activities.
        shadowOf(main).receiveResult(asked, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        idle();
        assertTrue(AppPreferences.isLocationNotificationsEnabled(app));
        List<String> fences = new ArrayList<>(Awareness.getFenceClient(app).queryFences(FenceQueryRequest.all())
                .getResult().getFenceStateMap().getFenceKeys());
        assertEquals(1, fences.size());
        // The fence key contains the serial between '::' separators, and the assertion message
        // shows the whole key on failure.
        assertTrue(fences.get(0), fences.get(0).contains("::S1::"));
        // After the fence is registered, the activation activity is the next one started.
        assertEquals(RequestLocationServiceActivationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsDeclineTurnsLocationNotificationsOff() {
        TestWallet.bindPassbookService(app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        // Notifications are on before the click, so declining must turn them back off and leave
        // the switch unchecked.
        AppPreferences.setLocationNotificationsEnabled(app, true);
        settings.findViewById(R.id.pref_location_notifications_switch).performClick();
        idle();
        click(settings, R.string.location_disclosure_decline);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(AppPreferences.isLocationNotificationsEnabled(app));
        assertFalse(settings.<android.widget.CompoundButton>findViewById(R.id.pref_location_notifications_switch).isChecked());
    }

    /** Clicks the disclosure dialog's button that shows this text; the dialog closes. */
    static void click(FragmentActivity activity, int text) {
        // The dialog is found by its fragment tag, and the assertion fails the test if it was
        // never shown.
        DialogFragment disclosure = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LocationProminentDisclosureDialog");
        assertNotNull("the disclosure dialog is shown", disclosure);
        Button button = find(disclosure.requireDialog().getWindow().getDecorView(), activity.getString(text));
        assertTrue(button.isShown());
        button.performClick();
        idle();
        // After idling, the fragment must be gone from the manager, so either button dismisses the
        // dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LocationProminentDisclosureDialog"));
    }

    private static Button find(View view, String text) {
        // Depth first, returning the first Button whose text equals the label, or null.
        // contentEquals compares against any CharSequence, including styled text.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
