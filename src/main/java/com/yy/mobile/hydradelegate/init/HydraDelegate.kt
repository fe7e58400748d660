/*
 * Sets up logging, builds the PB service and starts the Hydra SDK in one init call. It then
 * exposes the service and a state holder through two lateinit properties that only init can
 * assign. The steps run in this order: SLog output is redirected to MLog, pbServiceApi is created,
 * the Hydra parameters are filled and Hydra is started. Next the state delegate is registered, and
 * only after that is mNotifyHydraState assigned, so anyone who can read the holder already
 * receives Hydra state changes. isDev picks Hydra's test or product entry point.
 */
package com.yy.mobile.hydradelegate.init

import android.app.Application
import com.renvaza.DigitGroup
import com.renvaza.Hydra
import com.renvaza.Message
import com.yy.mobile.hydradelegate.action.INotifyHydraStateApi
import com.yy.mobile.hydradelegate.action.IPbServiceApi
import com.yy.mobile.hydradelegate.action.NotifyHydraState
import com.yy.mobile.hydradelegate.pb.PbService
import com.yy.mobile.util.log.MLog
import tv.athena.klog.api.KLog
import tv.athena.live.streambase.services.logutil.ILog
import tv.athena.live.streambase.services.logutil.SLog

/**
 * Call init before reading pbServiceApi or mNotifyHydraState. Reading a lateinit property earlier
 * throws UninitializedPropertyAccessException.
 */
object HydraDelegate {

    private const val TAG = "HydraManager"

    lateinit var pbServiceApi: IPbServiceApi
        private set
    lateinit var mNotifyHydraState: INotifyHydraStateApi
        private set

    fun init(
        applicationContext: Application,
        params: HydraInitParams
    ) {
        // Debug and verbose output is dropped, and warnings are written with MLog.logError, so
        // they look like errors in the log.
        SLog.setLogImpl(object : ILog {
            override fun debug(tag: String?, msg: String?) {
                //nothing
            }

            override fun error(tag: String?, msg: String?) {
                MLog.logError(tag, msg)
            }

            override fun info(tag: String?, msg: String?) {
                MLog.logInfo(tag, msg)
            }

            override fun verbose(tag: String?, msg: String?) {
                //nothing
            }

            override fun warn(tag: String?, msg: String?) {
                MLog.logError(tag, msg)
            }

            override fun error(tag: String?, msg: String?, throwable: Throwable?) {
                MLog.logErrorWithThrowable(tag, msg, throwable)
            }
        })
        pbServiceApi = PbService(applicationContext, params.channelParams)
        val param = Hydra.SvcInitExtendParam()
        param.appFaction = params.appFaction
        // terminalType and clientType are fixed here rather than taken from params.
        param.terminalType = 0L

        param.appKey = params.appKey
        param.clientType = 0
        //强制使用IPV6
        param.useIPv6Preference = true

        param.gslbAppId = params.gslbAppId
        // 日志打印
        Hydra.setLogger { _, log -> KLog.info("${TAG}-Hy", log) }
        // Example: isDev = true calls initSvcWithTest and logs "by test"; false calls initSvc and
        // logs "by product". Both get the same param object.
        if (params.isDev) {
            Hydra.initSvcWithTest(applicationContext, params.appName, params.versionName, param)
            KLog.info("${TAG}", "[initHydra] by test")
        } else {
            Hydra.initSvc(applicationContext, params.appName, params.versionName, param)
            KLog.info("${TAG}", "[initHydra] by product")
        }
        // The delegate is added after Hydra has started, so the flow stays Unavailable until the
        // first onStateChanged call that arrives after registration.
        val stateDelegate = NotifyHydraState()
        Hydra.addDelegate(stateDelegate.delegate)
        mNotifyHydraState = stateDelegate
        KLog.info("${TAG}", "Init hydra finish：param.appFaction = ${params.appFaction}")
        // This listener only logs received and response messages. It does not route them anywhere.
        Hydra.addListener(object : Hydra.Listener {
            override fun onRecv(p0: String?, p1: Int, p2: Message?) {
                KLog.info("${TAG}", "onRecv: p0=$p0, p1=$p1, p2=$p2")
            }

            override fun onResp(p0: String?, p1: Int, p2: Message?) {
                KLog.info("${TAG}", "onResp: p0=$p0, p1=$p1, p2=$p2")
            }

            override fun onRecv(p0: String?, p1: Int, p2: DigitGroup?, p3: Message?) {
                KLog.info("${TAG}", "onRecv: p0=$p0, p1=$p1, p2=$p2, p3=$p3")
            }

        })
    }
}
