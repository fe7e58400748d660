/*
 * Chooses which log files go into a feedback upload by reading metadata out of each file name and
 * checking it against a time window and a package setting from FeedbackService. filterFilesByTime
 * is the only public entry point. It walks the given files and the files directly inside any given
 * directories, puts general logs into the list it returns and major logs into the caller's
 * majorLogFiles list, and then orders the major list through timeSort. getFileData, built on
 * getFileRealName and getTimeByTimeFormat, turns a name into FileData. Each run also writes a
 * local.txt summary through getLocalAllFile, places it first in the result, and mirrors its
 * progress into RecordLog.
 */
package tv.athena.feedback.hide.logupload.filter

import android.text.TextUtils

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Collections

import tv.athena.feedback.hide.FeedbackService
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils

object FileFilter {

    /**
     * Pattern for the text after "date_" in a file name. Minutes are the smallest unit, so a
     * parsed time has no seconds.
     */
    private const val timeFormat = "yyyy_MM_dd_HH_mm"
    private const val TAG = "feedback_LogUploadTask"

    // 根据文件名，返回 pid 和 时间戳值
    private fun getFileData(fileName: String): FileData? {
        // A name without a usable extension gives null, and callers then skip the file, so it
        // reaches neither output list.
        val realName = getFileRealName(fileName)
        if(realName.isEmpty()) {
            return null
        }
        // Fields are split on double underscores and recognized by prefix. A later field with the
        // same prefix overwrites an earlier one, and fields with no known prefix are ignored.
        val nameSplit = realName.split("__")
        val fileData = FileData()
        // The major marker is checked on the full name, extension included, and needs double
        // underscores on both sides. So "x__major.log" is not matched, while "x__major__pid_1.log"
        // is.
        if (fileName.contains("__major__")) {
            fileData.isGeneral = false
        }
        nameSplit.forEach {
            if (it.startsWith("pid_")) {
                fileData.pid = it.replace("pid_", "")
            }
            if (it.startsWith("date_")) {
                fileData.createTime =
                    getTimeByTimeFormat(it.replace("date_", ""))
            }
            if(it.startsWith("proc_")){
                // Hyphens in the process field become dots: "proc_com-example-app" yields
                // "com.example.app". This lets it be compared with a dotted package name in
                // feedBackReportPkg.
                fileData.packageName = it.replace("proc_", "").replace("-",".")
            }
        }

        return fileData
    }

    private fun getFileRealName(fileName: String): String {
        if(fileName.isEmpty()){
            return ""
        }
        // A dot must exist and must not be the last character. "a.log" gives "a", while "a." and
        // "abc" give "". A leading dot, as in ".log", gives an empty base, which getFileData also
        // turns into null.
        val index = fileName.lastIndexOf('.')
        return if (index in 0 until fileName.length-1) {
            fileName.substring(0, index)
        } else {
            ""
        }
    }

    private fun getTimeByTimeFormat(dateTime: String): Long {
        // A new formatter is built on each call. It uses the default locale and time zone, so the
        // same name can map to different epoch values in different zones.
        val simpleDateFormat = SimpleDateFormat(timeFormat)
        return try {
            val date = simpleDateFormat.parse(dateTime)
            date.time
        } catch (e: Exception) {
            e.printStackTrace()
            // Unparseable text yields 0, which is below any positive validTimeStart. In the
            // time-window branch such a file is then judged by its lastModified time instead.
            0L
        }
    }

