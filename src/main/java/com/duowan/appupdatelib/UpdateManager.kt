/*
 * Holds process-wide settings for the update library, such as app identity, version, channel,
 * network details and download options. They are set through chained setters and exposed through
 * public getters whose setters are private. checkUpdateSuccess stores the application context.
 * When the target version saved in UpdatePref equals sourceVersion, it also reports the install,
 * deletes cached downloads other than the target apk, sends a finished stat and clears UpdatePref.
 * It reads sourceVersion, so setSourceVersion has to run first. okHttpClient prefers the client of
 * a set IHttpClient and otherwise uses HttpClient.getIns().
 */
package com.duowan.appupdatelib

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.duowan.appupdatelib.builder.UpdateInitBuilder
import com.duowan.appupdatelib.hiido.HiStat
import com.duowan.appupdatelib.hiido.Stage
import com.duowan.appupdatelib.http.HttpClient
import com.duowan.appupdatelib.http.IHttpClient
import com.duowan.appupdatelib.logs.ILogger
import com.duowan.appupdatelib.logs.Logger
import com.duowan.appupdatelib.logs.MyLogger
import com.duowan.appupdatelib.utils.FileUtils
import com.duowan.appupdatelib.utils.ResultReport
import com.duowan.appupdatelib.utils.UpdatePref
import com.yy.hiidostatis.api.StatisContent
import okhttp3.OkHttpClient
import java.io.File

/**
 * The object keeps a Context in a static field; checkUpdateSuccess swaps an Activity for its
 * application context, but other Context kinds are stored as given.
 */
@SuppressLint("StaticFieldLeak")
object UpdateManager {

    private const val TAG = "UpdateManager"

    //app上下文
    lateinit var appContext: Context
        /**
         * Reading this before checkUpdateSuccess has run throws
         * UninitializedPropertyAccessException.
         */
        private set

    var isTestEnv = false
        private set

    //应用id
    var appId = ""
        private set
    //当前版本号
    var sourceVersion = ""
        private set
    var hdId = ""
        private set
    var yyNo = ""
        private set
    //渠道
    var channel = "official"
        private set
    //是否使用
    var isUseFlag = true
        private set

    var host = ""
        private set

    var ispType = ""
        private set
    //网络类型
    var netType = ""
        private set
    var osVersion = ""
        private set
    /**
     * Exposed only through getPlatformId at the end of the object.
     */
    private var platformId = ""
    var uid = ""
        private set
    var code = "cn"//国家信息
        private set
    //额外信息
    var extraJson = ""
        private set

    var flavor = ""
        private set

    //文件保存路径
    private var dir = ""

    //下载任务重试次数，默认-1
    var retryTimes = -1
        private set
    //是否使用断点续传功能，默认开启
    var isUseContinueDownload = true
        private set
    //下载后是否自动安装，默认自动安装
    var isAutoInstall = true
        private set
    /**
     * setThreadCount keeps this in 1..6.
     */
    var threadCount = 1
        private set

    /**
     * Separate from retryTimes; this one defaults to 3 and its setter has no range check.
     */
    var retryCount = 3
        private set

    var isWifiOnly = false
        private set

    var logger: ILogger = MyLogger()
        private set

    private var httpClient: IHttpClient? = null

    /**
     * 记录当前版本；若已升级到当前版本则上报并清理下载目录
     * @param context app上下文
     * @return 布尔值
     */
    fun checkUpdateSuccess(context: Context): Boolean {
        // Only appContext gets the application context; HiStat.initStat and the cache lookup below
        // use the context passed in.
        appContext = if (context is Activity) context.applicationContext else context

        HiStat.initStat(context)

        val prefs: UpdatePref = UpdatePref.instance()
        val targetVer: String? = prefs.getTargetVer()
        // For example, a sourceVersion of "5.2.0" with a saved target of "5.2.0" reports, while a
        // null or different target doesn't, and an empty sourceVersion never reports.
        val isReport: Boolean = sourceVersion.isNotEmpty() && targetVer == sourceVersion

        Logger.i(TAG, "sourceVersion = $sourceVersion, targetVer = $targetVer, isReport = $isReport")

        if (isReport) {
            //改版本升到自身的时候进行上报
            ResultReport.reportInstallSuccess(this)

            // Name of the apk to keep; the cache directory name also comes from UpdatePref.
            val currentApk: String? = UpdatePref.instance().getTargetApkFileName()
            val dirName: String = UpdatePref.instance().getCacheDir()
            val downloadDir: File = FileUtils.getCacheDir(context, dirName)
            try {
                // listFiles returns null when the directory is missing or unreadable, which skips
                // cleanup; if no target apk name is saved, nothing matches it and every file is
                // deleted.
                val files: Array<File>? = downloadDir.listFiles()
                if (files != null) {
                    files.filter { it.name != currentApk }
                        .forEach {
                            Logger.i(TAG, "detele file " + it.path)

                            it.delete()
                        }
                }
            } catch (e: Exception) {
                Logger.w(TAG, "detele apk fail: " + e.message)
            }

            Logger.i(TAG, "report = report success")


            val pref: UpdatePref = UpdatePref.instance()
            // Only an upgrade type of 1 counts as a diff; 0, as set after a failed merge, and any
            // other value count as a plain upgrade.
            val isDiff: Int = if (pref.getUpgradeType() == 1) 1 else 0
            try {
                // hiido上报
                val stat = StatisContent()
                stat.put(HiStat.getRuleIdKey(), UpdatePref.instance().getRuleId())
                stat.put(HiStat.getTargetVerKey(), UpdatePref.instance().getTargetVer())
                stat.put(HiStat.getSourceVerKey(), UpdatePref.instance().getSourceVer())
                stat.put(HiStat.getUpgradeTypeKey(), isDiff)
                stat.put(HiStat.getStateKey(), 1)
                stat.put(HiStat.getStageKey(), Stage.getStageFinished())
                val logTag: String = if (isDiff == 1) "差分升级成功" else "升级成功"

                Logger.i(TAG, logTag + " " + UpdatePref.instance().getSourceVer() + " to " + UpdatePref.instance().getTargetVer())
                HiStat.reportStat(stat)
            } catch (e: Exception) {
                Logger.e(TAG, e)
            }
            // Clearing happens after the stat, which still reads the saved values, so the next
            // launch doesn't report the same install again.
            UpdatePref.instance().clear()
        }
        // Runs whether or not a report was made, and after clear, so the saved source version
        // always reflects this launch; the method returns true in every case.
        UpdatePref.instance().setSourceVer(sourceVersion)
        return true
    }

