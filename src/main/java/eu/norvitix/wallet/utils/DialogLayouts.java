/*
 * Holds a single int copied from R, read as DialogLayouts.progress.
 */
package eu.norvitix.wallet.utils;

import eu.norvitix.wallet.R;

/**
 * Exposes the progress dialog's layout resource id as a constant.
 */
public final class DialogLayouts {
    public static final int progress = R.layout.dialog_progress;
}
