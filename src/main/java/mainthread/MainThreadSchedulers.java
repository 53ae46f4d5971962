package mainthread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executor for the main (UI) thread.
 */
public final class MainThreadSchedulers {
    private MainThreadSchedulers() {}

    /** Posts each task to the main looper. */
    public static Executor mainThread() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
