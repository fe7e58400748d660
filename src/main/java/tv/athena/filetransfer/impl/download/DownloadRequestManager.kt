/*
 * Downloads files over HTTP through the client returned by HttpManager.getClient(), with at most
 * five calls in flight, and reports progress, errors and finished paths through the
 * IDownloadRequestCallback passed in. Data goes into a "<fileName>.tmp" file inside filePath,
 * which is renamed to the final name once the body has been read fully. startTask picks a fresh
 * download or a resumed one that continues from the temp file's length, or queues the task when
 * the limit is reached. Every completion path calls startNextQueuedTask, which frees the URL's
 * slot and starts the next queued task. The queues and runningCalls are shared between callers and
 * OkHttp callback threads, so their mutators are @Synchronized.
 */
package tv.athena.filetransfer.impl.download

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.Prioritylevel
import tv.athena.filetransfer.impl.http.HttpManager
import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.util.HttpUtil
import tv.athena.klog.api.KLog

/**
 * Every download event is reported to callback, keyed by the request URL rather than by task.
 */
class DownloadRequestManager(var callback: IDownloadRequestCallback) {
    companion object {
        private var TAG = "DownloadRequestManager"

        /**
         * Compared with runningCalls.size in startTask, so queued tasks and calls that are still
         * running both count against this limit.
         */
        private const val MAX_CONCURRENT_TASKS = 5

        private const val BUFFER_SIZE = 2048

        /**
         * Appended to "<filePath>/<fileName>" to name the partial file; deleteTempFile builds the
         * same name.
         */
        private const val TEMP_SUFFIX = ".tmp"
    }

    /**
     * The three lists are filled by startTask only when the limit is hit, and they are drained in
     * FIFO order by startNextQueuedTask.
     */
    private val highPriorityQueue = arrayListOf<FileTransferTask>()

    private val normalQueue = arrayListOf<FileTransferTask>()

    private val lowPriorityQueue = arrayListOf<FileTransferTask>()

    /**
     * Maps a URL to its live call; a second task with the same URL overwrites the entry, so one
     * slot is counted for both.
     */
    private val runningCalls = LinkedHashMap<String, Call?>()

