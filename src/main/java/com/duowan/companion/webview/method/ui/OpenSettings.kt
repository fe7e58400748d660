/*
 * Opens the system settings page for this app from JS, falling back to the general settings
 * screen. It reports code 0 or -1 both to the callback and as the return value.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

class OpenSettings {

    @JsMethod(description = "去设置页", methodName = "openSettings", module = "ui")
    fun invoke(@Param(type = ParamType.JSON_PARAM) param:String,
               @Param(type = ParamType.CONTEXT) context: Context,
               @Param(type = ParamType.JS_CALLBACK) callback:IApiModule.IJSCallback): String {
        val result = ResultData()
        MLog.logInfo(TAG, "goto openSettings")
        // If the current Activity is the splash screen and is already finishing, the main Activity
        // is used to launch settings instead.
        var activity = YYActivityManager.INSTANCE.currentActivity
        if (activity != null && activity.javaClass.name== "com.yy.dorlania.splash.SplashActivity" && activity.isFinishing){
            activity = YYActivityManager.INSTANCE.mainActivity
        }
        try {
            var intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", activity!!.packageName, null)
            activity.startActivity(intent)
            result.code = 0
        } catch (e: Exception) {
            // Any exception from the first attempt leads here, including the NullPointerException
            // that activity!! throws when no Activity is known. With a null activity this second
            // attempt throws too, and the result becomes -1.
            try {
                activity!!.startActivity(Intent(Settings.ACTION_SETTINGS))
                result.code = 0
            } catch (e2: Exception) {
                MLog.logErrorWithThrowable(TAG, "跳转系统设置失败", e)
                result.code = -1
            }
        }

        callback.invokeCallback("'" + JsonParser.toJson(result) + "'");
        return JsonParser.toJson(result)
    }

    companion object{
        const val TAG = "OpenSettings"
    }
}
