/*
 * Declares the payment entry point for starting a recharge from an Activity and reporting pay
 * errors, plus the recharge callback contract. BRechargeCallback wraps another callback so that
 * once a cancel or error has been delivered, no later callback reaches the wrapped one.
 */
package com.duowan.basesdk.payapi

import android.app.Activity
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 支付入口
 */
interface IPayEntranceCore {

    /**
     * 开始充值
     *
     * @param activity 当前页面
     * @param payTypeInt 支付类型
     * @param currencyType 货币类型
     * @param configInfo 配置信息
     * @param callback 支付回调
     */
    fun startRecharge(
        activity: Activity,
        payTypeInt: Int,
        currencyType: Int,
        configInfo: String,
        callback: IRechargeCallback?
    )

    /**
     * 支付错误
     */
    fun onPayError(code: Int, msg: String?)

    /**
     * 支付回调
     */
    interface IRechargeCallback {

        /**
         * 支付成功
         */
        fun onSuccess()

        /**
         * 取消支付
         */
        fun onCancel()

        /**
         * 支付错误
         *
         * @param code 错误码
         * @param msg 错误信息
         */
        fun onError(code: Int, msg: String?)
    }

    /**
     * 充值回调，防止回调多次
     */
    class BRechargeCallback(var callback: IRechargeCallback?) : IRechargeCallback {

        /**
         * Starts true; once cleared it stays false, since nothing here sets it back.
         */
        val active = AtomicBoolean(true)

        override fun onSuccess() {
            if (active.get()) {
                callback?.onSuccess()
            }
        }

        override fun onCancel() {
            if (active.get()) {
                callback?.onCancel()

                // Cancel and error are final: clearing after forwarding drops the wrapped callback
                // and blocks every later call.
                clear()
            }
        }

        override fun onError(code: Int, msg: String?) {
            if (active.get()) {
                callback?.onError(code, msg)

                clear()
            }
        }

        /**
         * A second call changes nothing, because compareAndSet leaves false as it is and callback
         * is already null; callers may also invoke it directly to silence the wrapper.
         */
        fun clear() {
            active.compareAndSet(true, false)

            callback = null
        }

    }

}
