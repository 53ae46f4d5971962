/*
 * Base for a data binding of a wallet form card. The form has name, email and code inputs with
 * their layouts, title, message and footer text, an icon, two button containers, and submit and
 * cancel buttons. Each is held as a final public view. A subclass passes all fifteen views up
 * through the constructor and binds viewModel and clickListener itself, since no setters are
 * declared here.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pass.ProgramInfo;

public abstract class AbstractWalletFormBinding extends ViewDataBinding {
  /**
   * The form data and the listener a subclass binds to these views; both start null.
   */
  protected ProgramInfo viewModel;
  protected View.OnClickListener clickListener;

  public final TextInputEditText emailInput;
  public final TextInputLayout emailLayout;
  public final CardView card;
  public final TextInputEditText nameInput;
  public final TextInputLayout nameLayout;
  public final LinearLayout buttonContainer;
  public final LinearLayout secondaryContainer;
  public final TextView titleView;
  public final TextView messageView;
  public final TextView footerView;
  public final Button submitButton;
  public final Button cancelButton;
  public final ImageView iconView;
  public final TextInputEditText codeInput;
  public final TextInputLayout codeLayout;

  /**
   * Views are taken by position, and the parameter order differs from the field order.
   * submitButton comes before secondaryContainer, and iconView and footerView come last. Several
   * parameters share a type, so a subclass that passes them in field order still compiles but puts
   * views in the wrong fields.
   */
  protected AbstractWalletFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputEditText emailInput, TextInputLayout emailLayout, CardView card,
      TextInputEditText nameInput, TextInputLayout nameLayout, LinearLayout buttonContainer,
      Button submitButton, LinearLayout secondaryContainer, Button cancelButton, TextView titleView,
      TextView messageView, TextInputEditText codeInput, TextInputLayout codeLayout,
      ImageView iconView, TextView footerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.card = card;
    this.nameInput = nameInput;
    this.nameLayout = nameLayout;
    this.buttonContainer = buttonContainer;
    this.secondaryContainer = secondaryContainer;
    this.titleView = titleView;
    this.messageView = messageView;
    this.submitButton = submitButton;
    this.cancelButton = cancelButton;
    this.iconView = iconView;
    this.footerView = footerView;
    this.codeInput = codeInput;
    this.codeLayout = codeLayout;
  }
}
