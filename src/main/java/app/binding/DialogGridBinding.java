/*
 * Binding for a grid dialog layout. It maps a frame layout by tag and the grid by id, and takes a
 * BarcodeFormatsAdapter as its model variable. No view is bound to any variable, so
 * executeBindings only clears the dirty flags. setModel stores the adapter in gridData without
 * setting a flag or requesting a rebind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import eu.norvitix.wallet.R;
import ui.digitization.BarcodeFormatPickerDialog;

public class DialogGridBinding extends GridBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The grid is found by this id at index 1; the frame layout at index 0 is found by its
        // tag.
        sViewsWithIds.put(R.id.dialog_grid, 1);
    }
    // views
    private final android.widget.FrameLayout frameLayout;

    private long dirtyFlags = -1L;
    public DialogGridBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private DialogGridBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.GridView) bindings[1]
            );
        this.frameLayout = (android.widget.FrameLayout) bindings[0];
        this.frameLayout.setTag(null);

        setRootTag(root);
        // Sets bit 1, the only flag this class sets, so hasPendingBindings stays true until the
        // first executeBindings.
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole pass, since no view reads the model.
            dirtyFlags = 0;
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
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 6 is accepted; any other id returns false.
        if (6 == variableId) {
            setModel((BarcodeFormatPickerDialog.BarcodeFormatsAdapter) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable BarcodeFormatPickerDialog.BarcodeFormatsAdapter Model) {
        // Because no flag is set and no rebind is requested, hasPendingBindings is unchanged by
        // this call.
        this.gridData = Model;

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this never asks for a rebind.
        return false;
    }
}
