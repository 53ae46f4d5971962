/*
 * Holds the three views of a drawer screen as final public fields that callers can reach directly:
 * the DrawerLayout root, its NavigationView and a FrameLayout progress container.
 * DrawerBindingImpl finds these views and passes them in through the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public abstract class DrawerBindingBase extends ViewDataBinding {
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final NavigationView navigationView;
    @NonNull
    public final FrameLayout progressBar;

    /**
     * The component, root and local field count go up to ViewDataBinding unchanged before the
     * views are stored.
     */
    protected DrawerBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
        DrawerLayout drawerLayout, NavigationView navigationView, FrameLayout progressBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;
        this.progressBar = progressBar;
    }
}
