/*
 * Brings up routing and the login, Hydra, web view and upgrade SDKs. execute configures ARouter's
 * logging and executor, initializes ARouter and the host routes, and then runs the SDK setup. That
 * setup runs at once if privacy is allowed, or from a PrivacyAllowEvent subscription otherwise.
 * initHydraSdk builds the Hydra parameters from AppId and environment settings, then initializes
 * the live core service and the campro preview notice.
 */
package com.yy.dorlania.startup.task.oncreate

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.utils.DefaultLogger
import com.dorlania.campro.notice.YYCamproPreviewNotice
import com.duowan.basesdk.live.ILiveCore
import com.duowan.companion.webview.WebViewInit
import com.yy.dorlania.init.HostRouterInit
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.luoxi.privacy.PrivacyAllowEvent
import com.yy.luoxi.startup.task.SchedulerBase
import com.yy.mobile.aimr.LoginModuleInit
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.env.EnvUriSetting
import com.yy.mobile.gc.upgrade.AppUpgradeMgr
import com.yy.mobile.hydradelegate.init.HydraChannelParams
import com.yy.mobile.hydradelegate.init.HydraDelegate
import com.yy.mobile.hydradelegate.init.HydraInitParams
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor

class InitCommonSdkOnCreateTask(private val application: Application) : SchedulerBase() {


    @SuppressLint("CheckResult")
    override fun execute(context: Context) {
        ARouter.setLogger(DefaultLogger())
        // Debuggable builds also enable ARouter debug mode and stack traces, while other builds
        // keep only logging. These switches and the executor are all set before ARouter.init.
        if(BasicConfig.getInstance().isDebuggable()){
            ARouter.openLog()
            ARouter.openDebug()
            ARouter.printStackTrace()
        }else{
            ARouter.openLog()
        }
        // Uses YYTaskExecutor's normal pool, whose size InitThreadOnCreateTask configures.
        ARouter.setExecutor(YYTaskExecutor.getNormalExecutor())
        ARouter.init(application)
        ARouter.getInstance().inject(this)

        HostRouterInit.initRouter()

        if(MiscUtils.isPrivacyAllowed())
        {
            LoginModuleInit.init(application)
            initHydraSdk()
            WebViewInit.injectRoute()
            AppUpgradeMgr.initUpgradeSdk()
        }
        else{
            // The deferred branch runs the same four initializers, but starts with initHydraSdk,
            // whereas the immediate branch starts with LoginModuleInit.
            RxBus.getDefault().toObservable(PrivacyAllowEvent::class.java)
                .subscribe {
                    // 隐私协议同意后
                    MLog.logError("InitCommonSdkOnCreateTask","after Privacy")
                    initHydraSdk()
                    WebViewInit.injectRoute()
                    LoginModuleInit.init(application)
                    AppUpgradeMgr.initUpgradeSdk()
                }
        }
    }

    /**
     * Declares InitLogOnCreateTask, by its Java class name, as this task's dependency.
     */
    override fun dependencies(): List<String> {
       return listOf(InitLogOnCreateTask::class.java.name)
    }
    private fun initHydraSdk() {
        val apd = AppId
        // The value passed as androidId comes from AppId's build time. The literal 1 and true
        // arguments go to HydraInitParams unchanged in their positional slots.
        val androidId = apd.getBuildTime()
        val appToken = apd.getAppToken()
        val appKey = apd.getAppKey()
        val versionNumber = VersionUtil.getAppVersionName(application)
        val networkType = apd.getNetworkType()
        val hydraChannelParams = HydraChannelParams(networkType)
        val isTestEnv = EnvUriSetting.getUriSetting().isTestEnv
        HydraDelegate.init(
            application, HydraInitParams(
                1,
                androidId,
                appToken,
                true,
                appKey,
                versionNumber,
                hydraChannelParams,
                isTestEnv
            )
        )
        // Runs only after HydraDelegate.init returns, so the live core and the preview notice are
        // set up after Hydra.
        CoreFactory.getService(ILiveCore::class.java).initialize()
        YYCamproPreviewNotice.subscribe()
    }
}
