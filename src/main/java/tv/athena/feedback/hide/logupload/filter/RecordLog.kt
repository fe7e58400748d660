/*
 * Collects step messages from the log-upload filtering in an in-memory buffer and later stores
 * them as a stepLocal.txt entry inside a zip stream the caller provides. recordLog only appends to
 * the shared buffer. addStepFileToZip writes the buffer to disk through writeToLog, copies that
 * file into the zip, and empties the buffer only when the copy succeeds.
 */
package tv.athena.feedback.hide.logupload.filter

import android.util.Log

import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils

object RecordLog {
    /**
     * Holds every recorded line until clear runs; nothing else trims it.
     */
    private var buffer = StringBuffer()
    private var TAG:String = "feedback_RecordLog"


    /**
     * Rewrites logs/stepLocal.txt in the external cache dir with the whole buffer and returns the
     * file. It returns null if any step fails, including a missing cache dir.
     */
    private fun writeToLog() : File? {
        try {
            val filePath = StorageUtils.getExternalCacheDir(
                RuntimeInfo.getAppContext())!!.absolutePath+ File.separator + "logs" + File.separator + "stepLocal.txt"
            val file = File(filePath)
            if (!file.parentFile.exists()) {
                file.mkdirs()
            }
            if (file.exists()) {
                file.delete()
            }
            val writer = BufferedWriter(FileWriter(filePath))
            try {
                writer.write(buffer.toString())
            } finally {
                writer.close()
            }

            return file
        }catch (e:Exception){
            KLog.d(TAG,"writeToLog error: ${e.message}")
            return null
        }
    }

    fun recordLog(message: String) {
        // Each message becomes one line prefixed with the tag, for example "feedback_RecordLog:
        // logTimeStart: 0".
        buffer.append(TAG).append(": ").append(message).append("\n")
    }

    /**
     * The entry is named after the file, stepLocal.txt. This method closes neither the entry nor
     * zos. On any failure it returns early without clearing, so the next call writes the same
     * accumulated text again.
     */
    fun addStepFileToZip(zos: ZipOutputStream) {
        val file = writeToLog()
        if(file != null) {
            var `in`: FileInputStream
            val buffer = ByteArray(1024)
            val ze = ZipEntry(file.name)
            try {
                zos.putNextEntry(ze)
            } catch (e: IOException) {
                Log.e(TAG, "printStackTrace", e)
                KLog.e(TAG, "compressFiles zos.putNextEntry(ze)", e)
                return
            }

            try {
                `in` = FileInputStream(file)
            } catch (e: FileNotFoundException) {
                Log.e(TAG, "printStackTrace", e)
                KLog.e(TAG, "compressFiles in = new FileInputStream(file)", e)
                return
            }

            var len: Int
            try {
                // Copies in 1024-byte chunks until read stops returning a positive count, which
                // happens at end of file.
                while (`in`.read(buffer).also { len = it } > 0) {
                    zos.write(buffer, 0, len)
                }
            } catch (e: IOException) {
                Log.e(TAG, "printStackTrace", e)
                KLog.e(TAG, "compressFiles zos.write(buffer, 0, len)", e)
                try { `in`.close() } catch (ignored: IOException) { }
                return
            }

            try {
                `in`.close()
            } catch (e: IOException) {
                Log.e(TAG, "printStackTrace", e)
                KLog.e(TAG, "compressFiles in.close()", e)
                return
            }
            // Reached only after a complete copy and a successful close.
            clear()
        }
    }

    fun clear(){
        buffer.setLength(0)
    }
}
