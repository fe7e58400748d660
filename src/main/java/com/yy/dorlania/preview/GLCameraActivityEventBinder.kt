/*
 * Subscribes the activity to UserBuyInfoUpdateEvent posts on RxBus and forwards each one to
 * onUserBuyInfoUpdate. Binding happens once: the compare-and-set on invoke lets only the first
 * call store the target and subscribe, and the subscription is kept in mSniperDisposableList.
 * Events are ignored until binding has happened. Any throwable from the handler is reported
 * instead of propagating.
 */
package com.yy.dorlania.preview

import com.yy.android.sniper.api.event.EventProxy
import com.yy.dorlania.ovogift.UserBuyInfoUpdateEvent
import com.yy.mobile.framework.sniper.BusEventErrorHandler
import com.yy.mobile.rxbus.RxBus

class `GLCameraActivity$$EventBinder` : EventProxy<GLCameraActivity>() {
    override fun bindEvent(target: GLCameraActivity?) {
        // Later calls, even with a different target, are ignored because the flag is already true.
        if (invoke.compareAndSet(false, true)) {
            this.target = target
            mSniperDisposableList.add(
                RxBus.getDefault().observeDeprecated(UserBuyInfoUpdateEvent::class.java, true)
                    .subscribe(mProjectConsumer)
            )
        }
    }

    override fun projectEventConsume(o: Any?) {
        //之前已经绑定过了
        if (invoke.get()) {
            var funcName = ""
            try {
                when (o) {
                    is UserBuyInfoUpdateEvent -> {
                        // The name is recorded before the call, so a failure inside
                        // onUserBuyInfoUpdate is reported under this name.
                        funcName = "receUserVipUpdateEvent"
                        target.onUserBuyInfoUpdate(o)
                    }
                }
            } catch (e: Throwable) {
                BusEventErrorHandler.reportError(target, funcName, o, e)
            }
        }
    }
}
