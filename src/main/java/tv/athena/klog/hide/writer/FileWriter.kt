/*
 * Turns logging calls and configuration changes into pooled BundleMessage objects and hands them,
 * through one shared queue, to a single WriteLogThread that does the actual writing off the
 * caller's thread. Each public entry point first checks a gate, fills a message with a TYPE_ code
 * and calls postMessage. postMessage drops the message once closed is set; otherwise it enqueues
 * it and signals the condition the writer thread waits on. init must run first: it starts the
 * writer thread and loads the native library, and only a successful load sets enabled. Before
 * that, or after a failed load, most calls are dropped; the debug-error, major and ANR variants
 * can still post when their own flags allow. Messages posted before open carry a pid and mainTid
 * of zero.
 */
package tv.athena.klog.hide.writer

import android.util.Log
import tv.athena.klog.api.IKLogFlush
import tv.athena.klog.api.LogLevel
import tv.athena.klog.hide.impl.LogConfig
import tv.athena.klog.hide.util.BundleMessage
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

internal object FileWriter {

    /**
     * Applied to the writer thread only after it has been started in init.
     */
    private const val THREAD_NAME = "writer_klog"
    /**
     * Set true only by init after the native library loads; nearly every entry point returns early
     * while it is false.
     */
    private val enabled = AtomicBoolean(false)
    /**
     * Once true, init's guard fails on every later call, so the library load is never retried.
     */
    private val loadFailed = AtomicBoolean(false)
    /**
     * Shared with WriteLogThread: producers offer from any thread and the writer polls. It is
     * unbounded, so offer never blocks a logging caller.
     */
    private val messageQueue: Queue<BundleMessage> = LinkedBlockingQueue()
    /**
     * Lock and condition are shared with WriteLogThread.run: the writer awaits on the condition
     * while the queue is empty, and postMessage signals it under the same lock after each offer.
     */
    val lock: Lock
    val condition: Condition

    private var logThread: WriteLogThread? = null

    /**
     * Private and never reassigned in this object, so the errorWhenDebug variants post even before
     * init has succeeded.
     */
    private var debugEnabled = true

    /**
     * Checked only in postMessage; when true, every message is discarded there, including flush
     * and close requests.
     */
    private var closed = AtomicBoolean(false)

    /**
     * Both flags are written only by init and let major or ANR logs pass their gate while enabled
     * is false.
     */
    private var majorLogEnabled = false
    private var anrLogEnabled = false

    init {
        lock = ReentrantLock()
        condition = lock.newCondition()
    }

    /**
     * Codes matched by WriteLogThread.handleMessage; LOG, MAJOR_LOG and ANR_LOG carry a log
     * payload, while the rest carry one configuration value each.
     */
    const val TYPE_OPEN = 1
    const val TYPE_FLUSH = 2
    const val TYPE_CLOSE = 3
    const val TYPE_LEVEL = 4
    const val TYPE_FILE_MAX_SIZE = 5
    const val TYPE_CONSOLE_LOG = 6
    const val TYPE_LOG = 7
    const val TYPE_MAJOR_LOG = 8
    const val TYPE_ANR_LOG = 9
    const val TYPE_TIME_ZONE = 10

    /**
     * Stays 0 until open runs; every log message copies it.
     */
    private var pid = 0

    private var mainTid: Int = 0

    /**
     * Only postMessage reads this, so the enabled gates in the entry points still run while
     * closed.
     */
    fun setClosed(closed: Boolean) {
        this.closed.set(closed)
    }

    /**
     * 未初始化时，只要 debugEnabled 为 true 也会投递日志
     */
    fun errorWhenDebug(tag: String, fileName: String, funcName: String, lineNum: Int, tid: Int, msg: String) {
        if (!enabled.get() && !debugEnabled) {
            return
        }
        // Produces the same error-level TYPE_LOG message as error(); only the gate differs.
        postLog(LogLevel.error, tag, fileName, funcName, lineNum, pid, tid, mainTid, msg)
    }

    /**
     * 未初始化时，只要 debugEnabled 为 true 也会投递日志
     */
    fun errorWhenDebugFormatted(
        tag: String,
        fileName: String,
        funcName: String,
        lineNum: Int,
        tid: Int,
        format: String,
        vararg args: Any
    ) {
        if (!enabled.get() && !debugEnabled) {
            return
        }
        postFormattedLog(
            LogLevel.error, tag, fileName, funcName, lineNum, pid, tid, mainTid,
            format, false, false, *args
        )
    }

