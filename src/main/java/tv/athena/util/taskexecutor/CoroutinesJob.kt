/*
 * Holds an optional coroutine Job for cancelling; each cancel does nothing when no job is held.
 */
package tv.athena.util.taskexecutor

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

class CoroutinesJob {

    private var job: Job? = null

    constructor(job: Job?) {
        this.job = job
    }

    constructor()

    fun cancel() {
        job?.cancel()
    }

    fun cancelWithReason(reason: String) {
        job?.cancel(cause = CancellationException(reason))
    }

    fun cancelWithCause(throwable: Throwable) {
        // A throwable that is not a CancellationException casts to null, giving a plain cancel.
        job?.cancel(cause = throwable as? CancellationException)
    }
}
