/*
 * Drives the wallet's main screen under Robolectric as a returning user would see it, with passes
 * stored through the bound passbook service before each launch. Each test seeds the store,
 * launches the activity with open(), waits until a fragment fills the container, then acts through
 * clicks, menu items, popups, dialogs and touch events. It checks both the views and what
 * PassLoader and PassDatabase read back. The helpers share the fields main and controller, so
 * open() must run before any view helper, and leave() destroys the controller that open() last
 * built.
 */
package eu.norvitix.wallet.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.cardstack.AboutFragment;
import app.cardstack.AddFirstCardFragment;
import app.cardstack.CardStackFragment;
import app.cardstack.SinglePassFragment;
import app.passdb.PassDatabase;
import cards.AddCardTypeFragment;
import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.PkPassFixture;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.TestWallet;
import eu.norvitix.wallet.cardstack.CardGroupStackLayout;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.ValidationResult;
import eu.norvitix.wallet.services.PassLoader;
import eu.norvitix.wallet.services.PassRecord;
import eu.norvitix.wallet.services.PassbookService;
import eu.norvitix.wallet.utils.DeviceInfo;

/** The wallet screen as a returning user opens it from the splash, with passes stored through the service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context serves service binding, preferences, fixture files in the cache
     * directory and the store readers alike.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The service bound in setup is used only to seed categories and passes before open() binds
     * again for the launch.
     */
    private PassbookService service;
    private PkPassFixture issuer;
    private MainActivity main;
    /**
     * Kept so a second open() can tear down the earlier launch, recreate() can rebuild it, and
     * leave() can destroy it after the test.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Resets process state and marks onboarding as done, so the launch goes straight to the wallet
     * screen.
     */
    @Before
    public void returningUser() throws Exception {
        WalletSteps.newProcess();
        AppPreferences.setOnboardingCompleted(app, true);
        service = TestWallet.bindPassbookService(app);
        issuer = new PkPassFixture();
    }

    private MainActivity open(Intent intent) {
        TestWallet.bindPassbookService(app); // the service of the next launch loads what is stored
        // Only one activity stays live: a test that launches twice pauses, stops and destroys the
        // first one before building the next.
        if (controller != null) controller.pause().stop().destroy();
        // setup() takes the activity through create, start and resume before the test goes on.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // The first fragment may arrive after launch, so tests read shown() only once the
        // container holds one.
        WalletSteps.waitFor(() -> shown() != null);
        return main;
    }

    @After
    public void leave() {
        controller.pause().stop().destroy();
    }

    private MainActivity open() {
        return open(new Intent(app, MainActivity.class));
    }

    /**
     * Null until a fragment is attached to the container, which is why open() polls it.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private CardGroupStackLayout stack() {
        return main.findViewById(R.id.multi_card_menu);
    }

    private View drawer() {
        return main.findViewById(R.id.sideBarNavigationLayout);
    }

    /**
     * Advances the main looper's clock by one second so that posted and delayed work, such as
     * flips and fades, runs before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Acts on the most recently shown dialog, whether it is the platform AlertDialog or the
     * AppCompat one, and clicks the given DialogInterface button constant.
     */
    private static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    /**
     * Fills the latest dialog's text field and confirms it with the positive button, as the
     * category name dialogs expect.
     */
    private static void type(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Reads the store afresh on every call, so the result reflects writes the screen has just
     * made.
     */
    private List<PassRecord> stored() {
        ArrayList<PassRecord> records = new ArrayList<>();
        PassLoader.loadPasses(app, records);
        return records;
    }

    /**
     * Returns the first record whose serial matches, or null when none does; the delete test
     * relies on that null.
     */
    private PassRecord stored(String serial) {
        for (PassRecord record : stored()) if (record.getSerialNumber().equals(serial)) return record;
        return null;
    }

    /**
     * Collects folder names from the "name" column; try-with-resources closes the cursor even if a
     * read fails.
     */
    private List<String> folders() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = PassDatabase.getInstance(app).getPassFolders()) {
            while (cursor.moveToNext()) names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        return names;
    }

    /**
     * Flips the displayed card and returns its view, which now shows the back side with its
     * settings and share sections.
     */
    private View back() {
        main.findViewById(R.id.infoIconArea).performClick(); // the card's "i" flips it (android:onClick="onFlip")
        idle();
        return stack().getCardView(stack().getDisplayingCard());
    }

    @Test
    public void cardStackShowsAllOrOneCategoryFlipsAndZoomsTheBarcode() throws Exception {
        // The category id returned here places S2 in Club, while S1 gets folder 0, which the
        // removal test shows means no category.
        long club = service.addCategory("Club");
        TestWallet.addPass(service, issuer, "S1", null, 0);
        TestWallet.addPass(service, issuer, "S2", null, club);
        // The coupon is built by rewriting the fixture JSON: the storeCard key becomes coupon, and
        // a logo text plus one header field with value H7 are added.
        File coupon = issuer.build(new File(app.getCacheDir(), "coupon.pkpass"),
                PkPassFixture.passJson("S3", null).replace("\"storeCard\":{", "\"logoText\":\"Orion Cinema\",\"coupon\":{"
                        + "\"headerFields\":[{\"key\":\"seat\",\"label\":\"Seat\",\"value\":\"H7\"}],")); // a second stack
        Pass pass = new Pass(app, coupon);
        assertEquals(ValidationResult.OK, pass.open());
        // Saved straight through the service rather than through TestWallet.addPass, since the
        // file was built by hand.
        service.savePass(pass, coupon, 0, 4096, false);
        open();
        assertTrue(shown() instanceof CardStackFragment);
        // The All cards view shows every pass, so the one filed under Club counts among the three
        // stacks.
        assertEquals(3, stack().getChildCount());
        assertEquals("All cards", main.getSupportActionBar().getTitle().toString());
        // The stacked coupon shows its header: the field laid out, faded in, at the header's end beside the logo text.
        View seat = WalletSteps.withText(stack().getCardView(0), "H7");
        View logoText = stack().getCardView(0).findViewById(R.id.logoText);
        // A non-zero height shows the field was laid out, and an alpha of 1 shows the fade-in
        // finished.
        assertTrue(seat.getHeight() > 0 && stack().getCardView(0).findViewById(R.id.cardLayoutContentLoaded).getAlpha() == 1f);
        int[] seatAt = new int[2], logoAt = new int[2];
        seat.getLocationInWindow(seatAt);
        logoText.getLocationInWindow(logoAt);
        // The seat's left edge must lie at or past the logo text's right edge and in the right
        // half of the stack.
        assertTrue(seatAt[0] >= logoAt[0] + logoText.getWidth() && seatAt[0] > stack().getWidth() / 2);

        // A tap on the top stack opens its card: no drawer, add button or swipe-to-refresh meanwhile; back closes it.
        long now = SystemClock.uptimeMillis();
        // Touching at y 5 lands on the top stack; a down and an up 50 ms apart at the same point
        // make a tap.
        stack().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 5, 0));
        stack().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 5, 0));
        idle();
        assertTrue(stack().isCardDisplayed());
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        assertFalse(main.findViewById(R.id.swipeRefresh).isEnabled());
        main.onBackPressed();
        idle();
        assertFalse(stack().isCardDisplayed());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        assertTrue(main.findViewById(R.id.swipeRefresh).isEnabled());

        // Picking a category narrows the stack to its one pass and puts its name in the action bar
        // title.
        WalletSteps.click(drawer(), "Club");
        idle();
        assertEquals(1, stack().getChildCount());
        assertEquals("S2", ((CardStackFragment) shown()).getDisplayedPass().getSerialNumber());
        assertEquals("Club", main.getSupportActionBar().getTitle().toString());

        View barcode = stack().getCardView(stack().getDisplayingCard()).findViewById(R.id.barcodeLayout);
        // A zoomed barcode is marked by its tag and raises the window brightness to the maximum of
        // 1.
        barcode.performClick();
        assertEquals(Boolean.TRUE, barcode.getTag(R.id.barcodeZoomTag));
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0f);

        // Flipping to the back and then back again clears the zoom, so the tag ends up FALSE.
        View back = back();
        assertTrue(stack().isFlipped());
        assertTrue(WalletSteps.withText(back, "https://example.org") != null);
        back.findViewById(R.id.flibBack).performClick();
        idle();
        assertFalse(stack().isFlipped());
        assertEquals(Boolean.FALSE, barcode.getTag(R.id.barcodeZoomTag));
    }

    @Test
    public void aFieldWithAnUnknownCurrencyCodeShowsItsPlainNumber() throws Exception {
        // The field's value 120 gains an unknown currency code, and the card must still show the
        // plain number.
        File file = issuer.build(new File(app.getCacheDir(), "abc.pkpass"),
                PkPassFixture.passJson("S1", null).replace("\"value\":\"120\"", "\"value\":\"120\",\"currencyCode\":\"ABC\""));
        Pass pass = new Pass(app, file);
        assertEquals(ValidationResult.OK, pass.open());
        service.savePass(pass, file, 0, 4096, false);
        open();
        assertTrue(WalletSteps.withText(stack().getCardView(0), "120") != null);
    }

    @Test
    public void emptyWalletOffersTheFirstCardAndANotifiedPassOpensAlone() throws Exception {
        // With nothing stored the wallet offers the first-card screen, whose scan button leads on
        // to choosing a card type.
        open();
        assertTrue(shown() instanceof AddFirstCardFragment);
        main.findViewById(R.id.scanBtn).performClick();
        idle();
        assertTrue(shown() instanceof AddCardTypeFragment);

        TestWallet.addPass(service, issuer, "S1", null, 0);
        TestWallet.addPass(service, issuer, "S2", null, 0);
        // The notification intent names S1 by pass type id and serial number, which selects which
        // pass opens.
        Intent notified = new Intent("eu.norvitix.wallet.Notification_PassUpdate").setClass(app, MainActivity.class)
                .putExtra("eu.norvitix.wallet.passbookservice.extra_pass_type_id", PkPassFixture.PASS_TYPE_ID)
                .putExtra("eu.norvitix.wallet.passbookservice.extra_serial_number", "S1");
        open(notified);
        assertTrue(String.valueOf(shown()), shown() instanceof SinglePassFragment);
        assertEquals("S1", ((SinglePassFragment) shown()).getDisplayedPass().getSerialNumber());
        // Binds again before recreate, as open() does before each launch, so the rebuilt
        // activity's service loads the store.
        TestWallet.bindPassbookService(app);
        controller.recreate(); // rotated: the system rebuilds the pass fragment under the new one
        main = controller.get();
        // After recreation the back stack holds two entries, so the first back press still leaves
        // S1 on screen.
        WalletSteps.waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 2);
        main.onBackPressed();
        assertEquals("S1", ((SinglePassFragment) shown()).getDisplayedPass().getSerialNumber());
        idle();
        main.onBackPressed(); // opened alone from the notification, back leaves the wallet
        assertTrue(main.isFinishing());
    }

    @Test
    public void categoriesAreCreatedRenamedRemovedAndAPassMoved() throws Exception {
        TestWallet.addPass(service, issuer, "S1", null, 0);
        open();
        // The new category is created through the drawer entry and the name dialog, and it lands
        // in the folder table.
        WalletSteps.click(drawer(), "New category");
        type("Club");
        assertTrue(folders().contains("Club"));

        idle();
        WalletSteps.click(drawer(), "Club");
        idle();
        WalletSteps.longClick(drawer(), "Club");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the rename item, as a tap on that entry
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.rename));
        idle();
        type("Gym");
        assertTrue(folders().contains("Gym"));
        assertFalse(folders().contains("Club"));
        assertEquals("Gym", main.getSupportActionBar().getTitle().toString()); // the selected category's new name

        WalletSteps.click(drawer(), "All cards");
        // Moving goes through the options menu and a spinner dialog; the spinner is set to the
        // item whose label is Gym.
        shadowOf(main).clickMenuItem(R.id.action_move_to_category);
        idle();
        Spinner spinner = ShadowDialog.getLatestDialog().findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((SpinnerDialog.SpinnerItem) spinner.getItemAtPosition(i)).label.equals("Gym")) spinner.setSelection(i);
        }
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        // The folder id stored on S1 must resolve to the name Gym in the database.
        long gym = stored("S1").getPassFolder();
        assertEquals("Gym", PassDatabase.getInstance(app).getFolderName(gym));

        WalletSteps.longClick(drawer(), "Gym");
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.remove));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(folders().contains("Gym"));
        // Removing the category sends its pass back to folder 0.
        assertEquals(0, stored("S1").getPassFolder());
    }

    @Test
    public void passIsSharedExportedRefreshedAndDeleted() throws Exception {
        // Both passes carry the same web service address, which the refresh later contacts.
        TestWallet.addPass(service, issuer, "S1", "https://127.0.0.1:9/passes/", 0);
        TestWallet.addPass(service, issuer, "S2", "https://127.0.0.1:9/passes/", 0);
        open();
        shadowOf(main).getNextStartedActivity(); // the notification permission request

        back().findViewById(R.id.sharePassSection).performClick();
        // Sharing starts a chooser that wraps a SEND intent carrying the pass as a stream.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        main.onBackPressed(); // turns the card back
        idle();

        shadowOf(main).clickMenuItem(R.id.action_export_passes);
        // The export starts its activity only after some delay, so the test waits for it before
        // reading it.
        WalletSteps.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent export = shadowOf(main).getNextStartedActivity();
        Intent exported = export.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(exported.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".ywe"));

        // Swipe to refresh: the pass's web service does not answer, so the update failed.
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefresh);
        assertTrue(refresh.isEnabled());
        // The refresh listener is a private field, so reflection fetches it and calls onRefresh as
        // a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        WalletSteps.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(WalletSteps.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string.dialog_pass_update_failed_msg)) != null);
        press(DialogInterface.BUTTON_POSITIVE);

        // The serial is read before deleting because the displayed pass is the one the delete
        // action removes.
        String shownSerial = ((CardStackFragment) shown()).getDisplayedPass().getSerialNumber();
        shadowOf(main).clickMenuItem(R.id.action_delete_pass);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        // The stack may be rebuilt after deletion, so the wait checks that it exists before
        // counting its children.
        WalletSteps.waitFor(() -> stack() != null && stack().getChildCount() == 1);
        assertNull(stored(shownSerial));
        assertEquals(1, stored().size());
    }

    @Test
    public void perPassSwitchesChangeTheStoredFlags() throws Exception {
        TestWallet.addPass(service, issuer, "S1", "https://127.0.0.1:9/passes/", 0);
        open();
        View back = back();
        back.findViewById(R.id.cardSettings).performClick();
        // Each switch is turned both ways; the stored flag follows it.
        toggle(back.findViewById(R.id.lockScreenSwitch), () -> stored("S1").isPending());
        toggle(back.findViewById(R.id.autoUpdateSwitch), () -> stored("S1").isFlagged());
        toggle(back.findViewById(R.id.allowNotificationsSwitch), () -> stored("S1").isVisible());
    }

    /**
     * Clicks the switch twice and after each click compares its checked state with the flag read
     * afresh from the store, covering both directions.
     */
    private static void toggle(Switch button, java.util.function.BooleanSupplier storedFlag) {
        for (int i = 0; i < 2; i++) {
            button.performClick();
            idle();
            assertEquals(button.isChecked(), storedFlag.getAsBoolean());
        }
    }

    @Test
    public void drawerActionsSendTheirIntentsAndAboutShowsTheVersion() throws Exception {
        TestWallet.addPass(service, issuer, "S1", null, 0);
        open();
        shadowOf(main).getNextStartedActivity(); // the notification permission request
        WalletSteps.click(drawer(), "Send feedback");
        // Feedback goes through a chooser wrapping a mailto SENDTO, and its body reports total
        // memory, for example " ram-2048MB ".
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(" ram-" + DeviceInfo.getTotalMemoryMb() + "MB "));
        WalletSteps.click(drawer(), "Help");
        assertEquals(OnboardingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        WalletSteps.click(drawer(), "Rate the app");
        // The rating intent's data must contain the app's package id.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("eu.norvitix.wallet"));
        WalletSteps.click(drawer(), "Recommend the app");
        Intent recommend = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, recommend.getAction());
        assertTrue(recommend.getStringExtra(Intent.EXTRA_TEXT).contains("\nDownload it now: http://"));
        WalletSteps.click(drawer(), "Settings");
        // Settings is matched by its class name string.
        assertEquals("eu.norvitix.wallet.screens.settings.SettingsActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        WalletSteps.click(drawer(), "About");
        assertTrue(shown() instanceof AboutFragment);
        // The About fragment shows the version name reported by DeviceInfo.
        assertTrue(WalletSteps.withText(main.findViewById(R.id.fragmentContainer), DeviceInfo.getVersionName(main)) != null);
        main.findViewById(R.id.homePageLink).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }
}
