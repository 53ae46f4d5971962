/*
 * Main wallet screen: it binds to PassbookService, asks it to load passes, and swaps card stack,
 * single pass, preview, add-card and about fragments in one container as the service's broadcast
 * events arrive in handlePassbookEvent. Incoming intents are parked in pendingFile, pendingUrl,
 * the notified ids and selectedPassTypeId. These include shared or opened pass files, web and
 * custom-scheme links, and notification taps. They are used once a pass list has loaded or the
 * window gains focus. The selected category id is kept in preferences and drives the sidebar,
 * menu, title and stack filter. Work on the service is usually bracketed by
 * lockDrawerAndShowProgress and unlockDrawerAndHideProgress. App-info lookups are matched to their
 * waiting callbacks through two maps filled by registerCallback and drained by notifyCallbacks.
 */
package eu.norvitix.wallet.screens;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.analytics.WalletAnalytics;
import wallet.awareness.AwarenessHelpers;
import app.ui.base.ToolbarActivity;
import app.binding.NavigationDrawerBinding;
import app.cardstack.AboutFragment;
import cards.AddCardTypeFragment;
import app.cardstack.AddFirstCardFragment;
import app.cardstack.CardPreviewFragment;
import app.cardstack.CardStackFragment;
import app.cardstack.SinglePassFragment;
import app.passdb.RemoteConfigHelper;
import app.resources.IntentHelper;
import app.resources.NfcConfigSourceFactory;
import device.location.DeviceLocationDetector;
import dialogs.PassUrlDialog;
import disclosure.ProminentDisclosureDialog;
import app.permissions.LocationPermissions;
import app.digitization.ui.NavigationHandler;
import app.digitization.ui.PassActionHandler;
import app.digitization.ui.RelevantAppHost;
import app.model.RelevantAppInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.viewmodel.GooglePlayViewModel;
import app.viewmodel.ResultWrapper;
import app.error.ErrorStatus;

import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.permissions.ui.LocationPermissionActivity;
import eu.norvitix.wallet.permissions.ui.RequestLocationServiceActivationActivity;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.ValidationResult;
import eu.norvitix.wallet.screens.digitization.DigitizationActivity;
import eu.norvitix.wallet.screens.settings.SettingsActivity;
import eu.norvitix.wallet.services.PassRecord;
import eu.norvitix.wallet.services.PassbookEventReceiver;
import eu.norvitix.wallet.services.PassbookService;
import eu.norvitix.wallet.services.PeriodicJob;
import eu.norvitix.wallet.services.SelectableCard;
import eu.norvitix.wallet.utils.DebugLog;
import eu.norvitix.wallet.utils.DialogHelper;
import eu.norvitix.wallet.utils.ExportCardsHelper;
import eu.norvitix.wallet.utils.FileUtils;
import eu.norvitix.wallet.utils.NfcUtils;
import eu.norvitix.wallet.utils.RateReminder;
import eu.norvitix.wallet.utils.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The activity is the listener for each hosted fragment and for the sidebar, so fragments report
 * state changes here and this class adjusts drawer, toolbar, menu, add button and swipe-to-refresh
 * to match.
 */
