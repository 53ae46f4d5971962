/*
 * Keeps the running Application in a static field so any code can reach the application context,
 * then starts dependency injection.
 */
package eu.norvitix.wallet;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import di.AppModule;

/**
 * The application. Code without a Context of its own reaches the application context through
 * {@link #getContext()}. Starting, it starts Koin with the app's modules.
 */
public class App extends Application implements Configuration.Provider {

    private static App instance;

    /**
     * Works only after onCreate has stored instance; called earlier it throws
     * NullPointerException.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppModule.start, so code run during start-up can already call getContext.
        instance = this;
        AppModule.start(this);
    }

    /** WorkManager starts on its first use with this configuration: no merged manifest brings its own start-up. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
