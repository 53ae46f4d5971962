/*
 * Wires the two buttons of the action-pair layout to one shared OnClickListener. Each button gets
 * its own ClickHandler with a source id, and both ids route through _internalCallbackOnClick to
 * whatever listener is stored when the click happens. Dirty bit 0x1 marks a new listener and 0x2 a
 * full invalidation. Only 0x2 makes executeBindings attach the handlers.
 */
package app.binding;

import androidx.databinding.ViewDataBinding;

import app.digitization.ui.generated.callback.ClickHandler;
import eu.norvitix.wallet.R;

public class ActionPairBindingImpl extends ActionPairBinding  implements ClickHandler.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to slots in the bindings array for views that are located by id. For example,
     * R.id.ic1 fills slot 4, which the constructor passes on as firstIcon.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ic1, 4);
        sViewsWithIds.put(R.id.title1, 5);
        sViewsWithIds.put(R.id.ic2, 6);
        sViewsWithIds.put(R.id.title2, 7);
    }

    private final android.widget.FrameLayout mboundView2;
    private final android.view.View.OnClickListener firstClickListener;
    private final android.view.View.OnClickListener secondClickListener;

    /**
     * Starts with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll replaces the value with 0x2.
     */
    private long mDirtyFlags = -1L;

    public ActionPairBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // A slot count of 8 covers indices 0 to 7, which the private constructor reads: 0
        // container, 1 secondButton, 2 the frame, 3 firstButton, 4 to 7 the icons and titles.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ActionPairBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.RelativeLayout) bindings[3], (android.widget.RelativeLayout) bindings[1], (android.widget.ImageView) bindings[4], (android.widget.ImageView) bindings[6], (android.widget.LinearLayout) bindings[0], (android.widget.TextView) bindings[5], (android.widget.TextView) bindings[7]);
        // Clears the tag that located the view during mapBindings, leaving the view's tag free for
        // other use.
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        this.mboundView2 = (android.widget.FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.container.setTag(null);
        setRootTag(root);
        // Source ids 1 and 2 are the values _internalCallbackOnClick switches on.
        this.firstClickListener = new ClickHandler(this, 1);
        this.secondClickListener = new ClickHandler(this, 2);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 10 is the clickListener variable. Any other id returns false, so the caller knows
        // nothing was set.
        if (10 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setClickListener(android.view.View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // The lock guards the dirty flags against a concurrent executeBindings, which reads and
        // clears them under the same lock.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                boolean clickListenerJavaLangObjectNull = false;
                // Copying the field into a local keeps the null check and the call on the same
                // object, even if setClickListener runs in between.
                android.view.View.OnClickListener clickListener = this.clickListener;
                clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {
                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                boolean clickListenerJavaLangObjectNull = false;
                android.view.View.OnClickListener clickListener = this.clickListener;
                clickListenerJavaLangObjectNull = (clickListener) != (null);
                if (clickListenerJavaLangObjectNull) {
                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Runs only after invalidateAll. A later setClickListener sets just 0x1, which needs no
        // rebinding because the handlers read the current listener on each click.
        if ((dirtyFlags & 0x2L) != 0) {
                // Both ClickHandlers forward to the same stored listener, so which source id each
                // button carries does not change what runs.
                this.firstButton.setOnClickListener(secondClickListener);
                this.secondButton.setOnClickListener(firstClickListener);
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

}
