/*
 * Opens the phone's dialer by starting the "android.intent.action.CALL_BUTTON" action from the
 * foreground activity. The callback receives a ResultData JSON string wrapped in single quotes:
 * code 0 on success, or -1 with a message when no live activity exists or no app handles the
 * action.
 */
package com.duowan.companion.webview.method.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.activity.ActUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser

/**
 * jsMethods:gotoAddressBook
 *
 * 进入手机通讯录-拨打界面
 */
class GotoAddressBook {

    @JsMethod(methodName = "gotoAddressBook",
            description = "跳转到指定的URI所代表的界面上",
            module = "ui")
    operator fun invoke(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) {
        var resultData = ResultData()
        val currentActivity = YYActivityManager.INSTANCE.currentActivity
        // The dialer is started only from a live foreground activity; otherwise the result reports
        // -1 without trying.
        if (ActUtils.isContextAlive(currentActivity)) {
            try {
                // The non-null assertion relies on the liveness check above. Only
                // ActivityNotFoundException is caught, so any other exception from startActivity
                // reaches the caller.
                currentActivity!!.startActivity(Intent("android.intent.action.CALL_BUTTON"))
                resultData.code = 0
                resultData.msg = "success"
            } catch (e: ActivityNotFoundException) {
                resultData.code = -1
                resultData.msg = "no activity found to handle the call button"
            }
        } else {
            resultData.code = -1
            resultData.msg = "currentActivity is not valid"
        }
        if (callback != null) {
            // With a null callback the outcome is lost, because the method returns nothing.
            callback.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
        }
    }
}
