/*
 * Binds a single RecyclerView to a list of ProgramIndexItem and an item click listener.
 * mapBindings fills a one-slot array with no id map. Both setters mark a bit and request a rebind,
 * and executeBindings then passes the current list and listener together to bindRecyclerView.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.digitization.ui.DigitizationBindingsKt;
import app.digitization.ui.ItemClickListener;
import pass.ProgramIndexItem;

public class RecyclerListBinding extends ItemListBinding {
  private static final ViewDataBinding.IncludedLayouts includedLayouts;

  private static final SparseIntArray viewIdMap;

  static {
    includedLayouts = null;
    viewIdMap = null;
  }

  // views
  private final RecyclerView recyclerView;

  public RecyclerListBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includedLayouts, viewIdMap));
  }
  private RecyclerListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    // initialize components
    this.recyclerView = (RecyclerView) bindings[0];
    this.recyclerView.setTag(null);
    setRootTag(root);
    // The dirtyFlags field below is initialized before this constructor body runs, so invalidateAll()
    // overwrites its all-bits start with 0x4.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 is the all bit, covered by the 0x7 mask, so the first pass runs bindRecyclerView
        // even if neither setter was called.
        dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
        return false;
    }
  }

  @Override
  public void setPresenter(ItemClickListener Presenter) {
    this.presenter = Presenter;
    synchronized(this) {
        // 0x1 marks the presenter; a notifyPropertyChanged call with id 4 pairs with setVariable's
        // case 4.
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  public void setItems(List<ProgramIndexItem> Items) {
    this.items = Items;
    synchronized(this) {
        // 0x2 marks the items; id 15 pairs with setVariable's case 15.
        dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(15);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    final ItemClickListener presenterPresenter = presenter;
    final List<ProgramIndexItem> itemsItems = items;
    // The mask covers all three bits, so any change rebinds the whole list. Example: setPresenter
    // alone leaves flags at 0x1 and still calls bindRecyclerView with the current items, which are
    // null if setItems was never called.
    if ((dirtyFlags & 0x7L) != 0) {

        DigitizationBindingsKt.bindRecyclerView(this.recyclerView, itemsItems, presenterPresenter);
    }
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): items
        flag 2 (0x4L): all
    flag mapping end*/
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Ids 4 and 15 match those passed to notifyPropertyChanged() in the setters. Other ids return false and change
    // nothing.
    switch(variableId) {
        case 4 : {
            setPresenter((ItemClickListener) variable);
            return true;
        }
        case 15 : {
            setItems((List<ProgramIndexItem>) variable);
            return true;
        }
    }
    return false;
  }

    /**
     * No observable fields are registered, so this never asks for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
