/*
 * Backs the settings screen: it reads preferences and permission state into a SettingsState that
 * the data-bound layout shows, and it reacts to switch and row clicks reported through
 * SettingsPresenter. Turning on location notifications runs a chain of screens: a prominent
 * disclosure dialog, then a background-location permission request, then a request to turn on
 * location services, and then a notification-permission prompt. Each step is started from the
 * result of the one before it. A bound PassbookService supplies the card list that export and
 * fence re-registration use. Importing opens a file picker, and the chosen file is handed to
 * ImportCardsActivity.
 */
package eu.norvitix.wallet.screens.settings;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.analytics.WalletAnalytics;
import wallet.awareness.AwarenessHelpers;
import app.binding.SettingsBinding;
import disclosure.ProminentDisclosureDialog;

import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.permissions.ui.LocationPermissionActivity;
import eu.norvitix.wallet.permissions.ui.RequestLocationServiceActivationActivity;
import eu.norvitix.wallet.screens.FilePickerActivity;
import eu.norvitix.wallet.screens.ImportCardsActivity;
import eu.norvitix.wallet.services.PassRecord;
import eu.norvitix.wallet.services.PassbookService;
import eu.norvitix.wallet.utils.DateTimeUtils;
import eu.norvitix.wallet.utils.DebugLog;
import eu.norvitix.wallet.utils.DialogHelper;
import eu.norvitix.wallet.utils.ExportCardsHelper;
import eu.norvitix.wallet.utils.ViewUtils;

import filepicker.PickerMode;

import java.io.File;
import java.util.ArrayList;

import app.permissions.LocationPermissions;
import app.permissions.LocationPermissions.PermissionAccuracy;
import app.permissions.LocationPermissions.PermissionScope;

import app.digitization.ui.SettingsPresenter;

import app.resources.IntentHelper;
import app.resources.NfcConfigSourceFactory;

import settings.SettingsState;

/**
 * The layout calls back into onOptionClicked and onSwitchChanged after onStart has set this
 * activity as the binding's presenter.
 */
public class SettingsActivity
    extends AppCompatActivity
    implements SettingsPresenter
{
// ------------------------------------------------------------------------
// Fields
// ------------------------------------------------------------------------
private PassbookService passbookService = null;

/**
 * Used only by the analytics switch, to turn live collection on or off along with the stored
 * preference.
 */
private WalletAnalytics analytics = new NfcConfigSourceFactory().getWalletAnalytics();

private SettingsBinding binding = null;
private SettingsState state = null;

/**
 * Stays null until onServiceConnected loads the passes, so export or fence re-registration
 * triggered before the service binds receives null.
 */
ArrayList<PassRecord> cards = null;

/**
 * The launchers are registered in field initializers because the Activity Result API requires
 * registration before the activity reaches STARTED.
 */
private final ActivityResultLauncher<Intent> gpsLauncher =
    registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        result -> onGpsAndBtResult(result)
    );

private final ActivityResultLauncher<Intent> locationLauncher =
    registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        result -> onLocationPermissionResult(result)
    );

/**
 * Runs whatever the result code is; the service-enabled extra is only logged, and the reset,
 * re-registration and notification prompt always follow.
 */
private void onGpsAndBtResult(ActivityResult result)
{
    Intent data = result.getData();
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
        Boolean serviceEnabled = (Boolean) data.getSerializableExtra("ParamServiceEnabled");
        DebugLog.logDebug(this, "GPS and BT activation", serviceEnabled != null ? Boolean.toString(serviceEnabled) : "null");
    }

    /* Reset the stored location provider state so the next PeriodicJob run sees it as newly enabled */
    AppPreferences.setLastLocationProviderStatus(this,false);
    // Uses the card list from the bound service, which is still null if the binding has not
    // completed.
    AwarenessHelpers.reRegisterPassFences(getApplicationContext(), cards);

    // Ask for the notification permission if needed
    requestNotificationPermission();
}

