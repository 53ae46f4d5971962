/*
 * Shows one barcode-format choice, taking its title and icon from a BFItem header. setHeader or
 * setVariable store the item and request a rebind. executeBindings later reads the item's name and
 * resource id and pushes both to the views in one pass.
 */
package app.binding;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.digitization.ui.ViewBindingAdapters;
import eu.norvitix.wallet.R;
import ui.digitization.BarcodeFormatPickerDialog;

/**
 * Binds a BFItem header to a title and an icon. Bit 0x1 marks a new header and bit 0x2
 * a full invalidation. executeBindings repaints when either is set (mask 0x3).
 */
public class CardItemBinding extends CardHeaderBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Only the card layout is looked up by id, into slot 3. The frame, icon and title come from
     * mapBindings' tag lookup.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cardLayout, 3);
    }

    /**
     * All bits are set until the constructor's invalidateAll narrows the value to 0x2, so
     * hasPendingBindings is true from construction.
     */
    private long mDirtyFlags = -1L;
    private final android.widget.FrameLayout mboundView0;
    private final android.widget.TextView titleView;

    public CardItemBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private CardItemBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // Slot 3 becomes the card view and slot 1 the icon, both held by the superclass. Slot 0 is
        // the frame and slot 2 the title.
        super(bindingComponent, root, 0, (androidx.cardview.widget.CardView) bindings[3], (android.widget.ImageView) bindings[1]);
        mboundView0 = (android.widget.FrameLayout) bindings[0];
        mboundView0.setTag(null);
        this.titleView = (android.widget.TextView) bindings[2];
        this.titleView.setTag(null);
        this.icon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setHeader(BarcodeFormatPickerDialog.BFItem header) {
        this.header = header;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking a snapshot and clearing under the lock means a header set while binding runs sets
        // 0x1 again and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int headerResId = 0;
        java.lang.String headerName = null;
        BarcodeFormatPickerDialog.BFItem header = this.header;
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null header, the title gets null text and the icon gets resource id 0.
            if (header != null) {
                headerResId = header.getResId();
                headerName = header.getName();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(titleView, headerName);
            ViewBindingAdapters.setImageResourceId(this.icon, headerResId);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean _isVariableSet = true;
        // Id 7 is the header variable; any other id returns false.
        if (7 == variableId) {
            setHeader((BarcodeFormatPickerDialog.BFItem) variable);
            _isVariableSet = true;
        }
        else {
            _isVariableSet = false;
        }
        return _isVariableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
