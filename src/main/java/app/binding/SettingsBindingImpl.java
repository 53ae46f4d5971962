/*
 * Binds a settings screen to a SettingsState, a summary string and a SettingsPresenter. Each
 * setter records one bit in dirtyFlags and requests a rebind. executeBindings copies and clears
 * the bits, updates the switches and backup status from the settings, rebuilds the privacy link
 * from the summary, and installs listeners only on a full invalidation. Clicks reach the presenter
 * through _internalCallbackOnClick and switch changes through onCheckedChanged. Each is told apart
 * by the source id its listener was created with, and each is reported to the presenter as a
 * layout resource id.
 */
package app.binding;

import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.core.text.HtmlCompat;

import app.digitization.ui.SettingsPresenter;
import callbacks.CheckListeners;
import app.digitization.ui.generated.callback.ClickHandler;
import settings.SettingsState;

public class SettingsBindingImpl extends SettingsBinding implements ClickHandler.Listener, CheckListeners.CheckHandler {
  /**
   * Passed to mapBindings as null, so the layout has no included sub-layouts with their own
   * bindings.
   */
  private static final ViewDataBinding.IncludedLayouts includedLayouts;

  /**
   * Lets mapBindings find 15 views by resource id and place them at slots 15–29 of the 30-slot
   * array the constructor unpacks.
   */
  private static final SparseIntArray viewIdMap;

