/*
 * Base for the JavaScript bridge: it owns the ApiModuleManagerV2 that dispatches page calls to
 * registered modules, and subclasses supply the callback objects through genJsCallBackByName.
 * initialize must run first; until then, adding and removing modules does nothing and invoke
 * fails.
 */
package com.yy.mobile.js

import com.yy.mobile.js.module.ApiModuleManagerV2
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule

import tv.athena.klog.api.KLog

abstract class YYCrossInterface: IYYCrossInterface, IGenJsCallBack {

    companion object {
        private const val TAG = "YYCrossInterface"
    }

    var v2ApiModuleManager: ApiModuleManagerV2? = null

    open fun addApiModule(module: IApiModule) {
        v2ApiModuleManager?.addApiModule(module)
    }

    open fun initialize(param: (() -> JsApiParam)?) {
        v2ApiModuleManager = ApiModuleManagerV2(param?.invoke())
    }

    override fun invoke(module: String, name: String, parameters: String, callback: String?): String {
        return try {
            KLog.info(TAG, "invoke module = $module, name = $name, param = $parameters")
            val jsCallBack: IApiModule.IJSCallback? = genJsCallBackByName(callback)
            // A missing manager, or a null result from it, becomes an exception, so the catch
            // below answers with ResultData(-1) JSON.
            val result = v2ApiModuleManager?.invoke(module, name, parameters, jsCallBack) ?: throw RuntimeException("can not invoke apiModule")
            // An unsupported call still returns a value, and its callback is handed to
            // callbackJsNotMatch.
            if (!result.invokeSupport) {
                KLog.errorFormat(TAG, "not invokeSupport module %s name %s params %s callback %s result %s", module, name, parameters, callback, result)
                callbackJsNotMatch(jsCallBack)
            }
            // Empty or null results become {}, so the page receives an empty JSON object instead
            // of nothing.
            if ("" == result.invokeResult || result.invokeResult == null) {
                result.invokeResult = "{}"
            }
            result.invokeResult
        } catch (e: Throwable) {
            KLog.e(TAG, "invoke module = $module, name = $name, parameters = $parameters, error happen e = $e", e)
            jsGson.toJson(ResultData(-1))
        }
    }

    /**
     * Releases the manager but keeps the reference; a later initialize replaces it with a new one.
     */
    open fun release() {
        v2ApiModuleManager?.release()
    }

    open fun removeApiModule(moduleName: String) {
        v2ApiModuleManager?.removeApiModuleByName(moduleName)
    }

    open fun removeApiModule(module: IApiModule) {
        v2ApiModuleManager?.removeApiModule(module)
    }
}
