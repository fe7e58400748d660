/*
 * Startup task that attaches DualInitManager to the base context once privacy consent exists.
 * Without consent it waits on RxBus for PrivacyAllowEvent, and then it turns off the BasicConfig
 * debuggable flag.
 */
package com.yy.dorlania.startup.task.attach

import android.app.Application
import android.content.Context
import com.yy.dual.DualInitManager
import com.yy.luoxi.privacy.PrivacyAllowEvent
import com.yy.luoxi.startup.task.SchedulerBase
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.log.MLog

class InitAttachTask(private val application: Application) : SchedulerBase() {

    private fun initDualOnPrivacy(context: Context) {
        if (MiscUtils.isPrivacyAllowed()) {
            DualInitManager.attachBaseContext(context)
        } else {
            // Each PrivacyAllowEvent received after this subscription calls onPrivacyAllowed,
            // which attaches DualInitManager with the same context.
            RxBus.getDefault().toObservable(PrivacyAllowEvent::class.java).subscribe {
                onPrivacyAllowed(context, it)
            }
        }
    }

    override fun execute(context: Context) {
        MLog.logInfo("InitAttachTask", "InitAttachTask InitAttachTask InitAttachTask")
        initDualOnPrivacy(context)
        // Runs right after the attach or subscription, before any deferred event is handled.
        BasicConfig.getInstance().isDebuggable = false
    }

    companion object {
        fun onPrivacyAllowed(context: Context, privacyAllowEvent: PrivacyAllowEvent) {
            initDualManager(context, privacyAllowEvent)
        }

        private fun initDualManager(context: Context, privacyAllowEvent: PrivacyAllowEvent) {
            DualInitManager.attachBaseContext(context)
        }
    }
}
