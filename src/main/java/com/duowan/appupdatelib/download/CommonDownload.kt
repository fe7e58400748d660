/*
 * Downloads one update package with OkHttp into a temporary file beside its final path, reports
 * progress while streaming, and renames the temp file into place once the body has been read.
 * enqueue starts the call and feeds its response to processResponse. Network failures, exceptions
 * thrown while processing, and non-2xx statuses all go to retryOrFail, which either hands off to
 * the retry policy and advances to the next CDN URL or gives up and reports the error to the
 * listener. The urlIndex and retryCount fields persist across attempts and drive that rotation.
 * Each stage also sends a HiStat record, and failures while building one are only logged.
 */
package com.duowan.appupdatelib.download

import android.text.TextUtils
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
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketException
import java.net.URL
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class CommonDownload(updateEntity: UpdateEntity, downloadLisnter: DownloadService.FileDownloadListenerWrapper) : BaseDownload() {
    private var filePath: String
    private var tempFilePath: String
    private var updateEntity: UpdateEntity? = null
    private var listener: DownloadService.FileDownloadListenerWrapper? = null
    private var retryPolicy: RetryPolicy = DefaultRetryPolicy()

    /**
     * Size of each read from the response stream, 8 KiB.
     */
    val bufferSize = 1024 * 8

    private val connectTimeout = (10 * 1000).toLong()

    private val readTimeout = (30 * 1000).toLong()

    private val writeTimeout = (10 * 1000).toLong()
    /**
     * Upper bound on retries: UpdateManager.retryTimes when positive, otherwise the number of CDN
     * URLs, or 0 if there is no list.
     */
    private var urlCount: Int
    /**
     * Index of the CDN URL for the current attempt; it is passed to retryOrFail and wraps back to
     * 0 after the last URL.
     */
    private var urlIndex = 0
    /**
     * Retries used so far; it is only ever incremented in this class, never reset.
     */
    private var retryCount = 0
    /**
     * Built once in init from the URL at index 0 and re-enqueued unchanged by retry().
     */
    private var request: Request? = null
    private var call: Call? = null

    val tempSuffix = ".tmp"
    private fun appendTempSuffix(orginalPath: String): String {
        return "$orginalPath$tempSuffix"
    }

    override fun downloadType(): Int {
        return 0
    }

    @Throws(IOException::class)
    override fun onCancel(progress: Long) {
        Logger.v(TAG, "OnCancel")
        call?.cancel()
    }

    /**
     * Any call still in flight is cancelled first so only one is active; because the callbacks
     * check isCanceled, the old call then triggers no retry.
     */
    override fun enqueue(request: Request, updateEntity: UpdateEntity) {
        if (call != null) {
            call!!.cancel()
        }
        call = UpdateManager.okHttpClient.newCall(request)
        val startTime = System.currentTimeMillis()
        // OkHttp runs these callbacks on its worker threads, so listener calls made from here and
        // from processResponse are not on the main thread.
        call!!.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                try {
                    val endTime = System.currentTimeMillis()
                    val map = StatisContent()
                    map.put(HiStat.downloadConsumeKey, endTime - startTime)
                    map.put(HiStat.serverIpKey, HttpDnsService.getService().resolve(request.url().host(), false).ips.
                            joinToString(","))
                    map.put(HiStat.ruleIdKey, updateEntity.ruleId)
                    map.put(HiStat.targetVerKey, updateEntity.targetVer)
                    map.put(HiStat.upgradeTypeKey, updateEntity.urlMode)
                    map.put(HiStat.stateKey, 0)
                    map.put(HiStat.stageKey, Stage.stageChecked)
                    map.put(HiStat.urlKey, request.url().toString())
                    map.put(HiStat.reasonKey, e.message)
                    HiStat.reportStat(map)
                } catch (ex: Exception) {
                    Logger.e("DefaultNetworkService", ex)
                }

                // The failure stat is sent even for a cancelled call, but cancellation keeps it
                // from being retried or reported as a final error.
                if (call.isCanceled) return
                retryOrFail(urlIndex, this@CommonDownload.updateEntity!!, e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val endTime = System.currentTimeMillis()
                    val map = StatisContent()
                    map.put(HiStat.reqConsumeKey, endTime - startTime)
                    map.put(HiStat.serverIpKey, HttpDnsService.getService().resolve(request.url().host(), false).ips.
                            joinToString(","))
                    map.put(HiStat.ruleIdKey, updateEntity.ruleId)
                    map.put(HiStat.targetVerKey, updateEntity.targetVer)
                    map.put(HiStat.upgradeTypeKey, updateEntity.urlMode)
                    map.put(HiStat.stateKey, 1)
                    map.put(HiStat.stageKey, Stage.stageChecked)
                    map.put(HiStat.rspCodeKey, response.code())
                    map.put(HiStat.urlKey, request.url().toString())
                    // pkgCapacity is recorded as 0 when the response has no body.
                    map.put(HiStat.pkgCapacityKey, response.body()?.contentLength() ?: 0L)
                    HiStat.reportStat(map)
                } catch (ex: Exception) {
                    Logger.e("DefaultNetworkService", ex)
                }

                // Anything processResponse throws becomes a retry or final failure unless the call
                // was cancelled, for example failing to open the temp file or a non-numeric
                // content-length header.
                try {
                    processResponse(response, updateEntity)
                } catch (e: Exception) {
                    if (call.isCanceled) return
                    retryOrFail(urlIndex, this@CommonDownload.updateEntity!!, e)
                }
            }
        })
    }

    /**
     * A non-2xx status closes the body and calls retryOrFail directly, so the caller's catch never
     * sees it. Otherwise the body is written to the temp path, which is reopened without append,
     * so every attempt restarts from byte 0.
     */
    @Throws(IOException::class)
    override fun processResponse(response: Response, updateEntity: UpdateEntity) {
        val statusCode = response.code()
        if (statusCode < 200 || statusCode > 299) {
            Logger.i("ContinueDownload", "status code = $statusCode")
            response.body()?.close()
            retryOrFail(urlIndex, this.updateEntity!!, ServerError("stauscode = $statusCode"))
            return
        }
        listener?.onStart()
        val startTime = System.currentTimeMillis()
        Logger.v(TAG, "Download file tmp path $tempFilePath")
        var file = File(tempFilePath)
        // If creation fails the problem is only reported; the stream below still opens the same
        // path and throws if it cannot, which ends this attempt.
        if (!file.exists()) {
            try {
                val pair = FileUtils.createFile(file.path)
                if (pair.first != null) {
                    file = pair.first!!
                } else if (!TextUtils.isEmpty(pair.second)) {
                    ResultReport.reportDownloadError(503, "CommonDownload processResponse:${pair.second}")
                }
            } catch (ex: Exception) {
                ResultReport.reportDownloadError(503, "CommonDownload processResponse ex:${ex.message}")
                Logger.e(TAG, "Create download config error:$tempFilePath e:${ex.message}")
            }
        }
        val outputStream = BufferedOutputStream(FileOutputStream(file))
        val bytes = ByteArray(bufferSize)
        var times: Long = 0
        val instream = response.body()!!.byteStream()
        try {
            var contentLengthStr = response.body()!!.contentLength()
            if (contentLengthStr <= 0) {//maybe 0 content length,try content-length in header
                val responseLen = response.header("content-length", "-2")
                contentLengthStr = responseLen?.toLong() ?: -2
                Logger.i(TAG, "header: length: $contentLengthStr")
                // Example: a body length of -1 and no header gives "-2", which parses to -2 and
                // becomes -1, the total listeners receive for an unknown size; a header of "5000"
                // gives 5000.
                if (contentLengthStr == -2L) {
                    contentLengthStr = -1
                }
            }
            val contentLength = contentLengthStr
            Logger.v(TAG, "Download content length $contentLength")
            while (true) {
                val len = instream.read(bytes)
                if (len == -1) break
                outputStream.write(bytes, 0, len)
                times += len.toLong()
                // Cancellation is checked after each chunk is written; returning here skips the
                // rename, so the partial .tmp file stays on disk and neither success nor error is
                // sent.
                if (call!!.isCanceled) {
                    Logger.e(TAG, "Download cancel.")
                    onCancel(times)
                    return
                }
                listener?.onProgress(times, contentLength)
            }
            listener?.onProgress(times, contentLength)
            response.body()!!.close()
            outputStream.flush()
            // The rename is the only step that produces the final file, and listeners get
            // onDownloaded only when it succeeds.
            if (file.renameTo(File(filePath))) {
                listener?.onDownloaded(File(filePath))
            } else {
                listener?.onError(IOException("rename to $filePath failed"))
            }
            Logger.v(TAG, "File file.length() " + file.length())
            try {
                val map = StatisContent()
                response.request().url().host()
                map.put(HiStat.downloadConsumeKey, System.currentTimeMillis() - startTime)
                map.put(HiStat.serverIpKey, HttpDnsService.getService().resolve(response.request().url().host(), false).ips.
                        joinToString(","))
                map.put(HiStat.ruleIdKey, updateEntity.ruleId)
                map.put(HiStat.targetVerKey, updateEntity.targetVer)
                map.put(HiStat.upgradeTypeKey, updateEntity.urlMode)
                map.put(HiStat.stateKey, 1)
                map.put(HiStat.stageKey, Stage.stageDownloading)
                map.put(HiStat.urlKey, response.request().url().toString())
                map.put(HiStat.rspCodeKey, response.code())
                map.put(HiStat.pkgCapacityKey, contentLength)
                HiStat.reportStat(map)
            } catch (ex: Exception) {
                Logger.e("DefaultNetworkService", ex)
            }

        } finally {
            // Runs on every exit, including cancellation and exceptions; closing the buffered
            // stream also writes out any bytes still held in it.
            try {
                instream.close()
                response.body()!!.close()
                outputStream.flush()
                outputStream.close()
            } catch (ioe: IOException) {
                Logger.e(TAG, "entity to bytes consumingContent error", ioe)
            }

        }
    }

    /**
     * Sends the stored request again, which is the one built in init, through the same path as the
     * first attempt.
     */
    override fun retry() {
        enqueue(request!!, updateEntity!!)
    }

    /**
     * SocketException is tested first because it is a subclass of IOException: a socket error
     * gives 506, any other IOException 504, and everything else 500.
     */
    fun reportException(e: Exception) {
        var errType = 500
        if (e is SocketException) {
            errType = 506
        } else if (e is IOException) {
            errType = 504
        }
        ResultReport.reportDownloadError(errType, "CommonDownload downloadReport: " + e.message)
    }

    /**
     * Example with three CDN URLs and retryTimes 0: urlCount is 3, so failures seen with
     * retryCount 0, 1 and 2 are retried as urlIndex moves to 1, 2 and then 0, and the fourth
     * failure is final.
     */
    fun retryOrFail(which: Int, updateEntity: UpdateEntity, e: Exception) {
        if (retryCount < urlCount) {
            // The policy receives the index that just failed, before urlIndex is advanced.
            retryPolicy.onRetry(this@CommonDownload, which, updateEntity, e)
            urlIndex++
            retryCount++
            if (urlIndex >= updateEntity.cdnList?.size ?: 0) {
                urlIndex = 0
            }
        } else {
            // Terminal failure: the error code and the listener callback come before the stat, so
            // a missing or malformed URL for which, which makes URL() throw, loses only the stat.
            reportException(e)
            listener?.onError(e)
            try {
                val map = StatisContent()
                val downloadUrl = updateEntity.getDownloadUrl(which)
                val url = URL(downloadUrl)
                map.put(HiStat.serverIpKey, HttpDnsService.getService().resolve(url.host, false).ips.
                        joinToString(","))
                map.put(HiStat.ruleIdKey, updateEntity.ruleId)
                map.put(HiStat.targetVerKey, updateEntity.targetVer)
                map.put(HiStat.upgradeTypeKey, updateEntity.urlMode)
                map.put(HiStat.stateKey, 0)
                map.put(HiStat.stageKey, Stage.stageDownloading)
                map.put(HiStat.urlKey, downloadUrl)
                map.put(HiStat.reasonKey, e.message)
                HiStat.reportStat(map)
            } catch (ex: Exception) {
                Logger.e("DefaultNetworkService", ex)
            }
        }
    }

    companion object {
        const val TAG = "CommonDownload"
    }

    init {
        val file = FileUtils.getDownloadApk(UpdatePref.instance().cacheDir, updateEntity.downloadFileName)
        Logger.v(TAG, "Download file path " + file.path)
        filePath = file.path
        this.updateEntity = updateEntity
        listener = downloadLisnter
        tempFilePath = appendTempSuffix(filePath)
        urlCount = if (UpdateManager.retryTimes > 0) UpdateManager.retryTimes else updateEntity.cdnList?.size ?: 0
        // The first attempt always uses the URL at index 0, and a missing URL becomes an empty
        // string here.
        request = Request.Builder()
                .url(this.updateEntity?.getDownloadUrl(urlIndex) ?: "")
                .build()
    }
}
