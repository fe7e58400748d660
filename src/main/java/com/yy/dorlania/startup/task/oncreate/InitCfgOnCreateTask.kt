/*
 * Sets up process-wide configuration early in startup. It starts the dual SDK now or after privacy
 * consent, then fills BasicConfig with the context, app id and CPU ABI. It also records the host
 * name and id, builds RuntimeInfo for the current process, and installs the test or release AppId
 * depending on the environment. execute drives the whole sequence and calls getCpuAbi and
 * setupAppId once each. initDualSdkOrWaitPrivacy runs first, so the consent wait is registered
 * before any other setup.
 */
package com.yy.dorlania.startup.task.oncreate

import android.app.Application
import android.content.Context
import android.util.Log
import com.yy.dorlania.appid.BeautyAppId
import com.yy.dorlania.appid.BeautyTestAppId
import com.yy.dorlania.startup.utils.NativeLibraryHelper
import com.yy.dorlania.startup.utils.ProcessUtils
import com.yy.dual.DualInitManager
import com.yy.luoxi.privacy.PrivacyAllowEvent
import com.yy.luoxi.startup.task.SchedulerBase
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.baseapi.HostId
import com.yy.mobile.baseapi.HostName
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.env.EnvUriSetting
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.AppidPlatform
import com.yy.mobile.util.FP
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.Reflector
import com.yy.mobile.util.perf.CommonPref
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.io.File
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

class InitCfgOnCreateTask(
    private val application: Application,
    private val isMainProcess: Boolean
) : SchedulerBase() {

    override fun execute(context: Context) {

        initDualSdkOrWaitPrivacy(context)

        val pkgName = context.packageName
        BasicConfig.getInstance().setAppContext(context)
        // resolveProcessName may yield null; in that case RuntimeInfo below receives an empty
        // string as the process name.
        val processName = ProcessUtils.resolveProcessName(application)
        BasicConfig.getInstance().appId = AppidPlatform.getYyAppId()
        BasicConfig.getInstance().abiType = getCpuAbi(context)

        BasicConfig.getInstance().isDebugPackage = false
        Log.i(logTag, "start process name: $processName")
        HostName.set("dorlania")
        HostId.set("1")
        // Arguments are evaluated in chain order, so the withMainProcess check reads
        // RuntimeInfo.packageName and processName only after withPackageName and withProcessName
        // have run. The process counts as main when the two names are equal.
        RuntimeInfo.withAppContext(context)
            .withPackageName(pkgName)
            .withProcessName(if (processName == null) "" else processName)
            .withDebug(BasicConfig.getInstance().isDebuggable())
            .withMainProcess(
                    FP.equalsNullSafe(
                        RuntimeInfo.packageName,
                        RuntimeInfo.processName
                    )
                )


        var st = System.currentTimeMillis()
        Log.i("YYStartup","encryptTime init cost:" + (System.currentTimeMillis() - st))

        st = System.currentTimeMillis()
        setupAppId()
        Log.i("YYStartup","hostConfigTime init cost:" + (System.currentTimeMillis() - st))

        st = System.currentTimeMillis()
        CommonPref.getInstance()
        Log.i("YYStartup","core init cost:" + (System.currentTimeMillis() - st))
    }

    companion object {
        private const val logTag = "InitCfgOnCreateTask"
    }

    private fun initDualSdkOrWaitPrivacy(context: Context) {
        // If consent is already given, the dual SDK starts synchronously with the task's
        // isMainProcess flag. Otherwise initialization waits for a PrivacyAllowEvent and is posted
        // to the main thread.
        if (MiscUtils.isPrivacyAllowed()) {
            DualInitManager.onCreate(context, isMainProcess)
        } else {
            // Once privacy is accepted, initialize the dual SDK after a 50ms delay
            RxBus.getDefault().toObservable(PrivacyAllowEvent::class.java)
                .subscribe {
                    YYTaskExecutor.postToMainThreadDelayed(Runnable {
                        DualInitManager.onCreate(context, isMainProcess)
                    }, 50L)
                }
        }
    }

    private fun getCpuAbi(context: Context) : String {
        try {
            // Reads the primaryCpuAbi field of ApplicationInfo by reflection. Any exception falls
            // through to inferring the ABI from the native library directory name.
            return Reflector.with(context.applicationInfo).field("primaryCpuAbi").get<String>()
        } catch (e: Exception) {
            val dir = context.applicationInfo.nativeLibraryDir
            // Example: a nativeLibraryDir ending in /lib/arm64 gives archDir "arm64" and the
            // result arm64-v8a. With no separator the index is -1, and archDir becomes the whole
            // path.
            val index = dir.lastIndexOf(File.separatorChar)
            val archDir = dir.substring(index + 1)
            return if (archDir == "arm") {
                "armeabi-v7a"
            } else if (archDir == "arm64") {
                "arm64-v8a"
            } else if (NativeLibraryHelper.findNativeLibrary()) {
                "armeabi-v7a"
            } else {
                "unknown"
            }
        }
    }

    private fun setupAppId() {
        // Test environments get BeautyTestAppId and all others get BeautyAppId. The "magic" log
        // line records which branch ran.
        if (EnvUriSetting.getUriSetting().isTestEnv()) {
            KLog.info("magic", "debug")
            AppId.setAppId(BeautyTestAppId())
        } else {
            KLog.info("magic", "release")
            AppId.setAppId(BeautyAppId())
        }
    }
}
