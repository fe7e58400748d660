/*
 * Runs the download report with a five-second limit; past it, withTimeout cancels the report and
 * throws TimeoutCancellationException.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.request.data.BizBundle
import kotlinx.coroutines.withTimeout

/**
 * 带超时的业务下载上报逻辑。
 *
 * @param bizBundle 业务包配置。
 */
internal suspend fun withTimeoutReportDownload(bizBundle: BizBundle) {
    withTimeout(5000L) {
        reportDownloadRequest(bizBundle)
    }
}
