/*
 * Measures and deletes files and directory trees on disk. A regular file's size comes from
 * File.length. getFolderSize sums those sizes over a whole tree, and can count symbolic links as
 * zero. getPathSizeInUnit runs that walk, catches any exception, and passes the byte total to
 * formatSize for unit conversion and rounding. getFileSizeDetail splits a directory's total by its
 * direct children. deleteRecursively removes a tree depth-first, but it stops at once for paths
 * under YYDiskMgr.instance.rootPath + "/logs" while that manager reports itself disabled.
 */
package com.yy.mobile.disk

import com.yy.mobile.util.log.MLog
import java.io.File
import java.io.IOException
import java.math.BigDecimal

object YYDiskUtils {

    private const val TAG = "YYDiskUtils"

    /**
     * These unit codes pick the divisor in formatSize; an unknown code is not divided but is still
     * rounded to two decimals.
     */
    const val UNIT_BYTE = 1
    const val UNIT_KB = 2
    const val UNIT_MB = 3
    const val UNIT_GB = 4

    /**
     * 判断文件是否为链接文件
     */
    @Throws(IOException::class)
    private fun File?.isSymlink(): Boolean {
        if (this == null) {
            throw NullPointerException("File must not be null")
        }
        var targetFile: File? = this

        // Only the parent is made canonical, so links in ancestor directories don't count; the
        // check then compares the resolved and absolute forms of the last name only.
        if (parent != null) {
            val canonicalFile = parentFile.canonicalFile
            targetFile = File(canonicalFile, name)
        }
        return targetFile?.canonicalFile != targetFile?.absoluteFile
    }

    /**
     * 换算成B,K,M,G
     */
    fun formatSize(fileSize: Long, size:Int = UNIT_MB): Double {
        // Example: 1572864 bytes with UNIT_MB gives 1.5, and with UNIT_KB gives 1536.0;
        // 1024*1024*1024 still fits in an Int.
        var formatSize = fileSize.toDouble()
        formatSize = when(size){
            UNIT_KB ->formatSize/1024
            UNIT_MB ->formatSize/(1024*1024)
            UNIT_GB ->formatSize/(1024*1024*1024)
            else ->formatSize
        }
        // HALF_UP at two places, so 1000 bytes in KB (0.9765625) becomes 0.98; UNIT_BYTE returns
        // the raw value.
        return if (size!= UNIT_BYTE) BigDecimal(formatSize).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble() else formatSize
    }

    /**
     * 取出文件的大小
     * calInSize 是否计算链接文件的文件大小
     */
    @Throws(IOException::class)
    fun getFileSize(file: File, calInSize:Boolean = true) :Long{
        if (file.exists()){
            // The link check runs only when calInSize is false, so only then can canonical-path
            // resolution throw IOException.
            if (!calInSize && file.isSymlink())
                return 0L
            return file.length()
        }
        MLog.logInfo(TAG, "file is not exists")
        return 0L
    }


    /**
     * 获取文件夹或者文件大小, 自动单位换算成对应的单位数值
     * size 单位 参见 UNIT_BYTE, UNIT_KB, UNIT_MB, UNIT_GB
     * calInSize 是否计算链接文件的文件大小
     */
    fun getPathSizeInUnit(filePath: String, size:Int = UNIT_MB, calInSize:Boolean = true) :Double{
        val targetFile = File(filePath)
        if (!targetFile.exists()){
            MLog.logInfo(TAG, "floderOrFileSize file is not exists")
            return 0.00
        }
        var totalSize =0L
        // Any failure in the walk is logged and the total stays 0, so a partial sum is never
        // returned.
        try {
            totalSize =if ( targetFile.isDirectory) {
                getFolderSize(targetFile, calInSize)
            }else{
                getFileSize(targetFile, calInSize)
            }
        } catch (e: Exception) {
            MLog.logInfo(TAG, "read file is error $e")
        }
        return formatSize(totalSize, size)
    }

    /**
     * 获取文件夹大小
     * calInSize 是否计算链接文件的文件大小
     */
    @Throws(IOException::class)
    fun getFolderSize(file: File, calInSize:Boolean = true): Long {
        if (!file.exists()){
            MLog.logInfo(TAG, "$file is not exists")
            return 0L
        }

        var totalSize = 0L
        // listFiles returns null for a plain file or an unreadable directory, so both give 0 here;
        // callers send plain files to getFileSize instead.
        val flist: Array<File> = file.listFiles() ?: return 0L
        for (f in flist) {
            // isDirectory follows links, so a link to a directory is descended into whatever
            // calInSize says.
            if (f.isDirectory) {
                totalSize += getFolderSize(f, calInSize)
            }else {
                totalSize += getFileSize(f, calInSize)
            }
        }
        return totalSize
    }

    /**
     * 获取文件夹或文件大小详细信息
     * calInSize 是否计算链接文件的文件大小
     */
    @Throws(IOException::class)
    fun getFileSizeDetail(file: File, calInSize:Boolean = true): Triple<File, Long, Map<String, Long>>? {
        // A missing path still gets a Triple, with 0 and an empty map; this code never returns
        // null.
        if (!file.exists()){
            MLog.logInfo(TAG, "$file is not exists")
            return Triple(file, 0L, emptyMap())
        }

        var totalSize = 0L
        // A LinkedHashMap keeps listFiles order; it holds direct children only, with nested sizes
        // folded into their parent's entry.
        val sizeInfo = linkedMapOf<String, Long >()
        if (file.isDirectory){
            val flist = file.listFiles()
            flist?.forEach { f->
                if (f.isDirectory) {
                    val folderSize = getFolderSize(f, calInSize)
                    totalSize += folderSize
                    sizeInfo[f.path] = folderSize
                }else {
                    val fileSize = getFileSize(f, calInSize)
                    totalSize += fileSize
                    sizeInfo[f.path] = fileSize
                }

            }
        }else{
            totalSize = getFileSize(file, calInSize)
            sizeInfo[file.path] = totalSize
        }
        return Triple(file, totalSize, sizeInfo)
    }

    /**
     * 递归删除文件夹或文件, 可指定是否删除根目录
     * delRoot true为删除根目录,  false为保留根目录
     */
    fun deleteRecursively(file: File, delRoot: Boolean = false) {
        // A plain string-prefix test; because each recursive call repeats it, the guard also holds
        // for nested entries.
        if (file.toString().startsWith( YYDiskMgr.instance.rootPath + "/logs") && !YYDiskMgr.instance.isEnabled()) {
            MLog.logInfo(TAG, "is Logs file")
            return
        }
        // Read before deleting, because the final root-deletion step needs to know this was a
        // directory after its children are gone.
        val isDir = file.isDirectory
        if (file.exists()) {
            if (isDir) {
                val files = file.listFiles()
                // Children are deleted with delRoot true, so subdirectories go after their
                // contents; an empty directory is deleted here even when delRoot is false.
                if (!files.isNullOrEmpty()) {
                    files.forEach {
                         deleteRecursively(it, true)
                    }
                } else {
                    file.delete()
                }
            } else {
                file.delete()
            }
        }
        // 刪除目录
        if (isDir && delRoot) {
            file.delete()
        }
    }
}
