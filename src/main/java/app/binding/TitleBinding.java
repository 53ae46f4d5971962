/*
 * Holds the two text views of a colour-scheme preview row and the ColorSchemeItem shown in it.
 * setData is implemented by a subclass that stores the item and schedules a rebind.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import ui.digitization.CardColorSchemePickerDialog;

public abstract class TitleBinding extends ViewDataBinding {
    public final android.widget.TextView primaryText;
    public final android.widget.TextView secondaryText;

    /**
     * Null until setData runs. A binding pass in that state hands null colours to every view.
     */
    protected CardColorSchemePickerDialog.ColorSchemeItem data;

    public abstract void setData(CardColorSchemePickerDialog.ColorSchemeItem data);

    protected TitleBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.TextView primaryText
            , android.widget.TextView secondaryText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }
}
