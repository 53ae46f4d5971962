/*
 * Drives the add-card flow of MainActivity and the file picker under Robolectric, checking which
 * activity each choice starts and what result comes back. Every check follows the same path: a
 * view is clicked, the main looper is idled so posted work and fragment transactions run, and then
 * the queue of started activities or the returned result is read. The scanner and picker results
 * are fed back with receiveResult, as if those screens had finished. The picker test builds
 * FilePickerActivity by itself over real files in the app's external files directory, so it never
 * creates MainActivity.
 */
package eu.norvitix.wallet.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import cards.AddCardTypeFragment;
import dialogs.PassUrlDialog;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.TestWallet;
import eu.norvitix.wallet.screens.digitization.DigitizationActivity;
import filepicker.FileEntries;
import filepicker.PickerMode;

/** The add sheet's choices, a scanned pass link, and the file picker that returns the pass file to open. */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Stays null in tests that never build MainActivity, which is why closeScreen checks it before
     * tearing down.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeScreen() {
        if (main != null) main.pause().stop().destroy();
    }

    /**
     * Pops started intents until one names cls; every intent popped on the way is dropped, so a
     * later call only sees activities started after the match. Intents without a component, such
     * as choosers, are skipped rather than failing on getComponent(). If the queue empties first,
     * an AssertionError names the missing class.
     */
    private Intent nextStarted(Activity activity, Class<?> cls) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return next;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private void choose(int option) {
        // The sheet only exists after the fab click's fragment transaction commits, so the looper
        // is idled before findFragmentByTag("addMenu"); without it the lookup returns null.
        main.get().findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AddCardBottomSheet) main.get().getSupportFragmentManager().findFragmentByTag("addMenu"))
                .requireView().findViewById(option).performClick();
        // Idling again lets the option's click handler finish its fragment change or activity
        // start before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSheetStartsTheWizardOrPicksAPassFileThatMainOpens() throws Exception {
        TestWallet.bindPassbookService(app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing addDigitizedCard starts DigitizationActivity directly; nextStarted fails if
        // that start never happened.
        choose(R.id.addDigitizedCard);
        nextStarted(main.get(), DigitizationActivity.class);

        choose(R.id.addPkPass);
        // Choosing addPkPass puts AddCardTypeFragment into fragmentContainer rather than starting
        // an activity, so the next button is found on that fragment.
        AddCardTypeFragment addType = (AddCardTypeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        addType.requireView().findViewById(R.id.addPassFileButton).performClick();
        Intent picker = nextStarted(main.get(), FilePickerActivity.class);
        // The filter is a regular expression: the Java literal becomes .*\.pkpass, which matches
        // only names ending in ".pkpass".
        assertEquals(".*\\.pkpass", picker.getStringExtra("filter"));
        shadowOf(main.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("pickedPath", "/sdcard/card.pkpass"));
        Intent open = nextStarted(main.get(), MainActivity.class);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/card.pkpass")), open.getData());
    }

    @Test
    public void scannedTextThatIsNoLinkIsOfferedInThePassUrlDialog() throws Exception {
        TestWallet.bindPassbookService(app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        choose(R.id.addPkPass);
        ((AddCardTypeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                .requireView().findViewById(R.id.scanPassLinkButton).performClick();
        Intent scanner = nextStarted(main.get(), CaptureActivity.class);
        // No camera here: the scanner's answer comes back as Android delivers it.
        shadowOf(main.get()).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "card 1234"));
        // The dialog is shown through the looper, so it is idled before getLatestDialog(); "card
        // 1234" is no link, so it reaches the dialog's text field unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        PassUrlDialog dialog = (PassUrlDialog) ShadowDialog.getLatestDialog();
        assertEquals("card 1234", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
    }

    /**
     * Storage permissions are granted first so the picker can list the directory. Mode travels as
     * the enum's ordinal, so reordering PickerMode constants would change what the picker
     * receives.
     */
    private FilePickerActivity picker(File dir, PickerMode mode) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, FilePickerActivity.class).putExtra("root_storages", 7).putExtra("root_path", "STORAGE_LIST")
                .putExtra("init_path", dir.getPath()).putExtra("mode", mode.ordinal()).putExtra("filter", ".*\\.pkpass");
        return Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
    }

    /**
     * Linear search of the adapter's FileEntry items by name; -1 means the entry is not listed
     * (filtered out or deleted).
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((FileEntries.FileEntry) list.getItemAtPosition(i)).name)) return i;
        }
        return -1;
    }

    @Test
    public void thePickerReturnsThePickedPassFileDeletesAFileAndReturnsTheChosenFolder() throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "passes");
        File pass = new File(dir, "card.pkpass");
        // The directory is created before either file is written, because Files.write does not
        // create parent directories.
        dir.mkdirs();
        Files.write(pass.toPath(), new byte[]{1});
        Files.write(new File(dir, "notes.txt").toPath(), new byte[]{1});
        FilePickerActivity pick = picker(dir, PickerMode.FILE_PICKER_MODE_PICKFILE);
        ListView list = pick.findViewById(R.id.fileListView);
        // notes.txt exists on disk but fails the .pkpass filter, so it never reaches the list.
        assertEquals(-1, position(list, "notes.txt"));
        shadowOf(list).performItemClick(position(list, "card.pkpass"));
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // A file click in PICKFILE mode finishes the picker with RESULT_OK and the absolute path
        // under "pickedPath".
        assertEquals(pass.getPath(), shadowOf(pick).getResultIntent().getStringExtra("pickedPath"));

        FilePickerActivity browse = picker(dir, PickerMode.FILE_PICKER_MODE_PICKFILE);
        ListView files = browse.findViewById(R.id.fileListView);
        // getChildAt takes a visible-child index, which equals the adapter position only while the
        // list is unscrolled; two short entries keep it at the top.
        files.getChildAt(position(files, "card.pkpass")).performLongClick();
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0); // "Delete"
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pass.exists());
        // The same ListView is searched again, so the entry's absence shows the list was refreshed
        // after the deletion, not only the disk.
        assertEquals(-1, position(files, "card.pkpass"));

        FilePickerActivity save = picker(dir, PickerMode.FILE_PICKER_MODE_SAVEFILE);
        save.findViewById(R.id.filePickerBtn1).performClick();
        // In SAVEFILE mode the first button returns the directory being shown, here the init_path,
        // under "currentDir".
        assertEquals(dir.getPath(), shadowOf(save).getResultIntent().getStringExtra("currentDir"));
    }
}
