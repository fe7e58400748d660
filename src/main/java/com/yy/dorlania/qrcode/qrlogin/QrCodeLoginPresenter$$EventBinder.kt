/*
 * Connects a QrCodeLoginPresenter to RxBus events carrying scan login confirm and cancel results.
 * bindEvent does its work only on the first call; it stores the presenter as target and subscribes
 * all four event types to the shared mProjectConsumer, keeping each disposable in
 * mSniperDisposableList. projectEventConsume then dispatches each incoming event by its type to
 * the matching presenter method, and does so only while invoke is true.
 */
package com.yy.dorlania.qrcode.qrlogin

import com.yy.android.sniper.api.event.EventProxy
import com.yy.mobile.framework.sniper.BusEventErrorHandler
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginCancelFail_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginCancelSuccess_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginConfirmFail_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginConfirmSuccess_EventArgs
import com.yy.mobile.rxbus.RxBus

class `QrCodeLoginPresenter$$EventBinder` : EventProxy<QrCodeLoginPresenter>() {
    override fun bindEvent(`object`: QrCodeLoginPresenter?) {
        // compareAndSet flips invoke from false to true once, so a repeated bindEvent call
        // subscribes nothing. Without it, the presenter would receive each event twice.
        if (invoke.compareAndSet(false, true)) {
            target = `object`
            mSniperDisposableList.add(
                RxBus.getDefault()
                    .observeDeprecated(IAuthClient_onScanLoginCancelSuccess_EventArgs::class.java, true)
                    .subscribe(
                        mProjectConsumer
                    )
            )
            mSniperDisposableList.add(
                RxBus.getDefault().observeDeprecated(IAuthClient_onScanLoginCancelFail_EventArgs::class.java, true).subscribe(
                    mProjectConsumer
                )
            )
            mSniperDisposableList.add(
                RxBus.getDefault()
                    .observeDeprecated(IAuthClient_onScanLoginConfirmSuccess_EventArgs::class.java, true)
                    .subscribe(
                        mProjectConsumer
                    )
            )
            mSniperDisposableList.add(
                RxBus.getDefault()
                    .observeDeprecated(IAuthClient_onScanLoginConfirmFail_EventArgs::class.java, true)
                    .subscribe(
                        mProjectConsumer
                    )
            )
        }
    }

    /**
     * Events that match none of the four types fall through and are ignored. funName is set before
     * each handler runs, so an error report names the handler that failed.
     */
    override fun projectEventConsume(eventName: Any?) {
        // Events that arrive while invoke is false are dropped.
        if (invoke.get()) {
            var funName: String? = ""
            try {
                if (eventName is IAuthClient_onScanLoginCancelSuccess_EventArgs) {
                    funName = "onScanLoginCancelSuccess"
                    target!!.onScanLoginCancelSuccess(eventName)
                } else if (eventName is IAuthClient_onScanLoginCancelFail_EventArgs) {
                    funName = "onScanLoginCancelFail"
                    target!!.onScanLoginCancelFail(eventName)
                } else if (eventName is IAuthClient_onScanLoginConfirmSuccess_EventArgs) {
                    funName = "onScanLoginConfirmSuccess"
                    target!!.onScanLoginConfirmSuccess(eventName)
                } else if (eventName is IAuthClient_onScanLoginConfirmFail_EventArgs) {
                    funName = "onScanLoginConfirmFail"
                    target!!.onScanLoginConfirmFail(eventName)
                }
            } catch (throwable: Throwable) {
                BusEventErrorHandler.reportError(
                    target, funName, eventName, throwable
                )
            }
        }
    }

}
