/*
 * Exposes the bounce animation resource id as one shared constant.
 */
package eu.norvitix.wallet.utils;

import eu.norvitix.wallet.R;

public final class AnimResources {
    public static final int resId = R.anim.bounce;
}
