/*
 * Every getter does its lookup on each call and the class keeps no state, so callers may create or
 * call it as often as they like.
 */
package app.resources;

import android.app.Application;

import app.analytics.PassTracker;
import app.analytics.WalletAnalytics;
import app.passdb.RemoteConfigHelper;
import app.passdb.RunTimeStore;
import di.AppModule;
import eu.norvitix.wallet.App;
import eu.norvitix.wallet.utils.RateReminder;
import nfc.config.NfcConfigProvider;
import privacy.DataPrivacyPreferences;

/**
 * The app's service locator: one member per object that it hands out. All but the privacy
 * preferences are the Koin singletons of di.AppModule.
 */
public class NfcConfigSourceFactory {

    /**
     * Unlike the other getters, this one builds a new DataPrivacyPreferences on every call.
     * App.getContext() must return the Application, or the cast throws ClassCastException.
     */
    public DataPrivacyPreferences getPrivacyPreferences() {
        return new DataPrivacyPreferences((Application) App.getContext());
    }

    public WalletAnalytics getWalletAnalytics() {
        // AppModule.get looks each object up by its class.
        return AppModule.get(WalletAnalytics.class);
    }

    public RemoteConfigHelper getRemoteConfig() {
        return AppModule.get(RemoteConfigHelper.class);
    }

    public RateReminder getRateReminder() {
        return AppModule.get(RateReminder.class);
    }

    public PassTracker getPassTracker() {
        return AppModule.get(PassTracker.class);
    }

    public NfcConfigProvider getNfcConfig() {
        return AppModule.get(NfcConfigProvider.class);
    }

    /** Holds the cards re-registration flag. */
    public RunTimeStore getRunTimeStore() {
        return AppModule.get(RunTimeStore.class);
    }
}
