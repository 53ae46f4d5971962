/*
 * One instance is made per bound view, each with its own source id, so a single Listener can serve
 * several views and branch on the id.
 */
package app.digitization.ui.generated.callback;

import android.view.View;

/**
 * Click listener of a binding: forwards the click with its source id to the binding.
 */
public final class ClickHandler implements View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public ClickHandler(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }

    public interface Listener {
        void _internalCallbackOnClick(int sourceId, View callbackArg_0);
    }
}
