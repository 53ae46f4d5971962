/*
 * Resolves the data binding for the single location prominent disclosure dialog layout.
 * getDataBinder translates the resource id to a local constant, requires the view tag
 * "layout/location_prominent_disclosure_dialog_0", and then builds a PassButtonsBindingImpl.
 * getLayoutId maps that tag back to the resource id, and convertBrIdToString names variable ids
 * through a sparse table.
 */
package eu.norvitix.wallet.permissions;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import eu.norvitix.wallet.R;

import ui.binding.PassButtonsBindingImpl;

import variables.BindingVariables;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_LOCATIONPROMINENTDISCLOSUREDIALOG = 1;
    /**
     * Holds one entry whose local constant is 1, so the default 0 from SparseIntArray.get marks an
     * unrelated layout.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);
    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.location_prominent_disclosure_dialog, LAYOUT_LOCATIONPROMINENTDISCLOSUREDIALOG);
    }
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
    /**
     * An unrelated layout gives null. For the known one, a missing tag throws RuntimeException and
     * any other tag throws IllegalArgumentException naming the received value.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case LAYOUT_LOCATIONPROMINENTDISCLOSUREDIALOG: {
                    if ("layout/location_prominent_disclosure_dialog_0".equals(tag)) {
                        return new PassButtonsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for location_prominent_disclosure_dialog is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    /**
     * A null or empty array gives null. Otherwise the known layout still needs a tag on the first
     * view, and with no cases listed the result is null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
            }
        }
        return null;
    }
    @Override
    public int getLayoutId(String tag) {
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Ids missing from the table come back as null from SparseArray.get.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * Keys come from BindingVariables, so the table follows whatever values that class assigns.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(2);
        static {
            sKeys.put(BindingVariables._all, "_all");
            sKeys.put(BindingVariables.clickListener, "clickListener");
        }
    }

    /**
     * Reverses the tag check in getDataBinder; getLayoutId turns a missing tag into 0.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);
        static {
            sKeys.put("layout/location_prominent_disclosure_dialog_0", R.layout.location_prominent_disclosure_dialog);
        }
    }
}
