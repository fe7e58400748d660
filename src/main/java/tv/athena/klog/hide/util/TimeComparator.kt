package tv.athena.klog.hide.util

import java.io.File

/**
 * Orders log and crash files oldest first, by the time they were last written.
 */
class TimeComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = a.lastModified().compareTo(b.lastModified())
}
