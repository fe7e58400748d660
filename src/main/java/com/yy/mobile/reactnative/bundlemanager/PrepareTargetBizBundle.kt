package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.request.data.BizBundle

/**
 * 预下载目标业务包。
 *
 * @param targetBizBundle 目标业务包配置。
 * @return 解析得到的业务包配置。
 */
internal suspend fun prepareTargetBizBundle(targetBizBundle: BizBundle): BundleConfig? =
    YYRnBundleParser.parseBizBundleAsync(targetBizBundle, sync = false)
