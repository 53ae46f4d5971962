/*
 * Each bound view gets its own instance and source id, so one Listener can handle clicks from
 * several views by branching on sourceId.
 */
package callback;

import android.view.View;

/**
 * Click listener of a binding: forwards a click to the binding's Listener together with the id
 * of the view it was set on.
 */
public final class ClickCallback implements View.OnClickListener {
    private final Listener listener;
    private final int sourceId;

    public ClickCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        listener.handleClick(sourceId, callbackArg_0);
    }

    public interface Listener {
        void handleClick(int sourceId, View callbackArg_0);
    }
}
