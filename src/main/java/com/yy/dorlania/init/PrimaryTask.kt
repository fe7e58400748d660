/*
 * Runs the app's startup steps in groups that callers invoke at different times: base setup,
 * environment and HTTP setup, and tasks after privacy consent. Each private init step guards
 * itself with a Boolean flag that is set before the work runs, so repeat calls return early; the
 * flags are plain fields with no locking. HTTP setup builds default request headers from host
 * identity, version and device data, and adds extended host info only when privacy is allowed.
 */
package com.yy.dorlania.init

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils

import com.yanzhenjie.permission.AndPermission
import com.yy.dorlania.stat.HiidoManager
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.baseapi.HostExtendInfo
import com.yy.mobile.baseapi.HostId
import com.yy.mobile.baseapi.HostName
import com.yy.mobile.baseapi.HostVersion
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.env.EnvUriSetting
import com.yy.mobile.framework.busscrypt.YYCrytoCoreManager
import com.yy.mobile.host.recordcase.RecordCaseManager
import com.yy.mobile.http.BaseNetwork
import com.yy.mobile.http.config.HttpNetConfigImp
import com.yy.mobile.http.manager.RequestManager
import com.yy.mobile.util.AppidPlatform
import com.yy.mobile.util.CommonUtilsKt
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.NetworkUtils
import com.yy.mobile.util.TelephonyCache
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.AppProcessHelperUtils

import io.reactivex.plugins.RxJavaPlugins

import java.io.File

object PrimaryTask {

    private val TAG: String = "PrimaryTask"

    private var miscInitialized: Boolean = false

    private var httpInitialized: Boolean = false


    private var envInitialized: Boolean = false

    private var processName: String? = null
    /**
     * The name is resolved once and cached; a null result is not cached, so resolution is tried
     * again on the next call.
     */
    fun getProcessName(application: Application): String? {
        if (processName == null) {
            processName = resolveProcessName(application)
        }
        return processName
    }

    fun initBizBase() {
        MLog.logInfo(TAG, "initBizBaseTask")
        initMisc()
        RxJavaPlugins.setErrorHandler {
            MLog.logErrorWithThrowable(TAG, "[RxJavaPlugins-setErrorHandler]", it)
        }
    }

    fun runPostPrivacyTasks() {
        val application = BasicConfig.getInstance().appContext as Application
        // Phone state is preloaded only when both consent checks pass and READ_PHONE_STATE is
        // granted at runtime; record and crypto init below runs either way.
        if (MiscUtils.isPrivacyAllowed() && AppStartPermission.hasPhonePermission) {
            if (AndPermission.hasPermissions(application, android.Manifest.permission.READ_PHONE_STATE)) {
                TelephonyCache.preload()
            }
            HiidoManager.reportAppRun()
        }
        initRecordAndCrypto(application)
    }

    fun initEnvAndHttp() {
        initEnvUri()
        initHttp()
    }

    fun reportStartup() {
        HiidoManager.reportAppRun()
    }


    private fun resolveProcessName(application: Application): String? {
        return AppProcessHelperUtils.getProcessName(application)
    }

    private fun initEnvUri() {
        if (envInitialized) return
        // The flag is set before the work, so an exception inside initialize leaves the step
        // marked as done and it is not retried.
        envInitialized = true
        EnvUriSetting.initialize()
        EnvUriSetting.Product.mrDomain = "service.example"
        EnvUriSetting.Dev.mrDomain = "service.example"
        EnvUriSetting.Test.mrDomain = "staging.example"
    }

    private fun initHttp() {
        if (httpInitialized) return
        httpInitialized = true
        initHttpHeaders()
        val config = HttpNetConfigImp().apply {
            setAppContext(BasicConfig.getInstance().appContext)
            // A relative path, "garvato/http" with Android's "/" separator.
            setCacheDir("garvato${File.separator}http")
        }
        RequestManager.getInstance().init(config)
        MLog.logInfo(TAG, "initHttp")
    }

    private fun initHttpHeaders() {
        val headers = hashMapOf(
            "appid" to AppidPlatform.getYyAppId(),
            "hostVersion" to HostVersion.getHostVersion(),
            "hostName" to HostName.getHostName(),
            "hostId" to HostId.getHostId(),
            "Referer" to AppidPlatform.getYyAppId()
        )
        // Headers are built once because of the httpInitialized guard, so consent given after that
        // point does not add the extended info here.
        if (HostExtendInfo.isEnabled() && MiscUtils.isPrivacyAllowed()) {
            headers["hostExtendInfo"] = HostExtendInfo.getInfo()
        }
        // If the HiidoSDK call throws, the error is logged and the hdid header is omitted; an
        // empty hdid is sent as an empty string.
        try {
            val hdid = HiidoSDK.instance().getHdid(BasicConfig.getInstance().appContext)
            headers["hdid"] = if (TextUtils.isEmpty(hdid)) "" else hdid
        } catch (th: Throwable) {
            MLog.logErrorWithThrowable(TAG, "initHttpHeaders hdid", th)
        }
        val version = VersionUtil.getLocalVer(BasicConfig.getInstance().appContext)
        headers["version"] = version.versionName
        // The result has the shape Platform/Android<release> APP/<appid><versionName>
        // Model/<model> Browser/None, followed by the host version, name and id.
        val userAgent: String = "Platform/Android${Build.VERSION.RELEASE}" +
            " APP/${AppidPlatform.getYyAppId()}${version.versionName}" +
            " Model/${Build.MODEL}" +
            " Browser/None HostVersion/${HostVersion.getHostVersion()}" +
            " HostName/${HostName.getHostName()}" +
            " HostId/${HostId.getHostId()}"
        headers["User-Agent"] = if (HostExtendInfo.isEnabled() && MiscUtils.isPrivacyAllowed()) {
            "$userAgent HostExtendInfo/${HostExtendInfo.getInfo()}"
        } else userAgent
        BaseNetwork.setDefaultHeaders(headers)
    }

    @SuppressLint("CheckResult")
    private fun initMisc() {
        if (!miscInitialized) {
            miscInitialized = true
            boostThreadPriority()
            if (MiscUtils.isPrivacyAllowed()) {
                NetworkUtils.registerNetworkListener(BasicConfig.getInstance().appContext)
            }
            MLog.logInfo(TAG, "initMisc")
        }
    }

    private fun initRecordAndCrypto(application: Application) {
        if (recordCaseInitialized) return
        recordCaseInitialized = true
        RecordCaseManager.init(application)
        YYCrytoCoreManager.init(application)
    }

    /**
     * This flag is declared here but read by initRecordAndCrypto above, and it follows the same
     * run-once rule as the other flags.
     */
    private var recordCaseInitialized: Boolean = false

    /**
     * Marks consent in HiidoManager and initializes the common utilities before the post-privacy
     * tasks run.
     */
    fun runWhenPrivacyAllowed(context: Context) {
        MLog.logError(TAG, "runWhenAllowPrivacy")
        HiidoManager.setUserAgreed(true)
        CommonUtilsKt.initCommonUtils()
        runPostPrivacyTasks()
    }

    private fun boostThreadPriority() {
        val t = Thread.currentThread()
        // Moves the priority halfway toward 10: with the default of 5, (5 + 10) / 2 = 7 in integer
        // math, so it rises to 7; at 10 nothing changes. Only when it rises is the OS thread
        // priority also set, to -14.
        val highPriority = (t.priority + 10) / 2
        if (t.priority < highPriority) {
            t.priority = highPriority
            Process.setThreadPriority(-14)
        }
    }
}
