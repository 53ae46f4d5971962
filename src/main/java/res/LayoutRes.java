package res;

import eu.norvitix.wallet.R;

/**
 * Exposes the layout resource ids of the location permission screens and the disclosure dialog
 * as constants.
 */
public final class LayoutRes {
    public static final int activity_permission = R.layout.activity_permission;
    public static final int location_prominent_disclosure_dialog = R.layout.location_prominent_disclosure_dialog;
}
