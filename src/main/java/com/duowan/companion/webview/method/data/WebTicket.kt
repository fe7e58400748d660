/*
 * A page receives the value of LoginUtil.getOtp(). It is sent JSON-encoded in single quotes to the
 * callback and also returned unencoded to the caller.
 */
package com.duowan.companion.webview.method.data

import com.duowan.appupdatelib.utils.CommonUtils2
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser

class WebTicket {
    val name = "WebTicket"

    @JsMethod(module = "data", methodName = "webTicket", description = "获取webTicket")
    fun webTicket(
            @Param(type = ParamType.JSON_PARAM) jsonParams: String?,
            @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
        // jsonParams is never read, and getOtp is called on every invocation.
        val ticket = LoginUtil.getOtp()
        if (callback != null) {
            CommonUtils2.invokeCallbackWithConcat("'", JsonParser.toJson(ticket), "'", callback)
        }
        return ticket
    }
}
