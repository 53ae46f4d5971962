/*
 * Declares the fifteen views of a card-editing layout: a card, three text inputs with their
 * layouts, two rows each with a button, two labels, and a barcode image with its label. It also
 * declares two bindable variables, a click listener and a ProgramInfo view model. The views are
 * fixed at construction. The variables sit in protected fields that a concrete binding fills
 * through the abstract setters, and getViewModel reads that field back.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pass.ProgramInfo;

public abstract class EditCardBindingBase extends ViewDataBinding {
    @NonNull
    public final TextInputEditText titleInput;
    @NonNull
    public final TextInputLayout titleInputLayout;
    @NonNull
    public final CardView cardView;
    @NonNull
    public final TextInputEditText valueInput;
    @NonNull
    public final TextInputLayout valueInputLayout;
    @NonNull
    public final LinearLayout firstRow;
    @NonNull
    public final Button firstButton;
    @NonNull
    public final LinearLayout secondRow;
    @NonNull
    public final Button secondButton;
    @NonNull
    public final TextView firstLabel;
    @NonNull
    public final TextView secondLabel;
    @NonNull
    public final TextInputEditText noteInput;
    @NonNull
    public final TextInputLayout noteInputLayout;
    @NonNull
    public final ImageView barcodeImage;
    @NonNull
    public final TextView barcodeLabel;

    /**
     * Nullable, so any code that dispatches clicks through it has to check for null first.
     */
    @Nullable
    protected View.OnClickListener mClickListener;
    /**
     * getViewModel returns this field as it is, so it returns null until a view model has been
     * set.
     */
    @Nullable
    protected ProgramInfo mViewModel;

    protected EditCardBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
        TextInputEditText titleInput, TextInputLayout titleInputLayout, CardView cardView,
        TextInputEditText valueInput, TextInputLayout valueInputLayout, LinearLayout firstRow,
        Button firstButton, LinearLayout secondRow, Button secondButton,
        TextView firstLabel, TextView secondLabel, TextInputEditText noteInput,
        TextInputLayout noteInputLayout, ImageView barcodeImage, TextView barcodeLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleInput = titleInput;
        this.titleInputLayout = titleInputLayout;
        this.cardView = cardView;
        this.valueInput = valueInput;
        this.valueInputLayout = valueInputLayout;
        this.firstRow = firstRow;
        this.firstButton = firstButton;
        this.secondRow = secondRow;
        this.secondButton = secondButton;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.noteInput = noteInput;
        this.noteInputLayout = noteInputLayout;
        this.barcodeImage = barcodeImage;
        this.barcodeLabel = barcodeLabel;
    }

    @Nullable
    public ProgramInfo getViewModel() {
        return mViewModel;
    }

    /**
     * The concrete binding decides how the listener reaches the views; nothing in this class calls
     * it.
     */
    public abstract void setClickListener(@Nullable android.view.View.OnClickListener clickListener);

    /**
     * The implementation is expected to store the model in mViewModel, since getViewModel reads
     * only that field.
     */
    public abstract void setViewModel(@Nullable ProgramInfo viewModel);
}
