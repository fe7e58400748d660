/*
 * Cancellation callback for React instance creation that destroys the instance manager and ignores
 * the cause.
 */
package com.yy.mobile.reactnative.manager

import com.facebook.react.ReactInstanceManager
import com.yy.mobile.reactnative.utils.RLog

internal class CancelReactInstanceHandler(private val reactInstanceManager: ReactInstanceManager) :
    (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        RLog.debug("YYRn-YYReactInstanceManager", "invokeOnCancellation when create react ins!")
        // Managers held by ReuseInstanceManager are left alive, and only managers it does not hold
        // are destroyed.
        if (!ReuseInstanceManager.containsInstance(reactInstanceManager)) {
            reactInstanceManager.destroy()
        }
    }
}
