/*
 * Answers a JS call by looking up the method name in handler info cached for the concrete subclass
 * and running the matching method on this instance. A null or empty name, or missing info, returns
 * an untouched JsInvokeResult.
 */
package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule

abstract class AbsMethodModule : IApiModule {
    private val mCallbackInfo: JSCallbackInfo? = JSClassesInfoCache.getInfo(javaClass)

    override fun invoke(method: String?, param: String?,
                        callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult {
        val r = IApiModule.JsInvokeResult()
        method?.takeIf { it.isNotEmpty() }?.also {
            mCallbackInfo?.invoke(it, param, callback, this)?.also {
                r.invokeSupport = it.first
                r.invokeResult = it.second
            }
        }
        return r
    }

    override fun release() {

    }
}
