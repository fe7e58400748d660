/*
 * Lets a web page ask whether an app with a given package name is installed, answering the
 * callback with a JSON boolean and always returning an empty string.
 */
package com.duowan.companion.webview.method.data

import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

class GetIsInstallByPackageName {

    val tag: String = "GetIsInstallByPackageName"

    @JsMethod(methodName = "getIsInstallByPackageName", module = "data", description = "通过包名判断是否安装")
    fun getOtp(@Param(type = ParamType.JSON_PARAM) json: String?, @Param(type = ParamType.JS_CALLBACK) call: IApiModule.IJSCallback?):String{

        // Missing or empty input answers false without touching the package manager.
        if (json == null || json.isEmpty()) {
            call?.invokeCallback(JsonParser.toJson(false))
            return ""
        }

        try {
            val jsonObject = JSONObject(json)
            // optString yields an empty string when the packageName key is absent.
            val packageName = jsonObject.optString("packageName")
            val packageManager = YYActivityManager.INSTANCE.currentActivity.packageManager
            // throws when the package is not installed
            packageManager.getPackageInfo(packageName, 0)

            call?.invokeCallback(JsonParser.toJson(true))
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(tag, "getIsInstallByPackageName:", e)
            call?.invokeCallback(JsonParser.toJson(false))
        }

        return "";
    }

}