/**
 * Handles the result of the background-location permission screen; a cancelled result or missing
 * data ends the chain without refreshing the screen.
 */
private void onLocationPermissionResult(ActivityResult result)
{
    Intent data = result.getData();
    if (result.getResultCode() != RESULT_OK)
        return;
    if (result.getData() == null)
        return;
    // If fine access was refused, coarse background access still counts as granted, because
    // hasLocationPermission accepts either accuracy.
    boolean isGranted = data.getBooleanExtra("ParamPermissionGranted", false);
    if (!isGranted)
    {
        /* Fall back to checking for coarse background location */
        isGranted = LocationPermissions.hasPermission(this,
            PermissionScope.Background,
            PermissionAccuracy.Coarse);
    }
    if (isGranted)
    {
        AppPreferences.setLocationNotificationsEnabled(this, true);
        /* Ask the user to turn on location services */
        Intent gpsIntent = new Intent(this, RequestLocationServiceActivationActivity.class);
        gpsIntent.putExtra("ParamRequest", RequestLocationServiceActivationActivity.ServiceRequest.Gps);
        gpsLauncher.launch(gpsIntent);
    }
    // Reached whether or not access was granted, so the switch shows the real permission state,
    // for example switching back off after a refusal.
    refreshState();
}

/**
 * Listener for the disclosure dialog, matched by the request key set in onSwitchChanged.
 */
private void onLocationDisclosureResult(String requestKey, Bundle result)
{
    boolean isAccepted = result.getBoolean("ParamAccepted");
    if (isAccepted)
    {
        Intent intent = new Intent(this, LocationPermissionActivity.class);
        // Asks for background scope at fine accuracy; the coarse fallback in
        // onLocationPermissionResult covers users who grant only coarse.
        intent.putExtra("ParamPermissionType", PermissionScope.Background);
        intent.putExtra("ParamPrecision", PermissionAccuracy.Fine);
        locationLauncher.launch(intent);
    }
    else
    {
        // On refusal the state is refreshed before the preference is cleared, so the new value
        // appears on the next refreshState, which onResume triggers.
        refreshState();
        stopLocationMonitoring();
    }
}

// ------------------------------------------------------------------------
// Private methods
// ------------------------------------------------------------------------
private boolean hasLocationPermission()
{
    // Needs both the app preference and an actual background grant, for example preference on with
    // only coarse granted gives true, while preference off gives false even with full access.
    if (AppPreferences.isLocationNotificationsEnabled(this))
    {
        PermissionScope s = PermissionScope.Background;
        return LocationPermissions.hasPermission(this, s, PermissionAccuracy.Coarse) ||
            LocationPermissions.hasPermission(this, s, PermissionAccuracy.Fine);
    }
    return false;
}

private void requestNotificationPermission()
{
    // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
    // versions skip the prompt.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        {
            DialogHelper.showAlertDialog(this, "",
                this.getString(R.string.dialog_grant_post_notification_permission_msg),
                this::onPermissionDialogClick);
        }
    }
}

/**
 * Rebuilds every field from preferences each time and pushes the object back into the binding;
 * binding must already be set by onCreate.
 */
private void refreshState()
{
    if (state == null)
        state = new SettingsState();

    state.locationNotificationsEnabled = hasLocationPermission();
    state.analyticsEnabled = AppPreferences.isAnalyticsEnabledInSettings();
    state.crashlyticsEnabled = AppPreferences.isCrashlyticsCollectionEnabledInSettings();
    long last = AppPreferences.getLastAutoBackupTimestamp(this);
    // A timestamp of 0 is read as no backup yet and shown as "---"; any other value is shown as
    // the date and the hours-minutes time joined by a space.
    if (last == 0)
    {
        state.googleDriveLastBackup = "---";
    }
    else
    {
        state.googleDriveLastBackup = DateTimeUtils.formatDateWithPattern(last, "yyyy-MM-dd", false)
            + " " +
            DateTimeUtils.formatDateWithPattern(last, "HH:mm", false);
    }
    // The stored status is true for a successful backup, so it is inverted to drive the failure
    // indicator.
    state.googleDriveBackupFailed = !AppPreferences.getLastAutoBackupStatus(this);
    binding.setSettings(state);
}

