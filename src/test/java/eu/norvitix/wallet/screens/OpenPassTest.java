/*
 * Opens passes in MainActivity through ACTION_VIEW intents and checks what PassbookService then
 * holds. The intents carry file URIs of locally built .pkpass files, or an http link served by an
 * HttpServer on this machine. Each test binds the service first, opens the screen through open(),
 * which records the controller so closeScreens can destroy it afterwards, and uses await to poll
 * the main looper until the expected fragment is shown. The usual path is: CardPreviewFragment
 * appears, its add button is clicked, CardStackFragment appears, and stored() reads the record
 * back. Other tests cover the category choice, an unreachable web service, a duplicate serial, a
 * broken file and a failed download.
 */
package eu.norvitix.wallet.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.cardstack.CardPreviewFragment;
import app.cardstack.CardStackFragment;
import dialogs.PassUrlDialog;
import eu.norvitix.wallet.PkPassFixture;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.TestWallet;
import eu.norvitix.wallet.services.PassRecord;
import eu.norvitix.wallet.services.PassbookService;

/** A pass file or link opened in MainActivity is previewed, then stored through PassbookService. */
@RunWith(RobolectricTestRunner.class)
public class OpenPassTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private PassbookService service;

    @Before
    public void bindService() {
        // A fresh binding before every test; stored() and the count checks all read this service.
        service = TestWallet.bindPassbookService(app);
    }

    private File passFile(PkPassFixture issuer, String serial) throws Exception {
        // The file is named after the serial and placed in the app's external files folder. The
        // null second argument of passJson is where the web-service test passes its https URL.
        return issuer.build(new File(app.getExternalFilesDir(null), serial + ".pkpass"), PkPassFixture.passJson(serial, null));
    }

    /**
     * Every screen opened by the current test, kept so that closeScreens can destroy each of them.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    private ActivityController<MainActivity> open(Intent intent) {
        // setup() drives the activity through create, start and resume, so the intent is handled
        // before this returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(controller);
        return controller;
    }

    @After
    public void closeScreens() {
        // The event receivers are registered app-wide: a screen left open would answer the next test's events.
        for (ActivityController<MainActivity> controller : opened) controller.pause().stop().destroy();
    }

    private static Intent view(Uri uri) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, uri.getScheme().startsWith("http") ? null : "application/vnd.apple.pkpass");
    }

    /** Idles the main thread until the screen shows a fragment of this class (downloads finish on OkHttp's threads). */
    private static <T extends Fragment> T await(MainActivity activity, Class<T> cls) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds of real time, before the AssertionError
        // is thrown.
        for (int i = 0; i < 100; i++) {
            // Runs the main-thread work that is due, including results that background threads
            // have posted back.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (cls.isInstance(shown)) return cls.cast(shown);
            // The real sleep gives the download and loader threads time to post their results.
            Thread.sleep(50);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    /** The passes as the service holds them once the wallet screen has loaded them: {count of this serial, its update time, its folder}. */
    private long[] stored(String serial) {
        // Starts at {0, 0, 0}, so a serial that is not stored gives a count of 0.
        long[] found = {0, 0, 0};
        for (PassRecord record : service.getPasses()) {
            // Each match adds one to the count and overwrites the time and folder. With two S2
            // records the result is {2, second record's time, second record's folder}.
            if (record.getSerialNumber().equals(serial)) found = new long[]{found[0] + 1, record.getUpdateTime(), record.getPassFolder()};
        }
        return found;
    }

    private static String message(Dialog dialog) {
        // Expects a dialog with a plain message view; a custom layout without android.R.id.message
        // would fail here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void viewIntentPreviewsThePassAndStoresItInTheChosenCategory() throws Exception {
        // The returned category id is what the stored record later reports as its pass folder.
        long shop = service.addCategory("Shop");
        File file = passFile(new PkPassFixture(), "S1");
        MainActivity activity = open(view(Uri.fromFile(file))).get();
        CardPreviewFragment preview = await(activity, CardPreviewFragment.class);
        preview.requireView().findViewById(R.id.changeCategoryButton).performClick();
        // This picker is a framework AlertDialog, unlike the appcompat dialogs cast in the other
        // tests.
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        Spinner categories = picker.findViewById(R.id.spinner);
        int position = 0;
        while (((SpinnerDialog.SpinnerItem) categories.getItemAtPosition(position)).id != shop) position++;
        categories.setSelection(position);
        categories.getOnItemSelectedListener().onItemSelected(categories, null, position, position); // as its next layout reports it
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's result reach the preview before the pass is added.
        shadowOf(Looper.getMainLooper()).idle();
        preview.requireView().findViewById(R.id.addBtn).performClick();
        // The wallet stack appears only once the add has gone through the service.
        await(activity, CardStackFragment.class);
        assertEquals(1, stored("S1")[0]);
        assertEquals(shop, stored("S1")[2]);
        activity.onBackPressed(); // the wallet replaced the empty-wallet screen and the preview below it
        // Finishing after a single back press shows that no other screen is left beneath the
        // wallet.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPassWhoseWebServiceDoesNotAnswerIsAddedAndShown() throws Exception {
        int closed;
        // Port 0 asks the system for a free port.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort(); // nothing listens there once closed
        }
        // The web-service URL points at the closed port over https, so every call to it fails to
        // connect.
        File file = new PkPassFixture().build(new File(app.getExternalFilesDir(null), "S4.pkpass"),
                PkPassFixture.passJson("S4", "https://127.0.0.1:" + closed + "/"));
        MainActivity activity = open(view(Uri.fromFile(file))).get();
        await(activity, CardPreviewFragment.class).requireView().findViewById(R.id.addBtn).performClick();
        CardStackFragment stack = await(activity, CardStackFragment.class);
        // The pass is still stored and shown even though its web service cannot be reached.
        assertEquals("S4", stack.getDisplayedPass().getSerialNumber());
    }

    @Test
    public void aStoredSerialIsReplacedOnlyAfterTheUserAgrees() throws Exception {
        PkPassFixture issuer = new PkPassFixture();
        // The stored pass and the file opened below come from the same issuer fixture and share
        // serial S2.
        TestWallet.addPass(service, issuer, "S2", null, 0);
        // The update time of the first copy is remembered so that a replacement can be detected.
        long oldTime = stored("S2")[1];
        MainActivity activity = open(view(Uri.fromFile(passFile(issuer, "S2")))).get();
        await(activity, CardPreviewFragment.class).requireView().findViewById(R.id.addBtn).performClick();
        // Runs the add click's work so that the confirmation dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_pass_already_in_wallet_confirm), message(ask));
        // While the question is open, the stored copy is unchanged.
        assertEquals(oldTime, stored("S2")[1]);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity, CardStackFragment.class);
        assertEquals(1, stored("S2")[0]);
        // Still one record, but with a new update time, so the pass was replaced rather than added
        // a second time.
        assertNotEquals(oldTime, stored("S2")[1]);
    }

    @Test
    public void aBrokenFileShowsItsErrorAndStoresNothing() throws Exception {
        File broken = new File(app.getExternalFilesDir(null), "broken.pkpass");
        // Plain text, not a pass archive, so opening it fails.
        Files.write(broken.toPath(), "not a pass".getBytes(StandardCharsets.UTF_8));
        int before = service.getPasses().size();
        MainActivity activity = open(view(Uri.fromFile(broken))).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The message is the dialog_new_pass_msg text, then ".\n", then the error detail.
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith(app.getString(R.string.dialog_new_pass_msg) + ".\n"));
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CardPreviewFragment);
        // A failed open stores nothing.
        assertEquals(before, service.getPasses().size());
    }

    @Test
    public void aLinkServedOnThisMachineIsDownloadedPreviewedAndStored() throws Exception {
        // The served bytes are a real S7 pass file built by the fixture.
        byte[] pass = Files.readAllBytes(passFile(new PkPassFixture(), "S7").toPath());
        // Binds the loopback address on a free port; a backlog of 0 leaves the queue length to the
        // system.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /card.pkpass gets status 200 and the pass bytes. Any other path gets 404, where
            // -1 means no body is sent.
            boolean found = exchange.getRequestURI().getPath().equals("/card.pkpass");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? pass.length : -1);
            if (found) exchange.getResponseBody().write(pass);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The misspelt /cart.pkpass receives the 404 answer, so the first download fails.
            ActivityController<MainActivity> controller = open(view(Uri.parse(base + "/cart.pkpass")));
            // A failed download offers the link again; the corrected link typed there is downloaded.
            PassUrlDialog retry = null;
            // Polls for up to about five seconds until the failed download's PassUrlDialog is the
            // latest dialog.
            for (int i = 0; i < 100 && retry == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                if (ShadowDialog.getLatestDialog() instanceof PassUrlDialog) retry = (PassUrlDialog) ShadowDialog.getLatestDialog();
            }
            EditText link = retry.findViewById(R.id.editText);
            // The dialog is prefilled with the link that failed.
            assertEquals(base + "/cart.pkpass", link.getText().toString());
            link.setText(base + "/card.pkpass");
            retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent corrected = shadowOf(controller.get()).getNextStartedActivity();
            // Skips started intents until the ACTION_VIEW intent that carries the corrected link;
            // any others are discarded.
            while (corrected != null && !Intent.ACTION_VIEW.equals(corrected.getAction())) {
                corrected = shadowOf(controller.get()).getNextStartedActivity();
            }
            // Hands the corrected intent to the same screen as a new intent, instead of building
            // another activity.
            controller.newIntent(corrected);
            // Gives the screen window focus, as a device would after the new intent.
            controller.get().onWindowFocusChanged(true);
            await(controller.get(), CardPreviewFragment.class).requireView().findViewById(R.id.addBtn).performClick();
            await(controller.get(), CardStackFragment.class);
            assertEquals(1, stored("S7")[0]);
        } finally {
            // Stops the server even when an assertion above fails.
            server.stop(0);
        }
    }
}
