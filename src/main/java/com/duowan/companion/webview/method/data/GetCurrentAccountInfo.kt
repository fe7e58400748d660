/*
 * Reports the signed-in account to web pages through the data module's getCurrentAccountInfo
 * bridge method, wrapping either the account fields or an error in a ResultData that
 * JsUtil.sendResult delivers to the callback.
 */
package com.duowan.companion.webview.method.data

import com.duowan.companion.webview.util.JsUtil
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.google.gson.JsonObject
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog

class GetCurrentAccountInfo{
    val tag: String = "GetCurrentAccountInfo"

    @JsMethod(methodName = "getCurrentAccountInfo", module = "data", description = "获取当前登录账号信息，可能为空")
    fun getCurrentAccountInfo(@Param(type = ParamType.JSON_PARAM) json: String?, @Param(type = ParamType.JS_CALLBACK) call: IApiModule.IJSCallback?):String{


        val info = LoginUtil.getCurrentAccountInfo() ;
        MLog.logInfo(tag, "accountInfo:$info")

        val callback = ResultData()

        // With an account present, data is a JSON object holding uid, nickName and isNewUser, and
        // code and msg stay at ResultData's defaults.
        if(info!=null) {
            val result = JsonObject()
            result.addProperty("uid", info.uid)
            result.addProperty("nickName", info.nickName)
            result.addProperty("isNewUser", info.isNewUser)

            callback.data = result
        }else{
            // Without an account the page receives code -1, msg "error" and empty data.
            callback.msg = "error"
            callback.data = ""
            callback.code = -1
        }
        JsUtil.sendResult(callback, call)
        MLog.logInfo(tag, "callback: $callback")

        return "";
    }
}
