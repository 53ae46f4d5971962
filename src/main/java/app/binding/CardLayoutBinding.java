/*
 * Binds one ProgramIndexItem into a card layout, with the details background depending on the
 * program id. Only an id above 0 takes the item's background colour; otherwise a fixed colour
 * string is used. The id also goes to loadCardImage together with the logo URL. Setters set dirty
 * bits (bit 0 item, bit 1 handler, bit 2 full rebind) and request a rebind, and executeBindings
 * applies them. A click on the container passes the item's program id to the handler.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.digitization.ui.ItemClickListener;
import app.digitization.ui.ViewBindingAdapters;
import app.digitization.ui.generated.callback.ClickHandler;
import eu.norvitix.wallet.R;
import pass.ProgramIndexItem;

public class CardLayoutBinding extends AbstractCardItemBinding implements ClickHandler.Listener{
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the card is found by its resource id instead of a binding tag; mapBindings places
        // it at index 4.
        sViewsWithIds.put(R.id.cardLayout, 4);
    }
    // views
    private final android.widget.LinearLayout detailsLayout;
    private final android.widget.LinearLayout container;
    private final TextView titleView;
    // listeners
    private final View.OnClickListener clickListener;

    private long dirtyFlags = -1L;
    public CardLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Five views: 0 container, 1 details layout, 2 icon, 3 title, 4 card.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CardLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            );
        // The card found by id is left as it is; only the tagged views below have their tags
        // cleared.
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.detailsLayout = (android.widget.LinearLayout) bindings[1];
        this.detailsLayout.setTag(null);
        this.titleView = (android.widget.TextView) bindings[3];
        this.titleView.setTag(null);

        this.icon.setTag(null);

        setRootTag(root);
        // listeners
        clickListener = new ClickHandler(this, 1);
        // Called after the views and listener exist so that the first pass attaches the listener
        // and reads the item.
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taken and cleared under the lock, so bits a setter sets during this pass are kept
            // for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ProgramIndexItem item = this.item;
        // Defaults for a null item. An id of 0 makes the test below false.
        long itemProgramId = 0;
        String itemTitle = null;
        String itemLogoUrl = null;
        String itemBgColor = null;
        String itemTextColor = null;
        boolean itemProgramIdLongGt0 = false;

        if ((dirtyFlags & 5) != 0) {
            if (item != null) {
                itemProgramId = item.getProgramId();
                itemTitle = item.getTitle();
                itemLogoUrl = item.getLogoUrl();
                itemTextColor = item.getTextColor();
            }
            // Example: program id 12 gives true, while a null item or any id of 0 or below gives
            // false.
            itemProgramIdLongGt0 = ((itemProgramId) > (0));
        }
        if (((dirtyFlags & 5) != 0)) {
            if (itemProgramIdLongGt0) {
                dirtyFlags |= 0x10L;
            } else {
                dirtyFlags |= 0x8L;
            }
        }
        // The colour is read only when the id test passed, so an item with id 0 never has its own
        // background applied.
        if ((dirtyFlags & 16) != 0) {
            if (item != null) {
                itemBgColor = item.getBgColor();
            }
        }
        String detailsLayoutJavaLangObjectNullString = null;
        // Computed on every pass but applied only under mask 5 below. With a false test it is the
        // fixed string.
        detailsLayoutJavaLangObjectNullString = ((itemProgramIdLongGt0) ? (itemBgColor) : "#00000000");
        if ((dirtyFlags & 5) != 0) {
            ViewBindingAdapters.setBackgroundColorHex(this.detailsLayout, detailsLayoutJavaLangObjectNullString);
            TextViewBindingAdapter.setText(this.titleView, itemTitle);
            // The program's text colour, readable on its background colour.
            ViewBindingAdapters.setTextColorHex(this.titleView, itemTextColor);
            // The program id travels with the URL, so a null item loads with id 0 and a null URL.
            ViewBindingAdapters.loadCardImage(this.icon, itemLogoUrl, itemProgramId);
        }
        // Mask 4 matches only a full rebind. The listener reads the handler at click time, so
        // setHandler needs no view update.
        if ((dirtyFlags & 4) != 0) {
            this.container.setOnClickListener(this.clickListener);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces all flags with bit 2, which both masks in executeBindings include.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 7 and 5 are routed to the setters; any other id returns false.
        if (7 == variableId) {
            setItem((pass.ProgramIndexItem) variable);
        } else if (5 == variableId) {
            setHandler((ItemClickListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHandler(@Nullable ItemClickListener Handler) {
        this.handler = Handler;
        synchronized(this) {
            // Bit 1 matches no mask in executeBindings, so only the stored field changes; the next
            // click sees it.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public void setItem(@Nullable ProgramIndexItem Item) {
        this.item = Item;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }


    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg0) {
        ItemClickListener Handler = this.handler;
        ProgramIndexItem Item = this.item;
        boolean HandlerJavaLangObjectNull = false;
        HandlerJavaLangObjectNull = (Handler) != (null);

        if (HandlerJavaLangObjectNull) {
            // A click is dropped unless both the handler and the item are set when it happens.
            if ((Item) != (null)) {
                Handler.onItemClick(Item.getProgramId());
            }
        }

    }
    /* flag bit 0=Item */
    /* flag bit 1=Handler */

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound (the local field count is 0), so a field change never
        // triggers a rebind.
        return false;
    }
}
