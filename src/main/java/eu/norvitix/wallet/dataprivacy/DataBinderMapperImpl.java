/*
 * Resolves data-binding objects for three data-privacy consent layouts. INTERNAL_LAYOUT_ID_LOOKUP
 * first turns a layout resource id into a small local constant, then the view's tag is checked
 * against the expected "layout/<name>_0" string, and only a matching pair yields a binding
 * instance. getLayoutId runs the reverse direction, from tag string back to resource id, and
 * convertBrIdToString names the bindable variable ids.
 */
package eu.norvitix.wallet.dataprivacy;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import eu.norvitix.wallet.R;

import consentbinding.ActivityDataPrivacyConsentBindingImpl;
import consentbinding.FragmentDataPrivacyConsentMainBindingImpl;
import consentbinding.FragmentDataPrivacyConsentPreferencesBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACTIVITYDATAPRIVACYCONSENT = 1;
    private static final int LAYOUT_FRAGMENTDATAPRIVACYCONSENTMAIN = 2;
    private static final int LAYOUT_FRAGMENTDATAPRIVACYCONSENTPREFERENCES = 3;
    /**
     * Maps each resource id to a local constant starting at 1, because SparseIntArray.get returns
     * 0 for absent keys, so 0 means the layout is not one of these three.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);
    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_data_privacy_consent, LAYOUT_ACTIVITYDATAPRIVACYCONSENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_data_privacy_consent_main, LAYOUT_FRAGMENTDATAPRIVACYCONSENTMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_data_privacy_consent_preferences, LAYOUT_FRAGMENTDATAPRIVACYCONSENTPREFERENCES);
    }
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
    /**
     * An unknown layout id gives null. For a known one, a missing tag throws RuntimeException and
     * a tag that differs from the expected string throws IllegalArgumentException, so the caller
     * gets either a binding or an exception. Example: R.layout.fragment_data_privacy_consent_main
     * maps to 2, and the view must carry the tag "layout/fragment_data_privacy_consent_main_0".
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
                case LAYOUT_ACTIVITYDATAPRIVACYCONSENT: {
                    if ("layout/activity_data_privacy_consent_0".equals(tag)) {
                        return new ActivityDataPrivacyConsentBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_data_privacy_consent is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTDATAPRIVACYCONSENTMAIN: {
                    if ("layout/fragment_data_privacy_consent_main_0".equals(tag)) {
                        return new FragmentDataPrivacyConsentMainBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_data_privacy_consent_main is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTDATAPRIVACYCONSENTPREFERENCES: {
                    if ("layout/fragment_data_privacy_consent_preferences_0".equals(tag)) {
                        return new FragmentDataPrivacyConsentPreferencesBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_data_privacy_consent_preferences is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    /**
     * A null or empty array gives null. A known layout still requires a tag on the first view, and
     * since the switch lists no cases, the method then ends in null.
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
    /**
     * Maps local variable ids 0 to 2 to their names; any other id gives null.
     */
    @Override
    public String convertBrIdToString(int localId) {
        switch (localId) {
            case 0: return "_all";
            case 1: return "listener";
            case 2: return "viewModel";
            default: return null;
        }
    }

    /**
     * An unknown tag gives 0 rather than null, the same "no layout" value the sparse lookup above
     * uses.
     */
    @Override
    public int getLayoutId(String tag) {
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Keeps the tag-to-resource-id table in its own nested class, so the table is built on first
     * use of getLayoutId.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);
        static {
            sKeys.put("layout/activity_data_privacy_consent_0", R.layout.activity_data_privacy_consent);
            sKeys.put("layout/fragment_data_privacy_consent_main_0", R.layout.fragment_data_privacy_consent_main);
            sKeys.put("layout/fragment_data_privacy_consent_preferences_0", R.layout.fragment_data_privacy_consent_preferences);
        }
    }
}
