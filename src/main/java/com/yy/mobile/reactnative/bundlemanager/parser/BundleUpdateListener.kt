/*
 * Callbacks for a bundle download's start, success and error, each with an empty default body.
 */
package com.yy.mobile.reactnative.bundlemanager.parser

import com.yy.mobile.reactnative.manager.request.data.RnBundleInfo

/**
 * 下载状态监听
 */
interface BundleUpdateListener {
    fun onStart(data: RnBundleInfo) {}

    fun onSuccess(data: RnBundleInfo) {}

    fun onError(code: Int, data: RnBundleInfo) {}
}
