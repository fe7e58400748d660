/*
 * Exposes a JS method, `ui.verifyCallback`, that receives a phone verification result from a web
 * page and replies through the page's callback. A true `verifyOK` closes the calling activity,
 * broadcasts the raw JSON on RxBus and replies with code 0. Every other outcome replies with the
 * default failure code -1. Event binding starts in the constructor and is undone by `release`,
 * which the owner must call when the JS module is torn down.
 */
package com.duowan.companion.webview.method.ui

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import androidx.annotation.Keep

import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.android.sniper.api.event.EmptyEventCompat
import com.yy.mobile.js.JsLifecycleProvider
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

import org.json.JSONObject

class VerifyCallback : EmptyEventCompat(), JsLifecycleProvider {

    companion object {
        const val TAG = "VerifyCallback"
        private const val description = "手机验证结果"
    }

    /**
     * Holds the callback for a single reply only. Both reply helpers clear it, so a second reply
     * for the same call does nothing.
     */
    private var mCallback: IApiModule.IJSCallback? = null

    private var uiJsParam: UiJsParam? = null

    init {
        // Binding happens as soon as the object is constructed, so `release` is needed to unbind
        // it again.
        MLog.logInfo(TAG, "init")
        onEventBind()
    }

    @Keep
    data class Result(
        var code: Int = -1,
        var message: String = ""
    )

    private fun callbackFailed() {
        /**
         * The JSON is wrapped in single quotes so the page receives it as a quoted string.
         */
        val callbackStr = "'${JsonParser.toJson(Result())}'"
        MLog.logInfo(TAG, "callbackFailed callbackStr:" + callbackStr)
        mCallback?.invokeCallback(callbackStr)
        mCallback = null

    }

    private fun callbackSuccess() {
        val callbackStr = "'${JsonParser.toJson(Result(code = 0))}'"
        MLog.logInfo(TAG, "callbackSuccess callbackStr:" + callbackStr)
        mCallback?.invokeCallback(callbackStr)
        mCallback = null
    }

    override fun release() {
        onEventUnBind()
        uiJsParam = null
        mCallback = null
    }

    @JsMethod(description = VerifyCallback.description, methodName = "verifyCallback", module = "ui")
    fun verifyCallback(
        @Param(type = ParamType.CROSS_PROCESS_CONTEXT)
        context: Context?,
        @Param(type = ParamType.JSON_PARAM)
        param: String,
        @Param(type = ParamType.JS_PARAM)
        uiJsParam: UiJsParam,
        @Param(type = ParamType.JS_CALLBACK)
        callback: IApiModule.IJSCallback?
    ) {
        // Stored before any validation so that every failure path below can still reply through
        // it.
        mCallback = callback
        MLog.logInfo(TAG, "verifyCallback: $param")
        if (TextUtils.isEmpty(param)) {
            callbackFailed()
            return
        }
        try {
            // A missing or non-boolean `verifyOK` reads as false and fails. Malformed JSON throws
            // and ends in the catch block.
            val verifyOK = JSONObject(param).optBoolean("verifyOK", false)
            if (!verifyOK) {
                callbackFailed()
                return
            }
            // When the context is null or not an Activity, nothing is finished, but the event and
            // the success reply still go out.
            val activity = context as? Activity
            activity?.finish()
            RxBus.getDefault().post(
                NativeToH5orRNJsEvent().apply {
                    extra = "verifyCallbackEvent"
                    // The raw param is nested as a string. For example, `{"verifyOK":true}`
                    // becomes `{"data":"{\"verifyOK\":true}"}`.
                    payload = JSONObject().put("data", param).toString()
                }
            )
            callbackSuccess()
        } catch (e: java.lang.Exception) {
            MLog.logErrorWithThrowable(TAG, "verifyCallback", e)
            callbackFailed()
        }
    }

}
