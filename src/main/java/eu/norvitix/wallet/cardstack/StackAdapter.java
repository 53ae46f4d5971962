/*
 * Declares what a card-stack adapter must provide. It maps positions to item ids, view types,
 * spans and offsets, and builds views and bitmap-backed views at requested sizes. It also adds or
 * removes items by position and registers data-set observers.
 */
package eu.norvitix.wallet.cardstack;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;

public interface StackAdapter<G, C> {
    int getItemViewType(int position);
    CardGroupStackLayout.StackState getStackLayout();

    int computeOffset(int offset, int orientation);
    int getSpan(int position);

    void removeItem(int position);
    void addItem(int position);
    int getItemId(int position);

    void setCurrentPosition(int position);
    View getView(int pos, int width, int height, View view);
    View getBitmapView(int width, int height, Bitmap bitmap);
    int getPositionOffset(int position);
    int getCount();
    int getViewTypeCount();
    void registerDataSetObserver(DataSetObserver observer);
}
