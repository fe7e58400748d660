/*
 * Starts the sandbox from the application's attachBaseContext and onCreate callbacks, skipping
 * processes whose name contains the file-transfer or push-service marker. Logging is only
 * configured in onCreate, so messages from attachBaseContext are formatted with their own time and
 * ids and held in logCache. onCreate sets up logging, writes that buffer out once as a single
 * entry and then drops it. Both callbacks share one lazily created BlackBoxLoader.
 * attachBaseContext calls its attachBaseContext and prepare, and the loader's onCreate runs later
 * from a delayed main-thread task.
 */
package com.yy.dual

import android.annotation.SuppressLint
import android.content.Context
import android.os.Process
import black.log.BMLog
import com.yy.dorlania.utils.LogConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.AppProcessHelperUtils
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date

object DualInitManager {
    private const val TAG = "DualInitManager"

    /**
     * Becomes null after the flush in onCreate, and the safe call in log then silently drops any
     * later cached line.
     */
    private var logCache: StringBuffer? = StringBuffer()

    private fun stackTraceToString(error: Throwable?): String? {
        if (error == null) {
            return null
        }
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        error.printStackTrace(pw)
        pw.close()
        return sw.toString().trim()
    }

    /**
     * Example line: "yy-MM-dd HH:mm:ss.SSS", a space, "pid-tid", a space, "I/DualInitManager ",
     * then the content and a newline. A non-null error adds its trimmed stack trace on the lines
     * after it.
     */
    private fun formatLogLine(level: String, tag: String, content: String, error: Throwable? = null): String {
        return StringBuilder().apply {
            val time = SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS").format(Date())
            val pid = Process.myPid()
            val tid = Process.myTid()
            append(time)
            append(" ")
            append("$pid-$tid")
            append(" ")
            append("$level/$tag ")
            append(content)
            appendLine()
            val err = stackTraceToString(error)
            if (err != null) {
                append(err)
                appendLine()
            }
        }.toString()
    }

    private fun log(
        content: String,
        error: Throwable? = null,
        needCacheLog: Boolean,  //为true时先缓存，在onCreate中统一打印
    ) {
        if (needCacheLog) {
            // Cached lines carry their own timestamp and pid-tid, because they are written out
            // later as one block under a single MLog call.
            logCache?.append(formatLogLine("I", "DualInitManager", content))
        } else {
            MLog.logInfo("DualInitManager",content)
        }
    }

    //非完整app主要做一些初始化(比如心跳服务)，不需要初始化黑盒
    private fun isSkippedProcess(context: Context) : Boolean {
        // A null process name becomes empty and matches neither marker, so that process is treated
        // as a full app process.
        val processName = AppProcessHelperUtils.getProcessName(context) ?: ""
        val isSchedulesService = processName.contains(":FileTransferProcess") //调度进程
        val isHeartbeatService = processName.contains(":pushservice")  //心跳进程
        return isSchedulesService || isHeartbeatService
    }

    private val blackBoxLoader by lazy {
        BlackBoxLoader()
    }

    @SuppressLint("CheckResult")
    fun attachBaseContext(context: Context) {
        if (isSkippedProcess(context)) {
            return
        }
        log("invoke blackbox attachBaseContext ", needCacheLog = true)
        blackBoxLoader.attachBaseContext(context)
        blackBoxLoader.prepare()
    }

    @SuppressLint("CheckResult")
    fun onCreate(context: Context, isMainProcess: Boolean) {
        if (isSkippedProcess(context)) {
            return
        }
        LogConfig.initLogging(true)
        BMLog.setLogger(BLogger())

        // The 50 ms delay posts this task behind the flush below, so the cached attach-time lines
        // reach the log before the loader's onCreate output.
        YYTaskExecutor.postToMainThreadDelayed({ doOnCreate(context, isMainProcess) }, 50)


        MLog.logInfo(TAG, logCache?.toString() ?: "")
        // After this point the buffer no longer exists, so a second onCreate would log an empty
        // string.
        logCache = null

    }

    private fun doOnCreate(context: Context,isMainProcess: Boolean) {
        log("invoke blackbox doOnCreate", needCacheLog = false)
        blackBoxLoader.onCreate(context, isMainProcess)
    }
}
