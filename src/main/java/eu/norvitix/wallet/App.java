package eu.norvitix.wallet;

import android.app.Application;
import android.content.Context;

/**
 * The application. Code without a Context of its own reaches the application context through
 * {@link #getContext()}.
 */
public class App extends Application {

    private static App instance;

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
