/*
 * Exposes a coroutine Job as a ListenableFuture, delegating to a settable future that mirrors the
 * job's outcome. Callers must call complete before the job finishes normally; cancellation cancels
 * the future, and other failures set its exception.
 */
package app.futures

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

class JobFuture<R>(
    private val job: Job,
    private val future: SettableFuture<R> = SettableFuture.create()
) : ListenableFuture<R> by future {

    init {
        // Mirror the job's completion state into the underlying future.
        job.invokeOnCompletion { cause ->
            if (cause == null) {
                // Throws IllegalArgumentException here if complete was never called.
                require(future.isDone)
            } else {
                if (cause is CancellationException) {
                    future.cancel(true)
                } else {
                    future.setException(cause.cause ?: cause)
                }
            }
        }
    }

    fun complete(value: R) {
        future.set(value)
    }
}
