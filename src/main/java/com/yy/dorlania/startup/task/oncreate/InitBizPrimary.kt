/*
 * Startup task, run after InitReactNativeTask, that sets up the Satellite monitoring service once
 * privacy consent exists. With consent already given, execute initializes Satellite and runs
 * PrimaryTask's post-privacy tasks. Without it, each PrivacyAllowEvent reaches the private
 * onPrivacyPrimaryReady extension, which only initializes Satellite. initSatellite configures
 * Satellite from the SatelliteContext settings, and only when they mark it enabled.
 */
package com.yy.dorlania.startup.task.oncreate

import android.app.Application
import android.content.Context
import android.view.MotionEvent
import com.yy.dorlania.init.PrimaryTask
import com.yy.dorlania.satellite.SatelliteContext
import com.yy.dorlania.satellite.SatelliteCpuDelegate
import com.yy.dorlania.satellite.SatelliteLoggerAdapter
import com.yy.luoxi.privacy.PrivacyAllowEvent
import com.yy.luoxi.startup.task.SchedulerBase
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.log.MLog
import com.yy.satellite.api.ISatelliteService
import java.util.concurrent.CopyOnWriteArrayList
import satellite.yy.com.Satellite
import tv.athena.core.axis.Axis

class InitBizPrimary : SchedulerBase() {
    companion object {
        private const val TAG = "InitBizPrimary"

        /**
         * The event is not read; the method only forwards to the receiver's extension below.
         */
        fun onPrivacyAllowed(callback: InitBizPrimary, context: Context, event: PrivacyAllowEvent) {
            callback.onPrivacyPrimaryReady(context)
        }

        /**
         * Requires the context to be an Application; any other Context makes the cast throw
         * ClassCastException.
         */
        private fun InitBizPrimary.onPrivacyPrimaryReady(platformContext: Context) {
            initSatellite(platformContext as Application)
        }

        fun onMotionEvent(event: MotionEvent) {
            event.action
        }
    }


    private fun initSatellite(application: Application) {
        // 判断是否需要初始化卫星
        val satelliteContext = SatelliteContext(application)
        MLog.logError(TAG, "====== init Satellite ======" + satelliteContext.isEnabled)
        satelliteContext?.let { satellite ->
            if (satellite.isEnabled) {
                // These four activity names are passed to setNoTrackWhitelist below.
                val whiteList = CopyOnWriteArrayList<String>().apply {
                    add("com.yy.torlenor.web.OneKeyLoginActivity")
                    add("com.mobile.auth.gatewayauth.LoginAuthActivity")
                    add("com.mobile.auth.gatewayauth.PrivacyDialogActivity")
                    add("com.mobile.auth.gatewayauth.activity.AuthWebVeiwActivity")
                }
                (Axis.getService(ISatelliteService::class.java)?.getSatellite() as Satellite?)?.apply {
                    setLoggerAdapter(SatelliteLoggerAdapter())
                    setIsLogPrinter(true)
                    setNoTrackWhitelist(whiteList)
                    setEnableMemPercent(satellite.isReportMemory)
                    //setting cpuenable before init
                    setIsCpuGet(satellite.isReportCpu)
                    init(satellite, 0, 0)
                    //set cpuDelegate after init
                    if (satellite.isReportCpu) {
                        setCpuDelegate(SatelliteCpuDelegate(satellite.cpuIntervalTime))
                    }
                    // Every tracked event is passed to the companion's onMotionEvent.
                    registerTrackListener { onMotionEvent(it) }
                }
            }
        }
    }

    override fun execute(context: Context) {
        // With consent already given Satellite starts now; otherwise it starts on the
        // PrivacyAllowEvent, through onPrivacyAllowed.
        if (MiscUtils.isPrivacyAllowed()) {
            initSatellite(context as Application)
            // Runs only on this branch; the deferred path initializes Satellite without it.
            PrimaryTask.runPostPrivacyTasks()
        } else {
            // Each PrivacyAllowEvent received after subscribing calls initSatellite again with the
            // same context.
            RxBus.getDefault().toObservable(PrivacyAllowEvent::class.java).subscribe {
                onPrivacyAllowed(this, context, it)
            }
        }
    }

    override fun dependencies(): List<String> =
        mutableListOf(InitReactNativeTask::class.java.name)

}
