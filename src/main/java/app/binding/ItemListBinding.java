/*
 * Declares a binding for a list layout with two variables, an item click listener and a list of
 * ProgramIndexItem. Subclasses store both values and decide when and how the list view is
 * refreshed.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.digitization.ui.ItemClickListener;
import pass.ProgramIndexItem;

import java.util.List;

public abstract class ItemListBinding extends ViewDataBinding {
  protected ItemClickListener presenter;

  protected List<ProgramIndexItem> items;

  protected ItemListBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setPresenter(ItemClickListener presenter);

  public abstract void setItems(List<ProgramIndexItem> items);
}
