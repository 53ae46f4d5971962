/*
 * Exposes the toolbar view as a public field, set once by the constructor, and keeps a nullable
 * click listener in a protected field for ToolbarBindingImpl.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBindingBase extends ViewDataBinding {
    @NonNull
    public final Toolbar toolbar;

    @Nullable
    protected View.OnClickListener mClickListener;

    protected ToolbarBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
        Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
    }
}
