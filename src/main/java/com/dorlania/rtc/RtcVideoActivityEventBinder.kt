/*
 * Routes pre-kick-off and kick-off events from RxBus to the matching handlers of one
 * RtcVideoActivity. bindEvent sets target and stores both subscriptions in mSniperDisposableList;
 * projectEventConsume drops events while invoke is false.
 */
package com.dorlania.rtc

import com.yy.android.sniper.api.event.EventProxy
import com.yy.mobile.framework.sniper.BusEventErrorHandler
import com.yy.mobile.plugin.main.events.IAuthClient_onKickOff_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onPreKickOff_EventArgs
import com.yy.mobile.rxbus.RxBus

public class `RtcVideoActivity$$EventBinder` : EventProxy<RtcVideoActivity>() {

    override fun bindEvent(`object`: RtcVideoActivity) {
        // compareAndSet lets binding happen once; a second call, even with another activity, is
        // ignored and target is not replaced.
        if (invoke.compareAndSet(false, true)) {
            target = `object`
            mSniperDisposableList.add(
                RxBus.getDefault().observe(
                        IAuthClient_onPreKickOff_EventArgs::class.java,
                        true,
                        true
                    ).subscribe(mProjectConsumer)
            )
            mSniperDisposableList.add(
                RxBus.getDefault().observeDeprecated(
                        IAuthClient_onKickOff_EventArgs::class.java,
                        true
                    ).subscribe(mProjectConsumer)
            )
        }
    }

    override fun projectEventConsume(`object`: Any?) {
        if (invoke.get()) {
            var targetMethod = ""
            // targetMethod records which handler was running, so a Throwable from a handler is
            // reported under that name instead of escaping the consumer; an event of neither type
            // is dropped.
            try {
                if (`object` is IAuthClient_onPreKickOff_EventArgs) {
                    targetMethod = "onPreKickOff"
                    target.onPreKickOff(`object` as IAuthClient_onPreKickOff_EventArgs)
                    return
                }
                if (`object` is IAuthClient_onKickOff_EventArgs) {
                    targetMethod = "onKickOff"
                    target.onKickOff(`object` as IAuthClient_onKickOff_EventArgs)
                    return
                }
            } catch (t: Throwable) {
                BusEventErrorHandler.reportError(target, targetMethod, `object`, t)
            }
        }
    }
}
