/*
 * Resumes a suspended coroutine with a finished ListenableFuture's outcome; as the future's
 * listener, run executes only after completion, so get does not block.
 */
package app.ads

import kotlinx.coroutines.CancellableContinuation
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FutureAwaitRunnable<T>(
    private val continuation: CancellableContinuation<T>,
    private val future: ListenableFuture<T>
) : Runnable {

    override fun run() {
        try {
            continuation.resume(future.get())
        } catch (e: Throwable) {
            // An ExecutionException is unwrapped to its cause, and cancellation cancels the
            // continuation instead of resuming it.
            val cause = e.cause ?: e
            if (e is CancellationException) {
                continuation.cancel(cause)
            } else {
                continuation.resumeWithException(cause)
            }
        }
    }
}
