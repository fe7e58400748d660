/*
 * Gathers app log files into a size-capped set, merges them with files from a temp directory, and
 * hands the result to LogZipCompress to build one upload archive; it also reads log timestamps
 * from file names and writes bitmaps to disk. collectLogBySize drives the main flow. It calls
 * fillAppLogs to sort and cap the logs by a byte budget derived from LogUploadTask.COMPRESS_SIZE.
 * It calls getSdFreeSize to check that external storage can hold that budget. It then stages the
 * temp directory's files with upload_img files placed first, compresses everything, and removes
 * the temp directory.
 */
package tv.athena.feedback.hide.logupload

import android.graphics.Bitmap
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.text.ParseException
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.regex.Pattern
import tv.athena.feedback.hide.logupload.filter.RecordLog
import tv.athena.feedback.hide.logupload.filter.TimeComparator
import tv.athena.feedback.hide.logupload.logcompress.LogZipCompress
import tv.athena.klog.api.KLog
import tv.athena.util.FP
import tv.athena.util.TimeUtils
import tv.athena.util.file.YYFileUtils
import tv.athena.util.valid.BlankUtil

/**
 * Desc:  logupload 工具类
 *
 */
object LogUploadUtil {

    private const val AVERAGE_LOG_ZIP_COMPRESSION_RATIO = 0.15f

    /**
     * Only names ending in lower-case .zip or .7z count as compressed, so "LOG.ZIP" is treated as
     * a plain log.
     */
    private fun checkCompressed(fileName: String) = fileName.endsWith(".zip") || fileName.endsWith(".7z")

    /**
     * fill app logs to appLogFiles List by max size
     * @param srcLogFiles appLogFiles
     * @param logArray appLog
     * @return boolean  fill success or fill fail
     */
    private fun fillAppLogs(srcLogFiles: MutableList<File>, logArray: Array<File>?): Boolean {

        // Returning false makes collectLogBySize return null instead of building an empty archive.
        if (logArray == null || logArray.isEmpty()) {
            KLog.e(TAG, "logArray == null || logArray.size == 0")
            return false
        }

        // Each timestamp is read once into this map so the comparator sees stable values during
        // the sort; files that no longer exist get no entry.
        val logDescList = mutableMapOf<File, Long>()
        //根据修改时间排序
        try {
            for (file in logArray) {
                if (file.exists()) {
                    file.lastModified()
                    logDescList[file] = file.lastModified()
                }
            }
        } catch (e: Exception) {
            KLog.e(TAG, "Arrays.sort exception")
        }
        // The sort reorders the caller's logArray in place.
        Arrays.sort<File>(logArray, TimeComparator(logDescList))

        // size of log file list limits with compression size.
        var compressLogSize = (LogUploadTask.COMPRESS_SIZE * 10 * 1024 * 1024).toFloat()
        // The budget is COMPRESS_SIZE * 10 MiB in bytes; for example, a COMPRESS_SIZE of 2 gives
        // 20,971,520 bytes. Files are taken in sorted order while they still fit. A file that is
        // too big is skipped, but later smaller files can still be taken, so the selection is
        // greedy rather than a prefix. Both branches apply the same test, and only rejected
        // uncompressed files are logged.
        for (file in logArray) {
            if (file.exists()) {
                val fileName = file.name
                if (checkCompressed(fileName)) {
                    if (compressLogSize - file.length() >= 0) {
                        compressLogSize -= file.length()
                        srcLogFiles.add(file)
                    }
                } else {
                    if (compressLogSize - file.length() >= 0) {
                        compressLogSize -= file.length()
                        srcLogFiles.add(file)
                    } else {
                        KLog.e(TAG, "fillAppLogs discard file : " + file.name)
                    }
                }
            }
        }
        // Returns true even when no file fitted the budget, in which case srcLogFiles stays empty.
        return true
    }

    /**
     * @return 读取sd中剩余大小
     */
    private fun getSdFreeSize(): Long {
        // Free bytes are the block size times the available blocks, multiplied as Long. For
        // example, 4096-byte blocks × 1,000,000 blocks gives 4,096,000,000, which is beyond Int
        // range. Any error yields 0, which makes collectLogBySize give up.
        return try {
            (Environment.getExternalStorageDirectory().path).let {
                StatFs(it).let {
                    it.blockSize * it.availableBlocks.toLong()
                }
            }
        } catch (tr: Throwable) {
            KLog.e(TAG, "sdFreeSize error ", tr)
            0L
        }
    }


