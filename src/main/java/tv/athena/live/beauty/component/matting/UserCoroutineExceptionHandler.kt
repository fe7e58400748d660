/*
 * Provides a coroutine exception handler that logs uncaught coroutine failures as errors under the
 * MattingComponentViewModel tag.
 */
package tv.athena.live.beauty.component.matting

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import tv.athena.live.beauty.utils.LogWrapper

/**
 * CoroutineExceptionHandler.Key is the sole key value, so context lookups always find this
 * handler.
 */
class UserCoroutineExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    companion object {
        const val TAG = "MattingComponentViewModel"
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogWrapper.error(TAG, "[mUserCoroutineHandler] coroutine error", exception)
    }
}
