/*
 * Copies a string from a JavaScript call into the system clipboard and reports 0 or -1 through the
 * JS callback. setPasteboard stores the callback in a field, reads the "pasteboard" key and copies
 * any non-empty value with ClipboardUtil. It then hands a Result to callback(), which serialises
 * it and invokes the stored callback. release() clears the stored references, so a callback() call
 * after it sends nothing. The constructor calls onEventBind() on creation.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.android.sniper.api.event.EmptyEventCompat
import com.yy.mobile.js.JsLifecycleProvider
import com.yy.mobile.util.ClipboardUtil
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

class SetPasteboard : EmptyEventCompat(), JsLifecycleProvider {

    private var uiJsParam: UiJsParam? = null
    private var mCallback: IApiModule.IJSCallback? = null

    /**
     * Serialised as JSON and sent to the page. code defaults to -1 and msg to an empty string.
     */
    @Keep
    data class Result(var code:Int = -1, var msg:String = "")

    init {
        MLog.logInfo(TAG,"init")
        onEventBind()
    }

    fun callback(result: Result) {
        // The JSON is wrapped in single quotes and logged before it is sent.
        val callbackStr = "'${JsonParser.toJson(result)}'".apply { MLog.logInfo(TAG,"callbackToBusiness callbackStr:$this") }
        mCallback?.invokeCallback(callbackStr)
    }

    override fun release() {
        uiJsParam = null
        mCallback = null
    }

    @JsMethod(methodName = "setPasteboard", description = description, module = "ui")
    fun setPasteboard(@Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
                      @Param(type = ParamType.JSON_PARAM) param: String,
                      @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam,
                      @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) {
        this.uiJsParam = uiJsParam
        mCallback = callback
        MLog.logInfo(TAG, "param:$param")
        //data是用户输入的内容
        val dataStr = JSONObject(param).optString("pasteboard", "")
        // For example, {"pasteboard":"abc"} copies "abc" and reports code 0. An empty or absent
        // value reports -1 and leaves the clipboard untouched.
        if (!TextUtils.isEmpty(dataStr)) {
            ClipboardUtil.copyToClipboard(context, dataStr)
            callback(Result(0))
        } else {
            callback(Result(-1))
        }
    }

    companion object {
        private const val description = "写入剪切板"

        const val TAG = "SetPasteboard"
    }

}
