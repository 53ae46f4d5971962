package workers;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors for work off the main thread.
 */
public final class WorkerSchedulers {
    private static final Executor BACKGROUND = Executors.newCachedThreadPool();

    private WorkerSchedulers() {}

    /** A pool of background threads. */
    public static Executor background() {
        return BACKGROUND;
    }
}
