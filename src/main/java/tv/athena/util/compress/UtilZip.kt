/*
 * Packs files and folders into zip archives and unpacks archives onto disk using the java.util.zip
 * streams. Compression walks sources recursively (addToZip) or one folder level deep
 * (compressFiles) and copies each file into an entry in BUFFER_SIZE chunks. In-place compression
 * writes a .tmp archive first and renames it to .zip only after writing, so a failed run does not
 * replace an existing archive. Extraction reads entries in order, skips any entry whose resolved
 * path falls outside the target folder, creates missing parent folders, and then streams each file
 * entry to disk.
 */
package tv.athena.util.compress

import tv.athena.util.log.ULog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.CRC32
import java.util.zip.CheckedInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * @Description 压缩工具类
 */
object UtilZip {
    private const val TAG = "UtilZip"

    /**
     * static zip file
     * 压缩文件
     *
     * @param srcFile 源文件
     */
    @Throws(IOException::class)
    fun compressInPlace(srcFile: File) {
        // The base name is cut at the first dot, so "app.log.txt" becomes "app", and the results
        // are "app.tmp" and then "app.zip" in the same folder; a name with no dot is used whole.
        val name = srcFile.name
        val parentPath = srcFile.parent
        // 先压缩为 xxx.tmp
        val algorithmsFile = parentPath + File.separator +
                name.substringBefore(".") + CompressUtils.TMP_EXTENSION
        compressFile(null, srcFile, algorithmsFile)
        // 创建Tmp file
        val tmpFile = File(algorithmsFile)
        // 创建Zip file
        val zipPath: String = parentPath + File.separator +
                name.substringBefore(".") + CompressUtils.ZIP_EXTENSION
        replaceZipFile(tmpFile, File(zipPath))
    }

    // 压缩算法
    private fun compressFile(zipOutputStream: ZipOutputStream? = null, srcFile: File, destPath: String) {

        val zipFile = File(destPath)
        // A stream passed in by the caller is also flushed and closed here, so it cannot be
        // written to afterwards.
        val zos: ZipOutputStream = zipOutputStream ?: ZipOutputStream(FileOutputStream(zipFile))
        var failed = false
        try {
            addToZip(srcFile, zos, srcFile.name)
        } catch (ex: Exception) {
            // Failures while adding entries are logged, not rethrown; the stream is still closed
            // and the partial file is deleted, so compressInPlace leaves the existing zip untouched.
            ULog.logError(TAG,"compressFile",ex)
            failed = true
        } finally {
            zos.flush()
            zos.close()
            if (failed) zipFile.delete()
        }

    }

    /**
     * Entry names are built by joining each folder level with File.separator, so a folder "logs"
     * holding "a.txt" yields the entry "logs" + separator + "a.txt"; recursion goes to any depth.
     */
    private fun addToZip(sourceFile: File, zos: ZipOutputStream, targetFile: String) {
        if (sourceFile.isFile) {
            val buffer = ByteArray(CompressUtils.BUFFER_SIZE)
            zos.putNextEntry(ZipEntry(targetFile))
            val bis = BufferedInputStream(FileInputStream(sourceFile))
            var count: Int
            try {
                while (bis.read(buffer, 0, CompressUtils.BUFFER_SIZE).also { count = it } != -1)
                    zos.write(buffer, 0, count)
            } finally {
                bis.close()
            }
            zos.closeEntry()
        } else {
            val subFiles = sourceFile.listFiles()
            // An empty folder, or one whose listing returns null, still gets an entry ending in
            // the separator so it appears in the archive.
            if (subFiles == null || subFiles.isEmpty()) {
                zos.putNextEntry(ZipEntry("$targetFile${File.separator}"))
                zos.closeEntry()
            } else {
                for (file in subFiles) {
                    addToZip(file, zos, "$targetFile${File.separator}${file.name}")
                }
            }
        }
    }

    @Throws(IOException::class)
    fun compressFiles(files: List<File>, zipPath: String): String {
        // An empty list creates no file; "" is also returned after a failed write.
        if (files.isEmpty()) return ""
        val des = File(zipPath)
        // Any existing file at zipPath is deleted and replaced, never appended to.
        if (des.exists()) {
            des.delete()
        }
        des.createNewFile()
        val fos = FileOutputStream(zipPath)
        val zos = ZipOutputStream(fos)
        // Sources that do not exist are skipped silently, so the result can be an archive with
        // fewer entries than requested.
        for (f in files) {
            if (!f.exists()) {
                continue
            }
            if (f.isDirectory) {
                // Only the direct files of a folder are added under "folder/name"; its subfolders
                // are skipped, unlike addToZip.
                val fs = f.listFiles() ?: continue
                for (sf in fs) {
                    if (!sf.isDirectory) {
                        val zipEntryName = f.name + File.separator + sf.name
                        try {
                            writeEntry(zos, sf, zipEntryName)
                        } catch (e: Exception) {
                            ULog.logError(TAG, "printStackTrace", e)
                            // Every failure path closes the streams, removes the partial archive
                            // and returns "" instead of throwing.
                            closeQuietly(zos, fos)
                            if (des.exists()) des.delete()
                            return ""
                        }

                    }
                }
            } else {
                try {
                    writeEntry(zos, f, f.name)
                } catch (e: Exception) {
                    ULog.logError(TAG, "printStackTrace", e)
                    closeQuietly(zos, fos)
                    if (des.exists()) des.delete()
                    return ""
                }

            }
        }
        try {
            zos.closeEntry()
            zos.close()
        } catch (e: IOException) {
            ULog.logError(TAG, "printStackTrace", e)
            closeQuietly(fos)
            if (des.exists()) des.delete()
            return ""
        }

        return des.absolutePath
    }

