/*
 * Binds a ProgramInfo view model one way onto the pass detail layout and routes three clicks to a
 * single listener. Setters mark a dirty bit and request a rebind. executeBindings takes a snapshot
 * of the bits and clears them, then pushes the model's text, colours, barcode image and id-based
 * visibility into the views. On the first pass it also attaches the three click callbacks. No text
 * watchers are attached, so edits typed into the inputs are not written back to the model by this
 * class.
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
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import callback.ClickHandler;
import pass.ProgramInfo;
import text.TextBindingAdapters;
import app.digitization.ui.DigitizationBindingsKt;
import app.digitization.ui.ViewBindingAdapters;

import eu.norvitix.wallet.R;

public class EditPassDetailBindingImpl extends EditPassDetailBindingBase implements ClickHandler.Listener {

    /**
     * No included layouts; the id table below is the only extra input to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // These four id-only views fill slots 13 to 16, after the bound views in slots 0 to 12.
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
     * ClickHandler ids 1, 2 and 3 are attached to the barcode-format container, the colour-scheme
     * container and the share label in executeBindings.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback2;
    // bit 0: viewModel, bit 1: clickListener, bit 2: initial binding
    private long dirtyFlags = -1L;
    public EditPassDetailBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 slots are needed: 13 bound views plus the four views listed in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private EditPassDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order matches the base-class parameters: 4, 13, 3, 2, 5, 14, 8, 16, 12, 10, 7,
        // 15, 11. The leftover slots 0, 1, 6 and 9 become the private mboundView fields.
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
        // Once a view has been collected from its slot, its tag is reset to null.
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
        mCallback1 = new ClickHandler(this, 1);
        // Each handler reports its own id to handleClick on this binding. The handlers are built
        // before invalidateAll, which schedules the first pass that attaches them.
        mCallback3 = new ClickHandler(this, 3);
        mCallback2 = new ClickHandler(this, 2);
        // This sets bit 2 only, replacing the initial -1L. That bit both attaches the callbacks
        // and, through the 0x5 mask, loads the view model.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only ids 1 and 10 are accepted; any other id returns false without changing anything.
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
     * The field is written before bit 0 is set, so a pass that takes its snapshot afterwards reads
     * the new model. A null model is allowed and produces the default display.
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
     * Setting bit 1 and rebinding updates no view here, because handleClick reads mClickListener
     * on each click.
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
     * The three ids go through the same null-checked call, so the listener sees only the clicked
     * view. An id outside 1 to 3 is ignored.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing inside one lock keeps a concurrent setter's bit for the next
            // pass instead of losing it when this pass ends.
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

        // Both a model change (bit 0) and the first pass (bit 2) reload all values from the model.
        if ((dirtyFlags & 0x5L) != 0) {
            // Without a model, program id stays 0 and every string stays null, so the name input
            // and colour-scheme container show while the title hides.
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
            // Example: id 0 makes nameInputLayout and the colour-scheme container VISIBLE and
            // mboundView1 GONE. Id 12 reverses that. Id -1 leaves all three GONE, since it is
            // neither zero nor positive.
            this.nameInputLayout.setVisibility(viewModelProgramIdIsZeroViewVISIBLEViewGONE);
            this.changeColorSchemeContainer.setVisibility(viewModelProgramIdIsZeroViewVISIBLEViewGONE);
            ViewBindingAdapters.setTextColor(this.subtitleLabel, viewModelLabelColor);
            // The same name string goes into the name input and into the title text, which is
            // visible only for positive ids.
            TextBindingAdapters.setText(this.mboundView1, viewModelName);
            this.mboundView1.setVisibility(viewModelProgramIdIsPositiveViewVISIBLEViewGONE);
            // barcodeType selects the image shown in mboundView6, with 0 when no model is set.
            DigitizationBindingsKt.setBarcodeImage(this.mboundView6, viewModelBarcodeType);
            ViewBindingAdapters.setBackgroundColor(this.mboundView9, viewModelBackgroundColor);
            TextBindingAdapters.setText(this.noteInput, viewModelNote);
            ViewBindingAdapters.setTextColor(this.noteLabel, viewModelValueColor);
        }
        // Callbacks are attached only when bit 2 is set, which happens only through invalidateAll,
        // not on ordinary model updates.
        if ((dirtyFlags & 0x4L) != 0) {
            this.changeBarcodeFormatContainer.setOnClickListener(mCallback1);
            this.changeColorSchemeContainer.setOnClickListener(mCallback2);
            this.shareLabel.setOnClickListener(mCallback3);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports only this binding's own flags; this layout has no contained bindings.
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any bits pending before this call are overwritten. The bit-2 pass still reloads the
            // model and reattaches the callbacks, so the views end up fully refreshed.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
