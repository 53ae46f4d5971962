package app.ui.base;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.d_2;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.f_2;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.v_2;

import eu.norvitix.wallet.R;
import eu.norvitix.wallet.utils.ViewUtils;

public abstract class ToolbarActivity extends d_2 {

    protected final FragmentManager fragmentManager = X();
    protected ToolbarFragment currentFragment = null;
    protected Toolbar toolbar;
    protected androidx.appcompat.app.a_2 actionBar;
    private ViewDataBinding binding;
    private Menu menu;

    /**
     * The menu exists only after onCreateOptionsMenu, so before that this does nothing. A menu id
     * of 0 or less leaves the menu cleared and empty.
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
        binding = f_2.i(this, getLayoutId());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        o0(toolbar);

        actionBar = g0();
        if (actionBar != null) {
            actionBar.t(true);
            actionBar.s(true);
            actionBar.x(true);
        }
        if (toolbar != null) {
            // Shifts the toolbar's first child up by 2 dp.
            toolbar.getChildAt(0).setTranslationY(ViewUtils.dpToPx(this, 2) * -1);
        }

        ViewUtils.applyToolbarFonts(toolbar);
    }

    protected abstract int getLayoutId();

    protected void clearBackStack() {
        while (fragmentManager.m0() > 0 && fragmentManager.X0()) ;
        currentFragment = null;
    }

    /**
     * Never pops the last entry, so one fragment always stays shown.
     */
    protected void popBackStack() {
        if (fragmentManager.m0() > 1) {
            if (fragmentManager.X0()) {
                // Back-stack names and fragment tags are both getFragmentTag(), so the top entry's
                // name finds its fragment.
                final String tag = fragmentManager.l0(fragmentManager.m0() - 1).a();
                currentFragment = (ToolbarFragment) fragmentManager.h0(tag);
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
        final v_2 fragmentTransaction = fragmentManager.l();
        fragmentTransaction.r(containerId, fragment, fragment.getFragmentTag());
        fragmentTransaction.h(fragment.getFragmentTag());
        // A negative result leaves currentFragment unchanged.
        try {
            if (fragmentTransaction.i() >= 0) {
                currentFragment = fragment;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            v_2 nextTransaction = fragmentManager.l();
            nextTransaction.r(containerId, fragment, fragment.getFragmentTag());
            nextTransaction.h(fragment.getFragmentTag());
            if (nextTransaction.j() >= 0) {
                currentFragment = fragment;
            }
        }
        // Shows the fragment that ended up current, which may still be the previous one.
        updateToolbar(currentFragment);
        inflateMenuFor(currentFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return true;
    }

    public ViewDataBinding getBinding() {
        return binding;
    }

}