private void stopLocationMonitoring()
{
    // Clearing the preference alone makes hasLocationPermission return false even if the system
    // grant remains.
    AppPreferences.setLocationNotificationsEnabled(this, false);
    AwarenessHelpers.unregisterAllFences(this);
}

/**
 * Request code 1 here must match the check in onActivityResult.
 */
private void openFilePicker()
{
    Bundle properties = new Bundle();
    Intent intent = new Intent(this, FilePickerActivity.class);

    properties.putInt("root_storages", 7);
    properties.putString("root_path", "STORAGE_LIST");
    properties.putString("init_path", IntentHelper.getStorageDir(this));
    properties.putString("title", getString(R.string.action_import));
    // The mode is passed as the enum ordinal, so the picker has to read it back with the same
    // ordering.
    properties.putInt("mode", PickerMode.FILE_PICKER_MODE_PICKFILE.ordinal());
    // Regular expression that matches only names ending in ".ywe".
    properties.putString("filter", ".*\\.ywe");

    intent.putExtras(properties);
    startActivityForResult(intent, 1);
}

/**
 * Any button of the explanation dialog starts the system prompt, because which is not checked.
 */
private void onPermissionDialogClick(DialogInterface dialog, int which)
{
    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
}

/**
 * The grant result is not needed because nothing on this screen depends on notification access.
 */
private static void ignoreResult(Boolean granted)
{
    // Do nothing
}

private final ActivityResultLauncher<String> permissionLauncher =
    registerForActivityResult(new ActivityResultContracts.RequestPermission(),
        SettingsActivity::ignoreResult
    );

// ------------------------------------------------------------------------
// Overridden methods
// ------------------------------------------------------------------------
@Override
public void onOptionClicked(int resId)
{
    // Each row or button id from the layout maps to one action; ids not listed here do nothing.
    switch (resId)
    {
        case R.id.pref_wallet_import:
            openFilePicker();
            break;

        case R.id.pref_wallet_export:
            new ExportCardsHelper(this).startExport(cards);
            break;

        case R.id.pref_google_drive_backup:
        case R.id.pref_google_drive_backup_btn:
            // Android 9 and earlier open the generic privacy settings; newer versions try the
            // system Settings privacy activity by explicit component name.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) // Android 9 or earlier
            {
                startActivity(new Intent(android.provider.Settings.ACTION_PRIVACY_SETTINGS));
            }
            else
            {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$PrivacySettingsActivity"));
                // If the component does not resolve, nothing is started; the catch covers the
                // activity disappearing between resolve and start.
                if (intent.resolveActivity(this.getPackageManager()) != null)
                {
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        startActivity(new Intent(android.provider.Settings.ACTION_PRIVACY_SETTINGS));
                    }
                }
            }
            break;

        case R.id.pref_privacy_policy_link:
            IntentHelper.openUrl(this, "https://www.yourwallet.app/privacy-policy");
            break;
    }
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
    super.onActivityResult(requestCode, resultCode, data);

    // Reacts only to the picker started by openFilePicker with a returned path that exists on
    // disk; any other case leaves the screen open.
    if (requestCode == 1 && resultCode == RESULT_OK && data != null)
    {
        String path = data.getStringExtra("pickedPath");
        if (path != null)
        {
            File f = new File(path);
            if (f.exists())
            {
                Intent importIntent = new Intent(this, ImportCardsActivity.class);
                importIntent.setAction(Intent.ACTION_VIEW);
                importIntent.setData(Uri.fromFile(f));
                startActivity(importIntent);
                // Settings closes after handing the file over, so back navigation from the import
                // screen does not return here.
                finish();
            }
        }
    }
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
    switch (item.getItemId())
    {
        case android.R.id.home:
            this.finish();
            return true;
        default:
            break;
    }
    return super.onOptionsItemSelected(item);
}

