/*
 * The drawer passes only the tapped entry's id, and nothing is returned.
 */
package app.digitization.ui;

/**
 * Receives the drawer's menu taps as the id of the tapped entry.
 */
public interface NavigationHandler {
    void onNavigationItemSelected(int id);
}
