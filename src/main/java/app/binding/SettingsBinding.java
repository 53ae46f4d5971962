/*
 * Declares the views and variables of a settings screen: a settings state, a presenter that
 * receives clicks and switch changes, and a summary string. The constructor only stores each view
 * in a public final field. Subclasses implement the three setters and turn the variables into view
 * updates.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import app.digitization.ui.SettingsPresenter;
import settings.SettingsState;

public abstract class SettingsBinding extends ViewDataBinding {
  /**
   * Supplies the switch states and backup status that the implementation shows.
   */
  protected SettingsState settings;

  /**
   * Receives the option clicks and switch changes forwarded by the implementation's callbacks.
   */
  protected SettingsPresenter presenter;

  /**
   * Formatted into the privacy-policy link text by the implementation.
   */
  protected String summary;

  public final SwitchCompat analyticsSwitch;

  public final TextView analyticsTitle;

  public final LinearLayout walletSection;

  public final LinearLayout backupSection;

  public final LinearLayout locationSection;

  public final LinearLayout privacySection;

  public final SwitchCompat crashlyticsSwitch;

  public final TextView crashlyticsTitle;

  public final RelativeLayout driveBackupRow;

  public final ImageView driveBackupButton;

  public final TextView driveBackupSummary;

  public final TextView driveBackupTitle;

  public final TextView lastBackupText;

  public final TextView backupErrorText;

  public final RelativeLayout locationRow;

  public final SwitchCompat locationSwitch;

  public final TextView locationText;

  public final TextView locationTitle;

  public final TextView privacyText;

  public final RelativeLayout exportRow;

  public final ImageView exportButton;

  public final TextView exportText;

  public final TextView exportTitle;

  public final RelativeLayout importRow;

  public final ImageView importButton;

  public final TextView importText;

  public final TextView importTitle;

  public final LinearLayout settingsContainer;

  public final Toolbar toolbar;

  /**
   * Views are assigned in parameter order. Many parameters share a type (TextView, RelativeLayout,
   * SwitchCompat), so a caller that swaps two of them still compiles but binds the wrong view.
   */
  protected SettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat analyticsSwitch, TextView analyticsTitle, LinearLayout walletSection,
      LinearLayout backupSection, LinearLayout locationSection, LinearLayout privacySection,
      SwitchCompat crashlyticsSwitch, TextView crashlyticsTitle, RelativeLayout driveBackupRow,
      ImageView driveBackupButton, TextView driveBackupSummary, TextView driveBackupTitle,
      TextView lastBackupText, TextView backupErrorText, RelativeLayout locationRow,
      SwitchCompat locationSwitch, TextView locationText, TextView locationTitle, TextView privacyText,
      RelativeLayout exportRow, ImageView exportButton, TextView exportText, TextView exportTitle,
      RelativeLayout importRow, ImageView importButton, TextView importText, TextView importTitle,
      LinearLayout settingsContainer, Toolbar toolbar) {
    // The local field count goes straight to ViewDataBinding; the implementation passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.analyticsSwitch = analyticsSwitch;
    this.analyticsTitle = analyticsTitle;
    this.walletSection = walletSection;
    this.backupSection = backupSection;
    this.locationSection = locationSection;
    this.privacySection = privacySection;
    this.crashlyticsSwitch = crashlyticsSwitch;
    this.crashlyticsTitle = crashlyticsTitle;
    this.driveBackupRow = driveBackupRow;
    this.driveBackupButton = driveBackupButton;
    this.driveBackupSummary = driveBackupSummary;
    this.driveBackupTitle = driveBackupTitle;
    this.lastBackupText = lastBackupText;
    this.backupErrorText = backupErrorText;
    this.locationRow = locationRow;
    this.locationSwitch = locationSwitch;
    this.locationText = locationText;
    this.locationTitle = locationTitle;
    this.privacyText = privacyText;
    this.exportRow = exportRow;
    this.exportButton = exportButton;
    this.exportText = exportText;
    this.exportTitle = exportTitle;
    this.importRow = importRow;
    this.importButton = importButton;
    this.importText = importText;
    this.importTitle = importTitle;
    this.settingsContainer = settingsContainer;
    this.toolbar = toolbar;
  }

  public abstract void setPresenter(SettingsPresenter presenter);

  public abstract void setSettings(SettingsState settings);

  public abstract void setSummary(String summary);
}
