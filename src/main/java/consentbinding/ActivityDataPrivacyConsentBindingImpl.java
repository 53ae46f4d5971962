/*
 * The layout has no variables or expressions: setVariable accepts no id, onFieldChange reports no
 * change, and executeBindings only clears the dirty flags. invalidateAll sets the one dirty bit
 * and asks for a rebind, so hasPendingBindings stays true until that pass runs.
 */
package consentbinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import eu.norvitix.wallet.dataprivacy.databinding.ActivityDataPrivacyConsentBinding;

/**
 * Slot 0 is the root; the nav host fragment is found by its id, not through the binding.
 */
public class ActivityDataPrivacyConsentBindingImpl extends ActivityDataPrivacyConsentBinding {
    /**
     * The all-bits start value never reaches a pass, because the constructor's invalidateAll
     * replaces it with 0x1.
     */
    private long mDirtyFlags = -1L;

    public ActivityDataPrivacyConsentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private ActivityDataPrivacyConsentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which is why onFieldChange has nothing to
        // handle.
        super(bindingComponent, root, 0);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