    fun reportStart() {
        ResultReport.reportCancelDialog()
    }

    fun reportFinish() {
        ResultReport.reportDownloadNow()
    }

    fun reportError() {
        ResultReport.reportPopDialog()
    }

    fun setDir(dir: String): UpdateManager {
        this.dir = dir
        return this
    }

    fun setAppId(id: String): UpdateManager {
        appId = id
        return this
    }

    fun setCode(code: String): UpdateManager {
        this.code = code
        return this
    }

    fun setChannel(channel: String): UpdateManager {
        this.channel = channel
        return this
    }

    fun setTestEnv(testEnv: Boolean): UpdateManager {
        this.isTestEnv = testEnv
        return this
    }

    fun setExtraJson(extraJson: String): UpdateManager {
        this.extraJson = extraJson
        return this
    }

    fun setFlavor(flavor: String): UpdateManager {
        this.flavor = flavor
        return this
    }

    fun setHdId(hdid: String): UpdateManager {
        this.hdId = hdid
        return this
    }

    /**
     * Unlike the other setters this returns Unit, so it can't be chained.
     */
    fun setHost(host:String) {
        this.host = host
    }

    fun setHttpClient(httpClient: IHttpClient): UpdateManager {
        this.httpClient = httpClient
        return this
    }

    /**
     * @param autoInstall 下载后是否自动安装，默认是安装
     */
    fun setAutoInstall(autoInstall: Boolean): UpdateManager {
        this.isAutoInstall = autoInstall
        return this
    }

    fun setIspType(ispType: String): UpdateManager {
        this.ispType = ispType
        return this
    }

    fun setLogger(logger: ILogger): UpdateManager {
        this.logger = logger
        return this
    }

    fun setRetryCount(retryCount: Int): UpdateManager {
        this.retryCount = retryCount
        return this
    }

    fun setNetType(netType: String): UpdateManager {
        this.netType = netType
        return this
    }

    fun setOsVersion(osVersion: String): UpdateManager {
        this.osVersion = osVersion
        return this
    }

    fun setPlatformId(platformId: String): UpdateManager {
        this.platformId = platformId
        return this
    }

    /**
     * @param retryTimes 下载任务重试次数 默认 -1
     */
    fun setRetryTimes(retryTimes: Int): UpdateManager {
        this.retryTimes = retryTimes
        return this
    }

    /**
     * 设置是否只检测wifi上的版本，默认关闭
     */
    fun setWifiOnly(wifiOnly: Boolean): UpdateManager {
        this.isWifiOnly = wifiOnly
        return this
    }

    fun setSourceVersion(sourceVersion: String): UpdateManager {
        this.sourceVersion = sourceVersion
        return this
    }

    /**
     * @param threadCount 设置文件下载线程数 取值1-6
     */
    fun setThreadCount(threadCount: Int): UpdateManager {
        // Out-of-range values fall back to 1 rather than to the nearest bound: 0 and 7 both give
        // 1, while 4 stays 4.
        this.threadCount = if (threadCount < 1 || threadCount > 6) 1 else threadCount
        return this
    }

    fun createBuilder(context: Context): UpdateInitBuilder {
        return UpdateInitBuilder(context)
    }

    fun setUid(uid: String): UpdateManager {
        this.uid = uid
        return this
    }

    fun getDir(): String {
        return dir
    }

    /**
     * 设置是否使用断点续传 默认开启
     */
    fun setUseContinueDownload(useContinueDownload: Boolean): UpdateManager {
        this.isUseContinueDownload = useContinueDownload
        return this
    }

    fun setUseFlag(useFlag: Boolean): UpdateManager {
        this.isUseFlag = useFlag
        return this
    }

    fun setYyNo(yyno: String): UpdateManager {
        this.yyNo = yyno
        return this
    }


    /**
     * Evaluated on every read, so a client set later through setHttpClient is used from the next
     * read on.
     */
    val okHttpClient: OkHttpClient
        get() {
        return if (httpClient?.client != null) {
            httpClient!!.client!!
        } else {
            HttpClient.getIns()
        }
    }

    fun getPlatformId(): String {
        return platformId
    }
}
