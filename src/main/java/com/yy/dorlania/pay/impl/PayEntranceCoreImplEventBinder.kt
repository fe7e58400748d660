/*
 * Routes RxBus auth events to the handlers of PayEntranceCoreImpl. bindEvent subscribes the shared
 * consumer to logout, login-success and kick-off events. projectEventConsume then dispatches each
 * delivered object by its type, and only while the invoke flag is set.
 */
package com.yy.dorlania.pay.impl

import com.yy.android.sniper.api.event.EventProxy
import com.yy.mobile.framework.sniper.BusEventErrorHandler
import com.yy.mobile.plugin.main.events.IAuthClient_onKickOff_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginSucceed_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.rxbus.RxBus

class PayEntranceCoreImplEventBinder: EventProxy<PayEntranceCoreImpl>() {

    override fun bindEvent(target: PayEntranceCoreImpl?) {
        // compareAndSet makes repeated bindEvent calls no-ops, so the three subscriptions are
        // never added twice.
        if (invoke.compareAndSet(false, true)) {
            this.target = target

            mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(IAuthClient_onLogout_EventArgs::class.java, true).subscribe(mProjectConsumer))
            mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(IAuthClient_onLoginSucceed_EventArgs::class.java, true).subscribe(mProjectConsumer))
            mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(IAuthClient_onKickOff_EventArgs::class.java, true).subscribe(mProjectConsumer))

        }

    }


    override fun projectEventConsume(o: Any?) {
      // Ignores events while the invoke flag is false.
      if (invoke.get()) {
          // The name is set before each handler call, so an error report names the handler that
          // threw. Login maps to the name onLoginSuccess.
          var realEventName = ""
            try {
                if (o is IAuthClient_onLogout_EventArgs) {
                    realEventName = "onLogout"
                    target!!.onLogout((o as IAuthClient_onLogout_EventArgs)!!)
                    return
                }

                if (o is IAuthClient_onLoginSucceed_EventArgs) {
                    realEventName = "onLoginSuccess"
                    target!!.onLoginSucceed((o as IAuthClient_onLoginSucceed_EventArgs)!!)
                    return
                }

                if (o is IAuthClient_onKickOff_EventArgs) {
                    realEventName = "onKickOff"
                    target!!.onKickOff((o as IAuthClient_onKickOff_EventArgs)!!)
                    return
                }

            } catch (e: Throwable) {
                // Any throwable from a handler is caught and reported together with the event name
                // and object instead of propagating.
                BusEventErrorHandler.reportError(target, realEventName, o, e)
            }
        }
    }

}
