/*
 * Cancellation callback that destroys the pre-created React instance manager, whatever the cause,
 * even null.
 */
package com.yy.mobile.reactnative.manager

import com.facebook.react.ReactInstanceManager

internal class PreCreateCancelHandler(
    private val reactInstanceManager: ReactInstanceManager
) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        reactInstanceManager.destroy()
    }
}
