/*
 * Declares the same set of views as the pass-editing layout: barcode alternative, name and note
 * inputs with their layouts, barcode-format and colour-scheme containers with buttons, and share,
 * subtitle and note labels. It also declares the click listener and ProgramInfo view model that
 * EditPassDetailBindingImpl binds to them. The views are set once by the constructor. The
 * variables are protected fields, so the subclass's setters, handleClick and executeBindings share
 * them directly.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pass.ProgramInfo;

public abstract class EditPassDetailBindingBase extends ViewDataBinding {
    @NonNull
    public final TextInputEditText barcodeAltInput;
    @NonNull
    public final TextInputLayout barcodeValueInputLayout;
    @NonNull
    public final TextInputEditText nameInput;
    @NonNull
    public final TextInputLayout nameInputLayout;
    @NonNull
    public final LinearLayout changeBarcodeFormatContainer;
    @NonNull
    public final Button changeBarcodeFormatButton;
    @NonNull
    public final LinearLayout changeColorSchemeContainer;
    @NonNull
    public final Button changeColorSchemeButton;
    @NonNull
    public final TextView shareLabel;
    @NonNull
    public final TextView subtitleLabel;
    @NonNull
    public final TextInputEditText noteInput;
    @NonNull
    public final TextInputLayout noteInputLayout;
    @NonNull
    public final TextView noteLabel;

    /**
     * EditPassDetailBindingImpl reads this field only when a click arrives, so a null value simply
     * makes clicks do nothing.
     */
    @Nullable
    protected View.OnClickListener mClickListener;
    /**
     * Read by EditPassDetailBindingImpl's executeBindings to fill the views. While it is null, the
     * views get null text, barcode type 0 and the visibility used for program id 0.
     */
    @Nullable
    protected ProgramInfo mViewModel;

    /**
     * The arguments are positional and must line up with the slot casts in
     * EditPassDetailBindingImpl's constructor. Several of them share a type, so a swap would
     * compile and bind the wrong view.
     */
    protected EditPassDetailBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
        TextInputEditText barcodeAltInput, TextInputLayout barcodeValueInputLayout,
        TextInputEditText nameInput, TextInputLayout nameInputLayout,
        LinearLayout changeBarcodeFormatContainer, Button changeBarcodeFormatButton,
        LinearLayout changeColorSchemeContainer, Button changeColorSchemeButton,
        TextView shareLabel, TextView subtitleLabel, TextInputEditText noteInput,
        TextInputLayout noteInputLayout, TextView noteLabel) {
        // The local field count is passed through unchanged; EditPassDetailBindingImpl passes 0,
        // so no observable fields are tracked.
        super(_bindingComponent, _root, _localFieldCount);
        this.barcodeAltInput = barcodeAltInput;
        this.barcodeValueInputLayout = barcodeValueInputLayout;
        this.nameInput = nameInput;
        this.nameInputLayout = nameInputLayout;
        this.changeBarcodeFormatContainer = changeBarcodeFormatContainer;
        this.changeBarcodeFormatButton = changeBarcodeFormatButton;
        this.changeColorSchemeContainer = changeColorSchemeContainer;
        this.changeColorSchemeButton = changeColorSchemeButton;
        this.shareLabel = shareLabel;
        this.subtitleLabel = subtitleLabel;
        this.noteInput = noteInput;
        this.noteInputLayout = noteInputLayout;
        this.noteLabel = noteLabel;
    }
}
