/*
 * Abstract base holding only the root view; the binding component and local field count pass
 * straight to ViewDataBinding.
 */
package eu.norvitix.wallet.dataprivacy.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_data_privacy_consent: the host of the consent navigation graph. It has no
 * variables.
 */
public abstract class ActivityDataPrivacyConsentBinding extends ViewDataBinding {
    protected ActivityDataPrivacyConsentBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
