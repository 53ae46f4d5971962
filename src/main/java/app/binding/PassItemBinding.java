/*
 * Base for a list row bound to one SelectableCard and a PassActionHandler. The subclass reads both
 * fields when binding and when clicks arrive.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PassItemBinding extends ViewDataBinding {

    protected eu.norvitix.wallet.services.SelectableCard passItem;

    protected app.digitization.ui.PassActionHandler actionHandler;

    protected PassItemBinding(Object _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
