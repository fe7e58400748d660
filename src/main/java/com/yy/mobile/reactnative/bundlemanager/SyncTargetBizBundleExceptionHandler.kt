/*
 * Coroutine exception handler that logs a failed target-business sync together with the business
 * id it was created for.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.utils.RLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class SyncTargetBizBundleExceptionHandler(
    private val targetBizId: Int
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    /**
     * The exception is only logged here and is not rethrown.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        RLog.error("YYRnBundleManager", "syncTargetModeBundles error, targetBizId: $targetBizId", exception)
    }
}
