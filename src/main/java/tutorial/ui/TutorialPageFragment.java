/*
 * Shows one tutorial page: it inflates the layout resource it was given and tags the root view
 * with its logical page index under R.id.page_number_tag, the key that TutorialFragment's page
 * transformer reads. The index and the layout are saved in the instance state, so a recreated
 * fragment shows the same page.
 */
package tutorial.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import eu.norvitix.wallet.R;

public class TutorialPageFragment extends Fragment {
    private static final String STATE_PAGE_INDEX = "pageIndex";
    private static final String STATE_LAYOUT_RES = "layoutRes";
    private int pageIndex = 0;
    private int layoutRes = 0;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a layout of 0, nothing is inflated and the Fragment default is returned.
        if(layoutRes != 0) {
            final View view = inflater.inflate(layoutRes, container,false);
            if(view != null) {
                view.setTag(R.id.page_number_tag, pageIndex);
            }
            return view;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }
    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // The current field values serve as fallbacks when a key is missing from the saved
            // state.
            pageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX, pageIndex);
            layoutRes = savedInstanceState.getInt(STATE_LAYOUT_RES, layoutRes);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE_INDEX, pageIndex);
        outState.putInt(STATE_LAYOUT_RES, layoutRes);
    }
}
