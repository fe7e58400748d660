/*
 * Helpers that launch a coroutine collecting a flow into a callback and return its Job for
 * cancelling. The lifecycle variants pause collection while the lifecycle is below RESUMED or
 * STARTED instead of cancelling it.
 */
package tv.athena.live.beauty.ui.newui.utils

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import tv.athena.live.beauty.core.bean.Result

fun <T> Flow<T>.collectInScope(scope: CoroutineScope, action: suspend (value: T) -> Unit): Job =
    scope.launch {
        collect {
            action(it)
        }
    }

fun <T> Flow<T>.collectWhenResumed(lifecycleScope: LifecycleCoroutineScope, action: suspend (value: T) -> Unit): Job =
    lifecycleScope.launchWhenResumed {
        collect {
            action(it)
        }
    }

fun <T1, T2> combineWhenResumed(flow1: Flow<T1>, flow2: Flow<T2>, lifecycleScope: LifecycleCoroutineScope, transform: suspend (t1: T1, t2: T2) -> Unit): Job =
    lifecycleScope.launchWhenResumed {
        // combine first calls transform once both flows have emitted, then again with the latest
        // pair whenever either emits; the empty collect only drives it.
        flow1.combine(flow2) { t1, t2 ->
            transform(t1, t2)
        }.collect()
    }

fun <T> Flow<T>.collectWhenStarted(lifecycleScope: LifecycleCoroutineScope, action: suspend (value: T) -> Unit): Job =
    lifecycleScope.launchWhenStarted {
        collect {
            action(it)
        }
    }

/**
 * A success value is dropped, while a failure is returned as the same object, cast rather than
 * rebuilt.
 */
fun <T> Result<T?>.toUnitResult(): Result<Unit?> = when (this) {
    is Result.Success -> Result.Success(Unit)
    is Result.Failure -> (this as Result<Unit?>)
}
