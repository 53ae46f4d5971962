/*
 * Previews one colour scheme: the item's background colour paints the inner layout, and its two
 * other colour strings colour the primary and secondary texts. setData sets dirty bit 0x1 and
 * invalidateAll sets 0x2. executeBindings applies all three colours when either bit is set.
 */
package app.binding;

import androidx.databinding.ViewDataBinding;

import ui.digitization.CardColorSchemePickerDialog;

public class TitleBindingImpl extends TitleBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }

    private final android.widget.FrameLayout mboundView0;

    private final android.widget.LinearLayout mboundView1;

    /**
     * All bits are set until the constructor's invalidateAll narrows the value to 0x2.
     */
    private long mDirtyFlags = -1L;

    public TitleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // Four slots, all found by layout tag: the root frame, the inner layout, and the two
        // texts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private TitleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // Slots 2 and 3 are the primary and secondary text views held by the superclass. Slots 0
        // and 1 are the frame and the inner layout kept here.
        super(bindingComponent, root, 0, (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[3]);
        this.primaryText.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.secondaryText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 7 is the data variable; any other id returns false.
        if (7 == variableId) {
            setData((CardColorSchemePickerDialog.ColorSchemeItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(CardColorSchemePickerDialog.ColorSchemeItem data) {
        this.data = data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking a snapshot and clearing under the lock means a setData during binding sets 0x1
        // again and is applied in the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CardColorSchemePickerDialog.ColorSchemeItem data = this.data;
        java.lang.String dataBgColor = null;
        java.lang.String dataLcColor = null;
        java.lang.String dataVcColor = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // With null data, all three colour strings stay null and are passed on as null to the
            // hex setters.
            if (data != null) {
                dataBgColor = data.getBgColor();
                dataLcColor = data.getLcColor();
                dataVcColor = data.getVcColor();
            }

                // getLcColor feeds the primary text and getVcColor the secondary text. getBgColor
                // goes to the inner layout, not the root frame.
                app.digitization.ui.ViewBindingAdapters.setTextColorHex(this.primaryText, dataLcColor);

                app.digitization.ui.ViewBindingAdapters.setBackgroundColorHex(this.mboundView1, dataBgColor);
                app.digitization.ui.ViewBindingAdapters.setTextColorHex(this.secondaryText, dataVcColor);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags so the next pass matches mask 0x3 and applies all three
                // colours.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
