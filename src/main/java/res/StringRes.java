package res;

import eu.norvitix.wallet.R;

/**
 * Exposes the string resource ids of the location permission and service activation screens as
 * constants.
 */
public final class StringRes {
    public static final int loc_background_message = R.string.loc_background_message;
    public static final int loc_background_title = R.string.loc_background_title;
    public static final int loc_background_allow = R.string.loc_background_allow;
    public static final int loc_background_deny = R.string.loc_background_deny;
    public static final int loc_background_rationale = R.string.loc_background_rationale;
    public static final int bluetooth_enable_message = R.string.bluetooth_enable_message;
    public static final int location_enable_message = R.string.location_enable_message;
}
