/*
 * Imports passes from a zip archive that another app shares or opens with this screen.
 * processIntent copies the archive into the cache directory as importFile before PassbookService
 * is bound. onServiceConnected hands that copy to ImportCardsHelper, whose result either ends the
 * screen or asks the user to confirm the list of files. On confirmation, importPasses runs on an
 * io thread, opening each file as a Pass and saving new ones through the service. Database
 * broadcasts update the counters, and the final broadcast shows a summary whose dismissal cleans
 * up and returns to MainActivity; importState is shared by the UI callbacks and the worker so that
 * either side can stop the loop.
 */
package eu.norvitix.wallet.screens;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import eu.norvitix.wallet.R;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.ValidationResult;
import eu.norvitix.wallet.services.PassbookEventReceiver;
import eu.norvitix.wallet.services.PassbookService;
import eu.norvitix.wallet.utils.DialogHelper;
import eu.norvitix.wallet.utils.DebugLog;
import eu.norvitix.wallet.utils.FileUtils;
import eu.norvitix.wallet.utils.ImportCardsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

// Screen used when handling intents like opening a zip file (*.ywe).
public class ImportCardsActivity extends AppCompatActivity {

    /**
     * The state starts at INIT and becomes IN_PROGRESS when importPasses starts. It then becomes
     * COMPLETE on the service's final event, or INTERRUPTED from the snackbar or onPause. Only
     * INTERRUPTED changes the result dialog title and makes onResume show the result.
     */
    private enum ImportStatus {
        INIT,               // Activity initialized
        IN_PROGRESS,        // Import in progress.
        COMPLETE,           // Import process finished.
        INTERRUPTED,        // Import stopped by a user or by leaving the screen.
    }

    // Local copy of the archive provided by another application.
    private File importFile = null;

    // Instance of import helper used to process intent.
    private ImportCardsHelper importHelper = null;

    // Instance of PassbookService used to store all passes.
    private PassbookService passbookService;

    // Check whether additions were successful.
    private PassbookEventReceiver passbookEventReceiver;

    // Result of import.
    private int importedCount = 0;
    /**
     * duplicateCount and failedCount grow on the worker thread in importPasses, and failedCount
     * also grows from database events. importedCount grows only in handlePassbookEvent, so it
     * counts saves the service confirmed rather than attempts. startImport resets all three.
     */
    private int duplicateCount = 0;
    private int failedCount = 0;

    // Screen state.
    private ImportStatus importState = ImportStatus.INIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.logDebug(this, "onCreate", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_cards);

        // Process intent.
        if (getIntent() != null) {
            // This runs before bindService, so importFile already holds the copied archive, or
            // null if the copy failed, when onServiceConnected checks it.
            processIntent(getIntent());
        }

        // Setup event receiver.
        passbookEventReceiver = new PassbookEventReceiver() {
            @Override
            public void handleEvent(Context context, Intent intent, int event) {
                // Only event 4105 reaches handlePassbookEvent. It is the same code importPasses
                // passes to savePass and finishJob, so events with other codes are ignored here.
                if (event == 4105) {
                    handlePassbookEvent(context, intent, event);
                }
            }
        };

