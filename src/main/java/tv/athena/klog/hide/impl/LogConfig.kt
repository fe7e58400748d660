/*
 * Holds the logging setup as one shared singleton whose setters return it, so calls can be chained
 * before a single apply(). The applied flag splits settings into two kinds: paths, the public key
 * and process tags are fixed once apply() has run, while level, logcat visibility and single-file
 * size are also pushed to the running writer. apply() resolves each log directory, falling back to
 * app-internal storage when a directory cannot be made or written, then initialises FileWriter,
 * opens one writer per enabled stream and starts LogManager. Cache-size setters trim or clear
 * directories on the spot, so they rely on paths that apply() has already resolved.
 */
package tv.athena.klog.hide.impl

import android.util.Log
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.klog.api.ILogConfig
import tv.athena.klog.api.KLog
import tv.athena.klog.api.KLogProxy
import tv.athena.klog.hide.util.LogManager
import tv.athena.klog.hide.writer.FileWriter
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils

object LogConfig : ILogConfig {
    private const val TAG = "LogConfig"

    /**
     * Mirrored to both KLog and KLogProxy loggers, and defaults to the app's debug flag.
     */
    private var logcatVisible = RuntimeInfo.debug

    /**
     * Empty until processTag() runs, and each of the four tags is built from the same caller
     * prefix.
     */
    private var processTag = ""

    private var majorProcessTag = ""

    private var publicKey = ""

    private var anrProcessTag = ""

    private var h5ProcessTag = ""

    var logPath: String? = null
        private set

    private var h5LogPath: String? = null


    var majorLogPath: String? = null
        private set

    var anrLogPath: String? = null
        private set

    private var cryptEnabled = false

    var logLevel: Int = 0
        private set

    private var singleLogMaxSize = 0

    /**
     * The default is 100 * 1024 * 1024 = 104857600 bytes. The major and ANR limits use the same
     * default.
     */
    var logCacheMaxSize: Long = 100 * 1024 * 1024L
        private set

    var majorLogCacheMaxSize: Long = 100 * 1024 * 1024L
        private set

    var anrLogCacheMaxSize: Long = 100 * 1024 * 1024L
        private set

    private var timeZone = 0

    //是否允许写重大日志
    var isMajorLogEnabled = false
        private set

    //是否允许ANR traces的日志
    var isAnrLogEnabled = true
        private set

    //是否允许写H5日志
    private var h5LogEnabled = true

    // 默认 Log 写入子线程优先级
    var logThreadPriority: Int = 10
        private set

    /**
     * @param strFolder 目標檔案
     * @return 是否修正成功，或不需要修正
     */
    private fun ensureDirectory(strFolder: String): Boolean {
        val file = File(strFolder)
        return if (!file.exists()) {
            // 不存在則建立
            file.mkdirs()
        } else file.canWrite()
        // 已存在則判斷是否可寫

    }

    override fun enableH5Log(enable: Boolean): ILogConfig {
        h5LogEnabled = enable
        return this
    }

    /**
     * 是否对单条日志進行加密。
     * 公钥（[publicKey]）未设置，沒有加密。
     * 公钥（[publicKey]）已设置，加密。
     * 公钥（[publicKey]）未设置，且調用 [enableCrypt] 打開加密，加密。
     * 公钥（[publicKey]）未设置，且調用 [enableCrypt] 关闭加密，沒有加密。
     */
    override fun enableCrypt(enable: Boolean): ILogConfig {
        cryptEnabled = enable
        return this
    }

    /**
     * Ignored after apply(), because the writers have already been opened on the resolved path.
     */
    override fun logPath(path: String?): ILogConfig {
        if (!applied.get()) {
            logPath = path
        }
        return this
    }

    override fun enableMajorLog(enable: Boolean): ILogConfig {
        isMajorLogEnabled = enable
        return this
    }

    override fun majorLogPath(path: String?): ILogConfig {
        if (!applied.get()) {
            majorLogPath = path
        }
        return this
    }

    override fun logLevel(level: Int): ILogConfig {
        // Before apply() the value is only stored and later handed to FileWriter and every open()
        // call. After apply() it reaches the writer immediately.
        logLevel = level
        if (applied.get()) {
            FileWriter.setLogLevel(logLevel)
        }
        return this
    }

    override fun logCacheMaxSiz(maxSize: Long): ILogConfig {
        logCacheMaxSize = maxSize
        // A size of zero stops file writing and deletes the main logs. Any other value reopens
        // writing and trims the main and ANR directories, the ANR one against its own stored
        // limit.
        if (0L == maxSize) {
            //0 表示停止所有服务
            FileWriter.setClosed(true)
            LogManager.clearLogs(logPath)
        } else {
            FileWriter.setClosed(false)
            LogManager.limitCacheSize(logPath, logCacheMaxSize, isCryptEnabled)
            LogManager.limitCacheSize(anrLogPath, anrLogCacheMaxSize, isCryptEnabled)
        }
        return this
    }

    override fun majorLogCacheMaxSiz(maxSize: Long): ILogConfig {
        // Unlike logCacheMaxSiz, zero here clears the major directory but leaves FileWriter's
        // closed state unchanged.
        majorLogCacheMaxSize = maxSize
        if (0L == maxSize) {
            LogManager.clearLogs(majorLogPath)
        } else {
            LogManager.limitCacheSize(
                majorLogPath,
                majorLogCacheMaxSize, isCryptEnabled
            )
        }
        return this
    }

    override fun publicKey(key: String): ILogConfig {
        if (!applied.get()) {
            publicKey = key
        }
        return this
    }

