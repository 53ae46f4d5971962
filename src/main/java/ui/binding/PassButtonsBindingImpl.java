/*
 * Binds a layout made of a LinearLayout and two buttons. The constructor gives each button a
 * ClickCallback with its own source id, and handleClick forwards either id to whichever
 * clickListener is set at that moment. Pending work is kept in dirtyFlags, guarded by
 * synchronizing on this. invalidateAll sets bit 0x2, and executeBindings attaches the callbacks
 * only while that bit is set.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickCallback;
import variables.BindingVariables;

public class PassButtonsBindingImpl extends PassButtonsBinding implements ClickCallback.Listener {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds = null;

    // views
    private final LinearLayout container;
    // listeners
    private final View.OnClickListener firstClickListener;
    private final View.OnClickListener secondClickListener;
    /**
     * Starts with every bit set, so the view counts as pending until the constructor's
     * invalidateAll replaces the value with 0x2.
     */
    private long dirtyFlags = -1L;

    public PassButtonsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects the layout's three views into an array. The private constructor
        // reads it as index 0 for the container, 1 for the secondary button and 2 for the primary
        // button.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            // Bit 0x1 records a listener change. executeBindings does not test this bit, because
            // the buttons' callbacks read this.clickListener on every click.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.clickListener);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BindingVariables.clickListener == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else {
            // Unknown ids return false, which tells the caller that this binding has no such
            // variable.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void handleClick(int sourceId, View callbackArg_0) {
        // Ids 1 and 2 belong to firstClickListener and secondClickListener; any other id does
        // nothing. Copying the listener into a local means the null check and the call both see
        // the same object.
        switch(sourceId) {
            case 1:
            {
                // localize variables for thread safety
                // clickListener
                View.OnClickListener clickListener = this.clickListener;
                // clickListener != null
                boolean clickListenerJavaLangObjectNull = false;



                clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {




                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
            case 2:
            {
                // localize variables for thread safety
                // clickListener
                View.OnClickListener clickListener = this.clickListener;
                // clickListener != null
                boolean clickListenerJavaLangObjectNull = false;



                clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {




                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields: nothing to rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change that arrives during
            // this pass sets new bits for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // The callbacks are crossed: primaryButton reports source id 2 and secondaryButton
            // reports id 1, and both reach the same clickListener.
            this.primaryButton.setOnClickListener(this.secondClickListener);
            this.secondaryButton.setOnClickListener(this.firstClickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment drops any other pending bit and keeps only the one executeBindings
            // tests.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    private PassButtonsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (Button) bindings[2]
                , (Button) bindings[1]
        );
        this.primaryButton.setTag(null);
        this.secondaryButton.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        // listeners
        this.firstClickListener = new ClickCallback(this, 1);
        this.secondClickListener = new ClickCallback(this, 2);
        // Setting 0x2 here makes the first binding pass attach both click callbacks.
        invalidateAll();
    }
}
