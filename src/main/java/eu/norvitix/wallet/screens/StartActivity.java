/*
 * Runs the launch screen: it keeps the splash visible, binds PassbookService and, on a first
 * launch whose install referrer is not yet processed, reads the Play install referrer and
 * downloads the pass it points to before moving on to MainActivity. Pending work is tracked by two
 * flags, referrerDone and defaultCardDone, each tied to a request code: 4099 for the referrer and
 * 4100 for the default card. onDownloadFinished sets one flag and opens MainActivity once both are
 * set, no earlier than 1.5 s after onResume. Download and database results come back as broadcasts
 * through PassbookEventReceiver, which is registered only between onResume and onPause. The screen
 * also fetches and forwards the push token, and starts card re-registration when the runtime store
 * asks for it.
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
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.splashscreen.SplashScreen;

import app.analytics.WalletAnalytics;
import app.resources.NfcConfigSourceFactory;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.ValidationResult;
import eu.norvitix.wallet.services.PassbookEventReceiver;
import eu.norvitix.wallet.services.PassbookService;
import eu.norvitix.wallet.services.PushNotificationService;
import eu.norvitix.wallet.utils.DebugLog;
import eu.norvitix.wallet.utils.DeviceInfo;
import eu.norvitix.wallet.utils.LocaleUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class StartActivity extends AppCompatActivity {

    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    private final WalletAnalytics analytics = (new NfcConfigSourceFactory()).getWalletAnalytics();
    /**
     * Cache-directory targets for the referrer and default-card downloads; they are set in
     * onCreate and read again when the matching download event arrives.
     */
    private static File installReferrerFile;
    private static File defaultPassFile;
    /**
     * Set from the binder in onServiceConnected and cleared on disconnect; the download and save
     * calls below expect it to be non-null.
     */
    private PassbookService passbookService;
    private InstallReferrerClient installReferrerClient;
    private PassbookEventReceiver passbookEventListener;
    private ImageView splashImage;
    private ScrollView logScroll;
    private TextView logText;
    /**
     * Both flags start true, meaning nothing is pending; only the first-launch path clears
     * referrerDone, and onDownloadFinished sets each flag back.
     */
    private boolean referrerDone = true;
    private boolean defaultCardDone = true;
    /**
     * Time of the last onResume; the 1500 ms minimum splash time is measured from it.
     */
    private long startTime = 0;
    /**
     * Counts taps on the progress image; from the third tap on, the log view is shown and
     * openMainActivity no longer leaves the screen.
     */
    private int progressBarTaps = 0;
    private ServiceConnection passbookConnection = new ServiceConnection() {

        // When defaultCardDone is true the referrer check runs directly; otherwise the card
        // download runs first, and its completion event starts the referrer check.
        private void startPendingDownloads() {
            if (!defaultCardDone) {
                startDefaultCardDownload();
            } else {
                startInstallReferrerCheck();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.logDebug(this, "onServiceConnected", "SplashScreenActivity");
            //get Service
            passbookService = ((PassbookService.LocalBinder) service).getService();

            //log some device info
            Locale locale = LocaleUtils.getLocale(StartActivity.this);
            Point screenRes = DeviceInfo.getScreenSize(StartActivity.this);
            // Written to the log view, which only becomes visible after three taps.
            appendLog("System Info: Android " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")" +
                    " res-" + Integer.toString(screenRes.x) + "x" + Integer.toString(screenRes.y) + "x" +
                    DeviceInfo.getDensityDpi(StartActivity.this) + "dpi" +
                    " model-" + DeviceInfo.getDeviceName() + " ram-" + Integer.toString(DeviceInfo.getTotalMemoryMb()) + "MB" +
                    " lang-" + locale.getDisplayCountry() + ":" + locale.getDisplayLanguage() + "\n----------\n");

            if (AppPreferences.isFirstAppLaunch(StartActivity.this)) {
                appendLog("First App Launch\n");
                AppPreferences.setFirstAppLaunch(StartActivity.this, false);
                // This installation's id, made once: the feedback mail and the pass web services carry it.
                AppPreferences.setUniqueDeviceId(StartActivity.this, DeviceInfo.generateUniqueId());
                // Only a referrer that is not yet processed leaves work pending; otherwise both
                // flags are true and MainActivity opens at once below.
                if (!AppPreferences.getInstallReferrerProcessed(StartActivity.this)) {
                    referrerDone = false;
                }
                defaultCardDone = true;
                if (referrerDone && defaultCardDone) {
                    openMainActivity();
                    return;
                }
                //start the pending downloads after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    startPendingDownloads();
                }, 2000);
            } else { //not first app launch

                // Example: if the service connects 400 ms after onResume, delay is 1100 ms; at
                // 2000 ms it would be -500, which is clamped to 0.
                long delay = 1500 - (System.currentTimeMillis() - startTime);
                if (delay < 0) {
                    delay = 0;
                }
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    openMainActivity();
                }, delay);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLog.logDebug(this, "onServiceDisconnected", "SplashScreenActivity");
            passbookService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.logDebug(this, "onCreate", "");

        super.onCreate(savedInstanceState);

        SplashScreen.installSplashScreen(this);

        // Applies to the whole app process, not just this screen, so every later screen uses the
        // light theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        //allow drawing into the display cutout area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        setContentView(R.layout.activity_start);

        //keep splash screen shown on Android 12 and newer
        View content = findViewById(android.R.id.content);
        ViewTreeObserver obs = content.getViewTreeObserver();
        // Returning false cancels each draw pass, so on Android 12 and newer the content never
        // draws and the system splash stays up until this activity is left; older versions draw
        // normally.
        obs.addOnPreDrawListener(() -> {
            return isBeforeAndroid12();
        });

        //get push notification registration token
        if (AppPreferences.getInstanceIdToken(this) == null) {

            // Requested only when no token is stored; the callback runs later, stores the token
            // and passes it to PushNotificationService.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                DebugLog.logErrorByName("StartActivity", "OnCompleteListener", "Fetching FCM registration token failed");
                                if (task.getException() != null) {
                                    if (AppPreferences.isCrashlyticsEnabled(StartActivity.this)) {
                                        crashlytics.log("Unable to Fetch FCM registration token");
                                        crashlytics.recordException(task.getException());
                                    }
                                    DebugLog.logDebugByName("StartActivity", "OnCompleteListener", task.getException().toString());
                                }
                                return;
                            }
                            DebugLog.logErrorByName("StartActivity", "OnCompleteListener", "Fetching FCM registration succeeded");
                            // Get new FCM registration token
                            String token = task.getResult();
                            //store token
                            AppPreferences.setInstanceIdToken(StartActivity.this, token);
                            //send token to push notification service to register server connection
                            Intent startServiceIntent = new Intent(StartActivity.this, PushNotificationService.class);
                            // Start command 1 together with the token; the re-registration start
                            // below sends the same two extras.
                            startServiceIntent.putExtra("eu.norvitix.wallet.passbookservice.start_command", 1);
                            startServiceIntent.putExtra("eu.norvitix.wallet.passbookservice.extra_instance_id_token", token);
                            // From Android 8.0 on, a service started from here is started as a
                            // foreground service.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(startServiceIntent);
                            } else {
                                startService(startServiceIntent);
                            }
                        }
                    });
        }

        //check if we need to reregister cards
        if ((new NfcConfigSourceFactory()).getRunTimeStore().getCardsReregistrationNeeded()) {
            DebugLog.logDebug(this, "onCreate", "cards reregistration needed");
            Intent startServiceIntent = new Intent(this, PushNotificationService.class);
            startServiceIntent.putExtra("eu.norvitix.wallet.passbookservice.start_command", 1);
            // Sends whatever token is stored at this point.
            startServiceIntent.putExtra("eu.norvitix.wallet.passbookservice.extra_instance_id_token", AppPreferences.getInstanceIdToken(this));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startServiceIntent);
            } else {
                startService(startServiceIntent);
            }
        }

        splashImage = (ImageView) findViewById(R.id.splashImg);
        logScroll = (ScrollView) findViewById(R.id.log);
        logText = (TextView) findViewById(R.id.logText);
        logText.setText("");

        // Fixed names in the cache directory; the service writes the downloads there and
        // openDownloadedPass reads them back.
        installReferrerFile = new File(getCacheDir(), "install_referrer_pass_file");
        defaultPassFile = new File(getCacheDir(), "default_pass_file");

        passbookEventListener = new PassbookEventReceiver() {

            @Override
            public void handleEvent(Context context, Intent intent, int requestCode) {

                // Only the referrer (4099) and default-card (4100) requests are handled here;
                // events for other codes, such as the 4097 download started below, are ignored.
                if ((requestCode == 4099) || (requestCode == 4100)) {
                    onPassbookServiceEvent(context, intent, requestCode);
                }
            }
        };

        //init passbookService
        if (passbookService == null) {
            Intent serviceIntent = new Intent(this, PassbookService.class);
            // BIND_AUTO_CREATE creates the service if needed; startup continues in
            // onServiceConnected once the binding is made.
            bindService(serviceIntent, passbookConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // openMainActivity may already have unbound; a second unbind throws
            // IllegalArgumentException, which is swallowed here.
            unbindService(passbookConnection);
        } catch (IllegalStateException | IllegalArgumentException e) {
            //nothing to do
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts that arrive while the screen is
        // paused do not reach it.
        passbookEventListener.unregisterReceiver(this);
    }

    public void onProgressBarClick(View view) {
        progressBarTaps += 1;
        if (progressBarTaps > 2) {
            logScroll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        passbookEventListener.registerReceiver(this);

        //prepare progress bar drawable
        startTime = System.currentTimeMillis();
        // The cast requires the drawable of splashImg to be an AnimatedVectorDrawable.
        AnimatedVectorDrawable progressBar = (AnimatedVectorDrawable) splashImage.getDrawable();
        splashImage.postDelayed(() -> startAnimation(progressBar), 100);
    }

    private void startDefaultCardDownload() {
        // toHexString(4100) is 1004, so log lines for this task start with (1004); referrer lines
        // show (1003).
        appendLog("(" + Integer.toHexString(4100) + ") Start loading default card\n");
        // The result arrives later as a PassbookService_Pass_Download broadcast carrying request
        // code 4100.
        passbookService.downloadPassFile("https://get.passhost.example/yourfirstcard", defaultPassFile, 4100);
    }

    private static boolean isBeforeAndroid12() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        } else {
            return false;
        }
    }

    private static void startAnimation(AnimatedVectorDrawable drawable) {
        drawable.start();
    }

    private void appendLog(String message) {
        logText.append(message);
    }

    private void onPassbookServiceEvent(Context context, Intent intent, int requestCode) {
        DebugLog.logDebug(this, "onPassbookServiceEvent", "");

        // Handles two categories of notify broadcast: a finished download, and the result of
        // saving a pass to the database.
        if (intent.getAction() != null && intent.getAction().equals("eu.norvitix.wallet.PassbookService_Action_Notify")) {

            if (intent.hasCategory("eu.norvitix.wallet.PassbookService_Pass_Download")) {

                int event = intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event", 0);
                File file = null;

                // A finished default-card download starts the referrer check at once, whatever its
                // outcome; that check returns immediately if the referrer is already done.
                if (requestCode == 4100) {
                    startInstallReferrerCheck();
                }

                // Event 1 is a successful download; event 2 is logged as a malformed URL, and any
                // other value as a failed download.
                if (event == 1) {

                    if (requestCode == 4099) {
                        file = installReferrerFile;
                    } else if (requestCode == 4100) {
                        file = defaultPassFile;
                    }

                    //open pass from downloaded temp file
                    Pass pass = openDownloadedPass(file, requestCode);
                    // A valid pass is saved, and its later database broadcast ends the task; only
                    // an invalid or missing pass ends the task here.
                    if (pass != null) {
                        //add pass to database
                        appendLog("(" + Integer.toHexString(requestCode) + ") Adding pass to the wallet...\n");
                        passbookService.savePass(pass, file, 0, requestCode, true);
                        String webServiceURL = pass.getWebServiceURL();
                        if (webServiceURL != null) {
                            //pass supports push updates
                            analytics.logWebServiceUrl(webServiceURL, true);
                        }
                    } else { //passOpened == null
                        onDownloadFinished(requestCode);
                    }

                } else if (event == 2) {
                    Toast.makeText(this, R.string.dialog_download_pass_title, Toast.LENGTH_SHORT).show();
                    appendLog("(" + Integer.toHexString(requestCode) + ") Error: Malformed URL\n");
                    onDownloadFinished(requestCode);

                } else {
                    Toast.makeText(this, R.string.dialog_download_pass_title, Toast.LENGTH_SHORT).show();
                    appendLog("(" + Integer.toHexString(requestCode) + ") Error: Downloading failed\n");
                    onDownloadFinished(requestCode);
                }
            }

            if (intent.hasCategory("eu.norvitix.wallet.PassbookService_Cat_Database")) {

                int event = intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event", 0);

                // Events 1 and 2 both count as added; for the referrer pass, event 2 also starts
                // downloadPass for the same type id and serial number under request 4097.
                if ((event == 1) || (event == 2)) {
                    DebugLog.logDebug(this, "onPassbookServiceEvent", "added successfully");
                    appendLog("(" + Integer.toHexString(requestCode) + ") Pass added successfully\n");
                    //mark referrer as done
                    if (requestCode == 4099) {
                        AppPreferences.setInstallReferrerProcessed(this, true);
                        if (event == 2) {
                            String passTypeId = intent.getStringExtra("eu.norvitix.wallet.Extra_PassTypeId");
                            String serialNumber = intent.getStringExtra("eu.norvitix.wallet.Extra_SerialNumber");
                            passbookService.downloadPass(passTypeId, serialNumber, 4097);
                        }
                    } else if (requestCode == 4100) {
                        AppPreferences.setDefaultCardLoaded(this, true);
                    }
                }
                if (event == 3) {
                    DebugLog.logDebug(this, "onPassbookServiceEvent", "Pass addition failed");
                    appendLog("(" + Integer.toHexString(requestCode) + ") Pass addition failed\n");
                    Toast.makeText(this, R.string.dialog_unable_to_add_pass_msg, Toast.LENGTH_SHORT).show();
                }
                // Runs for every database event, so the task ends whether the save succeeded,
                // failed or reported another value.
                onDownloadFinished(requestCode);
            }
        }
    }

    /**
     * Sets the flag for one task and, once both flags are set, schedules openMainActivity for
     * whatever remains of the 1500 ms minimum since onResume.
     */
    private void onDownloadFinished(int requestCode) {
        if (requestCode == 4099) {
            referrerDone = true;
        } else if (requestCode == 4100) {
            defaultCardDone = true;
        }
        if (referrerDone && defaultCardDone) {
            long delay = 1500 - (System.currentTimeMillis() - startTime);
            if (delay < 0) {
                delay = 0;
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                openMainActivity();
            }, delay);
        }
    }

    /**
     * Returns the pass only when open() validates it as OK, and closes it before returning in both
     * cases; a null file yields null.
     */
    private Pass openDownloadedPass(File file, int requestCode) {
        Pass pass = null;
        if (file != null) {
            pass = new Pass(this, file);

            ValidationResult passOpenedResult = pass.open();

            //process pass validation result
            if (passOpenedResult == ValidationResult.OK) {
                pass.close();
            } else {
                pass.close();
                pass = null;
                Toast.makeText(this, getString(R.string.dialog_new_pass_msg)
                        + " - " + passOpenedResult.getDescription(), Toast.LENGTH_SHORT).show();
                appendLog("(" + Integer.toHexString(requestCode) + ") Error: " + getString(R.string.dialog_new_pass_msg) + " - " + passOpenedResult.getDescription() + "\n");
            }
        }
        return pass;
    }

    private void startInstallReferrerCheck() {
        // Guards against a second run, since both startPendingDownloads and the default-card event
        // can reach this method.
        if (referrerDone) return;
        appendLog("(" + Integer.toHexString(4099) + ") Start processing install referrer\n");
        installReferrerClient = InstallReferrerClient.newBuilder(this).build();
        // The connection is made asynchronously; its outcome arrives in
        // onInstallReferrerSetupFinished.
        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

                appendLog("(" + Integer.toHexString(4099) + ") Install Referrer - connected to service\n");

                // Every response code ends the referrer task, so main is opened in any case.
                switch (responseCode) {

                    case InstallReferrerClient.InstallReferrerResponse.OK:

                        if (installReferrerClient.isReady()) {
                            ReferrerDetails refDetails = null;
                            try {
                                refDetails = installReferrerClient.getInstallReferrer();
                            } catch (RemoteException ex) {
                                ex.printStackTrace();
                                appendLog("(" + Integer.toHexString(4099) + ") Exception: " + ex.getMessage() + "\n");
                                onDownloadFinished(4099);
                                installReferrerClient.endConnection();
                                return;
                            }
                            String referrerContent = refDetails.getInstallReferrer();
                            installReferrerClient.endConnection();
                            //process install referrer
                            DebugLog.logDebug(this, "onInstallReferrerSetupFinished", referrerContent);
                            appendLog("(" + Integer.toHexString(4099) + ") Install referrer content: " + referrerContent + "\n");
                            // The referrer string is used only if it parses as a URL; a plain
                            // campaign string without a scheme throws MalformedURLException, and
                            // the task ends with nothing to download.
                            try {
                                new URL(referrerContent);
                            } catch (MalformedURLException mue) {
                                appendLog("(" + Integer.toHexString(4099) + ") Nothing to download\n");
                                onDownloadFinished(4099);
                                // This break leaves the switch and skips the download below.
                                break;
                            }
                            appendLog("(" + Integer.toHexString(4099) + ") Start downloading install referrer pkpass\n");
                            // The task stays open until the download broadcast and then the
                            // database broadcast for 4099 come back.
                            passbookService.downloadPassFile(referrerContent, installReferrerFile, 4099);
                        } else {
                            onDownloadFinished(4099);
                            if (AppPreferences.isCrashlyticsEnabled(StartActivity.this)) {
                                crashlytics.recordException(new IllegalStateException("Install referrer client is not ready"));
                            }
                        }
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        //InstallReferrer API not supported
                        DebugLog.logDebug(this, "onInstallReferrerSetupFinished", "feature not supported");
                        appendLog("(" + Integer.toHexString(4099) + ") Error: Install referrer feature not supported\n");
                        Toast.makeText(StartActivity.this, R.string.dialog_download_pass_title, Toast.LENGTH_SHORT).show();
                        onDownloadFinished(4099);
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        DebugLog.logDebug(this, "onInstallReferrerSetupFinished", "service unavailable");
                        appendLog("(" + Integer.toHexString(4099) + ") Error: service unavailable\n");
                        Toast.makeText(StartActivity.this, R.string.dialog_download_pass_title, Toast.LENGTH_SHORT).show();
                        onDownloadFinished(4099);
                        break;

                    default:
                        appendLog("(" + Integer.toHexString(4099) + ") Error: install referrer response " + responseCode + "\n");
                        onDownloadFinished(4099);
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                DebugLog.logDebug(this, "onInstallReferrerServiceDisconnected", "");
                appendLog("(" + Integer.toHexString(4099) + ") Install Referrer - disconnected from service\n");
            }
        });
    }

    private void openMainActivity() {
        // After three or more taps on the progress image the screen stays where it is, so the log
        // can be read.
        if (progressBarTaps <= 2) {
            try {
                // Unbinding happens here and again in onDestroy, which is why both calls catch the
                // unbind exceptions.
                unbindService(passbookConnection);
            } catch (IllegalStateException | IllegalArgumentException e) {
                //do nothing
            }
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }
}
