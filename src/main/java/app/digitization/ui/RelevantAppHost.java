/*
 * Each card registers with the app id to look up, a key for its pass and the callback that
 * receives the lookup's result.
 */
package app.digitization.ui;

import app.model.RelevantAppInfo;

/**
 * A host (the main activity) that looks up the app a pass names and hands the result to the
 * cards that asked for it.
 */
public interface RelevantAppHost {
    void registerCallback(String appId, String passKey, AppInfoCallback callback);

    /**
     * Receives the app info, or null when the app could not be found.
     */
    interface AppInfoCallback {
        void onResult(RelevantAppInfo info);
    }
}
