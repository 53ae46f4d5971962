/*
 * Stores app run state and flags in a private SharedPreferences file named runPreferences, with
 * one string key per value, and passes analytics and Crashlytics consent to a
 * DataPrivacyPreferences object that NfcConfigSourceFactory builds on first use. Every setter
 * opens the same file through getPreferences and writes one key. Most use apply, which returns at
 * once and writes in the background; the rest use commit, so the value is on disk before the
 * method returns. Each getter reads one key with its own default, so a key that was never written
 * reads as that default. Crashlytics consent lives in two places, the privacy settings object and
 * the CRASHLYTICS_ENABLED key, and no method here copies one into the other.
 */
package eu.norvitix.wallet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.resources.NfcConfigSourceFactory;
import privacy.DataPrivacyPreferences;

/**
 * Access to the app's run preferences and to the data privacy settings.
 */
public final class AppPreferences {

    /**
     * Keys inside the runPreferences file. Renaming one makes existing installs read that value's
     * default again, because the old value stays under the old key.
     */
    private static final String AWARENESS_API_REVISION = "awarenessApiRevision";
    private static final String CRASHLYTICS_ENABLED = "crashlyticsEnabled";
    private static final String CARDS_REREGISTRATION_NEEDED = "cardsReregistrationNeeded";
    private static final String CURRENT_CATEGORY_SELECTED = "currentCategorySelected";
    private static final String DEFAULT_CARD_LOADED = "defaultCardLoaded";
    private static final String FIRST_APP_LAUNCH = "firstAppLaunch";
    private static final String INSTALL_REFERRER_PROCESSED = "installReferrerProcessed";
    private static final String INSTANCE_ID_TOKEN = "instanceIdToken";
    private static final String LAST_AUTO_BACKUP_STATUS = "lastAutoBackupStatus";
    private static final String LAST_AUTO_BACKUP_TIMESTAMP = "lastAutoBackupTimestamp";
    private static final String LAST_BLUETOOTH_PROVIDER_STATUS = "lastBluetoothProviderStatus";
    private static final String LAST_LOCATION_PROVIDER_STATUS = "lastLocationProviderStatus";
    /**
     * Boolean. Represents whether the user has opted in or out of location based notifications.
     */
    private static final String LOCATION_NOTIFICATIONS_ENABLED = "pref_location_notifications";
    private static final String ONBOARDING_COMPLETED = "onboardingCompleted";
    private static final String PASS_OBJECT_VERSION = "passObjectVersion";
    private static final String PREVIOUS_APP_VERSION = "previousAppVersion";
    private static final String SHOULD_ASK_AGAIN_FOR_LOCATION_NOTIFICATIONS_PERMISSION
            = "shouldAskAgainForLocationNotificationsPermission";
    private static final String SHOW_ONBOARDING_TUTORIAL_FROM_PAGE = "showOnboardingTutorialFromPage";

    /**
     * Legacy consent keys read only by the deprecated readers below. No method in this class
     * writes them, so with nothing stored they read as true.
     */
    @Deprecated
    private static final String ANALYTICS_ENABLED = "pref_analytics";
    @Deprecated
    private static final String CRASHLYTICS_ENABLED_LEGACY = "pref_crashlytics";
    /**
     * Written with commit and read with a null default, so a caller can tell an unset id from a
     * stored one.
     */
    private static final String UNIQUE_DEVICE_ID = "uniqueDeviceID";


    /**
     * Shared by every consent method in this class; it is null until the first getSettings call
     * and then holds the same instance.
     */
    private static DataPrivacyPreferences cachedSettings;

    /**
     * Builds the privacy settings through NfcConfigSourceFactory only when nothing is cached yet;
     * each later call returns that same object.
     */
    private static DataPrivacyPreferences getSettings() {
        if (cachedSettings == null) {
            cachedSettings = new NfcConfigSourceFactory().getPrivacyPreferences();
        }
        return cachedSettings;
    }

    /**
     * Records the choice in the privacy settings first and then turns Firebase Crashlytics
     * collection on or off at once, so the stored choice and the running SDK agree after the call.
     * It does not touch the CRASHLYTICS_ENABLED run-preference key, which only
     * setCrashlyticsEnabled writes.
     */
    public static void applyCrashlyticsCollection (boolean enable){
        getSettings().setCrashlyticsEnabled(enable);
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        instance.setCrashlyticsCollectionEnabled(enable);
    }

    /** Sets Crashlytics collection enabled state in shared preferences. */
    public static void setCrashlyticsEnabled(Context context, boolean enable) {
        // Only the flag that isCrashlyticsEnabled reads changes; Firebase collection keeps its
        // current state until applyCrashlyticsCollection runs.
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putBoolean(CRASHLYTICS_ENABLED, enable).apply();
    }