@Override
public void onResume()
{
    super.onResume();
    // Refreshing on every resume picks up permission or backup changes made in other screens or in
    // system settings.
    refreshState();
}

@Override
public void onStart()
{
    super.onStart();
    // Presenter and summary are bound on each start; the click callbacks stay inactive until this
    // runs.
    binding.setPresenter(this);
    binding.setSummary("https://www.yourwallet.app/privacy-policy");
}

@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    // Every later use of binding, including refreshState from onResume, depends on this
    // assignment.
    binding = DataBindingUtil.setContentView(this, R.layout.activity_settings);
    Toolbar toolbar = findViewById(R.id.toolbar);

    setSupportActionBar(toolbar);
    ActionBar bar = getSupportActionBar();
    if (bar != null)
        bar.setDisplayHomeAsUpEnabled(true);

    // Bind to the Passbook service
    if (passbookService == null)
    {
        Intent intent = new Intent(this, PassbookService.class);
        // passbookService is still null when onCreate runs, so the service is bound on each
        // creation and unbound in onDestroy.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // Hide this row when Google Play services are missing, disabled or invalid
    GoogleApiAvailability gApi =  GoogleApiAvailability.getInstance();
    int gApiResult = gApi.isGooglePlayServicesAvailable(this);
    // Only these three results hide the backup row; other codes, such as an update being required,
    // keep it visible.
    if (gApiResult == ConnectionResult.SERVICE_MISSING ||
        gApiResult == ConnectionResult.SERVICE_DISABLED ||
        gApiResult == ConnectionResult.SERVICE_INVALID)
    {
        binding.driveBackupRow.setVisibility(View.GONE);
    }

    ViewUtils.applyToolbarFonts(toolbar);
}

@Override
public void onDestroy()
{
    super.onDestroy();

    // Unbind the Passbook service
    unbindService(serviceConnection);
    // Unbinding happens before the reference is cleared, since unbindService needs the same
    // connection object used by bindService.
    serviceConnection = null;
}

@Override
public void onSwitchChanged(int resId, boolean isChecked)
{
    switch (resId)
    {
        case R.id.pref_analytics_switch:
            AppPreferences.setAnalyticsEnabled(isChecked);
            // The stored setting and the live collection flag are changed together so they match
            // until the next app start.
            analytics.getAnalytics().setAnalyticsCollectionEnabled(isChecked);
            break;

        case R.id.pref_crashlytics_switch:
            AppPreferences.applyCrashlyticsCollection(isChecked);
            break;

        case R.id.pref_location_notifications_switch:
            // Reads the switch view directly instead of isChecked; on means the disclosure flow
            // starts, and off stops monitoring at once.
            if (binding.locationSwitch.isChecked())
            {
                new ProminentDisclosureDialog.Builder()
                    .setRequestKey("LocationProminentDisclosureDialog")
                    .setResultListener(this::onLocationDisclosureResult)
                    .build()
                    .show(getSupportFragmentManager(), this);
            }
            else
            {
                stopLocationMonitoring();
            }
            // Set on every toggle, in either direction.
            AppPreferences.setShouldAskAgainForLocationNotificationsPermission(this, true);
            break;
    }
}

// ------------------------------------------------------------------------
// Service binding
// ------------------------------------------------------------------------
private ServiceConnection serviceConnection = new ServiceConnection()
{
    /** {@inheritDoc} */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        DebugLog.logDebug(this, "onServiceConnected", "SettingsActivity");
        PassbookService.LocalBinder binder = (PassbookService.LocalBinder) service;
        /* Update the Passbook service object from the binder */
        passbookService = binder.getService();
        // Cards are loaded once per connection and not reloaded while the screen stays open.
        cards =  passbookService.getPasses();
    }

    /** {@inheritDoc} */
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        DebugLog.logDebug(this,"onServiceDisconnected", "SettingsActivity");
        // The card list from the last connection is kept, so export still uses it after a
        // disconnect.
        passbookService = null;
    }
};

}
