package tv.athena.klog.hide.impl

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.klog.api.IKLogFlush
import tv.athena.klog.api.ILogConfig
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.api.KLogProxy
import tv.athena.klog.hide.util.LogManager
import tv.athena.klog.hide.writer.FileWriter

/**
 * The log service behind ILogService: when Axis builds it, it installs the loggers of KLog and
 * KLogProxy; LogConfig writes the files, and the list of files is read from LogConfig's folder.
 */
@ServiceRegister(serviceInterface = ILogService::class)
class LogService : ILogService, AxisLifecycle {

    override fun init() {
        KLog.logger = LogImpl()
        KLogProxy.logger = KLog.logger
    }

    override fun unInit() {
        FileWriter.close()
    }

    override fun config(): ILogConfig = LogConfig

    override fun flush() {
        FileWriter.flush()
    }

    /**
     * Waits at most timeoutMillis for the writer to write what is queued.
     */
    override fun flushBlocking(timeoutMillis: Long) {
        val latch = CountDownLatch(1)
        FileWriter.flushWithCallback(object : IKLogFlush {
            override fun callback(isSuccess: Boolean) {
                latch.countDown()
            }
        })
        latch.await(timeoutMillis, TimeUnit.MILLISECONDS)
    }

    override fun fileLogList(): Array<File>? = fileLogList(null)

    /**
     * The log files of the log folder, oldest first; with a prefix, only files whose name starts with it.
     */
    override fun fileLogList(namePrefix: String?): Array<File>? {
        val dir = LogConfig.logPath ?: return null
        return File(dir).listFiles()
            ?.filter { LogManager.isLogFile(it) && (namePrefix == null || it.name.startsWith(namePrefix)) }
            ?.sortedBy { it.lastModified() }
            ?.toTypedArray()
    }
}
