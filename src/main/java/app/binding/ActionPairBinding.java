/*
 * Holds direct references to the views of a two-button layout, along with the click listener that
 * both buttons share. A subclass fills the view fields through the constructor and implements
 * setClickListener to store the listener and schedule a rebind.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ActionPairBinding extends ViewDataBinding {
    public final android.widget.RelativeLayout firstButton;
    public final android.widget.RelativeLayout secondButton;
    public final android.widget.ImageView firstIcon;
    public final android.widget.ImageView secondIcon;
    public final android.widget.LinearLayout container;
    public final android.widget.TextView firstTitle;
    public final android.widget.TextView secondTitle;

    /**
     * The subclass reads this at click time, so it may still be null when a click arrives; in that
     * case the click is ignored.
     */
    protected android.view.View.OnClickListener clickListener;

    public abstract void setClickListener(android.view.View.OnClickListener clickListener);

    /**
     * Passes the root and the local field count on to ViewDataBinding, then stores each view once.
     * The view fields are final and never reassigned.
     */
    protected ActionPairBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.RelativeLayout firstButton
            , android.widget.RelativeLayout secondButton
            , android.widget.ImageView firstIcon
            , android.widget.ImageView secondIcon
            , android.widget.LinearLayout container
            , android.widget.TextView firstTitle
            , android.widget.TextView secondTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.container = container;
        this.firstTitle = firstTitle;
        this.secondTitle = secondTitle;
    }
}
