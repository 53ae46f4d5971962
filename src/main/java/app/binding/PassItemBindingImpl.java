/*
 * Binds one card row: the card's name as the title, a position count shown only when positive, and
 * accent or primary colours depending on whether the card is selected. setPassItem sets dirty bit
 * 0x1, setActionHandler sets 0x2 and invalidateAll sets 0x4. executeBindings refreshes the views
 * on mask 0x5 and attaches the click and long-click listeners on 0x4. Clicks and long clicks on
 * the row root forward the card's pass id to the action handler, which is read at the moment of
 * the event.
 */
package app.binding;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.digitization.ui.PassActionHandler;
import app.digitization.ui.generated.callback.ClickHandler;
import app.digitization.ui.generated.callback.LongClickListeners;
import eu.norvitix.wallet.R;

public class PassItemBindingImpl extends PassItemBinding   implements LongClickListeners.LongClickHandler, ClickHandler.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }

    private final android.widget.LinearLayout mboundView0;

    private final android.widget.ImageView iconView;

    private final android.widget.TextView titleView;

    private final android.widget.TextView countView;

    private final android.view.View.OnLongClickListener longClickListener;

    private final android.view.View.OnClickListener clickListener;

    /**
     * All bits are set until the constructor's invalidateAll narrows the value to 0x4.
     */
    private long mDirtyFlags = -1L;

    public PassItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // Four slots: the row root, icon, title and count. All are found by layout tag, since
        // there is no id table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private PassItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.iconView = (android.widget.ImageView) bindings[1];
        this.iconView.setTag(null);
        this.titleView = (android.widget.TextView) bindings[2];
        this.titleView.setTag(null);
        this.countView = (android.widget.TextView) bindings[3];
        this.countView.setTag(null);
        setRootTag(root);
        // The long-click and click wrappers call back into this binding with source ids 1 and 2.
        // Both callbacks ignore the id, because the row has only one view of each kind.
        this.longClickListener = new LongClickListeners(this, 1);
        this.clickListener = new ClickHandler(this, 2);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 7 sets the card and id 5 sets the handler; any other id returns false.
        if (7 == variableId) {
            setPassItem((eu.norvitix.wallet.services.SelectableCard) variable);
        }
        else if (5 == variableId) {
            setActionHandler((app.digitization.ui.PassActionHandler) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setActionHandler(PassActionHandler actionHandler) {
        this.actionHandler = actionHandler;
        synchronized(this) {
            // Bit 0x2 is in no executeBindings mask, so a new handler changes no view. The
            // callbacks pick it up on the next click.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    public void setPassItem(eu.norvitix.wallet.services.SelectableCard passItem) {
        this.passItem = passItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        eu.norvitix.wallet.services.SelectableCard passItem = this.passItem;
        app.digitization.ui.PassActionHandler actionHandler = this.actionHandler;
        // Both values must be present; otherwise the click does nothing. The second argument is
        // the constant 0.
        if (actionHandler != null && passItem != null) {
            actionHandler.onCategoryClick(passItem.getPassId(), 0);
        }
    }

    @Override
    public final boolean _internalCallbackOnLongClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        eu.norvitix.wallet.services.SelectableCard passItem = this.passItem;
        app.digitization.ui.PassActionHandler actionHandler = this.actionHandler;
        // Returning false when the handler or the card is missing leaves the long click
        // unconsumed. Otherwise the handler's own result decides.
        return actionHandler != null && passItem != null ? actionHandler.onCategoryLongClick(callbackArg_0, passItem.getPassId(), 0) : false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        int passItemPosition = 0;
        // Taking a snapshot and clearing under the lock means a setter called during binding sets
        // its bit again for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        eu.norvitix.wallet.services.SelectableCard passItem = this.passItem;
        boolean passItemSelected = false;
        java.lang.String passItemName = null;
        boolean passItemPositionIntegerGT0 = false;
        int passItemSelectedAndroidColorColorAccentPassItemSelectedAndroidColorColorPrimaryIconAndroidColorColorAccentIconAndroidColorColorPrimary = 0;
        int passItemPositionViewVISIBLEViewGONE = 0;
        int passItemSelectedAndroidColorColorAccentPassItemSelectedAndroidColorColorPrimaryTitleViewAndroidColorColorAccentTitleViewAndroidColorColorPrimary = 0;
        java.lang.String integerGt0JavaLangStringSPosition = null;

        if ((dirtyFlags & 0x5L) != 0) {
            // A null card leaves position 0, not selected and no name. The row then shows primary
            // colours, null title text and a hidden count.
            if (passItem != null) {
                passItemPosition = passItem.getPosition();
                passItemSelected = passItem.isSelected();
                passItemName = passItem.getName();
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(passItemSelected) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x80L;
                }
            }
                // Example: position 3 gives the text "3" and VISIBLE. Position 0 or a negative
                // position gives GONE, though the text is still set.
                passItemPositionIntegerGT0 = passItemPosition > 0;
                integerGt0JavaLangStringSPosition = java.lang.String.valueOf(passItemPosition);
                // getColorFromResource resolves each colour through the given view's context. A
                // selected card picks colorAccent; otherwise colorPrimary is used.
                passItemSelectedAndroidColorColorAccentPassItemSelectedAndroidColorColorPrimaryTitleViewAndroidColorColorAccentTitleViewAndroidColorColorPrimary = (passItemSelected) ? (getColorFromResource(this.titleView, R.color.colorAccent)) : (getColorFromResource(this.titleView, R.color.colorPrimary));
                passItemSelectedAndroidColorColorAccentPassItemSelectedAndroidColorColorPrimaryIconAndroidColorColorAccentIconAndroidColorColorPrimary = (passItemSelected) ? (getColorFromResource(this.iconView, R.color.colorAccent)) : (getColorFromResource(this.iconView, R.color.colorPrimary));
            if((dirtyFlags & 0x5L) != 0) {
                if(passItemPositionIntegerGT0) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                // the count is shown only when it is positive
                passItemPositionViewVISIBLEViewGONE = ((passItemPositionIntegerGT0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Listeners are attached only on a full invalidation. They need no rebinding when the card
        // or handler changes, since the callbacks read the fields at event time.
        if ((dirtyFlags & 0x4L) != 0) {
                this.mboundView0.setOnLongClickListener(longClickListener);
                this.mboundView0.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
                // setImageTintList exists only from API 21. Below that, the icon keeps its tint
                // while the title colour still follows the selection.
                if (getBuildSdkInt() >= 21) {
                    this.iconView.setImageTintList(Converters.convertColorToColorStateList(passItemSelectedAndroidColorColorAccentPassItemSelectedAndroidColorColorPrimaryIconAndroidColorColorAccentIconAndroidColorColorPrimary));
                }
                this.titleView.setTextColor(passItemSelectedAndroidColorColorAccentPassItemSelectedAndroidColorColorPrimaryTitleViewAndroidColorColorAccentTitleViewAndroidColorColorPrimary);

                app.digitization.ui.ViewBindingAdapters.setTextMedium(this.titleView, passItemSelected);
                TextViewBindingAdapter.setText(this.titleView, passItemName);
                TextViewBindingAdapter.setText(this.countView, integerGt0JavaLangStringSPosition);
            this.countView.setVisibility(passItemPositionViewVISIBLEViewGONE);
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
                // Replaces the flags with 0x4. Because 0x4 also matches mask 0x5, the first pass
                // after construction binds both the listeners and all row views.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
