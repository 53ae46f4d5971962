/*
 * Declares the views of a navigation drawer layout and the variables that drive it: an enabled
 * flag, a card list, a badge count and two handlers. Each abstract setter is implemented by a
 * subclass that stores the value, marks a dirty bit and requests a rebind. The view fields are
 * final and set once by the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import app.digitization.ui.PassActionHandler;

public abstract class NavigationDrawerBinding extends ViewDataBinding {
    public final LinearLayout aboutLayout;
    public final android.widget.TextView addCategoryText;
    public final android.widget.LinearLayout allCardsLayout;
    public final android.widget.LinearLayout feedbackLayout;
    public final android.widget.LinearLayout helpLayout;
    public final android.widget.LinearLayout rateLayout;
    public final android.widget.LinearLayout recommendLayout;
    public final android.widget.LinearLayout settingsLayout;
    public final android.widget.LinearLayout accountLayout;
    public final android.widget.ScrollView scrollView;

    /**
     * Cards listed in the drawer's recycler. They are passed together with passActionHandler to
     * the recycler adapter helper on each matching rebind.
     */
    protected java.util.List<eu.norvitix.wallet.services.SelectableCard> items;

    /**
     * Boxed, so it can be null. A null, zero or negative count hides the badge when bound.
     */
    protected Integer badgeCount;

    public abstract void setBadgeCount(Integer badgeCount);
    public abstract void setItems(java.util.List<eu.norvitix.wallet.services.SelectableCard> items);
    public abstract void setPassActionHandler(PassActionHandler passActionHandler);
    public abstract void setEnabled(Boolean enabled);

    /**
     * A null value is treated as false when binding.
     */
    protected Boolean enabled;

    protected app.digitization.ui.PassActionHandler passActionHandler;

    public abstract void setNavigationHandler(app.digitization.ui.NavigationHandler navigationHandler);

    /**
     * The drawer's click handlers read this at click time, so it can be replaced without a rebind.
     */
    protected app.digitization.ui.NavigationHandler navigationHandler;

    protected NavigationDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount
            , LinearLayout aboutLayout
            , android.widget.TextView addCategoryText
            , android.widget.LinearLayout allCardsLayout
            , android.widget.LinearLayout feedbackLayout
            , android.widget.LinearLayout helpLayout
            , android.widget.LinearLayout rateLayout
            , android.widget.LinearLayout recommendLayout
            , android.widget.LinearLayout settingsLayout
            , android.widget.LinearLayout accountLayout
            , android.widget.ScrollView scrollView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.aboutLayout = aboutLayout;
        this.addCategoryText = addCategoryText;
        this.allCardsLayout = allCardsLayout;
        this.feedbackLayout = feedbackLayout;
        this.helpLayout = helpLayout;
        this.rateLayout = rateLayout;
        this.recommendLayout = recommendLayout;
        this.settingsLayout = settingsLayout;
        this.accountLayout = accountLayout;
        this.scrollView = scrollView;
    }
}
