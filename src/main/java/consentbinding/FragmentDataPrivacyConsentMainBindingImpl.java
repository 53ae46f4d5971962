/*
 * Setting listener or viewModel records its dirty bit under the object's lock, notifies observers
 * with the variable id and asks for a rebind. executeBindings then applies only the expressions
 * whose bits are set. The same listener serves the accept button, the next button and the policy
 * link, and it gets the clicked view so it can tell them apart.
 */
package consentbinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;

import app.consent.viewmodel.DataPrivacyConsentViewModel;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.dataprivacy.databinding.FragmentDataPrivacyConsentMainBinding;

/**
 * Slots: 0 the scroll view (root), 1 the policy link, 2 accept, 3 next, 4 the consent text. Dirty
 * bits: 0x1 listener, 0x2 viewModel, 0x4 everything. Variable ids: 1 listener, 2 viewModel.
 */
public class FragmentDataPrivacyConsentMainBindingImpl extends FragmentDataPrivacyConsentMainBinding {
    /**
     * The constructor's invalidateAll replaces this all-bits start value.
     */
    private long mDirtyFlags = -1L;

    /**
     * Slot 4 is not passed to the superclass, so it is held here.
     */
    private final TextView mboundView4;

    public FragmentDataPrivacyConsentMainBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, null));
    }

    private FragmentDataPrivacyConsentMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type at that slot in the layout, or construction throws
        // ClassCastException.
        super(bindingComponent, root, 0, (Button) bindings[2], (Button) bindings[3],
                (NestedScrollView) bindings[0], (TextView) bindings[1]);
        this.acceptButton.setTag(null);
        this.nextButton.setTag(null);
        this.nestedScrollView.setTag(null);
        this.privacyPolicyLink.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 matches both masks in executeBindings (0x5 and 0x6), so the first pass sets the
            // listeners and the text.
            mDirtyFlags = 0x4L;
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
        // Unknown ids return false, telling the caller the variable is not part of this layout.
        switch (variableId) {
            case 1:
                setListener((View.OnClickListener) variable);
                return true;
            case 2:
                setViewModel((DataPrivacyConsentViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setListener(View.OnClickListener listener) {
        this.mListener = listener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setViewModel(DataPrivacyConsentViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear under the lock. A setter that runs after this sets its bit again
            // and requests a new pass, so no change is lost.
            mDirtyFlags = 0;
        }
        View.OnClickListener listener = mListener;
        // android:onClick="@{listener}" on the two buttons and the link
        if ((dirtyFlags & 0x5L) != 0) {
            // A null listener clears click handling on all three views.
            this.acceptButton.setOnClickListener(listener);
            this.nextButton.setOnClickListener(listener);
            this.privacyPolicyLink.setOnClickListener(listener);
        }
        DataPrivacyConsentViewModel viewModel = mViewModel;
        // android:text="@{@string/dpc_consent_text(viewModel.consentText)}"
        if ((dirtyFlags & 0x6L) != 0) {
            // Example: calling only setViewModel gives flags 0x2. 0x2 & 0x5 is 0, so the listeners
            // stay; 0x2 & 0x6 is 2, so the text is redone. A null viewModel blanks the text.
            this.mboundView4.setText(viewModel == null ? null
                    : this.mboundView4.getResources().getString(R.string.dpc_consent_text, viewModel.getConsentText()));
        }
    }
}
