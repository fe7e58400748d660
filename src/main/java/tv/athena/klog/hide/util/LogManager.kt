package tv.athena.klog.hide.util

import java.io.File
import tv.athena.klog.hide.impl.LogConfig

/**
 * Housekeeping of the log folders: which files are logs, clearing them and keeping each folder under
 * its size limit (oldest files go first), and the low-priority thread that the trimming runs on.
 */
object LogManager {

    private val LOG_SUFFIXES = arrayOf(".xlog", ".txt", ".log", LogCompress.ZIP_EXTENSION)

    @JvmStatic
    fun isLogFile(file: File?): Boolean {
        return file != null && file.isFile && LOG_SUFFIXES.any { file.name.endsWith(it) }
    }

    @JvmStatic
    fun clearLogs(path: String?) {
        File(path ?: return).listFiles()?.filter { isLogFile(it) }?.forEach { it.delete() }
    }

    /**
     * Deletes the oldest log files of the folder until the rest fit in maxSize bytes.
     */
    @JvmStatic
    fun limitCacheSize(path: String?, maxSize: Long, crypt: Boolean) {
        val files = File(path ?: return).listFiles()?.filter { isLogFile(it) }?.sortedBy { it.lastModified() } ?: return
        var total = files.sumOf { it.length() }
        for (file in files) {
            if (total <= maxSize) {
                break
            }
            total -= file.length()
            file.delete()
        }
    }

    @JvmStatic
    fun newLogThread(runnable: Runnable): Thread {
        return Thread(runnable, "klog_manager").apply {
            priority = Thread.MIN_PRIORITY
            isDaemon = true
        }
    }

    /**
     * Trims the log folders to their limits once the service has applied its config.
     */
    @JvmStatic
    fun start() {
        newLogThread {
            limitCacheSize(LogConfig.logPath, LogConfig.logCacheMaxSize, LogConfig.isCryptEnabled)
            limitCacheSize(LogConfig.majorLogPath, LogConfig.majorLogCacheMaxSize, LogConfig.isCryptEnabled)
            limitCacheSize(LogConfig.anrLogPath, LogConfig.anrLogCacheMaxSize, LogConfig.isCryptEnabled)
        }.start()
    }
}
