/*
 * Drives DigitizationActivity from choosing a program row, through entering or scanning a barcode
 * and filling the form, to the generated pass. The wizard delivers its result as an ACTION_VIEW
 * intent to MainActivity; the tests open that file as a Pass, or let MainActivity store it.
 * Helpers find views by their text or their class and read the form's data binding. A fake scanner
 * result is posted to the barcode view's handler, as the decoder thread would post it. The tests
 * cover a catalogue program, a custom card with picked colours and a barcode format fallback, form
 * validation, and the catalogue search.
 */
package eu.norvitix.wallet.screens.digitization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.binding.EditCardBindingBase;
import eu.norvitix.wallet.screens.WalletSteps;
import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.TestWallet;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.ValidationResult;
import eu.norvitix.wallet.screens.MainActivity;
import eu.norvitix.wallet.services.PassbookService;

/** The digitization wizard: from the add sheet through the catalogue, scanner and form to the wallet. */
@RunWith(RobolectricTestRunner.class)
public class DigitizationWizardTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    private static void idle() {
        // Each step advances half a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The started activity of this class (null if none), skipping others that the app starts on the way. */
    private static Intent started(Activity from, Class<?> cls) {
        // Takes started intents in order until one names the class; the others are discarded, so a
        // later call does not see them. Intents without a component are skipped.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    private static View row(Activity wizard, String title) {
        View view = WalletSteps.withText(wizard.getWindow().getDecorView(), title);
        assertNotNull("no row " + title, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static <T extends View> T first(View view, Class<T> cls) {
        // The view itself counts, and the search goes depth-first, so the first match in that
        // order is returned.
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The titles of the program rows shown. */
    private static List<String> rows(Activity wizard) {
        // Only the rows the RecyclerView has laid out are children, so the titles are those it
        // currently shows.
        RecyclerView list = first(wizard.getWindow().getDecorView(), RecyclerView.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The title is taken from the first TextView inside each row.
            titles.add(first(list.getChildAt(i), TextView.class).getText().toString());
        }
        return titles;
    }

    private DigitizationActivity wizard() {
        // Opens the wizard directly, without going through the add sheet.
        DigitizationActivity wizard = Robolectric.buildActivity(DigitizationActivity.class, new Intent(app, DigitizationActivity.class)).setup().get();
        idle();
        return wizard;
    }

    private static EditCardBindingBase form(Activity wizard) {
        // Looks up the form's binding through the digitize button, which sits inside the bound
        // layout.
        return DataBindingUtil.findBinding(wizard.findViewById(R.id.digitize_btn));
    }

    /** A decode result as journeyapps' decoder thread hands it to the scanner view. */
    private static void decoded(Activity wizard, String text, BarcodeFormat format) {
        DecoratedBarcodeView scanner = wizard.findViewById(R.id.zxing_barcode_scanner);
        // The scanner's private resultHandler field is read by reflection.
        android.os.Handler handler = ReflectionHelpers.getField(scanner.getBarcodeView(), "resultHandler");
        // Sends the zxing_decode_succeeded message with the BarcodeResult as its object; the idle
        // after it delivers the message.
        Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, format), null)).sendToTarget();
        idle();
    }

    private Pass generated(Activity wizard) {
        // The data path of the ACTION_VIEW intent is the generated pass file.
        Intent view = started(wizard, MainActivity.class);
        assertNotNull(view);
        Pass pass = new Pass(app, new File(view.getData().getPath()));
        assertEquals(ValidationResult.OK, pass.open(false));
        return pass;
    }

    private Activity wizardFromAddSheet() {
        // Marks onboarding as done, as it is for a returning user.
        AppPreferences.setOnboardingCompleted(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.fab).performClick();
        idle();
        // The add menu is the DialogFragment tagged "addMenu".
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("addMenu");
        sheet.requireDialog().findViewById(R.id.addDigitizedCard).performClick();
        idle();
        Intent start = started(main, DigitizationActivity.class);
        assertNotNull(start);
        // Built from the intent that the app started, so whatever that intent carries reaches the
        // wizard.
        Activity wizard = Robolectric.buildActivity(DigitizationActivity.class, start).setup().get();
        idle();
        return wizard;
    }