    /**
     * Returns the files to upload and fills majorLogFiles as a side effect. A window applies only
     * when both bounds are positive and start is strictly below end; otherwise every recognized
     * file is taken without time checks. Any exception returns logFiles itself, already reversed
     * in place.
     */
    fun filterFilesByTime(
        logFiles: MutableList<File>,
        majorLogFiles: MutableList<File>,
        validTimeStart: Long,
        validTimeEnd: Long
    ): List<File> {
        return try {
            // Reverses the caller's list in place. The order matters because pidList only holds
            // pids from files visited earlier, so whether an out-of-window file is kept depends on
            // which files came before it.
            Collections.reverse(logFiles)
            // 符合时间范围的文件列表
            val filterLogFiles = mutableListOf<File>()
            // 标记是否有一般文件，且文件文件名在时间范围内
            var hasGeneral = false
            KLog.info(TAG,"feedBackZipMaxSize: ${FeedbackService.feedBackZipMaxSize}")
            KLog.info(TAG,"feedBackMajorPercent: ${FeedbackService.feedBackMajorPercent}")
            KLog.info(TAG,"logTimeStart: $validTimeStart")
            KLog.info(TAG,"logTimeEnd: $validTimeEnd")
            KLog.info(TAG,"FeedbackService.feedBackReportPkg: ${FeedbackService.feedBackReportPkg}")

            RecordLog.recordLog("feedBackZipMaxSize: ${FeedbackService.feedBackZipMaxSize}")
            RecordLog.recordLog("feedBackMajorPercent: ${FeedbackService.feedBackMajorPercent}")
            RecordLog.recordLog("logTimeStart: $validTimeStart")
            RecordLog.recordLog("logTimeEnd: $validTimeEnd")
            RecordLog.recordLog("FeedbackService.feedBackReportPkg: ${FeedbackService.feedBackReportPkg}")

            if (validTimeStart > 0 && validTimeEnd > 0 && validTimeStart < validTimeEnd) {
                // Holds pids of general files accepted by time. An out-of-window general file is
                // still kept when its pid is already here. Example with window 1000..2000: file A
                // (pid 7, name time 1500) is kept and adds 7. A later file B (pid 7, name time
                // 500, modified 300) is kept because 7 is known. File C (pid 9, name time 500,
                // modified 2500) is dropped.
                val pidList = mutableSetOf<String>()
                // The handler is rebuilt for each entry so that return@deal skips just the current
                // file. A plain file is handled directly. A directory is scanned one level deep,
                // and any nested directories are ignored.
                var deal: (file: File) -> Unit
                logFiles.forEach { file ->
                    deal = deal@{ children ->
                        if (children.isFile) {
                            val fileName = children.name
                            val fileData = getFileData(fileName)
                            // Null FileData means the name had no usable extension; such a file is
                            // left out of both lists.
                            if(fileData != null){
                                // When isValid is false, the file bypasses the package and time
                                // checks and is always kept.
                                if(!fileData.isValid){
                                    filterLogFiles.add(children)
                                }else{
                                    // 包名不匹配 直接丢弃
                                    if(!TextUtils.isEmpty(FeedbackService.feedBackReportPkg)
                                        && !TextUtils.equals(FeedbackService.feedBackReportPkg,fileData.packageName)){
                                        return@deal
                                    }
                                    // Major files are collected with no time check at all.
                                    if (!fileData.isGeneral) {
                                        majorLogFiles.add(children)
                                    } else {
                                        val time = fileData.createTime

                                        if (
                                            validTimeStart > time || validTimeEnd < time
                                        ) { // 判断文件创建时间或者修改时间是否在一般文件的日志上传时间范围内
                                            val modifyTime = children.lastModified()

                                            // Both the name time and lastModified fall outside the
                                            // window.
                                            if(validTimeStart > modifyTime || validTimeEnd < modifyTime) {
                                                if(pidList.contains(fileData.pid)) { // 保证pid有效
                                                    filterLogFiles.add(children)
                                                }
                                                return@deal
                                            }else{ // 从文件修改日期判定正常，保证可添加一般日志
                                                // isGeneral is always true at this point, so this
                                                // only records that at least one general file passed
                                                // the window.
                                                hasGeneral = fileData.isGeneral
                                                pidList.add(fileData.pid)
                                                filterLogFiles.add(children)
                                            }
                                        } else { // 判断到文件创建时间是正常的
                                            hasGeneral = fileData.isGeneral
                                            pidList.add(fileData.pid)
                                            filterLogFiles.add(children)
                                        }
                                    }
                                }
                            }
                        } else {
                            // listFiles returns null for a directory it cannot read. That case and
                            // an empty directory contribute nothing.
                            val flist = children.listFiles()
                            if(!flist.isNullOrEmpty()) {
                                // Each direct child gets the same rules as a top-level file, and
                                // it shares the same pidList, so pids seen in earlier entries also
                                // keep children.
                                flist.forEach foreach1@{
                                    if(it.isDirectory) return@foreach1

                                    val fileName = it.name
                                    val fileData = getFileData(fileName)
                                    if(fileData != null){
                                        if(!fileData.isValid){
                                            filterLogFiles.add(it)
                                        }else{
                                            // 包名不匹配 直接丢弃
                                            if(!TextUtils.isEmpty(FeedbackService.feedBackReportPkg)
                                                && !TextUtils.equals(FeedbackService.feedBackReportPkg,fileData.packageName)){
                                                return@foreach1
                                            }
                                            if (!fileData.isGeneral) {
                                                majorLogFiles.add(it)
                                            } else {
                                                val time = fileData.createTime // 要判断文件的修改时间和创建时间
                                                if (
                                                    validTimeStart > time || validTimeEnd < time
                                                ) {
                                                    val modifyTime = it.lastModified()

                                                    if(validTimeStart > modifyTime || validTimeEnd < modifyTime) {
                                                        if(pidList.contains(fileData.pid)) {
                                                            filterLogFiles.add(it)
                                                        }
                                                        return@foreach1
                                                    }else{ // 从文件修改日期判定正常，保证可添加一般日志
                                                        hasGeneral = fileData.isGeneral
                                                        pidList.add(fileData.pid)
                                                        filterLogFiles.add(it)
                                                    }
                                                } else {// 判断到文件创建时间是正常的
                                                    hasGeneral = fileData.isGeneral
                                                    pidList.add(fileData.pid)
                                                    filterLogFiles.add(it)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    deal.invoke(file)
                }
                // Sorted once after every entry is seen, so top-level and child major files are
                // ordered together.
                timeSort(majorLogFiles)

                KLog.info(TAG,"hasGeneralLog： $hasGeneral")
                RecordLog.recordLog("hasGeneralLog： $hasGeneral")

                // 是否有一般日志，或者所有一般日志没有命中均为0
                if(!hasGeneral || filterLogFiles.isEmpty()){
                    // 没有一般文件，将所有log文件添加保证上传兜底
                    KLog.info(TAG,"no general file or time zone has no log file , add all files")
                    // Every entry of logFiles is appended, directory entries included, on top of
                    // whatever the list already holds. The result can therefore contain the same
                    // file twice.
                    filterLogFiles.addAll(logFiles)
                }
                KLog.info(TAG,"filterLogList size: ${filterLogFiles.size}")
                KLog.info(TAG,"pidList toString: ${pidList}")

                RecordLog.recordLog("filterLogList size: ${filterLogFiles.size}")
                RecordLog.recordLog("pidList toString: ${pidList}")

                KLog.info(TAG,"创建记录本地文件和上传文件的txt")
                RecordLog.recordLog("创建记录本地文件和上传文件的txt")

                // The summary is written after filtering, so its counts reflect the final lists.
                // It is put at index 0 only if writing left a file on disk.
                val localFile = getLocalAllFile(
                    logFiles,
                    filterLogFiles,
                    majorLogFiles,
                    validTimeStart,
                    validTimeEnd
                )
                if (localFile.exists()) {
                    filterLogFiles.add(0, localFile)
                }
            } else {
                //filter all files
                KLog.info(TAG,"filterFilesByTime validTimeStart and validTimeEnd is 0 , add all files")

                RecordLog.recordLog("filterFilesByTime validTimeStart and validTimeEnd is 0 , add all files")

                // Without a window, all general files are kept. hasGeneral and pidList play no
                // part here, so the add-everything fallback does not apply.
                logFiles.forEach { file ->
                    if (file.isFile) {
                        val fName = file.name
                        val fileData = getFileData(fName)
                        if(fileData != null){
                            if(!fileData.isValid){
                                filterLogFiles.add(file)
                            }else{
                                // 包名不匹配 直接丢弃
                                if(!TextUtils.isEmpty(FeedbackService.feedBackReportPkg)
                                    && !TextUtils.equals(FeedbackService.feedBackReportPkg,fileData.packageName)){
                                    return@forEach
                                }
                                if (!fileData.isGeneral) {
                                    majorLogFiles.add(file)
                                } else {
                                    filterLogFiles.add(file)
                                }
                            }
                        }
                    } else {
                        val fList = file.listFiles()
                        if (!fList.isNullOrEmpty()) {
                            fList.forEach foreach2@{
                                if(it.isDirectory) return@foreach2

                                val fName = it.name
                                val fileData = getFileData(fName)
                                if(fileData != null){
                                    if(!fileData.isValid){
                                        filterLogFiles.add(it)
                                    }else{
                                        // 包名不匹配 直接丢弃
                                        if(!TextUtils.isEmpty(FeedbackService.feedBackReportPkg)
                                            && !TextUtils.equals(FeedbackService.feedBackReportPkg,fileData.packageName)){
                                            return@foreach2
                                        }
                                        if (!fileData.isGeneral) {
                                            majorLogFiles.add(it)
                                        } else {
                                            filterLogFiles.add(it)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                timeSort(majorLogFiles)
                KLog.info(TAG,"filterLogList size: ${filterLogFiles.size}")

                RecordLog.recordLog("filterLogList size: ${filterLogFiles.size}")

                KLog.info(TAG,"创建记录本地文件和上传文件的txt")
                RecordLog.recordLog("创建记录本地文件和上传文件的txt")
                val localFile = getLocalAllFile(
                    logFiles,
                    filterLogFiles,
                    majorLogFiles,
                    validTimeStart,
                    validTimeEnd
                )
                if (localFile.exists()) {
                    filterLogFiles.add(0, localFile)
                }
            }
            filterLogFiles
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the caller gets its own list back, reversed by the first step, and
            // majorLogFiles may be partly filled.
            logFiles
        }
    }

    /**
     * Writes the settings, the window bounds and a listing of every log path into logs/local.txt
     * under the external cache dir, then returns that File. Write errors are only logged, so the
     * file may be missing or partial; the caller checks exists().
     */
    private fun getLocalAllFile(
        logFiles: MutableList<File>,
        filterLogFiles: MutableList<File>,
        majorLogFiles: MutableList<File>,
        validTimeStart: Long,
        validTimeEnd: Long
    ): File {
        // The !! throws when no external cache dir is available. That happens outside this
        // method's try, so the exception reaches the catch in filterFilesByTime, which then
        // returns logFiles.
        val zipDir = StorageUtils.getExternalCacheDir(
            RuntimeInfo.getAppContext()
        )!!.absolutePath + File.separator + "logs" + File.separator + "local.txt"

        val localFile = File(zipDir)
        if (!localFile.parentFile.exists()) {
            localFile.mkdirs()
        }
        // Any summary from an earlier run is removed before writing.
        if (localFile.exists()) {
            localFile.delete()
        }
        try {
            BufferedWriter(FileWriter(localFile)).use { bufferedWriter ->
            bufferedWriter.write("feedback配置:\n")
            bufferedWriter.write("feedBackZipMaxSize：${FeedbackService.feedBackZipMaxSize}" + "\n")
            bufferedWriter.write("feedBackMajorPercent：${FeedbackService.feedBackMajorPercent}" + "\n")
            bufferedWriter.write("feedBackReportPkg：${FeedbackService.feedBackReportPkg}" + "\n")
            bufferedWriter.write("logStartTime：${validTimeStart}" + "\n")
            bufferedWriter.write("logEndTime：${validTimeEnd}" + "\n")
            bufferedWriter.write("version：1.3.43_report_api" + "\n\n")
            bufferedWriter.write("log目录下的全部文件如下:" + "\n")

            // Counts only plain files. A directory's own path is listed but not counted, and only
            // its direct child files are listed and counted. For example, one top-level file plus
            // a directory holding two files and one subdirectory gives a count of 3.
            var logSize = 0
            logFiles.forEach {
                if (it.isDirectory) {
                    bufferedWriter.write(it.path)
                    bufferedWriter.write("\n")
                    val filesChild = it.listFiles()
                    if (filesChild == null) {
                        return@forEach
                    } else {
                        filesChild.forEach item@{
                            if (it.isFile) {
                                bufferedWriter.write(it.path)
                                bufferedWriter.write("\n")
                                logSize++
                            }
                        }
                    }
                } else {
                    bufferedWriter.write(it.path)
                    bufferedWriter.write("\n")
                    logSize++
                }
            }
            bufferedWriter.write("log目录下的全部文件数目为: $logSize" + "\n")
            // These counts come from the final lists, so entries added by the fallback are
            // included.
            bufferedWriter.write("添加到压缩目录中的文件数目为: " + filterLogFiles.size + "\n")
            bufferedWriter.write("添加到压缩目录中的major文件数目为: " + majorLogFiles.size + "\n")
            KLog.info(TAG,"log目录下的全部文件数目为: $logSize")
            KLog.info(TAG,"添加到压缩目录中的文件数目为: " + filterLogFiles.size)
            KLog.info(TAG,"添加到压缩目录中的major文件数目为: " + majorLogFiles.size)

            RecordLog.recordLog("log目录下的全部文件数目为: $logSize")
            RecordLog.recordLog("添加到压缩目录中的文件数目为: " + filterLogFiles.size)
            RecordLog.recordLog("添加到压缩目录中的major文件数目为: " + majorLogFiles.size)

            }
        } catch (e: Exception) {
            KLog.e(TAG, "getLocalAllFile: $e")
        }
        return localFile
    }

    /**
     * Reorders majorLogFiles in place using TimeComparator over a map of each file's lastModified
     * value. Files that no longer exist get no map entry but stay in the list.
     */
    private fun timeSort(majorLogFiles: MutableList<File>) {
        val fileMap = mutableMapOf<File, Long>()
        try {

            majorLogFiles.forEach {
                if (!it.exists()) return@forEach
                fileMap[it] = it.lastModified()
            }

        } catch (e: Exception) {
            // Errors while reading times are only logged. The sort still runs with whatever
            // entries were collected.
            KLog.e(TAG, "Arrays.sort exception", null)
        }
        majorLogFiles.toTypedArray().also { files ->
            Arrays.sort(files, TimeComparator(fileMap))
            // 将排序结果写回列表
            majorLogFiles.clear()
            majorLogFiles.addAll(files)
        }
    }

}
