/*
 * Passes a JS exception to every added handler in order, then takes the extra info from
 * getExtraInfo, sets deviceType to android (overwriting any subclass value) and reports through
 * YYReactNativeExceptionHandler. Subclasses override getExtraInfo to add their own keys.
 */
package com.yy.mobile.reactnative.manager.exception

import com.facebook.react.bridge.JSExceptionHandler

/**
 * Js崩溃通用处理器
 */
open class BaseNativeExceptionHandler : JSExceptionHandler {
    private val TAG = "CustomNativeExceptionHandler"
    private val handlers = mutableListOf<JSExceptionHandler>()

    fun addHandler(handler: JSExceptionHandler?) {
        if (handler == null) return
        handlers.add(handler)
    }

    open fun getExtraInfo(): MutableMap<String, String> {
        return mutableMapOf()
    }

    override fun handleException(e: Exception?) {
        for (handler in handlers) {
            handler.handleException(e)
        }

        val extraInfo = getExtraInfo()
        extraInfo["deviceType"] = "android"
        YYReactNativeExceptionHandler.reportException(e, extraInfo)
    }
}
