/*
 * Switches report their id and their new checked state, while plain rows report only their id.
 */
package app.digitization.ui;

/**
 * Receives the settings screen's clicks from its binding (SettingsBindingImpl): each call carries
 * the view id of the row or switch.
 */
public interface SettingsPresenter {
    void onSwitchChanged(int resId, boolean isChecked);

    void onOptionClicked(int resId);
}
