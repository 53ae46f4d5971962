/*
 * Turns beacon enter and exit events, passed in as intent extras, into notifications for the
 * stored passes linked to that beacon. It looks up matching pass ids in PassDatabase and walks the
 * result cursor. On enter, each pass is loaded and deserialized, and its own beacon list picks the
 * alert text. On exit, PassNotifier shows an exit notification for each pass id. Both paths pass
 * the same pass id and an intent built from uuid, major and minor.
 */
package eu.norvitix.wallet.services.beacons;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.core.app.JobIntentService;

import eu.norvitix.wallet.database.PassDatabase;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.model.Beacon;
import eu.norvitix.wallet.services.PassNotifier;
import eu.norvitix.wallet.utils.Logger;

import java.util.List;

public class BeaconActivityService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {

        Logger.log(this, "onHandleWork", "");

        mobi.inthepocket.android.beacons.ibeaconscanner.b ibeacon = intent.getParcelableExtra("ibeacon_scan_beacon_detection");
        boolean isEnter = intent.getBooleanExtra("ibeacon_scan_beacon_detection_enter", false);
        boolean isExit = intent.getBooleanExtra("ibeacon_scan_beacon_detection_exit", false);

        // No beacon extra means nothing to look up.
        if (ibeacon == null) return;

        // With neither flag there is nothing to do; if both are set, the enter branch below wins
        // because it is checked first.
        if (!isEnter && !isExit) return;

        Logger.log(this, "onHandleWork", "enter|exit");

        // Lowercased so it matches the lowercased pass beacon uuids compared inside the loop.
        String uuid = ibeacon.b().toString().toLowerCase();
        int major = ibeacon.c();
        int minor = ibeacon.a();

        Cursor cursor = PassDatabase.getInstance(this).findPassesForBeacon(uuid, major, minor);
        if (cursor != null) {

            // On an empty cursor this leaves it after the last row, so the loop body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                long passId = cursor.getLong(cursor.getColumnIndex("passId"));

                if (isEnter) {

                    Cursor passCursor = PassDatabase.getInstance(this).getPassData(passId);
                    if (passCursor != null) {

                        // An empty result skips the notification, but the cursor is still closed
                        // below.
                        if (passCursor.getCount() > 0) {

                            passCursor.moveToFirst();

                            Pass pass = Pass.deserialize(passCursor.getBlob(passCursor.getColumnIndex("newPassObject")));
                            if (pass != null) {

                                String organization = pass.getOrganizationName();
                                String passTypeIdentifier = pass.getPassTypeIdentifier();
                                String serialNumber = pass.getSerialNumber();
                                Bitmap icon = pass.getIconDrawable();
                                String alertText = null;
                                List<Beacon> beacons = pass.getBeacons();

                                // The last matching beacon's text wins; a major/minor of 0 matches any value
                                for (Beacon b : beacons) {
                                    if (b.uuid.toLowerCase().equals(uuid)) {
                                        if (b.major == major || b.major == 0) {
                                            if (b.minor == minor || b.minor == 0) {
                                                alertText = b.notificationText;
                                            }
                                        }
                                    }
                                }

                                // For example, a pass beacon with major 5 does not match a
                                // detected major 7, so alertText stays null and no notification is
                                // shown.
                                if (alertText != null) {
                                    PassNotifier.getInstance(this).showEnterNotification((int) passId, passTypeIdentifier, serialNumber, organization, alertText, icon, BeaconIntents.createIntent(uuid, major, minor));
                                }
                            }
                        }
                        passCursor.close();
                    }

                } else if (isExit) {

                    // Unlike enter, no per-pass beacon text is checked, so every pass linked to
                    // the beacon gets the exit call.
                    PassNotifier.getInstance(this).showExitNotification((int) passId, BeaconIntents.createIntent(uuid, major, minor));
                }

                cursor.moveToNext();
            }
            // Closed only after every row has been read, since the loop reads passId from it.
            cursor.close();
        }
    }
}
