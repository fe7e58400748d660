/*
 * Handles JS requests that change the web page's navigation bar and back button. Each JS method
 * first checks that it has an Activity, then posts the work to that Activity's UI thread. There a
 * helper forwards the work to the webApi carried by UiJsParam. The JSON result is built and
 * returned before the posted work runs, so code -1 only signals a missing Activity or, for
 * setNavigationBar, an unparseable title.
 */
package com.duowan.companion.webview.method.ui

import android.app.Activity
import android.content.Context
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.companion.webview.method.ui.data.WebTitleInfo
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

class NavigationBarUiMethods {

    private val logTag: String = "jsMethods-Ui-NavigationBar"
    @JsMethod(description = "设置导航栏", methodName = "setNavigationBar", module = "ui")
    fun setNavigationBar(@Param(type = ParamType.JSON_PARAM) jsonParam: String
                         , @Param(type = ParamType.JS_PARAM) param: UiJsParam?
                         , @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback): String? {
        MLog.logInfo(logTag, "invoke jsonParam = $jsonParam")
        var resultData = ResultData()
        // A null from fromJsonString means the parameter could not be mapped to WebTitleInfo. In
        // that case the error result is returned without touching the callback.
        val webTitleInfo = JsonParser.fromJsonString(jsonParam, WebTitleInfo::class.java)
        if (webTitleInfo == null) {
            resultData = ResultData(-1)
            resultData.msg = "解析标题信息失败"
            return JsonParser.toJson(resultData)
        }
        // The context comes from the UiJsParam's holder rather than an injected parameter. A null
        // param, holder or held value gives null here and falls to the -1 branch.
        val context: Context? = param?.contextHolder?.get()
        if (context is Activity) {
            // The JS callback is handed on to webApi.setNavigationBar and is not invoked by this
            // method itself.
            context.runOnUiThread { applyNavigationBarOnUi(param, webTitleInfo, callback) }
        } else {
            MLog.logDebugMessage(logTag, "stop invoke setNavigationBar,invalid context.")
            resultData.code = -1
        }
        return JsonParser.toJson(resultData)
    }

    @JsMethod(description = "显示导航栏左侧的返回按钮，如果左侧有web设置的其他按钮，则会先移除这些按钮", methodName = "showBackBtn", module = "ui")
    fun showBackBtn(@Param(type = ParamType.CONTEXT) context: Context?
                    , @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam?
                    , @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String? {
        MLog.logInfo(logTag, "invoke showBackBtn")
        var resultData = ResultData()
        if (context is Activity) {
            context.runOnUiThread { showBackBtnOnUi(uiJsParam) }
        } else {
            MLog.logDebugMessage(logTag, "stop invoke popViewController,invalid context.")
            resultData.code = -1
        }
        // The callback fires at once with the same JSON as the return value, before the button
        // change posted above has run.
        if (callback != null) {
            callback.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
        }
        return JsonParser.toJson(resultData)
    }

    @JsMethod(description = "隐藏导航栏左侧的返回按钮，如果左侧有web设置的其他按钮，则会先移除这些按钮", methodName = "hideBackBtn", module = "ui")
    fun hideBackBtn(@Param(type = ParamType.CONTEXT) context: Context?,
                    @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam?,
                    @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String? {
        val resultData = ResultData()
        if (context is Activity) {
            context.runOnUiThread { hideBackBtnOnUi(uiJsParam) }
        } else {
            MLog.logDebugMessage(logTag, "stop invoke popViewController,invalid context.")
            resultData.code = -1
        }
        if (callback != null) {
            callback.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
        }
        return JsonParser.toJson(resultData)
    }


    /**
     * When jsParam or its webApi is null, the call is skipped and only a debug line is logged.
     * hideBackBtn runs this on the UI thread.
     */
    fun hideBackBtnOnUi(jsParam: UiJsParam?) {
        (jsParam?.webApi)?.hideBackBtn()
            ?:MLog.logDebugMessage(logTag, "error for hideBackBtn by other's Activity.")
    }
    fun showBackBtnOnUi(jsParam: UiJsParam?) {
        (jsParam?.webApi)?.showBackBtn()
            ?:MLog.logDebugMessage(logTag, "error for showBackBtn by other's Activity.")
    }

    private fun applyNavigationBarOnUi(param: UiJsParam?, webTitleInfo: WebTitleInfo,callback: IApiModule.IJSCallback) {
        (param?.webApi)?.setNavigationBar(webTitleInfo,callback)
            ?:MLog.logDebugMessage(logTag, "error for setNavigationBar by other's Activity.")
    }
}
