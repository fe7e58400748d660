/*
 * Registry of JsBinder objects, created by reflection and keyed by class name, that routes JS
 * requests to module methods. inject builds one class name per entry in JsModules.moduleNames and
 * stores each instance that loads. injectModule, invoke and release then act on binders whose
 * module name matches. inject must run first, since the other methods only see binders already
 * stored.
 */
package com.yy.mobile.js

import com.yy.mobile.js.module.JsModules
import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog

object JsBinders {

    private val binders: ConcurrentHashMap<String, JsBinder> = ConcurrentHashMap()
    val SEPARATOR: String = "\$\$"
    val JS_END_FILE = "Binder"

    val NOT_FOUND_METHOD = "error:not match the method"

    /**
     * 初始化插件
     */
    fun initPlugin(clazz: Any) {
        inject(clazz.javaClass.`package`?.name)
    }

    /**
     * 方法不存在时的处理，默认不做任何事
     */
    @JvmStatic
    fun onMethodNoExists(callback: IApiModule.IJSCallback?) {

    }

    /**
     * 初始化
     */
    fun inject(path: String?): Unit {
        // A null or empty path falls back to the default base package.
        val firstPath = if (path == null || path.isEmpty()) {
            "com.yy.mobile"
        } else {
            path
        }
        JsModules.moduleNames.forEach {
            // Example: base "com.yy.mobile" and module "device" give
            // "com.yy.mobile.js.binder.device$$Binder".
            val className = firstPath + ".js.binder." + it + SEPARATOR + JS_END_FILE
            try {
                val clazz = Class.forName(className)
                val instance = clazz.newInstance()
                if (instance is JsBinder) {
                    // Classes that load but are not JsBinder are dropped, and a repeated inject
                    // replaces the stored instance.
                    binders[className] = instance
                }
            } catch (e: ClassNotFoundException) {
                // Only a missing class is logged and skipped; other reflection errors propagate to
                // the caller.
                KLog.info("JsBinders", "initPlugin, className:$className not found")
            }
        }
    }

    /**
     * 绑定各个模块的功能
     */
    fun injectModule(any: Any, moduleName: String?) {
        binders.forEach {
            if (it.value.getModuleName() == moduleName) {
                it.value.inject(any)
            }
        }
    }

    /**
     * 分发JS发送的请求，找到第一个匹配的模块方法即返回
     */
    fun invoke(any: Any, moduleName: String?, method: String?, param: String?, callback: IApiModule.IJSCallback?, jsApiParam: JsApiParam?): String? {
        binders.forEach {
            if (it.value.getModuleName() == moduleName) {
                if (it.value.contains(method)) {
                    // Returns the result of the first binder for this module that contains the
                    // method, so the remaining binders are not tried.
                    return it.value.invoke(any, method, param, callback, jsApiParam)
                }
            }
        }
        // Reached when no binder matches both the module and the method.
        return NOT_FOUND_METHOD
    }

    /**
     * 释放绑定的模块功能
     */
    fun release(any: Any, moduleName: String?) {
        binders.forEach {
            if (it.value.getModuleName() == moduleName) {
                it.value.release(any)
            }
        }
    }
}