    /**
     * Ensure directory exists.
     * @param filePath directory path
     */
    private fun insurePathExist(filePath: String) {
        // mkdirs also creates missing parents; its result is ignored, so a failed creation only
        // shows up later when the compressor writes.
        File(filePath).also {
            if (!it.exists())
                it.mkdirs()
        }
    }


    /**
     * 检查文件是否名称已经存在
     */
    private fun isDuplicationFile(fileList: ArrayList<File>, oldFile: File): Boolean {
        // Only the last path component is compared, so same-named files in different directories
        // count as duplicates.
        val oldFileName = oldFile.name
        for (item in fileList) {
            if (item.name == oldFileName) {
                KLog.info(TAG, "isDuplicationFile " + oldFile.canonicalPath + "  " + item.canonicalPath)
                return true
            }
        }
        return false
    }

    /**
     * 根据指定日志目录，获取需要压缩的日志文件，返回压缩后的文件路径
     * @param tempDir 临时文件目录
     * @param logList app log files
     * @param majorLogList 重大日志logList合集
     * @return zipPath 压缩文件路径
     */
    fun collectLogBySize(tempDir: String, logList: Array<File>?, majorLogList:List<File>? ,logPath:String,uid:Long): String? {
        // Returns the archive path, or null in these cases: the input list is empty, free space is
        // at or below the budget, or the compressor reports a nonzero code or a blank path. If
        // nothing ends up staged, no archive is built and null is returned after the temp
        // directory is deleted.
        var zipPath: String? = null
        KLog.info(TAG, "collectLogBySize")
        val srcLogFiles = ArrayList<File>()

        val fillFiles = fillAppLogs(srcLogFiles, logList)
        if (!fillFiles) {
            KLog.e(TAG, "collectLogBySize !fillAppLogs(appLogFiles, logUploadTask)")
            return null
        }
        KLog.debug(TAG, "fillAppLogs end srcLogFiles.size : " + srcLogFiles.size)
        RecordLog.recordLog("fillAppLogs end srcLogFiles.size : " + srcLogFiles.size)
        // check out the free space of sd
        val sdSize = getSdFreeSize()
        // Free space must exceed the same byte budget that fillAppLogs used for the selection.
        if (sdSize > LogUploadTask.COMPRESS_SIZE * 10 * 1024 * 1024) {
            var waitCompressFiles = ArrayList<File>()
            if (srcLogFiles.isNotEmpty()) {
                 for (item in srcLogFiles){
                     val fileName = item.name
                     if (checkCompressed(fileName)) {
                         try {
                             // Archives under 200 bytes are deleted from disk. Archives whose
                             // names match REGEX_FOR_UPLOAD_ZIP_NAME (Android_ followed by six
                             // dash-separated digit groups) are also deleted. All other archives
                             // are staged.
                             if (item.length()<200){
                                 item.delete()
                                 KLog.debug(TAG, "collectLogBySize delete too little file: "+item.name)
                             }else{
                                 if (REGEX_FOR_UPLOAD_ZIP_NAME.matches(item.name)){
                                     YYFileUtils.deleteFile(item.absolutePath)
                                     KLog.e(TAG, "collectLogBySize delete uploaded file "+item.absolutePath)
                                 }else{
                                     waitCompressFiles.add(item)
                                 }
                             }

                         } catch (e: Exception) {
                             KLog.e(TAG, "collectLogBySize ", e)
                         }
                     } else {
                         // Uncompressed logs are staged unless one with the same name is already
                         // staged; archives skip this check.
                         if (!isDuplicationFile(waitCompressFiles,item)) waitCompressFiles.add(item)
                     }
                }
            }
            val imageFile = ArrayList<File>()
            val logDirFile = File(tempDir)
            // If a temp-directory file's name clashes with a staged file, it is renamed by
            // appending "from_zip" to its full path (a.log becomes a.logfrom_zip) and staged under
            // the new name. A clashing upload_img file is dropped. If renameTo returns false, the
            // file is dropped without a log. When tempDir does not exist, listFiles returns null
            // and this step is skipped.
            logDirFile.listFiles()?.forEach {
                if (isDuplicationFile(waitCompressFiles,it)){
                    val  name = it.name
                    if (!name.startsWith("upload_img")) {
                    val  newFile = File(it.canonicalPath+"from_zip")
                        if (!newFile.exists()&&!isDuplicationFile(waitCompressFiles,newFile)){
                            if (it.renameTo(newFile)){
                                waitCompressFiles.add(newFile)
                            }
                        }else{
                            KLog.e(TAG, "collectLogBySize renameFail ${newFile.canonicalPath} exists")
                        }
                    }
                }else{
                    val  name = it.name
                    if (name.startsWith("upload_img")) {
                        imageFile.add(it)
                    }else{
                        waitCompressFiles.add(it)
                    }
                }
            }
            KLog.debug(TAG, "collectLogBySize imageList size:  ${imageFile.size}")
            // Images are inserted at index 0 so the compressor receives them before any log.
            waitCompressFiles.addAll(0,imageFile)
            KLog.debug(TAG, "collectLogBySize end waitCompressFiles.size:  ${waitCompressFiles.size}")
            RecordLog.recordLog("collectLogBySize end waitCompressFiles.size:  ${waitCompressFiles.size}")
            if (waitCompressFiles.isNotEmpty()){
                insurePathExist(logPath)
                // compressFiles returns a code and a path; success requires code 0 and a non-blank
                // path. The output goes under logPath, which is created first.
                LogZipCompress.getInstance().compressFiles(waitCompressFiles, majorLogList, uid,logPath).also {
                    if (it.first != 0 || BlankUtil.isBlank(it.second)) {
                        KLog.e(TAG, "collectLogBySize compressFiles errorId = ${it.first}")
                        // This early return skips deleteDir, so the temp directory survives a
                        // failed compression, as it does on the low-space path.
                        return null
                    } else {
                        zipPath = it.second
                        KLog.info(TAG, "collectLogBySize compressFiles success = ${it.second}")
                    }
                }
            }
        } else {
            KLog.e(TAG, "collectLogBySize getSDFreeSize = $sdSize <= ${LogUploadTask.COMPRESS_SIZE * 10 * 1024 * 1024}")
            return null
        }
        // Deleting the temp directory also removes the renamed from_zip files, since they live
        // inside it.
        deleteDir(File(tempDir))
        return zipPath
    }
    /**
     * delete Dir
     * @param dir
     */
    fun deleteDir(dir: File): Boolean {
        // Deletion is depth-first and stops at the first failure, returning false and leaving the
        // tree partly deleted. A plain file is simply deleted. If list() returns null, the result
        // is false.
        if (dir.isDirectory) {
            val children = dir.list() ?: return false
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir.delete()
    }

    /**
     * The minute pattern is tried first in parseLogCreateTime, because the hour pattern also
     * matches the start of a minute-form name and would drop the minutes.
     */
    private const val PATTERN_STR = "[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}"
    private const val PATTERN_WITH_MINUTE_STR = "[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}"

    private var LOG_DATE_FORMAT_STR = "yyyy_MM_dd_HH"

    private var LOG_DATE_WITH_MINUTE_FORMAT_STR = "yyyy_MM_dd_HH_mm"

    private val PATTERN = Pattern.compile(PATTERN_STR)
    private val PATTERN_WITH_MINUTE = Pattern.compile(PATTERN_WITH_MINUTE_STR)

    private const val PATTERN_FOR_LOG_NAME = ".*[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}.*"

    private val REGEX_FOR_UPLOAD_ZIP_NAME = Regex("Android_.*[0-9]{4}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}.*")

    /**
     * 3 MiB, that is 3,145,728 bytes; readable outside the object but settable only inside it.
     */
    var IMG_SIZE_ZOOM_LIMIT = 3 * 1024 * 1024
        private set

    var TAG = "feedback_LogUploadUtil"
        private set

    var PNG_SUFFIX = ".png"
        private set

    var JPG_SUFFIX = ".jpg"
        private set

    var WEBP_SUFFIX = ".webp"
        private set

    /**
     * parseLogCreateTime this method is used to get log file create time
     * the log file eg: 2017_08_09_18.log.global
     * @param logFile
     * @return long create time, or modified time if the name holds no date
     */
    @SuppressWarnings("unused")
    fun parseLogCreateTime(logFile: File): Long {
        // Falls back to lastModified, which is 0 for a missing file. A name without a dot returns
        // this value even if it holds a date.
        var time = logFile.lastModified()
        var name = logFile.name
        if (!name.contains(".")) {
            return time
        }
        name = logFile.name
        // Only the part before the first dot is searched. For "2017_08_09_18.log.global" this is
        // "2017_08_09_18": the minute pattern fails and the hour pattern matches, parsed with
        // yyyy_MM_dd_HH. A parse failure keeps the modified time.
        name = name.substring(0, name.indexOf("."))
        var matcher = PATTERN_WITH_MINUTE.matcher(name)
        if (matcher.find()) {
            var sub = name.substring(matcher.start(), matcher.end())
            try {
                time = TimeUtils.getSimpleDateFormat(LOG_DATE_WITH_MINUTE_FORMAT_STR).parse(sub).time
            } catch (e: ParseException) {
                Log.e("LogManager", "printStackTrace", e)
            }

            return time
        }
        matcher = PATTERN.matcher(name)
        if (matcher.find()) {
            var sub = name.substring(matcher.start(), matcher.end())
            try {
                time = TimeUtils.getSimpleDateFormat(LOG_DATE_FORMAT_STR).parse(sub).time
            } catch (e: ParseException) {
                Log.e("LogManager", "printStackTrace", e)
            }

            return time
        }
        return time
    }

    /**
     * A null format defaults to JPEG. The suffix is appended when the existing extension differs,
     * so with JPEG "shot" becomes "shot.jpg" and "shot.png" becomes "shot.png.jpg". The comparison
     * is case-sensitive, so ".JPG" still gets ".jpg" appended. Returns the absolute path on
     * success and "" for a null or recycled bitmap, an empty parentPath, or an exception.
     */
    fun saveImg(bitmap: Bitmap?, name: String, parentPath: String, format: Bitmap.CompressFormat?): String {
        var format = format
        if (format == null) {
            format = Bitmap.CompressFormat.JPEG
        }

        var name = name
        if (!TextUtils.isEmpty(name)) { // 如果 name 的后缀与格式不符，自动加上格式对应的后缀
            var postfix = ""
            val index = name.lastIndexOf(".")
            if (index != -1) {
                postfix = name.substring(index, name.length)
            }

            when (format) {
                Bitmap.CompressFormat.JPEG -> if (JPG_SUFFIX != postfix) {
                    name = "$name$JPG_SUFFIX"
                }
                Bitmap.CompressFormat.PNG -> if (PNG_SUFFIX != postfix) {
                    name = "$name$PNG_SUFFIX"
                }
                Bitmap.CompressFormat.WEBP -> if (WEBP_SUFFIX != postfix) {
                    name = "$name$WEBP_SUFFIX"
                }
                else -> {}
            }
        }
        if (bitmap != null && !bitmap.isRecycled && !FP.isEmpty(parentPath)) {
            var path = ""
            try {
                val savePath = File(parentPath)
                if (!savePath.exists()) {
                    // mkdir creates only the last level; if a parent is missing, the write throws
                    // and "" is returned from the catch.
                    savePath.mkdir()// 创建文件夹
                }
                val imageFile = File(savePath, name)
                // Any existing file with this name is removed so the new image replaces it.
                if (imageFile.exists()) {
                    imageFile.delete()
                }
                // The quality is 80. Android ignores the quality value for PNG, which is lossless.
                FileOutputStream(imageFile).use { out ->
                    bitmap.compress(format!!, 80, out)
                    out.flush()
                    out.close()
                }
                path = imageFile.absolutePath

                KLog.infoFormat(TAG, "[saveImg] path: %s", path)
                return path
            } catch (e: Exception) {
                KLog.e(TAG, "save error", e)
                return path
            }

        } else {
            KLog.e(TAG, "[saveImg] wrong params, parentPath: $parentPath")
        }
        return ""
    }

}
