/*
 * The three buttons each start a different flow. The file picker and the barcode scanner return
 * through activity-result launchers to onFilePicked and onScanned, while the digitization wizard
 * is simply started. Apart from the launchers, nothing is kept in fields. The remaining overrides
 * give ToolbarFragment the layout, the title, the tag, and an absent subtitle and menu.
 */
package cards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import app.resources.IntentHelper;
import app.ui.base.ToolbarFragment;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.screens.FilePickerActivity;
import eu.norvitix.wallet.screens.MainActivity;
import eu.norvitix.wallet.screens.digitization.DigitizationActivity;
import filepicker.PickerMode;

import java.io.File;

/**
 * Lets the user choose how to add a card: open a pass file picked in the file picker, scan a pass
 * link (handed to the host's onPassUrlScanned), or digitize a card in the wizard. A picked file goes back to MainActivity as a VIEW intent on its file Uri,
 * the same way the wizard hands over the pass it generated.
 */
public class AddCardTypeFragment extends ToolbarFragment {

    /**
     * Implemented by the host activity.
     */
    public interface AddCardTypeListener {
        void onPassUrlScanned(String url);
    }

    /**
     * Both launchers are registered as field initializers, at construction, because
     * registerForActivityResult must be called before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilePicked);
    private final ActivityResultLauncher<ScanOptions> scanLauncher =
            registerForActivityResult(new ScanContract(), this::onScanned);

    public static AddCardTypeFragment newInstance() {
        return new AddCardTypeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The buttons are looked up in the view ToolbarFragment returns. If any of the three ids
        // is missing, findViewById gives null and the call throws.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.addPassFileButton).setOnClickListener(v -> openFilePicker());
        // The scanner runs without a beep and may rotate. A cancelled scan reaches onScanned with
        // null contents.
        view.findViewById(R.id.scanPassLinkButton).setOnClickListener(
                v -> scanLauncher.launch(new ScanOptions().setBeepEnabled(false).setOrientationLocked(false)));
        view.findViewById(R.id.digitizeCardButton).setOnClickListener(
                v -> startActivity(new Intent(requireActivity(), DigitizationActivity.class)));
        return view;
    }

    private void openFilePicker() {
        Bundle properties = new Bundle();
        properties.putInt("root_storages", 7);
        properties.putString("root_path", "STORAGE_LIST");
        properties.putString("init_path", IntentHelper.getStorageDir(requireActivity()));
        properties.putString("title", getString(R.string.action_add_pass_file));
        // The mode travels as the enum's ordinal, so the picker has to read it back against the
        // same PickerMode order.
        properties.putInt("mode", PickerMode.FILE_PICKER_MODE_PICKFILE.ordinal());
        // The filter is a regular expression that matches any path ending in .pkpass.
        properties.putString("filter", ".*\\.pkpass");
        filePickerLauncher.launch(new Intent(requireActivity(), FilePickerActivity.class).putExtras(properties));
    }

    private void onFilePicked(ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
            String pickedPath = result.getData().getStringExtra("pickedPath");
            if (pickedPath != null && !pickedPath.isEmpty()) {
                // ACTION_VIEW with a file Uri, aimed explicitly at MainActivity, makes the pick
                // arrive like any opened pass file. SINGLE_TOP hands it through onNewIntent to a
                // MainActivity already on top, instead of stacking a second one.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(pickedPath)),
                        requireActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    private void onScanned(ScanIntentResult result) {
        // The link is dropped when the scan was cancelled or the host does not implement
        // AddCardTypeListener.
        if (result.getContents() != null && requireActivity() instanceof AddCardTypeListener) {
            ((AddCardTypeListener) requireActivity()).onPassUrlScanned(result.getContents());
        }
    }

    @Override
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getTitle() {
        return R.string.add_card_title;
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    protected int getMenuId() {
        // 0 is never a real resource id, so no menu resource is named.
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_card_type;
    }
}
