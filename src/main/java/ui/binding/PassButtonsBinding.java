/*
 * Abstract data-binding base for a two-button layout. It holds the primary and secondary buttons
 * that a subclass passes to its constructor, and a click listener that the subclass stores through
 * setClickListener.
 */
package ui.binding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

public abstract class PassButtonsBinding extends ViewDataBinding {
  public final Button primaryButton;

  public final Button secondaryButton;

  protected View.OnClickListener clickListener;

  protected PassButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button primaryButton, Button secondaryButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
  }

  public abstract void setClickListener(View.OnClickListener clickListener);
}
