/*
 * Supplies a coroutine exception handler that logs uncaught exceptions from the bundle config
 * fetch.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.utils.RLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Being keyed by CoroutineExceptionHandler lets this element be found as the context's handler
 * when it is added to a coroutine context.
 */
internal class FetchBundleConfigExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * The exception is only logged and never rethrown.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        RLog.error(
            "YYRnBundleManager",
            "fetchBundleConfig error",
            exception
        )
    }
}
