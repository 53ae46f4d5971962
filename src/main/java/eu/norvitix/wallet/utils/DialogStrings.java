/*
 * Holds two ints copied from R, read as DialogStrings.yes and DialogStrings.no.
 */
package eu.norvitix.wallet.utils;

import eu.norvitix.wallet.R;

/**
 * Exposes the yes and no button labels of the dialogs as constants.
 */
public final class DialogStrings {
    public static final int yes = R.string.common_yes;
    public static final int no = R.string.common_no;
}
