/*
 * A page can relay a JSON object onto RxBus as a NativeToH5orRNJsEvent. The event's extra is named
 * by the object's "functionName" field, and the whole object is carried as the payload.
 */
package com.duowan.companion.webview.method.data

import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.javascript.apiModule.IApiModule
import org.json.JSONObject

class SendNativeToRnEvent {

    @JsMethod(
        module = "data", methodName = "sendNativeToRnEvent",
        description = "发送事件通知到Rn"
    )
    fun sendNativeToRnEvent(
        @Param(type = ParamType.JSON_PARAM) jsonParams: String?,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) {
        // A null input posts nothing, and the method returns without a reply.
        jsonParams?.let {
            val jsonObject = JSONObject(it)
            val functionName = jsonObject.optString("functionName")
            RxBus.getDefault().post(
                NativeToH5orRNJsEvent().apply {
                    from = "from_default"
                    // A missing functionName gives an empty extra, but the event is still posted.
                    extra = functionName
                    payload = jsonObject.toString()
                }
            )
        }
    }
}
