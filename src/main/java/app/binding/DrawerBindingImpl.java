/*
 * Builds the drawer binding by mapping the inflated view tree into numbered slots and attaching
 * the included side-bar layout as a child binding. It binds no variables of its own, so each pass
 * only clears its flag and then runs the child's bindings. invalidateAll and hasPendingBindings
 * likewise combine this binding's own flag with the child's state.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import eu.norvitix.wallet.R;

public class DrawerBindingImpl extends DrawerBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots are used: 0 is the root drawer, 1 is the navigation view, 2 is the side-bar
        // binding included under slot 1, and 3 is the progress bar, found by its id.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(1
            , new String[] {"nav_side_bar"}
            , new int[] {2}
            , new int[] {R.layout.nav_side_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progressBar, 3);
    }
    // included nav_side_bar layout
    @NonNull
    private final NavigationDrawerBinding mboundView2;
    private long dirtyFlags = -1L;
    public DrawerBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills a four-element array at those indexes, which the
        // private constructor then casts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (DrawerLayout) bindings[0]
            , (NavigationView) bindings[1]
            , (FrameLayout) bindings[3]
            );
        this.drawerLayout.setTag(null);
        this.mboundView2 = (NavigationDrawerBinding) bindings[2];
        // The child field has to be assigned before invalidateAll on the last line of the
        // constructor, because that method calls mboundView2.invalidateAll.
        setContainedBinding(this.mboundView2);
        this.navigationView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
        // The child's bindings are run inside this pass, so one rebind of the drawer also brings
        // the side bar up to date.
        ViewDataBinding.executeBindingsOn(this.mboundView2);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // If this binding has nothing pending, the child is checked next, so a change in the
            // side bar alone still reports true.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView2.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        mboundView2.invalidateAll();
        requestRebind();
    }
}
