/*
 * Holds one pass's name and selection flag for a pick-one list. The static helpers find an entry,
 * or mark a single pass as selected, by matching pass ids.
 */
package eu.norvitix.wallet.services;

import java.io.Serializable;
import java.text.Collator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Named entry identified by a pass id that can be marked as selected.
 * Instances are ordered by name.
 */
public final class SelectableCard
    implements Comparable<SelectableCard>, Serializable
{
private long passId;
private String name;
private int position;
private boolean selected;
public SelectableCard(long passId, String name, int position, boolean selected)
{
    this.passId = passId;
    this.name  = name;
    this.position = position;
    this.selected = selected;
}

/**
 * Scans linearly and returns the first entry with the id, or null when there is none or the list
 * is null.
 */
public static SelectableCard findById(List<SelectableCard> list, long passId)
{
    if (list != null)
    {
        Iterator<SelectableCard> iterator = list.iterator();
        while (iterator.hasNext())
        {
            SelectableCard card = iterator.next();
            if (card.passId == passId)
                return card;
        }
    }
    return null;
}

/**
 * Sets exactly the entries whose id matches and clears all others; the list must not be null.
 */
public static void updateSelection(List<SelectableCard> list, long passId)
{
    for (SelectableCard card : list)
    {
        card.setSelected(passId == card.passId);
    }
}

@Override
public int compareTo(SelectableCard o)
{
    // SECONDARY strength ignores case but not accents, so "abc" equals "ABC" while "a" and "á"
    // differ.
    Collator collator = Collator.getInstance(Locale.getDefault());
    collator.setStrength(Collator.SECONDARY);
    return collator.compare(name, o.name);
}

// Getters
// ---------------------------------------------------------------------------
public int getPosition() { return position; }
public long getPassId() { return passId; }
public String getName() { return name; }

public boolean isSelected() { return selected; }

// Setters
// ---------------------------------------------------------------------------
public void setSelected(boolean arg) { selected = arg; }
}
