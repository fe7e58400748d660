/*
 * Downloads one update package as parallel byte ranges over OkHttp, assembles them in a temporary
 * file, and then renames that file to the package path. reset() clears state and calls
 * requestFileInfo(). That method sends a plain request to learn the size, splits the size into
 * threadNum ranges and starts downloadPart() for each range. Each part streams through
 * transferChunk() into the shared temp file at its own offset. Worker threads report only by
 * posting messages to a main-looper Handler, which owns the byte count, the timer and the final
 * rename. A failed size request moves to another URL through handleFailure().
 */
package com.duowan.appupdatelib.download

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.duowan.appupdatelib.UpdateManager
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.defaultimp.DefaultRetryPolicy
import com.duowan.appupdatelib.defaultimp.DownloadService
import com.duowan.appupdatelib.exception.ServerError
import com.duowan.appupdatelib.hiido.HiStat
import com.duowan.appupdatelib.hiido.Stage
import com.duowan.appupdatelib.listener.RetryPolicy
import com.duowan.appupdatelib.logs.Logger
import com.duowan.appupdatelib.utils.FileUtils
import com.duowan.appupdatelib.utils.ResultReport
import com.duowan.appupdatelib.utils.UpdatePref
import com.yy.gslbsdk.HttpDnsService
import com.yy.hiidostatis.api.StatisContent
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.SocketException
import java.net.URL
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * 自定义的多线程下载器
 *
 */
