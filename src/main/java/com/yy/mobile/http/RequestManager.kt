/*
 * Builds one OkHttp client and Retrofit stack, used to create API interfaces and to download
 * files. The constructor configures the client once. Every Retrofit built later shares that
 * client, with RxJava retry call adapters and a Gson converter; this includes the one behind the
 * lazily created download API and each one from createApiForUrl. Downloads run on the IO
 * scheduler, write the response body to a file and emit its absolute path.
 */
package com.yy.mobile.http

import android.net.Uri
import com.google.gson.Gson
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.http.api.DownloadApi
import com.yy.mobile.http.interceptor.CommonParamInterceptor
import com.yy.mobile.http.interceptor.EnvInterceptor
import com.yy.mobile.http.retry.RetryRxJava2CallAdapterFactory
import com.yy.mobile.http.traceid.ITraceIdGenerator
import com.yy.mobile.util.FileIOUtils
import com.yy.mobile.util.FileUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RequestManager {
    private var okHttpClient: OkHttpClient
    private var retrofit: Retrofit

    /**
     * This is null until setTraceIdGenerator is called, and getTraceIdGenerator returns null
     * before then.
     */
    private var traceIdGenerator: ITraceIdGenerator? = null

    init {
        val clientBuilder = OkHttpClient.Builder()
        // The connect timeout is 10,000 ms, and OkHttp retries connections that fail.
        clientBuilder.connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
        // Header-level logging is added only in debuggable builds. Because it is added first, it
        // sees each request before EnvInterceptor and CommonParamInterceptor run.
        if (BasicConfig.getInstance().isDebuggable) {
            clientBuilder.addInterceptor(
                HttpLoggingInterceptor { message ->
                    log(message)
                }.setLevel(HttpLoggingInterceptor.Level.HEADERS)
            )
        }
        clientBuilder.addInterceptor(EnvInterceptor())
        clientBuilder.addInterceptor(CommonParamInterceptor())
        okHttpClient = clientBuilder.build()

        retrofit = createRetrofit(BASE_URL)
    }

    @Volatile
    private var downloadApi: DownloadApi? = null

    /**
     * Double-checked locking on this instance, together with the volatile field, means concurrent
     * callers create the download API at most once.
     */
    private fun getDownloadApi(): DownloadApi {
        if (downloadApi == null) {
            synchronized(this) {
                if (downloadApi == null) {
                    downloadApi = createRetrofit(BASE_URL).create(
                        DownloadApi::class.java
                    )
                }
            }
        }
        return downloadApi!!
    }

    fun download(url: String): Observable<String> {
        // Saves under the app's disk-cache directory mrdownload, naming the file with what
        // FileUtils.getUriFileName returns for the parsed URL.
        return downloadToPath(
            url,
            DiskCache.getDiskCacheDir(BasicConfig.getInstance().appContext, "mrdownload")
                .absolutePath + File.separator + FileUtils.getUriFileName(Uri.parse(url))
        )
    }

    fun downloadToPath(
        url: String,
        savePath: String
    ): Observable<String> {
        // Because of subscribeOn(Schedulers.io()), the request and the file write run off the
        // subscriber's thread, and nothing happens until something subscribes.
        return getDownloadApi()
            .download(url)
            .map { response ->
                val file = File(savePath)
                // Exceptions thrown inside map reach subscribers as onError. A non-2xx response, a
                // null body or a failed write therefore ends the stream with an error and emits no
                // path.
                if (!response.isSuccessful) {
                    throw IllegalStateException("download failed. $response")
                }
                if (!FileIOUtils.writeStream(file, response.body()!!.byteStream(), false)) {
                    throw IllegalStateException(
                        "download error!" +
                                " write to file error!" +
                                " url:" + url +
                                " savePath:" + savePath
                    )
                }
                file.absolutePath
            }
            .subscribeOn(Schedulers.io())
    }

    fun <T> createApi(apiClass: Class<T>): T {
        return retrofit.create(apiClass)
    }

    fun <T> createApiForUrl(baseUrl: String, apiClass: Class<T>): T {
        // Builds a new Retrofit on every call, reusing the shared client.
        return createRetrofit(baseUrl).create(apiClass)
    }

    fun <T> createApiWithGson(baseUrl: String, apiClass: Class<T>, gson: Gson): T {
        return createRetrofitWithGson(baseUrl, gson).create(apiClass)
    }

    fun getTraceIdGenerator(): ITraceIdGenerator? {
        return traceIdGenerator
    }

    fun createRetrofit(baseUrl: String): Retrofit {
        return createRetrofitWithGson(baseUrl, Gson())
    }

    fun createRetrofitWithGson(baseUrl: String, gson: Gson): Retrofit {
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RetryRxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    fun setTraceIdGenerator(generator: ITraceIdGenerator) {
        traceIdGenerator = generator
    }

    companion object {
        const val TAG: String = "RequestManager"
        const val BASE_URL: String = "https://app.example"
        private const val CONNECT_TIMEOUT_MS: Long = 10 * 1000

        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls to instance or get()
         * still create just one RequestManager.
         */
        private val instanceLazy: Lazy<RequestManager> = lazy { RequestManager() }

        val instance: RequestManager by instanceLazy

        fun get(): RequestManager {
            return instance
        }

        /**
         * Maximum disk usage in bytes
         */
        private const val MAX_CACHE_SIZE_BYTES = (15 * 1024 * 1024).toLong()

        /**
         * Receives each line from the debug HTTP logger.
         */
        @JvmStatic
        fun log(message: String) {
            logInternal(message)
        }

        /**
         * HTTP debug log output is discarded.
         */
        @JvmStatic
        private fun logInternal(message: String) {
        }
    }
}
