/*
 * Holds seven views of the layout as final fields, including the two switches, and keeps the view
 * model and click listener in protected fields. The two setters are abstract, so a subclass
 * decides how values reach the views; the getters only read the fields, which are null until
 * assigned.
 */
package eu.norvitix.wallet.dataprivacy.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import app.consent.viewmodel.DataPrivacyConsentViewModel;

/**
 * Binding of fragment_data_privacy_consent_preferences: the two switches show and store the
 * choices of the view model; the buttons and the policy link report their clicks to the listener.
 */
public abstract class FragmentDataPrivacyConsentPreferencesBinding extends ViewDataBinding {
    public final Button acceptButton;

    public final SwitchCompat analyticsSwitch;

    public final Button backButton;

    public final SwitchCompat crashReportsSwitch;

    public final Button dismissButton;

    public final NestedScrollView nestedScrollView;

    public final TextView privacyPolicyLink;

    protected DataPrivacyConsentViewModel mViewModel;

    protected View.OnClickListener mListener;

    /**
     * Views arrive in alphabetical order of their names; three Buttons and two switches share
     * types, so a swapped argument still compiles.
     */
    protected FragmentDataPrivacyConsentPreferencesBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button acceptButton, SwitchCompat analyticsSwitch, Button backButton, SwitchCompat crashReportsSwitch,
            Button dismissButton, NestedScrollView nestedScrollView, TextView privacyPolicyLink) {
        super(_bindingComponent, _root, _localFieldCount);
        this.acceptButton = acceptButton;
        this.analyticsSwitch = analyticsSwitch;
        this.backButton = backButton;
        this.crashReportsSwitch = crashReportsSwitch;
        this.dismissButton = dismissButton;
        this.nestedScrollView = nestedScrollView;
        this.privacyPolicyLink = privacyPolicyLink;
    }

    public abstract void setViewModel(DataPrivacyConsentViewModel viewModel);

    public DataPrivacyConsentViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * One listener serves every button and the policy link, so it tells them apart by the clicked
     * view.
     */
    public abstract void setListener(View.OnClickListener listener);

    public View.OnClickListener getListener() {
        return mListener;
    }
}
