package tv.athena.feedback.hide.logupload.filter

import java.io.File

/**
 * Newest first, by the times read beforehand; a file without a time counts as oldest.
 */
internal class TimeComparator(private val times: Map<File, Long>) : Comparator<File> {
    override fun compare(a: File, b: File): Int {
        return (times[b] ?: 0L).compareTo(times[a] ?: 0L)
    }
}
