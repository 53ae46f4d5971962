package app.resources;

import android.app.Application;

import eu.norvitix.wallet.App;
import privacy.DataPrivacyPreferences;

/**
 * The app's service locator: one member per object that it hands out.
 */
public class NfcConfigSourceFactory {

    public DataPrivacyPreferences getPrivacyPreferences() {
        return new DataPrivacyPreferences((Application) App.getContext());
    }
}
