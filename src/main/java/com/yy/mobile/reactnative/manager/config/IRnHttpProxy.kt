/*
 * Supplies OkHttp client builders and file download helpers for React Native requests, with path
 * lookup and download handed to YYRnHttpService by default. Callers go through get(), which
 * returns the replaceable defaultProxy, so assigning it swaps the implementation process-wide.
 */
package com.yy.mobile.reactnative.manager.config

import com.yy.mobile.reactnative.manager.request.YYRnHttpService
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient

interface IRnHttpProxy {
    fun createOkHttpClientBuilder(needCommonParamsInterceptor: Boolean = true): OkHttpClient.Builder

    fun getFilePath(url: String?, saveDirPath: String?, fileName: String?): String? {
        return YYRnHttpService.getDownloadedPath(url, saveDirPath, fileName)
    }

    suspend fun downloadFile(url: String?, saveDirPath: String?, fileName: String?, isNeedDecompress: Boolean): File? {
        // Only the data field of the download result reaches the caller.
        return YYRnHttpService.download(url, saveDirPath, fileName, isNeedDecompress).data
    }

    companion object {
        var defaultProxy: IRnHttpProxy = DefaultRnHttpProxy()

        @JvmStatic
        fun get(): IRnHttpProxy = defaultProxy
    }

    class DefaultRnHttpProxy : IRnHttpProxy {

        override fun createOkHttpClientBuilder(needCommonParamsInterceptor: Boolean): OkHttpClient.Builder {
            // Ignores needCommonParamsInterceptor and adds no interceptors; only 30-second read
            // and write timeouts are set.
            return OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
        }
    }
}