    override fun logcat(visible: Boolean): ILogConfig {
        logcatVisible = visible
        if (applied.get()) {
            // KLog's logger is only updated after apply(), while KLogProxy's is updated on every
            // call.
            KLog.logger?.logcatVisible(visible)
        }
        KLogProxy.logger?.logcatVisible(visible)
        return this
    }

    override fun singleLogMaxSize(maxSize: Int): ILogConfig {
        singleLogMaxSize = maxSize
        if (applied.get()) {
            FileWriter.setMaxFileSize(maxSize)
        }
        return this
    }

    override fun setTimeZone(timeZone: Int): ILogConfig {
        // Stored only, so it takes effect only if set before apply().
        this.timeZone = timeZone
        return this
    }

    override fun setLogThreadPriority(priority: Int): ILogConfig {
        logThreadPriority = priority
        return this
    }

    /**
     * Dots and colons in the process name become dashes. For example, prefix "app" in process
     * "com.x:push" gives "app__proc_com-x-push" and "app__anr__proc_com-x-push".
     */
    override fun processTag(processTag: String): ILogConfig {
        if (!applied.get()) {
            val processName =
                ProcessorUtils.getProcessName()?.replace(".", "-")?.replace(":", "-") ?: ""
            this.processTag = "${processTag}__proc_$processName"
            this.majorProcessTag = "${processTag}__major__proc_$processName"
            this.anrProcessTag = "${processTag}__anr__proc_$processName"
            this.h5ProcessTag = "${processTag}__h5__proc_$processName"
        }
        return this
    }

    /**
     * Encryption is on when it is enabled explicitly or when a non-empty public key was set before
     * apply().
     */
    val isCryptEnabled: Boolean
        get() = cryptEnabled || publicKey.isNotEmpty()

    private val applied = AtomicBoolean(false)

    override fun apply() {
        Log.i(TAG, "apply")
        // getAndSet makes sure only the first caller runs the setup, even when calls race.
        if (!applied.getAndSet(true)) {

            // The default is a "logs" folder in external cache. If that cannot be created or
            // written, filesDir/logs replaces it.
            if (logPath == null) {
                val externalCacheDir = StorageUtils.getExternalCacheDir(RuntimeInfo.sAppContext)
                val filePath = File(externalCacheDir, "logs")
                logPath = filePath.path
            }
            if (!ensureDirectory(logPath!!)) {
                val filePath = File(RuntimeInfo.sAppContext.filesDir, "logs")
                if (!filePath.exists()) {
                    filePath.mkdirs()
                }
                logPath = filePath.absolutePath
            }

            if (isMajorLogEnabled) {
                if (majorLogPath == null) {
                    // Built from logPath after its fallback, so the major folder follows the main
                    // one unless a path was set explicitly.
                    majorLogPath = File(logPath, "majorlog").path
                }
                if (!ensureDirectory(majorLogPath!!)) {
                    val filePath = File(RuntimeInfo.sAppContext.filesDir, "major.logs")
                    if (!filePath.exists()) {
                        filePath.mkdirs()
                    }

                    majorLogPath = filePath.absolutePath
                }
            }
            if (isAnrLogEnabled) {
                if (anrLogPath == null) {
                    anrLogPath = File(logPath, "anrlog").path
                }

                if (!ensureDirectory(anrLogPath!!)) {
                    val filePath = File(RuntimeInfo.sAppContext.filesDir, "anr.logs")
                    if (!filePath.exists()) {
                        filePath.mkdirs()
                    }
                    anrLogPath = filePath.absolutePath
                }
            }
            Log.i("LogService", "path = $logPath")
            Log.i("LogService", "path = $majorLogPath")
            Log.i("LogService", "path = $anrLogPath")
            Log.i("LogService", "path = $h5LogPath")
            Log.i("LogService", "timeZone = $timeZone")
            Log.i(
                "LogService",
                "processTag : $processTag" + " ,processAnrTag: $anrProcessTag,processMajorTag: $majorProcessTag"
            )
            // init must come before the setters and open() calls so they act on the configured
            // streams.
            FileWriter.init(isMajorLogEnabled, isAnrLogEnabled)
            FileWriter.setLogLevel(logLevel)
            FileWriter.setMaxFileSize(singleLogMaxSize)
            FileWriter.setConsoleLog(false)
            FileWriter.setTimeZone(timeZone)
            // Every writer gets the same filesDir/majorlog second path, and writers are told apart
            // by their process tag.
            FileWriter.open(
                logPath!!,
                File(RuntimeInfo.sAppContext.filesDir, "majorlog").path,
                processTag,
                logLevel,
                publicKey
            )
            if (isAnrLogEnabled) {
                FileWriter.open(
                    anrLogPath!!,
                    File(RuntimeInfo.sAppContext.filesDir, "majorlog").path,
                    anrProcessTag,
                    logLevel,
                    publicKey
                )
            }
            if (isMajorLogEnabled) {
                FileWriter.open(
                    majorLogPath!!,
                    File(RuntimeInfo.sAppContext.filesDir, "majorlog").path,
                    majorProcessTag,
                    logLevel,
                    publicKey
                )
            }
            if (h5LogEnabled) {
                // The H5 stream writes into the main log directory and is kept separate only by
                // h5ProcessTag.
                FileWriter.open(
                    logPath!!,
                    File(RuntimeInfo.sAppContext.filesDir, "majorlog").path,
                    h5ProcessTag,
                    logLevel,
                    publicKey
                )
            }

            KLog.logger?.logcatVisible(logcatVisible)

            KLogProxy.logger?.logcatVisible(logcatVisible)

            // Started last, once every directory and writer exists.
            LogManager.start()
        }
    }
}
