/*
 * Runs a native Alipay payment off the main thread and turns its status string into IPayCallback
 * calls. sendPay builds a Single that passes the payload through transToAliPayInfo, calls
 * PayTask.payV2, reduces the returned map to a PayResult with transToPayResult, and emits only its
 * resultStatus. observeOn moves delivery to the main thread, where dispatchPayResult maps each
 * known status to onSuccess or onFail. An error anywhere in the chain ends in one onFail with
 * -1001.
 */
package com.yy.mobile.framework.revenue.alipay

import android.app.Activity
import android.text.TextUtils

import com.alipay.sdk.app.PayTask
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PayErrorSource
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.baseapi.utils.XorUtil
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayStatus
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import com.yy.mobile.framework.revenuesdk.payapi.payproxy.PayResult

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

object RevenueAlipayService {

    private const val TAG = "RevenueAlipayService"

    /**
     * 解析出 alipay 订单信息
     */
    @JvmStatic
    fun transToAliPayInfo(payload: String?): String? {
        // Returns the payload unchanged when it is non-empty and null when it is null or empty, so
        // an empty payload makes sendPay fail before PayTask is created.
        try {
            RLog.debug(TAG, "transToAliPayInfo: payload=$payload")
            if (!payload.isNullOrEmpty()) {
                RLog.debug("RevenueAlipayService", "payUrl=$payload")
                return payload
            }
        } catch (e: Exception) {
            RLog.error("RevenueAlipayService", "transToAliPayInfo ${e.message}", e)
        }
        return null
    }

    /**
     * 根据标签把支付返回的结果解析出来
     */
    @JvmStatic
    fun transToPayResult(rawResult: Map<String, String>?): PayResult {
        // The defaults survive any key that is absent, so a null or empty map yields status "-1",
        // which dispatchPayResult sends to its numeric fallback as onFail(-1). Keys other than the
        // three listed are ignored.
        val result = PayResult("-1", "失败", "")
        rawResult?.let {
            for (key in it.keys) {
                if (TextUtils.equals(key, "resultStatus")) {
                    result.resultStatus = it[key]
                } else if (TextUtils.equals(key, "result")) {
                    result.result = it[key]
                } else if (TextUtils.equals(key, "memo")) {
                    result.memo = it[key]
                }
            }
        } ?: RLog.warn(TAG, "transToPayResult error rawResult null")
        return result
    }

    /**
     * 在 io 线程调起支付宝支付，在主线程回调结果
     */
    fun sendPay(uid: Long, activity: Activity?, payload: String?, callback: IPayCallback<PurchaseInfo>?) {
        RLog.info(TAG, "sendPay: uid=${XorUtil.encode(uid.toString())}, callback=$callback")
        Single.create(
            SingleOnSubscribe<String> { emitter ->
                val payloadInfo = transToAliPayInfo(payload)
                // This check sits inside the subscription, so the failure goes through the same
                // error consumer as thrown exceptions and ends as onFail(-1001).
                if (payloadInfo.isNullOrEmpty() || activity == null) {
                    if (!emitter.isDisposed) {
                        emitter.onError(Throwable("transToAliPayInfo exception"))
                    }
                    return@SingleOnSubscribe
                }
                // payV2 runs on the io scheduler set below, which keeps this call off the main
                // thread.
                val result = PayTask(activity).payV2(payloadInfo, false)
                RLog.info(TAG, "onPayResult result=$result, callback:$emitter")
                val payResult = transToPayResult(result)
                val resultStatus = payResult.resultStatus
                // Only the status string is emitted. The result and memo parsed above show up only
                // in the raw-map log line.
                emitter.onSuccess(resultStatus)
            }
        ).onErrorResumeNext(
            Function<Throwable, SingleSource<String>> { e ->
                RLog.warn(TAG, "sendPay: error=$e")
                // Logs the error and re-emits the same throwable, so the error consumer still
                // receives it, on the main thread.
                SingleSource<String> { observer -> observer.onError(e) }
            }).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(
            Consumer { payResult -> dispatchPayResult(payResult, callback) },
            Consumer { throwable ->
                RLog.error(TAG, "sendPay ${throwable.message}", throwable)
                // Every failure in the chain, including a missing payload or activity, collapses
                // to this single -1001 code.
                callback?.onFail(-1001, "调起支付失败", null)
            }
        )

    }

    /**
     * Known statuses map to fixed codes and messages, except "6001", which is reported with
     * PayStatus.CANCEL's code instead of 6001. The ZhiFuBao error source is attached to every
     * failure.
     */
    private fun dispatchPayResult(result: String, callback: IPayCallback<PurchaseInfo>?) {
        RLog.info(TAG, "onPayResult resultStatus=$result callback:$callback")
        val bean = PayCallBackBean(errorSource = PayErrorSource.ZhiFuBao)
        when (result) {
            "4000" -> callback?.onFail(4000, "订单支付失败", bean)
            "5000" -> callback?.onFail(5000, "重复请求", bean)
            "6001" -> callback?.onFail(
                PayStatus.CANCEL.getCode(),
                "取消支付",
                bean
            )
            "6002" -> callback?.onFail(6002, "网络连接出错", bean)
            "6004" -> callback?.onFail(6004, "支付结果未知", bean)
            "8000" -> callback?.onFail(8000, "正在处理中", bean)
            "9000" -> {
                // Success passes a null bean, unlike the failure branches, which carry the error
                // source.
                callback?.onSuccess(PurchaseInfo("", ""), null)
            }
            else -> {
                // Statuses not listed fail with their own numeric value, for example "7000" gives
                // 7000, or -1 when the status is not a number.
                val parsedInt = result.toIntOrNull() ?: -1
                callback?.onFail(parsedInt, "其它支付失败", bean)
                RLog.warn(TAG, "onPayResult 其它支付错误 parsedInt:$parsedInt")
            }
        }
    }
}
