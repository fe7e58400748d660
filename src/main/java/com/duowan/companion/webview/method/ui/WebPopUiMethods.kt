/*
 * Implements the `ui.showWebPopupWindow` JS method, which parses popup settings from JSON and
 * shows a web popup on a FragmentActivity. The passed context is preferred. When it is dead or not
 * a FragmentActivity, the method waits one second and tries the current foreground activity
 * instead. The returned JSON boolean only says whether showing was scheduled. The callback is used
 * solely to report `false` when an exception occurs.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import android.os.Build

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.duowan.companion.webview.popup.WebViewPopupBuilder
import com.duowan.companion.webview.popup.WebViewPopupParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.mobile.util.activity.ActUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

import kotlinx.coroutines.launch

class WebPopUiMethods {
    private val tag = "WebPopUiMethods"
    private val targetModel = "ELS-AN10"

    /**
     * Forces full screen only when the device model string equals `targetModel` exactly. Other
     * devices keep whatever the JSON set.
     */
    private fun applyModelFullScreen(webViewPopupParam: WebViewPopupParam) {
        if(targetModel == Build.MODEL) {
            webViewPopupParam.isFullScreen = true
        }
    }

    @JsMethod(
        description = "显示出一个web弹窗",
        methodName = "showWebPopupWindow",
        module = "ui"//该模块名称与JS调用一致
    )
    operator fun invoke(
        @Param(type = ParamType.JSON_PARAM)
        param: String?,
        @Param(type = ParamType.CROSS_PROCESS_CONTEXT)
        activity: Context?,
        @Param(type = ParamType.JS_CALLBACK)
        callback: IApiModule.IJSCallback?
    ): String? {
        MLog.logPrintFormat(tag, "WebViewPopupApiModule_param=%s", param)
        var result = false
        try {
            // Uses an anonymous TypeToken subclass so Gson receives the full target type.
            val typeToken = object : TypeToken<WebViewPopupParam>() {}.type
            val webViewPopupParam = Gson().fromJson<WebViewPopupParam>(param, typeToken)
            applyModelFullScreen(webViewPopupParam)
            if (ActUtils.isContextAlive(activity) && activity is FragmentActivity) {
                MLog.logInfo(tag, "activity正常")
                // Launching in the activity's `lifecycleScope` runs the show call on that scope
                // and cancels it if the activity is destroyed first.
                activity.lifecycleScope.launch {
                    WebViewPopupBuilder.createFromParam(webViewPopupParam).show(activity)
                }
                // Set as soon as the coroutine is launched, so `true` does not confirm that the
                // popup actually appeared.
                result =true
            } else {//兼容处理 重新获取并校验
                // Blocks the calling thread for one second before reading the current activity.
                Thread.sleep(1000)
                MLog.logInfo(tag, "passed activity is invalid, reacquire currentActivity")
                val currentActivity = YYActivityManager.INSTANCE.currentActivity
                MLog.logInfo(tag, "currentActivity is ${currentActivity.javaClass.name}")
                (currentActivity as? FragmentActivity)?.let{ currentActivityContext ->
                    currentActivityContext.lifecycleScope.launch {
                        WebViewPopupBuilder.createFromParam(webViewPopupParam).show(currentActivityContext)
                    }
                    result =true
                }
            }
        } catch (e: Throwable) {
            MLog.logExceptionError(tag, e)
            // Only the exception path calls back, with `false`. The return value below still
            // reflects `result`, which may already be true.
            callback?.invokeCallback(JsonParser.toJson(false))
        }

        return JsonParser.toJson(result) // 返回的结果是json字符串，false/true
    }
}
