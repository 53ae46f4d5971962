/*
 * Each bound view gets its own instance and source id. The Listener's boolean goes back to the
 * view, and true marks the long click as consumed.
 */
package app.digitization.ui.generated.callback;

import android.view.View;

/**
 * Long-click listener of a binding: forwards the long click with its source id to the binding.
 */
public final class LongClickListeners implements View.OnLongClickListener {
    final LongClickHandler mListener;
    final int mSourceId;

    public LongClickListeners(LongClickHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public boolean onLongClick(View callbackArg_0) {
        return mListener._internalCallbackOnLongClick(mSourceId, callbackArg_0);
    }

    public interface LongClickHandler {
        boolean _internalCallbackOnLongClick(int sourceId, View callbackArg_0);
    }
}
