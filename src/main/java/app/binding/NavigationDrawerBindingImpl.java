/*
 * Binds the navigation drawer: it colours an icon and a label by the enabled flag, shows a badge
 * count, feeds the card list to the recycler, and routes eight menu rows to a NavigationHandler.
 * Each setter sets one dirty bit (0x1 enabled, 0x2 items, 0x4 badge count, 0x8 navigation handler,
 * 0x10 pass action handler) and requests a rebind; invalidateAll sets 0x20. executeBindings
 * snapshots the bits and updates only the view groups whose mask matches. Clicks go through
 * ClickHandler source ids 1 to 8 into _internalCallbackOnClick.
 */
package app.binding;

import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.digitization.ui.PassActionHandler;
import app.digitization.ui.generated.callback.ClickHandler;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.services.SelectableCard;

public class NavigationDrawerBindingImpl extends NavigationDrawerBinding  implements ClickHandler.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There is no id lookup table, so every slot is filled from mapBindings' tag scan.
        sViewsWithIds = null;
    }

    private final android.widget.ImageView iconView;

    private final android.widget.TextView labelView;

    private final android.widget.TextView countView;

    private final androidx.recyclerview.widget.RecyclerView recyclerView;

    private final android.view.View.OnClickListener settingsClickListener;
    private final android.view.View.OnClickListener allCardsClickListener;
    private final android.view.View.OnClickListener helpClickListener;
    private final android.view.View.OnClickListener recommendClickListener;
    private final android.view.View.OnClickListener rateClickListener;
    private final android.view.View.OnClickListener addCategoryClickListener;
    private final android.view.View.OnClickListener aboutClickListener;
    private final android.view.View.OnClickListener feedbackClickListener;

    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x20.
     */
    private long mDirtyFlags = -1L;

    public NavigationDrawerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // 14 is the size of the bindings array, covering slots 0 to 13.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private NavigationDrawerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // Slot order does not follow field order. Slot 13 is aboutLayout, 7 is addCategoryText, 2
        // is allCardsLayout, 1 is accountLayout and 0 is the scroll view; slots 3 to 6 are kept
        // privately below.
        super(bindingComponent, root, 0, (LinearLayout) bindings[13], (android.widget.TextView) bindings[7], (android.widget.LinearLayout) bindings[2], (android.widget.LinearLayout) bindings[9], (android.widget.LinearLayout) bindings[12], (android.widget.LinearLayout) bindings[11], (android.widget.LinearLayout) bindings[10], (android.widget.LinearLayout) bindings[8], (android.widget.LinearLayout) bindings[1], (android.widget.ScrollView) bindings[0]);
        this.iconView = (android.widget.ImageView) bindings[3];
        this.iconView.setTag(null);
        this.labelView = (android.widget.TextView) bindings[4];
        this.labelView.setTag(null);
        this.countView = (android.widget.TextView) bindings[5];
        this.countView.setTag(null);
        this.recyclerView = (androidx.recyclerview.widget.RecyclerView) bindings[6];
        this.recyclerView.setTag(null);
        this.aboutLayout.setTag(null);
        this.addCategoryText.setTag(null);
        this.allCardsLayout.setTag(null);
        this.feedbackLayout.setTag(null);
        this.helpLayout.setTag(null);
        this.rateLayout.setTag(null);
        this.recommendLayout.setTag(null);
        this.settingsLayout.setTag(null);
        this.accountLayout.setTag(null);
        this.scrollView.setTag(null);
        setRootTag(root);
        // Each handler carries the source id that _internalCallbackOnClick maps to a menu id: 1
        // all cards, 2 add category, 3 settings, 4 feedback, 5 recommend, 6 rate, 7 help, 8 about.
        this.settingsClickListener = new ClickHandler(this, 3);
        this.allCardsClickListener = new ClickHandler(this, 1);
        this.helpClickListener = new ClickHandler(this, 7);
        this.recommendClickListener = new ClickHandler(this, 5);
        this.rateClickListener = new ClickHandler(this, 6);
        this.addCategoryClickListener = new ClickHandler(this, 2);
        this.aboutClickListener = new ClickHandler(this, 8);
        this.feedbackClickListener = new ClickHandler(this, 4);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Ids 9, 3, 2, 10 and 8 select enabled, items, badge count, navigation handler and pass
        // action handler. Any other id returns false. The casts throw ClassCastException for a
        // value of the wrong type.
        if (9 == variableId) {
            setEnabled((Boolean) variable);
        }
        else if (3 == variableId) {
            // The list cast is unchecked, so element types are not verified here.
            setItems((java.util.List<SelectableCard>) variable);
        }
        else if (2 == variableId) {
            setBadgeCount((Integer) variable);
        }
        else if (10 == variableId) {
            setNavigationHandler((app.digitization.ui.NavigationHandler) variable);
        }
        else if (8 == variableId) {
            setPassActionHandler((app.digitization.ui.PassActionHandler) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setBadgeCount(Integer badgeCount) {
        this.badgeCount = badgeCount;
        // Guarded by the same lock that executeBindings uses to read and clear the flags, so a
        // change made during binding survives for the next pass.
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setItems(java.util.List<SelectableCard> items) {
        this.items = items;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setPassActionHandler(app.digitization.ui.PassActionHandler passActionHandler) {
        this.passActionHandler = passActionHandler;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setNavigationHandler(app.digitization.ui.NavigationHandler navigationHandler) {
        // Bit 0x8 matches no mask in executeBindings, so a new handler changes no view. It takes
        // effect because the click handlers read the field at click time.
        this.navigationHandler = navigationHandler;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                app.digitization.ui.NavigationHandler navigationHandler = this.navigationHandler;
                boolean navigationHandlerJavaLangObjectNull = false;
                navigationHandlerJavaLangObjectNull = (navigationHandler) != (null);
                // With no handler set, clicks on the menu rows do nothing.
                if (navigationHandlerJavaLangObjectNull) {
                    navigationHandler.onNavigationItemSelected(R.id.nav_all_cards);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                app.digitization.ui.NavigationHandler navigationHandler = this.navigationHandler;
                boolean navigationHandlerJavaLangObjectNull = false;
                navigationHandlerJavaLangObjectNull = (navigationHandler) != (null);
                if (navigationHandlerJavaLangObjectNull) {
                    navigationHandler.onNavigationItemSelected(R.id.nav_add_category);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                app.digitization.ui.NavigationHandler navigationHandler = this.navigationHandler;
                boolean navigationHandlerJavaLangObjectNull = false;
                navigationHandlerJavaLangObjectNull = (navigationHandler) != (null);
                if (navigationHandlerJavaLangObjectNull) {
                    navigationHandler.onNavigationItemSelected(R.id.nav_settings);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                app.digitization.ui.NavigationHandler navigationHandler = this.navigationHandler;
                boolean navigationHandlerJavaLangObjectNull = false;
                navigationHandlerJavaLangObjectNull = (navigationHandler) != (null);
                if (navigationHandlerJavaLangObjectNull) {
                    navigationHandler.onNavigationItemSelected(R.id.nav_feedback);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                app.digitization.ui.NavigationHandler navigationHandler = this.navigationHandler;
                boolean navigationHandlerJavaLangObjectNull = false;
                navigationHandlerJavaLangObjectNull = (navigationHandler) != (null);
                if (navigationHandlerJavaLangObjectNull) {
                    navigationHandler.onNavigationItemSelected(R.id.nav_recommend);
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                app.digitization.ui.NavigationHandler navigationHandler = this.navigationHandler;
                boolean navigationHandlerJavaLangObjectNull = false;
                navigationHandlerJavaLangObjectNull = (navigationHandler) != (null);
                if (navigationHandlerJavaLangObjectNull) {
                    navigationHandler.onNavigationItemSelected(R.id.nav_rate);
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                app.digitization.ui.NavigationHandler navigationHandler = this.navigationHandler;
                boolean navigationHandlerJavaLangObjectNull = false;
                navigationHandlerJavaLangObjectNull = (navigationHandler) != (null);
                if (navigationHandlerJavaLangObjectNull) {
                    navigationHandler.onNavigationItemSelected(R.id.nav_help);
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                app.digitization.ui.NavigationHandler navigationHandler = this.navigationHandler;
                boolean navigationHandlerJavaLangObjectNull = false;
                navigationHandlerJavaLangObjectNull = (navigationHandler) != (null);
                if (navigationHandlerJavaLangObjectNull) {
                    navigationHandler.onNavigationItemSelected(R.id.nav_about);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each variable is read once, after the flags are cleared, so every view in this pass sees
        // the same set of values.
        java.lang.Boolean enabled = this.enabled;
        java.util.List<SelectableCard> items = this.items;
        java.lang.Integer badgeCount = this.badgeCount;
        PassActionHandler passActionHandler = this.passActionHandler;
        java.lang.String countViewJavaLangStringSBadgeCount = null;
        int countViewVISIBLEViewGONE = 0;
        boolean enabledJavaLangBooleanFalse = false;
        boolean countViewIntegerGTZero = false;
        int integerValue = 0;
        int iconViewAndroidColorColorAccentLabelViewAndroidColorColorAccentLabelViewAndroidColorColorPrimaryIconViewAndroidColorColorPrimary = 0;
        int labelViewAndroidColorColorAccentLabelViewAndroidColorColorAccentLabelViewAndroidColorColorPrimaryLabelViewAndroidColorColorPrimary = 0;

        // Mask 0x21 means this runs when enabled changed or on a full invalidation.
        if ((dirtyFlags & 0x21L) != 0) {
            // A null enabled unboxes to false, which gives the icon and label colorPrimary; true
            // selects colorAccent.
            enabledJavaLangBooleanFalse = safeUnbox(enabled);
            if((dirtyFlags & 0x21L) != 0) {
                if(enabledJavaLangBooleanFalse) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x400L;
                }
            }

            // getColorFromResource resolves each colour through the given view's context, so the
            // icon and the label are resolved separately even though they use the same resource
            // ids.
            iconViewAndroidColorColorAccentLabelViewAndroidColorColorAccentLabelViewAndroidColorColorPrimaryIconViewAndroidColorColorPrimary = enabledJavaLangBooleanFalse ? getColorFromResource(iconView, R.color.colorAccent) : getColorFromResource(iconView, R.color.colorPrimary);
            labelViewAndroidColorColorAccentLabelViewAndroidColorColorAccentLabelViewAndroidColorColorPrimaryLabelViewAndroidColorColorPrimary = enabledJavaLangBooleanFalse ? getColorFromResource(labelView, R.color.colorAccent) : getColorFromResource(labelView, R.color.colorPrimary);
        }
        // Mask 0x24 means this runs when the badge count changed or on a full invalidation.
        if ((dirtyFlags & 0x24L) != 0) {
                // A null count unboxes to 0. For badgeCount 3 the text becomes "3" and the badge
                // is VISIBLE. For 0 or -2 the text is still set, but the view is GONE.
                integerValue = safeUnbox(badgeCount);
                countViewIntegerGTZero = (integerValue) > (0);
                countViewJavaLangStringSBadgeCount = java.lang.String.valueOf(integerValue);
                if((dirtyFlags & 0x24L) != 0) {
                    if(countViewIntegerGTZero) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }

            // the badge is shown only for a positive count
            countViewVISIBLEViewGONE = (countViewIntegerGTZero) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x21L) != 0) {
                // setImageTintList exists only from API 21, so older devices keep the icon's
                // original tint while the label colour still changes.
                if (getBuildSdkInt() >= 21) {
                    this.iconView.setImageTintList(Converters.convertColorToColorStateList(iconViewAndroidColorColorAccentLabelViewAndroidColorColorAccentLabelViewAndroidColorColorPrimaryIconViewAndroidColorColorPrimary));
                }
                this.labelView.setTextColor(labelViewAndroidColorColorAccentLabelViewAndroidColorColorAccentLabelViewAndroidColorColorPrimaryLabelViewAndroidColorColorPrimary);

                // The same unboxed flag, which is false when enabled is null, is also passed to
                // setTextMedium for the label.
                app.digitization.ui.ViewBindingAdapters.setTextMedium(this.labelView, enabledJavaLangBooleanFalse);
        }
        if ((dirtyFlags & 0x24L) != 0) {
                TextViewBindingAdapter.setText(this.countView, countViewJavaLangStringSBadgeCount);
            this.countView.setVisibility(countViewVISIBLEViewGONE);
        }
        // Mask 0x32 means the list, the pass action handler or a full invalidation rebinds the
        // recycler with both current values, since the helper takes them together.
        if ((dirtyFlags & 0x32L) != 0) {
                app.digitization.ui.RecyclerBindingAdapter.setItems(this.recyclerView, items, passActionHandler);
        }
        // Listeners are attached only on a full invalidation. They never need replacing, because
        // each handler looks up navigationHandler when clicked.
        if ((dirtyFlags & 0x20L) != 0) {
                this.aboutLayout.setOnClickListener(aboutClickListener);
                this.addCategoryText.setOnClickListener(addCategoryClickListener);
                this.allCardsLayout.setOnClickListener(allCardsClickListener);
                this.feedbackLayout.setOnClickListener(feedbackClickListener);
                this.helpLayout.setOnClickListener(helpClickListener);
                this.rateLayout.setOnClickListener(rateClickListener);
                this.recommendLayout.setOnClickListener(recommendClickListener);
                this.settingsLayout.setOnClickListener(settingsClickListener);
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any dirty bit is set, including the interval between a setter call and the
        // next executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing them in. 0x20 matches every mask in
                // executeBindings, so one pass refreshes all views regardless of earlier bits.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

}
