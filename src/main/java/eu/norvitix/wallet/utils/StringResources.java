package eu.norvitix.wallet.utils;

import eu.norvitix.wallet.R;

/**
 * Exposes two string resource ids as constants.
 */
public final class StringResources {
    public static final int firstResId = R.string.arg_time_formatter_fmt;
    public static final int secondResId = R.string.arg_time_formatter_fmt2;
}
