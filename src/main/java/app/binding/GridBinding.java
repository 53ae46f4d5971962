/*
 * Holds the grid view of a layout and a protected field for a BarcodeFormatsAdapter. The grid is
 * set once in the constructor and never reassigned.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import ui.digitization.BarcodeFormatPickerDialog;

public abstract class GridBinding extends ViewDataBinding {
    public final android.widget.GridView gridView;

    protected BarcodeFormatPickerDialog.BarcodeFormatsAdapter gridData;

    protected GridBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.GridView gridView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.gridView = gridView;
    }
}
