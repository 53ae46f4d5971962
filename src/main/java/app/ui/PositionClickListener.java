/*
 * Binds a fixed list position to a click: each click calls Callback.onItemClick with the position
 * given at construction and the clicked view.
 */
package app.ui;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    final Callback callback;
    final int position;


    public PositionClickListener(Callback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        callback.onItemClick(position, view);
    }

    public interface Callback {
        void onItemClick(int position, View view);
    }
}
