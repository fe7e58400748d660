/*
 * Supplies a shared background coroutine scope and a launch helper whose uncaught exceptions are
 * logged with their stack trace instead of crashing the process.
 */
package tv.athena.live.beauty.core

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import tv.athena.live.beauty.utils.LogWrapper

/**
 * SupervisorJob means one child's failure does not cancel the scope or its other children.
 */
val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogWrapper.error("BeautyScopeExceptionHandler", "onCatch: \n${Log.getStackTraceString(exception)}")
    }
}

fun CoroutineScope.launchWithCatch(block: suspend CoroutineScope.() -> Unit) {
    // Passing the handler as context lets it catch this launch's uncaught exception.
    launch(exceptionHandler) {
        block()
    }
}
