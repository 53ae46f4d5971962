/*
 * Declares the views of a pass-editing layout: inputs for barcode alternative text, name and note
 * with their layouts, containers and buttons for changing the barcode format and colour scheme,
 * and share, subtitle and note labels. It also declares the click listener and the ProgramInfo
 * view model that EditPassBindingImpl binds to these views. The views are final and set once in
 * the constructor. The two variables live in protected fields, so the subclass's setters, click
 * handling and executeBindings can read and write them.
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

public abstract class EditPassBindingBase extends ViewDataBinding {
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
     * EditPassBindingImpl reads this field at click time in handleClick, so a replaced listener
     * takes effect on the next click without a rebind.
     */
    @Nullable
    protected View.OnClickListener mClickListener;
    /**
     * executeBindings reads this field to fill the views, and the text-change listeners write user
     * edits back into it. While it is null, those edits are dropped and the views show default
     * values.
     */
    @Nullable
    protected ProgramInfo mViewModel;

    /**
     * The argument order has to match the positional casts in EditPassBindingImpl's constructor;
     * swapping two arguments of the same type would bind the wrong view without any error.
     */
    protected EditPassBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
        TextInputEditText barcodeAltInput, TextInputLayout barcodeValueInputLayout,
        TextInputEditText nameInput, TextInputLayout nameInputLayout,
        LinearLayout changeBarcodeFormatContainer, Button changeBarcodeFormatButton,
        LinearLayout changeColorSchemeContainer, Button changeColorSchemeButton,
        TextView shareLabel, TextView subtitleLabel, TextInputEditText noteInput,
        TextInputLayout noteInputLayout, TextView noteLabel) {
        // The local field count passes through unchanged; EditPassBindingImpl passes 0.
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
