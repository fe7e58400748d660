/*
 * Wraps a cancellable continuation and forgets it once the coroutine is cancelled, so
 * getContinuation then returns null and nothing resumes a cancelled call.
 */
package com.yy.mobile.framework.coroutine

import kotlinx.coroutines.CancellableContinuation

class ContinuationHolder<T>(continuation: CancellableContinuation<T>) {

    private var continuation: CancellableContinuation<T>? = continuation

    fun getContinuation(): CancellableContinuation<T>? {
        return continuation
    }

    init {
        continuation.invokeOnCancellation {
            this.continuation = null
        }
    }
}
