/*
 * Stores distinct non-null elements in a power-of-two array with linear probing, where a null slot
 * means empty. add and remove mask a mixed hash to a home slot and step forward with wraparound
 * until they reach an equal element or a null. add doubles the table once size reaches threshold,
 * and remove shifts later entries back so no probe chain is broken.
 */
package app.collections;

public final class LinearProbingSet<T> {

    final float loadFactor;

    T[] table;

    int mask;

    int size;

    int threshold;

    /**
     * Mixes the high bits of the product into the low ones, since only the low bits survive the
     * mask.
     */
    static int hash(final int h) {
        return (-1640531527 * h) ^ ((h * -1640531527) >>> 16);
    }

    public Object[] getTable() {
        return table;
    }

    public LinearProbingSet() {
        this(16, 0.75f);
    }

    @SuppressWarnings("unchecked")
    public LinearProbingSet(final int expectedElements, final float loadFactor) {
        this.loadFactor = loadFactor;
        int tableSize = MathUtils.tableSizeFor(expectedElements);
        mask = tableSize - 1;
        // With the defaults, 16 slots give mask 15 and threshold 12, so the 12th add doubles the
        // table to 32 slots with threshold 24.
        threshold = (int) (tableSize * loadFactor);
        table = (T[]) new Object[tableSize];
    }

    public boolean add(final T v) {
        final T[] table = this.table;
        final int mask = this.mask;
        // A null element throws NullPointerException here rather than being stored.
        int pos = v.hashCode();
        pos = hash(pos) & mask;
        T curr = table[pos];
        if (curr != null) {
            if (curr.equals(v)) return false;
            while ((curr = table[pos = (pos + 1) & mask]) != null) if (curr.equals(v)) return false;
        }
        table[pos] = v;
        if (++size >= threshold) resize();
        return true;
    }

    void resize() {
        final T[] table = this.table;
        final int oldCapacity = table.length;
        final int newCapacity = oldCapacity << 1;
        final int mask = newCapacity - 1;
        @SuppressWarnings("unchecked")
        final T[] newTable = (T[]) new Object[newCapacity];
        int j = oldCapacity;
        // Scans the old array from its end and stops after size entries; the elements are already
        // distinct, so each one needs only a free slot, not an equality check.
        for (int i = size, pos; i-- != 0; ) {
            while (table[--j] == null) ;
            pos = table[j].hashCode();
            pos = hash(pos) & mask;
            if (newTable[pos] != null)
                while (newTable[pos = (pos + 1) & mask] != null) ;
            newTable[pos] = table[j];
        }
        this.mask = mask;
        this.threshold = (int) (newCapacity * loadFactor);
        this.table = newTable;
    }

    public boolean remove(final T v) {
        final T[] table = this.table;
        final int mask = this.mask;
        int pos = v.hashCode();
        pos = hash(pos) & mask;
        T curr = table[pos];
        if (curr == null) return false;
        if (curr.equals(v)) return shiftBackAfterRemove(pos, table, mask);
        while ((curr = table[pos = (pos + 1) & mask]) != null)
            if (curr.equals(v)) return shiftBackAfterRemove(pos, table, mask);
        return false;

    }

    boolean shiftBackAfterRemove(int pos, final T[] table, final int mask) {
        size--;
        int last, slot;
        for (; ; ) {
            pos = ((last = pos) + 1) & mask;
            T curr;
            for (; ; pos = (pos + 1) & mask) {
                if ((curr = table[pos]) == null) {
                    table[last] = null;
                    return true;
                }
                slot = hash(curr.hashCode()) & mask;
                // Moves curr into the gap only if its home slot lies cyclically outside (last,
                // pos]; e.g. with mask 7 and the gap at 2, an entry at 4 with home 1 moves to 2,
                // and slot 4 becomes the gap.
                if (last <= pos ? last >= slot || slot > pos : last >= slot && slot > pos) break;
            }
            table[last] = curr;
        }
    }
}