    /**
     * Set this value to {@code true} if the default card has been loaded.
     */
    public static void setDefaultCardLoaded(Context context, boolean set) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putBoolean(DEFAULT_CARD_LOADED, set).apply();
    }

    /** Sets whether this is the first app launch. */
    @SuppressLint("ApplySharedPref")
    public static void setFirstAppLaunch(Context context, boolean firstAppLaunch) {
        // commit writes synchronously, so the first-launch flag is on disk before the method
        // returns. Its boolean result is ignored, and the SuppressLint silences the lint warning
        // about using commit.
        getPreferences(context).edit().putBoolean(FIRST_APP_LAUNCH, firstAppLaunch).commit();
    }

    /** Sets whether install referrer data have been already processed. */
    public static void setInstallReferrerProcessed(Context context, boolean installReferrerProcessed) {
        getPreferences(context).edit().putBoolean(INSTALL_REFERRER_PROCESSED, installReferrerProcessed).apply();
    }

    /**
     * commit stores the token before returning. Passing null removes the key, after which
     * getInstanceIdToken returns its null default again.
     */
    @SuppressLint("ApplySharedPref")
    public static void setInstanceIdToken(Context context, String instanceIdToken) {
        getPreferences(context).edit().putString(INSTANCE_ID_TOKEN, instanceIdToken).commit();
    }

    /**
     * Status and timestamp are separate keys written by separate calls. With nothing stored,
     * getLastAutoBackupStatus reads true and getLastAutoBackupTimestamp reads 0.
     */
    public static void setLastAutoBackupStatus(Context context, boolean lastAutoBackupStatus) {
        getPreferences(context).edit().putBoolean(LAST_AUTO_BACKUP_STATUS, lastAutoBackupStatus).apply();
    }

    public static void setLastAutoBackupTimestamp(Context context, long lastAutoBackupTimestamp) {
        getPreferences(context).edit().putLong(LAST_AUTO_BACKUP_TIMESTAMP, lastAutoBackupTimestamp).apply();
    }

    /**
     * Written with commit, unlike the location provider status below, which uses apply; both read
     * false when never stored.
     */
    @SuppressLint("ApplySharedPref")
    public static void setLastBluetoothProviderStatus(Context context, boolean status) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putBoolean(LAST_BLUETOOTH_PROVIDER_STATUS, status).commit();
    }

    public static void setLastLocationProviderStatus(Context context, boolean enable) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putBoolean(LAST_LOCATION_PROVIDER_STATUS, enable).apply();
    }

    public static void setLocationNotificationsEnabled(Context context, boolean enable) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putBoolean(LOCATION_NOTIFICATIONS_ENABLED, enable).apply();
    }

    /**
     * putBoolean takes a primitive, so the Boolean is unboxed, and a null argument throws
     * NullPointerException before anything is stored.
     */
    public static void setCardsReregistrationNeeded(Context context, Boolean cardsReregistrationNeeded) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putBoolean(CARDS_REREGISTRATION_NEEDED, cardsReregistrationNeeded).apply();
    }

    public static void setOnboardingCompleted(Context context, boolean onboardingCompleted) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putBoolean(ONBOARDING_COMPLETED, onboardingCompleted).apply();
    }

    /**
     * getPassObjectVersion returns 0 when nothing was stored, so a stored 0 and a missing value
     * read the same.
     */
    public static void setPassObjectVersion(Context context, int passVersion) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putInt(PASS_OBJECT_VERSION, passVersion).apply();
    }

    /**
     * Package-private, so only classes in eu.norvitix.wallet can record or read the previous
     * version code. getPreviousAppVersion returns 1 when nothing was stored.
     */
    static void setPreviousAppVersion(Context context, int versionCode) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putInt(PREVIOUS_APP_VERSION, versionCode).apply();
    }

    /**
     * getCurrentCategorySelected returns 0 when no category was saved, so a stored id of 0 cannot
     * be told apart from none.
     */
    public static void setCurrentCategorySelected(Context context, long id) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putLong(CURRENT_CATEGORY_SELECTED, id).apply();
    }

    /**
     * The matching getter defaults to true, so it keeps returning true until this is called with
     * false.
     */
    public static void setShouldAskAgainForLocationNotificationsPermission(Context context, boolean askAgain) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putBoolean(SHOULD_ASK_AGAIN_FOR_LOCATION_NOTIFICATIONS_PERMISSION, askAgain).apply();
    }

    /**
     * getShowOnboardingTutorialFromPage returns -1 when no page was saved, so a result of 0 or
     * more means a page was stored.
     */
    public static void setShowOnboardingTutorialFromPage(Context context, int page) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putInt(SHOW_ONBOARDING_TUTORIAL_FROM_PAGE, page).apply();
    }

    @SuppressLint("ApplySharedPref")
    public static void setUniqueDeviceId(Context context, String uniqueDeviceId) {
        // commit stores the id before returning. A null id removes the key, and getUniqueDeviceId
        // then reads null again.
        getPreferences(context).edit().putString(UNIQUE_DEVICE_ID, uniqueDeviceId).commit();
    }

    public static boolean shouldAskAgainForLocationNotificationsPermission(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(SHOULD_ASK_AGAIN_FOR_LOCATION_NOTIFICATIONS_PERMISSION, true);
    }

    /**
     * Reads 0 until setAwarenessApiRevision stores a value.
     */
    public static int getAwarenessApiRevision(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt(AWARENESS_API_REVISION, 0);
    }

    public static String getInstanceIdToken(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString(INSTANCE_ID_TOKEN, null);
    }

    /**
     * The primitive long is boxed on return, so the Long is never null; 0 means no backup time was
     * stored.
     */
    public static Long getLastAutoBackupTimestamp(Context context) {
        return getPreferences(context).getLong(LAST_AUTO_BACKUP_TIMESTAMP, 0);
    }

    /**
     * getBoolean returns a primitive that is boxed here, so the Boolean is never null and reads
     * false when unset.
     */
    public static Boolean getCardsReregistrationNeeded(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(CARDS_REREGISTRATION_NEEDED, false);
    }

    public static int getPassObjectVersion(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt(PASS_OBJECT_VERSION, 0);
    }

    /**
     * Every accessor goes through this method, so all keys share one file. Android returns the
     * same cached SharedPreferences instance for the same name within a process, so calling it
     * often does not reread the file.
     */
    private static SharedPreferences getPreferences(Context context) { return context.getSharedPreferences("runPreferences", Context.MODE_PRIVATE); }

    static int getPreviousAppVersion(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt(PREVIOUS_APP_VERSION, 1);
    }

    public static Long getCurrentCategorySelected(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getLong(CURRENT_CATEGORY_SELECTED, 0L);
    }

    public static int getShowOnboardingTutorialFromPage(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt(SHOW_ONBOARDING_TUTORIAL_FROM_PAGE, -1);
    }

    public static String getUniqueDeviceId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString(UNIQUE_DEVICE_ID, null);
    }

    /**
     * Reads the privacy settings object, not the CRASHLYTICS_ENABLED key that isCrashlyticsEnabled
     * reads, so the two results can differ.
     */
    public static boolean isCrashlyticsCollectionEnabledInSettings() {
        return getSettings().isCrashlyticsEnabled();
    }

    /**
     * Analytics consent is read only from the privacy settings; the one analytics key in
     * runPreferences is the deprecated pref_analytics.
     */
    public static boolean isAnalyticsEnabledInSettings() {
        return getSettings().isAnalyticsEnabled();
    }

    public static boolean isCrashlyticsEnabled(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Reads true when nothing was stored, so this flag starts out enabled.
        return preferences.getBoolean(CRASHLYTICS_ENABLED, true);
    }

    /** Returns true if it is the app's first launch after installation. */
    public static boolean isFirstAppLaunch(Context context) {
        // With no stored value this yields true, and it stays true until setFirstAppLaunch stores
        // false.
        return getPreferences(context).getBoolean(FIRST_APP_LAUNCH, true);
    }

    /** Returns true if install referrer data have been already processed. */
    public static Boolean getInstallReferrerProcessed(Context context) {
        return getPreferences(context).getBoolean(INSTALL_REFERRER_PROCESSED, false);
    }

    /**
     * Off by default: reads false until setLocationNotificationsEnabled stores true.
     */
    public static boolean isLocationNotificationsEnabled(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(LOCATION_NOTIFICATIONS_ENABLED, false);
    }

    public static boolean isOnboardingCompleted(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(ONBOARDING_COMPLETED, false);
    }

    /**
     * Reads true when no backup status was ever stored.
     */
    public static Boolean getLastAutoBackupStatus(Context context) {
        return getPreferences(context).getBoolean(LAST_AUTO_BACKUP_STATUS, true);
    }

    public static Boolean getLastBluetoothProviderStatus(Context context) {
        return getPreferences(context).getBoolean(LAST_BLUETOOTH_PROVIDER_STATUS, false);
    }

    public static Boolean getLastLocationProviderStatus(Context context) {
        return getPreferences(context).getBoolean(LAST_LOCATION_PROVIDER_STATUS, false);
    }

    /**
     * Both legacy readers default to true and read only their old keys.
     */
    @Deprecated
    public static boolean isAnalyticsEnabledLegacy(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(ANALYTICS_ENABLED, true);
    }

    @Deprecated
    public static boolean isCrashlyticsEnabledLegacy(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(CRASHLYTICS_ENABLED_LEGACY, true);
    }

    /**
     * Unlike applyCrashlyticsCollection, this only updates the privacy settings and makes no
     * Firebase call.
     */
    public static void setAnalyticsEnabled(boolean isCollectionEnabled) {
        DataPrivacyPreferences settings = getSettings();
        settings.setAnalyticsEnabled(isCollectionEnabled);
    }

    /** Sets Awareness API revision. */
    public static void setAwarenessApiRevision(Context context, int awarenessApiRevision) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putInt(AWARENESS_API_REVISION, awarenessApiRevision).apply();
    }

    /**
     * Key for the pending-pass marker, kept in the same runPreferences file as the other flags.
     */
    private static final String PENDING_PASS_PRESENT = "pendingPassPresent";

    /**
     * Records that a stored pass has its pending bit (2) set. Nothing clears the marker.
     */
    public static void markPendingPass(Context context) {
        getPreferences(context).edit().putBoolean(PENDING_PASS_PRESENT, true).apply();
    }
}
