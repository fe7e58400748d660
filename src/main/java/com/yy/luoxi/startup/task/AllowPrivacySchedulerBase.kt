package com.yy.luoxi.startup.task

import android.content.Context
import com.yy.luoxi.privacy.PrivacyAllowEvent
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.RxUtils

abstract class AllowPrivacySchedulerBase : SchedulerBase() {

    override fun execute(context: Context) {
        // With privacy already allowed, run now. Otherwise run on the first PrivacyAllowEvent posted;
        // errors go to a consumer tagged with name().
        if (MiscUtils.isPrivacyAllowed()) {
            run(context)
        } else {
            RxBus.getDefault()
                .toObservable(PrivacyAllowEvent::class.java).firstElement().subscribe(
                    { run(context) },
                    RxUtils.errorConsumer(name())
                )
        }
    }

    abstract fun run(context: Context)
}