    /**
     * Like the other level methods, it silently drops the call unless init succeeded. The caller
     * supplies tid, while pid and mainTid come from open.
     */
    fun debug(tag: String, fileName: String, funcName: String, lineNum: Int, tid: Int, msg: String) {
        if (!enabled.get()) {
            return
        }
        postLog(LogLevel.debug, tag, fileName, funcName, lineNum, pid, tid, mainTid, msg)
    }

    /**
     * Formatting is deferred: format and args travel in the message and are expanded on the writer
     * thread, so mutable args are read at write time, not at call time.
     */
    fun debugFormatted(
        tag: String,
        fileName: String,
        funcName: String,
        lineNum: Int,
        tid: Int,
        format: String,
        vararg args: Any
    ) {
        if (!enabled.get()) {
            return
        }
        postFormattedLog(
            LogLevel.debug, tag, fileName, funcName, lineNum, pid, tid, mainTid,
            format, false, false, *args
        )
    }

    fun verbose(tag: String, fileName: String, funcName: String, lineNum: Int, tid: Int, msg: String) {
        if (!enabled.get()) {
            return
        }
        postLog(LogLevel.verbose, tag, fileName, funcName, lineNum, pid, tid, mainTid, msg)
    }

    fun verboseFormatted(
        tag: String,
        fileName: String,
        funcName: String,
        lineNum: Int,
        tid: Int,
        format: String,
        vararg args: Any
    ) {
        if (!enabled.get()) {
            return
        }
        postFormattedLog(
            LogLevel.verbose, tag, fileName, funcName, lineNum, pid, tid, mainTid,
            format, false, false, *args
        )
    }

    fun info(tag: String, fileName: String, funcName: String, lineNum: Int, tid: Int, msg: String) {
        if (!enabled.get()) {
            return
        }
        postLog(LogLevel.info, tag, fileName, funcName, lineNum, pid, tid, mainTid, msg)
    }

    fun infoFormatted(
        tag: String,
        fileName: String,
        funcName: String,
        lineNum: Int,
        tid: Int,
        format: String,
        vararg args: Any
    ) {
        if (!enabled.get()) {
            return
        }
        postFormattedLog(
            LogLevel.info, tag, fileName, funcName, lineNum, pid, tid, mainTid,
            format, false, false, *args
        )
    }

    /**
     * 记录主要日志或者关键信息
     */
    fun logMajor(tag: String, fileName: String, funcName: String, lineNum: Int, tid: Int, msg: String) {
        // Passes when enabled or when init stored majorLogEnabled. Level is always info, and the
        // trailing true makes postLog choose TYPE_MAJOR_LOG.
        if (!enabled.get() && !majorLogEnabled) {
            return
        }
        postLog(LogLevel.info, tag, fileName, funcName, lineNum, pid, tid, mainTid, msg, true)
    }

    /**
     * 记录主要日志或者关键信息
     */
    fun logMajorFormatted(
        tag: String,
        fileName: String,
        funcName: String,
        lineNum: Int,
        tid: Int,
        format: String,
        vararg args: Any
    ) {
        if (!enabled.get() && !majorLogEnabled) {
            return
        }
        // The positional true, false arguments select isMajorLog, so the message type becomes
        // TYPE_MAJOR_LOG.
        postFormattedLog(
            LogLevel.info,
            tag,
            fileName,
            funcName,
            lineNum,
            pid,
            tid,
            mainTid,
            format,
            true,
            false,
            *args
        )
    }

    fun warn(tag: String, fileName: String, funcName: String, lineNum: Int, tid: Int, msg: String) {
        if (!enabled.get()) {
            return
        }
        postLog(LogLevel.warn, tag, fileName, funcName, lineNum, pid, tid, mainTid, msg)
    }

    fun warnFormatted(
        tag: String,
        fileName: String,
        funcName: String,
        lineNum: Int,
        tid: Int,
        format: String,
        vararg args: Any
    ) {
        if (!enabled.get()) {
            return
        }
        postFormattedLog(
            LogLevel.warn, tag, fileName, funcName, lineNum, pid, tid, mainTid,
            format, false, false, *args
        )
    }

