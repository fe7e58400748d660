/*
 * Decides whether a request URL skips a verification step: paths whose last segment ends in jpg or
 * png, hosts ending with a listed suffix, or the dress-up batch query endpoint. Any exception
 * thrown during these checks counts as a pass.
 */
package com.yy.mobile.http.utils

import okhttp3.HttpUrl

object OKRequestProcessorPassVerify {
    private val passHostSuffixes = ArrayList<String>().apply {
        add(".bs2.media.example")
        add(".bs2dl.media.example")
        add(".bs2dl-ssl.media.example")
        add(".bs2cdn.media.example")
        add(".bs2cdn.partner.example")
        add("aimate.static.example")
    }

    fun shouldPassVerify(url: HttpUrl): Boolean {
        return try {
            isImageUrl(url) || isWhitelistedHost(url) || isDressUpRequest(url)
        } catch (ignore: Throwable) {
            true
        }
    }

    fun isDressUpRequest(url: HttpUrl): Boolean {
        val urlPaths = url.pathSegments()
        return "PBatchQryDressUpReq.json" == urlPaths.last()
    }

    fun isWhitelistedHost(url: HttpUrl): Boolean {
        val host = url.host()
        if (host != null) {
            for (hostSuffix in passHostSuffixes) {
                // Matching is a plain suffix test, so a dotted entry needs a subdomain in front of
                // it.
                if (host.endsWith(hostSuffix)) {
                    return true
                }
            }
        }
        return false
    }

    fun isImageUrl(url: HttpUrl): Boolean {
        val urlPaths = url.pathSegments()
        val last = urlPaths.last()
        // 图片后缀
        val suffix = last.split(".").last()
        return "jpg" == suffix || "png" == suffix
    }
}