    @Throws(IOException::class)
    private fun writeEntry(zos: ZipOutputStream,
                           crfChild: File,
                           zipEntryName: String) {
        // The entry is not closed here; opening the next entry with putNextEntry, or closing the
        // stream, ends it.
        val entry = ZipEntry(zipEntryName)
        val b = ByteArray(CompressUtils.BUFFER_SIZE)
        zos.putNextEntry(entry)
        val fis = FileInputStream(crfChild)
        try {
            while (true) {
                val length = fis.read(b)
                if (length > 0) {
                    zos.write(b, 0, length)
                } else {
                    break
                }
            }
        } finally {
            fis.close()
        }
    }

    /**
     * Each stream is closed in turn, and an IOException from one is logged so that the rest still
     * get closed.
     */
    private fun closeQuietly(vararg streams: Closeable) {
        for (s in streams) {
            try {
                s.close()
            } catch (e: IOException) {
                ULog.logError(TAG, "closeQuietly", e)
            }
        }
    }

    /*******  解压文件到原路径 srcFile  */
    @Throws(Exception::class)
    fun decompressInPlace(srcFile: File) {
        // The archive's contents are written into the folder that holds the archive.
        decompressToPath(srcFile, srcFile.parent + File.separator)
    }

    /*******  解压文件到指定目录 destFile  */
    @Throws(Exception::class)
    fun decompressTo(srcFile: File, destFile: File) {
        val checksum = CheckedInputStream(FileInputStream(srcFile), CRC32())
        val zipStream = ZipInputStream(checksum)
        try {
            extractEntries(destFile, zipStream)
        } finally {
            zipStream.close()
        }
    }

    @Throws(Exception::class)
    fun decompressToPath(srcFile: File, destPath: String) {
        decompressTo(srcFile, File(destPath))
    }

    // 解压缩算法
    private fun extractEntries(destFile: File, zipStream: ZipInputStream) {
        while (true) {
            val entry = zipStream.nextEntry ?: break
            val path = destFile.path + File.separator + entry.name
            val entryFile = File(path)
            // 跳过会写到目标目录之外的条目
            if (!entryFile.canonicalPath.startsWith(destFile.canonicalPath + File.separator)) {
                zipStream.closeEntry()
                continue
            }
            // Parent folders are created before each entry because archives may list a file before
            // its folder entry, or leave the folder entry out.
            ensureParentDir(entryFile)
            if (entry.isDirectory) {
                entryFile.mkdirs()
            } else {
                extractEntry(entryFile, zipStream)
            }
            zipStream.closeEntry()
        }
    }

    // 解压缩底层算法 extract file from entry
    private fun extractEntry(destFile: File, zipStream: ZipInputStream) {
        // An existing file at this path is truncated and overwritten.
        val bos = BufferedOutputStream(FileOutputStream(destFile))
        val buffer = ByteArray(CompressUtils.BUFFER_SIZE)
        var count: Int
        try {
            while (zipStream.read(buffer, 0, CompressUtils.BUFFER_SIZE).also { count = it } != -1)
                bos.write(buffer, 0, count)
        } finally {
            bos.close()
        }
    }

    // 确保父目录存在
    private fun ensureParentDir(dirFile: File) {
        // Missing ancestors are created from the top down through recursion before this folder's
        // own mkdir; mkdir results are not checked.
        val dir = dirFile.parentFile
        if (!dir.exists()) {
            ensureParentDir(dir)
            dir.mkdir()
        }
    }

    // 若 tmpFile 存在：zipFile 存在则先删除，然后把 tmpFile 重命名为 zipFile
    private fun replaceZipFile(tmpFile: File, zipFile: File) {
        if (!tmpFile.exists()) return
        if (zipFile.exists()) {
            zipFile.delete()
        }
        // The results of delete and renameTo are not checked, so a failed rename leaves the .tmp
        // file in place without reporting an error.
        tmpFile.renameTo(zipFile)
    }

}
