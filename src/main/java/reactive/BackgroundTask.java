package reactive;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * A job run once: its callable runs on the executor given to subscribeOn, and its end (or its
 * failure, rethrown) is delivered on the executor given to observeOn.
 */
public final class BackgroundTask<T> {
    private final Callable<T> callable;
    private Executor workExecutor = Runnable::run;
    private Executor resultExecutor = Runnable::run;

    private BackgroundTask(Callable<T> callable) {
        this.callable = callable;
    }

    public static <T> BackgroundTask<T> fromCallable(Callable<T> callable) {
        return new BackgroundTask<>(callable);
    }

    public BackgroundTask<T> subscribeOn(Executor executor) {
        workExecutor = executor;
        return this;
    }

    public BackgroundTask<T> observeOn(Executor executor) {
        resultExecutor = executor;
        return this;
    }

    /** Starts the job; its result is not observed. */
    public void subscribe() {
        workExecutor.execute(() -> {
            try {
                callable.call();
            } catch (Exception e) {
                resultExecutor.execute(() -> {
                    throw new RuntimeException(e);
                });
            }
        });
    }
}
