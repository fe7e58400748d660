/*
 * Delivers NativeToH5orRNJsEvent objects posted on RxBus to WebViewFragment.onNativeToH5JsEvent.
 * bindEvent records the target and subscribes the shared consumer once. projectEventConsume
 * forwards events only while the bound flag is set. Any throwable from the handler is reported
 * with the handler's name instead of reaching the stream.
 */
package com.duowan.companion.webview.fragment

import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.yy.android.sniper.api.event.EventProxy
import com.yy.mobile.framework.sniper.BusEventErrorHandler
import com.yy.mobile.rxbus.RxBus

class `WebViewFragment$$EventBinder` : EventProxy<WebViewFragment>() {
    override fun projectEventConsume(o: Any?) {
        if (invoke.get()) {
            // Holds the handler name so the error report can say which handler failed; it stays
            // empty for event types with no case.
            var functionName: String = ""
            try {
                when (o) {
                    is NativeToH5orRNJsEvent -> {
                        functionName = "onNativeToH5JsEvent"
                        target.onNativeToH5JsEvent(o)
                        return
                    }


                }
            } catch (e: Throwable) {
                BusEventErrorHandler.reportError(target, functionName, o, e)
            }
        }
    }

    override fun bindEvent(`object`: WebViewFragment) {
        // The compare-and-set lets only the first bind subscribe, so repeated bindEvent calls do
        // not add duplicate subscriptions.
        if (invoke.compareAndSet(false, true)) {
            target = `object`
            mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(NativeToH5orRNJsEvent::class.java, true)
                    .subscribe(mProjectConsumer))

        }
    }
}
