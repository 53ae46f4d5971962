/*
 * Checks the launcher splash StartActivity for a returning user who has finished onboarding and
 * has two stored passes. Setup resets the app's static singletons with WalletSteps.newProcess
 * before it binds the service. It also pauses the Choreographer with 16 ms frames, so frames and
 * the splash's delays advance only as idle moves the looper clock. The first test follows the
 * first and second launches into MainActivity and its stack of both passes. The second checks that
 * three taps on the splash image show the hidden log and stop the hand-off.
 */
package eu.norvitix.wallet.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import app.cardstack.CardStackFragment;
import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.PkPassFixture;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.TestWallet;
import eu.norvitix.wallet.cardstack.CardGroupStackLayout;
import eu.norvitix.wallet.services.PassbookService;

/** The launcher splash, its hidden log and the install referrer without a Play Store app. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private PassbookService service;

    @Before
    public void returningUserWithPasses() throws Exception {
        // Must run before the binding, so that the service opens a fresh database rather than the
        // previous test's.
        WalletSteps.newProcess();
        AppPreferences.setOnboardingCompleted(app, true);
        service = TestWallet.bindPassbookService(app);
        PkPassFixture issuer = new PkPassFixture();
        TestWallet.addPass(service, issuer, "S1", null, 0);
        // Two passes from one issuer; the wallet stack later has to show two children.
        TestWallet.addPass(service, issuer, "S2", null, 0);
        // While paused, frames run only as the looper clock is advanced, one every 16 ms.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private StartActivity launch() {
        // The same intent the home screen would send, so the splash handles it as a launcher
        // start.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock and runs whatever falls due, so the splash's timed
        // steps pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void launcherOpensTheWalletWithTheStoredPasses() {
        StartActivity splash = launch();
        // Five seconds are enough to fill the log; the second five seconds let the splash hand
        // over to MainActivity.
        idle(5000);
        String log = ((TextView) splash.findViewById(R.id.logText)).getText().toString();
        assertTrue(log, log.startsWith("System Info: Android "));
        // No Play Store app: the referrer library answers with an error code and the splash goes on.
        assertTrue(log, log.contains("First App Launch") && log.contains("(1003) Error: "));
        idle(5000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The first launch leaves an installation id in the preferences.
        String installation = AppPreferences.getUniqueDeviceId(app);
        assertNotNull(installation);

        // The next start is a returning one: no first-launch handling, no referrer check, the same installation id.
        StartActivity again = launch();
        idle(5000);
        String second = ((TextView) again.findViewById(R.id.logText)).getText().toString();
        // The second launch logs neither the first-launch line nor the referrer error code.
        assertFalse(second, second.contains("First App Launch") || second.contains("(1003)"));
        assertEquals(installation, AppPreferences.getUniqueDeviceId(app));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Builds the wallet from the exact intent the first splash started.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // Waits for the service's loader before the fragment is checked.
        WalletSteps.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CardStackFragment);
        CardGroupStackLayout stack = main.findViewById(R.id.multi_card_menu);
        // One child in the stack for each stored pass.
        assertEquals(2, stack.getChildCount());
        // a returning user gets no tutorial, only the notification permission request
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        controller.pause().stop().destroy();
    }

    @Test
    public void threeTapsShowTheHiddenLogAndHoldTheSplash() {
        StartActivity splash = launch();
        View progress = splash.findViewById(R.id.splashImg);
        View log = splash.findViewById(R.id.log);
        progress.performClick();
        progress.performClick();
        // Two taps are not enough to show the log.
        assertEquals(View.GONE, log.getVisibility());
        progress.performClick();
        assertEquals(View.VISIBLE, log.getVisibility());
        idle(5000);
        // With the log shown, no activity has been started even after five seconds.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
