/*
 * A coroutine exception handler registered under the given key. For any uncaught exception, it
 * only logs the throwable under the promotion tag and does nothing else.
 */
package tv.athena.live.beauty.component.common.promotion

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import tv.athena.live.beauty.utils.LogWrapper

class PromotionExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.run {
            LogWrapper.error("PromotionManage", "[mUserCoroutineHandler] coroutine error", exception)
        }
    }
}
