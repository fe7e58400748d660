/*
 * Hides the web container's loading view. It gets the Activity from the contextHolder reference in
 * uiJsParam, then on that activity's UI thread asks uiJsParam's web API to hideLoading. The
 * ResultData JSON is returned directly, and the callback parameter is never invoked. When no
 * Activity can be resolved, the returned code is -1.
 */
package com.duowan.companion.webview.method.ui

import android.app.Activity
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

/**
 * jsMethods: HideWebLoadingUIMethods
 * 隐藏loading界面
 */
class HideWebLoadingUIMethods {

    private val logTag = "CloseWebLoadingUIMethods"


    @JsMethod(methodName = "hideLoadingUI", description = "设置导航栏", module = "ui")
    fun hideLoadingUI(@Param(type = ParamType.JSON_PARAM) jsonParam: String, @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam?, @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback): String? {
        val resultData = ResultData()
        // The held object is cast to Activity, so a non-Activity held here would throw
        // ClassCastException.
        val reference = uiJsParam?.contextHolder
        var context: Activity? = null
        if (uiJsParam != null && reference != null) {
            context = reference.get() as Activity?
        }
        if (context != null) {
            // runOnUiThread runs the block at once on the UI thread and otherwise posts it. When
            // the block is posted, this method returns before it runs, so a -1 set inside is not
            // in the returned string.
            context.runOnUiThread {
                val webApi = uiJsParam?.getWebApi()
                if (webApi != null) {
                    webApi.hideLoading()
                } else {
                    resultData.code = -1
                    MLog.logDebugMessage(logTag, "error for setNavigationBar by other's Activity.")
                }
            }
        } else {
            resultData.code = -1
            MLog.logDebugMessage(logTag, "stop invoke setNavigationBar,invalid context.")
        }
        // Without a resolved Activity, the returned code is -1.
        return JsonParser.toJson(resultData)
    }

}
