/*
 * Finishes a pass download on a worker thread. It writes the response body into the callback's
 * scratch file and opens it as a Pass. Only when the file validates as OK and names the requested
 * type id and serial number does it copy the file over the stored pass file and replace the
 * database row and the in-memory record. Along the way it drops beacons the new version lost,
 * swaps location fences, and re-registers push when the web service URL changed. It reports a web
 * service intent for the task id: result 1 after a stored update, with follow-up intents for some
 * task ids, and 0 when the download, validation, match or file copy fails.
 */
package eu.norvitix.wallet.services;

import wallet.awareness.AwarenessHelpers;
import app.resources.PassbookNotifier;
import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.PassParser;
import eu.norvitix.wallet.pkpass.ValidationResult;
import eu.norvitix.wallet.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

class PassUpdateTask implements Runnable {
    final PassUpdateCallback callback;
    /**
     * Kept as a raw Response; run() casts its body to ResponseBody, which is the type
     * PassUpdateCallback.onSuccess hands in.
     */
    final Response response;

    @Override
    public void run() {
        ByteArrayInputStream bais = null;
        boolean downloadFailed = false;

        try {
            // bytes() reads the whole body into memory. An IOException here marks the download
            // failed, which skips every step up to the final failure report.
            bais = new ByteArrayInputStream(((ResponseBody) response.body()).bytes());
        } catch (IOException e) {
            e.printStackTrace();
            downloadFailed = true;
        }

        if(!downloadFailed) {
            try {
                // Writes to the cache scratch file, not the stored pass file, so a bad download
                // leaves the current pass untouched.
                FileUtils.copyStreamToFile(bais, callback.file);
            } catch (IOException e) {
                e.printStackTrace();
                downloadFailed = true;
            }
        }

        Pass passObject = null;
        ValidationResult openResult = null;
        if(!downloadFailed) {
            passObject = new Pass(callback.service.getApplicationContext(), callback.file);
            openResult = passObject.open();
        }
        // Closed as soon as open() has run, before the checks below read its fields.
        if (passObject != null) {
            passObject.close();
        }

        PassbookNotifier.WebServiceIntent serviceIntent;
        // Accepts the file only if it validated and names the same pass that was requested. A
        // server answer for a different pass takes the else branch and reports result 0.
        if(!downloadFailed
                && openResult == ValidationResult.OK
                && passObject.getPassTypeIdentifier().equals(callback.passTypeId)
                && passObject.getSerialNumber().equals(callback.serialNumber))
        {
            final String fileName = PassUtils.buildPassFileName(callback.passTypeId,
                    callback.serialNumber);
            final File passFile =
                    new File(callback.service.getApplicationContext().getFilesDir(), fileName);

            try {
                // Overwrites the stored pass file named from the type id and serial number. On
                // failure the partly written target is deleted and result 0 is reported before
                // returning, so the database row and the list keep the old pass.
                FileUtils.copyFile(callback.file, passFile);
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.delete(passFile);
                serviceIntent =
                        PassbookService.getJobQueue(callback.service).createWebServiceIntent(
                                callback.taskId,
                                0,
                                callback.passTypeId,
                                callback.serialNumber);
                PassbookService.getJobQueue(callback.service).dispatch(serviceIntent);
                return;
            }

            // Looked up before the update, so the old pass's beacons, fences and web service URL
            // can be compared with the new version.
            final PassRecord passRecord =
                    PassRecord.findRecord(PassbookService.getPassList(callback.service),
                                          callback.passTypeId,
                                          callback.serialNumber);

            // Pruning runs only when the old and the new pass both have beacon lists and the new
            // list is not empty.
            if(passRecord != null &&
               passRecord.getCurrentPass() != null &&
               passRecord.getCurrentPass().getBeacons() != null &&
               passObject.getBeacons() != null &&
               passObject.getBeacons().size() != 0)
            {
                // Drop stored beacons that the updated pass no longer contains
                for (PassParser.Beacon oldBeacon : passRecord.getCurrentPass().getBeacons()) {
                    boolean isInList = false;
                    for (PassParser.Beacon newBeacon : passObject.getBeacons()) {
                        // Beacons match on the proximity UUID compared without case plus equal
                        // major and minor values. For example, an old beacon (abc, 1, 2) is kept
                        // when the new list holds (ABC, 1, 2), and it is deleted when the new list
                        // holds only (abc, 1, 3).
                        if (oldBeacon.proximityUuid.toLowerCase()
                                .equals(newBeacon.proximityUuid.toLowerCase()) &&
                                oldBeacon.major == newBeacon.major &&
                                oldBeacon.minor == newBeacon.minor) {
                            isInList = true;
                            break;
                        }
                    }
                    if (!isInList) {
                        PassbookService.getPassStore(callback.service)
                            .deleteBeacon(passRecord.getId(),
                                oldBeacon.proximityUuid,
                                oldBeacon.major,
                                oldBeacon.minor);
                    }
                }
            }

            if(passRecord != null && passRecord.getCurrentPass() != null) {
                // The old pass's fences are removed before the new pass is stored. Further down
                // they are registered again from the updated record, but only when location
                // notifications are enabled.
                AwarenessHelpers.unregisterPassFences(
                        callback.service.getApplicationContext(),
                        passRecord.getCurrentPass());
            }

            boolean registrationChanged = false;
            if(passRecord != null && passRecord.getCurrentPass() != null) {
               // A changed URL means the push registration belongs to the old server. Marking the
               // pass unregistered now makes unregisterPass read the old URL still in the
               // database; registration at the new URL follows after the insert.
               registrationChanged =
                    !passRecord
                            .getCurrentPass().getWebServiceURL()
                            .equals(passObject.getWebServiceURL());
               if(registrationChanged) {
                   callback.service
                        .setPassRegistered(passRecord.getPassTypeId(),
                                           passRecord.getSerialNumber(),
                                           false);
               }
            }

            // Stores the updated pass through the same insertPass call that savePass uses, with
            // flags 7 and 0L in place of savePass's id argument, plus the serialized pass.
            PassbookService.getPassStore(callback.service).insertPass(
                    passObject.getPassStyle(),
                    passObject.getPassTypeIdentifier(),
                    passObject.getGroupingIdentifier(),
                    passObject.getSerialNumber(),
                    passObject.getWebServiceURL(),
                    passObject.getAuthenticationToken(),
                    passObject.getNFCMessage(),
                    7,
                    0L,
                    Pass.serialize(passObject));

            // Keeps the in-memory list in step with the database, so the record looked up again
            // below carries the new pass.
            PassRecord.replaceCurrentPass(
                    PassbookService.getPassList(callback.service),
                    callback.passTypeId,
                    callback.serialNumber,
                    passObject);
            // Registration at the new URL waits until after insertPass, because
            // registerPassPushToken reads the URL and auth token from the database row.
            if(registrationChanged) {
                callback.service
                        .setPassRegistered(passObject.getPassTypeIdentifier(),
                                           passObject.getSerialNumber(),
                                           true);
            }

            final PassRecord updatedRecord = PassRecord.findRecord(
                    PassbookService.getPassList(callback.service),
                    callback.passTypeId,
                    callback.serialNumber);

            if (updatedRecord != null && updatedRecord.isPending()) {
                AppPreferences.isLocationNotificationsEnabled(callback.service);
            }

            // Location fences are registered from the updated record's id and pass, and only while
            // the location notifications preference is on.
            if(updatedRecord != null && updatedRecord.getCurrentPass() != null) {
                if (AppPreferences.isLocationNotificationsEnabled(
                        callback.service.getApplicationContext()))
                {
                    AwarenessHelpers.registerPassLocations(
                            callback.service.getApplicationContext(),
                            updatedRecord.getId(),
                            updatedRecord.getCurrentPass());
                }
            }

            // Result 1 for the task id that started the download. It is dispatched at the very
            // end, after any follow-ups.
            serviceIntent =
                    PassbookService.getJobQueue(callback.service).createWebServiceIntent(
                                                            callback.taskId,
                                                            1,
                                                            callback.passTypeId,
                                                            callback.serialNumber);

            // Follow-ups depend on the task id. Task 4098 gets none. Task 4106 dispatches 4098
            // with an empty type id and serial, then 4097 for this pass. Any other id dispatches
            // 4098 for this pass; for example, a 4103 download dispatches a 4098 intent and then
            // its own 4103 result.
            if(callback.taskId != 4098) {
                PassbookNotifier.WebServiceIntent followUpIntent;
                if(callback.taskId == 4106) {
                    followUpIntent =
                            PassbookService.getJobQueue(callback.service)
                                    .createWebServiceIntent(
                                    4098,
                                    1,
                                    "",
                                    "");
                    PassbookService.getJobQueue(callback.service).dispatch(followUpIntent);
                    followUpIntent =
                            PassbookService.getJobQueue(callback.service)
                                    .createWebServiceIntent(
                                    4097,
                                    1,
                                    callback.passTypeId,
                                    callback.serialNumber);
                    PassbookService.getJobQueue(callback.service).dispatch(followUpIntent);
                } else {
                    followUpIntent =
                            PassbookService.getJobQueue(callback.service)
                                    .createWebServiceIntent(
                                    4098,
                                    1,
                                    callback.passTypeId,
                                    callback.serialNumber);
                    PassbookService.getJobQueue(callback.service).dispatch(followUpIntent);
                }
            }
        } else {
            // Covers a failed read or write, a failed validation, and a pass whose type id or
            // serial number differs from the request.
            serviceIntent =
                    PassbookService.getJobQueue(callback.service)
                            .createWebServiceIntent(callback.taskId,
                                                    0,
                            callback.passTypeId,
                            callback.serialNumber);
        }

        PassbookService.getJobQueue(callback.service).dispatch(serviceIntent);
    }

    /**
     * Holds the callback for its request context and the successful response whose body run()
     * reads.
     */
    PassUpdateTask(PassUpdateCallback parent, Response callResult) {
        this.callback = parent;
        this.response = callResult;
    }
}
