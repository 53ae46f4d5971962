/*
 * The listener and viewModel setters mark dirty bits and request a rebind. executeBindings then
 * applies the switch states, the checked-change listeners and the click listener according to
 * those bits. The two checked-change listeners are built once per binding and read mViewModel on
 * every change, so they follow whichever viewModel is set. One click listener serves accept,
 * dismiss, back and the policy link.
 */
package consentbinding;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import app.consent.viewmodel.DataPrivacyConsentViewModel;
import eu.norvitix.wallet.dataprivacy.databinding.FragmentDataPrivacyConsentPreferencesBinding;

/**
 * Slots: 0 the scroll view (root), 1 the policy link, 2 analytics switch, 3 crash-reports switch,
 * 4 accept, 5 dismiss, 6 back. Dirty bits: 0x1 listener, 0x2 viewModel, 0x4 everything. Variable
 * ids: 1 listener, 2 viewModel.
 */
public class FragmentDataPrivacyConsentPreferencesBindingImpl extends FragmentDataPrivacyConsentPreferencesBinding {
    /**
     * The constructor's invalidateAll replaces this with 0x4 before any pass runs.
     */
    private long mDirtyFlags = -1L;

    // android:onCheckedChanged="@{(v, checked) -> viewModel.setAnalyticsEnabled(checked)}"
    private final CompoundButton.OnCheckedChangeListener analyticsCheckedListener = (button, checked) -> {
        // A change made before any viewModel is set is ignored.
        DataPrivacyConsentViewModel viewModel = mViewModel;
        if (viewModel != null) {
            viewModel.setAnalyticsEnabled(checked);
        }
    };

    // android:onCheckedChanged="@{(v, checked) -> viewModel.setCrashReportsEnabled(checked)}"
    private final CompoundButton.OnCheckedChangeListener crashReportsCheckedListener = (button, checked) -> {
        DataPrivacyConsentViewModel viewModel = mViewModel;
        if (viewModel != null) {
            viewModel.setCrashReportsEnabled(checked);
        }
    };

    public FragmentDataPrivacyConsentPreferencesBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, null));
    }

    private FragmentDataPrivacyConsentPreferencesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow slot order, not argument order: the superclass takes slots 4, 2, 6, 3,
        // 5, 0, 1, and each cast must match the layout's view type.
        super(bindingComponent, root, 0, (Button) bindings[4], (SwitchCompat) bindings[2], (Button) bindings[6],
                (SwitchCompat) bindings[3], (Button) bindings[5], (NestedScrollView) bindings[0], (TextView) bindings[1]);
        this.acceptButton.setTag(null);
        this.analyticsSwitch.setTag(null);
        this.backButton.setTag(null);
        this.crashReportsSwitch.setTag(null);
        this.dismissButton.setTag(null);
        this.nestedScrollView.setTag(null);
        this.privacyPolicyLink.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // 0x4 passes all three masks in executeBindings, so the first pass sets the switches, the
        // checked listeners and the click listeners.
        synchronized(this) {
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
        // Other ids are not part of this layout and return false.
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
            // Snapshot and clear under the lock. A setter running after this sets its bit again
            // and asks for another pass.
            mDirtyFlags = 0;
        }
        View.OnClickListener listener = mListener;
        DataPrivacyConsentViewModel viewModel = mViewModel;
        // android:checked="@{viewModel.isAnalyticsEnabled()}" / "@{viewModel.isCrashReportsEnabled()}"
        if ((dirtyFlags & 0x6L) != 0 && viewModel != null) {
            CompoundButtonBindingAdapter.setChecked(this.analyticsSwitch, viewModel.isAnalyticsEnabled());
            CompoundButtonBindingAdapter.setChecked(this.crashReportsSwitch, viewModel.isCrashReportsEnabled());
        }
        // The checked-change listeners are attached only on a full pass, and only after the
        // switches got their first state, so that first state is not sent back to the viewModel.
        if ((dirtyFlags & 0x4L) != 0) {
            this.analyticsSwitch.setOnCheckedChangeListener(analyticsCheckedListener);
            this.crashReportsSwitch.setOnCheckedChangeListener(crashReportsCheckedListener);
        }
        // android:onClick="@{listener}" on the three buttons and the link
        if ((dirtyFlags & 0x5L) != 0) {
            // A null listener clears click handling on all four views.
            this.acceptButton.setOnClickListener(listener);
            this.dismissButton.setOnClickListener(listener);
            this.backButton.setOnClickListener(listener);
            this.privacyPolicyLink.setOnClickListener(listener);
        }
    }
}
