/*
 * Checks that switching analytics consent off in settings stops logged events, both a menu click
 * and the event for adding a pass that has a web service, and that switching it back on logs the
 * next click. Events are counted as log lines under the FirebaseAnalytics tag.
 */
package eu.norvitix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import app.binding.NavigationDrawerBinding;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.screens.MainActivity;
import eu.norvitix.wallet.screens.settings.SettingsActivity;

/** Analytics events leave the app only while the user consents (the Analytics stand-in logs what it would send). */
@RunWith(RobolectricTestRunner.class)
public class WalletAnalyticsTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void analyticsIsSilentWithoutConsent() throws Exception {
        TestWallet.bindPassbookService(app);
        SwitchCompat consent = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.pref_analytics_switch);
        // The switch starts on, so the first click withdraws consent.
        assertTrue(consent.isChecked());
        consent.performClick();
        assertFalse(consent.isChecked());

        // Clearing the log drops whatever setup and the settings screen logged, so the count below
        // covers only actions taken without consent.
        ShadowLog.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationDrawerBinding drawer = DataBindingUtil.getBinding(main.findViewById(R.id.sideBarNavigationLayout));
        drawer.aboutLayout.performClick();
        // adding a pass logs its web service with collection switched on for the event: not without consent either
        File file = new PkPassFixture().build(new File(app.getCacheDir(), "web.pkpass"), PkPassFixture.passJson("web", "http://127.0.0.1:9/"));
        Pass pass = new Pass(app, file);
        pass.open();
        main.onAddPass(pass, file, file.length(), false);
        assertEquals(0, ShadowLog.getLogsForTag("FirebaseAnalytics").size());

        // The same switch is clicked again while the main screen is open, and exactly one event
        // must follow.
        consent.performClick();
        drawer.aboutLayout.performClick();
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("user_click Bundle[{item_name=menu_about_app}]"));
    }
}
