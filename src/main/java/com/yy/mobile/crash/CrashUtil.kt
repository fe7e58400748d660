/*
 * Finds one process's crash files (.txt or .zip) in a directory and returns them sorted with
 * TimeComparator.
 */
package com.yy.mobile.crash

import java.io.File
import java.util.ArrayList
import java.util.Arrays
import tv.athena.klog.hide.util.TimeComparator

object CrashUtil {
    var enabled: Boolean = false

    /**
     * Returns an empty array when the directory is missing, listFiles returns null, or nothing
     * matches.
     */
    fun listCrashFiles(dir: String, processId: String, suffix: String): Array<File> {
        val dirFile = File(dir)
        if (dirFile.exists()) {
            val mFiles = dirFile.listFiles()
            if (null != mFiles) {
                val pendingFiles = ArrayList<File>()
                for (file in mFiles) {
                    // The name part before the first suffix must equal processId: with suffix "_",
                    // "1234_crash.txt" yields "1234" and is kept for processId "1234".
                    if (file.name.split(suffix)[0] != processId) {
                        continue
                    }
                    if (file.name.endsWith(".txt") || file.name.endsWith(".zip")) {
                        pendingFiles.add(file)
                    }
                }
                return if (pendingFiles.isNotEmpty()) {
                    val tmpfiles = pendingFiles.toTypedArray()
                    Arrays.sort(tmpfiles, TimeComparator())
                    tmpfiles
                } else {
                    emptyArray()
                }
            }
        }

        return emptyArray()
    }
}
