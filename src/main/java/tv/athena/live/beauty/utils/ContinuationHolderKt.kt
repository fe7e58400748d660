package tv.athena.live.beauty.utils

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the block's callback resumes the held continuation; if cancelled first, the
 * holder is cleared.
 */
suspend fun <T> awaitContinuationHolder(block: (ContinuationHolder<T>) -> Unit): T {
    return suspendCancellableCoroutine { continuation ->
        block(ContinuationHolder(continuation))
    }
}
