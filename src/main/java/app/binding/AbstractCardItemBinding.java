/*
 * Base for a card binding with the same shape as the other card base. A subclass passes up the
 * card and icon views, then sets the item and handler fields that its bindings read.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import app.digitization.ui.ItemClickListener;
import pass.ProgramIndexItem;

public abstract class AbstractCardItemBinding extends ViewDataBinding {
  /**
   * Both start null until the subclass setters run.
   */
  protected ProgramIndexItem item;
  protected ItemClickListener handler;

  public final CardView card;
  public final ImageView icon;

  protected AbstractCardItemBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView card, ImageView icon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.icon = icon;
  }
}
