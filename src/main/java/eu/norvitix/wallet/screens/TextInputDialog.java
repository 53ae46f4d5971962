/*
 * Shows a modal AlertDialog with a single Material text field, pre-filled and capped in length,
 * and reports the entered text when the positive button is pressed. The constructor stores the
 * values and inflates dialog_edit_text. onCreate, run when the dialog is first shown, finds the
 * field and sets its text, length filter and hint. onClick reads the field and passes the string
 * to the OnTextConfirmedListener; the negative button does nothing.
 */
package eu.norvitix.wallet.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import eu.norvitix.wallet.R;

/**
 * Custom modal dialog with textInput
 */
public final class TextInputDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private Activity activity;
    private TextInputEditText inputEdit;
    private OnTextConfirmedListener listener;
    private String title;
    private String text = "";
    private String hint = "";
    private String positiveLabel = "";
    /**
     * Passed straight to LengthFilter; a value of 0 would let no characters be typed.
     */
    private int maxLength = 0;

    /**
     * callback fired when dialog is closed with positive result
     */
    public interface OnTextConfirmedListener {

        void onTextConfirmed(String text);
    }

    public TextInputDialog(Activity activity, String title, String hint, String text, int maxLength, String positiveLabel) {
        super(activity);
        this.activity = activity;
        this.title = title;
        // A null hint or text becomes an empty string, so setHint and setText in onCreate always
        // get a non-null value.
        this.hint = hint != null ? hint : "";
        this.text = text != null ? text : "";
        this.maxLength = maxLength;
        // A null or empty label falls back to the platform's OK string.
        this.positiveLabel = positiveLabel == null || positiveLabel.isEmpty() ? this.activity.getString(android.R.string.ok) : positiveLabel;

        setTitle(this.title);
        setButton(BUTTON_POSITIVE, this.positiveLabel, this);
        setButton(BUTTON_NEGATIVE, this.activity.getString(android.R.string.cancel), this);
        
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        setView(view);
    }

    /**
     * Specifies the object to receive callback when dialog is closed with positive result.
     * @param listener the object to receive callback
     */
    public void setListener (OnTextConfirmedListener listener){
        this.listener = listener;
    }

    //overriding methods
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Reads inputEdit, which is only set in onCreate; the buttons can only be pressed once the
        // dialog is shown, so it is set by then.
        if (which == BUTTON_POSITIVE) {
            //ok

            this.text = inputEdit.getText().toString();
            if (listener != null) {
                listener.onTextConfirmed(this.text);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //get views
        inputEdit = findViewById(R.id.editText);
        inputEdit.setText(this.text);
        // Replaces any filters the layout declared with just this length cap.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        TextInputLayout textInputLayout = findViewById(R.id.textInputLayout);
        textInputLayout.setHint(hint);
    }
}
