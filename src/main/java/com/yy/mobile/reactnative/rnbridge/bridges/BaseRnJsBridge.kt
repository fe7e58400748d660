/*
 * Abstract JS bridge bound to one RnJsBridgeModule; implementations resolve promises, set up
 * against an activity, and answer native calls named by module and method with a string or null.
 */
package com.yy.mobile.reactnative.rnbridge.bridges

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.yy.mobile.reactnative.rnbridge.modules.RnJsBridgeModule

abstract class BaseRnJsBridge(val module: RnJsBridgeModule) : IRnBridge {
    abstract fun resolvePromise(promise: Promise)
    abstract fun initialize(activity: Activity, enableSendEventToJs: Boolean = true)
    /**
     * @param module 模块名
     * @param name 方法名
     * @param parameters 参数
     */
    abstract suspend fun callNativeMethod(module: String, name: String, parameters: String?): String?
}