    @Test
    public void programTypedBarcodeAndFormGiveAStoredPass() throws Exception {
        // Bound before the wizard runs, so that getPasses sees the pass that MainActivity stores.
        PassbookService service = TestWallet.bindPassbookService(app);
        Activity wizard = wizardFromAddSheet();

        row(wizard, "Sample Store Loyalty Card").performClick();
        idle();
        wizard.findViewById(R.id.enter_barcode_manually_btn).performClick();
        idle();
        ((TextInputLayout) wizard.findViewById(R.id.barcodeValueInputLayout)).getEditText().setText("4006381333931");
        wizard.findViewById(R.id.digitize_btn).performClick();
        idle();

        Intent view = started(wizard, MainActivity.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Opens the generated pass as the app itself would, then adds it from the preview.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        idle();
        main.findViewById(R.id.addBtn).performClick();
        idle();

        // Takes the first record the service holds.
        Pass stored = service.getPasses().get(0).getCurrentPass();
        // The serial the wizard gives this first digitized card.
        assertEquals("YourWalletDig-1", stored.getSerialNumber());
        File file = service.getPassFile(stored.getPassTypeIdentifier(), stored.getSerialNumber());
        Pass reread = new Pass(app, file);
        assertEquals(ValidationResult.OK, reread.open(false));
        assertEquals("4006381333931", reread.getPrimaryBarcode().message);
        // These colours come with the Sample Store Loyalty Card program, not from a choice in the
        // form.
        assertEquals(0xFF1565C0, reread.getBackgroundColor());
        assertEquals(0xFFBBDEFB, reread.getLabelColor());
        assertEquals(0xFFFFFFFF, reread.getForegroundColor());
        reread.setLocale("en");
        // The first header label is resolved through the English strings.
        assertEquals("Program", reread.getLocalizedString(reread.getHeaderFields().get(0).label));
    }

    @Test
    public void scannedBarcodeAndPickedColoursGiveACustomCard() {
        DigitizationActivity wizard = wizard();
        row(wizard, "Custom card").performClick();
        idle();
        decoded(wizard, "MEMBER-42", BarcodeFormat.QR_CODE);
        EditCardBindingBase form = form(wizard);
        // The scanned text is prefilled as the title.
        assertEquals("MEMBER-42", form.titleInput.getText().toString());
        form.valueInput.setText("Gym");
        wizard.findViewById(R.id.changeColorSchemeButton).performClick();
        idle();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView grid = first(colours.getWindow().getDecorView(), GridView.class);
        // Picks the sixth palette entry; the expected colours below belong to that entry.
        grid.performItemClick(null, 5, 0);
        idle();
        wizard.findViewById(R.id.digitize_btn).performClick();
        idle();
        Pass pass = generated(wizard);
        assertEquals("MEMBER-42", pass.getPrimaryBarcode().message);
        assertEquals(eu.norvitix.wallet.pkpass.BarcodeFormat.QR, pass.getPrimaryBarcode().format);
        assertEquals("Gym", pass.getOrganizationName());
        assertEquals(0xFFE52C65, pass.getBackgroundColor());
        assertEquals(0xFFDDDDDD, pass.getLabelColor());
        assertEquals(0xFFFFFFFF, pass.getForegroundColor());

        // a format the wallet cannot show asks first, then falls back to Code 128
        wizard.getOnBackPressedDispatcher().onBackPressed();
        idle();
        decoded(wizard, "X-1", BarcodeFormat.DATA_MATRIX);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the question switches the barcode to Code 128, as the assertion below shows.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        wizard.findViewById(R.id.digitize_btn).performClick();
        idle();
        pass = generated(wizard);
        assertEquals("X-1", pass.getPrimaryBarcode().message);
        assertEquals(eu.norvitix.wallet.pkpass.BarcodeFormat.Code128, pass.getPrimaryBarcode().format);
    }

    @Test
    public void formRefusesMissingNameEmptyBarcodeAndUnencodableBarcode() {
        DigitizationActivity wizard = wizard();
        row(wizard, "Custom card").performClick();
        idle();
        wizard.findViewById(R.id.enter_barcode_manually_btn).performClick();
        idle();
        EditCardBindingBase form = form(wizard);
        String required = app.getString(R.string.digitization_wizard_required_field);

        // The title is filled and the value left empty, so only the value field shows the error.
        form.titleInput.setText("123");
        wizard.findViewById(R.id.digitize_btn).performClick();
        idle();
        assertEquals(required, form.valueInputLayout.getError());

        form.valueInput.setText("Gym");
        // With the value filled and the title empty, the error moves to the title and the value's
        // error is cleared.
        form.titleInput.setText("");
        wizard.findViewById(R.id.digitize_btn).performClick();
        idle();
        assertNull(form.valueInputLayout.getError());
        assertEquals(required, form.titleInputLayout.getError());

        // The title "café €" is refused with the illegal-characters error.
        form.titleInput.setText("caf\u00e9 \u20ac");
        wizard.findViewById(R.id.digitize_btn).performClick();
        idle();
        assertEquals(app.getString(R.string.digitization_wizard_illegal_characters), form.titleInputLayout.getError());
        // None of the refused attempts started MainActivity.
        assertNull(started(wizard, MainActivity.class));
    }

    @Test
    public void searchNarrowsTheProgramList() {
        DigitizationActivity wizard = wizard();
        // The list starts with Custom card, followed by the two sample programs.
        assertEquals(List.of("Custom card", "Sample Club Member Card (GOLD)", "Sample Store Loyalty Card"), rows(wizard));
        SearchView search = first(wizard.getWindow().getDecorView(), SearchView.class);
        // setQuery with submit set to false still filters; "gold" matches "GOLD", so case is
        // ignored.
        search.setQuery("gold", false);
        idle();
        assertEquals(List.of("Custom card", "Sample Club Member Card (GOLD)"), rows(wizard));
        search.setQuery("nothing", false);
        idle();
        // Custom card stays in the list even when no program matches.
        assertEquals(List.of("Custom card"), rows(wizard));
        search.setQuery("", false);
        idle();
        // An empty query shows all three rows again.
        assertEquals(3, rows(wizard).size());
    }
}
