/*
 * Robolectric tests that drive the real activities from MainActivity's first start: the tutorial
 * pages, the consent screen launched for a result, and the result handed back to the tutorial.
 * Stored choices are read through DataPrivacyPreferences and the raw shared preferences, and
 * collection is judged by whether a probe event leaves a log line. The country is set through the
 * shadow TelephonyManager, which decides whether consent is asked.
 */
package eu.norvitix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import device.location.DeviceLocationDetector;
import eu.norvitix.wallet.dataprivacy.view.DataPrivacyConsentActivity;
import eu.norvitix.wallet.screens.MainActivity;
import eu.norvitix.wallet.screens.OnboardingActivity;
import eu.norvitix.wallet.screens.WalletSteps;
import privacy.DataPrivacyPreferences;

/** First run (tutorial, consent step) and privacy consent, from the wallet's first start. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void wallet() {
        // Binds the passbook service through TestWallet before each test.
        TestWallet.bindPassbookService(app);
    }

    private static void idle() {
        // Advances the main looper by 200 ms, letting posted work and short delays run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The wallet's first start: it opens the tutorial; returns the tutorial as Android starts it. */
    private Activity firstRunTutorial(boolean consentExpected) {
        Activity wallet = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails either way.
        assertEquals(consentExpected, intent.getBooleanExtra("extra_privacy_policy_consent", !consentExpected));
        // The tutorial is built from the very intent MainActivity started.
        Activity tutorial = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        idle();
        return tutorial;
    }

    /** From the tutorial's end to the consent screen, as the tutorial launches it. */
    private Activity[] consentFromTutorial() {
        // With the network country de, the tutorial is expected to carry the consent flag.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        Activity tutorial = firstRunTutorial(true);
        // Clicking this view on the first page must start the consent screen for a result.
        tutorial.findViewById(R.id.f_t_titlePage).performClick();
        Intent request = shadowOf(tutorial).getNextStartedActivityForResult().intent;
        assertEquals(DataPrivacyConsentActivity.class.getName(), request.getComponent().getClassName());
        Activity consent = Robolectric.buildActivity(DataPrivacyConsentActivity.class, request).setup().get();
        idle();
        // The consent text is looked up with the app name filled in, as the screen formats it.
        assertNotNull(WalletSteps.withText(consent.getWindow().getDecorView(),
                app.getString(R.string.dpc_consent_text, app.getString(R.string.app_name))));
        return new Activity[]{tutorial, consent};
    }

    private static void returnResult(Activity tutorial, Activity consent) {
        assertTrue(consent.isFinishing());
        // The result is delivered to the tutorial under an intent naming the consent activity.
        Intent request = new Intent(tutorial, DataPrivacyConsentActivity.class);
        shadowOf(tutorial).receiveResult(request, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
        idle();
        // The tutorial finishes once it has the consent result.
        assertTrue(tutorial.isFinishing());
    }

    private DataPrivacyPreferences stored() {
        // A new instance each call reads what is stored now.
        return new DataPrivacyPreferences(app);
    }

    private static boolean crashReportsCollected() {
        // Clears the log so only lines from the probe below count.
        ShadowLog.clear();
        FirebaseCrashlytics.getInstance().log("probe");
        return !ShadowLog.getLogsForTag("Crashlytics").isEmpty();
    }

    private boolean analyticsCollected() {
        // Same probe as above, for the analytics log tag.
        ShadowLog.clear();
        FirebaseAnalytics.getInstance(app).logEvent("probe", null);
        return !ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty();
    }

    @Test
    public void firstRunTutorialPagesToItsEndAndReturnsToTheWallet() {
        // No network country is set, so the tutorial must come without the consent flag.
        Activity tutorial = firstRunTutorial(false);
        TextView next = tutorial.findViewById(R.id.f_t_opisPage);
        assertNotNull(WalletSteps.withText(tutorial.getWindow().getDecorView(), app.getString(R.string.onboarding_page_1_title)));
        // Four pages show the next label and keep the tutorial open; the fifth shows
        // onboarding001, and its click finishes without starting anything.
        for (int page = 0; page < 4; page++) {
            assertEquals(app.getString(R.string.onboarding009), next.getText().toString());
            next.performClick();
            idle();
            assertFalse(tutorial.isFinishing());
        }
        assertEquals(app.getString(R.string.onboarding001), next.getText().toString());
        next.performClick();
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        // the tutorial shows once
        Activity wallet = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every started intent and fails on any that names the tutorial.
        for (Intent again; (again = shadowOf(wallet).getNextStartedActivity()) != null; ) {
            assertFalse(again.getComponent() != null && OnboardingActivity.class.getName().equals(again.getComponent().getClassName()));
        }
    }

    @Test
    public void consentAcceptedStoresBothFlagsAndTurnsCollectionOn() {
        // Collection starts off, so the test can see the accept click turn it on.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        FirebaseAnalytics.getInstance(app).setAnalyticsCollectionEnabled(false);
        Activity[] screens = consentFromTutorial();
        // Accepting on the first screen, without visiting the preferences, stores both flags.
        screens[1].findViewById(R.id.accept_button).performClick();
        idle();
        returnResult(screens[0], screens[1]);
        assertTrue(stored().isAnalyticsEnabled());
        assertTrue(stored().isCrashlyticsEnabled());
        // After accepting, the consent screen is no longer due.
        assertFalse(stored().getShouldShowPrivacyConsent());
        assertTrue(crashReportsCollected());
        assertTrue(analyticsCollected());
    }

    @Test
    public void preferencesStoreTheSwitchOffAndDismissStoresNothing() {
        Activity[] screens = consentFromTutorial();
        Activity consent = screens[1];
        // next_button leads from the first screen to the preferences with the switches.
        consent.findViewById(R.id.next_button).performClick();
        idle();
        // Save choices without touching a switch: nothing of the two flags is written
        consent.findViewById(R.id.dismiss_button).performClick();
        idle();
        assertTrue(consent.isFinishing());
        assertFalse(app.getSharedPreferences("dataPrivacyPreferences", Context.MODE_PRIVATE).contains("prefAnalytics"));
        assertFalse(app.getSharedPreferences("dataPrivacyPreferences", Context.MODE_PRIVATE).contains("prefCrashlytics"));

        // the crash-reports switch off, then save: that choice is stored and returned, and collection stops
        consent = Robolectric.buildActivity(DataPrivacyConsentActivity.class, consent.getIntent()).setup().get();
        idle();
        consent.findViewById(R.id.next_button).performClick();
        idle();
        // The third child of the accept button's parent is taken as the crash-reports switch;
        // reordering that layout changes what this clicks.
        android.widget.CompoundButton crash = (android.widget.CompoundButton) ((android.view.ViewGroup)
                consent.findViewById(R.id.accept_button).getParent()).getChildAt(2);
        // The switch starts on, so one click turns it off.
        assertTrue(crash.isChecked());
        crash.performClick();
        consent.findViewById(R.id.dismiss_button).performClick();
        idle();
        returnResult(screens[0], consent);
        // Analytics keeps its default of on, as that switch was not touched.
        assertTrue(stored().isAnalyticsEnabled());
        assertFalse(stored().isCrashlyticsEnabled());
        // Collection stops at once after saving, before any restart.
        assertFalse(crashReportsCollected());
        // The refusal holds in the next process: the wallet starts again and no crash report is collected.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(crashReportsCollected());
    }

    @Test
    public void policyLinkSendsItsIntent() {
        Activity consent = consentFromTutorial()[1];
        consent.findViewById(R.id.privacy_policy_link).performClick();
        // The link click starts its view intent through the application.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the action and the data are checked, not a target activity.
        assertEquals("https://www.product.example/privacy-policy", view.getDataString());
    }

    @Test
    public void countryDecidesWhetherConsentIsAskedFirst() {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // no SIM, no network: the locale (en-US) decides
        assertFalse(DeviceLocationDetector.isInEEA(app));
        shadowOf(telephony).setNetworkCountryIso("at");
        // A network country of at alone is enough.
        assertTrue(DeviceLocationDetector.isInEEA(app));
        // a ready SIM wins over the network
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimCountryIso("us");
        assertFalse(DeviceLocationDetector.isInEEA(app));
        // a SIM not ready is not read
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertTrue(DeviceLocationDetector.isInEEA(app));
    }
}
