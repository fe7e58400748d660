/*
 * Static helpers for recursive copying, size lookup with unit conversion, file replacement and a
 * delete that follows first children. Copy failures are logged and reported as false. A
 * destination that already exists counts as success and is left untouched, which is why
 * replaceFile deletes the target before copying.
 */
package com.yy.mobile.reactnative.utils

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.math.BigDecimal

class FileUtils {
    //工具类
    companion object {

        const val TAG = "FileUtils"

        //单位字节
        const val UNIT_BYTE = 0x01

        //单位KB
        const val UNIT_KB = 0x02

        //单位MB
        const val UNIT_MB = 0x03

        //单位GB
        const val UNIT_GB = 0x04

        //递归复制文件夹
        fun copyDirectory(src: File, dest: File): Boolean {
            // Because an existing dest returns true without copying, a second call never completes
            // a partly copied tree. The walk stops at the first failed child and leaves already
            // copied files in place.
            if (!src.exists()) {
                RLog.error(TAG, "copyDirectory fail ${src.absolutePath} not exist!")
                return false
            }
            if (dest.exists()) {
                RLog.error(TAG, "copyDirectory fail ${dest.absolutePath} exist!")
                return true
            }
            //源文件不是文件夹，直接返回
            if (!src.isDirectory) {
                RLog.error(TAG, "copyDirectory fail ${src.absolutePath} is not a dir!")
                return false
            }
            //目标文件夹不存在则直接创建
            if (!dest.exists()) {
                dest.mkdirs()
            }
            val files = src.listFiles() ?: return false
            for (file in files) {
                val copyFile = File(dest, file.name)
                if (file.isDirectory) {
                    if (!copyDirectory(file, copyFile)) {
                        return false
                    }
                } else {
                    if (!copyFile(file, copyFile)) {
                        return false
                    }
                }
            }
            return true
        }


        fun copyFile(src: File, dest: File): Boolean {
            if (!src.exists()) {
                RLog.error(TAG, "copyFile fail ${src.absolutePath} not exist!")
                return false
            }
            // An existing dest is left unchanged and reported as success.
            if (dest.exists()) {
                RLog.error(TAG, "copyFile fail ${dest.absolutePath} exist!")
                return true
            }
            val input: FileInputStream
            try {
                val dirs = dest.parentFile
                if (dirs != null && !dirs.exists()) {
                    dirs.mkdirs()
                }
                // The empty dest file is created before the source is opened. If opening fails,
                // that file is not removed here, and a later call will treat it as already copied.
                dest.createNewFile()
                input = FileInputStream(src)
            } catch (e: Exception) {
                RLog.debug(
                    TAG,
                    "copyFile error, src: " + src.absolutePath + ", dest: " + dest.absolutePath
                )
                RLog.debug(TAG, "copyFile error: ", e)
                return false
            }
            try {
                // use closes both streams, flushing the buffered output, even when a read or write
                // throws. Data moves in 8 KB chunks until read returns -1.
                input.use { fileInputStream ->
                    val buffer = BufferedOutputStream(FileOutputStream(dest))
                    buffer.use { bufferStream ->
                        var count: Int
                        val buff = ByteArray(8 * 1024)
                        while (fileInputStream.read(buff).also { count = it } > 0) {
                            bufferStream.write(buff, 0, count)
                        }
                    }
                }
            } catch (e: Exception) {
                RLog.debug(
                    TAG,
                    "copyFile error, src: " + src.absolutePath + ", dest: " + dest.absolutePath
                )
                RLog.debug(TAG, "copyFile error: ", e)
                return false
            }
            return true
        }

        /**
         * 沿第一个子项逐级进入子目录，删除第一个子项为文件或为空的那一级目录
         */
        fun deleteFile(file: File?): Boolean {
            // Example: for a directory a whose first listed child is directory b, and b's first
            // child is the file c.txt, the call recurses into b and deletes b with all its
            // contents, while a and its other children remain. listFiles gives no guaranteed
            // order, so which child counts as first can vary.
            if (file == null || !file.exists()) {
                return false
            }
            //如果是文件，则直接删除
            if (file.isFile) {
                return file.deleteRecursively()
            }
            file.listFiles()?.apply {
                if (this.size > 0) {
                    val deleteFile = this[0]
                    if (deleteFile.isFile) {
                        return file.deleteRecursively()
                    } else
                        return deleteFile(deleteFile)
                }
            }
            return file.deleteRecursively()
        }

        //获取文件大小
        fun getFileSize(file: File?): Long {
            // A null or missing file gives 0. For a directory, File.length() does not total its
            // contents.
            if (file != null) {
                if (file.exists()) {
                    return file.length()
                } else {
                    RLog.info(TAG, "#fileSizes file is not exists")
                }
            }
            return 0;
        }

        /**
         * Divides by 1024, 1024² or 1024³ and rounds half up to one decimal; for example, 1100
         * bytes in KB is 1.07421875, returned as 1.1. An unknown type skips the division but is
         * still rounded, while UNIT_BYTE returns the raw count.
         */
        fun formatFileSize(fileSize: Long, type: Int = UNIT_KB): Double {
            var convert = fileSize.toDouble()
            when (type) {
                UNIT_BYTE -> {
                }
                UNIT_KB -> convert = fileSize.toDouble() / 1024
                UNIT_MB -> convert = fileSize.toDouble() / (1024 * 1024)
                UNIT_GB -> convert = fileSize.toDouble() / (1024 * 1024 * 1024)
                else -> {
                }
            }
            if (type != UNIT_BYTE) {
                try {
                    val decimal = BigDecimal(convert) //使用BigDecimal保留一位小数
                    convert = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
                } catch (e: Exception) {
                    RLog.info(TAG, "#formetFileSize error: $e")
                }
            }
            return convert
        }


        fun getFileSizeKb(file: File?): Double {
            return formatFileSize(getFileSize(file))
        }

        //替换文件 直接复制替换
        fun replaceFile(srcFile: File?, destFile: File?) {
            // The target is deleted first, recursively if it is a directory, because copyFile
            // would otherwise keep it. The copy's result is discarded.
            if (srcFile == null || !srcFile.exists() || destFile == null) {
                return
            }
            if (destFile.exists()) {
                destFile.deleteRecursively()
            }
            copyFile(srcFile, destFile)
        }
    }
}
