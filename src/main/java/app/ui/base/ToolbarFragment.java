/*
 * Defines what each toolbar screen supplies to ToolbarActivity: tag, title, subtitle, menu and
 * layout; allowsBack returns false unless overridden.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class ToolbarFragment extends Fragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Passes false so the view is not attached here; the fragment manager adds it to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract String getFragmentTag();

    protected abstract int getTitle();

    protected abstract String getSubtitle();

    protected abstract int getMenuId();

    protected abstract int getLayoutId();

    public boolean allowsBack() {
        return false;
    }

}