        // Bind a service.
        if (passbookService == null) {
            // The import only begins in onServiceConnected, because importPasses needs
            // passbookService for hasPass, savePass and finishJob.
            bindService(new Intent(this, PassbookService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        // Unbind service if needed.
        try {
            // unbindService throws IllegalArgumentException when no binding is registered. Both
            // exceptions are swallowed so that super.onDestroy is always reached.
            unbindService(serviceConnection);
        }
        catch (IllegalArgumentException e) {
        }
        catch (IllegalStateException e) {
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        DebugLog.logDebug(this, "onNewIntent", "");
        super.onNewIntent(intent);
        // Process intent.
        if (intent != null) {
            // Only importFile is replaced here. No bind or helper call follows, so the helper is
            // started only from onServiceConnected.
            processIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts only while an import runs, by offering a snackbar action that interrupts it.
        // super.onBackPressed is never called.
        if (importState == ImportStatus.IN_PROGRESS) {
            Snackbar bar = Snackbar.make(findViewById(R.id.importScreen), getString(R.string.import_confirm_interrupt), Snackbar.LENGTH_LONG);
            bar.setAction(R.string.import_interrupt_btn, this::onInterruptClicked);
            bar.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause during an import counts as an interruption. importPasses checks the state before
        // each file, so the worker stops before its next file.
        if (importState == ImportStatus.IN_PROGRESS) {
            importState = ImportStatus.INTERRUPTED;     // Implicit interruption.
        }
        // The receiver is registered only between onResume and onPause.
        passbookEventReceiver.unregisterReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        passbookEventReceiver.registerReceiver(this);
        // After an interruption, including the implicit one from onPause, returning to the screen
        // shows the counts gathered so far. Dismissing that dialog then finishes the import.
        if (importState == ImportStatus.INTERRUPTED) {
            showImportResult();
        }
    }

    // Connection to PassbookService.
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.logDebug(this, "onServiceConnected", "ImportCardsActivity");
            // The binder is cast to PassbookService.LocalBinder to get the service instance
            // directly, which works for a binding in the same process.
            PassbookService.LocalBinder binder = (PassbookService.LocalBinder) service;
            passbookService = binder.getService();
            // Check if import file could be opened.
            if (importFile == null) {
                // The dismiss handler calls finish directly instead of finishImport, since no
                // helper was created and there is no copy to delete.
                DialogHelper.showInfoDialog(ImportCardsActivity.this, null, getString(R.string.import_err_unable_to_read_data), this::onBindFailedDismissed);
            }
            else {
                // Initialize import helper.
                importHelper = new ImportCardsHelper(ImportCardsActivity.this);
                // The helper works on the cached copy and calls showPreparedResult back with a
                // result code and the list of file paths to import.
                importHelper.importCards(importFile, this::showPreparedResult);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLog.logDebug(this, "onServiceDisconnected", "SplashScreenActivity");
            passbookService = null;
        }

        private void showPreparedResult(ImportCardsHelper.ImportResult importResult, ArrayList<String> filesToAdd) {
            findViewById(R.id.smallProgressBar).setVisibility(View.GONE);
            // Code 0 asks for confirmation, and code 2 shows the extraction error with the
            // helper's message appended. Code 3 reports an empty archive, and any other code ends
            // at once. Each of these paths, and cancelling, ends in finishImport(false), which
            // cleans up without opening MainActivity.
            switch (importResult.resultCode) {
                default: {
                    finishImport(false);
                    break;
                }
                case 3: {
                    DialogHelper.showInfoDialog(ImportCardsActivity.this, null, getString(R.string.import_err_empty_archive), this::onEmptyArchiveDismissed);
                    break;
                }
                case 0: {
                    // Extract files to add and start import process.
                    String message;
                    // The singular or plural text is chosen by count, then "%1" is replaced with
                    // that count. For example, 5 files gives the plural text with "5".
                    if (filesToAdd.size() == 1) {
                        message = getString(R.string.import_dialog_confirm_addition_one_card);
                    }
                    else {
                        message = getString(R.string.import_dialog_confirm_addition_more_cards);
                    }

                    // Write to dialog how many passes will be added to database.
                    message = message.replace("%1", Integer.toString(filesToAdd.size()));
                    // The confirm lambda captures filesToAdd so that this same list reaches
                    // startImport.
                    DialogHelper.showOkCancelDialog(ImportCardsActivity.this, null, message, (dialog, which) -> onConfirmAddition(filesToAdd, dialog, which), (dialog, which) -> onAdditionCancelled(dialog, which));
                    break;
                }
                case 2: {
                    DialogHelper.showInfoDialog(ImportCardsActivity.this, null, getString(R.string.import_err_unable_to_extract_data) + "\n\n" + importResult.message, this::onExtractErrorDismissed);
                    break;
                }
            }
        }

        private void onBindFailedDismissed(DialogInterface dialog, int which) {
            finish();
        }

        private void onConfirmAddition(ArrayList<String> filesToAdd, DialogInterface dialog, int which) {
            dialog.dismiss();
            startImport(filesToAdd);
        }

        private void onAdditionCancelled(DialogInterface dialog, int which) {
            finishImport(false);
        }

        private void onEmptyArchiveDismissed(DialogInterface dialog, int which) {
            finishImport(false);
        }

        private void onExtractErrorDismissed(DialogInterface dialog, int which) {
            finishImport(false);
        }
    };

    // Called when user presses notification snackbar button.
    private void onInterruptClicked(View view) {
        // This only sets the flag. importPasses sees it at its next loop check, so the file being
        // processed still finishes, and the loop then breaks and still calls finishJob.
        importState = ImportStatus.INTERRUPTED;
    }

    // Start import process for pass.
    private void startImport(ArrayList<String> filesToAdd) {
        findViewById(R.id.horizontalProgressBarArea).setVisibility(View.VISIBLE);
        updateProgress(0, filesToAdd.size());
        // The counters are reset before the worker starts, so a second import on this screen
        // starts from zero.
        importedCount = duplicateCount = failedCount = 0;
        // importPasses runs on the io scheduler and its Boolean result is discarded. Progress
        // reaches the UI through runOnUiThread, and completion arrives as a service broadcast.
        Single.fromCallable(() -> importPasses(filesToAdd)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    // Report progress of import process.
    private void reportProgress(int index, ArrayList<String> filesToAdd) {
        // index is the 1-based count of processed files. For example, after the 3rd of 10 files
        // the bar shows 3 / 10.
        updateProgress(index, filesToAdd.size());
    }

    private void finishImport(boolean navigateToMainScreen) {
        // The helper's card directory and the cached archive copy are removed on every path that
        // ends here.
        if (importHelper != null) {
            importHelper.clearCardsDir();
        }

        // Remove temp file.
        if (importFile != null) {
            importFile.delete();
        }

        // Only onResultDismissed passes true. The other paths just finish this screen.
        if (navigateToMainScreen) {
            // Back to main activity.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        finish();
    }

    // Called when import result was dismissed by user.
    private void onResultDismissed(DialogInterface dialog, int which) {
        finishImport(true);
    }

    private Boolean importPasses(ArrayList<String> filesToAdd) {
        int fileIndex = 0;

        // The state is written here on the worker thread and checked before each file.
        // onInterruptClicked and onPause change it to INTERRUPTED to stop the loop.
        importState = ImportStatus.IN_PROGRESS;
        for (String fileName : filesToAdd) {
            // Check if user wants to interrupt import process.
            if (importState != ImportStatus.IN_PROGRESS) {
                // Import process interrupted.
                break;
            }

            // This second guard stops the loop once the activity is destroyed, even if the state
            // was never changed.
            if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                // Obtain current state. If state is "destroyed" do not continue import process.
                break;
            }

            final File f = new File(fileName);
            Pass p = new Pass(this, f);
            // Any result other than OK counts as a failure without contacting the service.
            ValidationResult vr = p.open(false);

            // Duplicates are found by the pair of pass type identifier and serial number. For
            // example, 10 files with 2 already stored and 1 invalid give duplicateCount 2 and
            // failedCount 1. The 7 saves are counted only as their broadcasts arrive.
            if (vr == ValidationResult.OK) {
                // Check if pass is already in database.
                if (!passbookService.hasPass(p.getPassTypeIdentifier(), p.getSerialNumber())) {
                    // Add to database.
                    passbookService.savePass(p, f, 0L, 4105, false);
                    DebugLog.logDebug(this, "addPass", fileName);
                }
                else {
                    duplicateCount++;
                }
            }
            else {
                failedCount++;
            }

            // Each pass is closed after use, whichever branch was taken.
            p.close();

            // Report progress.
            int i = fileIndex + 1;
            // i is a fresh effectively final copy of the count, needed because fileIndex changes
            // after the lambda is created.
            runOnUiThread(() -> reportProgress(i, filesToAdd));
            fileIndex++;
        }

        // Process events.
        passbookService.finishJob(4105, 4096);
        // finishJob is also reached after a break for an interruption or a destroyed activity,
        // with the same 4105 code and 4096 as the second argument.
        return false;
    }

    // Handle notification from database.
    private void handlePassbookEvent(final Context context, final Intent intent, int event) {
        DebugLog.logDebug(this, "onPassbookServiceEvent", "");
        // Both categories are checked independently on a notify action. Database value 1 counts as
        // imported, 3 counts as failed, and other values are ignored. Notify value 4096 ends the
        // import.
        if (intent.getAction() != null && intent.getAction().equals("eu.norvitix.wallet.PassbookService_Action_Notify")) {
            if (intent.hasCategory("eu.norvitix.wallet.PassbookService_Cat_Database")) {
                // Obtain value.
                int value = intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event", 0);
                if (value == 1) {
                    DebugLog.logDebug(this, "onPassbookServiceEvent", "added successfully");
                    // Increment counter.
                    importedCount++;
                }
                if (value == 3) {
                    DebugLog.logDebug(this, "onPassbookServiceEvent", "Pass addition failed");
                    failedCount++;
                }
            }
            if (intent.hasCategory("eu.norvitix.wallet.PassbookService_Cat_Notify")) {
                // Obtain value.
                int value = intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event", 0);
                DebugLog.logDebug(this, "onPassbookServiceEvent", "event - " + Integer.toHexString(value));
                if (value == 4096) {
                    // All passes were imported. Show confirmation.
                    DebugLog.logDebug(this, "onPassbookServiceEvent", "All cards imported.");
                    // Only IN_PROGRESS is promoted to COMPLETE, so an interrupted import keeps its
                    // interrupted title in the dialog.
                    if (importState == ImportStatus.IN_PROGRESS) {
                        importState = ImportStatus.COMPLETE;
                    }
                    showImportResult();
                }
            }
        }
    }

    /**
     * For example, importedCount 7, duplicateCount 2 and failedCount 0 give the imported line with
     * 7 and the duplicate line with 2. The imported line is always shown, and other lines only
     * when their count is above zero.
     */
    private void showImportResult() {
        // Show confirmation to user.
        String message = getString(R.string.import_dialog_result_successly_imported).replace("%1", Integer.toString(importedCount));
        if (duplicateCount > 0) {
            message += "\n" + getString(R.string.import_dialog_result_already_in).replace("%1", Integer.toString(duplicateCount));
        }

        if (failedCount > 0) {
            message += "\n" + getString(R.string.import_dialog_result_failed).replace("%1", Integer.toString(failedCount));
        }

        // If operation was interrupted then show this information in title.
        String mainTitle = null;
        // A completed import gets a null title.
        if (importState == ImportStatus.INTERRUPTED) {
            mainTitle = getString(R.string.import_err_interrupted);
        }
        DialogHelper.showInfoDialog(this, mainTitle, message, this::onResultDismissed);
    }

    // Update progress in bar.
    private void updateProgress(int currentValue, int maxValue) {
        final ProgressBar pb = findViewById(R.id.horizontalProgressBar);
        final TextView label = findViewById(R.id.progressVal);
        // The max is set before the progress so that the value is not clamped against an older,
        // smaller max.
        pb.setMax(maxValue);
        pb.setProgress(currentValue);
        label.setText(String.format(Locale.getDefault(), "%d / %d", currentValue, maxValue));
    }

    // Query display name of a content URI.
    private static String queryDisplayName(final ContentResolver resolver, final Uri uri) {
        // A null projection returns all columns. If the cursor is empty, getString throws
        // CursorIndexOutOfBoundsException, which is caught and leaves the name null. A missing
        // DISPLAY_NAME column gives index -1, and the name also stays null.
        Cursor c = resolver.query(uri, null, null, null, null);
        String displayName = null;
        if (c != null) {
            c.moveToFirst();
            int index = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (index >= 0) {
                try {
                    displayName = c.getString(index);
                }
                catch (CursorIndexOutOfBoundsException e) {
                }
            }
            c.close();
        }
        return displayName;
    }

    // Process intent.
    private void processIntent(Intent intent) {
        ContentResolver resolver;
        InputStream inputStream = null;
        Uri contentUri;
        final String action = intent.getAction();
        final String type = intent.getType();
        DebugLog.logDebug(this, "processIntent", "action: " + action);

        // SEND is handled only for the two zip MIME types, with the archive Uri in EXTRA_STREAM. A
        // missing stream returns before importFile is set.
        if (Intent.ACTION_SEND.equals(action)) {
            if (type != null && (type.equals("application/zip") || (type.equals("application/x-zip")))) {
                String displayName = null;
                resolver = getContentResolver();
                contentUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (contentUri == null) {
                    return;
                }

                // Look if there is a zip file name.
                displayName = queryDisplayName(resolver, contentUri);
                // Without a display name the fixed name "import.ywe" is used. Otherwise ".2" is
                // appended to the queried name.
                if (displayName == null) {
                    // Unable to obtain file name. Use default.
                    displayName = "import.ywe";
                }
                else {
                    displayName = displayName + ".2";
                }

                // Copy content from zip to temp file.
                try {
                    inputStream = resolver.openInputStream(contentUri);
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (inputStream != null) {
                    // Keep only the last name part so the copy stays in the cache directory.
                    importFile = new File(getCacheDir(), new File(displayName).getName());
                    try {
                        // If the copy fails, importFile is reset to null so that
                        // onServiceConnected reports unreadable data.
                        FileUtils.copyStreamToFile(inputStream, importFile);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        importFile = null;
                    }
                }
            }
        }

        if (action != null) {
            // VIEW handles the content and file schemes. Both copy into the cache directory under
            // the last name part, and any other scheme leaves importFile unchanged.
            if (action.compareTo(Intent.ACTION_VIEW) == 0) {
                // print debug info that new pass has come
                String scheme = intent.getScheme();
                resolver = getContentResolver();
                DebugLog.logDebug(this, "processIntent", "scheme: " + scheme);

                if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
                    contentUri = intent.getData();
                    final String fileName = queryDisplayName(resolver, contentUri);

                    DebugLog.logDebug(this, "processIntent", "Content intent detected: " + action + " : " + intent.getDataString() + " : " + intent.getType() + " : " + (fileName != null ? fileName : "import.ywe"));

                    try {
                        inputStream = resolver.openInputStream(contentUri);
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (inputStream != null) {
                        // The name falls back to "import.ywe" here as well, the same as on the
                        // SEND path.
                        importFile = new File(getCacheDir(), new File(fileName != null ? fileName : "import.ywe").getName());
                        try {
                            FileUtils.copyStreamToFile(inputStream, importFile);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            importFile = null;
                        }
                    }
                }
                else if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0) {
                    // Handle file.
                    String fileName;

                    contentUri = intent.getData();
                    // The name comes from the Uri's last path segment, and getName below drops any
                    // directory part that remains.
                    fileName = contentUri.getLastPathSegment();

                    DebugLog.logDebug(this, "processIntent", "File intent detected: " + action + " : " + intent.getDataString() + " : " + intent.getType() + " : " + fileName);
                    try {
                        inputStream = resolver.openInputStream(contentUri);
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (inputStream != null) {
                        importFile = new File(getCacheDir(), new File(fileName).getName());
                        try {
                            FileUtils.copyStreamToFile(inputStream, importFile);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            importFile = null;
                        }
                    }
                }
            }
        }
    }
}
