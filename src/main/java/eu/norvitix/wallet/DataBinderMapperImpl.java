/*
 * Maps this module's data-binding layouts to their binding classes by layout resource id and by
 * root-view tag. Two static tables hold the mapping. INTERNAL_LAYOUT_ID_LOOKUP turns a resource id
 * into a small local constant that picks a case in getDataBinder. InnerLayoutIdLookup turns a tag
 * string back into a resource id for getLayoutId. getDataBinder requires the root view's tag to
 * equal the layout's expected tag before it builds a binding, and returns null for layouts it does
 * not know. collectDependencies supplies the mappers of the base adapters and of the dataprivacy
 * and permissions modules, and convertBrIdToString turns binding variable ids into names.
 */
package eu.norvitix.wallet;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.binding.ToolbarBindingImpl;
import app.binding.DrawerBindingImpl;
import app.binding.SettingsBindingImpl;
import app.binding.CardItemBinding;
import app.binding.ActionPairBindingImpl;
import app.binding.PassItemBindingImpl;
import app.binding.TitleBindingImpl;
import app.binding.DialogGridBindingImpl;
import app.binding.DialogGridBinding;
import app.binding.CardLayoutBinding;
import app.binding.TorchScannerBinding;
import app.binding.CardDetailBinding;
import app.binding.RecyclerListBinding;
import app.binding.NavigationDrawerBindingImpl;

