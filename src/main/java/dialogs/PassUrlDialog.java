/*
 * The constructor builds the dialog's buttons and content view. onCreate fills the field with the
 * given text and sets the hint, and onClick acts only on the positive button. The activity is kept
 * to resolve strings and to start MainActivity.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import eu.norvitix.wallet.R;
import eu.norvitix.wallet.screens.MainActivity;

/**
 * Offers a pass link again: scanned text that is no http(s) link, or a link whose download failed.
 * The user may correct it; OK hands an http(s) link to MainActivity as a VIEW intent, which
 * downloads it like any other pass link. Anything else is dropped.
 */
public final class PassUrlDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final String urlOrName;
    /**
     * Null until onCreate runs.
     */
    private TextInputEditText editText;

    public PassUrlDialog(Activity activity, String urlOrName) {
        super(activity);
        this.activity = activity;
        this.urlOrName = urlOrName;
        setTitle(activity.getString(R.string.dialog_download_pass_title));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), this);
        // Inflated without a parent, so the layout must contain editText and textInputLayout for
        // onCreate to find them.
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        setView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editText = findViewById(R.id.editText);
        editText.setText(urlOrName);
        TextInputLayout inputLayout = findViewById(R.id.textInputLayout);
        inputLayout.setHint(activity.getString(R.string.passUrl_Hint));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && editText.getText() != null) {
            // Surrounding whitespace is trimmed first, so a pasted link with trailing spaces still
            // passes. Text such as a pass name fails both checks, and nothing is started.
            String url = editText.getText().toString().trim();
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, MainActivity.class);
                // SINGLE_TOP hands the link to a MainActivity already on top, instead of stacking
                // a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        }
    }
}
