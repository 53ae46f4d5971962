/*
 * Declares a binding for a layout that holds a card and an icon, with a BFItem header variable.
 * Subclasses receive both views through the constructor and implement setHeader to store the
 * header and refresh the views.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import ui.digitization.BarcodeFormatPickerDialog;

public abstract class CardHeaderBinding extends ViewDataBinding {
  protected BarcodeFormatPickerDialog.BFItem header;

  public final CardView card;

  public final ImageView icon;

  protected CardHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView card,
      ImageView icon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.icon = icon;
  }

  public abstract void setHeader(BarcodeFormatPickerDialog.BFItem header);
}
