/*
 * The binding makes one instance per button, each with its own source id, so one CheckHandler can
 * serve several buttons and tell them apart by sourceId. The new checked state is passed on
 * unchanged.
 */
package callbacks;

import android.widget.CompoundButton;

/**
 * A checked-change listener of a data binding: forwards the change with the source id the binding
 * gave it.
 */
public final class CheckListeners implements CompoundButton.OnCheckedChangeListener {
    public interface CheckHandler {
        void onCheckedChanged(int sourceId, CompoundButton button, boolean isChecked);
    }

    final CheckHandler handler;
    final int sourceId;

    public CheckListeners(CheckHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        handler.onCheckedChanged(sourceId, button, isChecked);
    }
}
