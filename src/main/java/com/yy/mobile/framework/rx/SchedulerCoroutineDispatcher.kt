/*
 * Adapts an RxJava Scheduler to the coroutine dispatcher and Delay contracts, so coroutine tasks,
 * delayed resumes and timeouts all go through scheduleDirect on the wrapped scheduler. Delayed
 * work yields an Rx Disposable, which is wrapped as a DisposableHandle so that cancellation
 * removes the pending task. Two dispatchers are equal only when they wrap the same scheduler
 * instance.
 */
package com.yy.mobile.framework.rx

import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit
import kotlin.DeprecationLevel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.disposeOnCancellation

/**
 * Coroutine dispatcher that runs its work on an Rx [Scheduler].
 */
@OptIn(InternalCoroutinesApi::class)
class SchedulerCoroutineDispatcher(
    val scheduler: Scheduler
) : CoroutineDispatcher(), Delay {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        scheduler.scheduleDirect(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val disposable = scheduler.scheduleDirect(
            {
                // Resumes in place without a second dispatch, since this code already runs on a
                // scheduler thread.
                with(continuation) { this@SchedulerCoroutineDispatcher.resumeUndispatched(Unit) }
            },
            timeMillis,
            TimeUnit.MILLISECONDS
        )
        // Dispose scheduled work if job get cancelled
        continuation.disposeOnCancellation(DisposableHandle { disposable.dispose() })
    }

    @Suppress("DEPRECATION", "DEPRECATION_ERROR")
    @Deprecated(level = DeprecationLevel.ERROR, message = "Deprecated without replacement as an internal method never intended for public use")
    override suspend fun delay(time: Long) = super.delay(time)

    /**
     * Runs block once after timeMillis; disposing the returned handle drops the pending run.
     */
    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        val disposable = scheduler.scheduleDirect(block, timeMillis, TimeUnit.MILLISECONDS)
        return DisposableHandle { disposable.dispose() }
    }

    override fun toString(): String = scheduler.toString()
    /**
     * Identity comparison, consistent with identityHashCode below, so two wrappers around one
     * scheduler count as one dispatcher.
     */
    override fun equals(other: Any?): Boolean = (other is SchedulerCoroutineDispatcher) && other.scheduler === scheduler
    override fun hashCode(): Int = System.identityHashCode(scheduler)
}