    fun error(tag: String, fileName: String, funcName: String, lineNum: Int, tid: Int, msg: String) {
        if (!enabled.get()) {
            return
        }
        postLog(LogLevel.error, tag, fileName, funcName, lineNum, pid, tid, mainTid, msg)
    }

    fun errorFormatted(
        tag: String,
        fileName: String,
        funcName: String,
        lineNum: Int,
        tid: Int,
        format: String,
        vararg args: Any
    ) {
        if (!enabled.get()) {
            return
        }
        postFormattedLog(
            LogLevel.error, tag, fileName, funcName, lineNum, pid, tid, mainTid,
            format, false, false, *args
        )
    }


    /**
     * Passes when enabled or anrLogEnabled. Level is always info, and isAnrLog true makes the type
     * TYPE_ANR_LOG.
     */
    fun logAnr(tag: String, fileName: String, funcName: String, lineNum: Int, tid: Int, msg: String) {
        if (!enabled.get() && !anrLogEnabled) {
            return
        }
        postLog(LogLevel.info, tag, fileName, funcName, lineNum, pid, tid, mainTid, msg, false, true)
    }

    fun logAnrFormatted(
        tag: String,
        fileName: String,
        funcName: String,
        lineNum: Int,
        tid: Int,
        format: String,
        vararg args: Any
    ) {
        if (!enabled.get() && !anrLogEnabled) {
            return
        }
        postFormattedLog(LogLevel.info, tag, fileName, funcName,
            lineNum, pid, tid, mainTid, format, false, true, *args)
    }

    /**
     * Runs only while not enabled and no load has failed, so the thread and library load happen
     * at most once; flags passed to later calls are ignored.
     */
    fun init(majorLogEnable: Boolean, anrLogEnable: Boolean) {

        if (!enabled.get() && !loadFailed.get()) {
            // The thread is created and started before the library load is attempted, so it exists
            // even if that load fails.
            logThread = WriteLogThread(messageQueue).apply {
                priority = LogConfig.logThreadPriority
            }
            logThread?.start()
            logThread?.name = THREAD_NAME

            try {
                // Loads the native code that the writer thread's FileLog calls rely on; any
                // Throwable, not just a link error, is caught.
                System.loadLibrary("yylog")
            } catch (e: Throwable) {
                e.printStackTrace()
                Log.w("FileWriter", "load yylog.so failed!!!")
                enabled.set(false)
                loadFailed.set(true)
            }
            // The flags are stored even after a failed load, so major and ANR logs can still be
            // queued while enabled stays false.
            majorLogEnabled = majorLogEnable
            anrLogEnabled = anrLogEnable
            // Enabled is published last, after the thread and flags are set, so gated callers only
            // see true once setup is complete.
            enabled.set(!loadFailed.get())
        }
    }

    fun isLoadFailed(): Boolean {
        return loadFailed.get()
    }

    /**
     * 打开日志写入
     * @param logDir 日志存储文件夹路径
     * @param mmapDir mmap 缓存文件夹路径
     * @param namePrefix 日志文件名前缀
     * @param logLevel 日志级别
     * @param publicKey 公钥
     */
    fun open(
        logDir: String,
        mmapDir: String,
        namePrefix: String,
        logLevel: Int,
        publicKey: String
    ) {
        // Unlike the log gates, open has no debug or major override; it does nothing until init
        // succeeds.
        if (!enabled.get()) {
            return
        }
        // These values are stamped into every later log message, and both are taken from the
        // process id.
        pid = android.os.Process.myPid()
        mainTid = android.os.Process.myPid()
        val message = BundleMessage.obtain().apply {
            this.type = TYPE_OPEN
            this.logDir = logDir
            this.mmapDir = mmapDir
            this.namePrefix = namePrefix
            this.level = logLevel
            this.publicKey = publicKey
            // Qualified with FileWriter because inside apply the receiver BundleMessage also has a
            // pid property.
            this.pid = FileWriter.pid
        }
        postMessage(message)
    }

    fun flush() {
        if (!enabled.get()) {
            return
        }
        // The flush is asynchronous: this returns as soon as the request is queued, and the write
        // happens when the writer thread reaches it.
        val message = BundleMessage.obtain().apply {
            this.type = TYPE_FLUSH
        }
        postMessage(message)
    }

