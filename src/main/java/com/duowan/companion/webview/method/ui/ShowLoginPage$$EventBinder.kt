/*
 * Binds a ShowLoginPage to the RxBus login-cancel event. A single subscription is made on the
 * first bindEvent. Each matching event is passed on to the target's onLoginCancel, and any
 * throwable is reported through BusEventErrorHandler.
 */
package com.duowan.companion.webview.method.ui

import com.yy.android.sniper.api.event.EventProxy
import com.yy.mobile.framework.sniper.BusEventErrorHandler
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginCancel_EventArgs
import com.yy.mobile.rxbus.RxBus

class `ShowLoginPage$$EventBinder` : EventProxy<ShowLoginPage>() {

    override fun bindEvent(target: ShowLoginPage) {
        // The atomic flag guards against subscribing twice when bindEvent is called again.
        if (invoke.compareAndSet(false, true)) {
            this.target = target
            this.mSniperDisposableList.add(`RxBus`.getDefault().observeDeprecated(IAuthClient_onLoginCancel_EventArgs::class.java, true).subscribe(mProjectConsumer))
        }
    }

    override fun projectEventConsume(busEventArgs: Any?) {
        // Events that arrive while invoke is false are ignored.
        if (invoke.get()) {
            var methodName = ""
            try {

                if (busEventArgs is IAuthClient_onLoginCancel_EventArgs) {
                    methodName = "onLoginCancel"
                    target.onLoginCancel(busEventArgs)
                    return
                }

            } catch (e: Throwable) {
                // If the error comes before the match, the report carries an empty methodName.
                BusEventErrorHandler.reportError(target, methodName, busEventArgs, e)
            }
        }
    }

}
