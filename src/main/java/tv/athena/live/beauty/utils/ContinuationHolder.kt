package tv.athena.live.beauty.utils

import kotlinx.coroutines.CancellableContinuation

/**
 * Holds a continuation until it is cancelled; after that, continuation returns null, so callers
 * can skip resuming a cancelled coroutine.
 */
class ContinuationHolder<in T>(continuation: CancellableContinuation<T>) {
    private var _continuation: CancellableContinuation<T>? = continuation

    init {
        continuation.invokeOnCancellation {
            _continuation = null
        }
    }

    val continuation get() = _continuation
}
