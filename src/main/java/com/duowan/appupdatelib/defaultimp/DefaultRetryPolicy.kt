/*
 * Retries a failed download by building a new OkHttp request for the chosen download URL and
 * handing it back to the same BaseDownload through onRequestPrepared. Every attempt is counted in
 * retryCount.
 */
package com.duowan.appupdatelib.defaultimp

import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.download.BaseDownload
import com.duowan.appupdatelib.listener.RetryPolicy
import com.duowan.appupdatelib.logs.Logger
import okhttp3.Request

/**
 * 默认的重试机制
 */
class DefaultRetryPolicy : RetryPolicy {

    /**
     * Total retries made by this instance. Nothing in this class resets it.
     */
    var retryCount = 0

    override fun onRetry(download: BaseDownload, which: Int, updateEntity: UpdateEntity, e: Exception) {
        retryDownload(download, updateEntity, which)
        Logger.i(TAG, "e.msg = " + e.message)
    }

    private fun retryDownload(download: BaseDownload, updateEntity: UpdateEntity, which: Int) {
        retryCount++
        if (download.progress.toInt() > 0) {
            // When bytes were already received, a Range header resumes from that offset; e.g.
            // progress 1024 sends bytes=1024- for the rest of the file. A null URL becomes an
            // empty string.
            val request = Request.Builder().url(updateEntity.getDownloadUrl(which) ?:"")
                    .addHeader("Range", "bytes=" + download.progress + "-")
                    .build()
            download.onRequestPrepared(request, updateEntity)
        } else {
            // With no progress yet, the whole file is requested again.
            val request = Request.Builder().url(updateEntity.getDownloadUrl(which) ?: "").build()
            download.onRequestPrepared(request, updateEntity)
        }
    }

    override fun currentRetryCount(): Int {
        return retryCount
    }

    companion object {
        const val TAG = "DefaultRetryPolicy"
    }
}
