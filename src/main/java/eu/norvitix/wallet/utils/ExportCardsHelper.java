/*
 * Exports a list of pass records as one zip file in the app cache and hands it to IntentHelper for
 * sharing. startExport builds a timestamped file name and starts an AsyncTask. onPreExecute shows
 * a cancelable progress dialog and deletes earlier export files from the cache, doInBackground
 * zips the pass files from the files directory while reporting progress, and onPostExecute or
 * onCancelled passes the outcome to handleExportResult. A lifecycle observer cancels a running
 * task when the activity is destroyed, and the task cancels itself when it finds the activity
 * gone.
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
import eu.norvitix.wallet.services.PassRecord;

import app.resources.IntentHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class ExportCardsHelper
{
    /**
     * Carries the outcome from the background thread to the UI thread: one of the RESULT_ codes,
     * plus the exception message for RESULT_ERROR.
     */
    private class ExportResult
    {
        int resultCode = RESULT_OK;
        String message = "";

        ExportResult(int resultCode, String message)
        {
            this.resultCode = resultCode;
            this.message = message;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ExportTask extends AsyncTask<ArrayList<PassRecord>, Integer, ExportResult>
    {
        private AlertDialog dialog = null;
        private String fileName;
        private TextView progressText = null;
        private ProgressBar progressBar = null;
        private Integer total = 0;
        /**
         * Set only in onPreExecute, and doInBackground reads it. The task therefore has to be
         * started through execute, which runs onPreExecute first.
         */
        private File targetFile = null;

        ExportTask(String fileName)
        {
            this.fileName = fileName;
        }

        /**
         * Progress callback for ZipUtils.zipFiles. It posts the count, cancels the task if the
         * activity is no longer alive, and returns false once cancelled so the zip loop can stop.
         */
        private boolean reportProgress(int val)
        {
            publishProgress(val);
            if (!isActivityAlive(ExportCardsHelper.this))
                cancel(true);
            return !isCancelled();
        }

        @Override
        protected ExportResult doInBackground(ArrayList<PassRecord>... params)
        {
            int resultCode = RESULT_OK;
            String message = "";

            // Each record maps to <passTypeId>_<serialNumber>.pkpass in the files directory. The
            // path is built whether or not that file exists.
            String[] filePaths = new String[params[0].size()];

            total = params[0].size();
            int index = 0;
            for (PassRecord rec : params[0])
            {
                File pass = new File(getActivity(ExportCardsHelper.this).getFilesDir(),
                        rec.getPassTypeId() + "_" + rec.getSerialNumber() + ".pkpass");
                filePaths[index] = pass.getAbsolutePath();
                index += 1;
            }


            // Shows 0 of total before the two-second pause and the zip work.
            publishProgress(0);

            try { Thread.sleep(2000); } catch (InterruptedException e) { e.printStackTrace(); }

            try
            {
                // A false result from zipFiles becomes RESULT_INCOMPLETE. A RuntimeException
                // becomes RESULT_ERROR, and handleExportResult shows its message.
                boolean zipResult = ZipUtils.zipFiles(
                        filePaths,
                        targetFile.getAbsolutePath(),
                        progress -> reportProgress(progress));
                if (!zipResult)
                    resultCode = RESULT_INCOMPLETE;
            }
            catch (RuntimeException e)
            {
                resultCode = RESULT_ERROR;
                message = e.getMessage();
            }
            return new ExportResult(resultCode, message);
        }

        @Override
        protected void onCancelled(ExportResult result)
        {
            super.onCancelled();
            handleExportResult(result);
        }

        @Override
        protected void onPostExecute(ExportResult result)
        {
            if ((dialog != null) && dialog.isShowing())
                dialog.dismiss();

            handleExportResult(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // The views stay null when onPreExecute cancelled the task, and then progress updates
            // are dropped.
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
            // A dead activity or an empty file name cancels the task before any dialog or file
            // work takes place.
            if (!isActivityAlive(ExportCardsHelper.this) || (fileName == null) || fileName.isEmpty())
            {
                cancel(true);
            }
            else
            {
                dialog = DialogHelper.createCancelDialog(
                        getActivity(ExportCardsHelper.this),
                        null,
                        getActivity(ExportCardsHelper.this).getString(R.string.export_dialog_msg),
                        (dialog, which) -> onCancelClicked(dialog, which));
                progressText = dialog.findViewById(R.id.progressVal);
                progressBar = dialog.findViewById(R.id.progressBar);

                // prepare the cacheDir
                targetFile = new File(getActivity(ExportCardsHelper.this).getCacheDir(), fileName);

                // Deletes every .ywe file in the cache dir, which includes earlier exports, before
                // the new archive is written there. The extension is passed without its dot.
                FileUtils.deleteFilesWithExtension(
                        getActivity(ExportCardsHelper.this).getCacheDir(),
                        PASS_EXPORT_FILE_EXTENSION.replace(".", ""));
            }
            super.onPreExecute();
        }

        @SuppressWarnings("UnusedParameters")
        private void onCancelClicked(DialogInterface dialog, int id)
        {
            cancel(true);
        }
    }

    /**
     * Only RESULT_OK and RESULT_ERROR lead to anything in handleExportResult. RESULT_INCOMPLETE
     * ends silently.
     */
    private final static int RESULT_OK = 0;
    private final static int RESULT_INCOMPLETE = 1;
    private final static int RESULT_ERROR = 2;
    private final static String PASS_EXPORT_FILE_EXTENSION = ".ywe";

    /**
     * Set to null by checkActivityAlive once the activity is destroyed, so every later check fails
     * without touching the lifecycle.
     */
    private AppCompatActivity activity;
    private ExportTask exportTask = null;
    private String fileName = null;

    public ExportCardsHelper(AppCompatActivity activity)
    {
        this.activity = activity;

        // On ON_DESTROY a running task is cancelled, and its result then arrives through
        // onCancelled.
        this.activity.getLifecycle().addObserver(new LifecycleObserver()
        {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void connectListener()
            {
                DebugLog.logDebugByName("ExportCardsHelper", "Activity", "destroyed");
                if ((getExportTask(ExportCardsHelper.this) != null) &&
                    !getExportTask(ExportCardsHelper.this).isCancelled())
                {
                    getExportTask(ExportCardsHelper.this).cancel(true);
                }
            }
        });
    }

    static AppCompatActivity getActivity(ExportCardsHelper helper)
    {
        return helper.activity;
    }

    static ExportTask getExportTask(ExportCardsHelper helper)
    {
        return helper.exportTask;
    }

    static boolean isActivityAlive(ExportCardsHelper helper)
    {
        return helper.checkActivityAlive();
    }

    /**
     * Returns false, and drops the reference, when the activity is null or its lifecycle is
     * DESTROYED.
     */
    private boolean checkActivityAlive()
    {
        if ((activity == null) || (activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED))
        {
            activity = null;
            return false;
        }
        return true;
    }

    /**
     * Clears exportTask first, then acts only if the activity is still alive. RESULT_OK opens the
     * zip in the cache for sharing under the application/zip type, and RESULT_ERROR shows the
     * failure dialog with the message.
     */
    private void handleExportResult(ExportResult result)
    {
        exportTask = null;
        if ((result != null) && checkActivityAlive())
        {
            if (result.resultCode == RESULT_OK)
            {
                File exportFile = new File(activity.getCacheDir(), fileName);
                IntentHelper.exportFile(activity, exportFile, "application/zip");
            }
            else if (result.resultCode == RESULT_ERROR)
            {
                DialogHelper.showInfoDialog(
                        activity,
                        null,
                        activity.getString(R.string.export_err_export_failed) + "\n\n" + result.message,
                        null);
            }
        }
    }

    /**
     * Null or empty input shows an info dialog when the activity is alive and returns without
     * starting a task.
     */
    public void startExport(ArrayList<PassRecord> passRecords)
    {
        if ((passRecords == null) || (passRecords.size() == 0))
        {
            if (checkActivityAlive())
                DialogHelper.showInfoDialog(activity,
                        null,
                        activity.getString(R.string.export_err_nothing_to_export),
                        null);
            return;

        }

        long now = System.currentTimeMillis();
        String timeStamp = DateTimeUtils.formatDateWithPattern(now, "yyyyMMdd", false);
        String timeStampTime = DateTimeUtils.formatTimeWithPattern(now, "HHmmss", false);
        // The name has the form Yourwallet_<yyyyMMdd>_<HHmmss>.ywe. handleExportResult reads this
        // same field later to find the archive in the cache.
        fileName = "Yourwallet_" + timeStamp + "_" + timeStampTime + PASS_EXPORT_FILE_EXTENSION;

        // start exporting
        exportTask = new ExportTask(fileName);
        //noinspection unchecked
        exportTask.execute(passRecords);
    }
}
