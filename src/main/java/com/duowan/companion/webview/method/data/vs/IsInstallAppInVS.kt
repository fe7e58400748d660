/*
 * Checks through DualAppManager whether the named package is installed in the virtual space, and
 * sends that answer to the page while also returning it. A thrown error sets code 1 and the
 * exception message, leaving data unset.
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
 * Whether the app is installed in the virtual space {"packageName": ...}: the page hears code 0 and data true or false.
 */
class IsInstallAppInVS {

    val tag = "IsInstallAppInVS"

    @JsMethod(description = "Whether the app is installed in the virtual space", methodName = "isInstallAppInVS", module = "data")
    fun installAppIfNeed(@Param(type = ParamType.JSON_PARAM) params: String?,
           @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
        val result = ResultData()
        try {
            // Null params count as {}, so a missing packageName is checked as "".
            val packageName = JSONObject(params ?: "{}").optString("packageName")
            result.data = DualAppManager.isInstalled(packageName)
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(tag, "isInstallAppInVS", e)
            result.code = 1
            result.msg = e.message
        }
        JsUtil.sendResult(result, callback)
        // Returns "true" or "false" from the check, or "" when it threw.
        return result.data?.toString() ?: ""
    }
}
