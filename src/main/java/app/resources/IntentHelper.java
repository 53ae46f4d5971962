/*
 * Static helpers that build Android intents and start them: dialing, email, feedback, store and
 * browser links, sharing or exporting a file through a FileProvider URI, settings, onboarding and
 * privacy consent. Several launchers catch ActivityNotFoundException and show a short toast
 * instead; openAppStore ignores it silently. The file helpers follow one path: getFileUri turns
 * the file into a content URI or null, the send intent and chooser are built, read permission is
 * granted to the resolved packages, and the chooser is started. createFeedbackIntent only builds
 * an intent, which sendFeedback wraps in a chooser.
 */
package app.resources;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.dataprivacy.view.DataPrivacyConsentActivity;
import eu.norvitix.wallet.screens.OnboardingActivity;
import eu.norvitix.wallet.utils.DeviceInfo;
import eu.norvitix.wallet.utils.LocaleUtils;
import filepicker.PickerMode;

import java.io.File;
import java.util.List;
import java.util.Locale;

public final class IntentHelper {
    /**
     * Calling phone number
     */
    public final static void callPhone(@NonNull Context context, @NonNull String number) {
        // Uri.fromParts encodes the number as the scheme-specific part, so a character such as '#'
        // is escaped rather than read as a fragment. ACTION_DIAL fills in the dialer and does not
        // place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));

        try {
            context.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no phone call clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sending email
     */
    public final static void sendEmail(@NonNull Context context, @NonNull String address) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);

        String uriText = "mailto:" + address;
        intent.setData(Uri.parse(uriText));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public final static String getStorageDir(Context context) {
        // From API 29 the path sits under the app-specific external files directory, which needs
        // no storage permission; earlier versions use the shared external storage root. For
        // example, a files dir ending in Android/data/<pkg>/files gives a result ending in
        // files/YourWallet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File externalFilesDir = context != null ? context.getExternalFilesDir(null) : null;
            // Gives an empty string when the context is null or external storage is unavailable,
            // so callers must treat "" as no directory.
            return externalFilesDir != null ? externalFilesDir.getAbsolutePath() + "/YourWallet" : "";
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/YourWallet";
        }
    }

    public final static Intent createFeedbackIntent(Context context) {
        Intent sendEmailIntent = new Intent();
        sendEmailIntent.setAction(Intent.ACTION_SENDTO);

        Locale locale = LocaleUtils.getLocale(context);

        String subject = context.getString(R.string.app_name);
        // Subject is the app name followed by version name and code; version 2.1 with code 45
        // gives "<app name> (2.1_45)".
        subject += " (" + DeviceInfo.getVersionName(context) + "_" + DeviceInfo.getVersionCode(context) + ")";
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        Point screenSize = DeviceInfo.getScreenSize(context);

        String body = "System Info: ";

        // Add additional info to body.
        body += "Android " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
        // Resolution is written as width x height x density, for example 1080x2340x440dpi.
        body += " res-" + Integer.toString(screenSize.x) + "x" + Integer.toString(screenSize.y) + "x" + DeviceInfo.getDensityDpi(context) + "dpi";
        body += " model-" + DeviceInfo.getDeviceName();
        body += " ram-" + Integer.toString(DeviceInfo.getTotalMemoryMb()) + "MB";
        body += " lang-" + locale.getDisplayCountry() + ":" + locale.getDisplayLanguage();
        body += " appId-" + AppPreferences.getUniqueDeviceId(context);
        body += "\n\n";

        sendEmailIntent.putExtra(Intent.EXTRA_TEXT, body);

        String uriText = "mailto:" + "support@vendor.example";
        sendEmailIntent.setData(Uri.parse(uriText));

        return sendEmailIntent;
    }

