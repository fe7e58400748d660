/*
 * Reports crashes of a local module. Extra info has the module name, bundleVersion set to "local",
 * and bundleId only when one was given. An optional handler runs first through the base class.
 */
package com.yy.mobile.reactnative.manager.exception

import com.facebook.react.bridge.JSExceptionHandler

class LocalNativeExceptionHandler(
    private val bundleId: Int? = null,
    private val moduleName: String,
    errorHandler: JSExceptionHandler? = null
) : BaseNativeExceptionHandler() {
    init {
        addHandler(errorHandler)
    }

    override fun getExtraInfo(): MutableMap<String, String> {
        val extraInfo = mutableMapOf(
            "moduleName" to moduleName,
            "bundleVersion" to "local"
        )
        bundleId?.let { extraInfo["bundleId"] = bundleId.toString() }
        return extraInfo
    }
}
