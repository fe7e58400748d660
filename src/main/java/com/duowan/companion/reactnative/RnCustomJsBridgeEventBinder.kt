/*
 * Connects RnCustomJsBridge to RxBus. bindEvent subscribes once to NativeToH5orRNJsEvent with the
 * shared consumer, and each delivered event is routed to the bridge's onNativeToH5JsEvent.
 */
package com.duowan.companion.reactnative

import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.yy.android.sniper.api.event.EventProxy
import com.yy.mobile.framework.sniper.BusEventErrorHandler
import com.yy.mobile.rxbus.RxBus

class RnCustomJsBridgeEventBinder : EventProxy<RnCustomJsBridge>() {

    override fun bindEvent(registerObserver: RnCustomJsBridge) {
        // compareAndSet turns a repeated bind into a no-op while the binder is already bound.
        if (invoke.compareAndSet(false, true)) {
            target = registerObserver
            mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(NativeToH5orRNJsEvent::class.java, true).subscribe(mProjectConsumer))
        }
    }

    /**
     * Ignores messages unless bound. Anything thrown by the handler is reported with the method
     * name rather than rethrown.
     */
    override fun projectEventConsume(msg: Any?) {
        if (invoke.get()) {
            var methodName = ""
            try {
                when (msg) {
                    is NativeToH5orRNJsEvent -> {
                        methodName = "onNativeToH5JsEvent"
                        target.onNativeToH5JsEvent(msg)
                        return
                    }
                }
            } catch (t: Throwable) {
                BusEventErrorHandler.reportError(target, methodName, msg, t)
            }
        }
    }

}
