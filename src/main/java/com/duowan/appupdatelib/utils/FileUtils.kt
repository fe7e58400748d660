/*
 * Manages the update download directory and checks downloaded packages by MD5. getCacheDir picks a
 * named folder under the app's external Downloads files directory, or under internal files storage
 * when that is unavailable. getUpdateDir wraps it to return null on failure, and clearCache,
 * deleteFilteredFiles and getDownloadApk all resolve the folder through it with
 * UpdateManager.appContext. createFile splits a full path into a directory and a name for
 * createFileOnSD, which returns a null file plus a message when mkdirs or createNewFile return
 * false. isValidFile and isValidUpdateFile compare a file's MD5 with an expected value, deleting
 * and reporting files that don't match.
 */
package com.duowan.appupdatelib.utils

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.duowan.appupdatelib.UpdateManager
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.logs.Logger
import java.io.File
import java.io.IOException

/**
 * 工具类
 *
 */
object FileUtils {

    private const val TAG = "FileUtils"

    var validDownloadFile = false

    var validUpdateFile = false

    /**
     * Create a file on SDCard.
     *
     * @param dir  The path of the dir the file in.
     * @param name The name of the file to create.
     * @return The file created.
     */
    @Throws(IOException::class)
    private fun createFileOnSD(dir: String, name: String): Pair<File?, String> {
        val parentFile = File(dir)
        // Because of short-circuiting, mkdirs is only attempted when the directory is missing, and
        // its failure ends the call with a null file.
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            val msg = "createFileOnSD: Failed to create directory $dir"
            Logger.e(TAG, msg)
            return Pair(null, msg)
        }
        val file = File(parentFile, name)
        // An existing file is reused as it is, not truncated; createNewFile can still throw
        // IOException, which propagates to the caller.
        if (!file.exists() && !file.createNewFile()) {
            val msg = "createFileOnSD: Failed to create file " + file.absolutePath
            Logger.e(TAG, msg)
            return Pair(null, msg)
        }
        Logger.i(TAG, "createFileOnSD: success")
        // The empty message is what marks success in the returned pair.
        return Pair(file, "")
    }

    /**
     * 获取下载目录
     */
    private fun getUpdateDir(context: Context, cacheDir: String): File? {
        var dir: File? = null
        try {
            dir = getCacheDir(context, cacheDir)
            // getCacheDir already tried mkdirs but ignores the result, so this check turns a
            // directory that still doesn't exist into null; any exception also yields null.
            if (!dir.exists() && !dir.mkdirs()) {
                Logger.e(TAG, "Can't create update dir " + dir.absolutePath)
                return null
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Set update dir error", e)
            return null
        }
        return dir
    }

    /**
     * Extract parent path of one file.
     *
     * @param filePath The path of the file to extract parent path.
     * @return The parent path or null if there is none.
     */
    private fun getParentPath(filePath: String?): String? {
        if (!TextUtils.isEmpty(filePath)) {
            // Example: "/a/b/update.apk" gives "/a/b", "update.apk" gives null, and "/x" gives the
            // empty string, which createFile then rejects.
            val separatorIndex = filePath!!.lastIndexOf(File.separatorChar)
            return if (separatorIndex == -1) null else filePath.substring(0, separatorIndex)
        }
        return null
    }

    /**
     * Extract file name of a file depending on its path.
     *
     * @param filePath The path of the file to get name.
     * @return File name in the given file path.
     */
    private fun getFileName(filePath: String?): String? {
        if (filePath != null) {
            // Keeps the text after the last separator, for example "app.apk" from "/a/b/app.apk";
            // a path without a separator comes back whole, since lastIndexOf gives -1.
            var name = filePath.substring(filePath.lastIndexOf(File.separator) + 1)
            if (name.contains(File.separatorChar)) {
                Logger.e(TAG, "getFileName: Invalid file name: $name")
                name = "update.apk"
            }
            return name
        } else {
            return null
        }
    }

    @Throws(Exception::class)
    fun createFile(path: String): Pair<File?, String> {
        val parentPath = getParentPath(path)
        // Covers both the null result (no separator) and the empty one (a file directly under the
        // root).
        if (TextUtils.isEmpty(parentPath)) {
            return Pair(null, "createFile dir is empty")
        }
        val saveFileName = getFileName(path) ?: "update.apk"
        var pair: Pair<File?, String>? = null
        if (!TextUtils.isEmpty(parentPath)) {
            pair = createFileOnSD(parentPath!!, saveFileName)
        }
        return Pair(pair?.first, pair?.second ?: "")
    }

    /**
     * 清除缓存
     */
    fun clearCache(cacheDir: String) {
        // Nothing is deleted when the directory can't be obtained; only direct children are
        // deleted, and File.delete fails on a non-empty subdirectory, so such folders remain.
        val cacheFile = getUpdateDir(UpdateManager.appContext, cacheDir)
        if (cacheFile != null && cacheFile.exists() && cacheFile.isDirectory) {
            cacheFile.listFiles().forEach { it.delete() }
        }
    }

    /**
     * Deletes each entry whose name contains any filter as a case-sensitive substring, for example
     * "1.2" removes "app_1.2.apk" and keeps "app_1.3.apk"; an empty list deletes every entry, and
     * an entry matched by several filters just gets repeated delete calls.
     */
    fun deleteFilteredFiles(cacheDir: String, filters: List<String>) {
        Logger.i(TAG, "cacheDir=$cacheDir, filter=$filters")
        val cacheFile = getUpdateDir(UpdateManager.appContext, cacheDir)
        if (cacheFile != null && cacheFile.exists() && cacheFile.isDirectory) {
            cacheFile.listFiles().forEach { f ->
                Logger.i(TAG, f.name)
                if (filters.isNotEmpty()) {
                    filters.forEach {
                        if (f.name.contains(it)) {
                            Logger.i(TAG, "${f.name} contains $it, so delete")
                            f.delete()
                        }
                    }
                } else {
                    Logger.i(TAG, "delete ${f.name}")
                    f.delete()
                }
            }
        }
    }

    /**
     * 获取缓存路径
     */
    fun getCacheDir(context: Context, uniqueName: String): File {
        var cacheDir: File? = null
        // getExternalFilesDir returns null when external storage isn't available, which leaves
        // cacheDir null and forces the fallback.
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.let {
            cacheDir = File(it, uniqueName)
            if (!cacheDir!!.exists()) {
                cacheDir!!.mkdirs()
            }
        }
        // The external folder is used only if it exists after mkdirs. Otherwise
        // filesDir/uniqueName is returned, even if its mkdirs fails. The context.cacheDir block
        // only logs that path.
        return if (cacheDir != null && cacheDir!!.exists()) {
            cacheDir!!
        } else {
            val fallbackDir = File(context.filesDir, uniqueName)
            if (!fallbackDir.exists()) {
                fallbackDir.mkdirs()
            }
            context.cacheDir.apply {
                Logger.i(TAG, "getCacheDir: $path")
            }
            fallbackDir
        }
    }

    /**
     * Builds the File for an APK in the update directory without creating it, with an empty name
     * becoming "default.apk"; if getUpdateDir returns null, File(null, name) resolves the name as
     * a plain relative path.
     */
    fun getDownloadApk(cacheDir: String, pApkFileName: String): File {
        Logger.i(TAG, "getDownloadApk fileName:$pApkFileName")
        val apkName = if (TextUtils.isEmpty(pApkFileName)) {
            "default.apk"
        } else {
            pApkFileName
        }
        //获取SD卡目录
        val downloadDir: File? = getUpdateDir(UpdateManager.appContext, cacheDir)
        return File(downloadDir, apkName)
    }

    /**
     * Returns true only when the file exists and its MD5 string equals validMd5 exactly. A read
     * error returns false and leaves the file in place, and a missing file returns false without a
     * report.
     */
    fun isValidFile(validMd5: String, file: File?): Boolean {
        val update: File? = file
        if (update != null && update.exists()) {
            var md5 = ""
            try {
                md5 = MD5Utils.computeFileMd5(update)
            } catch (e: IOException) {
                Logger.i(TAG, "GetFileMD5String error ${e.message}")
                return false
            }
            val updateValidate = validMd5 == md5
            Logger.i(
                TAG,
                "UpdateService.isValidUpdateFile, update = $update, md5 same = $updateValidate"
            )
            if (!updateValidate) {
                // The log text, including the length, is built before the delete so it records the
                // size of the rejected file; the mismatch is then reported with code 505.
                val infoLog =
                    "FileUtil isValidFile, file = ${file?.path}, length = ${file?.length()}, validMd5 = $validMd5, file md5 = $md5"
                val deleteResult = file?.delete()
                Logger.i(TAG, "${infoLog} deleteResult:$deleteResult")
                ResultReport.reportDownloadError(
                    505,
                    "$TAG $infoLog deleteResult:$deleteResult"
                )
            }
            return updateValidate
        }
        Logger.i(TAG, "file=$file not exists")
        return false
    }

    /**
     * 校验安装包，有效为true
     */
    fun isValidUpdateFile(updateEntity: UpdateEntity, apkFile: File?): Boolean {
        if (apkFile != null && apkFile.exists()) {
            var md5 = ""
            try {
                md5 = MD5Utils.computeFileMd5(apkFile)
            } catch (e: IOException) {
                Logger.i(TAG, "GetFileMD5String error ${e.message}")
                return false
            }
            val updateValidate = updateEntity.md5 == md5
            Logger.i(
                TAG,
                "UpdateService.isValidUpdateFile, update = $apkFile, md5 same = $updateValidate"
            )
            if (!updateValidate) {
                val infoLog =
                    "isValidUpdateFile, file = ${apkFile.path}, length = ${apkFile.length()}, info.md5 = ${updateEntity.md5}, file md5 = $md5"
                val deleteResult = apkFile.delete()
                Logger.i(TAG, "${infoLog} deleteResult:$deleteResult")
                ResultReport.reportDownloadError(
                    505,
                    "$TAG $infoLog deleteResult:$deleteResult"
                )
            }
            return updateValidate
        }
        Logger.i(TAG, "apkFile=$apkFile not exists")
        return false
    }
}
