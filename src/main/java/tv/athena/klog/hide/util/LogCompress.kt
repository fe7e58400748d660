/*
 * Zips a log file or directory into an archive beside it in two steps. The content is first
 * written to a file ending in .tmp, and then that file replaces any .zip with the same base name.
 * addEntry walks the source recursively and names each entry from the source name joined with
 * File.separator. compressFile owns the output stream, logging and deleting the partial output
 * when writing fails.
 */
package tv.athena.klog.hide.util

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import tv.athena.klog.api.KLog

object LogCompress {

    private const val TAG = "LogCompress"

    internal const val ZIP_EXTENSION = ".zip"

    private const val TMP_EXTENSION = ".tmp"

    private const val BUFFER_SIZE = 1024

    private fun addEntry(sourceFile: File, zos: ZipOutputStream, name: String) {
        if (sourceFile.isFile) {
            zos.putNextEntry(ZipEntry(name))
            val bis = BufferedInputStream(FileInputStream(sourceFile))
            try {
                val bytes = ByteArray(BUFFER_SIZE)
                var read: Int
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                do {
                    read = bis.read(bytes, 0, BUFFER_SIZE)
                    if (read != -1) {
                        zos.write(bytes, 0, read)
                    } else {
                        break
                    }
                } while (true)
            } finally {
                bis.close()
            }
            zos.closeEntry()
        } else {
            // listFiles returns null when the directory cannot be listed, which is treated like an
            // empty directory.
            val files = sourceFile.listFiles()
            if (files != null && files.isNotEmpty()) {
                files.forEach { child ->
                    addEntry(child, zos, "$name${File.separator}${child.name}")
                }
            } else {
                // empty or unreadable directory: keep it as a directory entry
                zos.putNextEntry(ZipEntry("$name${File.separator}"))
                zos.closeEntry()
            }
        }
    }

    private fun compressFile(zipOutputStream: ZipOutputStream? = null, srcFile: File, destPath: String) {
        val destFile = File(destPath)
        // Opens its own stream on destPath unless a caller passes one; in both cases the finally
        // block flushes and closes it.
        val zos = zipOutputStream ?: ZipOutputStream(FileOutputStream(destFile))
        try {
            addEntry(srcFile, zos, srcFile.name)
        } catch (e: Exception) {
            KLog.e(TAG, "compressFile", e)
            // After a failure the temporary file is removed, so replaceZip finds nothing to rename
            // and any earlier zip is kept.
            destFile.delete()
        } finally {
            zos.flush()
            zos.close()
        }
    }

    private fun replaceZip(tmpFile: File, zipFile: File) {
        if (tmpFile.exists()) {
            // The old archive is deleted before the rename so that the new archive can take its
            // name.
            if (zipFile.exists()) {
                zipFile.delete()
            }
            tmpFile.renameTo(zipFile)
        }
    }

    fun compress(srcFile: File) {
        val fileName = srcFile.name
        val tmpFilePath = buildString {
            append(srcFile.parent)
            append(File.separator)
            // For /logs/app-1.log only the text after the last dot is cut, giving /logs/app-1.tmp
            // here and /logs/app-1.zip as the final archive.
            append(fileName.substring(0, fileName.lastIndexOf(".")))
            append(TMP_EXTENSION)
        }
        compressFile(srcFile = srcFile, destPath = tmpFilePath)
        replaceZip(File(tmpFilePath), File(buildString {
            append(srcFile.parent)
            append(File.separator)
            append(fileName.substring(0, fileName.lastIndexOf(".")))
            append(ZIP_EXTENSION)
        }))
    }
}
