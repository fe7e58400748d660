/*
 * Keeps one shared disk budget for the app. It works out a total quota, splits it into log, gift
 * and image shares, stores those shares in CommonPref, and passes them to the LRU and extra cores
 * obtained through DartsApi. Set-up runs once: initDiskNew or initDiskWithConfig loads the config
 * and turns the keep duration from days into milliseconds. initDisk then resolves the root paths,
 * recomputes quotas, trims the gift LRU, starts old-file deletion on the executor and schedules
 * one usage report. The report measures folders, may send a Hiido event, and trims logs or large
 * downloads that exceed their quota. Host-facing calls resolve rootPath lazily when set-up has not
 * yet run.
 */
package com.yy.mobile.disk

import android.content.Context
import android.os.FileObserver
import android.text.TextUtils
import android.util.Log
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.http.BaseCallBackMessage
import com.yy.mobile.http.DiskCache
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import tv.athena.klog.api.KLog
import java.io.File
import java.io.FileFilter
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Used as the lazily created singleton in the companion object, so all of its mutable quota and
 * path state is shared process-wide.
 */
class YYDiskMgr {

    var enabled: Boolean = true

    /**
     * 伦询周期，默认3分钟
     */
    var scanInterval: Long = SCAN_INTERVAL

    /**
     * 删除早于多久的本地文件, 默认15天
     */
    var keepDuration: Long = KEEP_DURATION
    /**
     * Stays empty until initDisk or a host call resolves it; deleteOldVersionFiles and the three
     * host entry points test for emptiness before using it.
     */
    var rootPath = ""
    @Volatile
    private var totalSize = 0.0
    private var initialized = false