  static {
    includedLayouts = null;
    viewIdMap = new SparseIntArray();
    viewIdMap.put(eu.norvitix.wallet.R.id.toolbar, 15);
    viewIdMap.put(eu.norvitix.wallet.R.id.settings_container, 16);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_location_notifications, 17);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_location_notifications_title, 18);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_location_notifications_text, 19);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_wallet_export_title, 20);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_wallet_export_text, 21);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_wallet_export_btn, 22);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_wallet_import_title, 23);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_wallet_import_text, 24);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_wallet_import_btn, 25);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_google_drive_backup_title, 26);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_google_drive_backup_summ, 27);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_crashlytics_title, 28);
    viewIdMap.put(eu.norvitix.wallet.R.id.pref_analytics_title, 29);
  }

  // dirty flags
  private long dirtyFlags = -1L;

  // views
  private final LinearLayout settingsRoot;

  // listeners
  private final View.OnClickListener importClickListener;

  /**
   * Click listeners use source ids 1–6 and checked-change listeners use 7–8. The two ranges do not
   * overlap, so each id names exactly one view.
   */
  private final View.OnClickListener privacyClickListener;

  private final View.OnClickListener driveBackupClickListener;

  private final CompoundButton.OnCheckedChangeListener analyticsCheckedListener;

  private final CompoundButton.OnCheckedChangeListener crashlyticsCheckedListener;

  private final View.OnClickListener locationClickListener;

  private final View.OnClickListener driveBackupButtonClickListener;

  private final View.OnClickListener exportClickListener;

  public SettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The 30 slots match indices 0–29 used by the private constructor; a layout with fewer or
    // different views fails in the casts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 30, includedLayouts, viewIdMap));
  }
  private SettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes 0 as the local field count, because nothing here is observed for field changes. The
    // views must follow SettingsBinding's parameter order.
    super(bindingComponent, root, 0
        , (SwitchCompat) bindings[14]
        , (TextView) bindings[29]
        , (LinearLayout) bindings[3]
        , (LinearLayout) bindings[6]
        , (LinearLayout) bindings[1]
        , (LinearLayout) bindings[11]
        , (SwitchCompat) bindings[13]
        , (TextView) bindings[28]
        , (RelativeLayout) bindings[7]
        , (ImageView) bindings[10]
        , (TextView) bindings[27]
        , (TextView) bindings[26]
        , (TextView) bindings[8]
        , (TextView) bindings[9]
        , (RelativeLayout) bindings[17]
        , (SwitchCompat) bindings[2]
        , (TextView) bindings[19]
        , (TextView) bindings[18]
        , (TextView) bindings[12]
        , (RelativeLayout) bindings[4]
        , (ImageView) bindings[22]
        , (TextView) bindings[21]
        , (TextView) bindings[20]
        , (RelativeLayout) bindings[5]
        , (ImageView) bindings[25]
        , (TextView) bindings[24]
        , (TextView) bindings[23]
        , (LinearLayout) bindings[16]
        , (Toolbar) bindings[15]
    );
    // initialize components
    this.settingsRoot = (LinearLayout) bindings[0];
    // The root at slot 0 is kept privately, and the tag mapBindings used to find it is cleared.
    this.settingsRoot.setTag(null);
    this.analyticsSwitch.setTag(null);
    this.walletSection.setTag(null);
    this.backupSection.setTag(null);
    this.locationSection.setTag(null);
    this.privacySection.setTag(null);
    this.crashlyticsSwitch.setTag(null);
    this.driveBackupRow.setTag(null);
    this.driveBackupButton.setTag(null);
    this.lastBackupText.setTag(null);
    this.backupErrorText.setTag(null);
    this.locationSwitch.setTag(null);
    this.privacyText.setTag(null);
    this.exportRow.setTag(null);
    this.importRow.setTag(null);
    setRootTag(root);
    // listeners
    importClickListener = new ClickHandler(this, 3);
    privacyClickListener = new ClickHandler(this, 6);
    driveBackupClickListener = new ClickHandler(this, 4);
    analyticsCheckedListener = new CheckListeners(this, 8);
    crashlyticsCheckedListener = new CheckListeners(this, 7);
    locationClickListener = new ClickHandler(this, 1);
    driveBackupButtonClickListener = new ClickHandler(this, 5);
    exportClickListener = new ClickHandler(this, 2);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // 0x8 is the "all" bit, and every mask tested in executeBindings() includes it (0xa, 0xc, 0x8). One bit
    // therefore makes every block run on the next pass.
    synchronized(this) {
        // Replaces rather than ORs the flags, dropping pending value bits, which 0x8 already
        // covers.
        dirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // True while any change is marked that executeBindings() has not yet consumed.
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
        return false;
    }
  }

  @Override
  public void setPresenter(SettingsPresenter Presenter) {
    this.presenter = Presenter;
    // 0x1 alone triggers no block in executeBindings(). The listeners read the presenter field at click time, so
    // a replaced presenter takes effect without rebinding the views.
    synchronized(this) {
        // Marks the presenter changed; the notifyPropertyChanged id 11 matches setVariable.
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  public void setSettings(SettingsState Settings) {
    this.settings = Settings;
    synchronized(this) {
        // 0x2 falls inside mask 0xa, so new settings refresh the switches and backup rows but not
        // the privacy text.
        dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }

  @Override
  public void setSummary(String Summary) {
    this.summary = Summary;
    synchronized(this) {
        // 0x4 falls inside mask 0xc, so a new summary rebuilds only the privacy link text.
        dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // The flags are copied and cleared under the lock, so bits set by a setter during this pass
    // are kept for the next one.
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    final SettingsState settingsSettingsState = settings;
    final String summaryValue = summary;
    boolean settingsLocationNotificationsEnabled = false;
    boolean settingsCrashlyticsEnabled = false;
    boolean settingsAnalyticsEnabled = false;
    String lastBackupString = null;
    int backupErrorVisibility = 0;
    int lastBackupTextColor = 0;

    // Runs when the settings or the all bit is set.
    if ((dirtyFlags & 0xaL) != 0) {
      boolean settingsGoogleDriveBackupFailed = false;
      String settingsGoogleDriveLastBackup = null;
      // With null settings every switch is unchecked and no failure is shown. The last-backup line
      // reads the label followed by ": null", because Java string concatenation turns a null into
      // "null".
      if (settingsSettingsState != null) {
        // read settings.locationNotificationsEnabled
        settingsLocationNotificationsEnabled = settingsSettingsState.locationNotificationsEnabled;
        // read settings.googleDriveBackupFailed
        settingsGoogleDriveBackupFailed = settingsSettingsState.googleDriveBackupFailed;
        // read settings.crashlyticsEnabled
        settingsCrashlyticsEnabled = settingsSettingsState.crashlyticsEnabled;
        // read settings.googleDriveLastBackup
        settingsGoogleDriveLastBackup = settingsSettingsState.googleDriveLastBackup;
        // read settings.analyticsEnabled
        settingsAnalyticsEnabled = settingsSettingsState.analyticsEnabled;
      }
      // read resources.getString(R.string.pref_google_drive_last_backup) + ": " + settings.googleDriveLastBackup
      lastBackupString = lastBackupText.getResources().getString(eu.norvitix.wallet.R.string.pref_google_drive_last_backup) + ": " + settingsGoogleDriveLastBackup;
      if((dirtyFlags & 0xaL) != 0) {
        if(settingsGoogleDriveBackupFailed) {
                dirtyFlags |= 0x20L;
                dirtyFlags |= 0x80L;
        }
        else {
                dirtyFlags |= 0x10L;
                dirtyFlags |= 0x40L;
        }
      }
      // read settings.googleDriveBackupFailed ? View.VISIBLE : View.GONE
      backupErrorVisibility = settingsGoogleDriveBackupFailed ? View.VISIBLE : View.GONE;
      // read settings.googleDriveBackupFailed ? @color/errorText : @color/prefText
      lastBackupTextColor = ViewDataBinding.getColorFromResource(lastBackupText, settingsGoogleDriveBackupFailed ? eu.norvitix.wallet.R.color.errorText : eu.norvitix.wallet.R.color.prefText);
    }
    // Nonzero when the summary or the all bit is set. HtmlCompat.fromHtml with flag 0 parses the
    // formatted string in legacy mode into styled text.
    final long privacyDirtyFlags = dirtyFlags & 0xcL;
    // read HtmlCompat.fromHtml(resources.getString(R.string.dpc_privacy_policy_link, summary), 0)
    Spanned privacyLinkText = privacyDirtyFlags != 0
        ? HtmlCompat.fromHtml(privacyText.getResources().getString(eu.norvitix.wallet.R.string.dpc_privacy_policy_link, summaryValue), 0)
        : null;
    // This block runs before the listener block. On the first pass the switches take their initial
    // state with no listener attached, so the presenter hears nothing. On later passes, setChecked
    // flips only a switch whose state differs, and that fires the checked-change listener on
    // analyticsSwitch or crashlyticsSwitch.
    if ((dirtyFlags & 0xaL) != 0) {
        CompoundButtonBindingAdapter.setChecked(this.analyticsSwitch, settingsAnalyticsEnabled);
        CompoundButtonBindingAdapter.setChecked(this.crashlyticsSwitch, settingsCrashlyticsEnabled);
        TextViewBindingAdapter.setText(this.lastBackupText, lastBackupString);
        // The colour is the error colour when the backup failed and the normal colour otherwise;
        // backupErrorText is shown only on failure.
        this.lastBackupText.setTextColor(lastBackupTextColor);
        this.backupErrorText.setVisibility(backupErrorVisibility);
        CompoundButtonBindingAdapter.setChecked(this.locationSwitch, settingsLocationNotificationsEnabled);
    }
    // Listeners are installed only on the all bit, i.e. after invalidateAll(), not on every value change.
    if ((dirtyFlags & 0x8L) != 0) {
        // The second argument is the inverse-binding listener, which is null, so switch changes
        // update no variable here and only reach the presenter.
        CompoundButtonBindingAdapter.setListeners(this.analyticsSwitch, analyticsCheckedListener, null);
        CompoundButtonBindingAdapter.setListeners(this.crashlyticsSwitch, crashlyticsCheckedListener, null);
        this.driveBackupRow.setOnClickListener(driveBackupClickListener);
        this.driveBackupButton.setOnClickListener(driveBackupButtonClickListener);
        // The location switch gets a click listener, not a checked-change listener, so
        // _internalCallbackOnClick case 1 reads the switch state when reporting it.
        this.locationSwitch.setOnClickListener(locationClickListener);
        this.privacyText.setOnClickListener(privacyClickListener);
        this.exportRow.setOnClickListener(exportClickListener);
        this.importRow.setOnClickListener(importClickListener);
    }
    // Set last and only when the summary or all bit is set, so a settings-only change leaves the
    // link text as it was.
    if (privacyDirtyFlags != 0) {
        TextViewBindingAdapter.setText(this.privacyText, privacyLinkText);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
    // Each case reads the presenter at click time and does nothing when it is null, so a presenter
    // set later still receives clicks.
    SettingsPresenter presenterValue;
    switch(sourceId)
    {
      // CompoundButton toggles before its click listener runs, so isChecked here is already the
      // new state of locationSwitch.
      case 1: {
        presenterValue = presenter;
        if (presenterValue != null) {
            presenterValue.onSwitchChanged(eu.norvitix.wallet.R.id.pref_location_notifications_switch, this.locationSwitch.isChecked());
        }
        break;
      }
      // Cases 2–6 each report one option id. driveBackupRow (4) and driveBackupButton (5) report
      // different ids, so the presenter can tell them apart.
      case 2: {
        presenterValue = presenter;
        if (presenterValue != null) {
            presenterValue.onOptionClicked(eu.norvitix.wallet.R.id.pref_wallet_export);
        }
        break;
      }
      case 3: {
        presenterValue = presenter;
        if (presenterValue != null) {
            presenterValue.onOptionClicked(eu.norvitix.wallet.R.id.pref_wallet_import);
        }
        break;
      }
      case 4: {
        presenterValue = presenter;
        if (presenterValue != null) {
            presenterValue.onOptionClicked(eu.norvitix.wallet.R.id.pref_google_drive_backup);
        }
        break;
      }
      case 5: {
        presenterValue = presenter;
        if (presenterValue != null) {
            presenterValue.onOptionClicked(eu.norvitix.wallet.R.id.pref_google_drive_backup_btn);
        }
        break;
      }
      case 6: {
        presenterValue = presenter;
        if (presenterValue != null) {
            presenterValue.onOptionClicked(eu.norvitix.wallet.R.id.pref_privacy_policy_link);
        }
        break;
      }
      // Unknown source ids are ignored.
      default:
        break;
    }
  }
  @Override
  public final void onCheckedChanged(int sourceId, CompoundButton callbackArg_0, boolean callbackArg_1) {
    SettingsPresenter presenterValue;
    switch(sourceId)
    {
      case 7: {
        presenterValue = presenter;
        if (presenterValue != null) {
            presenterValue.onSwitchChanged(eu.norvitix.wallet.R.id.pref_crashlytics_switch, callbackArg_1);
        }
        break;
      }
      case 8: {
        presenterValue = presenter;
        if (presenterValue != null) {
            presenterValue.onSwitchChanged(eu.norvitix.wallet.R.id.pref_analytics_switch, callbackArg_1);
        }
        break;
      }
      default:
        break;
    }
  }
  /**
   * No observable fields are registered (the local field count is 0), so this never requests a
   * rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Ids 11–13 match those passed to notifyPropertyChanged() in the setters. Any other id returns false and changes
    // nothing, and a value of the wrong type throws ClassCastException.
    switch(variableId) {
        case 11 : {
            setPresenter((SettingsPresenter) variable);
            return true;
        }
        case 12 : {
            setSettings((SettingsState) variable);
            return true;
        }
        case 13 : {
            setSummary((String) variable);
            return true;
        }
    }
    return false;
  }

}
