/*
 * Extracts .pkpass files from a chosen zip archive into a CardsToImport folder in the app cache
 * and reports the extracted paths to a callback supplied by the caller. importCards checks the
 * file, prepares the folder and starts an AsyncTask. onPreExecute validates its inputs, shows a
 * cancelable progress dialog and empties the folder, doInBackground counts the eligible passes and
 * unzips with progress, and onPostExecute or onCancelled route the result to handleImportResult. A
 * lifecycle observer cancels a running task on activity destruction, and the callback is invoked
 * only while the activity is alive.
 */
package eu.norvitix.wallet.utils;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import eu.norvitix.wallet.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public final class ImportCardsHelper
{
    public interface ImportCallback
    {
        /**
         * extractedPasses holds the absolute paths of .pkpass files on RESULT_OK and is null for
         * every other outcome.
         */
        void onImportFinished(ImportResult result, ArrayList<String> extractedPasses);
    }

    public class ImportResult
    {
        /**
         * One of the private RESULT_ constants. message carries the IOException text on
         * RESULT_ERROR and is empty otherwise.
         */
        public int resultCode = RESULT_OK;
        public String message = "";

        ImportResult(int resultCode, String message)
        {
            this.resultCode = resultCode;
            this.message = message;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ImportTask extends AsyncTask<Void, Integer, ImportResult>
    {
        /**
         * Set by onPreExecute when validation fails. Unlike cancel(), it lets doInBackground run
         * and return RESULT_ERROR with an empty message, so the callback still hears about the
         * failure.
         */
        private boolean cancelled = false;
        private AlertDialog dialog = null;
        private File zipFile;
        private File cardsDir;
        private TextView progressText = null;
        private ProgressBar progressBar = null;
        private Integer total = 0;

        ImportTask(File zipFile, File cardsDir)
        {
            this.zipFile = zipFile;
            this.cardsDir = cardsDir;
        }

        /**
         * Passed to ZipUtils.unzip as its progress callback. It returns false after a cancel so
         * that extraction can stop.
         */
        private boolean reportProgress(int val)
        {
            publishProgress(val);
            if (!isActivityAlive(ImportCardsHelper.this))
                cancel(true);
            return !isCancelled();
        }

        @Override
        protected ImportResult doInBackground(Void... params)
        {
            int resultCode = RESULT_OK;
            String message = "";

            if (cancelled)
                return new ImportResult(RESULT_ERROR, "");

            // check for eligible passes
            int passCount = ZipUtils.countPasses(zipFile.getAbsolutePath());
            // An archive with no eligible passes yields RESULT_NO_PASSES and nothing is extracted.
            if (passCount >= 1)
            {
                total = passCount;
                publishProgress(0);

                try
                {
                    // Extracts into the canonical path of cardsDir. A false return maps to
                    // RESULT_INCOMPLETE, and an IOException, including one from getCanonicalPath,
                    // maps to RESULT_ERROR.
                    boolean extractResult = ZipUtils.unzip(
                            zipFile.getAbsolutePath(),
                            cardsDir.getCanonicalPath(),
                            progress -> reportProgress(progress));
                    if (!extractResult)
                        resultCode = RESULT_INCOMPLETE;
                }
                catch (IOException e)
                {
                    resultCode = RESULT_ERROR;
                    message = e.getMessage();
                }
            }
            else
            {
                resultCode = RESULT_NO_PASSES;
            }

            return new ImportResult(resultCode, message);
        }

        @Override
        protected void onCancelled(ImportResult result)
        {
            super.onCancelled();
            handleImportResult(result);
        }

        @Override
        protected void onPostExecute(ImportResult result)
        {
            if ((dialog != null) && dialog.isShowing())
                dialog.dismiss();

            handleImportResult(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            if ((progressText != null) && (progressBar != null))
            {
                progressText.setText(String.format(Locale.getDefault(), "%d / %d", values[0], total));
                progressBar.setMax(total);
                progressBar.setProgress(values[0]);
            }
        }

        @Override
        protected void onPreExecute()
        {
            // Any invalid input sets the cancelled flag instead of calling cancel. No dialog is
            // created, the folder is not emptied, and doInBackground reports RESULT_ERROR.
            if (!isActivityAlive(ImportCardsHelper.this) ||
                (zipFile == null) || !zipFile.isFile() ||
                (cardsDir == null) || !cardsDir.isDirectory())
            {
                cancelled = true;
            }
            else
            {
                dialog = DialogHelper.createCancelDialog(
                        getActivity(ImportCardsHelper.this),
                        null,
                        getActivity(ImportCardsHelper.this).getString(R.string.import_dialog_extracting_msg),
                        (dialog, which) -> onCancelClicked(dialog, which));
                progressText = dialog.findViewById(R.id.progressVal);
                progressBar = dialog.findViewById(R.id.progressBar);

                // clean output directory
                FileUtils.deleteRecursive(cardsDir, true);
            }
            super.onPreExecute();
        }

        @SuppressWarnings("UnusedParameters")
        private void onCancelClicked(DialogInterface dialog, int id)
        {
            cancel(true);
        }
    }

    private static final int RESULT_OK = 0;
    private static final int RESULT_INCOMPLETE = 1;
    private static final int RESULT_ERROR = 2;
    private static final int RESULT_NO_PASSES = 3;

    /**
     * Set to null by checkActivityAlive after destruction, so every later check fails at once.
     */
    private AppCompatActivity activity;
    /**
     * Set only by importCards. handleImportResult and clearCardsDir read it, so both expect
     * importCards to have run first.
     */
    private File cardsDir;
    private ImportTask importTask = null;
    private ImportCallback callback;

    public ImportCardsHelper(AppCompatActivity activity)
    {
        this.activity = activity;

        // On ON_DESTROY a running task is cancelled. Because the activity is then dead,
        // handleImportResult does not call the callback.
        activity.getLifecycle().addObserver(new LifecycleObserver()
        {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void connectListener()
            {
                DebugLog.logDebugByName("ImportCardsHelper", "Activity", "destroyed");
                if ((getImportTask(ImportCardsHelper.this) != null) &&
                    !getImportTask(ImportCardsHelper.this).isCancelled())
                {
                    getImportTask(ImportCardsHelper.this).cancel(true);
                }
            }
        });
    }

    static AppCompatActivity getActivity(ImportCardsHelper helper)
    {
        return helper.activity;
    }

    static ImportTask getImportTask(ImportCardsHelper helper)
    {
        return helper.importTask;
    }

    static boolean isActivityAlive(ImportCardsHelper helper)
    {
        return helper.checkActivityAlive();
    }

    private boolean checkActivityAlive()
    {
        if ((activity == null) || (activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED))
        {
            activity = null;
            return false;
        }
        return true;
    }

    private void handleImportResult(ImportResult result)
    {
        // Clears importTask first so that a new import can be started, then acts only if the
        // activity is alive.
        importTask = null;
        if (checkActivityAlive())
        {
            if ((result != null) && (result.resultCode == RESULT_OK))
            {
                ArrayList<String> filesList = new ArrayList<>();
                // Lists only direct children of cardsDir whose names end in .pkpass. Files in
                // subfolders or with other extensions are left out.
                for (File extractedFile : cardsDir.listFiles())
                {
                    if (extractedFile.getName().endsWith(".pkpass"))
                        filesList.add(extractedFile.getAbsolutePath());
                }

                if (null != callback)
                    callback.onImportFinished(result, filesList);
            }
            else
            {
                // RESULT_INCOMPLETE, RESULT_NO_PASSES, RESULT_ERROR and a null result all discard
                // the extracted files and report a null list.
                clearCardsDir();
                if (null != callback)
                    callback.onImportFinished(result, null);
            }
        }
    }

    public void importCards(File zipFile, ImportCallback callback)
    {
        // The callback is stored before validation, but a missing or non-file zip only shows a
        // dialog and never invokes it.
        this.callback = callback;

        if ((zipFile == null) || !zipFile.exists() || !zipFile.isFile())
        {
            if (checkActivityAlive())
            {
                DialogHelper.showInfoDialog(activity,
                        null,
                        activity.getString(R.string.import_err_unable_to_read_data),
                        null);
            }
            return;
        }

        // The folder name is fixed, so each import reuses the same cache folder and empties it
        // first.
        cardsDir = new File(activity.getCacheDir(), "CardsToImport");
        if (!cardsDir.exists())
        {
            cardsDir.mkdirs();
        }

        importTask = new ImportTask(zipFile, cardsDir);
        //noinspection unchecked
        importTask.execute();
    }

    public void clearCardsDir()
    {
        // Also called by handleImportResult for every outcome other than RESULT_OK.
        FileUtils.deleteRecursive(cardsDir, false);
    }
}
