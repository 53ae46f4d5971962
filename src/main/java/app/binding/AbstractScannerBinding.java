/*
 * Base for a barcode-scanner screen binding. It holds the label, the scanner view and the torch
 * icon, all passed up by a subclass. It also declares setters for three bindable values that the
 * subclass stores in the protected fields and applies to those views.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public abstract class AbstractScannerBinding extends ViewDataBinding {
  protected View.OnClickListener clickListener;
  /**
   * Boxed, so it may be null; setTorchOn accepts null and leaves the subclass to decide how null
   * is shown.
   */
  protected Boolean torchOn;
  protected String text;

  public final TextView textView;
  public final DecoratedBarcodeView scannerView;
  public final ImageView torchIcon;

  /**
   * The views come in parameter order, which differs from field order. The torch icon comes before
   * the scanner view.
   */
  protected AbstractScannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textView, ImageView torchIcon, DecoratedBarcodeView scannerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
    this.torchIcon = torchIcon;
    this.scannerView = scannerView;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener ClickListener);
  public abstract void setTorchOn(@Nullable Boolean TorchOn);
  public abstract void setText(@Nullable String Text);
}
