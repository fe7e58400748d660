/*
 * A coroutine exception handler whose only action is to log uncaught exceptions under the bundle
 * manager tag.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.utils.RLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 同步业务包配置相关流程的异常处理器，记录协程中抛出的异常。
 */
class SyncBundleConfigExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    /**
     * The exception is logged together with its throwable and nothing else is done, so it is not
     * rethrown from here.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        RLog.logThrowable("YYRnBundleManager", "syncBundleConfigInner error", exception)
    }
}
