/*
 * Sends only the biz half of the pair, plus the context string, through the parser's session-based
 * biz bundle parse.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.CommonBundle
import kotlin.Pair

internal suspend fun checkUpdateBundle(bundlePair: Pair<BizBundle, CommonBundle>, context: String) {
    YYRnBundleParser.parseBizBundleWithSession(bundlePair.first, false, context)
}
