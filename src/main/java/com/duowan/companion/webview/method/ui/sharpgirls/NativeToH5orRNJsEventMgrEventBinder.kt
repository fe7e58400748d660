/*
 * Connects NativeToH5orRNJsEventMgr to RxBus. bindEvent stores the target and subscribes to seven
 * event types once. projectEventConsume routes each received object to the matching handler by its
 * runtime type. Subscriptions are added to the inherited mSniperDisposableList, and the invoke
 * flag controls both setup and delivery.
 */
package com.duowan.companion.webview.method.ui.sharpgirls

import com.yy.android.sniper.api.event.EventProxy
import com.yy.dorlania.event.DualLoginTypeDialogResultEvent
import com.yy.dorlania.event.StartBeautyVideoEvent
import com.yy.mobile.framework.sniper.BusEventErrorHandler
import com.yy.mobile.plugin.main.events.IAuthClient_onKickOff_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginSucceed_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.plugin.main.events.RnBundleLoadResultEvent
import com.yy.mobile.plugin.main.events.TakeScreenShotEventArgs
import com.yy.mobile.rxbus.RxBus

class NativeToH5orRNJsEventMgrEventBinder : EventProxy<NativeToH5orRNJsEventMgr>() {
    override fun bindEvent(target: NativeToH5orRNJsEventMgr?) {
        // compareAndSet lets only the first bind store the target and subscribe; later calls while
        // invoke is true do nothing, so no event is delivered twice.
        if (invoke.compareAndSet(false, true))
        {
            // The target is set before subscribing, so an event that arrives right away already
            // has a handler to call.
            this.target = target
        // All seven subscriptions share mProjectConsumer, so every type reaches the same consumer.
        mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(IAuthClient_onLoginSucceed_EventArgs::class.java, true).subscribe(mProjectConsumer))
        mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(IAuthClient_onLogout_EventArgs::class.java, true).subscribe(mProjectConsumer))
        mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(IAuthClient_onKickOff_EventArgs::class.java, true).subscribe(mProjectConsumer))
        mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(TakeScreenShotEventArgs::class.java, true).subscribe(mProjectConsumer))
        mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(RnBundleLoadResultEvent::class.java, true).subscribe(mProjectConsumer))
        mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(StartBeautyVideoEvent::class.java, true).subscribe(mProjectConsumer))
        mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(DualLoginTypeDialogResultEvent::class.java, true).subscribe(mProjectConsumer))
        }
    }

    override fun projectEventConsume(o: Any?) {
        // Events that arrive while invoke is false are dropped.
        if (!invoke.get()) {
            return
        }

        // Records which handler is running, so an error report can name it.
        var eventName: String? = ""
        try {
            // Checks run in this order and the first matching type returns; an object of none of
            // these types is ignored.
            if (o is IAuthClient_onLoginSucceed_EventArgs) {
                eventName = "onLoginSucceed"
                 target.onLoginSucceed((o))
                return
            }
            if (o is IAuthClient_onLogout_EventArgs) {
                eventName = "onLogout"
                 target.onLogout((o))
                return
            }
            if (o is IAuthClient_onKickOff_EventArgs) {
                eventName = "onKickOff"
                 target.onKickOff((o))
                return
            }
            if (o is TakeScreenShotEventArgs) {
                eventName = "onTakeScreenShot"
                 target.onTakeScreenShot((o))
                return
            }
            if (o is RnBundleLoadResultEvent) {
                eventName = "onRnBundleLoadResult"
                 target.onRnBundleLoadResult((o))
                return
            }
            if (o is StartBeautyVideoEvent) {
                eventName = "onStartBeautyVideo"
                 target.onStartBeautyVideo((o))
                return
            }
            if (o is DualLoginTypeDialogResultEvent) {
                eventName = "onDualLoginTypeDialogResult"
                 target.onDualLoginTypeDialogResult((o))
                return
            }
        } catch (e: Throwable) {
            // Catching Throwable means Errors, and anything a handler lets escape, are reported
            // with the target, handler name and event instead of propagating.
            BusEventErrorHandler.reportError(target, eventName, o, e)
        }
    }


}