public class MainActivity extends ToolbarActivity implements View.OnClickListener,
	AddFirstCardFragment.AddFirstCardListener,
	AddCardTypeFragment.AddCardTypeListener,
	CardPreviewFragment.CardPreviewListener,
	CardStackFragment.CardStackListener,
	SinglePassFragment.SinglePassListener,
	AboutFragment.AboutListener,
	NavigationHandler,
	RelevantAppHost {

	/**
	 * Records the name of each opened pass file and, when crash reporting is enabled in
	 * preferences, SecurityExceptions met while reading content URIs.
	 */
	private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
	/**
	 * Static and so shared by every instance; it is the fixed cache target for link and scanner
	 * downloads, and the download branch of handlePassbookEvent reads the result back from it.
	 */
	private static File scannedPassFile;
	/**
	 * Stays null until the first loaded event; several paths use that null to tell that no list
	 * has arrived yet, for example onWindowFocusChanged and the export menu.
	 */
	private ArrayList<PassRecord> passes = null;
	/**
	 * Filled by the service's category observer and may still be null before the first delivery.
	 */
	private ArrayList<SelectableCard> categories = null;
	// 0 stands for "all cards"
	private long selectedCategoryId = 0;
	/**
	 * Bound in onCreate only when getBinding() returns non-null.
	 */
	private NavigationDrawerBinding sideBarBinding;
	private FloatingActionButton addButton;
	private FrameLayout progressContainer;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * A pass copied into the cache directory from an incoming intent; it is opened and cleared
	 * after a pass list has loaded or when the window gains focus.
	 */
	private File pendingFile;
	/**
	 * A link from a VIEW intent that is downloaded once passes are loaded; only the download
	 * result event clears it.
	 */
	private String pendingUrl;
	/**
	 * The URL last handed over by the scanner; on a failed or non-zip download it is shown back to
	 * the user in the URL dialog.
	 */
	private String pendingDownloadUrl;
	private PassbookEventReceiver passUpdateReceiver;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set by a pass-update notification; while both notified ids are set and match a loaded pass,
	 * the single-pass screen opens for that pass instead of the stack.
	 */
	private String notifiedPassTypeId = null;
	private String notifiedSerialNumber = null;
	private PassbookService passbookService;
	/**
	 * Mirrors the fragments' busy flag; while true, the flip menu item is ignored and
	 * swipe-to-refresh is off.
	 */
	private Boolean isBusy = false;
	/**
	 * The added ids come from the last database add event and feed the snackbar's view action;
	 * passAddedPending makes that snackbar appear once per addition.
	 */
	private String addedPassTypeId = "";
	private String addedSerialNumber = "";
	private Boolean passAddedPending = false;
	private GooglePlayViewModel appInfoViewModel;
	/**
	 * Set by a pass-selection notification; while non-null the stack is filtered to this pass type
	 * and titled as a card selection, and selectCategory resets it to null.
	 */
	private String selectedPassTypeId = null;
	/**
	 * The helper is created once here and used for every click and add event that this screen
	 * logs.
	 */
	private WalletAnalytics analytics = new NfcConfigSourceFactory().getWalletAnalytics();

	@Override
	public void onPassUrlScanned(String url) {
		// Back handling runs first, before the null check, so the current screen is left even when
		// the scanner returns no URL.
		this.onBackPressed();
		this.pendingDownloadUrl = url;
		if (url == null) {
			return;
		}
		// Only http and https text is downloaded, into scannedPassFile under group 4098, and the
		// outcome comes back as a download event in handlePassbookEvent; any other scanned text,
		// such as a plain code, is shown in the URL dialog instead.
		if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
			lockDrawerAndShowProgress();
			if (this.passbookService != null) {
				scannedPassFile = new File(this.getCacheDir(), "scanned_pass_file12345");
				this.passbookService.downloadPassFile(url, scannedPassFile, 4098);
			}
		}
		else {
			this.showPassUrlDialog(url);
		}
	}

	/**
	 * In navigation mode the drawer is locked shut, the drawer icon is hidden and the toolbar
	 * arrow acts as back; otherwise the drawer is unlocked and the toolbar button opens it. Each
	 * call installs a fresh toolbar listener that replaces the previous one.
	 */
	public void setNavigationMode(boolean navigationMode) {
		if (navigationMode) {
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			this.drawerToggle.setDrawerIndicatorEnabled(false);
			if (this.toolbar != null) {
				this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MainActivity.this.onBackPressed();
					}
				});
			}
		} else {
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			this.drawerToggle.setDrawerIndicatorEnabled(true);
			if (this.toolbar != null) {
				this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MainActivity.this.drawerLayout.openDrawer(GravityCompat.START);
					}
				});
			}
		}

	}

	@Override
	public void onAddPass(final Pass pass, final File passFile, final long passSize, final boolean deleteFile) {
		this.analytics.logDefault();
		boolean removeFile = false;
		// The file is marked for removal only when the caller allows it and the pass carries a
		// non-empty web service URL; for example a pass without that URL keeps its file even when
		// deleteFile is true.
		if (pass.getWebServiceURL() != null && !pass.getWebServiceURL().isEmpty() && deleteFile) {
			removeFile = true;
		}

		this.lockDrawerAndShowProgress();
		if (this.passbookService.hasPass(pass.getPassTypeIdentifier(), pass.getSerialNumber())) {
			// Copied into an effectively final local so the dialog callback can read it.
			boolean finalRemoveFile = removeFile;
			DialogHelper.showDialogWithCancel(this, null, this.getString(R.string.dialog_pass_already_in_wallet_confirm), R.string.common_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (MainActivity.this.passbookService != null) {
						// Replacing an existing pass deletes the old copy under group 4096 and
						// then saves the new one under 4098 before the NFC and location prompts.
						MainActivity.this.passbookService.deletePass(pass.getPassTypeIdentifier(), pass.getSerialNumber(), 4096);
						MainActivity.this.passbookService.savePass(pass, passFile, passSize, 4098, finalRemoveFile);
						MainActivity.this.maybeEnableNfc(pass);
					}
					FileUtils.delete(passFile);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining keeps the stored pass, drops the temporary file and leaves the
					// preview screen, so the progress overlay has to be cleared here by hand.
					FileUtils.delete(passFile);
					MainActivity.this.unlockDrawerAndHideProgress();
					MainActivity.this.onBackPressed();
				}
			});
		} else {
			String maybeUrl = pass.getWebServiceURL();
			if (maybeUrl != null) {
				// The true flag is passed for every new pass that has a web service URL.
				this.analytics.logWebServiceUrl(maybeUrl, true);
			}
			if (this.passbookService != null) {
				this.passbookService.savePass(pass, passFile, passSize, 4098, removeFile);
				maybeEnableNfc(pass);
				FileUtils.delete(passFile);
			}
		}

	}

	/**
	 * Called through the observer set up in onServiceConnected. It reapplies the stored selection
	 * so the sidebar marks it, and retitles the bar only while the plain category stack is shown
	 * without a pass-type filter.
	 */
	public void onCategoriesLoaded(ArrayList<SelectableCard> categories) {
		this.categories = categories;
		this.selectCategoryById(this.selectedCategoryId);
		SelectableCard selectedCard = SelectableCard.findById(categories, this.selectedCategoryId);
		if (selectedCard != null && this.selectedPassTypeId == null && this.currentFragment instanceof CardStackFragment && this.actionBar != null) {
			this.actionBar.setTitle(selectedCard.getName());
		}
	}

	/**
	 * Chooses the menu for one expanded card; in the all-cards view the title names the category
	 * of the displayed card, so a card in category 3 named Travel shows Travel.
	 */
	public void updateMenuForSelection() {
		if (this.currentFragment instanceof CardStackFragment) {
			if (this.selectedCategoryId == 0L) {
				this.setMenu(R.menu.menu_all_cards_selected);
				Pass card = ((CardStackFragment)this.currentFragment).getDisplayedPass();
				PassRecord record = PassRecord.findRecord(this.passes, card.getPassTypeIdentifier(), card.getSerialNumber());
				int categoryId = 0;
				if (record != null) {
					// The category id is narrowed to int for the lookup and stays 0 when no record
					// matches, which then falls to the all-cards title below unless a category
					// with that id exists.
					categoryId = (int)record.getPassFolder();
				}
				if (this.actionBar != null) {
					if (this.selectedPassTypeId != null) {
						this.actionBar.setTitle(this.getString(R.string.nfc_select_card_title));
					}
					else {
						SelectableCard category = SelectableCard.findById(this.categories, categoryId);
						if (category != null) {
							this.actionBar.setTitle(category.getName());
						}
						else {
							this.actionBar.setTitle(R.string.passFolder_AllCards);
						}
					}
				}
			} else {
				this.setMenu(R.menu.menu_cards_in_category_selected);
			}
		}
	}

	public void setAddButtonVisible(boolean isVisible) {
		// Only the horizontal offset changes, by -48 dp when visible and 0 otherwise; visibility
		// itself is set by showAddButton and hideAddButtonView.
		float xRef = (float)ViewUtils.dpToPx(this, isVisible ? -48 : 0);
		// The slide starts after a 1000 ms delay and runs 500 ms with an overshoot at both ends.
		this.addButton.animate().setStartDelay(1000).setDuration(500).translationX(xRef).setInterpolator(new AnticipateOvershootInterpolator()).start();
	}

	/**
	 * Closes the drawer, stores the id in preferences, updates the selection flags of the
	 * categories and rebinds the sidebar. The stack is refiltered only when the id changes or
	 * selectCurrent forces it, so tapping the current category from the sidebar is a no-op beyond
	 * the sidebar update.
	 */
	public void setSelectedCategory(long categoryID, boolean selectCurrent) {
		DrawerLayout drawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
		drawerLayout.closeDrawer(GravityCompat.START);
		boolean changed = this.selectedCategoryId != categoryID;
		this.selectedCategoryId = categoryID;
		AppPreferences.setCurrentCategorySelected(this, categoryID);
		SelectableCard.updateSelection(this.categories, this.selectedCategoryId);
		this.sideBarBinding.setItems(this.categories);
		// The sidebar binding is enabled only while all cards (id 0) is selected.
		this.sideBarBinding.setEnabled(categoryID == 0L);
		if (changed || selectCurrent) {
			this.selectCategory(categoryID);
		}
	}

	/**
	 * Marks the lone pass as viewed when the wallet holds exactly one pass and the stack shows
	 * exactly one card; called from onPause and onDestroy.
	 */
	public void markSinglePassViewed() {
		if (this.currentFragment instanceof CardStackFragment && this.passbookService != null) {
			ArrayList<PassRecord> passes = this.passbookService.getPasses();
			int cardCount = ((CardStackFragment)this.currentFragment).getCardCount();
			if (cardCount == 1 && passes.size() == 1) {
				String passTypeId = passes.get(0).getPassTypeId();
				String serialNumber = passes.get(0).getSerialNumber();
				// Passes with a null or empty type id or serial number are skipped.
				if (passTypeId != null && !passTypeId.isEmpty() && serialNumber != null && !serialNumber.isEmpty()) {
					this.passbookService.updatePassStatus(passTypeId, serialNumber);
				}
			}
		}
	}

	/**
	 * Locks the drawer closed and fades the progress container in. unlockDrawerAndHideProgress
	 * undoes both, and the two are called in pairs around service work.
	 */
	public void lockDrawerAndShowProgress() {
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		ViewUtils.fadeIn(this.progressContainer);
	}

	/**
	 * Swipe-to-refresh is the inverse of busy. For a single-card stack, busy also hides the add
	 * button and switches the toolbar to back, and the reverse restores both.
	 */
	public void onBusyChanged(boolean isBusy) {
		this.isBusy = isBusy;
		this.setRefreshEnabled(!isBusy);
		if (this.currentFragment instanceof CardStackFragment && ((CardStackFragment)this.currentFragment).getCardCount() == 1) {
			if (isBusy) {
				this.hideAddButtonView();
				this.setNavigationMode(true);
			} else {
				this.showAddButton();
				this.setNavigationMode(false);
			}
		}
	}

	/**
	 * Supplies the layout that the base class inflates.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	/**
	 * A copied configuration with font scale fixed at 1.0 keeps the system text-size setting from
	 * scaling this screen.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
		configuration.fontScale = 1.0F;
		// The override is applied before the base context is attached, since a ContextThemeWrapper
		// rejects an override once its resources exist.
		this.applyOverrideConfiguration(configuration);
		super.attachBaseContext(newBase);
	}

	/**
	 * Every drawer item, matched or not, ends with the drawer closed below.
	 */
	@Override
	public void onNavigationItemSelected(int id) {
		if (id == R.id.nav_all_cards) {
			// True forces the stack to be refiltered even when all cards is already selected.
			this.setSelectedCategory(0L, true);
		} else if (id == R.id.nav_add_category) {
			this.analytics.logItemClickWithDefault("menu_new_category");
			// The dialog's confirmed name goes to createCategory, which ignores an empty name.
			TextInputDialog dialog = new TextInputDialog(this, this.getString(R.string.passFolder_NewFolder), this.getString(R.string.passFolder_Name),
					null, 20, null);
			dialog.setListener(this::createCategory);
			dialog.show();
		} else if (id == R.id.nav_feedback) {
			this.analytics.logItemClickWithDefault("menu_feedback");
			IntentHelper.sendFeedback(this);
		} else if (id == R.id.nav_help) {
			this.analytics.logItemClickWithDefault("menu_help");
			IntentHelper.startOnboarding(this, 0, false, false);
		} else if (id == R.id.nav_rate) {
			this.analytics.logItemClickWithDefault("menu_rate");
			IntentHelper.openPlayStore(this);
		} else if (id == R.id.nav_recommend) {
			this.analytics.logItemClickWithDefault("menu_recommend");
			IntentHelper.recommendApp(this);
		} else if (id == R.id.nav_settings) {
			this.analytics.logItemClickWithDefault("menu_settings");
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (id == R.id.nav_about) {
			this.analytics.logItemClickWithDefault("menu_about_app");
			// The about page is shown with the add button hidden and back navigation, like other
			// detail screens.
			this.hideAddButtonView();
			this.setNavigationMode(true);
			this.showFragment(R.id.fragmentContainer, AboutFragment.newInstance());
		}

		DrawerLayout drawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	/**
	 * Stores the pass's visibility flag and, when switched on, asks for the notification
	 * permission with the full flow, which explains the request first.
	 */
	public void handleAllowNotificationsSwitch(String passTypeIdentifier, String serialNumber, boolean isOn) {
		DebugLog.logDebug(this, "handleAllowNotificationsSwitch", Boolean.toString(isOn));
		if (this.passbookService != null) {
			this.passbookService.setPassVisible(passTypeIdentifier, serialNumber, isOn);
		}

		if (isOn) {
			this.requestNotificationPermission(true);
		}
	}

	/**
	 * The pass comes from whichever of the stack or single-pass screen is shown; with neither, or
	 * with no service, nothing happens.
	 */
	public void handleSharePass(View view) {
		Pass pass = null;
		if (this.currentFragment instanceof CardStackFragment) {
			pass = ((CardStackFragment)this.currentFragment).getDisplayedPass();
		}
		if (this.currentFragment instanceof SinglePassFragment) {
			pass = ((SinglePassFragment)this.currentFragment).getDisplayedPass();
		}
		if (pass != null && this.passbookService != null) {
			lockDrawerAndShowProgress();
			// Sharing uses the service's stored file for that pass; when it is missing an alert is
			// shown instead, and the overlay is hidden in both cases.
			File passFile = this.passbookService.getPassFile(pass.getPassTypeIdentifier(), pass.getSerialNumber());
			if (passFile.exists()) {
				IntentHelper.shareFile(this, passFile);
			} else {
				DialogHelper.showAlertDialog(this, this.getString(R.string.action_share), this.getString(R.string.dialog_unable_to_share_pass), null);
			}
			unlockDrawerAndHideProgress();
		}
	}

	/**
	 * Only forwards the switch to the service; no dialog or permission step follows.
	 */
	public void handleAutomaticUpdateSwitch(String passTypeIdentifier, String serialNumber, boolean isOn) {
		DebugLog.logDebug(this, "handleAutomaticUpdateSwitch", Boolean.toString(isOn));
		if (this.passbookService != null) {
			this.passbookService.setPassRegistered(passTypeIdentifier, serialNumber, isOn);
		}
	}

	/**
	 * After OK, the preview screen is left first and swipe-to-refresh re-enabled, then the pass is
	 * deleted under group 4098; the database event that follows reloads the list. Cancel does
	 * nothing.
	 */
	public void confirmDeletePass(final String passTypeId, final String serialNumber) {
		DialogHelper.showOkCancelDialog(this, this.getString(R.string.dialog_delete_pass_title), this.getString(R.string.dialog_delete_pass_msg), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (MainActivity.this.currentFragment instanceof CardPreviewFragment) {
					MainActivity.this.onBackPressed();
				}
				MainActivity.this.setRefreshEnabled(true);
				if (MainActivity.this.passbookService != null) {
					MainActivity.this.passbookService.deletePass(passTypeId, serialNumber, 4098);
				}
			}
		}, null);
	}


	/**
	 * The web-service outcome arrives later as a Pass_WebService event, which stops the spinner
	 * and highlights the card or shows an alert.
	 */
	public void refreshPass(String passTypeIdentifier, String serialNumber) {
		if (this.passbookService != null) {
			this.passbookService.downloadPass(passTypeIdentifier, serialNumber, 4098);
		}

	}

	@Override
	public void registerCallback(String appId, String passKey, RelevantAppHost.AppInfoCallback callback) {
		Set<RelevantAppHost.AppInfoCallback> callbacks = this.callbacksByPassKey.get(passKey);
		if (callbacks == null) {
			callbacks = new HashSet<>();
			this.callbacksByPassKey.put(passKey, callbacks);
		}

		callbacks.add(callback);
		Set<String> passKeys = this.passKeysByAppId.get(appId);
		if (passKeys == null) {
			passKeys = new HashSet<>();
			this.passKeysByAppId.put(appId, passKeys);
		}

		passKeys.add(passKey);
		this.appInfoViewModel.fetchAppInfo(appId, false, passKey);
	}

	/**
	 * Stores the lock-screen flag and, when it is switched on without background location, starts
	 * the disclosure dialog whose answer is handled in onLocationDisclosureResult.
	 */
	public void handleSuggestOnLockScreen(String passTypeId, String serialNumber, boolean isOn) {
		DebugLog.logDebug(this, "handleSuggestOnLockScreen", Boolean.toString(isOn));
		if (this.passbookService != null) {
			this.passbookService.setSuggestOnLockScreen(passTypeId, serialNumber, isOn);
		}

		if (isOn && !this.hasBackgroundLocation()) {
			this.showLocationDisclosure(passTypeId, serialNumber);
		}
	}

	/**
	 * Reverses lockDrawerAndShowProgress; the add button is left as it is.
	 */
	public void unlockDrawerAndHideProgress() {
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		ViewUtils.fadeOut(this.progressContainer);
	}

	@Override
	public void onBackPressed() {
		// An open drawer is always closed first, and nothing else happens on that press.
		if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
			this.drawerLayout.closeDrawer(GravityCompat.START);
		}
		else if (this.currentFragment != null && !this.currentFragment.allowsBack()) {
			if (this.fragmentManager.getBackStackEntryCount() > 1) {
				if (this.currentFragment instanceof SinglePassFragment) {
					// Leaving the single-pass screen marks its notified pass and clears both ids
					// so onResume and the next loaded event do not reopen it, then reloads the
					// list.
					this.passbookService.updatePassStatus(this.notifiedPassTypeId, this.notifiedSerialNumber);
					this.notifiedPassTypeId = null;
					this.notifiedSerialNumber = null;
					this.lockDrawerAndShowProgress();
					this.passbookService.loadPasses(4098);
				}

				if (this.currentFragment instanceof CardPreviewFragment) {
					this.setRefreshEnabled(true);
				}

				// The checks after this call read currentFragment again, so they act on whatever
				// it holds once the pop is done.
				this.popBackStack();
				if (this.currentFragment instanceof CardStackFragment) {
					this.setNavigationMode(false);
					this.showAddButton();
					// A single-card stack returns to the selection menu, a larger one to the
					// category menu.
					if (((CardStackFragment)this.currentFragment).getCardCount() == 1) {
						this.updateMenuForSelection();
					} else {
						this.updateMenuForCategory();
					}
				}

				if (this.currentFragment instanceof AddFirstCardFragment) {
					this.setNavigationMode(false);
					this.showAddButton();
				}
			} else {
				if (this.currentFragment instanceof SinglePassFragment) {
					this.passbookService.updatePassStatus(this.notifiedPassTypeId, this.notifiedSerialNumber);
				}

				this.finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.fab) {
			AddCardBottomSheet.Builder builder = new AddCardBottomSheet.Builder();
			builder.setListener(this::onAddMenuItem);
			builder.build().show(this.getSupportFragmentManager(), "addMenu");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Night mode is forced off for the whole app each time this screen is created.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		final RemoteConfigHelper remoteConfig = new NfcConfigSourceFactory().getRemoteConfig();
		final RateReminder rateReminder = new NfcConfigSourceFactory().getRateReminder();
		// The rate reminder runs only after the remote config fetch completes and only when that
		// config enables it, using its first and next interval in days.
		remoteConfig.fetchConfig(this, new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(Task<Boolean> result) {
				if (remoteConfig.isRateDialogEnabled()) {
					rateReminder.remindIfDue(MainActivity.this, remoteConfig.getRateDialogFirstViewInDays(), remoteConfig.getRateDialogNextViewInDays());
				}
			}
		});
		this.appInfoViewModel = new ViewModelProvider(this).get(GooglePlayViewModel.class);
		// Results of fetchAppInfo calls made by registerCallback are delivered to notifyCallbacks
		// through this observer.
		this.appInfoViewModel.observeAppInfo(this, this::notifyCallbacks);
		// The reminder counts its days from the first launch; later calls keep that start time.
		rateReminder.markFirstLaunch();
		if (this.getBinding() != null) {
			this.sideBarBinding = (NavigationDrawerBinding)DataBindingUtil.bind(this.findViewById(R.id.sideBarNavigationLayout));
			this.sideBarBinding.setNavigationHandler(this);
			this.sideBarBinding.setPassActionHandler(new PassActionHandler() {
				// Handles rename and remove from the category popup, then closes the drawer;
				// returning false leaves the click unconsumed for the popup.
				private boolean onCategoryMenuItem(long categoryId, MenuItem item) {
					switch (item.getItemId()) {
						case R.id.rename:
							MainActivity.this.renameCategoryFor(categoryId);
							break;
						case R.id.remove:
							MainActivity.this.removeCategoryFor(categoryId);
					}
					DrawerLayout drawerLayout = MainActivity.this.findViewById(R.id.drawer_layout);
					drawerLayout.closeDrawer(GravityCompat.START);
					return false;
				}

				@Override
				public boolean onCategoryLongClick(View anchor, long categoryID, int count) {
					PopupMenu menu = new PopupMenu(MainActivity.this, anchor);
					menu.getMenuInflater().inflate(R.menu.menu_category_popup, menu.getMenu());
					menu.setOnMenuItemClickListener(item -> onCategoryMenuItem(categoryID, item));
					menu.show();
					return true;
				}

				@Override
				public void onCategoryClick(long categoryID, int count) {
					MainActivity.this.selectCategoryById(categoryID);
				}
			});
		}
		// The category chosen in an earlier session is restored before any list arrives.
		this.selectedCategoryId = AppPreferences.getCurrentCategorySelected(this);
		this.pendingFile = null;
		this.pendingUrl = null;
		// Set here as well so the download target exists even before any scan.
		scannedPassFile = new File(this.getCacheDir(), "scanned_pass_file12345");
		// Events reach this receiver only between onResume and onPause, when it is registered.
		this.passUpdateReceiver = new PassbookEventReceiver() {
			@Override
			public void handleEvent(Context context, Intent intent, int passGroup) {
				// Group 4098 events reach this activity, and only while the service is bound. An added
				// pass's update (4106) that fails reloads the wallet, as its success does through 4098.
				if (passGroup == 4098) {
					if (MainActivity.this.passbookService != null) {
						MainActivity.this.handlePassbookEvent(context, intent);
					}
				} else if (passGroup == 4106 && MainActivity.this.passbookService != null
						&& intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event", 0) != 1) {
					MainActivity.this.passbookService.loadPasses(4098);
				}
			}
		};
		if (this.getIntent() != null) {
			// Runs before the views are looked up; the intent here only fills pending fields,
			// copies a file into the cache, or hands the intent to the import screen.
			this.processIntent(this.getIntent());
		}
		this.addButton = (FloatingActionButton)this.findViewById(R.id.fab);
		this.addButton.setOnClickListener(this);
		this.progressContainer = (FrameLayout)this.findViewById(R.id.progressBar);
		this.drawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
		this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		this.drawerLayout.addDrawerListener(this.drawerToggle);
		// Brings the drawer icon in line with the drawer's current open or closed state.
		this.drawerToggle.syncState();
		NavigationView navigationView = (NavigationView)this.findViewById(R.id.nav_view);
		this.swipeRefreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.swipeRefresh);
		// Swipe-to-refresh stays off until a loaded event enables it.
		this.swipeRefreshLayout.setEnabled(false);
		this.swipeRefreshLayout.setRefreshing(false);
		this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Pass pass = null;
				if (MainActivity.this.currentFragment instanceof CardStackFragment) {
					pass = ((CardStackFragment)MainActivity.this.currentFragment).getDisplayedPass();
				} else if (MainActivity.this.currentFragment instanceof SinglePassFragment) {
					pass = ((SinglePassFragment)MainActivity.this.currentFragment).getDisplayedPass();
				}
				if (pass != null) {
					MainActivity.this.refreshPass(pass.getPassTypeIdentifier(), pass.getSerialNumber());
				} else {
					MainActivity.this.setRefreshing(false);
				}
			}
		});
		// The service connection drives the first load, so binding is left to the end of onCreate,
		// after every view the callback touches has been found.
		if (this.passbookService == null) {
			Intent serviceIntent = new Intent(this, PassbookService.class);
			this.bindService(serviceIntent, this.passbookConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		new NfcConfigSourceFactory().getPassTracker().flush();
		this.markSinglePassViewed();
		this.unbindService(this.passbookConnection);
	}

	public void onFlip(View view) {
		if (this.currentFragment instanceof CardStackFragment) {
			// The card count is read before the flip, and only stacks with more than one card
			// switch to back navigation.
			int cardCount = ((CardStackFragment)this.currentFragment).getCardCount();
			((CardStackFragment)this.currentFragment).flipDisplayingCard(view);
			if (cardCount > 1) {
				this.setNavigationMode(true);
			}
		}

		if (this.currentFragment instanceof SinglePassFragment) {
			((SinglePassFragment)this.currentFragment).flipDisplayingCard(view);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		DebugLog.logDebug(this, "onNewIntent", "");
		super.onNewIntent(intent);
		if (intent != null) {
			this.processIntent(intent);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Delete applies to the preview's pass or to the stack's displayed pass and is consumed
		// here.
		if (id == R.id.action_delete_pass) {
			if (this.currentFragment instanceof CardPreviewFragment) {
				Pass pass = ((CardPreviewFragment)this.currentFragment).getPass();
				this.confirmDeletePass(pass.getPassTypeIdentifier(), pass.getSerialNumber());
			}

			if (this.currentFragment instanceof CardStackFragment) {
				Pass pass = ((CardStackFragment)this.currentFragment).getDisplayedPass();
				if (pass != null) {
					this.confirmDeletePass(pass.getPassTypeIdentifier(), pass.getSerialNumber());
				}
			}

			return true;
		} else if (id == R.id.action_flip_card_item) {
			// Flipping is ignored while the fragments report busy.
			if (this.currentFragment instanceof SinglePassFragment && !this.isBusy) {
				((SinglePassFragment)this.currentFragment).flipDisplayingCard(null);
			}

			if (this.currentFragment instanceof CardStackFragment && !this.isBusy) {
				int count = ((CardStackFragment)this.currentFragment).getCardCount();
				((CardStackFragment)this.currentFragment).flipDisplayingCard(null);
				if (count > 1) {
					this.setNavigationMode(true);
				}
			}

			return true;
		} else {
			// Both export items share one path: all passes when all cards is selected, otherwise
			// only records whose folder equals the selection, so with category 3 and folders 0, 3,
			// 5, 3 two passes are exported.
			if (id == R.id.action_export_passes_in_category || id == R.id.action_export_passes) {
				if (this.passes != null) {
					ExportCardsHelper helper = new ExportCardsHelper(this);
					if (this.selectedCategoryId == 0L) {
						helper.startExport(this.passes);
					} else {
						ArrayList<PassRecord> out = new ArrayList<>();
						for (PassRecord record : this.passes) {
							if (record.getPassFolder() == this.selectedCategoryId) {
								out.add(record);
							}
						}

						helper.startExport(out);
					}
				}
			}
			if (id == R.id.action_rename_category) {
				this.renameCategoryFor(this.selectedCategoryId);
			}
			if (id == R.id.action_remove_category) {
				this.removeCategoryFor(this.selectedCategoryId);
			}
			// The displayed card's current folder becomes the dialog's preselection, 0 when it has
			// no record.
			if (id == R.id.action_move_to_category) {
				Pass pass = ((CardStackFragment)this.currentFragment).getDisplayedPass();
				PassRecord record = PassRecord.findRecord(this.passes, pass.getPassTypeIdentifier(), pass.getSerialNumber());
				int categoryId = 0;
				if (record != null) {
					categoryId = (int)record.getPassFolder();
				}

				this.showMoveToCategoryDialog(pass.getPassTypeIdentifier(), pass.getSerialNumber(), categoryId, false);
			}
			// Every item that falls through the branches above is also passed to the base class.
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.markSinglePassViewed();
		this.passUpdateReceiver.unregisterReceiver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The periodic job is scheduled again on every resume.
		PeriodicJob.scheduleJob(this.getApplicationContext());
		this.passUpdateReceiver.registerReceiver(this);
		// A notified pass that is already in the loaded list is opened on the single-pass screen
		// as soon as the screen returns.
		if (this.passbookService != null && this.currentFragment != null && this.notifiedPassTypeId != null && this.notifiedSerialNumber != null) {
			PassRecord record = this.findPass(this.notifiedPassTypeId, this.notifiedSerialNumber);
			if (record != null) {
				this.hideAddButtonView();
				this.setNavigationMode(true);
				this.showFragment(R.id.fragmentContainer, SinglePassFragment.newInstance(record));
			}
		}

		// With the service bound but no fragment shown yet, the list is loaded behind the progress
		// overlay.
		if (this.passbookService != null && this.currentFragment == null) {
			this.lockDrawerAndShowProgress();
			this.hideAddButtonView();
			this.passbookService.loadPasses(4098);
		}

		// A pending pass-type filter is reapplied after each resume.
		if (this.selectedPassTypeId != null) {
			this.selectPassInFragment(this.selectedPassTypeId, true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A stored page of 0 or more opens the tutorial at that page, and -1 is written back so it
		// opens only once.
		int tab = AppPreferences.getShowOnboardingTutorialFromPage(this);
		if (tab >= 0) {
			IntentHelper.startOnboarding(this, tab, true, false);
			AppPreferences.setShowOnboardingTutorialFromPage(this, -1);
		}

		// The first launch opens onboarding with a flag for whether the device is in the EEA and
		// marks it completed at once; later starts ask for the notification permission without the
		// full flow.
		if (!AppPreferences.isOnboardingCompleted(this)) {
			IntentHelper.startOnboarding(this, 0, false, DeviceLocationDetector.isInEEA(this));
			AppPreferences.setOnboardingCompleted(this, true);
		} else {
			this.requestNotificationPermission(false);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DebugLog.logDebug(this, "onWindowFocusChanged", Boolean.toString(hasFocus));
		super.onWindowFocusChanged(hasFocus);
		// Pending work is only done once a pass list has loaded, so the preview opens over a ready
		// wallet.
		if (this.passes != null) {
			Pass pass;
			pass = this.openPass(this.pendingFile);
			if (pass != null) {
				this.showNewPass(pass, this.pendingFile, true);
			}

			// The file is cleared even when it failed to open, so a bad file is reported only
			// once.
			this.pendingFile = null;
			// pendingUrl stays set until the download event clears it, so each focus change before
			// then starts the download again.
			if (this.pendingUrl != null) {
				this.lockDrawerAndShowProgress();
				if (this.passbookService != null) {
					this.passbookService.downloadPassFile(this.pendingUrl, scannedPassFile, 4098);
				}
			}
		}
	}

	/**
	 * Chooses the all-cards or category menu for the stack; the title is set only for all cards,
	 * other categories are titled by selectCategory.
	 */
	public void updateMenuForCategory() {
		if (this.currentFragment instanceof CardStackFragment) {
			if (this.selectedCategoryId == 0L) {
				this.setMenu(R.menu.menu_all_cards);
				if (this.actionBar != null) {
					this.actionBar.setTitle(R.string.passFolder_AllCards);
				}
			} else {
				this.setMenu(R.menu.menu_cards_in_category);
			}
		}
	}

	@Override
	public void showPassDetail(String passTypeId, String serialNumber) {
		new NfcConfigSourceFactory().getPassTracker().trackPassOpened(passTypeId, serialNumber);
		if (this.passbookService != null) {
			this.passbookService.updatePassStatus(passTypeId, serialNumber);
		}
	}

	/**
	 * Switches to back navigation and hides the add button before the add-card screen is shown.
	 */
	public void showAddPassFragment() {
		this.setNavigationMode(true);
		this.hideAddButtonView();
		this.showFragment(R.id.fragmentContainer, AddCardTypeFragment.newInstance());
	}

	/**
	 * The view moves to all cards before the service removes the category, so the stack never
	 * stays filtered on a removed id.
	 */
	private void removeCategory(long categoryID, DialogInterface dialog, int which) {
		if (this.passbookService != null) {
			this.selectedCategoryId = 0L;
			this.selectCategory(this.selectedCategoryId);
			this.passbookService.removeCategory(categoryID);
		}
	}

	private void renameCategory(long categoryID, String name) {
		// An empty name is ignored.
		if (this.passbookService != null && name.length() > 0) {
			this.passbookService.renameCategory(categoryID, name);
		}
	}

	/**
	 * Action of the pass-added snackbar; it brings the last added card forward in the stack.
	 */
	private void showAddedPass(View view) {
		if (this.currentFragment instanceof CardStackFragment) {
			((CardStackFragment)this.currentFragment).selectCard(this.addedPassTypeId, this.addedSerialNumber);
		}
	}

	public void setRefreshEnabled(boolean isEnabled) {
		this.swipeRefreshLayout.setEnabled(isEnabled);
	}

	/**
	 * The disclosure result comes back under the LocationProminentDisclosureDialog request key and
	 * is passed on with the pass ids.
	 */
	private void showLocationDisclosure(String passTypeIdentifier, String serialNumber) {
		new ProminentDisclosureDialog.Builder().setRequestKey("LocationProminentDisclosureDialog").setResultListener((requestKey, result) -> {
			onLocationDisclosureResult(passTypeIdentifier, serialNumber, requestKey, result);
		}).build().showForResult(this.getSupportFragmentManager(), this);
	}

	private void notifyCallbacks(ResultWrapper<RelevantAppInfo, String> result) {
		// The app info's package name is the app id used to find the waiting pass keys. Each key's
		// callback set is removed before its callbacks run, so a callback fires at most once per
		// registration. The app-id entry is kept, so later results for that app find the keys with
		// no callbacks left.
		if (result instanceof ResultWrapper.Success) {
			RelevantAppInfo appInfo = result.getValue();
			String appId;
			Set<String> passKeys;
			if (appInfo != null) {
				appId = appInfo.getPackageName();
				passKeys = this.passKeysByAppId.get(appId);
				if (passKeys != null) {
					Iterator keyIterator = passKeys.iterator();

					while(keyIterator.hasNext()) {
						String passKey = (String)keyIterator.next();
						Set<AppInfoCallback> callbacks = this.callbacksByPassKey.get(passKey);
						this.callbacksByPassKey.remove(passKey);
						if (callbacks != null) {
							Iterator callbackIterator = callbacks.iterator();

							while(callbackIterator.hasNext()) {
								AppInfoCallback callback = (AppInfoCallback)callbackIterator.next();
								if (callback != null) {
									// A failing callback is swallowed so the rest of the set still
									// gets the result.
									try {
										callback.onResult(appInfo);
									} catch (Exception ignored) {
									}
								}
							}
						}
					}
				}
			}
		} else {
			// On failure, the error message is used as the lookup key into passKeysByAppId, the
			// same key registerCallback files under. An empty message resolves nothing. Callbacks
			// receive null as their result.
			ErrorStatus errorStatus = result.getErrorStatus();
			if (errorStatus != null) {
				String appId = errorStatus.getMessage();
				if (!appId.isEmpty()) {
					Set<String> passKeys = this.passKeysByAppId.get(appId);
					if (passKeys != null) {
						Iterator keyIterator = passKeys.iterator();

						while(keyIterator.hasNext()) {
							String passKey = (String)keyIterator.next();
							Set<AppInfoCallback> callbacks = this.callbacksByPassKey.get(passKey);
							this.callbacksByPassKey.remove(passKey);
							if (callbacks != null) {
								Iterator callbackIterator = callbacks.iterator();

								while(callbackIterator.hasNext()) {
									AppInfoCallback callback = (AppInfoCallback)callbackIterator.next();
									if (callback != null) {
										try {
											callback.onResult(null);
										} catch (Exception ignored) {
										}
									}
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Only Notify broadcasts are handled. One intent can carry several categories, and each
	 * matching block below runs in turn.
	 */
	private void handlePassbookEvent(Context context, Intent intent) {
		DebugLog.logDebug(this, "onPassbookServiceEvent", "");
		if (intent.getAction() != null && intent.getAction().equals("eu.norvitix.wallet.PassbookService_Action_Notify")) {
			// Loaded event with result 1: the list is stored, the badge count set and the screen
			// rebuilt.
			if (intent.hasCategory("eu.norvitix.wallet.PassbookService_Cat_Passes_Loaded") && intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event", 0) == 1) {
				this.passes = this.passbookService.getPasses();
				this.sideBarBinding.setBadgeCount(this.passes.size());
				// While the stored pass object version is not 4, location fences are re-registered
				// when location notifications are enabled, then 4 is stored so this happens once.
				if (AppPreferences.getPassObjectVersion(context) != 4) {
					if (AppPreferences.isLocationNotificationsEnabled(this)) {
						AwarenessHelpers.reRegisterPassFences(this.getApplicationContext(), this.passes);
					}

					AppPreferences.setPassObjectVersion(context, 4);
				}

				// Overlay hidden and refresh re-enabled on every successful load.
				this.unlockDrawerAndHideProgress();
				this.setRefreshEnabled(true);
				if (this.currentFragment != null) {
					this.invalidateOptionsMenu();
				}

				this.setNavigationMode(false);
				// An empty wallet shows the add-first screen on a cleared back stack, with the add
				// button visible at its unshifted offset.
				if (this.passes.size() == 0) {
					this.showAddButton();
					this.setAddButtonVisible(false);
					this.clearBackStack();
					this.showFragment(R.id.fragmentContainer, AddFirstCardFragment.newInstance());
				} else {
					// A matching notified pass opens on the single-pass screen, pushed over the
					// existing stack so back returns to it.
					PassRecord pendingPass = this.findPass(this.notifiedPassTypeId, this.notifiedSerialNumber);
					if (this.notifiedPassTypeId != null && this.notifiedSerialNumber != null && pendingPass != null) {
						this.hideAddButtonView();
						this.setNavigationMode(true);
						this.showFragment(R.id.fragmentContainer, SinglePassFragment.newInstance(pendingPass));
					} else {
						this.showAddButton();
						this.clearBackStack();
						SelectableCard selectedCard = SelectableCard.findById(this.categories, this.selectedCategoryId);
						// With a pass-type filter the stack is built filtered and that filter
						// reapplied; otherwise it is built for the selected category, titled by
						// its name or empty when none matches.
						if (this.selectedPassTypeId != null) {
							this.showFragment(R.id.fragmentContainer, CardStackFragment.newInstanceFiltered(this.passes, this.selectedCategoryId,
									selectedCard != null ? selectedCard.getName() : "", this.selectedPassTypeId));
							this.selectPassInFragment(this.selectedPassTypeId, true);
						} else {
							this.showFragment(R.id.fragmentContainer, CardStackFragment.newInstance(this.passes,
									this.selectedCategoryId, selectedCard != null ? selectedCard.getName() : ""));
							this.selectCategory(this.selectedCategoryId);
						}

						// The added-pass snackbar only appears when the wallet holds more than one
						// pass, and only when an addition is pending.
						if (this.passes.size() > 1) {
							this.showPassAddedSnackbar();
						}
					}
				}

				// The same pending-file and pending-link handling as in onWindowFocusChanged runs
				// after each successful load.
				Pass pass = this.openPass(this.pendingFile);
				if (pass != null) {
					this.showNewPass(pass, this.pendingFile, true);
				}

				this.pendingFile = null;
				if (this.pendingUrl != null) {
					this.lockDrawerAndShowProgress();
					if (this.passbookService != null) {
						this.passbookService.downloadPassFile(this.pendingUrl, scannedPassFile, 4098);
					}
				}
			}

			if (intent.hasCategory("eu.norvitix.wallet.PassbookService_Cat_Database")) {
				int eventType = intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event", 0);
				// Event 1 reloads the list. Event 2 first updates the pass from its web service under
				// group 4106; whatever that update's outcome, the list is reloaded after it.
				if (eventType == 1 || eventType == 2) {
					this.addedPassTypeId = intent.getStringExtra("eu.norvitix.wallet.Extra_PassTypeId");
					this.addedSerialNumber = intent.getStringExtra("eu.norvitix.wallet.Extra_SerialNumber");
					this.passAddedPending = true;
					DebugLog.logDebug(this, "onPassbookServiceEvent", "Pass added");
					// The overlay is shown here, and the loaded event that follows the reload
					// hides it again.
					this.lockDrawerAndShowProgress();
					if (eventType == 2) {
						this.passbookService.downloadPass(this.addedPassTypeId, this.addedSerialNumber, 4106);
					} else {
						this.passbookService.loadPasses(4098);
					}
				}

				// Event 3 reports a failed addition and shows an alert without reloading.
				if (eventType == 3) {
					DebugLog.logDebug(this, "onPassbookServiceEvent", "Pass addition failed");
					DialogHelper.showAlertDialog(this, this.getString(R.string.dialog_add_pass_title), this.getString(R.string.dialog_unable_to_add_pass_msg), null);
				}

				// Event 4 follows a deletion and reloads the list behind the overlay.
				if (eventType == 4) {
					DebugLog.logDebug(this, "onPassbookServiceEvent", "Pass deleted");
					this.lockDrawerAndShowProgress();
					this.passbookService.loadPasses(4098);
				}
			}

			if (intent.hasCategory("eu.norvitix.wallet.PassbookService_Pass_Download")) {
				// The overlay is hidden first whatever the result.
				this.unlockDrawerAndHideProgress();
				int downloadResult = intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event", 0);
				if (downloadResult == 1) {
					// Result 1 with a valid zip opens the preview; a file that is not a zip, like
					// result 2, shows the URL dialog with the scanned URL.
					if (FileUtils.isValidZip(scannedPassFile)) {
						Pass pass = this.openPass(scannedPassFile);
						if (pass != null) {
							this.showNewPass(pass, scannedPassFile, true);
						}
					} else {
						this.showPassUrlDialog(this.pendingDownloadUrl);
					}
				} else if (downloadResult == 2) {
					this.showPassUrlDialog(this.pendingDownloadUrl);
				} else {
					// Other results fall back to pendingUrl, which covers links from VIEW intents
					// that never set pendingDownloadUrl.
					this.showPassUrlDialog(this.pendingDownloadUrl != null ? this.pendingDownloadUrl : this.pendingUrl);
				}

				// Both URLs are cleared here, so each download result is handled once.
				this.pendingUrl = null;
				this.pendingDownloadUrl = null;
			}

			if (intent.hasCategory("eu.norvitix.wallet.PassbookService_Pass_WebService")) {
				int serviceResult = intent.getIntExtra("eu.norvitix.wallet.PassbookService_Event", 0);
				String passTypeId = intent.getStringExtra("eu.norvitix.wallet.Extra_PassTypeId");
				String serialNumber = intent.getStringExtra("eu.norvitix.wallet.Extra_SerialNumber");
				// When both ids are present but one is empty, the list is simply reloaded and
				// nothing else is done.
				if (passTypeId != null && serialNumber != null && (passTypeId.isEmpty() || serialNumber.isEmpty())) {
					this.passbookService.loadPasses(4098);
					return;
				}

				if (this.currentFragment instanceof CardStackFragment || this.currentFragment instanceof SinglePassFragment) {
					Pass pass = null;
					if (this.currentFragment instanceof CardStackFragment) {
						pass = ((CardStackFragment)this.currentFragment).getDisplayedPass();
						this.setRefreshing(false);
					}

					if (this.currentFragment instanceof SinglePassFragment) {
						pass = ((SinglePassFragment)this.currentFragment).getDisplayedPass();
						this.setRefreshing(false);
					}

					// Only a result for the pass on screen is reported; with success 1 the card is
					// highlighted, otherwise an alert is shown. A result for another pass only
					// stops the spinner.
					if (pass != null && pass.getPassTypeIdentifier().equals(passTypeId) && pass.getSerialNumber().equals(serialNumber)) {
						if (serviceResult == 1) {
							this.highlightCard(passTypeId, serialNumber);
						} else {
							DialogHelper.showAlertDialog(this, this.getString(R.string.dialog_pass_update_failed_title), this.getString(R.string.dialog_pass_update_failed_msg), null);
						}
					}
				}
			}
		}

	}

	/**
	 * Opens the preview in new-pass mode with the current categories and selection, using back
	 * navigation and no add button.
	 */
	private void showNewPass(Pass pass, File passFile, boolean isScanned) {
		this.setNavigationMode(true);
		this.hideAddButtonView();
		this.showFragment(R.id.fragmentContainer, CardPreviewFragment.newInstance(pass, passFile, CardPreviewFragment.PassMode.NewPass, this.categories,
				this.selectedCategoryId, isScanned));
	}

	/**
	 * Validates a pass file and returns the pass only when its check is OK, or null for a null
	 * file. The pass is closed in both outcomes; a failure shows an alert ending with the result's
	 * description.
	 */
	private Pass openPass(File passFile) {
		if (passFile == null) {
			return null;
		} else {
			Pass pass = new Pass(this, passFile);
			// Files whose names start with YourWalletDig- are opened with the internal flag false,
			// every other file with true.
			boolean isAppInternal = !passFile.getName().startsWith("YourWalletDig-");
			this.crashlytics.log("D/processIncommingPass fileName: " + passFile.getName());
			ValidationResult result = pass.open(isAppInternal);
			if (result == ValidationResult.OK) {
				pass.close();
				return pass;
			} else {
				pass.close();
				DialogHelper.showAlertDialog(this, this.getString(R.string.dialog_new_pass_title), this.getString(R.string.dialog_new_pass_msg) + ".\n" + result.getDescription(), null);
				return null;
			}
		}
	}

	private void processIntent(Intent intent) {
		String action = intent.getAction();
		String type = intent.getType();
		DebugLog.logDebug(this, "processIntent", "action: " + action);
		// A SEND intent is accepted only for the three pkpass MIME spellings listed; its stream
		// extra is copied into the cache as pendingFile.
		if (action != null && "android.intent.action.SEND".equals(action) && type != null &&
				(type.equals("application/vnd-com.apple.pkpass") ||
						type.equals("application/vnd.apple.pkpass") || type.equals("application/pkpass"))) {
			ContentResolver resolver = this.getContentResolver();
			Uri uri = (Uri)intent.getParcelableExtra("android.intent.extra.STREAM");
			String name = this.getDisplayName(resolver, uri);
			// Providers that report no display name get the default pass.pkpass.
			if (name == null) {
				name = "pass.pkpass";
			}

			InputStream stream = null;

			try {
				stream = resolver.openInputStream(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			if (stream != null) {
				// only the last path component of the supplied name is used inside the cache folder
				this.pendingFile = new File(MainActivity.this.getCacheDir(), new File(name).getName());

				try {
					FileUtils.copyStreamToFile(stream, this.pendingFile);
				} catch (IOException e) {
					e.printStackTrace();
					// A failed copy drops the pending file so that no partial copy is opened.
					this.pendingFile = null;
				}
			}
		}

		if (action != null && action.compareTo("android.intent.action.VIEW") == 0) {
			String scheme = intent.getScheme();
			ContentResolver resolver = this.getContentResolver();
			InputStream stream = null;
			DebugLog.logDebug(this, "processIntent", "scheme: " + scheme);
			if (scheme != null) {
				if (scheme.compareTo("content") == 0) {
					Uri uri = intent.getData();
					String name = this.getDisplayName(resolver, uri);
					if (name == null) {
						name = "pass.pkpass";
					}
					DebugLog.logDebug(this, "processIntent", "Content intent detected: " + action + " : " + intent.getDataString() + " : " + intent.getType() + " : " + name);
					// A name ending in ywe is passed as a copy of the intent to the import screen,
					// and this screen is finished.
					if (name.endsWith("ywe")) {
						Intent importIntent = new Intent(intent);
						importIntent.setComponent(new ComponentName(this, ImportCardsActivity.class));
						this.startActivity(importIntent);
						this.finish();
					}

					try {
						stream = resolver.openInputStream(uri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						if (AppPreferences.isCrashlyticsEnabled(this)) {
							this.crashlytics.log("D/processIntent-Mail: " + uri.toString());
							this.crashlytics.recordException(e);
						}
					}

					if (stream != null) {
						// only the last path component of the supplied name is used inside the cache folder
						this.pendingFile = new File(MainActivity.this.getCacheDir(), new File(name).getName());

						try {
							FileUtils.copyStreamToFile(stream, this.pendingFile);
						} catch (IOException e) {
							e.printStackTrace();
							this.pendingFile = null;
						}
					}
				} else if (scheme.compareTo("file") == 0) {
					Uri uri = intent.getData();
					// For file URIs the last path segment is the name, with no default.
					String name = uri.getLastPathSegment();
					DebugLog.logDebug(this, "processIntent", "File intent detected: " + action + " : " + intent.getDataString() + " : " + intent.getType() + " : " + name);

					try {
						stream = resolver.openInputStream(uri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					if (stream != null) {
						// only the last path component of the supplied name is used inside the cache folder
						this.pendingFile = new File(MainActivity.this.getCacheDir(), new File(name).getName());

						try {
							FileUtils.copyStreamToFile(stream, this.pendingFile);
						} catch (IOException e) {
							e.printStackTrace();
							this.pendingFile = null;
						}
					}
				} else if (scheme.compareTo("http") != 0 && scheme.compareTo("https") != 0) {
					// The custom scheme is turned into an https link; String.replace swaps each
					// occurrence of that prefix text, not only the leading one.
					if (scheme.compareTo("ftp") != 0 && scheme.compareTo("yourwallet") == 0) {
						DebugLog.logDebug(this, "processIntent", intent.getData().toString());
						Uri uri = intent.getData();
						if (uri != null) {
							String url = uri.toString();
							if (url.startsWith("yourwallet://")) {
								this.pendingUrl = url.replace("yourwallet://", "https://");
							}
						}
					}
				} else {
					DebugLog.logDebug(this, "processIntent", "http(s)");
					// Web links are kept as they are, to be downloaded once passes are loaded.
					this.pendingUrl = intent.getDataString();
				}
			}
		}

		// The notified ids are set only when both extras are present.
		if (action != null && action.compareTo("eu.norvitix.wallet.Notification_PassUpdate") == 0) {
			DebugLog.logDebug(this, "processIntent", "Notification - pass update");
			String passTypeId = intent.getStringExtra("eu.norvitix.wallet.passbookservice.extra_pass_type_id");
			String serialNumber = intent.getStringExtra("eu.norvitix.wallet.passbookservice.extra_serial_number");
			if (passTypeId != null && serialNumber != null) {
				this.notifiedPassTypeId = passTypeId;
				this.notifiedSerialNumber = serialNumber;
			}
		}

		// Selects a pass type for the filtered stack; a missing extra leaves the previous value.
		if (action != null && action.compareTo("eu.norvitix.wallet.Notification_PassSelection") == 0) {
			DebugLog.logDebug(this, "processIntent", "Notification - pass selection");
			String passTypeId = intent.getStringExtra("eu.norvitix.wallet.passbookservice.extra_pass_type_id");
			if (passTypeId != null) {
				this.selectedPassTypeId = passTypeId;
			}
		}

	}

	/**
	 * Highlights the card in whichever of the stack or single-pass screen is shown, and does
	 * nothing elsewhere.
	 */
	private void highlightCard(String passTypeId, String serialNumber) {
		if (this.currentFragment instanceof CardStackFragment) {
			((CardStackFragment)this.currentFragment).highlightCard(passTypeId, serialNumber);
		}

		if (this.currentFragment instanceof SinglePassFragment) {
			((SinglePassFragment)this.currentFragment).highlightCard(passTypeId, serialNumber);
		}

	}

	/**
	 * Confirms with the category's name before removing it; an unknown id shows nothing.
	 */
	private void removeCategoryFor(final long categoryID) {
		SelectableCard selectedCard = SelectableCard.findById(this.categories, categoryID);
		if (selectedCard != null) {
			DialogHelper.showOkCancelDialog(this, this.getString(R.string.passFolder_Remove), this.getString(R.string.passFolder_RemoveConfirmMsg, selectedCard.getName()), (dialog, which) -> {
				removeCategory(categoryID, dialog, which);
			}, null);
		}

	}

	/**
	 * The rename dialog opens prefilled with the current name, and an unknown id shows nothing.
	 */
	private void renameCategoryFor(final long categoryID) {
		SelectableCard selectedCard = SelectableCard.findById(this.categories, categoryID);
		if (selectedCard != null) {
			TextInputDialog dialog = new TextInputDialog(this, this.getString(R.string.passFolder_Rename), this.getString(R.string.passFolder_Name),
					selectedCard.getName(), 20, null);
			dialog.setListener((name) -> {
				renameCategory(categoryID, name);
			});
			dialog.show();
		}

	}

	/**
	 * Only on API 33 and later, and only while the permission is not granted. The explanation
	 * dialog comes first when the system asks for a rationale or fullFlow is set, and its confirm
	 * launches the request; otherwise the request is launched directly.
	 */
	private void requestNotificationPermission(boolean fullFlow) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
				if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS") || fullFlow) {
					DialogHelper.showAlertDialog(this, "", this.getString(R.string.dialog_grant_post_notification_permission_msg), this::onNotificationPermissionConfirm);
				} else {
					permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
				}
			}

		}
	}

	/**
	 * Clears any pass-type filter, then retitles and refilters the stack. The title is the
	 * category's name, all cards for id 0, or none for an id with no category.
	 */
	private void selectCategory(long categoryID) {
		this.selectedPassTypeId = null;
		if (this.currentFragment instanceof CardStackFragment) {
			SelectableCard selectedCard = SelectableCard.findById(this.categories, categoryID);
			if (this.actionBar != null) {
				if (selectedCard != null) {
					this.actionBar.setTitle(selectedCard.getName());
				} else if (categoryID == 0L) {
					this.actionBar.setTitle(R.string.passFolder_AllCards);
				} else {
					this.actionBar.setTitle(null);
				}
			}

			this.updateMenuForCategory();
			// Refiltering is skipped while the fragment is not attached or the wallet is empty;
			// otherwise the pass tracker is flushed after the stack is refiltered.
			if (this.currentFragment.isAdded() && this.passes.size() > 0) {
				((CardStackFragment)this.currentFragment).showPassGroup(categoryID, selectedCard == null ? "" : selectedCard.getName());
				(new NfcConfigSourceFactory().getPassTracker()).flush();
			}

			this.showAddButton();
		}

	}

	private void showPassUrlDialog(String urlOrName) {
		PassUrlDialog dlg = new PassUrlDialog(this, urlOrName);
		dlg.show();
	}

	/**
	 * Titles the stack as a card selection and hides the add button, then filters to the pass type
	 * when attached and non-empty.
	 */
	private void selectPassInFragment(String passTypeId, boolean clearSelection) {
		if (this.currentFragment instanceof CardStackFragment) {
			if (this.actionBar != null) {
				this.actionBar.setTitle(R.string.nfc_select_card_title);
			}

			this.updateMenuForCategory();
			this.hideAddButtonView();
			if (this.currentFragment.isAdded() && this.passes.size() > 0) {
				((CardStackFragment)this.currentFragment).showFilteredCards(passTypeId, clearSelection);
			}
		}

	}

	@SuppressLint({"WrongConstant"})
	private void showPassAddedSnackbar() {
		// The flag is reset first, so each addition shows the snackbar at most once.
		if (this.passAddedPending) {
			this.passAddedPending = false;
			// A custom duration of 5000 ms is given in place of a LENGTH constant, which lint
			// flags as WrongConstant.
			Snackbar bar = Snackbar.make(this.swipeRefreshLayout, R.string.msg_pass_addition_ok, 5000);
			bar.setAction(R.string.action_view, (view) -> {
				showAddedPass(view);
			});
			bar.show();
		}

	}

	/**
	 * Builds the chooser from a sorted copy, with all cards (id 0) at index 0 and the categories
	 * from index 1. The current folder sets the preselection: with sorted ids 2 and 5 and the card
	 * in 5, index 2 is selected.
	 */
	private void showMoveToCategoryDialog(String passTypeId, String serialNumber, int categoryId, boolean bringSingleCardToFront) {
		if (this.categories != null) {
			ArrayList<SelectableCard> cats = new ArrayList<>(this.categories);
			ArrayList<SpinnerDialog.SpinnerItem> spinnerItems = new ArrayList<>();
			int selectedIndex = 0;
			Collections.sort(cats);
			spinnerItems.add(new SpinnerDialog.SpinnerItem(0, this.getString(R.string.passFolder_AllCards), R.drawable.ic_all_cards_24dp));
			int i = 1;

			for (SelectableCard cat : cats) {
				spinnerItems.add(new SpinnerDialog.SpinnerItem(cat.getPassId(), cat.getName(), R.drawable.ic_category_black_24dp));
				if (categoryId == cat.getPassId()) {
					selectedIndex = i;
				}

				++i;
			}

			SpinnerDialog dialog = new SpinnerDialog(this, this.getString(R.string.passFolder_SelectCategory), spinnerItems, selectedIndex, null);
			dialog.setOnItemChosenListener(item -> {
				movePassToCategory(passTypeId, serialNumber, bringSingleCardToFront, item);
			});
			dialog.show();
		}

	}

	/**
	 * Asks only for passes with beacons or locations, without background location, and while
	 * asking again is allowed. Yes opens the disclosure, the second button has no listener, and
	 * the third turns further asking off.
	 */
	private void maybeAskLocationNotifications(Pass pass) {
		if (pass != null && (pass.getBeacons() != null || pass.getLocations() != null)) {
			if (!this.hasBackgroundLocation()) {
				if (AppPreferences.shouldAskAgainForLocationNotificationsPermission(this)) {
					DialogHelper.showThreeButtonDialog(this, null, this.getString(R.string.dialog_enable_location_notifications), R.string.common_yes, R.string.common_no,
							R.string.common_dont_ask_again, (dialog, which) -> onYesLocationNotifications(pass, dialog, which), null, (dialog, which) -> onNoLocationNotifications(dialog, which));
				}
			}
		}

	}

	/**
	 * The NFC prompt appears only for a pass from a configured team that has an NFC message, on a
	 * device with NFC turned off. Either answer goes on to the location prompt, which is otherwise
	 * asked at once.
	 */
	private void maybeEnableNfc(Pass pass) {
		ArrayList<String> nfcTeams = (new NfcConfigSourceFactory().getNfcConfig()).getTeamIds();
		if (pass != null) {
			if (nfcTeams.contains(pass.getTeamIdentifier()) && pass.getNFCMessage() != null && NfcUtils.isNfcAvailable(this) && !NfcUtils.isNfcEnabled(this)) {
				DialogHelper.showOkCancelDialogRes(this, null, this.getString(R.string.dialog_enable_nfc), (dialog, which) -> {
					enableNfcSettings(pass, dialog, which);
				}, (dialog, which) -> onSkipNfc(pass, dialog, which));
			} else {
				this.maybeAskLocationNotifications(pass);
			}
		}
	}

	/**
	 * Linear search on type id and serial number; any null argument or an unloaded list gives
	 * null.
	 */
	private PassRecord findPass(String passTypeId, String serialNumber) {
		if (passTypeId != null && serialNumber != null && this.passes != null) {
			for (PassRecord pass : this.passes) {
				if (pass.getPassTypeId().equals(passTypeId) && pass.getSerialNumber().equals(serialNumber)) {
					return pass;
				}
			}
		}

		return null;
	}

	/**
	 * Reads the provider's display name column, returning null when access is refused, when there
	 * is no cursor or column, or when the cursor is empty.
	 */
	private String getDisplayName(ContentResolver resolver, Uri uri) {
		String displayName = null;

		Cursor returnCursor;
		try {
			returnCursor = resolver.query(uri, null, null, null, null);
		} catch (SecurityException e) {
			if (AppPreferences.isCrashlyticsEnabled(this)) {
				this.crashlytics.log("D/getContentName-URI:" + uri.toString());
				this.crashlytics.recordException(e);
			}
			return null;
		}

		if (returnCursor != null) {
			returnCursor.moveToFirst();
			int nameIndex = returnCursor.getColumnIndex("_display_name");
			if (nameIndex >= 0) {
				try {
					displayName = returnCursor.getString(nameIndex);
				} catch (CursorIndexOutOfBoundsException ignored) {
				}
			}

			returnCursor.close();
		}

		return displayName;
	}

	/**
	 * True only when location notifications are enabled in preferences and background location is
	 * granted at coarse or fine accuracy.
	 */
	private boolean hasBackgroundLocation() {
		if (AppPreferences.isLocationNotificationsEnabled(this)) {
			if (LocationPermissions.hasPermission(this, LocationPermissions.PermissionScope.Background, LocationPermissions.PermissionAccuracy.Coarse)) {
				return true;
			}

			if (LocationPermissions.hasPermission(this, LocationPermissions.PermissionScope.Background, LocationPermissions.PermissionAccuracy.Fine)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Without bringSingleCardToFront, a move out of a specific category refilters it so the card
	 * leaves the view. Otherwise a snackbar is shown, and in all cards the title takes the new
	 * name. From 3 to 5 refilters 3; from all cards to 5 shows the snackbar.
	 */
	private void movePassToCategory(String passTypeId, String serialNumber, boolean bringSingleCardToFront, SpinnerDialog.SpinnerItem item) {
		if (this.passbookService != null) {
			this.passbookService.setPassCategory(passTypeId, serialNumber, item.id);
			if (this.selectedCategoryId != item.id && this.selectedCategoryId != 0L || bringSingleCardToFront) {
				this.selectCategory(this.selectedCategoryId);
			} else {
				Snackbar snackbar = Snackbar.make(this.swipeRefreshLayout, this.getString(R.string.passFolder_MovedTo, item.label), Snackbar.LENGTH_SHORT);
				snackbar.show();
				if (this.selectedCategoryId == 0L && this.actionBar != null) {
					this.actionBar.setTitle(item.label);
				}
			}

		}
	}

	/**
	 * Opens the system NFC settings and chains on to the location prompt.
	 */
	private void enableNfcSettings(Pass pass, DialogInterface dialog, int which) {
		NfcUtils.openNfcSettings(this);
		this.maybeAskLocationNotifications(pass);
	}

	/**
	 * On acceptance the permission screen is started for background location at fine accuracy,
	 * with the pass ids in an appendix bundle so the result can find the card again; a refusal
	 * just highlights the card.
	 */
	private void onLocationDisclosureResult(String passTypeId, String serialNumber, String requestKey, Bundle result) {
		if (result.getBoolean("ParamAccepted")) {
			Intent locationPermissionIntent = new Intent(this, LocationPermissionActivity.class);
			locationPermissionIntent.putExtra("ParamPermissionType", LocationPermissions.PermissionScope.Background);
			locationPermissionIntent.putExtra("ParamPrecision", LocationPermissions.PermissionAccuracy.Fine);
			Bundle appendix = new Bundle();
			appendix.putString("passTypeId", passTypeId);
			appendix.putString("serialNumber", serialNumber);
			locationPermissionIntent.putExtra("ParamAppendix", appendix);
			this.locationPermissionLauncher.launch(locationPermissionIntent);
		} else {
			this.highlightCard(passTypeId, serialNumber);
		}

	}

	/**
	 * The service state is only logged; afterwards the notification permission is always requested
	 * in full, so the location setup ends with that prompt.
	 */
	private void onGpsActivationResult(ActivityResult result) {
		Intent data = result.getData();
		if (result.getResultCode() == RESULT_OK && result.getData() != null) {
			Boolean gpsEnabled = (Boolean)data.getSerializableExtra("ParamServiceEnabled");
			String enabledText = gpsEnabled != null ? Boolean.toString(gpsEnabled) : "null";
			DebugLog.logDebug(this, "GPS and BT activation", enabledText);
		}

		this.requestNotificationPermission(true);
	}

	/**
	 * Granted means the returned flag or, failing that, a coarse background check. Then
	 * notifications are enabled, fences re-registered and the GPS activation screen started; a
	 * refusal highlights the card from the appendix. Cancelled results do nothing.
	 */
	private void onLocationPermissionResult(ActivityResult result) {
		if (result.getResultCode() == RESULT_OK && result.getData() != null) {
			boolean isPermitted = result.getData().getBooleanExtra("ParamPermissionGranted", false);
			if (!isPermitted) {
				isPermitted = LocationPermissions.hasPermission(this, LocationPermissions.PermissionScope.Background, LocationPermissions.PermissionAccuracy.Coarse);
			}

			if (isPermitted) {
				AppPreferences.setLocationNotificationsEnabled(this, true);
				AwarenessHelpers.reRegisterPassFences(this.getApplicationContext(), this.passes);
				Intent serviceIntent = new Intent(this, RequestLocationServiceActivationActivity.class);
				serviceIntent.putExtra("ParamRequest", RequestLocationServiceActivationActivity.ServiceRequest.Gps);
				this.locationServiceLauncher.launch(serviceIntent);
			} else {
				Bundle appendix = result.getData().getBundleExtra("ParamAppendix");
				if (appendix != null) {
					String passTypeId = appendix.getString("passTypeId");
					String serialNumber = appendix.getString("serialNumber");
					if (passTypeId != null && serialNumber != null) {
						this.highlightCard(passTypeId, serialNumber);
					}
				}
			}
		}

	}

	/**
	 * The pkpass option opens the add-card screen and the digitization option starts its own
	 * activity, each after logging the click.
	 */
	private void onAddMenuItem(AddCardBottomSheet.AddOption option) {
		switch(option) {
			case ADD_PKPASS:
				this.analytics.logItemClickWithDefault("menu_add_pass");
				this.showAddPassFragment();
				break;
			case ADD_DIGITIZED_CARD:
				this.analytics.logItemClickWithDefault("menu_digitize_card");
				startActivity(new Intent(this, DigitizationActivity.class));
				break;
		}

	}

	/**
	 * A positive id from the service means the category was created; it is then selected and
	 * shown.
	 */
	private void createCategory(String categoryName) {
		if (this.passbookService != null && categoryName.length() > 0) {
			long newCategoryID = this.passbookService.addCategory(categoryName);
			if (newCategoryID > 0L) {
				this.selectedCategoryId = newCategoryID;
				this.selectCategory(newCategoryID);
			}
		}

	}

	/**
	 * The launchers are registered as field initializers, since the result API needs registration
	 * before the activity is started.
	 */
	private final ActivityResultLauncher<String> permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), (granted) -> ignoreResult(granted));
	private final ActivityResultLauncher<Intent> locationServiceLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onGpsActivationResult);
	private final ActivityResultLauncher<Intent> locationPermissionLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLocationPermissionResult);
	/**
	 * Connecting stores the service, shows the overlay, hides the add button, starts observing
	 * categories and loads passes; disconnecting clears the reference that most service calls
	 * check.
	 */
	private ServiceConnection passbookConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DebugLog.logDebug(this, "onServiceConnected", "MainActivity");
			PassbookService.LocalBinder binder = (PassbookService.LocalBinder)service;
			MainActivity.this.passbookService = binder.getService();
			MainActivity.this.lockDrawerAndShowProgress();
			MainActivity.this.hideAddButtonView();
			MainActivity.this.passbookService.observeCategories(MainActivity.this, (categoryList) -> {
				MainActivity.this.onCategoriesLoaded(categoryList);
			});
			MainActivity.this.passbookService.loadPasses(4098);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			DebugLog.logDebug(this, "onServiceDisconnected", "MainActivity");
			MainActivity.this.passbookService = null;
		}
	};

	/**
	 * Pass key to the callbacks waiting for its app info; each set is removed once it has been
	 * answered.
	 */
	private HashMap<String, Set<RelevantAppHost.AppInfoCallback>> callbacksByPassKey = new HashMap<>();

	/**
	 * App id to the pass keys that asked for it; entries are never removed here.
	 */
	private HashMap<String, Set<String>> passKeysByAppId = new HashMap<>();

	/**
	 * Confirm button of the notification explanation dialog; it launches the system permission
	 * request.
	 */
	private void onNotificationPermissionConfirm(DialogInterface dialog, int which) {
		permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
	}

	private void showAddButton() {
		this.addButton.setVisibility(View.VISIBLE);
	}

	private void hideAddButtonView() {
		this.addButton.setVisibility(View.GONE);
	}

	/**
	 * Stores that location notifications should not be asked for again.
	 */
	private void onNoLocationNotifications(DialogInterface dialog, int which) {
		AppPreferences.setShouldAskAgainForLocationNotificationsPermission(this, false);
	}

	private void onYesLocationNotifications(Pass pass, DialogInterface dialog, int which) {
		this.showLocationDisclosure(pass.getPassTypeIdentifier(), pass.getSerialNumber());
	}

	/**
	 * Skipping NFC still leads on to the location prompt.
	 */
	private void onSkipNfc(Pass pass, DialogInterface dialog, int which) {
		this.maybeAskLocationNotifications(pass);
	}

	// the notification permission result needs no handling here
	private static void ignoreResult(Boolean granted) {}

	/**
	 * Lets fragments switch the toolbar between drawer and back navigation.
	 */
	public void requestNavigationMode(boolean navigationMode) {
		this.setNavigationMode(navigationMode);
	}

	/**
	 * Records that the pass was shown and marks it as selected in the runtime store.
	 */
	@Override
	public void showPass(String passTypeId, String serialNumber) {
		new NfcConfigSourceFactory().getPassTracker().trackPassShown(passTypeId, serialNumber);
		new NfcConfigSourceFactory().getRunTimeStore().selectPass(passTypeId, serialNumber);
	}

	/**
	 * Selects a category without forcing a refilter when it is already selected.
	 */
	public void selectCategoryById(long categoryID) {
		this.setSelectedCategory(categoryID, false);
	}

	/**
	 * Shows or stops the spinner only; whether swiping is allowed is set separately.
	 */
	public void setRefreshing(boolean refreshing) {
		this.swipeRefreshLayout.setRefreshing(refreshing);
	}

	@Override
	public void hideDetail() {
		this.hideAddButtonView();
	}

	/**
	 * The add-first screen's scan button opens the add-card screen.
	 */
	@Override
	public void onScanClick() {
		this.showAddPassFragment();
	}

	/**
	 * A lone stack cannot be collapsed by back, so it gets the drawer icon.
	 */
	@Override
	public void setSingleCard(boolean singleCard) {
		if (singleCard) {
			this.setNavigationMode(false);
		}
	}

	/**
	 * A flipped card is turned back by back navigation.
	 */
	@Override
	public void onFlipStateChanged(boolean flipped) {
		if (flipped) {
			this.setNavigationMode(true);
		}
	}

	/**
	 * The stack is shown again: category menu and title, drawer icon, swipe-to-refresh.
	 */
	@Override
	public void resetDisplay() {
		this.updateMenuForCategory();
		this.setNavigationMode(false);
		this.setSwipeEnabled(true);
	}

	/**
	 * One card is expanded: selection menu and title, back navigation.
	 */
	@Override
	public void clearDisplay() {
		this.updateMenuForSelection();
		this.setNavigationMode(true);
	}

	/**
	 * The stack turns swipe-to-refresh off while a card is expanded.
	 */
	@Override
	public void setSwipeEnabled(boolean enabled) {
		this.swipeRefreshLayout.setEnabled(enabled);
	}

	@Override
	public void onHomeClick() {
		IntentHelper.openWebsite(this);
	}

	@Override
	public void clearPass() {
		this.showAddButton();
	}
}
