/*
 * Binds a subclass's layout, makes its toolbar the action bar with up navigation, and swaps
 * ToolbarFragment screens in a container. showFragment replaces the container's content and
 * records it on the back stack under the fragment's tag, then copies the fragment's title,
 * subtitle and menu into the toolbar. popBackStack finds the previous fragment again by that same
 * name. The menu handed to onCreateOptionsMenu is kept so later fragment changes can rebuild it;
 * before that call, menu changes are skipped.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import eu.norvitix.wallet.R;
import eu.norvitix.wallet.utils.ViewUtils;

public abstract class ToolbarActivity extends AppCompatActivity {

    protected final FragmentManager fragmentManager = getSupportFragmentManager();
    protected ToolbarFragment currentFragment = null;
    protected Toolbar toolbar;
    protected ActionBar actionBar;
    private ViewDataBinding binding;
    private Menu menu;

    /**
     * Clears the saved menu and inflates the fragment's menu only for a positive id; does nothing
     * before onCreateOptionsMenu has run.
     */
    private void inflateMenuFor(final ToolbarFragment fragment) {
        if (menu != null) {
            menu.clear();
            if (fragment.getMenuId() > 0) {
                getMenuInflater().inflate(fragment.getMenuId(), menu);
            }
        }
    }

    private void updateToolbar(final ToolbarFragment fragment) {
        if (toolbar != null) {
            toolbar.setTitle(fragment.getTitle());
            toolbar.setSubtitle(fragment.getSubtitle());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, getLayoutId());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        if (toolbar != null) {
            toolbar.getChildAt(0).setTranslationY(ViewUtils.dpToPx(this, 2) * -1);
        }

        ViewUtils.applyToolbarFonts(toolbar);
    }

    protected abstract int getLayoutId();

    /**
     * Pops until the stack is empty, stopping early if a pop reports nothing to pop, then forgets
     * the current fragment.
     */
    protected void clearBackStack() {
        while (fragmentManager.getBackStackEntryCount() > 0 && fragmentManager.popBackStackImmediate()) ;
        currentFragment = null;
    }

    protected void popBackStack() {
        // Keeps the bottom entry, so the first fragment shown is never popped here; the new top
        // entry's name works as a tag lookup because showFragment uses the fragment tag for both.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            if (fragmentManager.popBackStackImmediate()) {
                final String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                currentFragment = (ToolbarFragment) fragmentManager.findFragmentByTag(tag);
                updateToolbar(currentFragment);
                inflateMenuFor(currentFragment);
            }
        }
    }

    public void setMenu(final int menuId) {
        if (menu != null) {
            menu.clear();
            if (menuId > 0) {
                getMenuInflater().inflate(menuId, menu);
            }
        }
    }

    protected void showFragment(final int containerId, final ToolbarFragment fragment) {
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment, fragment.getFragmentTag());
        fragmentTransaction.addToBackStack(fragment.getFragmentTag());
        try {
            // With addToBackStack, commit returns a non-negative back stack id, which marks the
            // fragment as current.
            if (fragmentTransaction.commit() >= 0) {
                currentFragment = fragment;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction nextTransaction = fragmentManager.beginTransaction();
            nextTransaction.replace(containerId, fragment, fragment.getFragmentTag());
            nextTransaction.addToBackStack(fragment.getFragmentTag());
            if (nextTransaction.commitAllowingStateLoss() >= 0) {
                currentFragment = fragment;
            }
        }
        updateToolbar(currentFragment);
        inflateMenuFor(currentFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu for later fragment changes and returns true so it is displayed.
        this.menu = menu;
        if (currentFragment != null) {
            inflateMenuFor(currentFragment);
        }
        return true;
    }

    public ViewDataBinding getBinding() {
        return binding;
    }

}
