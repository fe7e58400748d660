package tv.athena.klog.api

import java.io.File

/**
 * The log service that Axis hands out: its config, flushing and the list of log files written.
 */
interface ILogService {
    fun config(): ILogConfig

    fun flush()

    fun flushBlocking(timeoutMillis: Long)

    fun fileLogList(): Array<File>?

    fun fileLogList(namePrefix: String?): Array<File>?
}
