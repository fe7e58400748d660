/*
 * Streams the package into a .tmp file next to its final path and renames it once the body ends. A
 * failed request, a bad status or a broken stream goes through retryOrFail. retryOrFail steps to
 * the next CDN index and hands control to the retry policy until urlCount retries are spent, then
 * reports code 504 and fails. enqueue cancels the previous OkHttp call before starting a new one.
 * Cancelling a call stops the copy loop and leaves the .tmp file for the next Range request.
 */
package com.duowan.appupdatelib.download

import com.duowan.appupdatelib.UpdateManager
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.defaultimp.DefaultRetryPolicy
import com.duowan.appupdatelib.defaultimp.DownloadService
import com.duowan.appupdatelib.exception.ServerError
import com.duowan.appupdatelib.listener.RetryPolicy
import com.duowan.appupdatelib.logs.Logger
import com.duowan.appupdatelib.utils.FileUtils
import com.duowan.appupdatelib.utils.ResultReport
import com.duowan.appupdatelib.utils.UpdatePref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Single-thread download that resumes: the bytes already in the temporary file are kept and only
 * the rest is asked for with a Range header, also after a failed request or an app restart.
 */
class ContinueDownload(
    private val updateEntity: UpdateEntity,
    private val listener: DownloadService.FileDownloadListenerWrapper
) : BaseDownload() {

    companion object {
        const val TAG = "ContinueDownload"
    }

    private val filePath: String =
        FileUtils.getDownloadApk(UpdatePref.instance().cacheDir, updateEntity.downloadFileName).path
    private val tempFile = File("$filePath.tmp")
    private val retryPolicy: RetryPolicy = DefaultRetryPolicy()
    /**
     * Retry budget: UpdateManager.retryTimes when positive, else one retry per CDN entry, else 0,
     * so the first failure is final.
     */
    private val urlCount = if (UpdateManager.retryTimes > 0) UpdateManager.retryTimes else updateEntity.cdnList?.size ?: 0
    private var urlIndex = 0
    private var retryCount = 0
    private var call: Call? = null

    override fun downloadType(): Int = 1

    /**
     * The resume point is the length of the temporary file, or 0 before that file exists.
     */
    override fun getProgress(): Int = if (tempFile.exists()) tempFile.length().toInt() else 0

    override fun retry() {
        val builder = Request.Builder().url(updateEntity.getDownloadUrl(urlIndex) ?: "")
        // For example, 1048576 bytes on disk sends Range: bytes=1048576-, which asks only for the
        // bytes after them.
        if (progress > 0) {
            builder.addHeader("Range", "bytes=$progress-")
        }
        enqueue(builder.build(), updateEntity)
    }

    override fun onCancel(progress: Long) {
        call?.cancel()
    }

    override fun enqueue(request: Request, updateEntity: UpdateEntity) {
        // The earlier call is cancelled before the field is replaced, so the field names only the
        // newest request.
        call?.cancel()
        call = UpdateManager.okHttpClient.newCall(request).also {
            it.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A cancelled call ends quietly; any other failure counts toward the retry
                    // budget.
                    if (call.isCanceled) {
                        Logger.i(TAG, "download call canceled")
                        return
                    }
                    retryOrFail(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        processResponse(response, updateEntity)
                    } catch (e: Exception) {
                        // An exception from processResponse, such as a broken stream, is retried
                        // unless the call was cancelled.
                        if (call.isCanceled) {
                            Logger.i(TAG, "download call canceled")
                            return
                        }
                        retryOrFail(e)
                    }
                }
            })
        }
    }

    /**
     * 206 appends to the temporary file; 200 (the server ignored the range) starts it over.
     */
    override fun processResponse(response: Response, updateEntity: UpdateEntity) {
        val code = response.code()
        if (code != 200 && code != 206) {
            response.close()
            retryOrFail(ServerError("stauscode = $code"))
            return
        }
        listener.onStart()
        // 206 means the server honoured the Range header; 200 resends the whole file, so the
        // stream below truncates instead of appending.
        val append = code == 206
        if (!tempFile.exists()) {
            FileUtils.createFile(tempFile.path)
        }
        var done = if (append) tempFile.length() else 0L
        val body = response.body()!!
        // Total counts the bytes already kept: 400000 on disk plus a 600000 byte 206 body gives
        // 1000000; a body of unknown length gives -1.
        val total = if (body.contentLength() > 0) done + body.contentLength() else -1L
        body.byteStream().use { input ->
            FileOutputStream(tempFile, append).use { output ->
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    val len = input.read(buffer)
                    if (len == -1) break
                    output.write(buffer, 0, len)
                    done += len
                    // Cancellation is checked after each chunk of up to 8 KiB is written;
                    // returning here skips the rename and keeps the partial file for resuming.
                    if (call?.isCanceled == true) {
                        Logger.i(TAG, "download cancel at $done")
                        return
                    }
                    listener.onProgress(done, total)
                }
            }
        }
        val file = File(filePath)
        // The .tmp suffix is dropped only after the body has been read to its end.
        if (tempFile.renameTo(file)) {
            listener.onDownloaded(file)
        } else {
            listener.onError(ServerError("rename fail"))
        }
    }

    private fun retryOrFail(e: Exception) {
        if (retryCount < urlCount) {
            retryCount++
            urlIndex = (urlIndex + 1) % (updateEntity.cdnList?.size ?: 1).coerceAtLeast(1)
            retryPolicy.onRetry(this, urlIndex, updateEntity, e)
        } else {
            // With the retries spent, the error is reported to the update server as 504 before the
            // listener hears it.
            ResultReport.reportDownloadError(504, "$TAG: ${e.message}")
            listener.onError(e)
        }
    }
}
