/*
 * Keeps one JSBinderModuleAdapter per owner object and forwards each add, get, invoke, remove and
 * release call for that owner to its adapter. buildBinderModule must run for an owner first. Until
 * then, every other call only logs a verbose message and returns an empty list, a default result
 * or nothing. release drops the owner's entry, so later calls log again until the owner is
 * rebuilt.
 */
package com.yy.mobile.js.module

import com.yy.mobile.js.JsApiParam
import com.yy.mobile.util.javascript.apiModule.IApiModule
import tv.athena.klog.api.KLog
import java.util.concurrent.ConcurrentHashMap

abstract class AbsTypeModule : IBindSupportApiModule {

    /**
     * Keyed by System.identityHashCode of the owner, so owners match by reference, not by equals.
     */
    val mBinderModules: MutableMap<Int, JSBinderModuleAdapter> = ConcurrentHashMap()

    // Runs the action on the adapter bound to the given owner, or logs when none is bound.
    private fun checkAnyIsExit(any: Any?, tag: String?, action: (JSBinderModuleAdapter) -> Unit) {
        mBinderModules[getIdentity(any)]?.also {
            action(it)
        } ?: KLog.verboseFormat(tag, "any:%s is not exit", any)
    }

    private fun getIdentity(obj: Any?): Int {
        return System.identityHashCode(obj)
    }

    private fun invokeModules(any: Any?, method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult? {
        var result: IApiModule.JsInvokeResult? = null
        checkAnyIsExit(any, "invokeModules") {
            val other: IApiModule.JsInvokeResult = it.invoke(method, param, callback)
            // An unsupported result is dropped, so invokeModules returns null unless the adapter
            // handled the call.
            if (other.invokeSupport) {
                result = other
            }
        }
        return result
    }

    override fun addApiModule(any: Any, module: IApiModule) {
        // Only plain modules with this module's name may be added, which keeps one level of
        // nesting under each adapter.
        if (module is AbsTypeModule) throw RuntimeException("can not addApiModule which is AbsTypeModule")
        if (module.moduleName() != moduleName()) throw RuntimeException("can not addApiModule which the moduleName is not same as it")
        checkAnyIsExit(any, "addApiModule") {
            it.addApiModule(module)
        }
    }

    fun buildBinderModule(any: Any, param: JsApiParam?) {
        // Replaces any adapter already bound to the same owner and stores the param for the
        // adapter's finder fallback.
        mBinderModules[getIdentity(any)] = JSBinderModuleAdapter(moduleName()).also {
            it.bindJSParam(param)
        }
    }

    override fun getModules(any: Any): List<IApiModule> {
        val modules = mutableListOf<IApiModule>()
        checkAnyIsExit(any, "getModules") {
            modules.addAll(it.getModules())
        }
        return modules
    }

    override fun invoke(any: Any, method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult {
        // An unbound owner and an unsupported call both end in a fresh JsInvokeResult.
        return invokeModules(any, method, param, callback)?.takeIf { it.invokeSupport } ?: IApiModule.JsInvokeResult()
    }

    override fun release(any: Any) {
        checkAnyIsExit(any, "release") {
            it.release()
            mBinderModules.remove(getIdentity(any))
        }
    }

    override fun removeApiModule(any: Any, module: IApiModule) {
        checkAnyIsExit(any, "removeApiModule") {
            it.removeApiModule(module)
        }
    }

    override fun removeApiModuleByName(any: Any, name: String) {
        checkAnyIsExit(any, "removeApiModuleByName") {
            it.removeApiModuleByName(name)
        }
    }
}
