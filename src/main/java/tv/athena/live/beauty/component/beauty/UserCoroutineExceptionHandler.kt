/*
 * The key parameter can only be CoroutineExceptionHandler.Key, so a coroutine context finds this
 * element as its exception handler; handleException only logs the error and never rethrows it.
 */
package tv.athena.live.beauty.component.beauty

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import tv.athena.live.beauty.utils.LogWrapper

class UserCoroutineExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogWrapper.error("BeautyComponentViewModel", "[mUserCoroutineHandler] coroutine error", exception)
    }
}
