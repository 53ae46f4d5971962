/*
 * Routes the outcome of the pass download that PassbookService.downloadPass starts. A transport
 * failure or an HTTP error answers at once with a web service intent carrying result 0 for the
 * task id. A successful response goes to a PassUpdateTask on a new thread, which reads the body,
 * validates the pass, stores it and reports the result itself. The fields carry the request
 * context from downloadPass into that task.
 */
package eu.norvitix.wallet.services;

import app.resources.PassbookNotifier;
import eu.norvitix.wallet.utils.DebugLog;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

class PassUpdateCallback implements PassWebService.PassWebServiceCallback {

    final PassbookService service;
    /**
     * Scratch file in the cache directory, named at random by downloadPass, that the task fills
     * with the downloaded bytes before any validation.
     */
    final File file;
    final String passTypeId;
    final String serialNumber;
    /**
     * Request id that every result for this download is reported under; pushReceiver in
     * PassbookService counts results for 4103 against the refresh round.
     */
    final int taskId;

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        DebugLog.logDebugByName("PassbookService",
                "updatePass.onFailure",
                "");

        final PassbookNotifier.WebServiceIntent serviceIntent =
                PassbookService.getJobQueue(service).createWebServiceIntent(
                                    taskId,
                                    0,
                                    passTypeId,
                                    serialNumber);
        PassbookService.getJobQueue(service).dispatch(serviceIntent);
    }

    @Override
    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
        DebugLog.logDebugByName("PassbookService",
                "updatePass.onSuccess",
                "HTTP OK");

        // Reading the body and writing files happen off the callback thread, and nothing is
        // dispatched here because PassUpdateTask reports the result itself.
        new Thread(new PassUpdateTask(this, response)).start();
    }

    @Override
    public void onError(Call<ResponseBody> call, Response<ResponseBody> response) {
        DebugLog.logDebugByName("PassbookService",
                "updatePass.onSuccess",
                "HTTP FAIL");

        final PassbookNotifier.WebServiceIntent serviceIntent =
                PassbookService.getJobQueue(service).createWebServiceIntent(
                                    taskId,
                                    0,
                                    passTypeId,
                                    serialNumber);
        PassbookService.getJobQueue(service).dispatch(serviceIntent);
    }

    PassUpdateCallback(final PassbookService service,
                              final File file,
                              final String passTypeId,
                              final String serialNumber,
                              final int taskId) {
        super();
        this.service = service;
        this.file = file;
        this.passTypeId = passTypeId;
        this.serialNumber = serialNumber;
        this.taskId = taskId;
    }
}
