/*
 * Holds the shared Gson and lazily built error strings returned when a JS call matches no method
 * or callback.
 */
package com.yy.mobile.js

import com.google.gson.Gson
import com.yy.mobile.util.javascript.apiModule.IApiModule

var jsGson: Gson = Gson()

val notMatchMethodResultStr:String by lazy {
    TypeResult.ERROR().apply {
        message = "not match the method!"
    }.toJsString()
}

val notMatchMethodCallbackResultStr:String by lazy {
    TypeResult.ERROR().apply {
        message = "not match the callback method!"
    }.toJsString()
}

/**
 * Does nothing when callback is null.
 */
fun callbackJsNotMatch(callback: IApiModule.IJSCallback?) {
    callback?.invokeCallback(notMatchMethodCallbackResultStr)
}