    fun flushWithCallback(flushCallback: IKLogFlush) {
        if (!enabled.get()) {
            return
        }
        val message = BundleMessage.obtain().apply {
            this.type = TYPE_FLUSH
            // WriteLogThread invokes this callback on the writer thread with true after
            // FileLog.flush returns.
            this.flushCallback = flushCallback
        }
        postMessage(message)
    }

    /**
     * Close is queued like any message, so log messages posted after it still reach the writer
     * unless setClosed(true) is called.
     */
    fun close() {
        if (!enabled.get()) {
            return
        }
        val message = BundleMessage.obtain().apply {
            this.type = TYPE_CLOSE
        }
        postMessage(message)
    }

    /**
     * The int level is passed through unchanged to FileLog.level on the writer thread.
     */
    fun setLogLevel(level: Int) {
        if (!enabled.get()) {
            return
        }
        val message = BundleMessage.obtain().apply {
            this.type = TYPE_LEVEL
            this.level = level
        }
        postMessage(message)
    }

    fun setMaxFileSize(size: Int) {
        if (!enabled.get()) {
            return
        }
        val message = BundleMessage.obtain().apply {
            this.type = TYPE_FILE_MAX_SIZE
            this.fileMaxSize = size
        }
        postMessage(message)
    }

    fun setConsoleLog(isUsed: Boolean) {
        if (!enabled.get()) {
            return
        }
        val message = BundleMessage.obtain().apply {
            this.type = TYPE_CONSOLE_LOG
            this.useConsoleLog = isUsed
        }
        postMessage(message)

    }

    fun setTimeZone(timeZone: Int){
        if (!enabled.get()) {
            return
        }
        val message = BundleMessage.obtain().apply {
            this.type = TYPE_TIME_ZONE
            this.timeZone = timeZone
        }
        postMessage(message)

    }

    /**
     * Type selection gives major precedence: with isMajorLog and isAnrLog both true the type is
     * TYPE_MAJOR_LOG; with both false it is TYPE_LOG.
     */
    private fun postLog(
        level: Int,
        tag: String,
        fileName: String,
        funcName: String,
        lineNum: Int,
        pid: Int,
        tid: Int,
        mainTid: Int,
        content: String,
        isMajorLog: Boolean = false,
        isAnrLog: Boolean = false
    ) {
        val message = BundleMessage.obtain().apply {
            this.type = if (isMajorLog) TYPE_MAJOR_LOG else if (isAnrLog) TYPE_ANR_LOG else TYPE_LOG
            this.level = level
            this.tag = tag
            this.fileName = fileName
            this.funcName = funcName
            this.msg = content
            this.line = lineNum
            this.pid = pid
            this.tid = tid
            this.mainTid = mainTid
        }
        postMessage(message)
    }

    /**
     * The vararg comes last, so callers pass both booleans positionally. The args are stored
     * unformatted for the writer thread.
     */
    private fun postFormattedLog(
        level: Int,
        tag: String,
        fileName: String,
        funcName: String,
        lineNum: Int,
        pid: Int,
        tid: Int,
        mainTid: Int,
        formatString: String,
        isMajorLog: Boolean = false,
        isAnrLog: Boolean = false,
        vararg argArray: Any
    ) {
        val message = BundleMessage.obtain().apply {
            this.type = if (isMajorLog) TYPE_MAJOR_LOG else if (isAnrLog) TYPE_ANR_LOG else TYPE_LOG
            this.level = level
            this.tag = tag
            this.fileName = fileName
            this.funcName = funcName
            this.format = formatString
            this.args = argArray
            this.line = lineNum
            this.pid = pid
            this.tid = tid
            this.mainTid = mainTid
        }

        postMessage(message)
    }

    /**
     * A message dropped here is never recycled back to the BundleMessage pool.
     */
    private fun postMessage(msg: BundleMessage) {
        if (closed.get()) {
            return
        }
        // The queue is unbounded, so offer always succeeds. The message is queued before the
        // signal so that the woken writer finds it.
        this.messageQueue.offer(msg)
        try {
            // Waits for the lock, so the signal cannot fall between the writer's empty check
            // and its await.
            this.lock.lock()
            try {
                this.condition.signal()
            } finally {
                this.lock.unlock()
            }
        } catch (e: Exception) {
            // Lock failures are logged and swallowed; the message is already queued and is drained
            // on the writer's next pass.
            Log.w("postMessage", e.message ?: "")
        }
    }
}
