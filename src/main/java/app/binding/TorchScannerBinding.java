/*
 * Binds a barcode scanner screen. torchOn picks the torch icon's drawable, and text goes to a
 * second label. Clicks on the torch icon and on the first label both go to one shared click
 * listener. Each setter sets one dirty bit (torchOn 1, text 2, clickListener 4), invalidateAll
 * sets 8, and executeBindings takes and clears the bits and updates only the views they cover.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.digitization.ui.generated.callback.ClickHandler;
import eu.norvitix.wallet.R;

public class TorchScannerBinding extends AbstractScannerBinding implements ClickHandler.Listener{
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The scanner view is found by this id at index 4; the other views come from binding tags.
        sViewsWithIds.put(R.id.zxing_barcode_scanner, 4);
    }
    // views
    private final TextView textView2;
    private final android.widget.FrameLayout frameLayout;
    // listeners
    private final View.OnClickListener iconClickListener;
    private final View.OnClickListener labelClickListener;

    private long dirtyFlags = -1L;
    public TorchScannerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Five views: 0 frame layout, 1 second label, 2 torch icon, 3 clickable label, 4 scanner.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private TorchScannerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (com.journeyapps.barcodescanner.DecoratedBarcodeView) bindings[4]
            );
        this.textView.setTag(null);
        this.frameLayout = (android.widget.FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        this.textView2 = (TextView) bindings[1];
        this.textView2.setTag(null);
        this.torchIcon.setTag(null);

        setRootTag(root);
        // listeners
        iconClickListener = new ClickHandler(this, 1);
        // Source ids 1 (icon) and 2 (label) reach _internalCallbackOnClick, and both cases forward
        // to the same listener.
        labelClickListener = new ClickHandler(this, 2);
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taken and cleared under the lock so a setter called during this pass keeps its bit
            // for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Fields are read once, so the whole pass works from the same values.
        java.lang.Boolean torchOn = ((Boolean) this.torchOn);
        String text = ((String) this.text);
        android.graphics.drawable.Drawable torchOnBoxInt16DrawableLayoutInt24DrawableLayoutInt0 = null;
        boolean torchOnBoxInt = false;

        // Mask 9 is torchOn (1) or full rebind (8). safeUnbox turns a null torchOn into false, so
        // the off icon shows until torchOn is true.
        if ((dirtyFlags & 9) != 0) {
            torchOnBoxInt = ViewDataBinding.safeUnbox(torchOn);
            if ((dirtyFlags & 9) != 0) {
                if (torchOnBoxInt) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            if (torchOnBoxInt) {
                // The drawable is resolved through the icon's own context.
                torchOnBoxInt16DrawableLayoutInt24DrawableLayoutInt0 = AppCompatResources.getDrawable(torchIcon.getContext(), R.drawable.ic_flashlight_dark_24dp);
            } else {
                torchOnBoxInt16DrawableLayoutInt24DrawableLayoutInt0 = AppCompatResources.getDrawable(torchIcon.getContext(), R.drawable.ic_flashlight_off_dark_24dp);
            }
        }
        // Attached only on a full rebind. _internalCallbackOnClick reads clickListener at click time, so bit 2 from
        // setClickListener needs no view update.
        if ((dirtyFlags & 8) != 0) {
            this.textView.setOnClickListener(this.labelClickListener);
            this.torchIcon.setOnClickListener(this.iconClickListener);
        }
        // Mask 0xa is text (2) or full rebind (8). Example: setText after the first pass leaves
        // 0x2, so only this label updates.
        if ((dirtyFlags & 0xaL) != 0) {
            // The text goes to textView2, not to the textView field that carries the click
            // listener.
            TextViewBindingAdapter.setText(this.textView2, text);
        }
        if ((dirtyFlags & 9) != 0) {
            // Applied under the same mask that chose the drawable, so the drawable is never the
            // null default here.
            ImageViewBindingAdapter.setImageDrawable(this.torchIcon, torchOnBoxInt16DrawableLayoutInt24DrawableLayoutInt0);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces all bits with 8, which every mask in executeBindings includes.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 16, 14 and 10 go to the three setters; any other id returns false.
        if (16 == variableId) {
            setTorchOn((Boolean) variable);
        }
        else if (14 == variableId) {
            setText((String) variable);
        }
        else if (10 == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        // Stored for click-time lookup in _internalCallbackOnClick.
        this.clickListener = ClickListener;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setText(@Nullable String Text) {
        this.text = Text;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setTorchOn(@Nullable Boolean TorchOn) {
        this.torchOn = TorchOn;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }


    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg0) {
        // Read at click time, so the latest listener is used; a null listener makes the click do
        // nothing.
        View.OnClickListener clickListener = this.clickListener;
        boolean ClickListenerJavaLangObjectNull = false;
        ClickListenerJavaLangObjectNull = (clickListener) != (null);

        // Any other source id does nothing. Both cases pass the clicked view, so the listener can
        // tell the icon from the label.
        switch(sourceId) {
            case 1: {
                if (ClickListenerJavaLangObjectNull) {
                    clickListener.onClick(callbackArg0);
                }
                break;
            }
            case 2: {
                if (ClickListenerJavaLangObjectNull) {
                    clickListener.onClick(callbackArg0);
                }
                break;
            }
        }


    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }
}
