/*
 * Holds the layout's four views as final fields and the view model and click listener as protected
 * fields. Both setters are abstract, so a subclass decides how values reach the views; the getters
 * only read the protected fields, which are null until assigned.
 */
package eu.norvitix.wallet.dataprivacy.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import app.consent.viewmodel.DataPrivacyConsentViewModel;

/**
 * Binding of fragment_data_privacy_consent_main: the buttons and the policy link report their
 * clicks to the bound listener.
 */
public abstract class FragmentDataPrivacyConsentMainBinding extends ViewDataBinding {
    public final Button acceptButton;

    public final Button nextButton;

    public final NestedScrollView nestedScrollView;

    public final TextView privacyPolicyLink;

    protected DataPrivacyConsentViewModel mViewModel;

    protected View.OnClickListener mListener;

    /**
     * The caller supplies each view; they are stored as given and cannot be swapped later.
     */
    protected FragmentDataPrivacyConsentMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button acceptButton, Button nextButton, NestedScrollView nestedScrollView, TextView privacyPolicyLink) {
        super(_bindingComponent, _root, _localFieldCount);
        this.acceptButton = acceptButton;
        this.nextButton = nextButton;
        this.nestedScrollView = nestedScrollView;
        this.privacyPolicyLink = privacyPolicyLink;
    }

    /**
     * Implemented by a subclass, which decides how the view model reaches the layout.
     */
    public abstract void setViewModel(DataPrivacyConsentViewModel viewModel);

    public DataPrivacyConsentViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setListener(View.OnClickListener listener);

    public View.OnClickListener getListener() {
        return mListener;
    }
}
