/*
 * Coroutine exception handler element that logs uncaught coroutine errors under the
 * EffectComponentViewModel tag.
 */
package tv.athena.live.beauty.component.effect

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import tv.athena.live.beauty.utils.LogWrapper

/** 协程异常处理. */
internal class UserCoroutineExceptionHandler(key: CoroutineExceptionHandler.Key)
	: AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
	/**
	 * Logs the throwable with its stack through LogWrapper.error; this method neither rethrows nor
	 * reports it anywhere else.
	 */
	override fun handleException(context: CoroutineContext, exception: Throwable) {
		LogWrapper.error("EffectComponentViewModel","[mUserCoroutineHandler] coroutine error", exception)
	}
}