class MultiDownload(
    updateEntity: UpdateEntity,
    threadNum: Int,
    downloadLisnter: DownloadService.FileDownloadListenerWrapper
) : BaseDownload() {

    /**
     * Outcome of one transferChunk() pass. success stops further attempts for that part, and
     * exception carries the IOException that ended the stream so downloadPart() can pass it on
     * when attempts run out.
     */
    class DownloadResult {
        var success = false
        var exception: Exception? = null // 保存 IOException
        var code = 0
        override fun toString(): String {
            return "isSuccess: $success, exception: $exception, what: $code"
        }
    }

    companion object {
        const val TAG = "MultiDownload"
    }

    /**
     * One byte range of the download. start and end go into the Range header, index is the 1-based
     * part number used in logs, and path is the temp file that every part shares.
     */
    class MultiData {
        var start: Long = 0
        var end: Long = 0
        var index: Int = 0
        var path: String = ""
    }

    /**
     * Read buffer for each part; each read of up to 8192 bytes becomes one file write and one
     * progress message.
     */
    val bufferSize = 8 * 1024
    val cfgSuffix = ".cfg"
    val tmpSuffix = ".multmp"
    val progressKey = "PROGRESS"
    val progressKeyText: String
        get() = progressKey

    private var updateEntity: UpdateEntity? = null
    private var listener: DownloadService.FileDownloadListenerWrapper? = null

    private val connectTimeout = 10000L
    private val readTimeout = 30000L
    private val writeTimeout = 10000L

    /**
     * Replaced by the constructor's threadNum in init.
     */
    private var initialThreadNum = 2;

    private var startedFlag = false
    private var downloadedBytes = 0L
    /**
     * Number of parts; markThreadFinished() compares the finished count against it.
     */
    private var threadNum : Int = initialThreadNum
    @Volatile
    private var finishedCount = 0 // 任务完成计数
    /**
     * Set by cancel() and polled by transferChunk() after each read, so a running part stops after
     * its current buffer; reset() clears it.
     */
    @Volatile
    private var cancelled = false

    private var apkPath = ""
    private var tempPath = ""
    private var cfgPath = ""

    private val whatProgress = 100
    private val whatStart = 200
    private val whatSuccess = 300
    private val whatFail = 400

    /**
     * URL switches already made by handleFailure(), compared against urlCount.
     */
    private var attemptCount = 0
    /**
     * Attempts per part, counting the first one; UpdateManager.retryCount replaces it when
     * positive.
     */
    private var maxRetry = 3
    private var startTime = 0L

    /**
     * Index into the entity's URLs; handleFailure() wraps it to 0 once it reaches the CDN list
     * size.
     */
    private var urlIndex = 0
    private var urlCount = -1

    private var retryPolicy : RetryPolicy = DefaultRetryPolicy()

    /**
     * Size from the probe. It stays null until requestFileInfo() gets a successful response, and
     * the Handler's progress and success branches read it.
     */
    private var contentLength: Long? = null

    /**
     * Latches the first whatFail, so failures from other parts are ignored until reset().
     */
    private var failed = false
    /**
     * Live call for each range request, keyed by the Request object, so a retry of the same range
     * replaces and cancels the earlier call. Access is synchronized on the map because both
     * callback threads and cancel() touch it.
     */
    private var calls = HashMap<Request, Call>()


    /**
     * Runs on the main looper, so startedFlag, downloadedBytes, startTime and failed are only
     * changed on that thread; parts reach it through messages only.
     */
    private var handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                whatStart -> {
                    // Every part posts whatStart when its body arrives; only the first one starts
                    // the timer and calls onStart().
                    if (!startedFlag) {
                        startTime = System.currentTimeMillis()
                        startedFlag = true
                        listener?.onStart()
                    }
                }
                whatProgress -> {
                    // obj is a signed byte delta: positive for each read, and negative when a
                    // broken attempt takes back what it reported.
                    downloadedBytes += msg.obj as Int
                    listener?.onProgress(downloadedBytes, contentLength!!)
                }

                whatSuccess -> {
                    val file = File(tempPath)
                    // The length is read before the rename, from the temp file that all parts
                    // wrote at their own offsets.
                    val length = file.length()
                    val renameSuccess = file.renameTo(File(apkPath))
                    val time = System.currentTimeMillis() - startTime
                    synchronized(calls) { calls.clear() }
                    Logger.e(TAG, "file length $length,rename $renameSuccess,success use time $time")
                    // Success needs both a rename and a file exactly as long as the probe said.
                    // With a probe of 1000 bytes, a 990-byte file gives "download fail" whatever
                    // the rename did, and "rename fail" appears only when the length is right.
                    if(renameSuccess && contentLength != null && length == contentLength) {
                        listener?.onDownloaded(File(apkPath))
                    } else if (contentLength == null || length != contentLength) {
                        listener?.onError(ServerError("download fail"))
                    } else {
                        listener?.onError(ServerError("rename fail"))
                    }
                }

                whatFail -> {
                    // Several parts can fail together; only the first failure cancels the rest,
                    // reports and notifies the listener.
                    if (!failed) {
                        cancel(downloadedBytes)
                        failed = true
                        msg.obj.apply {
                            val ex = msg.obj as Exception
                            reportFailure(ex.message ?: ex.toString())
                            val time = System.currentTimeMillis() - startTime
                            Logger.v(TAG, "fail, use time $time")
                            listener?.onError(ex)
                        }
                    }
                }
            }
        }
    }


    init {
        // The temp and cfg paths below are this package path plus a suffix.
        val file = FileUtils.getDownloadApk(UpdatePref.instance().cacheDir, updateEntity.downloadFileName)
        if (UpdateManager.retryCount > 0) {
            this.maxRetry = UpdateManager.retryCount
        }
        Logger.v(
            TAG, "Download file path " + file.path + ", " +
                    "threadNum is $threadNum, multiDown per retry count is $maxRetry"
        )

        this.threadNum = threadNum
        this.initialThreadNum = threadNum
        apkPath = file.path
        this.updateEntity = updateEntity
        this.listener = downloadLisnter
        tempPath = getTmpPath(apkPath)
        cfgPath = getCfgPath(apkPath)

        // URL switches allowed after a failed probe: UpdateManager.retryTimes when positive,
        // otherwise the CDN list size, or 0 when there is no list.
        urlCount = if (UpdateManager.retryTimes > 0)  UpdateManager.retryTimes  else updateEntity.cdnList?.size?:0

    }

    private fun getCfgPath(orginalPath: String): String = "$orginalPath$cfgSuffix"

    private fun getTmpPath(orginalPath: String): String = "$orginalPath$tmpSuffix"

    /**
     * Probes the current URL with a plain GET to learn the size, then fans out into range
     * requests; failures at this stage go to handleFailure().
     */
    private fun requestFileInfo() {
        val request: Request
        val downloadUrl = updateEntity?.getDownloadUrl(urlIndex) ?: ""
        request = Request.Builder()
            .url(downloadUrl)
            .build()

        UpdateManager.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.v(TAG, "request fail")
                handleFailure(updateEntity!!, e)
            }

            override fun onResponse(call: Call, response: Response) {
                val statusCode = response.code()
                if (!response.isSuccessful) {
                    Logger.i(TAG, "request fail status code = $statusCode")
                    response.close()
                    handleFailure(
                        updateEntity!!,
                        ServerError("request fail,stauscode = $statusCode")
                    )
                    return
                }
                val body = response!!.body()
                contentLength = body!!.contentLength()
                // When the body gives no usable length, the content-length header is parsed
                // instead. A missing header yields the -2 default, which becomes -1 so the size
                // check below fails.
                if (contentLength!! <= 0) {
                    val contentLengthStr = response.header("content-length", "-2")
                    var length = if (contentLengthStr != null) java.lang.Long.valueOf(contentLengthStr).toLong() else -2L
                    Logger.i(TAG, "header: length: $length")
                    length = length.takeIf { it != -2L } ?: -1
                    contentLength = length
                }
                // Only the size is needed, so the probe response is closed before any range is
                // fetched.
                response.close()

                if (contentLength != null && contentLength!! > 0) {
                    // Integer split with the remainder going to the last part; e.g. 10 bytes over
                    // 3 parts gives per = 3 and ranges 0-2, 3-5 and 6-10.
                    val per = contentLength!! / threadNum
                    Logger.i(TAG, "Download content length $contentLength, per=$per")
                    for (i in 1..threadNum) {
                        var start: Long
                        var end: Long
                        val data = MultiData()
                        data.index = i
                        data.path = tempPath
                        // Each part except the last ends one byte before the next part's start,
                        // because Range bounds are inclusive.
                        if (i < threadNum) {
                            start = ((i - 1) * per).toLong()
                            end = (i * per - 1).toLong()
                            // 记录当前 staart 和 end
                            data.start = start
                            data.end = end

                            val request = buildRangeRequest(start, end)
                            Logger.i(TAG, "$i start = $start end = $end request=$request")
                            downloadPart(request,data,1)
                        } else {
                            start = ((i - 1) * per).toLong()
                            end = contentLength!!
                            Logger.i(TAG, "$i start = $start end = $end request=$request")
                            // 记录当前 staart 和 end
                            data.start = start
                            data.end = end

                            val request = buildRangeRequest(start, end)
                            downloadPart(request,data,1)
                        }
                    }
                } else {
                    Logger.i(TAG, "Download content length $contentLength")
                    handleFailure(
                        updateEntity!!,
                        ServerError("request fail,contentlength = $contentLength ")
                    )
                }
            }
        })

    }


    /**
     * Synchronized because parts finish on different OkHttp threads; only the caller that brings
     * the count to threadNum sees true.
     */
    @Synchronized
    private fun markThreadFinished() : Boolean{
        finishedCount++
        return finishedCount == threadNum
    }

    /**
     * Runs attempt number index (1-based) for one range; with maxRetry 3, attempts 1, 2 and 3 are
     * made before a failure is posted. Each retry restarts the range from data.start and
     * overwrites what the earlier attempt wrote.
     */
    private fun downloadPart(request: Request, data: MultiData, index: Int) {
        // Once cancelled, no new attempt starts, including retries issued from callbacks.
        if(cancelled) return;
        val call = synchronized(calls) {
            // Cancelling any earlier call for the same request keeps one live call per range; that
            // call's callbacks then see isCanceled and return.
            calls[request]?.cancel()
            val newCall = UpdateManager.okHttpClient.newCall(request)
            calls[request] = newCall
            newCall
        }

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Calls cancelled by cancel() or by a newer attempt end here without retrying or
                // posting a failure.
                if (call.isCanceled) {
                    Logger.e(TAG, "onFailure cancel $request")
                    return
                } else {
                    if (index < maxRetry) {
                        downloadPart(request, data, index + 1)
                    } else {
                        val msg = Message.obtain()
                        msg.what = whatFail
                        msg.obj = e
                        handler.sendMessage(msg)
                    }
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (call.isCanceled) {
                    Logger.e(TAG, "onResponse cancel $request")
                    return
                } else {
                    val code = response.code()
                    Logger.i(TAG, "${data.index} status code = $code")
                    if (!response.isSuccessful) {
                        response.close()
                        if (index < maxRetry) {
                            downloadPart(request, data, index + 1)
                        } else {
                            val msg = Message.obtain()
                            msg.what = whatFail
                            msg.obj = ServerError("request fail, code = $code")
                            handler.sendMessage(msg)
                        }
                    } else {
                        // transferChunk() runs on the callback thread and holds it until the whole
                        // range is read.
                        val result = transferChunk(response,data,index)
                        Logger.e(TAG, "download task${data.index}, retry index: $index, result: $result")
                        // A cancelled stream comes back as success, so only I/O errors lead to
                        // another attempt here.
                        if (!result.success) {
                            if (index < maxRetry) {
                                downloadPart(request, data, index + 1)
                            } else {
                                val msg = Message.obtain()
                                msg.what = whatFail
                                msg.obj = result.exception ?:  ServerError("request fail, code = $code")
                                handler.sendMessage(msg)
                            }
                        }
                    }
                }
            }
        })

    }

    @Throws(IOException::class)
    private fun transferChunk(response: Response, data: MultiData,index:Int) : DownloadResult {
        val code = response.code()

        val startMsg = Message.obtain()
        startMsg.what = whatStart
        handler.sendMessage(startMsg)

        var transStream: InputStream? = null
        var total: Long = 0
        val buffer = ByteArray(bufferSize)
        var cancelDownload = false
        // Mode "rw" creates the temp file if it is missing; each part opens its own handle and
        // seeks to its own start.
        val raf = RandomAccessFile(data.path, "rw")
        Logger.i(TAG, "${data.index} seek ${data.start}")
        raf.seek(data.start)
        try {
            val body = response.body()
            transStream = body!!.byteStream()
            var n = transStream.read(buffer)
            while (n != -1) {
                raf.write(buffer, 0, n)
                total += n.toLong()
                // The buffer just read is written before this check, but after a cancel it is not
                // posted as progress.
                if (cancelled) {
                    Logger.i(TAG, "${data.index} Download cancel.")
                    cancelDownload = true
                    break
                } else {
                    val msg = Message.obtain()
                    msg.what = whatProgress
                    msg.obj = n
                    handler.sendMessage(msg)
                }

                n = transStream.read(buffer)

            }
            val result = DownloadResult()
            // A cancelled part reports success so downloadPart() does not retry it, and it posts
            // whatFail so the Handler's first-failure branch runs.
            if (cancelDownload) {
                result.success = true
                Logger.i(
                    TAG,
                    "${data.index} progress=$total, total=${data.end - data.start} so fail"
                )

                val failMsg = Message.obtain()
                failMsg.what = whatFail
                failMsg.obj = ServerError("download fail,code = $code")

                handler.sendMessage(failMsg)
            } else {
                result.success = true
                val time = System.currentTimeMillis() - startTime
                Logger.d(TAG, "${data.index} success use time $time")
                // Only the part that completes the count posts whatSuccess and sends the timing
                // report, using its own response.
                if (markThreadFinished()) {
                    // 所有线程下载完成，发送完成消息
                    val mergeMsg = Message.obtain()
                    mergeMsg.what = whatSuccess
                    handler.sendMessage(mergeMsg)
                    val time = System.currentTimeMillis() - startTime
                    Logger.e(TAG, "all success use time $time")
                    reportSuccess(time, response)
                }
            }
            return result
        } catch (e: IOException) {
            Logger.i(TAG, "${data.index} e.message = ${e.message}")
            // Takes back every byte this attempt reported, because the next attempt restarts from
            // data.start and would otherwise be counted twice; e.g. after 24576 bytes the Handler
            // receives -24576.
            val undoMsg = Message.obtain()
            undoMsg.what = whatProgress
            undoMsg.obj = (-total).toInt()
            handler.sendMessage(undoMsg)
            val result = DownloadResult()
            result.success = false
            result.exception = e
            return result
        } finally {
            // The stream and body are closed only if the body was opened; the file handle is
            // always closed.
            try {
                if (transStream != null) {
                    transStream.close()
                    response.body()?.close()
                }
            } catch (e: IOException) {
                Logger.e(TAG, "${data.index} " + "DownloadContinueNetwork steam close error", e)
            }

            raf.close()
        }
    }


    /**
     * 下载失败上报
     */
    private fun reportFailure(reason: String) {
        // Any error from URL parsing or the HttpDnsService lookup is only logged, so it never
        // escapes into the Handler that called this.
        try {
            val content = StatisContent()
            val url = updateEntity!!.getDownloadUrl(urlIndex) ?: ""
            val urlObj = URL(url)
            content.put(
                HiStat.serverIpKey,
                HttpDnsService.getService().resolve(urlObj.host, false).ips.joinToString(",")
            )
            content.put(HiStat.ruleIdKey, updateEntity!!.ruleId)
            content.put(HiStat.targetVerKey, updateEntity!!.targetVer)
            content.put(HiStat.upgradeTypeKey, updateEntity!!.urlMode)
            // State 0 marks a failure, against the 1 sent by reportSuccess().
            content.put(HiStat.stateKey, 0)
            content.put(HiStat.stageKey, Stage.stageDownloading)
            content.put(HiStat.urlKey, url)

            content.put(HiStat.reasonKey, reason)

            HiStat.reportStat(content)
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }

    }

    /**
     *  下载时间统计上报
     */
    private fun reportSuccess(useTime: Long, response: Response) {
        try {
            val content = StatisContent()
            // Host, URL and status come from the finishing part's range request, so they show the
            // URL that was in use when that part started.
            val url = response.request().url().host()
            content.put(HiStat.downloadConsumeKey, useTime)
            content.put(
                HiStat.serverIpKey,
                HttpDnsService.getService().resolve(response.request().url().host(), false).ips.joinToString(",")
            )
            content.put(HiStat.ruleIdKey, updateEntity!!.ruleId)
            content.put(HiStat.targetVerKey, updateEntity!!.targetVer)
            content.put(HiStat.upgradeTypeKey, updateEntity!!.urlMode)
            content.put(HiStat.stateKey, 1)
            content.put(HiStat.stageKey, Stage.stageDownloading)
            content.put(HiStat.urlKey, response.request().url().toString())
            content.put(HiStat.rspCodeKey, response.code())
            content.put(HiStat.pkgCapacityKey, contentLength!!)

            HiStat.reportStat(content)

        } catch (e: Exception) {
            Logger.e("DefaultNetworkService", e)
        }
    }

    fun reportException(e: Exception) {
        var errorCode: Int
        // SocketException is checked first because it is itself an IOException and would otherwise
        // get 504.
        errorCode = if (e is SocketException) {
            506
        } else if (e is IOException) {
            504
        } else {
            500
        }

        ResultReport.reportDownloadError(errorCode, "$TAG downloadReport:" + e.message)
    }

    /**
     * Both Range bounds are inclusive, so bytes=0-2 asks for three bytes.
     */
    fun buildRangeRequest(start: Long, end: Long): Request {
        val request: Request
        val downloadUrl = updateEntity?.getDownloadUrl(urlIndex) ?: ""
        request = Request.Builder()
            .url(downloadUrl)
            .addHeader("Range", "bytes=$start-$end").build()
        return request
    }

    override fun getProgress(): Int {
        // Returns the Handler's byte count converted to Int.
        return downloadedBytes.toInt()
    }

    override fun onRequestPrepared(request: Request, updateEntity: UpdateEntity) {
    }

    override fun onResponsePrepared(response: Response, updateEntity: UpdateEntity) {
    }

    /**
     * Only sets the flag and cancels calls; the listener is not told here. Running parts stop at
     * their next read check, and queued callbacks see isCanceled.
     */
    @Throws(IOException::class)
    override fun cancel(progress: Long) {
        Logger.v(TAG, "OnCancel")
        cancelled = true
        synchronized(calls) {
            for (mCall in calls.keys) {
                calls[mCall]?.cancel()
            }
        }
    }

     /**
      * Handles a failed size probe. While switches remain, it moves urlIndex to the next CDN
      * entry, wrapping to 0, and starts over through reset(). With urlCount 2, three URLs are
      * probed before the error is posted.
      */
     fun handleFailure(updateEntity: UpdateEntity, e: Exception) {
         if (attemptCount < urlCount) {
             val nextAttempt = attemptCount + 1
              if (++urlIndex >= updateEntity.cdnList?.size ?: 0) {
                urlIndex = 0
            }
             // reset() zeroes attemptCount, so the incremented count is stored after it returns;
             // the probe that reset() starts is enqueued and returns at once.
             reset()
            attemptCount = nextAttempt
        } else {
             reportException(e)
             val msg = Message.obtain()
             msg.what = whatFail
             msg.obj = e
             handler.sendMessage(msg)
        }
    }

    /**
     * Discards partial data and per-pass state, then starts a new pass with the size probe.
     * urlIndex is left as is, so a switch made by handleFailure() survives.
     */
    override fun reset() {
        // Clearing the map forgets the tracked calls without cancelling them.
        synchronized(calls) { calls.clear() }
        val partFile = File(tempPath)
        if (partFile.exists()) {
            partFile.delete()
        }

        attemptCount = 0
        startedFlag = false
        failed = false
        cancelled = false
        finishedCount = 0
        downloadedBytes = 0
        // 底层驱动，递归调用
        requestFileInfo()
    }

}
