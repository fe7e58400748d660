/*
 * Serves the JS method popViewController in the ui module. It takes the IWebviewCommonMethod held
 * in the UiJsParam's webviewCommonMethodHolder and calls its reload(). It then reports the outcome
 * as ResultData JSON, both through the optional JS callback and as the return value.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import com.duowan.companion.webview.jsInterface.IWebviewCommonMethod
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

class PopViewController {
    private val tag = "PopViewController"
    @JsMethod(methodName = "popViewController", description = "将当前视图推出，回到上一级视图", module = "ui")
    fun popViewController(
        @Param(type = ParamType.JSON_PARAM) jsonParam: String?,
        @Param(type = ParamType.CONTEXT) context: Context?,
        @Param(type = ParamType.JS_PARAM) jsParam: UiJsParam?,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?,
    ): String? {
        val resultData = ResultData()
        MLog.logPrintFormat(tag, "popViewController jsonParam:%s", jsonParam)
        val hold = jsParam?.webviewCommonMethodHolder
        // A missing jsParam, holder or held object each give null here and fall to the -1 branch.
        // A held object of another type would throw at this cast instead.
        val method = hold?.get() as IWebviewCommonMethod?
        if (method != null) {
            method.reload()
        } else {
            MLog.logDebugMessage(tag, "stop invoke popViewController,invalid webviewCommonMethodHolder.")
            resultData.code = -1
        }
        if (callback != null) {
            callback.invokeCallback("'${JsonParser.toJson(resultData)}'")
        }
        return JsonParser.toJson(resultData)
    }
}
