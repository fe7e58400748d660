package com.duowan.appupdatelib.listener

import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.download.BaseDownload

/**
 * What a download does after a failed request on server [which].
 */
interface RetryPolicy {
    fun onRetry(download: BaseDownload, which: Int, updateEntity: UpdateEntity, e: Exception)

    fun currentRetryCount(): Int
}
