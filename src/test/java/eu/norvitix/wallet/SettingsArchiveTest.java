/*
 * Exercises the settings screen end to end: the analytics, crash-collection and
 * location-notification switches; export of stored passes to an archive through a share chooser
 * and the file picker; and import of .ywe archives through the file picker and
 * ImportCardsActivity. Before each test a PassbookService is bound and a fresh PkPassFixture
 * issuer is made; serials() reads back what the service holds. Background work is awaited with
 * waitFor, which advances the main looper and sleeps until a condition holds. Dialogs are found
 * through ShadowDialog by their message text.
 */
package eu.norvitix.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import eu.norvitix.wallet.permissions.ui.LocationPermissionActivity;
import eu.norvitix.wallet.permissions.ui.RequestLocationServiceActivationActivity;
import eu.norvitix.wallet.screens.FilePickerActivity;
import eu.norvitix.wallet.screens.ImportCardsActivity;
import eu.norvitix.wallet.screens.MainActivity;
import eu.norvitix.wallet.screens.settings.SettingsActivity;
import eu.norvitix.wallet.services.PassRecord;
import eu.norvitix.wallet.services.PassbookService;
import app.passdb.PassDatabase;
import app.resources.IntentHelper;

/** Settings, and import and export of .ywe archives, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsArchiveTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Both fields are set anew before each test by wallet().
     */
    private PassbookService service;
    private PkPassFixture issuer;

    @Before
    public void wallet() throws Exception {
        service = TestWallet.bindPassbookService(app);
        issuer = new PkPassFixture();
    }

    /**
     * Runs up to 150 rounds, each advancing the main looper by 100 ms and sleeping 50 ms for
     * worker threads. The condition is checked before each round but not after the last, and met
     * keeps its latest result for the assert.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 150 && !(met = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(met);
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null when none
     * matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String dialogText(Dialog dialog) {
        // Reads the standard message view of an AlertDialog; a dialog without that view makes this
        // throw a NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private TreeSet<String> serials() {
        // A sorted set, so comparisons ignore the order the service lists passes in and repeated
        // serials collapse into one.
        TreeSet<String> serials = new TreeSet<>();
        for (PassRecord record : service.getPasses()) serials.add(record.getSerialNumber());
        return serials;
    }

    private Activity settings() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling runs the work that setup posted, so the screen's views are settled before they
        // are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Import from settings: the file picker, its pick, then the import screen as settings starts it. */
    private Activity importFromSettings(File archive) throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.pref_wallet_import).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result is delivered directly with the archive path in the pickedPath extra;
        // settings must then start ImportCardsActivity with that file's Uri.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("pickedPath", archive.getPath()));
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImportCardsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(archive), open.getData());
        // The import screen is built from the exact intent that settings started, so its data Uri
        // is the archive.
        return Robolectric.buildActivity(ImportCardsActivity.class, open).setup().get();
    }

    private static void awayAndBack(Activity screen) {
        // Pausing and resuming without a stop repeats the screen's resume path, which the import
        // test uses to check that no second dialog appears.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    /** Confirms the addition the import screen asks for and returns the summary once the service has stored all. */
    private String confirmAndSummary(String confirm) throws Exception {
        // Waits for the confirmation with exactly the given text, for example "Add 3 cards to the
        // wallet?" for a three-entry archive, then clicks its positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog()).equals(confirm));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The summary is the next showing dialog that is not the confirmation.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        return dialogText(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exportThreePassesThenImportTheArchiveIntoAnEmptyWallet() throws Exception {
        for (String serial : new String[]{"1", "2", "3"}) TestWallet.addPass(service, issuer, serial, null, 0);
        Activity settings = settings();
        settings.findViewById(R.id.pref_wallet_export).performClick();
        Intent[] chooser = new Intent[1];
        // The export runs in the background, so the started activity is polled; the array holds
        // the result because a lambda cannot assign a local variable.
        waitFor(() -> (chooser[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("eu.norvitix.wallet.fileprovider", shared.getAuthority());
        assertEquals("cache", shared.getPathSegments().get(0)); // cache-path "cache" in file_paths.xml
        // The chooser offers the file picker, which saves the archive into the folder chosen there.
        boolean offered = false;
        // FilePickerActivity must be among the activities that resolve the share intent.
        for (ResolveInfo target : app.getPackageManager().queryIntentActivities(share, 0)) {
            offered |= FilePickerActivity.class.getName().equals(target.activityInfo.name);
        }
        assertTrue(offered);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picker gets a copy of the share intent with its class set explicitly, so it receives
        // the shared stream extra.
        AppCompatActivity picker = Robolectric.buildActivity(FilePickerActivity.class,
                new Intent(share).setClass(app, FilePickerActivity.class)).setup().get();
        // When it is opened with a share intent, the picker titles itself with the export action.
        assertEquals(app.getString(R.string.action_export), picker.getSupportActionBar().getTitle().toString());
        // This button saves the archive into the storage folder under the last path segment of the
        // shared Uri.
        picker.findViewById(R.id.filePickerBtn1).performClick();
        File archive = new File(IntentHelper.getStorageDir(app), shared.getLastPathSegment());
        assertTrue(archive.isFile());
        // Deleting all three passes empties the wallet, so the import must bring every one of them
        // back.
        for (String serial : new String[]{"1", "2", "3"}) service.deletePass(PkPassFixture.PASS_TYPE_ID, serial, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(serials().isEmpty());

        importFromSettings(archive);
        String summary = confirmAndSummary("Add 3 cards to the wallet?");
        assertEquals("Imported: 3", summary);
        assertEquals(new TreeSet<>(java.util.List.of("1", "2", "3")), serials());
    }

    @Test
    public void anArchiveWithABrokenEntryCountsItAsFailedAndDuplicatesAsAlreadyIn() throws Exception {
        // Serial 1 is already stored, so its archive entry is counted as already in the wallet.
        TestWallet.addPass(service, issuer, "1", null, 0);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (String serial : new String[]{"1", "2"}) {
            File pass = issuer.build(new File(app.getCacheDir(), serial + ".pkpass"), PkPassFixture.passJson(serial, null));
            // Entries are named with the pass type id, an underscore, the serial and .pkpass.
            entries.put(PkPassFixture.PASS_TYPE_ID + "_" + serial + ".pkpass", Files.readAllBytes(pass.toPath()));
        }
        // The broken entry is not a zip, yet it is still counted in the confirmation's 3 cards and
        // then reported as failed.
        entries.put("broken.pkpass", "not a zip".getBytes());
        File archive = PkPassFixture.zip(new File(app.getExternalFilesDir(null), "mixed.ywe"), entries);

        Activity screen = importFromSettings(archive);
        // leaving the screen and coming back, while it asks and once it is done, shows no other summary
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        awayAndBack(screen);
        assertEquals("Imported: 1\nAlready in the wallet: 1\nFailed: 1", confirmAndSummary("Add 3 cards to the wallet?"));
        assertEquals(new TreeSet<>(java.util.List.of("1", "2")), serials());
        Dialog summary = ShadowDialog.getLatestDialog();
        awayAndBack(screen);
        // assertSame shows that the second return left the same summary on top instead of showing
        // a new one.
        assertSame(summary, ShadowDialog.getLatestDialog());
    }

    @Test
    public void interruptStopsTheImportAfterThePassInHand() throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (String serial : new String[]{"1", "2", "3"}) {
            File pass = issuer.build(new File(app.getCacheDir(), serial + ".pkpass"), PkPassFixture.passJson(serial, null));
            entries.put(PkPassFixture.PASS_TYPE_ID + "_" + serial + ".pkpass", Files.readAllBytes(pass.toPath()));
        }
        Activity screen = importFromSettings(PkPassFixture.zip(new File(app.getExternalFilesDir(null), "three.ywe"), entries));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog()).equals("Add 3 cards to the wallet?"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // the store is held while the worker reaches its first pass, so the interrupt lands mid-import
        synchronized (PassDatabase.getInstance(app)) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits until some thread is BLOCKED, which is taken to be the worker waiting for the
            // database monitor held here.
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getState() == Thread.State.BLOCKED));
            // Pressing back during the import offers an interrupt button, which is clicked while
            // the worker is still blocked.
            screen.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            withText(screen.getWindow().getDecorView(), app.getString(R.string.import_interrupt_btn)).performClick();
        }
        // Leaving the synchronized block lets the worker store the pass it already had in hand, so
        // the summary shows one imported pass and the interrupted message.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("Imported: 1", dialogText(summary));
        assertNotNull(withText(summary.getWindow().getDecorView(), app.getString(R.string.import_err_interrupted)));
        assertEquals(1, serials().size());
        // dismissing the summary returns to the wallet
        ((AlertDialog) summary).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the summary finishes the import screen and starts MainActivity.
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachSettingsSwitchStoresItsValue() throws Exception {
        Activity settings = settings();
        TextView analytics = settings.findViewById(R.id.pref_analytics_switch);
        // Each click must flip the stored value from whatever it was before, so the test holds for
        // either starting state.
        boolean before = AppPreferences.isAnalyticsEnabledInSettings();
        analytics.performClick();
        assertEquals(!before, AppPreferences.isAnalyticsEnabledInSettings());
        TextView crash = settings.findViewById(R.id.pref_crashlytics_switch);
        before = AppPreferences.isCrashlyticsCollectionEnabledInSettings();
        crash.performClick();
        assertEquals(!before, AppPreferences.isCrashlyticsCollectionEnabledInSettings());

        // location notifications: the disclosure, the permission, then the GPS check
        assertFalse(AppPreferences.isLocationNotificationsEnabled(app));
        // Turning location notifications on first shows a disclosure dialog; accepting it starts
        // LocationPermissionActivity for a result.
        settings.findViewById(R.id.pref_location_notifications_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog disclosure = ShadowDialog.getLatestDialog();
        withText(disclosure.getWindow().getDecorView(), app.getString(R.string.location_disclosure_accept)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent permission = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LocationPermissionActivity.class.getName(), permission.getComponent().getClassName());
        // Fine and background location are granted, and the result carries ParamPermissionGranted
        // set to true; the preference is expected to be on only after this.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(settings).receiveResult(permission, Activity.RESULT_OK, new Intent().putExtra("ParamPermissionGranted", true));
        assertTrue(AppPreferences.isLocationNotificationsEnabled(app));
        // With permission given, settings next starts RequestLocationServiceActivationActivity,
        // and an OK result leaves the switch checked.
        Intent gps = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RequestLocationServiceActivationActivity.class.getName(), gps.getComponent().getClassName());
        shadowOf(settings).receiveResult(gps, Activity.RESULT_OK, new Intent());
        assertTrue(((android.widget.CompoundButton) settings.findViewById(R.id.pref_location_notifications_switch)).isChecked());
        // and off again
        settings.findViewById(R.id.pref_location_notifications_switch).performClick();
        // Turning the switch off is a single click with no dialogs, and the preference is cleared
        // at once.
        assertFalse(AppPreferences.isLocationNotificationsEnabled(app));
    }
}
