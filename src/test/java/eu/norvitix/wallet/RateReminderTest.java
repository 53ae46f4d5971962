/*
 * Drives the rate reminder through repeated launches of MainActivity and simulates elapsed time by
 * moving the stored lastShowAt value back instead of changing the clock. The first and next
 * intervals are read from the remote config defaults. The test expects no dialog one hour before
 * each interval ends and a dialog one hour after. It also checks that Later reschedules the dialog
 * while No, thanks stops it for good.
 */
package eu.norvitix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.passdb.RemoteConfigHelper;
import app.resources.NfcConfigSourceFactory;
import eu.norvitix.wallet.screens.MainActivity;

/** The rate dialog on the wallet screen, timed by the remote config's in-app defaults from the first launch. */
@RunWith(RobolectricTestRunner.class)
public class RateReminderTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void rateDialogShowsAfterItsConfiguredDays() {
        TestWallet.bindPassbookService(app);
        RemoteConfigHelper config = new NfcConfigSourceFactory().getRemoteConfig();
        assertTrue(config.isRateDialogEnabled());
        // The intervals are in days. With first = 7, waiting 7 days minus 1 hour and then 2 more
        // hours lands one hour before and one hour after the boundary.
        long first = config.getRateDialogFirstViewInDays(), next = config.getRateDialogNextViewInDays();
        assertEquals(7, first); // res/xml/remote_config_defaults.xml
        assertEquals(3, next);

        assertNull(launch()); // the first launch starts the count
        passTime(Duration.ofDays(first).minusHours(1));
        assertNull(launch());
        passTime(Duration.ofHours(2));
        AlertDialog dialog = launch();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.rate_reminder_positive_btn), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        click(dialog, DialogInterface.BUTTON_NEUTRAL); // Later
        passTime(Duration.ofDays(next).minusHours(1));
        assertNull(launch());
        passTime(Duration.ofHours(2));
        click(launch(), DialogInterface.BUTTON_NEGATIVE); // No, thanks: never again
        // 30 days is far past the 3-day next interval, so a dialog here would mean the refusal was
        // not kept.
        passTime(Duration.ofDays(30));
        assertNull(launch());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so the choice is stored before
        // the next launch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reminder reads the wall clock: time passes by moving its stored time of the last start or dialog back. */
    private void passTime(Duration duration) {
        // The file and key names must match those the reminder itself uses; before anything is
        // stored, the default 0 is read.
        SharedPreferences prefs = app.getSharedPreferences("rateDialogPreferences", Context.MODE_PRIVATE);
        long last = prefs.getLong("lastShowAt", 0);
        // Values of 1 or less are left alone, so passing time before the first launch has no
        // effect. commit writes synchronously, so the next launch sees the new value.
        if (last > 1) prefs.edit().putLong("lastShowAt", last - duration.toMillis()).commit();
    }

    /** Starts the wallet screen and returns the dialog that it showed, or null. */
    private static AlertDialog launch() {
        // Dialogs are counted before setup so that only a dialog new to this launch is returned,
        // not one left from an earlier launch.
        int shown = ShadowDialog.getShownDialogs().size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
        // Each launch is torn down fully, so the next call starts the screen afresh.
        main.pause().stop().destroy();
        return (AlertDialog) latest;
    }
}
