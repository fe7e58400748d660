/*
 * Entry point that loads JS modules and their binders for the package of a given object, and lets
 * callers replace the shared Gson and the main-thread tool factory.
 */
package com.yy.mobile.js

import com.google.gson.Gson
import com.yy.mobile.js.module.AbsTypeModule
import com.yy.mobile.js.module.JsModules
import tv.athena.klog.api.KLog

object JsManager {

    private const val TAG = "JsManager"

    fun inject(any: Any) {
        val packageName = any.javaClass.`package`?.name
        // An object with no package name falls back to the default com.yy.mobile packages.
        if (packageName.isNullOrEmpty()) {
            inject()
        } else {
            try {
                JsModules.inject("${packageName}.js.module")
            } catch (e: Exception) {
                KLog.verboseFormat(TAG, "inject projectName:%s fail because: %s", packageName, e)
            }
            JsBinders.inject(packageName)
        }
    }

    /**
     * 扩展的模块需要注册进管理器中
     */
    fun registerModule(module: AbsTypeModule) {
        JsModules.registerModule(module)
    }

    fun setGson(gson: Gson) {
        jsGson = gson
    }

    fun setMainThreadToolGenerator(generator: () -> IToMainThread) {
        toMainThreadGenerator = generator
    }

    private fun inject() {
        try {
            // Both steps share one try, so a failure here skips the binder injection.
            JsModules.inject("com.yy.mobile.js.module")
            JsBinders.inject("com.yy.mobile")
        } catch (e: Exception) {
            KLog.verboseFormat(TAG, "inject default packageName:%s fail because: %s", "com.yy.mobile", e)
        }
    }
}
