/*
 * Adapts a finished Cronet request so that listeners also receive persist, ignoreReportSample and
 * cellular details. Each overridden getter returns finishInfo's value, except getUrl.
 */
package com.yy.fastnet

import android.text.TextUtils
import org.chromium.net.CronetException
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.UrlResponseInfo

/**
 * Delegates to [finishInfo], reporting [originUrl] as the URL when it is not empty.
 */
class RequestFinishedInfoWrapper(
    val originUrl: String,
    val persist: Boolean,
    val ignoreReportSample: Boolean,
    val cellularMessage: String,
    val isCellularTransport: Boolean,
    val finishInfo: RequestFinishedInfo
) : RequestFinishedInfo() {
    override fun getAnnotations(): MutableCollection<Any>? = finishInfo.annotations

    override fun getException(): CronetException? = finishInfo.exception

    override fun getFinishedReason(): Int = finishInfo.finishedReason

    fun isPersist(): Boolean = persist

    fun ignoreReportSample(): Boolean = ignoreReportSample

    override fun getMetrics(): Metrics? = finishInfo.metrics

    override fun getRequestHeaders(): ArrayList<out MutableMap.MutableEntry<String, String>>? =
        finishInfo.requestHeaders

    override fun getResponseInfo(): UrlResponseInfo? = finishInfo.responseInfo

    /**
     * With originUrl "" this returns finishInfo.url. With a non-empty originUrl, that string is
     * returned instead.
     */
    override fun getUrl(): String? =
        if (TextUtils.isEmpty(originUrl)) finishInfo.url else originUrl
}