    /**
     * Continues a partial download by asking for bytes from the current temp-file length onward
     * and appending them to the temp file at that offset.
     */
    private fun resumeDownload(task: DownloadInfo) {
        KLog.info(TAG, "start continue  download")
        val url = task.url
        val directory = task.filePath
        val file = File(directory)
        if (!file.exists()) {
            file.mkdirs()
        }
        val tempfileName = "$directory${File.separator}${task.fileName}"
        var tempFile = File(tempfileName + TEMP_SUFFIX)
        // A missing temp file gives offset 0, so the Range header below then asks for the whole
        // file.
        val tempfileLength = if (tempFile.exists()) {
            val length = tempFile.length()
            KLog.info(TAG, "downloadLength:$length")
            length
        } else {
            0L
        }
        KLog.debug(TAG, "downlaod:$url")
        // The "bytes=N-" Range header asks for everything after the first N bytes; a null client
        // leaves the call null and nothing is enqueued, but the URL still takes a slot.
        val httpCall = HttpManager.getClient()?.newCall(Request.Builder().url(url).header("Range", "bytes=$tempfileLength-").build())
        runningCalls[url] = httpCall
        httpCall?.enqueue(object : Callback {
            // Stays null unless the append branch below opens the file, and every write goes
            // through this handle.
            var raf: RandomAccessFile? = null
            // The error is suppressed for calls cancelled by cancelTask, but the queue still
            // advances.
            override fun onFailure(call: Call, exception: IOException) {
                if (!call.isCanceled()) callback.onError(url, exception.message ?: "网络链接失败！")
                startNextQueuedTask(url)
            }

            override fun onResponse(call: Call, response: Response) {
                KLog.info(TAG, "网络情况异常，http Status Code:" + response.code())
                if (!HttpUtil.isSuccessfulCode(response.code())) {
                    callback.onError(url, "网络情况异常，http Status Code:" + response.code())
                    response.close()
                    startNextQueuedTask(url)
                    return
                }

                // The header only covers the requested range, so the temp length is added back:
                // 300 bytes on disk plus content-length 700 gives totalSize 1000, and a missing
                // header counts as 0.
                val totalSize = (response.header("content-length")?.toLong() ?: 0L) + tempfileLength
                KLog.info(TAG, "totalSize:${totalSize}")
                if (totalSize == 0L) {
                    callback.onError(url, "下载文件大小异常")
                    startNextQueuedTask(url)
                    return
                } else if (totalSize == tempfileLength) {
                    tempFile.renameTo(File(tempfileName))
                    callback.onResponse(url, tempfileName)
                    startNextQueuedTask(url)
                    return
                } else if (totalSize < tempfileLength) {
                    tempFile.delete()
                    tempFile = kotlin.run {
                        File(tempfileName + TEMP_SUFFIX)
                    }
                } else {
                    // Opening in "rwd" mode creates the file when it is missing and writes content
                    // straight to storage; seek places writes after the bytes already saved.
                    raf = kotlin.run {
                        RandomAccessFile(tempFile, "rwd").also { it.seek(tempfileLength) }
                    }
                }

                val body = response.body()
                val inputStream = body?.byteStream()
                val buffer = ByteArray(BUFFER_SIZE)
                var len = 0
                var downLoadLen = tempfileLength

                try {
                    // A null stream makes the expression null, which is not -1, so len becomes 0
                    // each time through.
                    while (inputStream?.read(buffer, 0, BUFFER_SIZE)
                                    .also { len = it ?: 0 } != -1) {
                        if (call.isCanceled()) {
                            startNextQueuedTask(url)
                            return
                        } else {
                            raf?.write(buffer, 0, len)
                            downLoadLen += len
                            // Progress is computed on the overall total, so with totalSize 1000,
                            // once 500 bytes are saved (300 earlier plus 200 now) it reports 50.
                            if (totalSize != 0L) {
                                callback.onProgress(url, (100 * downLoadLen / totalSize).toInt())
                            }
                        }
                    }
                } catch (e: Throwable) {
                    callback.onError(url, e.message ?: "文件读写流异常！")
                    KLog.infoLazy(TAG, { e })
                    startNextQueuedTask(url)
                    return
                } finally {
                    // Both handles are closed on every exit, including the cancellation return
                    // inside the loop.
                    inputStream?.close()
                    raf?.close()
                }

                // The rename result is ignored, so onResponse reports the final path even if the
                // rename failed.
                tempFile.renameTo(File(tempfileName))
                callback.onResponse(url, tempfileName)
                startNextQueuedTask(url)
            }
        })
    }

