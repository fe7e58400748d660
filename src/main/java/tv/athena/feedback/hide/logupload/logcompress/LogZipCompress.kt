/*
 * compressFiles writes a single ZipOutputStream in three steps: every chosen file, then major logs
 * while they fit a byte budget, then the step record. Entries are flat, named by file name only. A
 * file that is not a regular file is skipped, and so is any file whose name was already used, so
 * the first file with a name wins. Any exception deletes the partial zip and returns
 * ERROR_COMPRESS. All callers share the one instance from getInstance.
 */
package tv.athena.feedback.hide.logupload.logcompress

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import tv.athena.feedback.hide.FeedbackService
import tv.athena.feedback.hide.logupload.filter.RecordLog
import tv.athena.klog.api.KLog

/**
 * Packs the chosen log files, then the major logs up to their share of the size limit, and the
 * step record into one zip "Android_<uid>_<time>.zip" under the log path.
 */
internal class LogZipCompress private constructor() {

    /**
     * Returns (0, zip path) on success, (error id, null) otherwise.
     */
    fun compressFiles(files: List<File>, majorLogList: List<File>?, uid: Long, logPath: String): Pair<Int, String?> {
        // The time has second resolution, so two zips for the same uid within one second get the
        // same name and the second overwrites the first.
        val time = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(Date())
        val zipFile = File(logPath, "Android_${uid}_$time.zip")
        return try {
            ZipOutputStream(FileOutputStream(zipFile)).use { zos ->
                val names = HashSet<String>()
                files.forEach { addFile(zos, it, names) }
                // Float arithmetic that treats the percent as a fraction: a 50 MB limit with 0.2
                // gives about 10,485,760 bytes.
                var majorBudget = FeedbackService.feedBackZipMaxSize * FeedbackService.feedBackMajorPercent * 1024 * 1024
                majorLogList?.forEach {
                    // Greedy in list order: a file larger than the remaining budget is skipped,
                    // but smaller files after it can still fit. With 10 MB and files of 6, 5 and 3
                    // MB, 6 goes in (4 left), 5 is skipped and 3 goes in (1 left).
                    if (majorBudget - it.length() >= 0) {
                        majorBudget -= it.length()
                        addFile(zos, it, names)
                    }
                }
                // Added inside use, while the stream is still open, so it lands as the last entry.
                RecordLog.addStepFileToZip(zos)
            }
            Pair(0, zipFile.absolutePath)
        } catch (e: Exception) {
            KLog.e(TAG, "compressFiles error", e)
            zipFile.delete()
            Pair(ERROR_COMPRESS, null)
        }
    }

    private fun addFile(zos: ZipOutputStream, file: File, names: MutableSet<String>) {
        // Dropping a repeated name avoids the ZipException that ZipOutputStream throws on
        // duplicate entries.
        if (!file.isFile || !names.add(file.name)) return
        zos.putNextEntry(ZipEntry(file.name))
        // Only the file's stream is closed here; the zip stream stays open for the next entry.
        FileInputStream(file).use { it.copyTo(zos) }
        zos.closeEntry()
    }

    companion object {
        private const val TAG = "feedback_LogZipCompress"
        /**
         * Returned in the pair's first slot with a null path; success is 0.
         */
        const val ERROR_COMPRESS = 1
        private val instance = LogZipCompress()

        fun getInstance(): LogZipCompress = instance
    }
}