/**
 * The lookup tables and the switch in getDataBinder must stay in step. Otherwise a layout can
 * resolve by tag in getLayoutId but fail in getDataBinder, or the other way round.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, and
     * getDataBinder treats 0 as an unknown layout.
     */
    private static final int LAYOUT_ACTIVITYDIGITIZATIONWIZZARD = 1;

    private static final int LAYOUT_ACTIVITYMAIN = 2;

    private static final int LAYOUT_ACTIVITYSETTINGS = 3;

    private static final int LAYOUT_BARCODEFORMATPICKERITEM = 4;

    private static final int LAYOUT_BOTTOMSHEETADDCARDMENU = 5;

    private static final int LAYOUT_CATEGORYNAVITEM = 6;

    private static final int LAYOUT_COLORSCHEMEPICKERITEM = 7;

    private static final int LAYOUT_DIALOGBARCODEFORMATPICKER = 8;

    private static final int LAYOUT_DIALOGCOLORSCHEMEPICKER = 9;

    private static final int LAYOUT_DIGITIZATIONPROGRAMINDEXITEM = 10;

    private static final int LAYOUT_DIGITIZATIONPROGRAMINDEXITEM2 = 11;

    private static final int LAYOUT_FRAGMENTDIGITIZATIONBARCODESCANNER = 12;

    private static final int LAYOUT_FRAGMENTDIGITIZATIONCARDINFOFORM = 13;

    private static final int LAYOUT_FRAGMENTDIGITIZATIONCARDINFOFORM2 = 14;

    private static final int LAYOUT_FRAGMENTDIGITIZATIONCARDINFOFORM3 = 15;

    private static final int LAYOUT_FRAGMENTDIGITIZATIONCARDINFOFORM4 = 16;

    private static final int LAYOUT_FRAGMENTDIGITIZATIONCARDSELECTION = 17;

    private static final int LAYOUT_NAVSIDEBAR = 18;

    /**
     * Keyed by R.layout id, with the local constants as values; 18 is only the initial capacity.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

    static {
        // Filled once when the class is initialized. For a layout that is not put here,
        // getDataBinder returns null without reading the view's tag.
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.activity_digitization_wizzard, LAYOUT_ACTIVITYDIGITIZATIONWIZZARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.barcode_format_picker_item, LAYOUT_BARCODEFORMATPICKERITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.bottomsheet_add_card_menu, LAYOUT_BOTTOMSHEETADDCARDMENU);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.category_nav_item, LAYOUT_CATEGORYNAVITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.color_scheme_picker_item, LAYOUT_COLORSCHEMEPICKERITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.dialog_barcode_format_picker, LAYOUT_DIALOGBARCODEFORMATPICKER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.dialog_color_scheme_picker, LAYOUT_DIALOGCOLORSCHEMEPICKER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.digitization_program_index_item, LAYOUT_DIGITIZATIONPROGRAMINDEXITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.fragment_digitization_barcode_scanner, LAYOUT_FRAGMENTDIGITIZATIONBARCODESCANNER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.fragment_digitization_card_info_form, LAYOUT_FRAGMENTDIGITIZATIONCARDINFOFORM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.fragment_digitization_card_selection, LAYOUT_FRAGMENTDIGITIZATIONCARDSELECTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(eu.norvitix.wallet.R.layout.nav_side_bar, LAYOUT_NAVSIDEBAR);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 3 matches the three mappers added. The data-binding runtime consults
        // these mappers as well, so layouts from the dataprivacy and permissions modules are
        // resolved by their own mappers.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new eu.norvitix.wallet.dataprivacy.DataBinderMapperImpl());
        result.add(new eu.norvitix.wallet.permissions.DataBinderMapperImpl());
        return result;
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An unregistered layout id gives 0, the check below fails and the method returns null.
        // For example, activity_main's id maps to 2, so the switch takes the LAYOUT_ACTIVITYMAIN
        // case.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is checked before the switch, so an untagged root view throws
            // RuntimeException for every known layout.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYDIGITIZATIONWIZZARD: {
                    // Each case accepts only the exact tag string for its layout. Any other tag
                    // throws IllegalArgumentException naming the layout and the tag received, so
                    // no binding is built over a view tree of a different layout.
                    if ("layout/activity_digitization_wizzard_0".equals(tag)) {
                        return new ToolbarBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_digitization_wizzard is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYMAIN: {
                    if ("layout/activity_main_0".equals(tag)) {
                        return new DrawerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSETTINGS: {
                    if ("layout/activity_settings_0".equals(tag)) {
                        return new SettingsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
                }
                case  LAYOUT_BARCODEFORMATPICKERITEM: {
                    if ("layout/barcode_format_picker_item_0".equals(tag)) {
                        return new CardItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for barcode_format_picker_item is invalid. Received: " + tag);
                }
                case  LAYOUT_BOTTOMSHEETADDCARDMENU: {
                    if ("layout/bottomsheet_add_card_menu_0".equals(tag)) {
                        return new ActionPairBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bottomsheet_add_card_menu is invalid. Received: " + tag);
                }
                case  LAYOUT_CATEGORYNAVITEM: {
                    if ("layout/category_nav_item_0".equals(tag)) {
                        return new PassItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for category_nav_item is invalid. Received: " + tag);
                }
                case  LAYOUT_COLORSCHEMEPICKERITEM: {
                    if ("layout/color_scheme_picker_item_0".equals(tag)) {
                        return new TitleBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for color_scheme_picker_item is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGBARCODEFORMATPICKER: {
                    if ("layout/dialog_barcode_format_picker_0".equals(tag)) {
                        return new DialogGridBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_barcode_format_picker is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGCOLORSCHEMEPICKER: {
                    if ("layout/dialog_color_scheme_picker_0".equals(tag)) {
                        return new DialogGridBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_color_scheme_picker is invalid. Received: " + tag);
                }
                case  LAYOUT_DIGITIZATIONPROGRAMINDEXITEM: {
                    if ("layout/digitization_program_index_item_0".equals(tag)) {
                        return new CardLayoutBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for digitization_program_index_item is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTDIGITIZATIONBARCODESCANNER: {
                    if ("layout/fragment_digitization_barcode_scanner_0".equals(tag)) {
                        return new TorchScannerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_digitization_barcode_scanner is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTDIGITIZATIONCARDINFOFORM: {
                    if ("layout/fragment_digitization_card_info_form_0".equals(tag)) {
                        return new CardDetailBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_digitization_card_info_form is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTDIGITIZATIONCARDSELECTION: {
                    if ("layout/fragment_digitization_card_selection_0".equals(tag)) {
                        return new RecyclerListBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_digitization_card_selection is invalid. Received: " + tag);
                }
                case  LAYOUT_NAVSIDEBAR: {
                    if ("layout/nav_side_bar_0".equals(tag)) {
                        return new NavigationDrawerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for nav_side_bar is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the layout id is unknown, because every known case either returns a
        // binding or throws.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Returns null for a null or empty array and for a layout missing from the lookup table,
        // and throws when the first view has no tag. Every path that does not throw ends in null.
        if(views == null || views.length == 0) {
            return null;
        }
        if(INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0) {
            return null;
        }
        // Only the first view's tag is examined.
        if(views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag gives 0 without touching the map.
        if(tag == null) {
            return 0;
        }
        // The reverse of the tag checks in getDataBinder: "layout/activity_main_0" gives
        // R.layout.activity_main, and a tag missing from the map also gives 0.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Names of the binding variable ids that this module's bindings use; null for any other id.
     */
    @Override
    public String convertBrIdToString(int localId) {
        // Valid ids run from 0 to BR_NAMES.length - 1. For example, id 1 gives "viewModel" and id
        // 16 gives "torchOn", while 17 or -1 fall outside the array and give null.
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }

    /**
     * The array index is the variable id, so entries must keep their positions; inserting a name
     * shifts every later id by one.
     */
    private static final String[] BR_NAMES = {"_all", "viewModel", "badgeCount", "items", "presenter",
            "actionHandler", "model", "passItem", "passActionHandler", "enabled", "clickListener",
            "presenter", "settings", "summary", "text", "items", "torchOn"};

    /**
     * A nested holder, so under Java's class initialization rules the map is built only when
     * getLayoutId first reads sKeys.
     */
    private static class InnerLayoutIdLookup {
        private static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

        static {
            // Each key must match, character for character, the tag literal that getDataBinder
            // checks for the same layout. Otherwise a tag resolves here but is rejected there.
            sKeys.put("layout/activity_digitization_wizzard_0", eu.norvitix.wallet.R.layout.activity_digitization_wizzard);
            sKeys.put("layout/activity_main_0", eu.norvitix.wallet.R.layout.activity_main);
            sKeys.put("layout/activity_settings_0", eu.norvitix.wallet.R.layout.activity_settings);
            sKeys.put("layout/barcode_format_picker_item_0", eu.norvitix.wallet.R.layout.barcode_format_picker_item);
            sKeys.put("layout/bottomsheet_add_card_menu_0", eu.norvitix.wallet.R.layout.bottomsheet_add_card_menu);
            sKeys.put("layout/category_nav_item_0", eu.norvitix.wallet.R.layout.category_nav_item);
            sKeys.put("layout/color_scheme_picker_item_0", eu.norvitix.wallet.R.layout.color_scheme_picker_item);
            sKeys.put("layout/dialog_barcode_format_picker_0", eu.norvitix.wallet.R.layout.dialog_barcode_format_picker);
            sKeys.put("layout/dialog_color_scheme_picker_0", eu.norvitix.wallet.R.layout.dialog_color_scheme_picker);
            sKeys.put("layout/digitization_program_index_item_0", eu.norvitix.wallet.R.layout.digitization_program_index_item);
            sKeys.put("layout/fragment_digitization_barcode_scanner_0", eu.norvitix.wallet.R.layout.fragment_digitization_barcode_scanner);
            sKeys.put("layout/fragment_digitization_card_info_form_0", eu.norvitix.wallet.R.layout.fragment_digitization_card_info_form);
            sKeys.put("layout/fragment_digitization_card_selection_0", eu.norvitix.wallet.R.layout.fragment_digitization_card_selection);
            sKeys.put("layout/nav_side_bar_0", eu.norvitix.wallet.R.layout.nav_side_bar);
        }
    }
}
