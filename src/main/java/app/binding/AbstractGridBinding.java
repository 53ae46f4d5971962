/*
 * Base for a data binding around a grid dialog. A subclass passes up the GridView, and its
 * setModel stores a ColorSchemesAdapter in model.
 */
package app.binding;

import android.view.View;
import android.widget.GridView;

import androidx.databinding.ViewDataBinding;

import ui.digitization.CardColorSchemePickerDialog;

public abstract class AbstractGridBinding extends ViewDataBinding {
  protected CardColorSchemePickerDialog.ColorSchemesAdapter model;

  /**
   * Final and assigned once in the constructor, from the view the subclass mapped.
   */
  public final GridView gridView;

  protected AbstractGridBinding(Object _bindingComponent, View _root,
      int _localFieldCount, GridView gridView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gridView = gridView;
  }
}
