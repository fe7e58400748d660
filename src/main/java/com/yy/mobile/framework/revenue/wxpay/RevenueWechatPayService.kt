/*
 * Starts WeChat Pay through the open SDK and turns the app's later result code into IPayCallback
 * success or failure. sendPay builds a Single on the IO scheduler that parses the payload JSON
 * into WechatPayInfo, stores a one-shot RevenueWechatPayCallback and sends a PayReq. The Single
 * stays pending until notifyPayResult invokes that stored callback, which emits the code as a
 * string. That code is observed on the main thread and mapped by handleResultStatus. A second
 * sendPay before the first result replaces the stored callback, so the first request then receives
 * no result.
 */
package com.yy.mobile.framework.revenue.wxpay

import android.app.Activity
import android.text.TextUtils

import androidx.annotation.Keep

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PayErrorSource
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.baseapi.utils.XorUtil
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayStatus
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * 微信支付处理类
 */
class RevenueWechatPayService {

    /**
     * Replaced on each sendPayRequest, so it holds the API object of the most recent request.
     */
    private var wxApi: IWXAPI? = null

    companion object {
        private const val TAG = "RevenueWechatPayService"
    }

    /**
     * Bound to the emitter of the latest sendPay. notifyPayResult clears it, so each result is
     * delivered at most once.
     */
    private var callback: RevenueWechatPayCallback? = null

    /**
     * Maps the string result code to a callback. For example, "-2" becomes a CANCEL failure, and
     * "5" becomes onFail(5). A non-numeric value such as "x" falls to the else branch and is
     * reported as -1.
     */
    private fun handleResultStatus(resultStatus: String, callback: IPayCallback<PurchaseInfo>?) {
        // Attached only to the failure calls, marking WeiXin as the failure source.
        val refundStatusBean = PayCallBackBean(payFrom = PayErrorSource.WeiXin)
        when (resultStatus) {
            "0" -> {
                //支付成功
                callback?.onSuccess(PurchaseInfo("", ""), null)
            }
            "-2" -> {
                //支付取消
                callback?.onFail(PayStatus.CANCEL.code, "取消支付", refundStatusBean)
            }
            "-1" -> {
                //签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等
                callback?.onFail(
                    -1,
                    "可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等",
                    refundStatusBean
                )
            }
            else -> {
                // toIntOrNull returns null for text that is not an integer, so that case is
                // reported as code -1.
                val parsedInt = resultStatus.toIntOrNull() ?: -1
                callback?.onFail(parsedInt, "其它支付失败", refundStatusBean)
                RLog.warn(TAG, "onPayResult 其它支付错误 parsedInt:$parsedInt")
            }
        }
    }

    fun getCallback(): RevenueWechatPayCallback? {
        return callback
    }

    /**
     * 设置支付回调
     * @param cb RevenueWechatPayCallback
     */
    fun setCallback(cb: RevenueWechatPayCallback?) {
        callback = cb
    }


    private fun sendPayRequest(wechatInfo: WechatPayInfo) {
        val request = PayReq().also {
            //参数注释可看 PayReq 类
            it.appId = wechatInfo.appId
            it.partnerId = wechatInfo.partnerId
            it.prepayId = wechatInfo.prepayId
            it.packageValue = wechatInfo.packageValue
            it.nonceStr = wechatInfo.nonceStr
            it.timeStamp = wechatInfo.timeStamp
            it.sign = wechatInfo.sign
        }
        // Created with the application context rather than the Activity, and with no appId. The
        // appId from the JSON is registered next, before sendReq.
        wxApi = WXAPIFactory.createWXAPI(wechatInfo.cxt.applicationContext, null)
        wxApi?.registerApp(request.appId)
        wxApi?.sendReq(request)
    }

    /**
     * Has no effect when no sendPay is pending, because callback is then null.
     */
    fun notifyPayResult(code: Int, msg: String?) {
        callback?.onPayResult(code, msg)
        callback = null
    }

    /**
     * 微信支付
     * @param uid Long
     * @param cxt Activity
     * @param url String
     * @param callback IPayCallback
     */
    fun sendPay(uid: Long, cxt: Activity, url: String?, callback: IPayCallback<PurchaseInfo>?) {
        // The uid goes through XorUtil.encode before it is written to the log.
        RLog.info(TAG, "sendPay uid:${XorUtil.encode(uid.toString())}")

        // This body runs on an IO thread because of subscribeOn below, including the JSON parse
        // and sendReq.
        val source = Single.create(SingleOnSubscribe<String> { emitter ->
            //数据转换
            val wechatInfo = transToWechatPayInfo(cxt, url)
            // wechatInfo is null when payUrl is empty or not valid JSON. In that case no callback
            // is stored and the Single fails instead.
            if (wechatInfo != null) {
                //设置回调
                setCallback(object : RevenueWechatPayCallback {
                    override fun onPayResult(code: Int, msg: String?) {
                        RLog.info(TAG, "onPayResult code=$code msg=$msg")
                        emitter.onSuccess("$code")
                    }
                })
                //启动微信支付
                sendPayRequest(wechatInfo)
            } else {
                if (!emitter.isDisposed) {
                    emitter.onError(Throwable("transToWechatPayInfo exception"))
                    RLog.warn(TAG, "transToWechatPayInfo exception")
                }
            }
        })
            .onErrorResumeNext(Function<Throwable, SingleSource<String>> {
                SingleSource { observer ->
                    observer.onError(it)
                }
            })

        source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // This callback is the IPayCallback parameter of sendPay, not the
                // RevenueWechatPayCallback field.
                handleResultStatus(it, callback)
            }, Consumer {
                RLog.error(TAG, "sendPay 支付异常! ${it.message}", it)
                // Any error, including an unusable payUrl, reaches the caller as -1004 with no
                // bean.
                callback?.onFail(-1004, "调起支付失败", null)
            })
    }

    /**
     * 数据对象
     * 字段释义可看 PayReq 类
     */
    @Keep
    data class WechatPayInfo(
        var appId: String?,
        var sign: String?,

        var partnerId: String?,
        var prepayId: String?,

        var packageValue: String?,
        var nonceStr: String?,
        var timeStamp: String?,
        var cxt: Activity
    )

    /**
     * 将默认格式的 JOSN 转换成 WechatPayInfo
     *  transToWechatPayInfo
     * @param cxt Activity
     * @param payUrl String
     * @return WechatPayInfo?
     */
    fun transToWechatPayInfo(cxt: Activity, payUrl: String?): WechatPayInfo? {
        try {
            // TextUtils.isEmpty treats null and "" alike, so both return null without parsing.
            if (!TextUtils.isEmpty(payUrl)) {
                RLog.info(TAG, "payUrl=$payUrl")
                // optString yields "" for a missing key, so absent fields become empty strings
                // rather than null.
                val bean = JSONObject(payUrl)
                return WechatPayInfo(
                    bean.optString("appid"),
                    bean.optString("sign"),
                    bean.optString("partnerid"),
                    bean.optString("prepayid"),
                    bean.optString("package"),
                    bean.optString("noncestr"),
                    bean.optString("timestamp"), cxt
                )
            }
        } catch (e: Exception) {
            // Parse errors are logged and swallowed, so the caller only sees a null result.
            RLog.error(TAG, "transToWechatPayInfo ${e.message}", e)
        }

        return null
    }
}
