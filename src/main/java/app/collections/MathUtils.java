/*
 * Rounds a capacity up to a power of two; 17 gives 32.
 */
package app.collections;

public final class MathUtils {

    public static int tableSizeFor(final int cap) {
        return 1 << (32 - Integer.numberOfLeadingZeros(cap - 1));
    }

}