    private val taskQueue = LinkedBlockingQueue<Runnable>()
    private val executor: ThreadPoolExecutor = YYTaskExecutor.getNormalExecutor()
    private var threadFactory: ThreadFactory = object : ThreadFactory {
        private val threadNumber = AtomicInteger(1)
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "threadName " + threadNumber.getAndDecrement())
        }
    }

    @Volatile
    var isDirtyFlag = false

    // ROOT DIR
    private var rootDir: File? = null

    // 配置
    private var config: YYBaseDiskMgrConfig? = null
    /**
     * Taken from config.pluginCount and subtracted from the resolved quota before it is split into
     * shares.
     */
    private var baseQuota = 0
    /**
     * Fallback quotas used when host values are zero; resolveQuota substitutes 300 or 500 when
     * these are not positive.
     */
    private var defaultNormalSize = 300
    private var defaultVipSize = 500
    /**
     * Set from config.isForceUseEnabled; when true, resolveQuota ignores the host-supplied
     * normalQuota and vipQuota.
     */
    private var vipMode = false
    private var payingUser = false
    @Volatile
    private var availableSize = 0

    private var newState = 0
    private var oldState = 0
    private var reservedSize = 0
    /**
     * CommonPref keys for the log and image shares; getLogMaxSize and getGlideMaxSize read them
     * back with defaults of 40 and 20.
     */
    private var logMaxSizeKey = "LogMaxSizeKey"
    private var glideMaxSizeKey = "GlideMaxSizeKey"

    private var fileObservers: MutableMap<String, FileObserver?> = LinkedHashMap()
    private val folderLimitSizes: MutableMap<String, Double> = LinkedHashMap() // 定制化的
    private var subscribeFilePaths: MutableList<String> = ArrayList()

    var reporting = AtomicBoolean(false)

    private var counter = AtomicInteger(0)
    private var pendingCount = AtomicInteger(0)

    /**
     * 维度固定GIFT-礼物
     * 维度固定LOG-日志
     * 维度固定GLIDE-图片
     */
    private var logQuota = 0
    /**
     * Starts at 110 and is replaced on the first updateQuota; reportDiskUsage compares gift usage
     * against it.
     */
    private var giftQuota = 110
    private var imageQuota = 0

    private var reportTime: Long = 0L

    /**
     * Host quotas stored as Int by initHostSizeParam and updateLimitSize; zero means unset, so
     * resolveQuota falls through to the config defaults.
     */
    private var normalQuota = 0
    private var vipQuota = 0

    private var sizeCallback : ((BaseCallBackMessage) -> Unit)? = null

    /**
     * Parents of the external and internal cache roots, computed at construction; BasicConfig's
     * appContext must therefore be ready before the instance is first accessed.
     */
    private var cacheParentDir: String =
        File(DiskCache.getCacheRootDir(BasicConfig.getInstance().appContext, true)).parent
    private var internalCacheParentDir: String =
        File(DiskCache.getCacheRootDir(BasicConfig.getInstance().appContext, false)).parent

    /**
     * Restores paying status from preferences so the first quota split uses it.
     */
    init {
        payingUser = CommonPref.getInstance().getBoolean("paying_user_key", false)
    }


    /**
     * Bare folder names that initDefaultPaths replaces with absolute paths.
     */
    private var svgaDir = "svga"

    private var imageCacheDir = "image_manager_disk_cache"

    private var logDir = "logs"

    private var downloadDir = "DownloadPlugin"

    /**
     * Routes through MLog once a KLog delegate is installed and otherwise through android Log,
     * which receives an empty string in place of null.
     */
    private fun logMessage(tag: String, logString: String?) {
        if (KLog.getLogDelegate() != null) {
            MLog.logInfo(tag, logString)
        } else {
            Log.i(tag, logString ?: "")
        }
    }

    /**
     * Runs only when the IUnionDiskStateCore service exists and reports enabled. The order
     * matters: initDefaultPaths must run first so that updateQuota has written the log share that
     * startCheckLru reads back.
     */
    private fun initDisk(subscribeFilePathlist: MutableList<String> = ArrayList(), @DiskInitType from: Int) {
        val diskSizeCore = DartsApi.getDartsNullable(IUnionDiskStateCore::class.java)
        if (diskSizeCore == null || !diskSizeCore.isEnabled()) {
            logMessage(TAG, "not need to init DiskMgr")
        } else {
            rootPath = BasicConfig.getInstance().rootDir.toString()

            initDefaultPaths()

            startCheckLru()

            executor.execute { checkAutoDelete() }

            // Only source 2 asks for the Hiido event, and only source 1 lets the report delete
            // files.
            scheduleReport(5000, from == 2, from)
        }
    }

    /**
     * 建议改用 initDiskNew 以及 initHostSizeParam
     */
    @Deprecated(message = "使用 initDiskNew 替代")
    fun initDiskWithConfig(
        subscribeFilePathlist: MutableList<String> = ArrayList(),
        config: YYBaseDiskMgrConfig
    ) {
        // A second call returns at once, and so does a call after initDiskNew, because both share
        // the initialized flag.
        if (initialized) {
            return
        }
        initialized = true
        this.config = config
        baseQuota = config.pluginCount
        defaultNormalSize = config.maxSizeDefault
        defaultVipSize = config.maxSizeVipDefault
        vipMode = config.isForceUseEnabled
        keepDuration = config.timerInterval
        // A non-positive interval falls back to 15 days; for example 15 × 86,400,000 gives
        // 1,296,000,000 ms, held in a Long.
        if (keepDuration <= 0) {
            keepDuration = 15
        }
        // 配置单位是天，但此处用的是毫秒
        keepDuration = keepDuration * 24 * 60 * 60 * 1000
        DartsApi.getDartsNullable(IDiskExtraCore::class.java)?.setOutTime(keepDuration)
        logMessage(
            TAG,
            "init=====> $defaultNormalSize $defaultVipSize $vipMode $keepDuration"
        )
        // When the config is not open-enabled, the folder-change flag is cleared in preferences,
        // and the LRU core's debug mode follows the same setting.
        if (!config.isOpenEnabled){
            CommonPref.getInstance().putBoolean(FOLDER_CHANGE_KEY, false)
        }
        DartsApi.getDartsNullable(IDiskLruCore::class.java)?.setDebugMode(config.isOpenEnabled)
        //每次 进程启动都要清除上次的状态
        CommonPref.getInstance().putBoolean(HOST_DEL_GARVATO_FILE_TAG, false)
        initDisk(subscribeFilePathlist, 2)
    }

    /**
     * Must run after rootPath is set, because the log and download folders are built from it. The
     * log line shows availableSize from before updateQuota recomputes it.
     */
    private fun initDefaultPaths() {
        svgaDir = ("${BasicConfig.getInstance().appContext.cacheDir.absolutePath}/svga")

        imageCacheDir =
            ("${BasicConfig.getInstance().appContext.cacheDir.absolutePath}/image_manager_disk_cache")

        logDir = ("$rootPath/logs")

        downloadDir = ("$rootPath/DownloadPlugin")

        logMessage(TAG, "initDefaultPathList size= $availableSize")
        updateQuota()
    }

    /**
     * Source 2 posts the task on YYTaskExecutor after delaytime. Any other source hands it to the
     * LRU core with zero delay, so delaytime has no effect there.
     */
    private fun scheduleReport(delaytime: Long = 5000, needReport: Boolean = java.lang.Boolean.TRUE, @DiskInitType source : Int) {
        logMessage(TAG, "reportDisk $delaytime $needReport $source")
        val reportTask = Runnable { reportDiskUsage(needReport, source) }

        if (source == 2) {
            logMessage(TAG, "begin to run report by yyTaskExce")
            YYTaskExecutor.postDelayed(reportTask, delaytime)
        } else {
            logMessage(TAG, "begin to run report by diskThread")
            DartsApi.getDartsNullable(IDiskLruCore::class.java)?.runTask(reportTask, 0L)
        }
    }

    /**
     * 上报文件夹以及图片的当前大小
     */
    private fun reportDiskUsage(z: Boolean, fromTask: Int) {
        // All sizes come from YYDiskUtils.getPathSizeInUnit and are compared directly with the MB
        // quotas. Any exception is caught and only logged.
        logMessage(TAG, "reportDisk begin to run")
        try {
            val fileSize = YYDiskUtils.getPathSizeInUnit(rootPath)
            val logSize = YYDiskUtils.getPathSizeInUnit(logDir)
            val svgaSize = YYDiskUtils.getPathSizeInUnit(svgaDir)
            val imageSize = YYDiskUtils.getPathSizeInUnit(imageCacheDir)
            // Gift usage is the root folder minus logs plus svga: root 200, logs 50 and svga 12.34
            // give 162.34, which is rounded to 162.3.
            val curGiftSize = roundToOneDecimal(fileSize - logSize + svgaSize)

            // When z is true, sends one Hiido statistic event carrying the three quotas and the
            // measured log, gift and image sizes.
            if (z) {
                Property().apply {
                    putString("key1", logQuota.toString())
                    putString("key2", giftQuota.toString())
                    putString("key3", imageQuota.toString())
                    putString("key4", logSize.toString())
                    putString("key5", curGiftSize.toString())
                    putString("key6", imageSize.toInt().toString())
                    HiidoSDK.instance().eventStatis(0L, "52002", "0066", this)
                }
            }

            logMessage(
                TAG,
                "path = $rootPath ,floderSize = $fileSize curGift= $curGiftSize  svga= $svgaSize  logsize= $logSize gilideSize= $imageSize"
            )

            //log
            if (logSize - logQuota >= MAX_LOG_SIZE) {
                logMessage(TAG, "log size over quate 30M $logSize  $logQuota")
                if (fromTask == 1){
                    try {
                        FileUtil.deletePath(logDir)
                        val logdirF = File(logDir)
                        logdirF.mkdirs()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        logMessage(TAG, "delete logdir fail ${e.message}")
                    }
                }
            }

            // The same margin of 30 applies to gift usage. Files in downloadDir larger than
            // 3.093504E06 bytes are removed for every source, except those ending in .tmp.
            if (curGiftSize - giftQuota >= MAX_LOG_SIZE){
                logMessage(TAG, "git size over quate 30M $curGiftSize  $giftQuota")
                val folder = File(downloadDir)
                if (folder.exists()) {
                    val files =
                        folder.listFiles(FileFilter { it.isFile && it.length() > 3.093504E06 })
                    logMessage(TAG, "git size over and fileSize ${files?.size.toString()}")
                    if (files != null) {
                        for (file in files) {
                            val permFileAbsolutePath = file.absolutePath
                            if (!permFileAbsolutePath.endsWith(
                                    ".tmp"
                                )
                            ) {
                                BaseLruHelper.removeFileWithDefaultTag(
                                    permFileAbsolutePath, TAG
                                )
                            }
                        }
                    }
                    // For source 1 the gift LRU is also trimmed, but only when downloadDir exists.
                    if (fromTask == 1) {
                        DartsApi.getDartsNullable(IDiskLruCore::class.java)?.deleteLruFile("GIFT")
                    }
                }
            }

        } catch (e: Exception) {
            logMessage(TAG, "report fail ${e.message}")
        }
    }

    /**
     * BigDecimal(Double) uses the exact binary value, so HALF_UP acts on that value; for example
     * 2.25 is exact and becomes 2.3.
     */
    private fun roundToOneDecimal(value: Double): Double {
        return BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toDouble()
    }

    /**
     * Returns early if rootDir already exists. Otherwise it creates the garvato folder under the
     * disk cache and assigns it whether or not mkdirs succeeded.
     */
    private fun setRootDir(context: Context) {
        if (rootDir != null && rootDir?.exists() == true) {
            logMessage(TAG, "setRootDir mRoot dir ${rootDir?.absolutePath}")
            return
        }
        val dir = DiskCache.getDiskCacheDir(context, ROOT_DIR_NAME)
        if (!dir.exists()) {
            val b = dir.mkdirs()
            logMessage(TAG, "setRootDir: $b")
        }
        this.rootDir = dir
    }

    /**
     * 计算缓存目录大小
     */
    private fun calcFolderSizes(function: ((Double) -> Unit)?) {
        val startTime = System.currentTimeMillis()
        val p6 = YYDiskUtils.getPathSizeInUnit(cacheParentDir, isRecursive = false)
        val p61 = YYDiskUtils.getPathSizeInUnit(internalCacheParentDir, isRecursive = false)
        logMessage(
            TAG,
            " $cacheParentDir = $p6 $internalCacheParentDir = $p61 cost = ${System.currentTimeMillis() - startTime}"
        )
        val sizeInUnit = p6 + p61
        function?.invoke(BigDecimal(sizeInUnit).setScale(2, RoundingMode.HALF_UP).toDouble())
    }

    /**
     * Removes the root and svga trees, then calls init on the extra core again with the app
     * context.
     */
    private fun clearDiskFiles() {
        YYDiskUtils.deleteRecursively(File(rootPath))
        YYDiskUtils.deleteRecursively(File(svgaDir))
        DartsApi.getDartsNullable(IDiskExtraCore::class.java)?.init(BasicConfig.getInstance().appContext)
    }

    /**
     * Runs on the executor from initDisk, and only when the extra core exists and reports enabled.
     */
    private fun checkAutoDelete() {
        if (DartsApi.getDartsNullable(IDiskExtraCore::class.java)?.isEnabled() == true) {
            deleteOldVersionFiles()
        }
    }

    /**
     * Does nothing while rootPath is empty. Failures are caught and logged without detail.
     */
    private fun deleteOldVersionFiles() {
        if (rootPath.isNotEmpty()) {
            try {
                logMessage(TAG, "auto delete old version file")
                val imagePath = File(BasicConfig.getInstance().appContext.cacheDir, "http").path
                val templatePath = File(BasicConfig.getInstance().appContext.cacheDir, rootPath).path
                YYDiskUtils.deleteRecursively(File(imagePath))
                YYDiskUtils.deleteRecursively(File(templatePath))
            } catch (e: Exception) {
                logMessage(TAG, "delete Old file fail ")
            }
        }
    }

    /**
     * Quota example: vipMode off, not paying, normalQuota 0, default 300, baseQuota 0 gives 300,
     * then log 45, gift 210, image 30. Gift goes to the LRU core in bytes as 210 × 1024 × 1024 =
     * 220,200,960.
     */
    private fun updateQuota() {
        availableSize = resolveQuota() - baseQuota
        if (config == null || config?.thresholdValues == null) {
            logQuota = (availableSize * 0.15).toInt()
            giftQuota = (availableSize * 0.7).toInt()
            imageQuota = (availableSize * 0.1).toInt()
            CommonPref.getInstance().putInt(logMaxSizeKey, logQuota)
            CommonPref.getInstance().putInt(glideMaxSizeKey, imageQuota)
            DartsApi.getDartsNullable(IDiskLruCore::class.java)?.refreshMaxSize("GIFT", giftQuota * 1024 * 1024L)
            logMessage(TAG, "default config $giftQuota $logQuota  $imageQuota $payingUser $availableSize")
            return
        }
        val map = config?.thresholdValues ?: return
        // Fractions come from config thresholdValues under "log", "gift" and "image". A missing
        // key uses the same default as the branch above, so an empty map yields the default split.
        logQuota = (availableSize * (map["log"] ?: 0.15)).toInt()
        giftQuota = (availableSize * (map["gift"] ?: 0.7)).toInt()
        imageQuota = (availableSize * (map["image"] ?: 0.1)).toInt()
        CommonPref.getInstance().putInt(logMaxSizeKey, logQuota)
        CommonPref.getInstance().putInt(glideMaxSizeKey, imageQuota)
        DartsApi.getDartsNullable(IDiskLruCore::class.java)?.refreshMaxSize("GIFT", giftQuota * 1024 * 1024L)
        logMessage(TAG, "config  $giftQuota $logQuota  $imageQuota $payingUser $availableSize")
    }

    /**
     * Splits on "/" and keeps the last piece, so a path ending in "/" yields an empty string.
     */
    private fun lastPathSegment(path: String): String {
        return path.split("/").last()
    }

    /**
     * Measures rootPath recursively with default arguments and truncates the result with toLong
     * before the callback.
     */
    private fun reportMemorySize(callBack: (Long) -> Unit) {
        val size = YYDiskUtils.getPathSizeInUnit(rootPath)
        logMessage(TAG, "HOST RUN yyDiskMemorySize: $rootPath , $size")
        callBack.invoke(size.toLong())
    }

    /**
     * Tries setRootDir first. If that throws or leaves rootDir null, the finally block falls back
     * to DiskCache.getCacheDir with the same folder name and creates it when missing.
     */
    private fun ensureRootDir(context: Context): File? {
        try {
            if (rootDir == null) {
                setRootDir(context)
            }
        } catch (throwable: Throwable) {
            logMessage(TAG, "set RootDir failed: " + throwable.message)
        } finally {
            if (rootDir == null) {
                rootDir = DiskCache.getCacheDir(context, true, ROOT_DIR_NAME)
                if (rootDir?.exists() == false) {
                    val b = rootDir?.mkdirs() ?: false
                    logMessage(TAG, "mRoot.mkdirs():$b")
                }
            }
        }
        return rootDir
    }

    /**
     * When vipMode is on, only the config defaults count (500 for paying users, 300 otherwise).
     * When it is off, the host value wins if positive. For example, a paying user with vipQuota 0
     * and defaultVipSize 500 gets 500.
     */
    private fun resolveQuota(): Int {
        if (vipMode) {
            return if (payingUser) {
                defaultVipSize.takeIf { it > 0 } ?: 500
            } else {
                defaultNormalSize.takeIf { it > 0 } ?: 300
            }
        }

        return if (payingUser) {
            vipQuota.takeIf { it > 0 }
                ?: defaultVipSize.takeIf { it > 0 }
                ?: 500
        } else {
            normalQuota.takeIf { it > 0 } ?: defaultNormalSize.takeIf { it > 0 } ?: 300
        }
    }

    /**
     * Config is chosen in this order: the argument if its maxSizeDefault is positive, then JSON
     * stored under SP_SAVE_DISK_PUB_KEY, then built-in defaults of 15 days, 300/500 MB, no plugins
     * and empty thresholds. Stored JSON at or below 10 is also replaced by the defaults.
     */
    fun initDiskNew(paramConfig: YYBaseDiskMgrConfig?, @DiskInitType from: Int) {
        if (initialized) {
            logMessage(TAG, "has initDiskNew $from")
            // A repeat call cannot change the config; it only schedules another report with the
            // Hiido event when from is 2.
            if (from == 2){
                scheduleReport(5000, java.lang.Boolean.TRUE, from)
            }
            return
        }
        initialized = true
        logMessage(TAG, "initDiskNew $paramConfig $from")
        var config = paramConfig
        if (paramConfig == null || paramConfig.maxSizeDefault <= 0) {
            val json = getDiskPubKey()
            config = try {
                if (TextUtils.isEmpty(json)) {
                    null
                } else {
                    JsonParser.fromJsonString(
                        json,
                        YYBaseDiskMgrConfig::class.java
                    )
                }
            } catch (e: Exception) {
                logMessage(TAG, "error${e.printStackTrace()}")
                null
            }
            if (config == null || config.maxSizeDefault <= 10) {
                config = YYBaseDiskMgrConfig(
                    true,
                    15,
                    300,
                    500,
                    0,
                    LinkedHashMap<String, Double>(),
                    false
                )
                logMessage(TAG, "new default diskConfig")
            }
        }
        var config2 = config

        // Cannot be null here: either the argument passed the maxSizeDefault check or the fallback
        // chain assigned a config.
        config2 = config2!!
        this.config = config2
        baseQuota = config2.pluginCount
        defaultNormalSize = config2.maxSizeDefault
        defaultVipSize = config2.maxSizeVipDefault
        vipMode = config2.isForceUseEnabled
        keepDuration = config2.timerInterval

        if (keepDuration <= 0) {
            keepDuration = 15
        }
        // 配置单位是天，但此处用的是毫秒
        keepDuration = keepDuration * 24 * 60 * 60 * 1000
        DartsApi.getDartsNullable(IDiskExtraCore::class.java)?.setOutTime(keepDuration)
        logMessage(
            TAG,
            "init=====> $defaultNormalSize $defaultVipSize $vipMode $keepDuration"
        )
        // Same steps as the deprecated initializer: debug mode, clearing the folder-change flag,
        // and resetting the host delete flag before initDisk.
        if (!config2.isOpenEnabled){
            CommonPref.getInstance().putBoolean(FOLDER_CHANGE_KEY, false)
        }
        DartsApi.getDartsNullable(IDiskLruCore::class.java)?.setDebugMode(config2.isOpenEnabled)
        //每次 进程启动都要清除上次的状态
        CommonPref.getInstance().putBoolean(HOST_DEL_GARVATO_FILE_TAG, false)
        initDisk(from = from)
    }

    /**
     * @param quotaNor 普通用户磁盘空间
     * @param quotaVip VIP用户磁盘空间
     * @param oldState 老状态区分
     * @param newState 新的区分状态
     */
    fun initHostSizeParam(quotaNor: Long, quotaVip: Long, oldState: Int, newState: Int) {
        normalQuota = quotaNor.toInt()
        vipQuota = quotaVip.toInt()
        this.oldState = oldState
        this.newState = newState
        logMessage(TAG, "initHostSizeParam $quotaNor $quotaVip $oldState $newState")
    }

    fun getDiskPubKey(): String {
        return CommonPref.getInstance().getString(SP_SAVE_DISK_PUB_KEY, "")
    }

    /**
     * Merges concurrent requests: only the caller that finds the counter at zero posts work.
     * Blocks from callers arriving while it is pending are dropped, and the finally block reopens
     * the gate.
     */
    fun requestFolderSize(block: ((Double) -> Unit)?) {
        if (pendingCount.getAndIncrement() == 0) {
            YYTaskExecutor.post {
                try {
                    calcFolderSizes(block)
                } finally {
                    pendingCount.set(0)
                }
            }
        }
    }

    /**
     * Resolves paths first when set-up has not run, then deletes on the executor, so the caller is
     * not blocked by file removal.
     */
    fun deleteDiskMemory(context: Context) {
        if (rootPath.isEmpty()) {
            rootPath = ensureRootDir(context).toString()
            initDefaultPaths()
        }
        logMessage(TAG, "HOST RUN delYYDiskMemory: $rootPath")
        executor.execute { clearDiskFiles() }
    }

    /**
     * An empty map is ignored; keys that are already present are overwritten.
     */
    fun addFolderLimits(floderLimitSizeMap: Map<String, Double>) {
        if (floderLimitSizeMap.isEmpty()) return
        folderLimitSizes.putAll(floderLimitSizeMap)
    }

    /**
     * Measures on the caller's thread. It reports 0 while the host delete flag is set, and every
     * initialization resets that flag to false.
     */
    fun getHostDiskMemory(context: Context, callBack: (Long) -> Unit) {
        if (rootPath.isEmpty()) {
            rootPath = ensureRootDir(context).toString()
            initDefaultPaths()
        }
        val delTag = CommonPref.getInstance().getBoolean(HOST_DEL_GARVATO_FILE_TAG, false)
        val size = if (delTag) {
            0.0
        } else {
            YYDiskUtils.getPathSizeInUnit(rootPath, 1)
        }
        logMessage(TAG, "HOST RUN yyDiskMemorySize: $rootPath , $size, tag=$delTag")
        callBack.invoke(size.toLong())
    }

    /**
     * Measures on the executor and, unlike the synchronous version, does not check the host delete
     * flag.
     */
    fun getHostDiskMemoryAsync(context: Context, callBack: (Long) -> Unit) {
        if (rootPath.isEmpty()) {
            rootPath = ensureRootDir(context).toString()
            initDefaultPaths()
        }
        executor.execute { reportMemorySize(callBack) }
    }

    /**
     * Recomputes shares only when the status actually changes, so repeated calls with the same
     * value cost nothing.
     */
    fun onVipChanged(isVip: Boolean) {
        if (isVip != payingUser) {
            logMessage(TAG, "diskForUserVipFresh: $isVip ")
            payingUser = isVip
            updateQuota()
        }
    }

    fun isPayingUser(): Boolean {
        return payingUser
    }

    /**
     * A null list is ignored, so the previously stored string is kept.
     */
    fun setDiskDirList(dirListStr: String?) {
        if (dirListStr != null) {
            CommonPref.getInstance().putString(CONFIG_DIR_LIST_KEY, dirListStr)
        }
    }

    /**
     * Returns null when nothing is stored, when the string is empty, or when parsing throws.
     */
    fun getDiskDirList(): List<String>? {
        return try {
            var list: List<String>? = null
            val dirListStr = CommonPref.getInstance().getString(CONFIG_DIR_LIST_KEY)
            if (dirListStr != null && !TextUtils.isEmpty(dirListStr)) {
                list = JsonParser.parseListFromString(dirListStr, String::class.java)
            }
            list
        } catch (throwable: Throwable) {
            MLog.logDebugMessage(TAG, "#getDiskDirList throws:$throwable")
            null
        }
    }

    fun setReportSwitch(reportSwitch: Boolean) {
        CommonPref.getInstance().putBoolean(CONFIG_REPORT_SWITCH_KEY, reportSwitch)
    }

    /**
     * Reporting defaults to on, and the interval defaults to 1, when nothing is stored.
     */
    fun getReportSwitch(): Boolean {
        return CommonPref.getInstance().getBoolean(CONFIG_REPORT_SWITCH_KEY, true)
    }

    fun setReportInterval(reportInterval: Int) {
        CommonPref.getInstance().putInt(CONFIG_REPORT_INTERVAL_KEY, reportInterval)
    }

    fun getReportInterval(): Int {
        return CommonPref.getInstance().getInt(CONFIG_REPORT_INTERVAL_KEY, 1)
    }

    fun setFileReportThreshold(threshold: Int?) {
        if (threshold != null) {
            CommonPref.getInstance().putInt(
                CONFIG_FILE_REPORT_THRESHOLD_KEY, threshold
            )
        }
    }

    /**
     * Defaults to 100 when no threshold has been stored.
     */
    fun getFileReportThreshold(): Int {
        return CommonPref.getInstance().getInt(CONFIG_FILE_REPORT_THRESHOLD_KEY, 100)
    }

    fun noOp() {
        // do nothing
    }

    fun setVideoCacheClearInterval(count: Int) {
        MLog.logInfo(TAG, "#setVideoCacheClearInterval count:$count")
        CommonPref.getInstance().putInt(CONFIG_VIDEOCACHE_INTERVAL_KEY, count)
    }

    /**
     * 视频缓存天数
     */
    fun getVideoCacheClearInterval(): Int {
        // Defaults to 1 when nothing is stored.
        val interval = CommonPref.getInstance().getInt(CONFIG_VIDEOCACHE_INTERVAL_KEY, 1)
        MLog.logInfo(TAG, "#getVideoCacheClearInterval interval:$interval")
        return interval
    }

    /**
     * 视频缓存天数 是否开启清理开关
     */
    fun setVideoCacheClearSwitch(switch: Boolean) {
        MLog.logInfo(TAG, "#setVideoCacheClearSwitch switch:$switch")
        CommonPref.getInstance().putBoolean(CONFIG_VIDEOCACHE_CLEAR_SWITCH_KEY, switch)
    }

    /**
     * 视频缓存天数 是否开启清理开关
     */
    fun getVideoCacheClearSwitch(): Boolean {
        // Clearing is off unless a value has been stored.
        val interval =
            CommonPref.getInstance().getBoolean(CONFIG_VIDEOCACHE_CLEAR_SWITCH_KEY, false)
        MLog.logInfo(TAG, "#getVideoCacheClearSwitch videoCacheClearSwitch:$interval")
        return interval
    }

    fun onStop() {
    }

    /**
     * Trims the gift LRU, then applies the stored log share as a byte limit using decimal MB: a
     * share of 45 becomes 45,000,000 bytes, or 40,000,000 when nothing is stored.
     */
    fun startCheckLru() {
        logMessage(TAG, " startchecklru")
        DartsApi.getDartsNullable(IDiskLruCore::class.java)?.deleteLruFile("GIFT")
        val logSize = getLogMaxSize() * 1000 * 1000L
        DartsApi.getDartsNullable(IDiskExtraCore::class.java)?.setSizeLimit(logSize)
    }

    fun getLogMaxSize(): Int {
        return CommonPref.getInstance().getInt(logMaxSizeKey, 40)
    }

    fun getGlideMaxSize(): Int {
        return CommonPref.getInstance().getInt(glideMaxSizeKey, 20)
    }

    /**
     * Only a change in the normal quota triggers updateQuota, so a change to the VIP value alone
     * waits for another recompute. After set-up, a positive newState reapplies the stored log
     * limit to the extra core.
     */
    fun updateLimitSize(
        quotaNor: Long, quotaVip: Long,
        oldState: Int, newState: Int, callBack: (BaseCallBackMessage) -> Unit
    ) {
        val sizeChanged = normalQuota != quotaNor.toInt()
        logMessage(
            TAG,
            "HOST RUN yyLimitMemorySizeNew: $rootPath , $quotaNor  $quotaVip  $sizeChanged $newState"
        )
        normalQuota = quotaNor.toInt()
        vipQuota = quotaVip.toInt()
        this.oldState = oldState
        this.newState = newState
        sizeCallback = callBack
        if (sizeChanged) {
            updateQuota()
        }
        if (initialized) {
            if (newState > 0) {
                val size = getLogMaxSize()
                DartsApi.getDartsNullable(IDiskExtraCore::class.java)?.setSizeLimit(size * 1000 * 1000L)
                logMessage(
                    TAG,
                    "need to clear half log  $newState $sizeChanged $size"
                )
            }
        }
    }

    /**
     * SCAN_INTERVAL is 180,000 ms and KEEP_DURATION is 1,296,000,000 ms. MAX_LOG_SIZE is the
     * over-quota margin that reportDiskUsage uses for both logs and gifts.
     */
    companion object {
        const val FOLDER_CHANGE_KEY = "FloderIsChangeKey"
        const val TAG = "YYDiskMgr"
        const val ROOT_DIR_NAME = "garvato"
        const val SP_SAVE_DISK_PUB_KEY = "sp_save_diskpub_key"
        const val HOST_DEL_GARVATO_FILE_TAG = "HostDelGarvaToFileTag"
        const val SCAN_INTERVAL = 3 * 60 * 1000L
        const val KEEP_DURATION = 15 * 24 * 60 * 60 * 1000L
        const val MAX_LOG_SIZE = 30
        const val CONFIG_REPORT_INTERVAL_KEY = "config_disk_report_internal"
        const val CONFIG_REPORT_SWITCH_KEY = "config_disk_report_switch"
        const val CONFIG_VIDEOCACHE_INTERVAL_KEY = "config_disk_videocache_interval"
        const val CONFIG_VIDEOCACHE_CLEAR_SWITCH_KEY =
            "config_disk_videocache_clear_switch"
        const val CONFIG_DIR_LIST_KEY = "config_disk_dir_list"
        const val CONFIG_FILE_REPORT_THRESHOLD_KEY = "config_disk_filereport_Threshold"

        /**
         * Synchronized lazy init guarantees a single instance even when first accessed from
         * several threads.
         */
        @JvmStatic
        val instance: YYDiskMgr by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { YYDiskMgr() }
    }
}
