/*
 * Opens another app or page by starting an ACTION_VIEW intent for the "goUrl" value in a new task,
 * from the current activity. The callback receives hand-written JSON literals, not ResultData.
 * Code 0 means the intent was started. Code -1 covers an empty goUrl, an exception with its
 * message included, or no live activity. The context and uiJsParam arguments are not read, and
 * nothing is returned.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.activity.ActUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

class GotoThirdApp {

    companion object {
        const val TAG = "GotoThirdApp"
        private const val description = "跳转第三方App"
    }

    @JsMethod(methodName = "gotoThirdApp",
            description = description,
            module = "ui")
    fun gotoVisitorPatternHomaPage(@Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
                                   @Param(type = ParamType.JSON_PARAM) param: String,
                                   @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam,
                                   @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) {
        val currentActivity = YYActivityManager.INSTANCE.currentActivity
        MLog.logInfo(TAG, "go MainActivity")
        if (ActUtils.isContextAlive(currentActivity)) {
            try {
                val jsonObject = JSONObject(param)
                // optString with no default returns an empty string for a missing key, and that
                // case leads to the "go error" reply.
                val url = jsonObject.optString("goUrl")
                if (!TextUtils.isEmpty(url)) {
                    val uri = Uri.parse(url)
                    val jump = Intent(Intent.ACTION_VIEW, uri)
                    jump.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The activity is started with request code 100, and success is reported as
                    // soon as startActivityForResult returns.
                    currentActivity!!.startActivityForResult(jump, 100)
                    callback?.invokeCallback("{\"code\": 0,\"msg\":\"\"}")
                } else {
                    callback?.invokeCallback("{\"code\": -1,\"msg\":\"go error\"}")
                }
            } catch (ex: Exception) {
                MLog.logErrorWithThrowable(TAG, "goThirdApp error", ex)
                if (callback != null) {
                    // The exception text goes into the msg field as it is, for example "try catch
                    // " followed by the message.
                    callback.invokeCallback("{\"code\": -1,\"msg\":\"try catch " + ex.message + "\"}")
                }
            }

        } else {
            callback?.invokeCallback("{\"code\": -1,\"msg\":\"activity valid failed\"}")
        }
    }
}
