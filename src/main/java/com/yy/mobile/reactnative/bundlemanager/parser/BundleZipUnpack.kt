/*
 * Extracts a password-protected bundle ZIP into a target directory using zip4j, with entry names
 * read as UTF-8. A missing source file, or any exception during extraction, is logged and reported
 * as false. Otherwise the result is whether the target directory exists afterwards.
 */
package com.yy.mobile.reactnative.bundlemanager.parser

import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import net.lingala.zip4j.ZipFile

/**
 * 解压工具
 */
class BundleZipUnpack : IBundleUnpack {
    companion object {
        private const val TAG = "BundleZipUnpack"
    }

    // 使用特定密码解压ZIP文件
    override fun unzip(originFile: File, targetDir: File): Boolean {
        if (!originFile.exists()) {
            RLog.info(TAG, "unZipWithPassword not exists ${originFile}")
            return false
        }

        return runCatching {
            val password = "<zip-password>".toCharArray()
            ZipFile(originFile, password).run {
                charset = Charsets.UTF_8
                extractAll(targetDir.absolutePath)
                targetDir.exists()
            }
        }.getOrElse {
            RLog.logThrowable(TAG, "unZipWithPassword error", it)
            false
        }
    }
}
