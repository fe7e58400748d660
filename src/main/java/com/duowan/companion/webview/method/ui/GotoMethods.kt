/*
 * Handles three JS calls that leave the web page. gotoBrowser opens a "url" with ACTION_VIEW in a
 * new task, gotoMarket opens the market details page for a "packageName", and goto routes a "uri"
 * through ARouter and can finish the web activity. Each fills a ResultData, with code -1 on
 * failure, and passes its JSON in single quotes to any callback. gotoBrowser and goto return the
 * unquoted JSON, while gotoMarket returns the quoted string.
 */
package com.duowan.companion.webview.method.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.activity.ActUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import org.json.JSONObject
import tv.athena.util.FP

class GotoMethods {

    private val logTag = "jsMethods-Goto"

    @JsMethod(methodName = "gotoBrowser", description = "打开外部浏览器", module = "ui")
    fun gotoBrowser(@Param(type = ParamType.JSON_PARAM) param: String?, @Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?, @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String? {
        MLog.isDebugMode()
        val resultData = ResultData()
        // Only an Activity context is accepted, so a non-Activity context gives code -1 without
        // trying to open the URL.
        if (context != null && context is Activity) {
            try {
                // A missing "url" key gives an empty string, which is still parsed and started.
                // Any exception, including a JSON parse failure on a malformed param, is caught
                // below and sets code -1.
                val uri = JSONObject(param).optString("url", "")
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // NEW_TASK places the opened viewer in its own task, apart from the web page's
                // task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.data = Uri.parse(uri)
                ContextCompat.startActivity(context, intent, null)
            } catch (error: Exception) {
                MLog.logError(logTag, "gotoBrowser error:" + error.message)
                resultData.code = -1
            }
        } else {
            MLog.logDebugMessage(logTag, "stop invoke popViewController,invalid context.")
            resultData.code = -1
        }

        if (callback != null) {
            callback.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
        }
        // The caller receives the JSON without the single quotes that the callback gets.
        return JsonParser.toJson(resultData)
    }

    /**
     * 跳转到手机系统应用市场
     */
    @JsMethod(methodName = "gotoMarket", description = "跳转到手机系统应用市场", module = "ui")
    fun gotoMarket(@Param(type = ParamType.JSON_PARAM) param: String,
                   @Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
                   @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String? {
        MLog.logInfo(logTag, "gotoMarket param:$param")
        val resultData = ResultData()
        // The result starts as a failure and changes only after the market intent starts. A dead
        // activity or an empty packageName therefore reports "goto market failed." without a more
        // specific reason.
        resultData.code = -1
        resultData.msg = "goto market failed."

        try {
            val packageName = JSONObject(param).optString("packageName", "")
            // Falls back to the main activity when no current activity is tracked.
            var currentActivity = YYActivityManager.INSTANCE.currentActivity
            if (currentActivity == null) {
                currentActivity = YYActivityManager.INSTANCE.mainActivity
            }

            if (ActUtils.isContextAlive(currentActivity) && !TextUtils.isEmpty(packageName)) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=" + packageName)
                    ContextCompat.startActivity(currentActivity!!, intent, null)
                    resultData.code = 0
                    resultData.msg = "success"
                } catch (e: Exception) {
                    // This covers devices where no app handles the market URI, and the initial -1
                    // failure result is kept.
                    MLog.logDebugMessage(logTag, "no market installed")
                }

            }
        } catch (e: Exception) {
            // The outer catch mainly covers JSON parsing of param, and the exception message
            // replaces the default failure message.
            MLog.logExceptionError(logTag, e)
            resultData.code = -1
            resultData.msg = e.message
        }

        val callbackStr = "'" + JsonParser.toJson(resultData) + "'"
        MLog.logInfo(logTag, "callbackStr: $callbackStr")
        callback?.invokeCallback(callbackStr)
        // Returns the quoted string, the same text the callback receives.
        return callbackStr
    }

    /**
     * goto跳转界面。
     */
    @JsMethod(methodName = "goto", description = "跳转到指定的URI所代表的界面上", module = "ui")
    operator fun invoke(@Param(type = ParamType.JSON_PARAM) param: String,
                        @Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
                        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?,
                        @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam?): String? {
        val resultData = ResultData()
        try {
            MLog.logInfo(logTag, "goto param:$param")
            val paramJson = JSONObject(param)
            // A missing "uri" key yields an empty string, which FP.empty treats as an invalid uri.
            val uriStr = paramJson.optString("uri", "")
            paramJson.optString("from")
            // Only the exact string "1" triggers finishing the web activity further down.
            val isWebDestroy = paramJson.optString("web_destroy", "")
            if (FP.empty(uriStr)) {
                resultData.code = -1
                resultData.msg = "invalid uri"
            } else {
                if (context !is Activity) {
                    MLog.logError(logTag, "stop goto uri, invalid context.")
                    resultData.code = -1
                } else {
                    // ARouter resolves the route from the parsed Uri and navigates with the
                    // activity as the starting context.
                    ARouter.getInstance().build(Uri.parse(uriStr)).navigation(context)
                }
            }
            // This check does not depend on whether navigation happened. With web_destroy "1" and
            // an Activity context, the page finishes even when the uri was empty.
            if (context is Activity && isWebDestroy == "1") {
                MLog.logInfo(logTag, "web activity finish")
                context.finish()
            }
        } catch (throwable: Throwable) {
            // Throwable is caught, so errors from JSON parsing, routing or finish all end as code
            // -1.
            MLog.logExceptionError(logTag, throwable)
            resultData.code = -1
        }

        val callbackStr = JsonParser.toJson(resultData)
        if (callback != null) {
            callback.invokeCallback("'" + callbackStr + "'")
        }
        return callbackStr
    }
}