    /**
     * Launches the given app if it is installed, otherwise opens its store page
     *
     * @param context     The Activity
     * @param packageName Target app identifier
     */
    public final static void openAppStore(@NonNull Context context, @NonNull String packageName) {
        // An installed app is launched directly; the store page opens only when the package is
        // missing.
        if (isAppInstalled(context, packageName)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            // getLaunchIntentForPackage returns null for a package without a launcher activity,
            // and then nothing happens.
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }
        } else {
            Intent appStore = new Intent(Intent.ACTION_VIEW);
            appStore.setData(Uri.parse("market://details?id=" + packageName));
            // These flags start the store in its own task, keep it out of recents and suppress the
            // caller's user-leave callback.
            appStore.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            appStore.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            appStore.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            try {
                context.startActivity(appStore);
            } catch (ActivityNotFoundException anfe) {
                // no store app available, nothing to open
            }
        }

    }

    /**
     * Opens the website in an external browser
     *
     * @param context The Activity
     */
    public final static void openWebsite(@NonNull Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.product.example/"));
        context.startActivity(intent);
    }

    /**
     * Opens the passed url in an external browser
     *
     * @param context The Activity
     * @param url     Address to open; "http://" is added when no scheme is given
     */
    public final static void openUrl(@NonNull Context context, @NonNull String url) {
        if (!url.matches("^https?://.*$")) {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        try {
            context.startActivity(Intent.createChooser(intent, url));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no web view clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens this app's page in Google Play
     */
    public final static void openPlayStore(@NonNull Context context) {
        try {
            // The intent is built inside the try so that a missing store app ends in a toast;
            // market URIs resolve only when a store app handles them.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=eu.norvitix.wallet"));

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Google Play client not installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Send information about the app on a selected message type
     *
     * @param context The Activity
     */
    public final static void recommendApp(@NonNull Context context) {
        Intent recommendIntent = new Intent();
        recommendIntent.setAction(Intent.ACTION_SEND);
        recommendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The share text is the app name, the recommendation text and a download line with the
        // store's web link, which any browser can open.
        recommendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " - " + context.getResources().getText(R.string.recommend_app_text) + "\n" + context.getResources().getText(R.string.download_it_now) + ": http://play.google.com/store/apps/details?id=eu.norvitix.wallet");
        recommendIntent.setType("text/plain");

        context.startActivity(Intent.createChooser(recommendIntent, context.getResources().getText(R.string.action_recommend_app)));
    }

    public final static void sendFeedback(@NonNull Context context) {
        try {
            context.startActivity(Intent.createChooser(createFeedbackIntent(context), context.getResources().getText(R.string.action_send_feedback)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public final static void exportFile(@NonNull Context context, @Nullable File file, @NonNull String mimeType) {
        // The FileProvider lookup uses the application context. A null file, or a file outside the
        // provider's configured paths, yields no URI, and the method then returns without doing
        // anything.
        Uri fileUri = file != null ? getFileUri(context.getApplicationContext(), file) : null;

        if (fileUri == null || file == null)
            return;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // setFlags replaces any existing flags with the read grant, letting the receiving app open
        // the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(mimeType);
        // These extras configure a file-picker target in save mode. Its start directory comes from
        // getStorageDir and its title from the export string, and the other values are passed as
        // given.
        Bundle b = new Bundle();
        b.putInt("root_storages", 6);
        b.putString("root_path", "STORAGE_LIST");
        b.putString("init_path", IntentHelper.getStorageDir(context));
        b.putString("title", context.getString(R.string.action_export));
        // The picker mode travels as the enum's ordinal, so the receiver must decode it with the
        // same PickerMode ordering.
        int mode = PickerMode.FILE_PICKER_MODE_SAVEFILE.ordinal();
        b.putInt("mode", mode);
        b.putString("filter", ".*");
        intent.putExtras(b);

        Intent chooser = Intent.createChooser(intent, null);

        // let every app offered by the chooser read the file
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Each resolved package gets read access to the URI before the chooser starts, so the
            // grant already exists when a target opens the file.
            context.getApplicationContext().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        context.startActivity(chooser);
    }

    public final static void shareFile(@NonNull Context context, @Nullable File file) {
        Uri fileUri = file != null ? getFileUri(context.getApplicationContext(), file) : null;

        if (fileUri == null || file == null)
            return;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Files are always shared with the pass MIME type, so only apps registered for that type
        // or a wildcard are offered.
        intent.setType("application/vnd-com.apple.pkpass");

        Intent chooser = Intent.createChooser(intent, context.getString(R.string.action_share));


        // let every app offered by the chooser read the file
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.getApplicationContext().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        context.startActivity(chooser);
    }

    /**
     * Navigate to application's system settings
     */
    public final static void openAppSettings(@NonNull Context context) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:eu.norvitix.wallet"));
        context.startActivity(i);
    }

    /**
     * Startup the onboarding screens
     */
    public final static void startOnboarding(@NonNull Context context, int startPage, boolean lockBackPress, boolean forcePrivacyPolicyConsent) {
        Intent intent = new Intent(context, OnboardingActivity.class);
        // The receiving activity finds these values only under these exact keys; startPage picks
        // the first page, and the two booleans are passed as flags.
        intent.putExtra("extra_start_page", startPage);
        intent.putExtra("extra_lock_backpress", lockBackPress);
        intent.putExtra("extra_privacy_policy_consent", forcePrivacyPolicyConsent);
        context.startActivity(intent);
    }

    public final static void startPrivacyConsent(@NonNull Context context, @NonNull ActivityResultLauncher<Intent> handler) {
        Intent intent = new Intent(context, DataPrivacyConsentActivity.class);
        intent.putExtra("ParamAppName", context.getString(R.string.app_name));
        intent.putExtra("ParamPrivacyPolicyLink", "https://www.product.example/privacy-policy");
        // Launching through the caller's ActivityResultLauncher sends the consent result to that
        // launcher's callback rather than back here.
        handler.launch(intent);
    }

    public final static Uri getFileUri(Context context, File file) {

        Uri uri = null;

        try {
            // The authority is the package name plus ".fileprovider", so it must equal the
            // provider authority declared for the app.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {

        }

        // Null here means the provider rejected the file, typically because it lies outside every
        // path the provider exposes.
        return uri;
    }

    public final static boolean isAppInstalled(Context context, String packageName) {
        try {
            // A successful lookup means installed, and only NameNotFoundException maps to false;
            // the activity info that GET_ACTIVITIES requests is not used.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e1) {
            return false;
        }
    }

}
