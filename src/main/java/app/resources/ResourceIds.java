package app.resources;

import eu.norvitix.wallet.R;

/**
 * Exposes styleable resource ids as constants. resourceIdSet131 is PassCardLayout's attribute set:
 * 0 background colour, 1 background drawable, 2 pass style (a PassType ordinal).
 */
public final class ResourceIds {
    public static final int[] resourceIdSet131 = R.styleable.PassCardLayout;
}
