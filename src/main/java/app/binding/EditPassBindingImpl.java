/*
 * Binds a ProgramInfo view model to the pass-editing layout in both directions and routes three
 * clicks to one listener. Each setter records its variable as a bit in dirtyFlags and requests a
 * rebind. executeBindings takes a snapshot of those bits, clears them and reads the view model. It
 * then pushes text, colours, the barcode image and visibility into the views, and on the first
 * pass it also attaches text watchers and click callbacks. The watchers copy edits from the three
 * inputs back into the view model, and the click callbacks pass through handleClick to the
 * listener that is current at click time.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import callback.ClickHandler;
import pass.ProgramInfo;
import text.TextBindingAdapters;
import app.digitization.ui.DigitizationBindingsKt;
import app.digitization.ui.ViewBindingAdapters;

import eu.norvitix.wallet.R;

public class EditPassBindingImpl extends EditPassBindingBase implements ClickHandler.Listener {

    /**
     * There are no included layouts, so mapBindings needs only the id table below.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views that have an id but no binding expression are found through this table and placed
        // in slots 13 to 16, after the slots 0 to 12 used for bound views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.barcodeValueInputLayout, 13);
        sViewsWithIds.put(R.id.changeBarcodeFormatButton, 14);
        sViewsWithIds.put(R.id.noteInputLayout, 15);
        sViewsWithIds.put(R.id.changeColorSchemeButton, 16);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final ImageView mboundView6;
    @NonNull
    private final LinearLayout mboundView9;
    /**
     * The callback ids 1, 2 and 3 belong to the barcode-format container, the colour-scheme
     * container and the share label respectively, as wired in executeBindings.
     */
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback1;
    /**
     * Copies the barcode alternative text from the input into the view model each time the text
     * changes. If no view model is set, the edit is dropped.
     */
    @Nullable
    private InverseBindingListener barcodeAltInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getBarcodeAlt()
            String viewModelBarcodeAlt = TextBindingAdapters.getText(barcodeAltInput);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            ProgramInfo viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            // The model is read once into a local, so a concurrent setViewModel cannot turn it
            // null between the check and the setter call.
            if (viewModelJavaLangObjectNull) {
                viewModel.setBarcodeAlt(((String) (viewModelBarcodeAlt)));
            }
        }
    };
    /**
     * Copies the name input's text into the view model through setName. As with the barcode
     * listener, nothing is stored while the model is null.
     */
    @Nullable
    private InverseBindingListener nameInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getName()
            String viewModelName = TextBindingAdapters.getText(nameInput);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            ProgramInfo viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setName(((String) (viewModelName)));
            }
        }
    };
    /**
     * Copies the note input's text into the view model through setNote, and likewise does nothing
     * without a model.
     */
    @Nullable
    private InverseBindingListener noteInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getNote()
            String viewModelNote = TextBindingAdapters.getText(noteInput);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            ProgramInfo viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setNote(((String) (viewModelNote)));
            }
        }
    };
    // bit 0: viewModel, bit 1: clickListener, bit 2: initial binding
    private long dirtyFlags = -1L;
    /**
     * mapBindings gathers 17 slots: 0 to 12 for views marked for binding and 13 to 16 for the
     * id-only views from sViewsWithIds.
     */
    public EditPassBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private EditPassBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots map to fields positionally: 4 is the barcode alternative input, 3 the name
        // input, 2 the name layout, 5 the barcode-format container, 8 the colour-scheme container,
        // 7 the note input, 10 the subtitle, 11 the note label and 12 the share label. Slots 0, 1,
        // 6 and 9 are kept in private fields below.
        super(bindingComponent, root, 0
            , (TextInputEditText) bindings[4]
            , (TextInputLayout) bindings[13]
            , (TextInputEditText) bindings[3]
            , (TextInputLayout) bindings[2]
            , (LinearLayout) bindings[5]
            , (Button) bindings[14]
            , (LinearLayout) bindings[8]
            , (Button) bindings[16]
            , (TextView) bindings[12]
            , (TextView) bindings[10]
            , (TextInputEditText) bindings[7]
            , (TextInputLayout) bindings[15]
            , (TextView) bindings[11]
            );
        // Once a view has been taken from its slot, its tag is reset to null.
        this.barcodeAltInput.setTag(null);
        this.nameInput.setTag(null);
        this.nameInputLayout.setTag(null);
        this.changeBarcodeFormatContainer.setTag(null);
        this.changeColorSchemeContainer.setTag(null);
        this.shareLabel.setTag(null);
        this.subtitleLabel.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView6 = (ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView9 = (LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.noteInput.setTag(null);
        this.noteLabel.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new ClickHandler(this, 2);
        // Each ClickHandler carries its source id back into handleClick on this binding. All three
        // exist before invalidateAll schedules the first pass that attaches them.
        mCallback3 = new ClickHandler(this, 3);
        mCallback1 = new ClickHandler(this, 1);
        // This replaces the all-ones starting flags with bit 2 alone. The 0x5 mask in
        // executeBindings includes bit 2, so the first pass pushes view-model values as well as
        // attaching listeners.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 selects the view model and id 10 the click listener. Any other id changes nothing
        // and returns false so the caller knows it was not handled.
        if (1 == variableId) {
            setViewModel((ProgramInfo) variable);
        }
        else if (10 == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The model is stored before bit 0 is set under the lock, so any pass that takes its snapshot
     * after this point sees the new model. notifyPropertyChanged(1) then tells this binding's
     * observers that variable 1 changed.
     */
    public void setViewModel(@Nullable ProgramInfo ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * No view needs updating for a new listener, because handleClick reads mClickListener on every
     * click.
     */
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    /**
     * Each source id takes the same path: mClickListener is read once into a local, and onClick is
     * called with the clicked view only if that local is non-null. An unknown id does nothing, so
     * the listener can tell the three sources apart only by the view it receives.
     */
    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // clickListener != null
        boolean clickListenerJavaLangObjectNull = false;
        android.view.View.OnClickListener clickListener = mClickListener;
        boolean callbackArg_01 = false;
        switch(sourceId) {
        case 1: {
            clickListenerJavaLangObjectNull = (clickListener) != (null);
            if (clickListenerJavaLangObjectNull) {
                callbackArg_01 = true;
            }
            if (callbackArg_01) {
                clickListener.onClick(callbackArg_0);
            }
            break;
        }
        case 2: {
            clickListenerJavaLangObjectNull = (clickListener) != (null);
            if (clickListenerJavaLangObjectNull) {
                callbackArg_01 = true;
            }
            if (callbackArg_01) {
                clickListener.onClick(callbackArg_0);
            }
            break;
        }
        case 3: {
            clickListenerJavaLangObjectNull = (clickListener) != (null);
            if (clickListenerJavaLangObjectNull) {
                callbackArg_01 = true;
            }
            if (callbackArg_01) {
                clickListener.onClick(callbackArg_0);
            }
            break;
        }
        }
    }

    @Override
    protected void executeBindings() {
        // The copy is local, so the bit tests below work on a stable snapshot while the field is
        // already reset.
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under one lock means a setter that fires during this pass sets
            // fresh bits and schedules another pass, rather than having its bit wiped at the end
            // of this pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelNote = null;
        java.lang.String viewModelValueColor = null;
        java.lang.String viewModelBackgroundColor = null;
        long viewModelProgramId = 0;
        java.lang.String viewModelLabelColor = null;
        java.lang.String viewModelBarcodeAlt = null;
        java.lang.String viewModelName = null;
        ProgramInfo viewModel = mViewModel;
        int viewModelBarcodeType = 0;
        boolean viewModelProgramIdIsZero = false;
        boolean viewModelProgramIdIsPositive = false;
        int viewModelProgramIdIsZeroViewVISIBLEViewGONE = 0;
        int viewModelProgramIdIsPositiveViewVISIBLEViewGONE = 0;

        // 0x5 means bit 0 (the view model changed) or bit 2 (the first pass), so either case
        // reloads every value driven by the view model.
        if ((dirtyFlags & 0x5L) != 0) {
            // With a null model every value keeps its default: null strings, barcode type 0 and
            // program id 0. Program id 0 counts as zero below, which shows the name input and
            // hides the title.
            if (viewModel != null) {
                // read viewModel.programId
                viewModelProgramId = viewModel.getProgramId();
                // read viewModel.note
                viewModelNote = viewModel.getNote();
                // read viewModel.valueColor
                viewModelValueColor = viewModel.getValueColor();
                // read viewModel.backgroundColor
                viewModelBackgroundColor = viewModel.getBackgroundColor();
                // read viewModel.labelColor
                viewModelLabelColor = viewModel.getLabelColor();
                // read viewModel.barcodeAlt
                viewModelBarcodeAlt = viewModel.getBarcodeAlt();
                // read viewModel.name
                viewModelName = viewModel.getName();
                // read viewModel.barcodeType
                viewModelBarcodeType = viewModel.getBarcodeType();
            }

            // read viewModel.programId == 0
            viewModelProgramIdIsZero = (viewModelProgramId) == (0);
            // read viewModel.programId > 0
            viewModelProgramIdIsPositive = (viewModelProgramId) > (0);
            if((dirtyFlags & 0x5L) != 0) {
                if(viewModelProgramIdIsZero) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(viewModelProgramIdIsPositive) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

            // read viewModel.programId == 0 ? View.VISIBLE : View.GONE
            viewModelProgramIdIsZeroViewVISIBLEViewGONE = viewModelProgramIdIsZero ? View.VISIBLE : View.GONE;
            // read viewModel.programId > 0 ? View.VISIBLE : View.GONE
            viewModelProgramIdIsPositiveViewVISIBLEViewGONE = viewModelProgramIdIsPositive ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextBindingAdapters.setText(this.barcodeAltInput, viewModelBarcodeAlt);
            TextBindingAdapters.setText(this.nameInput, viewModelName);
            // Example: programId 0 shows nameInputLayout and the colour-scheme container and hides
            // the title mboundView1. programId 7 hides those two and shows the title. A negative
            // id such as -3 hides all three, because neither the zero test nor the positive test
            // holds.
            this.nameInputLayout.setVisibility(viewModelProgramIdIsZeroViewVISIBLEViewGONE);
            this.changeColorSchemeContainer.setVisibility(viewModelProgramIdIsZeroViewVISIBLEViewGONE);
            ViewBindingAdapters.setTextColor(this.subtitleLabel, viewModelLabelColor);
            // The name fills both the editable name input and the read-only title text
            // mboundView1; the title is visible only for positive ids.
            TextBindingAdapters.setText(this.mboundView1, viewModelName);
            this.mboundView1.setVisibility(viewModelProgramIdIsPositiveViewVISIBLEViewGONE);
            // The barcode type chooses the image shown in mboundView6; it is 0 when there is no
            // model.
            DigitizationBindingsKt.setBarcodeImage(this.mboundView6, viewModelBarcodeType);
            ViewBindingAdapters.setBackgroundColor(this.mboundView9, viewModelBackgroundColor);
            TextBindingAdapters.setText(this.noteInput, viewModelNote);
            ViewBindingAdapters.setTextColor(this.noteLabel, viewModelValueColor);
        }
        // Only invalidateAll sets bit 2, so watchers and click callbacks are attached on the first
        // pass and after each invalidateAll, not on every model change.
        if ((dirtyFlags & 0x4L) != 0) {
            // Passing null for the before, on and after handlers attaches only the inverse
            // listener, which writes the typed text back into the view model.
            TextBindingAdapters.setTextWatcher(this.barcodeAltInput, null, null, null, barcodeAltInputandroidTextAttrChanged);
            TextBindingAdapters.setTextWatcher(this.nameInput, null, null, null, nameInputandroidTextAttrChanged);
            this.changeBarcodeFormatContainer.setOnClickListener(mCallback1);
            this.changeColorSchemeContainer.setOnClickListener(mCallback2);
            this.shareLabel.setOnClickListener(mCallback3);
            TextBindingAdapters.setTextWatcher(this.noteInput, null, null, null, noteInputandroidTextAttrChanged);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only this binding's own flags are checked, since this layout has no child bindings.
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning the flags here drops any pending bits, but nothing is lost: the pass that
            // bit 2 triggers also reloads the view model through the 0x5 mask, and bit 1 drives no
            // view.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
