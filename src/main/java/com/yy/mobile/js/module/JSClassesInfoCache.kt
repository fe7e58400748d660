/*
 * Builds and caches, per class, a map from annotated handler methods to their @JsModuleMethod
 * names, so each module class is scanned by reflection once. getInfo returns the cached entry or
 * calls createInfo. createInfo resolves the superclass and each interface through getInfo
 * recursively, merges their maps, then adds the class's own annotated methods. verifyAndPutHandler
 * checks every merge after the superclass copy. mHasModuleMethods records whether the class itself
 * declared any annotated method.
 */
package com.yy.mobile.js.module

import com.duowan.mobile.jsannotation.JsModuleMethod
import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.lang.reflect.Method
import java.util.HashMap

internal object JSClassesInfoCache {

    /**缓存表，key为模块类名， value为jsapi的映射表*/
    private val mCallbackMap = HashMap<Class<*>, JSCallbackInfo>()

    /*记录模块类是否有jsmethod*/
    private val mHasModuleMethods = HashMap<Class<*>, Boolean>()

    /**
     * 解析注解，生成与mCallbackMap对应的实例
     * clazz 模块类
     * methods 模块方法
     * 如果模块类有jsmethod，created为true 否则 false
     * 已记录为无jsmethod的模块类返回null
     */
    private fun createInfo(clazz: Class<*>, methods: Array<Method>? = null): JSCallbackInfo? {

        // Recursion ends at Object, whose superclass is null, and each ancestor is cached along
        // the way, so the map carries all inherited entries.
        val superInfo = clazz.superclass
            ?.let(this::getInfo)

        val callbackMap = HashMap<JSCallbackInfo.MethodReference, String>()


        superInfo?.run {
            // Copied without checks, so superclass names are in place before interface and own
            // entries are verified against them.
            callbackMap.putAll(handlerToJSMethod)
        }


        //继承接口中的js方法支持
        clazz.interfaces
            .map {
                getInfo(it)
            }
            .filterNotNull()
            .asSequence()
            .map {
                it.handlerToJSMethod
            }
            .filterNotNull()
            .fold(callbackMap) { map, item ->
                item.forEach { (handler, jsCallBack) ->
                    map.verifyAndPutHandler(handler, jsCallBack, clazz)
                }
                return@fold map
            }

        var created = false

        if(mHasModuleMethods.get(clazz) == false) {
            return null
        }

        (methods ?: getDeclaredMethods(clazz))?.also {
            it.forEach { method ->
                method?.run {
                    getAnnotation(JsModuleMethod::class.java)
                }?.let { jsMethod ->
                    with(method.parameterTypes) {
                        if (size > 2) {
                            throw IllegalArgumentException("JSMethod param size error")
                        }
                        // Each parameter must accept a String or an IJSCallback, so String,
                        // IJSCallback or a supertype such as Any passes, while Int throws.
                        forEach { type ->
                            if (!type.isAssignableFrom(String::class.java) &&
                                !type.isAssignableFrom(IApiModule.IJSCallback::class.java)
                            ) {
                                throw IllegalArgumentException(
                                    "JSMethod param type error which is $type"
                                )
                            }
                        }
                    }
                    callbackMap.verifyAndPutHandler(
                        JSCallbackInfo.MethodReference(method), jsMethod.value, clazz
                    )
                    // Set only by the class's own annotated methods; inherited entries alone leave
                    // it false.
                    created = true
                }
            }

        }

        // The entry is cached even when no annotated method is found, so the class is not scanned
        // again.
        return JSCallbackInfo(callbackMap).also {
            mCallbackMap[clazz] = it
            mHasModuleMethods[clazz] = created
        }

    }

    /**
     * 获取模块类声明的方法，方法中有不可用的类时抛出异常
     */
    private fun getDeclaredMethods(clazz: Class<*>): Array<Method>? {
        try {
            // Reading declared methods resolves their signature types; a missing class surfaces as
            // NoClassDefFoundError and is rethrown as IllegalArgumentException.
            return clazz.declaredMethods
        } catch (e: NoClassDefFoundError) {
            throw IllegalArgumentException("The ApiModule class has some methods which are not available")
        }
    }

    /**
     * 验证新值和缓存的值
     */
    private fun MutableMap<JSCallbackInfo.MethodReference, String>.verifyAndPutHandler(
        newHandler: JSCallbackInfo.MethodReference,
        newMethodName: String,
        clazz: Class<*>
    ) {
        val previous = this[newHandler]
        // The same name again is a no-op; a different name throws, and the first mapping stays.
        if (previous != null && newMethodName != previous) {
            throw IllegalArgumentException(
                "Method ${newHandler.method.name} in ${clazz.name} " +
                    "already declared with different @JsModuleMethod value: " +
                    "previous value $previous, new value $newMethodName"
            )
        }
        if (previous == null) {
            this[newHandler] = newMethodName
        }
    }

    internal fun getInfo(clazz: Class<*>) =
        mCallbackMap[clazz] ?: createInfo(clazz)
}
