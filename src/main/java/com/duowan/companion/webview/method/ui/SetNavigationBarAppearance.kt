/*
 * Applies a navigation bar appearance, sent as JSON from a JavaScript call, to the page's web
 * container fragment. invoke needs the context to be a LifecycleOwner. If it is, invoke launches a
 * coroutine on that owner's lifecycleScope, which parses the JSON into NavigationBarAppearance and
 * passes it, with the callback, to the fragment. If not, it reports code -1 through the callback
 * at once.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.companion.webview.method.ui.data.NavigationBarAppearance
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.launch

/**
 * 设置导航栏
 */
class SetNavigationBarAppearance {

    private val logTag = "SetNavigationBarAppearance"

    @JsMethod(
            methodName = "setNavigationBarAppearance",
            description = "设置导航栏UI",
            module = "ui")
    fun invoke(@Param(type = ParamType.JSON_PARAM) jsParam: String?,
               @Param(type = ParamType.CONTEXT) context: Context?,
               @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam?,
               @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String? {
        MLog.logInfo(logTag, "setNavigationBarAppearance $jsParam")
        val result = ResultData()

        // The safe cast gives null for any context that is not a LifecycleOwner, which leads to
        // the error branch below.
        val lifecycleOwner = context as? LifecycleOwner
        val lifecycleScope = lifecycleOwner?.lifecycleScope

        if (lifecycleOwner != null && lifecycleScope != null) {
            // Parsing and the fragment call run later inside the coroutine, so the returned string
            // does not reflect their outcome. If uiJsParam or its fragment is null, nothing runs
            // and no callback is sent from here.
            lifecycleScope.launch {
                uiJsParam?.webContainerFragment?.setNavigationBarAppearance(JsonParser.fromJsonString(jsParam, NavigationBarAppearance::class.java), callback)
            }
        }else{
            MLog.logDebugMessage(logTag,"invalid context.")
            result.code = -1
            // The JSON is wrapped in single quotes before it reaches the callback.
            callback?.invokeCallback("'${JsonParser.toJson(result)}'")
        }

        // In the success path this is a ResultData that this method never modified.
        return JsonParser.toJson(result)
    }
}