    /**
     * Downloads the whole body from the start into the temp file, after checking that the URL has
     * an http or https scheme.
     */
    private fun startDownload(task: DownloadInfo) {
        KLog.info(TAG, "start download")
        val url = task.url
        val directory = task.filePath
        val file = File(directory)
        if (!file.exists()) {
            file.mkdirs()
        }
        val targetPath = "$directory${File.separator}${task.fileName}"
        val tempFile = File(targetPath + TEMP_SUFFIX)
        KLog.d(TAG, "downloadRequest url --> $url")
        // The scheme is found by hand between the trimmed bounds; pos still points to the first
        // character not skipped, so startsWith tests the trimmed text.
        val limit = url.length
        val pos = url.skipLeadingWhitespace(0, limit)
        val schemeDelimiterOffset = url.indexOfScheme(pos, url.skipTrailingWhitespace(pos, limit))
        val strictUrl = url
        if (schemeDelimiterOffset != -1) {
            if (strictUrl.startsWith("https:", pos) || strictUrl.startsWith("http:", pos)) {
                val httpCall = HttpManager.getClient()?.newCall(Request.Builder().url(url).build())
                runningCalls[url] = httpCall
                httpCall?.enqueue(object : Callback {
                    override fun onFailure(call: Call, exception: IOException) {
                        if (!call.isCanceled()) callback.onError(url, exception.message ?: "网络联接失败！")
                        startNextQueuedTask(url)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val code = response.code()
                        // Non-2xx responses go to onFailure, which reports the error unless the
                        // call was cancelled and then advances the queue.
                        if (200 > code || 299 < code) {
                            response.close()
                            onFailure(call, IOException("HTTP ERROR CODE ${response.code()}"))
                        } else {
                            var inputStream: InputStream? = null
                            var bis: BufferedOutputStream? = null
                            var len = 0
                            var downLoadLen: Long = 0
                            try {
                                KLog.d("Download:", "code:" + response.code())
                                if (!HttpUtil.isSuccessfulCode(response.code())) {
                                    callback.onError(url, "网络情况异常，http Status Code:" + response.code())
                                    return
                                }
                                val buffer = ByteArray(BUFFER_SIZE)
                                // Without a content-length header this stays null and no progress
                                // is reported, though the file is still written.
                                val totalSize: Long? = response.header("content-length")?.toLong()
                                inputStream = response.body()?.byteStream()
                                // FileOutputStream truncates any earlier temp file, so a fresh
                                // download always starts from byte 0.
                                bis = BufferedOutputStream(FileOutputStream(tempFile))
                                while (inputStream?.read(buffer, 0, BUFFER_SIZE)
                                                .also { len = it ?: 0 } != -1) {
                                    if (call.isCanceled()) {
                                        startNextQueuedTask(url)
                                        return
                                    } else {
                                        bis.write(buffer, 0, len)
                                        downLoadLen = downLoadLen + len
                                        totalSize?.let { size ->
                                            if (size != 0L) {
                                                callback.onProgress(url, (100 * downLoadLen / size).toInt())
                                            }
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                                callback.onError(url, e.message ?: "")
                                startNextQueuedTask(url)
                                return
                            } finally {
                                inputStream?.close()
                                bis?.close()
                            }
                            // The final file exists only after the rename; until then the data is
                            // only under the temp name.
                            tempFile.renameTo(File(targetPath))
                            callback.onResponse(url, targetPath)
                            startNextQueuedTask(url)
                        }
                    }
                })
            } else {
                // These error returns happen before any call is stored, so startNextQueuedTask is
                // not called and no slot is taken.
                val scheme = url.substring(0, schemeDelimiterOffset)
                callback.onError(url, "Expected URL scheme 'http' or 'https' but was '$scheme'")
                return
            }
        } else {
            callback.onError(url, "Expected URL scheme 'http' or 'https' but no colon was found")
            return
        }
    }

    /**
     * 返回 scheme 结尾冒号的位置，找不到时返回 -1
     */
    private fun String.indexOfScheme(pos: Int, limit: Int): Int {
        if (limit - pos < 2) {
            return -1
        }
        val c0 = this[pos]
        // A scheme must begin with a letter; any character other than a letter, digit, '+', '-',
        // '.' or ':' ends the search with -1.
        if (c0 in 'a'..'z' || c0 in 'A'..'Z') {
            var i = pos + 1
            while (i < limit) {
                val c = this[i]
                if (c in 'a'..'z' || (c in 'A'..'Z' || (c in '0'..'9' || (c == '+' || (c == '-' || c == '.'))))) {
                    i++
                    continue
                } else if (c == ':') {
                    return i
                }

                return -1
            }
        }

        return -1
    }

    /**
     * Returns the index of the first character outside the set tested below, or limit when every
     * character is in it.
     */
    private fun String.skipLeadingWhitespace(pos: Int, limit: Int): Int {
        for (i in pos until limit) {
            val c = this[i]
            if (c != '\t' && (c != '\n' && (c != '\r' && (c != ' ' && c != 'f')))) {
                return i
            }
        }

        return limit
    }

    /**
     * Scans back from limit - 1 and returns the end index one past the last character outside the
     * set, or pos when none is found.
     */
    private fun String.skipTrailingWhitespace(pos: Int, limit: Int): Int {
        var i = limit - 1
        if (i >= pos) {
            while (true) {
                val c = this[i]
                if (c != '\t' && (c != '\n' && (c != '\r' && (c != ' ' && c != 'f')))) {
                    return i + 1
                }
                if (i == pos) {
                    return pos
                }
                --i
            }
        }

        return pos
    }

    /**
     * 开始下一个排队中的请求
     */
    @Synchronized
    private fun startNextQueuedTask(url: String) {
        // Removing the URL first frees its slot, so the startTask call below is below the limit
        // and runs the task instead of queueing it again.
        runningCalls.remove(url)
        var task: FileTransferTask? = null
        try {
            // Queues are drained in the order lowPriorityQueue, then highPriorityQueue, then
            // normalQueue.
            if (lowPriorityQueue.size > 0) {
                task = lowPriorityQueue.removeAt(0)
                startTask(task)
            } else if (highPriorityQueue.size > 0) {
                task = highPriorityQueue.removeAt(0)
                startTask(task)
            } else {
                // When all queues are empty, removeAt throws here; the catch logs it and, with
                // task still null, reports nothing.
                task = normalQueue.removeAt(0)
                startTask(task)
            }
        } catch (e: Throwable) {
            KLog.d(TAG, e.message ?: "")
            // An exception from startTask is reported as an error for the dequeued task's URL.
            task?.downloadInfo?.let { callback.onError(it.url, e.message ?: "") }
        }
    }

    /**
     * 取消下载任务
     */
    @Synchronized
    fun cancelTask(task: FileTransferTask?): Boolean {
        // Removing the task from all three queues covers a task waiting in any of them; a running
        // call is cancelled, and its callback stops writing once it sees isCanceled.
        if (task != null) {
            highPriorityQueue.remove(task); normalQueue.remove(task); lowPriorityQueue.remove(task)
            this.runningCalls[task.url]?.cancel()
            // The slot is freed at once; the cancelled callback's later startNextQueuedTask then
            // removes nothing for this URL but still starts a queued task.
            this.runningCalls.remove(task.url)
            return true
        }
        return false
    }

    /**
     * Deletes only the partial "<name>.tmp" file; a finished file under the final name is left
     * alone.
     */
    fun deleteTempFile(filePath: String?, filename: String?) {
        val tempFile = File("$filePath${File.separator}$filename" + TEMP_SUFFIX)
        if (tempFile.exists() && tempFile.isFile) {
            tempFile.delete()
        }
    }

    /**
     * Returns true whenever the task has downloadInfo, whether it runs now or is queued, and false
     * for a null task or null info.
     */
    @Synchronized
    fun startTask(task: FileTransferTask?): Boolean {
        if (task != null) {
            val info = task.downloadInfo
            if (info != null) {
                val size = runningCalls.size
                // The priority is mapped to a queue as written: the medium level goes to
                // highPriorityQueue, the high level to lowPriorityQueue and every other level to
                // normalQueue.
                if (size >= MAX_CONCURRENT_TASKS) {
                    val priority = info.priority
                    if (priority == Prioritylevel.getMediumPriority()) {
                        this.highPriorityQueue.add(task)
                    } else if (priority == Prioritylevel.getHighPriority()) {
                        this.lowPriorityQueue.add(task)
                    } else {
                        this.normalQueue.add(task)
                    }
                    return true
                }
                KLog.debug(TAG, "start task ====== ")
                // isContinuing is unwrapped with !!, so it must be set before startTask; true
                // chooses resumeDownload, which keeps data already saved.
                val isResume = info.isContinuing
                if (!isResume!!) {
                    KLog.debug(TAG, "start download--------" + info.isContinuing)
                    startDownload(info)
                } else {
                    resumeDownload(info)
                }
                return true
            }
        }
        return false
    }

}
