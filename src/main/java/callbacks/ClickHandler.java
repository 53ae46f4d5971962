package callbacks;

import android.view.View;

/**
 * A click listener of a data binding: forwards the click with the source id the binding gave it.
 */
public final class ClickHandler implements View.OnClickListener {
    public interface Listener {
        void onViewClicked(int sourceId, View view);
    }

    final Listener listener;
    final int sourceId;

    public ClickHandler(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.onViewClicked(sourceId, view);
    }
}
