/*
 * Lets the user pick a path for a caller, or saves a shared zip into a chosen directory. onCreate
 * reads the picker settings from the intent extras, sets up the action bar and, if storage read
 * and write permissions are both granted, places a FilePickerFragment into the fileList container.
 * Otherwise it requests them with code 100, and onRequestPermissionsResult either adds the same
 * fragment or offers app settings and finishes. onFilePicked, the OnPickedListener callback,
 * returns "pickedPath" and "currentDir" as a RESULT_OK intent, after first copying the zip stream
 * into the chosen directory when in save-file mode with a received zip.
 */
package eu.norvitix.wallet.screens;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import eu.norvitix.wallet.R;
import eu.norvitix.wallet.utils.DialogHelper;
import eu.norvitix.wallet.utils.FileUtils;
import filepicker.FilePickerFragment;
import filepicker.PickerMode;
import app.resources.IntentHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FilePickerActivity extends AppCompatActivity implements FilePickerFragment.OnPickedListener {

	private ActionBar actionBar;

	private int rootStorages;
	private String rootPath;
	private String initPath;
	private String title;
	private PickerMode mode;
	private String filter;
	/**
	 * Set only when the activity was started by ACTION_SEND with a zip type; being non-null
	 * selects the save branch in onFilePicked.
	 */
	private Uri zipUri;

	/**
	 * Takes the dialog listener's parameters so it can be the click callback of the success
	 * dialog; the result carries the same extras as the plain branch of onFilePicked.
	 */
	private void returnSelection(String pickedPath, String currentPickerPath, DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.putExtra("pickedPath", pickedPath);
		intent.putExtra("currentDir", currentPickerPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Requests both permissions together if either one is missing; the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void ensureStoragePermissions() {
		int readStoragePermission =
						checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		int writeStoragePermission =
						checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (readStoragePermission != PackageManager.PERMISSION_GRANTED
						|| writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
			requestStoragePermissions();
		}

	}

	@Override
	public void onFilePicked(String pickedPath, String currentPickerPath) {
		if (zipUri != null && mode == PickerMode.FILE_PICKER_MODE_SAVEFILE) {
			// If there's a zipUri, the activity was started by 'Send to', so there's only one file
			// to save.
			File toWriteDir = new File(currentPickerPath);
			// getName keeps only the part after the last separator, so a segment "x/pass.zip"
			// yields "pass.zip"; a null segment becomes the text "null".
			String fileName = new File(String.valueOf(zipUri.getLastPathSegment())).getName();
			File toWriteFile = new File(currentPickerPath
							+ "/"
							+ fileName);

			// Checked before opening the stream, so an unwritable directory shows an error and
			// leaves the activity open with no result set.
			if (!toWriteDir.canWrite()) {
				DialogHelper.showAlertDialog(FilePickerActivity.this, null,
								getString(R.string.filePicker_Error_CannotWrite,
												toWriteDir.getAbsolutePath()), null);
				return;
			}
			InputStream inputStream;
			try {
				inputStream = getContentResolver().openInputStream(zipUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				DialogHelper.showAlertDialog(FilePickerActivity.this, null,
								getString(R.string.filePicker_Error_FileSaveFailed), null);
				return;
			}
			try {
				// Comparing canonical parents rejects names that resolve outside the chosen
				// directory: for fileName "..", toWriteFile canonicalises to the directory's
				// parent, whose own parent differs from toWriteDir.
				File canonicalParent = toWriteFile.getCanonicalFile().getParentFile();
				if (canonicalParent == null
								|| !canonicalParent.equals(toWriteDir.getCanonicalFile())) {
					throw new IOException("File name not allowed: " + fileName);
				}
				FileUtils.copyStreamToFile(inputStream, toWriteFile);
			} catch (IOException e) {
				e.printStackTrace();
				DialogHelper.showAlertDialog(FilePickerActivity.this, null,
								getString(R.string.filePicker_Error_FileSaveFailed), null);
				return;
			}

			// The result is returned only once the user dismisses the success dialog.
			DialogHelper.showInfoDialog(this, null, getString(R.string.filePicker_Info_SuccessfullySaved,
							toWriteFile.getAbsolutePath()), (dialog, which) ->
							returnSelection(pickedPath, currentPickerPath, dialog, which));


		} else {
			// Any other case returns the picked path immediately, with no file written.
			Intent intent = new Intent();
			intent.putExtra("pickedPath", pickedPath);
			intent.putExtra("currentDir", currentPickerPath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		String action = intent.getAction();
		String type = intent.getType();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			finish();
			return;
		}

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			// Only a zip can be received, and there's no browsing, only a target.
			if ("application/zip".equals(type) || "application/x-zip".equals(type)) {
				// A shared zip still needs a root_path extra for the picker; other shared types
				// finish at once.
				if (extras.getString("root_path") == null) {
					finish();
					return;
				}
				zipUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			} else {
				finish();
				return;
			}
		}

		rootStorages = extras.getInt("root_storages");
		rootPath = extras.getString("root_path");
		initPath = extras.getString("init_path");
		title = extras.getString("title");
		// mode is an ordinal into PickerMode.values(); a missing extra reads as 0, the first
		// constant.
		mode = PickerMode.values()[extras.getInt("mode")];
		filter = extras.getString("filter");

		setContentView(R.layout.filepicker_activity);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(title);
			actionBar.setElevation(0f);
		}

		// Both permissions must be held before the picker is shown.
		if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED
						&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
			// We haven't recreated the activity from a state
			if (savedInstanceState == null) {
				// The fragment is added only on a fresh start, because after recreation the
				// fragment manager restores the existing one.
				File mediaPath = new File(IntentHelper.getStorageDir(this));
				if (!mediaPath.exists()) mediaPath.mkdirs();
				FilePickerFragment frag = FilePickerFragment.newInstance(rootStorages,
								rootPath, initPath, mode, filter);
				this.getSupportFragmentManager().beginTransaction()
								.replace(R.id.fileList, frag)
								.commit();
			}
		} else {
			ensureStoragePermissions();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The action bar's up arrow behaves like the back button.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Processed permission request results. Continue if access allowed, show explanation if permission denied.
	 *
	 * @param requestCode code used in requestStoragePermissions()
	 * @param permissions permission required (Storage)
	 * @param grantResults result of the permissions request
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
																				 String[] permissions,
																				 int[] grantResults) {
		// 100 matches the request code passed in requestStoragePermissions.
		if (requestCode == 100) {
			// Request for storage permissions
			boolean allGranted = true;
			// Any denied entry marks the request refused; an empty grantResults array leaves
			// allGranted true.
			for (int result : grantResults) {
				if (result == PackageManager.PERMISSION_DENIED) allGranted = false;
			}
			if (!allGranted) {
				// Either button ends the activity: the settings action opens the app settings
				// first, the cancel action just finishes.
				DialogHelper.showDialogWithCancel(this, null,
								getString(R.string.media_permission_warning),
								R.string.action_settings,
								(dialog, which) -> openAppSettings(dialog, which),
								(dialog, which) -> onPermissionDenied(dialog, which));
			} else {
				// Permission granted
					File mediaPath = new File(IntentHelper.getStorageDir(this));
					if (!mediaPath.exists()) mediaPath.mkdirs();
					// Same fragment setup as the granted branch of onCreate; here
					// savedInstanceState is not consulted.
					FilePickerFragment frag = FilePickerFragment.newInstance(rootStorages,
									rootPath, initPath, mode, filter);
					this.getSupportFragmentManager().beginTransaction()
									.replace(R.id.fileList, frag)
									.commit();
			}
		}
	}

	private void openAppSettings(DialogInterface dialog, int which) {
		IntentHelper.openAppSettings(this);
		finish();
	}

	private void onPermissionDenied(DialogInterface dialog, int which) {
		finish();
	}

	private void requestStoragePermissions() {
		String[] permissions = new String[] {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Both permissions go in one request so one result callback covers them.
		ActivityCompat.requestPermissions(this, permissions,
						100);

	}
}
