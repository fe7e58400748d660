/*
 * Lets web content set the app icon badge count through BadgeNumberManager. It answers "1" on
 * success, or "0" with a message when the number is invalid. The notification-enabled check is
 * only logged and does not gate the call. The result goes to both the JS callback and the return
 * value.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.badge.BadgeNumberManager
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.NotificationsUtils
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

class SetBadge {
    private val tag = "setBadgeNumber"

    @JsMethod(
        methodName = "setBadgeNumber",
        module = "ui",
        description = "设置角标数字"
    )
    fun setBadgeNumber(
        @Param(type = ParamType.JSON_PARAM) jsonParam: String?,
        @Param(type = ParamType.CONTEXT) context: Context?,
        @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam?,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?
    ): String? {
        val resultData = ResultData()
        val enable = NotificationsUtils.isAppNotificationsEnabled()
        MLog.logPrintFormat(tag, "setBadgeNumber jsonParam:%s premission:%s", jsonParam, enable)

        try {
            val json = JSONObject(jsonParam)
            // A missing num becomes -1 and is rejected, while 0 and above are passed on; for
            // example, {"num":3} sets the badge to 3.
            val num = json.optInt("num", -1)
            if (num >= 0) {
                BadgeNumberManager.getInstance().setBadgeNumber(BasicConfig.getInstance().appContext, num)
                resultData.data = "1"
                callback?.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
            } else {
                resultData.data = "0"
                resultData.msg = "参数错误 number=$num"
                callback?.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
            }
        } catch (e: Exception) {
            MLog.logErrorFormat(tag, "setBadgeNumber error:%s", e.message)
        }

        return JsonParser.toJson(resultData)
    }
}
