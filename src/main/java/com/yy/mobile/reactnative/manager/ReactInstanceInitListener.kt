package com.yy.mobile.reactnative.manager

import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext

/**
 * Removes itself from manager before running action; action gets the context even when it is null.
 */
internal class ReactInstanceInitListener(
    private val manager: ReactInstanceManager,
    private val action: (ReactContext?) -> Unit
) : ReactInstanceEventListener {
    override fun onReactContextInitialized(reactContext: ReactContext?) {
        manager.removeReactInstanceEventListener(this)
        action(reactContext)
    }
}
