/*
 * Plain mutable holder without logic; unset booleans read false and the last-backup string reads
 * null.
 */
package settings;

/**
 * The values the settings screen shows (the binding's "settings" variable), filled by
 * SettingsActivity from the preferences.
 */
public class SettingsState {
    public boolean locationNotificationsEnabled;
    public boolean analyticsEnabled;
    public boolean crashlyticsEnabled;
    public String googleDriveLastBackup;
    public boolean googleDriveBackupFailed;
}
