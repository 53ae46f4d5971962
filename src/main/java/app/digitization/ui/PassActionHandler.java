/*
 * Each call carries the category id and a count; onCategoryLongClick's result reports whether the
 * long press was consumed.
 */
package app.digitization.ui;

import android.view.View;

/**
 * Receives clicks and long clicks on the drawer's category rows.
 */
public interface PassActionHandler {
    void onCategoryClick(long categoryID, int count);

    boolean onCategoryLongClick(View anchor, long categoryID, int count);
}
