/*
 * Shows an animated splash screen, binds to PassbookService and decides when to move on to
 * MainActivity. Once the service connects, a returning user is forwarded after at least one second
 * counted from onResume. A first launch with an empty wallet waits two seconds, then reads the
 * Play install referrer, and a referrer that parses as a URL is downloaded and added as a pass
 * through the service. The referrerDone and defaultPassDone flags track the two flows, keyed by
 * request codes 4099 and 4100, and service broadcasts for those codes return through
 * passbookListener into onPassbookEvent. Progress is also written to a hidden log view, which
 * three taps on the progress bar reveal; those taps also stop launchMainActivity from leaving.
 */
package eu.norvitix.wallet.screens;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.ValidationResult;
import eu.norvitix.wallet.services.PassbookEventListener;
import eu.norvitix.wallet.services.PassbookService;
import eu.norvitix.wallet.services.PushNotificationService;
import eu.norvitix.wallet.services.beacons.BeaconIntents;
import eu.norvitix.wallet.utils.DeviceInfo;
import eu.norvitix.wallet.utils.LocaleUtils;
import eu.norvitix.wallet.utils.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * In this class it is used only to record a not-ready install referrer client, and only when
     * crash reporting is enabled in preferences.
     */
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    /**
     * Cache-directory targets for downloaded passes; static, and reassigned on every onCreate.
     */
    private static File referrerPassFile = null;
    private static File defaultPassFile = null;

    /**
     * Both start true, so a flow that is never started does not hold back onDownloadFinished from
     * launching MainActivity.
     */
    private boolean referrerDone = true;
    private boolean defaultPassDone = true;
    /**
     * Reset on each onResume and used to keep the splash visible for at least one second.
     */
    private long startTime = 0;
    private ImageView splashImage;
    /**
     * Taps on the progress bar; above 2 the log is shown and launchMainActivity stops navigating.
     */
    private int progressClicks = 0;
    private ScrollView logScroll;
    private TextView logText;
    /**
     * Kept in a field so the setup callback can query and then close the same connection.
     */
    private InstallReferrerClient referrerClient;

    /**
     * Null until onServiceConnected and again after a disconnect; the download and add calls below
     * use it without a null check.
     */
    private PassbookService passbookService;
    private PassbookEventListener passbookListener;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.log(this, "onServiceDisconnected", "SplashScreenActivity");
            passbookService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.log(this, "onServiceConnected", "SplashScreenActivity");
            // The cast relies on the binder coming from PassbookService running in this process.
            PassbookService.PassbookBinder passbookBinder = (PassbookService.PassbookBinder) iBinder;
            passbookService = passbookBinder.getService();

            Locale locale = LocaleUtils.getLocale(SplashScreenActivity.this);
            Point point = DeviceInfo.getScreenSize(SplashScreenActivity.this);
            // A one-off device summary is written to the log before any flow starts.
            appendLog("System Info: " + "Android " + android.os.Build.VERSION.RELEASE + "(" +
                    android.os.Build.VERSION.SDK_INT + ") " +
                    "res-" + Integer.toString(point.x) + "x" + Integer.toString(point.y) + "x" +
                    DeviceInfo.getDensityDpi(SplashScreenActivity.this) + "dpi " +
                    "model-" + DeviceInfo.getModel() + " ram-" + Integer.toString(DeviceInfo.getTotalMemoryKb()) + "kB " +
                    "lang-" + locale.getDisplayCountry() + ":" + locale.getDisplayLanguage() + "\n" +
                    "----------\n");

            if (AppPreferences.isFirstLaunch(SplashScreenActivity.this)) {
                BeaconIntents.reset();

                // Passes already present on a first launch mean no referrer is read: the
                // first-launch flag is cleared and the app moves straight on.
                if (passbookService.getPasses().size() > 0) {
                    AppPreferences.setFirstLaunch(SplashScreenActivity.this, false);
                    launchMainActivity();
                } else {
                    appendLog("First App Launch\n"); // FULL LOG
                    // first app launch, automatic install of the default card is skipped

                    if (!AppPreferences.isInstallReferrerHandled(SplashScreenActivity.this)) {
                        // The referrer flow becomes pending only while the preference says the
                        // install referrer has not been handled yet.
                        referrerDone = false;
                    }

                    // Forced true, so the default card does not gate this launch and the delayed
                    // task below takes the fetchInstallReferrer branch.
                    defaultPassDone = true;

                    // With nothing pending the app leaves at once; otherwise the pending flow
                    // starts after a two-second delay.
                    if (referrerDone && defaultPassDone) {
                        launchMainActivity();
                    } else {
                        new Handler().postDelayed(() -> {
                            if (!defaultPassDone) {
                                downloadDefaultCard();
                            } else {
                                fetchInstallReferrer();
                            }
                        }, 2000);
                    }
                }
            } else {
                // Despite its name this is the remaining delay: 300 ms after onResume it is 1000 -
                // 300 = 700 ms, and after 1500 ms it is -500, clamped to 0.
                long elapsedTime = 1000 - (System.currentTimeMillis() - startTime);
                if (elapsedTime < 0) {
                    elapsedTime = 0;
                }
                new Handler().postDelayed(() -> launchMainActivity(), elapsedTime);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log(this, "onCreate", "");
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The default night mode is app-wide, so this keeps every activity in the light theme, not
        // just the splash.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); /* fullscreen */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android 9 and later the splash may extend into the display cutout along the short
            // edges.
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        setContentView(R.layout.activity_splash_screen);

        // request firebase instance id token
        if (AppPreferences.getInstanceIdToken(this) == null) {
            // Runs only while no token is stored; on success the token is saved and passed to
            // PushNotificationService, started as a foreground service on Android 8 and later,
            // where background service starts are restricted.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String token = instanceIdResult.getToken();
                    AppPreferences.setInstanceIdToken(SplashScreenActivity.this, token);

                    Intent start = new Intent(SplashScreenActivity.this, PushNotificationService.class);
                    start.putExtra("eu.norvitix.wallet.passbookservice.start_command", 1);
                    start.putExtra("eu.norvitix.wallet.passbookservice.extra_instance_id_token", token);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(start);
                    } else {
                        startService(start);
                    }
                }
            });
        }

        splashImage = findViewById(R.id.splashImg);

        // FULL LOG
        logScroll = findViewById(R.id.log);
        logText = findViewById(R.id.logText);
        // Clears any layout text so the log holds only this session's entries.
        logText.setText("");

        // Each flow gets its own fixed file name, and onPassbookEvent maps the request code back
        // to the matching file.
        referrerPassFile = new File(getCacheDir(), "install_referrer_pass_file");
        defaultPassFile = new File(getCacheDir(), "default_pass_file");

        // Only events with request codes 4099 (referrer) and 4100 (default card) are forwarded;
        // any other code from the service is ignored here.
        passbookListener = new PassbookEventListener() {
            @Override
            public void onServiceEvent(Context context, Intent intent, int i) {

                if (i == 4099 || i == 4100) {
                    onPassbookEvent(context, intent, i);
                }
            }
        };

        // BIND_AUTO_CREATE creates the service if needed; the rest of the splash logic starts in
        // onServiceConnected.
        if (passbookService == null) {
            bindService(new Intent(this, PassbookService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // launchMainActivity unbinds before leaving, so a second unbind here throws and the
            // exception is ignored.
            unbindService(serviceConnection);
        } catch (IllegalStateException | IllegalArgumentException e) {
            // service was not registered
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume, so service events sent while the activity is paused
        // are not handled here.
        passbookListener.unregister(this);
    }

    /**
     * From the third tap on, the log view becomes visible and launchMainActivity no longer
     * navigates.
     */
    public void onProgressBarClick(View view) {
        progressClicks++;
        if (progressClicks > 2) {
            logScroll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        passbookListener.register(this);
        // Because the start time resets on every resume, the one-second minimum counts from the
        // latest return to the foreground.
        startTime = System.currentTimeMillis();

        // The cast requires the splash image drawable to be an AnimatedVectorDrawable; the
        // animation starts 100 ms after resume.
        AnimatedVectorDrawable vectorDrawable = (AnimatedVectorDrawable) splashImage.getDrawable();
        splashImage.postDelayed(() -> vectorDrawable.start(), 100);
    }

    private void appendLog(String text) {
        logText.append(text);
    }

    /**
     * The outcome arrives as a service event with request code 4100 and is handled in
     * onPassbookEvent.
     */
    private void downloadDefaultCard() {
        appendLog("(" + Integer.toHexString(4100) + ") Start loading default card\n"); // FULL LOG
        passbookService.downloadPass("https://get.cards.example/firstcard", defaultPassFile, 4100);
    }

    /**
     * The guard makes the call a no-op once the referrer flow is done or was never needed, which
     * matters because onPassbookEvent calls this after each default card download.
     */
    private void fetchInstallReferrer() {
        if (referrerDone) {
            return;
        }

        appendLog("(" + Integer.toHexString(4099) + ") Start processing install referrer\n"); // FULL LOG

        // A new client is built on each call; in the OK branch its connection is closed as soon as
        // the referrer string is read or reading fails.
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                appendLog("(" + Integer.toHexString(4099) + ") Install Referrer - connected to service\n"); // FULL LOG
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        if (referrerClient.isReady()) {
                            ReferrerDetails response = null;
                            // A RemoteException ends the referrer flow as finished without a pass.
                            try {
                                response = referrerClient.getInstallReferrer();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                appendLog("(" + Integer.toHexString(4099) + ") Exception: " +
                                        e.getMessage() + "\n"); // FULL LOG
                                onDownloadFinished(4099);
                                referrerClient.endConnection();
                                return;
                            }

                            String referrer = response.getInstallReferrer();
                            referrerClient.endConnection();

                            Logger.log(this, "onInstallReferrerSetupFinished", referrer);
                            appendLog("(" + Integer.toHexString(4099) + ") Install referrer content: " +
                                    referrer + "\n"); // FULL LOG

                            /* if incoming string is url, try to download and add it */
                            try {
                                // Building a URL only checks that the string parses: a value
                                // without a protocol, such as "abc", throws MalformedURLException
                                // and is treated as nothing to download.
                                new URL(referrer);
                            } catch (MalformedURLException e) {
                                appendLog("(" + Integer.toHexString(4099) +
                                        ") Nothing to download\n"); // FULL LOG
                                onDownloadFinished(4099);
                                return;
                            }
                            appendLog("(" + Integer.toHexString(4099) +
                                    ") Start downloading install referrer pkpass\n"); // FULL LOG
                            // The flow stays pending; it continues in onPassbookEvent when the
                            // service reports request code 4099.
                            passbookService.downloadPass(referrer, referrerPassFile,
                                    4099);
                        } else {
                            // A client that is not ready counts as a finished referrer flow, and
                            // the state is also recorded as an exception if crash reporting is
                            // enabled.
                            onDownloadFinished(4099);
                            if (AppPreferences.isCrashReportingEnabled(SplashScreenActivity.this)) {
                                crashlytics.recordException(new IllegalStateException("Install referrer client is not ready"));
                            }
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Logger.log(this, "onInstallReferrerSetupFinished", "feature not supported");
                        appendLog("(" + Integer.toHexString(4099) +
                                ") Error: Install referrer feature not supported\n"); // FULL LOG
                        // Feature not supported and service unavailable both show the same toast
                        // and end the referrer flow.
                        Toast.makeText(SplashScreenActivity.this, R.string.dialog_download_pass_title, Toast.LENGTH_SHORT).show();
                        onDownloadFinished(4099);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        Logger.log(this, "onInstallReferrerSetupFinished", "service unavailable");
                        appendLog("(" + Integer.toHexString(4099) +
                                ") Error: service unavailable\n"); // FULL LOG
                        Toast.makeText(SplashScreenActivity.this, R.string.dialog_download_pass_title, Toast.LENGTH_SHORT).show();
                        onDownloadFinished(4099);
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect only logs and leaves referrerDone unchanged.
                Logger.log(this, "onInstallReferrerServiceDisconnected", "");
                appendLog("(" + Integer.toHexString(4099) +
                        ") Install Referrer - disconnected from service\n"); // FULL LOG
            }
        });
    }

    /**
     * Marks one flow done by request code, and unknown codes change nothing. When both flags are
     * true it launches MainActivity after whatever is left of the one-second minimum: a flow
     * ending 2400 ms after onResume gives 1000 - 2400 = -1400, clamped to 0, so the launch is
     * posted with no delay.
     */
    private void onDownloadFinished(int reqCodeDownload) {
        switch (reqCodeDownload) {
            case 4099:
                referrerDone = true;
                break;
            case 4100:
                defaultPassDone = true;
                break;
        }
        if (referrerDone && defaultPassDone) {
            long elapsedTime = 1000 - (System.currentTimeMillis() - startTime);
            if (elapsedTime < 0) {
                elapsedTime = 0;
            }
            new Handler().postDelayed(() -> launchMainActivity(), elapsedTime);
        }
    }

    /**
     * A download event (result 1 success, 2 malformed URL, anything else failure) either passes a
     * validated pass to addPass or ends the flow. A database event ends the flow after storing the
     * success flag in preferences.
     */
    private void onPassbookEvent(Context context, Intent intent, int reqCode) {
        Logger.log(this, "onPassbookServiceEvent", "");
        if (intent.getAction() != null && intent.getAction().equals("eu.norvitix.wallet.PassbookService_Action_Notify")) {
            if (intent.hasCategory("eu.norvitix.wallet.PassbookService_Pass_Download")) {
                // Download completed. Take action
                int result = intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event", 0);

                // Every default card download event, successful or not, chains into the referrer
                // flow.
                if (reqCode == 4100) {
                    fetchInstallReferrer();
                }

                if (result == 1) {
                    File dstFile = null;
                    // Maps the request code back to the file its download wrote; any other code
                    // leaves dstFile null, and loadPass then returns null.
                    switch (reqCode) {
                        case 4100:
                            dstFile = defaultPassFile;
                            break;
                        case 4099:
                            dstFile = referrerPassFile;
                            break;
                    }
                    Pass pass = loadPass(dstFile, reqCode);
                    if (pass != null) {
                        appendLog("(" + Integer.toHexString(reqCode) + ") Adding pass to the wallet...\n"); // FULL LOG
                        // The flow is not finished here; it ends when the database event for the
                        // same request code arrives.
                        passbookService.addPass(pass, dstFile, 0, reqCode);
                    } else {
                        onDownloadFinished(reqCode);
                    }
                } else if (result == 2) {
                    Toast.makeText(this, R.string.dialog_download_pass_title, Toast.LENGTH_SHORT).show();
                    appendLog("(" + Integer.toHexString(reqCode) + ") Error: Malformed URL\n"); // FULL LOG
                    onDownloadFinished(reqCode);
                } else {
                    Toast.makeText(this, R.string.dialog_download_pass_title, Toast.LENGTH_SHORT).show();
                    appendLog("(" + Integer.toHexString(reqCode) + ") Error: Downloading failed\n"); // FULL LOG
                    onDownloadFinished(reqCode);
                }
            }

            // Checked separately rather than with else, so an intent carrying both categories is
            // handled by both blocks.
            if (intent.hasCategory("eu.norvitix.wallet.PassbookService_Cat_Database")) {
                // Database update completed. Take action
                int result = intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event", 0);

                if (result == 1) {
                    Logger.log(this, "onPassbookServiceEvent", "added successfully");
                    appendLog("(" + Integer.toHexString(reqCode) + ") Pass added successfully\n"); // FULL LOG
                    switch (reqCode) {
                        case 4099:
                            AppPreferences.setInstallReferrerPassAdded(this, true);
                            break;
                        case 4100:
                            AppPreferences.setDefaultPassAdded(this, true);
                            break;
                    }
                }
                if (result == 2) {
                    Logger.log(this, "onPassbookServiceEvent", "Pass addition failed");
                    appendLog("(" + Integer.toHexString(reqCode) + ") Pass addition failed\n"); // FULL LOG
                    Toast.makeText(this, R.string.dialog_unable_to_add_pass_msg, Toast.LENGTH_SHORT).show();
                }
                // Ends the flow for every database result, successful or not.
                onDownloadFinished(reqCode);
            }
        }
    }

    /**
     * Validates the downloaded file by opening it as a Pass. When validation gives OK it returns
     * the Pass, closed; otherwise it shows the validation description, logs it and returns null. A
     * null file returns null without any message.
     */
    private Pass loadPass(File pkpassFile, int reqCode) {
        if (pkpassFile == null) {
            return null;
        }
        Pass newPass = new Pass(this, pkpassFile);	/* creates a new Pass */

        ValidationResult result;
        result = newPass.open();
        if (result == ValidationResult.OK) {
            newPass.close(); // close until is added to DB
            return newPass;
        } else {
            newPass.close();
            Toast.makeText(this, getString(R.string.dialog_new_pass_msg) + " - " + result.getDescription(), Toast.LENGTH_SHORT).show();
            appendLog("(" + Integer.toHexString(reqCode) + ") Error: " + getString(R.string.dialog_new_pass_msg) + " - " +
                    result.getDescription() + "\n"); // FULL LOG
        }
        return null;
    }

    /**
     * From the third progress bar tap on, this does nothing, so the log stays on screen. Otherwise
     * it unbinds the service, ignoring the exception thrown for an already unbound connection,
     * then starts MainActivity with a fade and finishes the splash.
     */
    private void launchMainActivity() {
        if (progressClicks <= 2) {
            try {
                unbindService(serviceConnection);
            } catch (IllegalStateException | IllegalArgumentException e) {
                // service was not registered
            }
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }
}
