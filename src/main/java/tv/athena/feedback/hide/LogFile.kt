/*
 * Pairs a log file with its creation time and sorts files newest first, by descending
 * logCreateTime.
 */
package tv.athena.feedback.hide

import java.io.File

class LogFile(var file: File, internal var logCreateTime: Long) :
    Comparable<LogFile> {
    override fun compareTo(other: LogFile): Int {
        return if (other.logCreateTime > logCreateTime) 1 else if (other.logCreateTime < logCreateTime) -1 else 0
    }
}
