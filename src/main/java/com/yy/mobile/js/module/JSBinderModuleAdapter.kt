/*
 * Serves one module name for one owner: it holds added child modules and, behind them, a
 * JsModuleFinder over binder methods. invoke offers the call to every child first. When no child
 * supports it, invoke asks the finder with the bound JsApiParam. If the finder cannot find the
 * method, the result is notMatchMethodResultStr, JsBinders.onMethodNoExists is notified and
 * invokeSupport stays unset.
 */
package com.yy.mobile.js.module

import com.yy.mobile.js.JsApiParam
import com.yy.mobile.js.JsBinders
import com.yy.mobile.js.JsModuleFinder
import com.yy.mobile.js.notMatchMethodResultStr
import com.yy.mobile.util.javascript.apiModule.IApiModule
import tv.athena.klog.api.KLog

class JSBinderModuleAdapter(private val name: String) : ISupportApiModule {
    /**
     * Created on first use; release also touches it, so an adapter that was never invoked still
     * builds a finder when released.
     */
    val mFinder by lazy { JsModuleFinder(moduleName()) }
    val mChildModules = mutableListOf<IApiModule>()
    var mJsParam: JsApiParam? = null

    private fun invokeModules(method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult? {
        var result: IApiModule.JsInvokeResult? = null
        // Every child is called even after one supports the method, so the last supporting child's
        // result wins.
        mChildModules.forEach {
            val other: IApiModule.JsInvokeResult = it.invoke(method, param, callback)
            if (other.invokeSupport) {
                result = other
            }
        }
        return result
    }

    override fun addApiModule(module: IApiModule) {
        if (module is AbsTypeModule) throw RuntimeException("can not addApiModule which is AbsTypeModule")
        if (module.moduleName() != moduleName()) throw RuntimeException("can not addApiModule which the moduleName is not same as it")
        // Duplicates are detected by equals and only logged.
        if (!mChildModules.contains(module)) {
            mChildModules.add(module)
        } else {
            KLog.e("addApiModule", "you have added same module")
        }
    }

    fun bindJSParam(param: JsApiParam?) {
        this.mJsParam = param
    }

    override fun getModules(): List<IApiModule> {
        // Returns the live list, so callers see later additions and removals.
        return mChildModules
    }

    override fun invoke(method: String?, param: String?, callback: IApiModule.IJSCallback?): IApiModule.JsInvokeResult {
        val typeResult = invokeModules(method, param, callback)
        if (typeResult == null) {
            // No child module handled it, fall back to the annotated binder methods.
            return IApiModule.JsInvokeResult().also {
                it.invokeResult = mFinder.invoke(method, param, callback, mJsParam)
                if (JsBinders.NOT_FOUND_METHOD == it.invokeResult) {
                    it.invokeResult = notMatchMethodResultStr
                    JsBinders.onMethodNoExists(callback)
                } else {
                    it.invokeSupport = true
                }
            }
        }
        return typeResult
    }

    override fun moduleName(): String {
        return name
    }

    override fun release() {
        mFinder.release()
        mJsParam = null
        // Children are released but stay in the list.
        mChildModules.forEach {
            it.release()
        }
    }

    override fun removeApiModule(module: IApiModule) {
        mChildModules.remove(module)
    }

    override fun removeApiModuleByName(name: String) {
        // Only the first child with that name is removed.
        mChildModules.find {
            it.moduleName() == name
        }?.also(mChildModules::remove)
    }
}
