/*
 * Bridges a JS call into the app's recharge flow and reports the outcome back two ways. feedback
 * parses the JSON parameter, starts the recharge through the IPayEntranceCore that DartsApi finds,
 * and returns at once. The later recharge callbacks post a purchaseSuccEvent payload on RxBus
 * through notifyPurchaseResult. For cancel and error they also invoke the JS callback through
 * serializeResult. Parameter and launch failures skip the recharge and answer both the callback
 * and the return value with code -1.
 */
package com.duowan.companion.webview.method.ui

import com.duowan.basesdk.payapi.IPayEntranceCore
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

/**
 * 充值
 * {
"payType":1,
"currencyType": 4,
"configInfo":"",
}
 */
class LaunchPayView(){

    private val logTag = "LaunchPayView"

    /**
     * Serializes result to JSON, falling back to an empty string if that throws. When a callback
     * is given it receives the JSON wrapped in single quotes, and the unwrapped JSON is returned
     * so callers can quote it themselves.
     */
    private fun serializeResult(result: ResultData,callback: IApiModule.IJSCallback?): String{
        val resultStr = try {
            JsonParser.toJson(result)
        } catch (e: java.lang.Exception) {
            MLog.logErrorWithThrowable(logTag, "jsonParse error:", e)
            ""
        }
        callback?.let {
            it.invokeCallback("'" + resultStr + "'")
        }
        return resultStr
    }


    /**
     * Posts the outcome on RxBus as an onBridgeEvent, and msg is forced to "success" when success
     * is true. For onError(5, "x") with currencyType "4", the payload is
     * {"currencyType":"4","type":"purchaseSuccEvent","isSuccess":false,"code":5,"msg":"x"}.
     */
    private fun notifyPurchaseResult(currencyType: String, success: Boolean, code: Int, failedMsg: String = "") {
        MLog.logInfo(logTag, "notifyToRN success:$success, msg: $failedMsg")

        val jsonObj = JSONObject().apply {
            put("currencyType", currencyType)
            put("type", "purchaseSuccEvent")
            put("isSuccess", success)
            put("code", code)
            put("msg", if(success) "success" else failedMsg)
        }

        val msg = NativeToH5orRNJsEvent().apply {
            from = "from_default"
            extra = "onBridgeEvent"
            payload = jsonObj.toString()
        
        }
        RxBus.getDefault().post(msg)
    }
    @JsMethod(description = "支付",methodName = "launchPayView", module = "ui")
    fun feedback(@Param(type = ParamType.JSON_PARAM) param: String?, @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
        val resultData = ResultData()
        if (param == null || param.isEmpty()) {
            resultData.code = -1
            resultData.msg = "param is null"
            return "'" + serializeResult(resultData,callback) + "'"
        }

        MLog.logInfo(logTag,"param: $param")

        val rootObj = try {
            JSONObject(param)
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(logTag, "feedback:", e)
            resultData.code = -1
            resultData.msg = "parse param error: ${e.message}"
            return "'" + serializeResult(resultData,callback) + "'"
        }
        // optInt gives 0 and optString gives an empty string for missing keys, so an absent
        // currencyType reaches toInt below and fails there.
        val payType: Int = rootObj.optInt("payType")
        val configInfo: String = rootObj.optString("configInfo")
        val currencyType: String = rootObj.optString("currencyType")

        // A NumberFormatException from currencyType.toInt(), or any throw from startRecharge,
        // lands in the catch below. When no IPayEntranceCore is registered the call is skipped and
        // the empty string is still returned.
        return try {
            DartsApi.getDartsNullable(IPayEntranceCore::class.java)?.startRecharge(
                YYActivityManager.INSTANCE.currentActivity,
                payType,
                currencyType.toInt(),
                configInfo,
                IPayEntranceCore.BRechargeCallback(object : IPayEntranceCore.IRechargeCallback {
                    // Success is only posted on the bus; the JS callback is not invoked for it.
                    override fun onSuccess() {
                        notifyPurchaseResult(currencyType, true, 1)
                    }

                    // Cancel is posted on the bus as isSuccess true with code 0, and sent to JS as
                    // code 0 with msg success.
                    override fun onCancel() {
                        notifyPurchaseResult(currencyType, true, 0)
                        resultData.code = 0
                        resultData.msg = "success"
                        serializeResult(resultData,callback)
                    }

                    override fun onError(code: Int, msg: String?) {
                        notifyPurchaseResult(currencyType, false, code, msg ?: "")
                        resultData.code = -1
                        resultData.msg = msg
                        serializeResult(resultData,callback)

                    }
                })
            )
            ""
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(logTag, "feedback:", e)
            notifyPurchaseResult(currencyType, false, -1, "parse param error")

            resultData.code = -1
            resultData.msg = "parse param error: ${e.message}"
            "'"+serializeResult(resultData,callback)+"'"
        }
    }
}
