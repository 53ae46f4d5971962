/*
 * Binds one ProgramIndexItem into a card. The item's background colour fills the inner container,
 * its title and text colour go to the title view, and its logo URL is loaded into the icon. A
 * click on the container reports the item's program id to the ItemClickListener. Each setter
 * records its change in dirtyFlags and requests a rebind; executeBindings later takes and clears
 * the flags and updates only what they cover. Bit 0 is the item, bit 1 the handler and bit 2 a
 * full rebind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.binding.adapters.TextBindingAdapters;
import app.digitization.ui.ItemClickListener;
import app.digitization.ui.ViewBindingAdapters;
import callback.ClickHandler;
import pass.ProgramIndexItem;

public class CardItemBinding2 extends AbstractCardBinding implements ClickHandler.Listener{

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * With no included layouts and no views mapped by id, mapBindings finds every view through its
     * binding tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;


    // views
    private final android.widget.LinearLayout container;
    private final TextView titleView;
    // listeners
    private final View.OnClickListener clickListener;

    /**
     * Starts as all ones, but the constructor's invalidateAll replaces it with 0x4 before any
     * binding runs.
     */
    private long dirtyFlags = -1L;
    public CardItemBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns four views in index order: 0 card, 1 container, 2 title and 3 icon.
        // The private constructor casts them in that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CardItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[0]
            , (ImageView) bindings[3]
            );

        // Clears the tags that mapBindings used to find each view.
        this.card.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[1];
        this.container.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);

        this.icon.setTag(null);

        setRootTag(root);
        // listeners
        clickListener = new ClickHandler(this, 1);
        // Runs last, after every view and the listener exist, so the first pass can attach the
        // listener and read the item.
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a setter running during this pass
            // sets bits for the next pass instead of having them wiped.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ProgramIndexItem item = this.item;
        String itemTitle = null;
        String itemLogoUrl = null;
        String itemBgColor = null;
        String itemTextColor = null;

        // Mask 5 is item (1) or full rebind (4); a handler change alone (2) matches neither and
        // updates no view. Example: invalidateAll leaves 0x4 and setItem adds 0x1, so 0x5 reads
        // the item here and applies it below.
        if ((dirtyFlags & 5) != 0) {
            // A null item leaves all four strings null, and those nulls are still passed to the
            // adapters below.
            if (item != null) {
                itemTitle = item.getTitle();
                itemLogoUrl = item.getLogoUrl();
                itemBgColor = item.getBgColor();
                itemTextColor = item.getTextColor();
            }
        }
        if ((dirtyFlags & 5) != 0) {
            ViewBindingAdapters.setBackgroundColorHex(this.container, itemBgColor);
            TextBindingAdapters.setText(this.titleView, itemTitle);
            ViewBindingAdapters.setTextColorHex(this.titleView, itemTextColor);
            ViewBindingAdapters.loadImage(this.icon, itemLogoUrl, null, null, null);
        }
        // The listener is attached only on a full rebind. It looks up the current handler at click
        // time, so a later setHandler needs no view change.
        if ((dirtyFlags & 4) != 0) {
            this.container.setOnClickListener(this.clickListener);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is still set, that is, between a setter or invalidateAll and the
            // next executeBindings.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the flags rather than adding to them. Bit 2 alone matches both masks in
            // executeBindings.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 7 and 5 go to the two setters; any other id returns false so the caller knows the
        // variable is not bound here.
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
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        // The handler bit is recorded and a rebind requested, even though executeBindings updates
        // no view for bit 1.
        super.requestRebind();
    }
    public void setItem(@Nullable pass.ProgramIndexItem Item) {
        this.item = Item;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }


    @Override
    public final void onClick(int sourceId, View callbackArg0) {
        ItemClickListener Handler = this.handler;
        ProgramIndexItem Item = this.item;
        boolean HandlerJavaLangObjectNull = false;
        HandlerJavaLangObjectNull = (Handler) != (null);

        // Nothing is reported unless both the handler and the item are set when the click happens.
        if (HandlerJavaLangObjectNull) {
            if ((Item) != (null)) {
                Handler.onItemClick(Item.getProgramId());
            }
        }

    }
    /* flag bit 0=Item */
    /* flag bit 1=Handler */


}
