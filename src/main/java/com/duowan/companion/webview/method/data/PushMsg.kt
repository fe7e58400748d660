/*
 * A process-wide list of push message strings lives in the companion object, and two JS methods
 * reach it: one returns the list through the callback and the other empties it. getStoredPushList
 * returns the list itself, not a copy, so entries added through it are what those methods later
 * read and clear. notifyPushMsg is separate from the list: it posts a push event on RxBus.
 */
package com.duowan.companion.webview.method.data

import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.duowan.companion.webview.util.JsUtil
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

class PushMsg {

    companion object {
        private const val LOG_TAG = "PushMsg"
        private const val GET_LIST_DESCRIPTION = "获取Push消息信息列表"
        private const val CLEAR_LIST_DESCRIPTION = "清除Push消息信息列表"

        /**
         * It lives in the companion object, so every PushMsg instance reads and clears the same
         * list.
         */
        private val storagePushList = mutableListOf<String>()

        fun getStoredPushList(): MutableList<String> {
            return storagePushList
        }

        fun notifyPushMsg(msg: String?) {
            RxBus.getDefault().post(
                NativeToH5orRNJsEvent().apply {
                    from = "from_default"
                    extra = "PushDidReceiveEvent"
                    // A null msg becomes an empty string, so "data" always holds a string. For
                    // example, "hi" gives the payload {"data":"hi"}.
                    payload = JSONObject().put("data", msg ?: "").toString()
                }
            )
        }
    }

    @JsMethod(methodName = "getStoragePushList", module = "data", description = GET_LIST_DESCRIPTION)
    fun getStoragePushList(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
        MLog.logPrintFormat(LOG_TAG, "getStoragePushList: %s, size:%s", storagePushList, storagePushList.size)
        val resultData = ResultData()
        resultData.data = storagePushList
        JsUtil.sendResult(resultData, callback)

        return ""
    }

    @JsMethod(methodName = "cleanStoragePushList", module = "data", description = CLEAR_LIST_DESCRIPTION)
    fun cleanStoragePushList(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
        MLog.logPrintFormat(LOG_TAG, "cleanStoragePushList: %s, size:%s", storagePushList, storagePushList.size)
        // The list is cleared before the reply is sent, and the reply is an empty ResultData that
        // does not carry the list.
        storagePushList.clear()
        val resultData = ResultData()
        JsUtil.sendResult(resultData, callback)

        return ""
    }

}
