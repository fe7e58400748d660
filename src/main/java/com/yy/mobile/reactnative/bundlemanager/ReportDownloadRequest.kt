/*
 * Reports a business bundle download through the HTTP service, logging the rule id first and the
 * returned code and message afterwards; the result is only logged, never returned.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.request.YYRnHttpService
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.utils.RLog

/**
 * 上报业务包下载，并记录上报结果。
 *
 * @param bizBundle 业务包配置。
 */
internal suspend fun reportDownloadRequest(bizBundle: BizBundle) {
    RLog.debug("YYRnBundleManager", "reportDownload->ruleId:%d", bizBundle.ruleId)
    val result = YYRnHttpService.reportDownload(bizBundle)
    RLog.debug("YYRnBundleManager", "reportDownload result-> code:%d, message:%s", result.code, result.message)
}
