/*
 * Asks DualAppManager to install the named package into the virtual space and reports the result
 * to both the page and the caller. The outcome of installPackage becomes result.data. A thrown
 * error sets code 1 and the exception message instead, leaving data unset.
 */
package com.duowan.companion.webview.method.data.vs

import com.duowan.companion.webview.util.JsUtil
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.dual.DualAppManager
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

/**
 * Installs the app into the virtual space (an installed one counts as done) {"packageName": ...}: the page hears code 0 and data true or false.
 */
class InstallAppInVS {

    val tag = "InstallAppInVS"

    @JsMethod(description = "Installs the app into the virtual space (an installed one counts as done)", methodName = "installAppInVS", module = "data")
    fun installAppInVS(@Param(type = ParamType.JSON_PARAM) params: String?,
           @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
        val result = ResultData()
        try {
            // Null params count as {}, so a missing packageName is passed on as "".
            val packageName = JSONObject(params ?: "{}").optString("packageName")
            result.data = DualAppManager.installPackage(packageName)
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(tag, "installAppInVS", e)
            result.code = 1
            result.msg = e.message
        }
        JsUtil.sendResult(result, callback)
        // Returns the data's text, such as "true", or "" when the call threw before data was set.
        return result.data?.toString() ?: ""
    }
}
