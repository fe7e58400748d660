/*
 * Resumes a waiting coroutine with the React instance manager once its React context finishes
 * initializing, logging the manager's hash code on success.
 */
package com.yy.mobile.reactnative.manager

import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import com.yy.mobile.reactnative.utils.RLog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class PreCreateInitListener(
    private val continuation: CancellableContinuation<ReactInstanceManager>,
    private val manager: ReactInstanceManager
) :
    ReactInstanceEventListener {
    override fun onReactContextInitialized(context: ReactContext) {
        // The check skips resuming a continuation already cancelled or resumed, so a repeated or
        // late initialization callback does nothing.
        if (continuation.isActive) {
            RLog.info(
                "YYRn-YYReactInstanceManager",
                "preCreateReactInstanceManager initialize success->${manager.hashCode()}"
            )
            continuation.resume(manager)
        }
    }

}
